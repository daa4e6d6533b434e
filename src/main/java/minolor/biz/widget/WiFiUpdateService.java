/*
 * Listens for Wi-Fi, connectivity, power and screen broadcasts through a single
 * WiFiBroadcastReceiver and, where AppUtils.hasN() holds, a NetworkChecker callback. Registration
 * happens in onCreate when the enabled-widget preference is set, or in onStartCommand for a
 * START_RECEIVER intent, and registerWiFiReceiver makes a second call a no-op. Bound clients reach
 * the instance through LocalWfwBinder and can ask notReceiver whether registration has happened
 * yet. onDestroy undoes whichever of the two registrations exist.
 */
package minolor.biz.widget;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

/**
 * Keeps the widget fresh: while it runs it holds the WiFiBroadcastReceiver and, from API 24 on,
 * the NetworkChecker.
 */
public class WiFiUpdateService extends Service {

	/**
	 * Every action that WiFiBroadcastReceiver handles.
	 */
	private static final String[] RECEIVER_ACTIONS = {
		WifiManager.WIFI_STATE_CHANGED_ACTION,
		WifiManager.NETWORK_STATE_CHANGED_ACTION,
		WifiManager.RSSI_CHANGED_ACTION,
		WifiManager.NETWORK_IDS_CHANGED_ACTION,
		WifiManager.SCAN_RESULTS_AVAILABLE_ACTION,
		WifiManager.SUPPLICANT_STATE_CHANGED_ACTION,
		WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION,
		WiFiBroadcastReceiver.WIFI_AP_STATE_CHANGED_ACTION,
		ConnectivityManager.CONNECTIVITY_ACTION,
		Intent.ACTION_POWER_CONNECTED,
		Intent.ACTION_POWER_DISCONNECTED,
		Intent.ACTION_SCREEN_ON,
		Intent.ACTION_SCREEN_OFF
	};

	private final IBinder mBinder = new LocalWfwBinder();
	/**
	 * Null means nothing is registered; this is the flag both registerWiFiReceiver and notReceiver
	 * read.
	 */
	private WiFiBroadcastReceiver mReceiver;
	/**
	 * Stays null below API 24, because registerWiFiReceiver only creates it when AppUtils.hasN()
	 * is true.
	 */
	private NetworkChecker mNetworkChecker;

	public class LocalWfwBinder extends Binder {
		public WiFiUpdateService getService() {
			return WiFiUpdateService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A service created while the widget is enabled registers at once, so the application's
		// rebinding ends.
		if (AppUtils.loadBooleanFromPref(this, Constants.ENABLED_WIDGET_KEY)) {
			registerWiFiReceiver();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky service that the system restarts can be handed a null intent, so the action is
		// only read after a null check.
		if (intent != null && Constants.START_RECEIVER.equals(intent.getAction())) {
			registerWiFiReceiver();
		}
		// START_STICKY asks the system to recreate the service after it is killed, which is why
		// the null intent above can occur.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public boolean notReceiver() {
		return mReceiver == null;
	}

	private void registerWiFiReceiver() {
		// onCreate and a START_RECEIVER start can both get here. Without this guard a second
		// receiver would be registered, and the first would lose its only reference and could
		// never be unregistered.
		if (mReceiver != null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		for (String action : RECEIVER_ACTIONS) {
			filter.addAction(action);
		}
		mReceiver = new WiFiBroadcastReceiver(this);
		registerReceiver(mReceiver, filter);
		if (AppUtils.hasN()) {
			mNetworkChecker = new NetworkChecker(this);
			mNetworkChecker.registerCallback();
		}
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver throws for a receiver that was never registered, so a service that
		// never registered skips this step.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if (mNetworkChecker != null) {
			mNetworkChecker.unregisterCallback();
			mNetworkChecker = null;
		}
		// The parent's teardown runs last, after both registrations have been released.
		super.onDestroy();
	}
}
