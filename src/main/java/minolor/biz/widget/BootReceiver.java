/*
 * Turns Wi-Fi off on a boot-completed or shutdown broadcast, but only when the
 * TURN_OFF_WIFI_SHUTDOWN_KEY preference is true. That preference defaults to false, so nothing
 * happens until it has been saved. Other actions, and a null intent, context or action, are
 * ignored.
 */
package minolor.biz.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "Boot_Receiver";
    private static final boolean DEBUG = false;
    private static final String INTENT_SYSTEM_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    private static final String INTENT_SYSTEM_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) return;
        String action = intent.getAction();
        if (action == null) return;
        if (INTENT_SYSTEM_SHUTDOWN.equals(action) || INTENT_SYSTEM_BOOT_COMPLETED.equals(action)) {
            if (AppUtils.loadBooleanFromPref(context, Constants.TURN_OFF_WIFI_SHUTDOWN_KEY)) {
                // The WifiManager comes from the application context, and any failure of
                // setWifiEnabled is swallowed so the receiver always returns normally.
                WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifiManager == null) return;
                try {
                    wifiManager.setWifiEnabled(false);
                } catch (Exception ign) {
                }
            }
        }
    }
}
