/*
 * Follows the default network through a ConnectivityManager callback, keeps the result in the
 * static isNetworkConnected flag, and broadcasts a widget update on every change. registerCallback
 * must run first: it fetches the manager, removes any earlier registration of this callback and
 * then registers it again. unregisterCallback does nothing until a manager has been obtained.
 */
package minolor.biz.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

public class NetworkChecker {
    private final Context context;
    private ConnectivityManager connectivityManager;
    /**
     * The flag is static, so all instances and readers share one value, and the most recent
     * callback decides it.
     */
    public static boolean isNetworkConnected = false;

    private final ConnectivityManager.NetworkCallback networkCallback
            = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            isNetworkConnected = true;
            WiFiBroadcastReceiver.sendUpdateWidget(context);
        }

        @Override
        public void onUnavailable() {
            sendUnavailable();
        }

        @Override
        public void onLost(Network network) {
            sendUnavailable();
        }

        // A network that is about to be lost still carries traffic, so only onLost clears the flag.
        @Override
        public void onLosing(Network network, int maxMsToLive) {
            WiFiBroadcastReceiver.sendUpdateWidget(context);
        }
    };

    public NetworkChecker(Context context) {
        this.context = context;
    }

    private void sendUnavailable() {
        isNetworkConnected = false;
        WiFiBroadcastReceiver.sendUpdateWidget(context);
    }

    public void registerCallback() {
        if (context == null) return;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registering a callback that is already registered makes the platform throw, so
        // unregistering first lets repeated registerCallback calls leave exactly one registration.
        unregisterCallback();
        registerDefaultNetworkCallback();
    }

    public void unregisterCallback() {
        if (connectivityManager == null) return;
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (Exception ignore) {
        }
    }

    private void registerDefaultNetworkCallback() {
        if (connectivityManager == null) return;
        try {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } catch (Exception ignore) {
        }
    }
}
