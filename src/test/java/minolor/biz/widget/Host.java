package minolor.biz.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;

import minolor.biz.widget.networkslist.NetworksConfigActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone's part in the tests: the device's Wi-Fi adapter, the system running the services the
 * app asks for and reporting the default network, and the home screen.
 */
final class Host {
	private static ServiceController<WiFiUpdateService> service;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	static ConnectivityManager connectivity() {
		return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Robolectric keeps the app's classes loaded between tests, so their static state is cleared.
	 */
	static void reset() throws Exception {
		service = null;
		for (String name : new String[]{"manager", "mMacAddress", "listener"}) {
			set(WiFiWidgetProvider.class, name, null);
		}
		set(WiFiWidgetProvider.class, "mMacStr", "");
		set(WiFiBroadcastReceiver.class, "manager", null);
		set(WiFiBroadcastReceiver.class, "listener", null);
		NetworksConfigActivity.setListener(null);
		NetworkChecker.isNetworkConnected = false;
		WiFiData fresh = new WiFiData();
		for (Field field : WiFiData.class.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				field.set(WiFiWidgetProvider.getWiFiData(), field.get(fresh));
			}
		}
	}

	private static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The adapter is on and connected to ssid (as the system quotes it) through Wi-Fi. */
	static void connect(String ssid, int networkId, int rssi) throws Exception {
		wifi().setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("a4:2b:b0:11:22:33");
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf(info).setLinkSpeed(72);
		shadowOf(info).setRssi(rssi);
		shadowOf(info).setNetworkId(networkId);
		shadowOf(info).setMacAddress("de:ad:be:ef:00:01");
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi()).setConnectionInfo(info);
		NetworkCapabilities transport = ShadowNetworkCapabilities.newInstance();
		shadowOf(transport).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(connectivity()).setNetworkCapabilities(connectivity().getActiveNetwork(), transport);
	}

	/** A saved network; returns its id. */
	static int save(String ssid, boolean open, int status) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(open ? WifiConfiguration.KeyMgmt.NONE : WifiConfiguration.KeyMgmt.WPA_PSK);
		config.status = status;
		return wifi().addNetwork(config);
	}

	static ScanResult scanResult(String ssid, String capabilities, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.capabilities = capabilities;
		result.level = level;
		result.frequency = 2437;
		return result;
	}

	/** The adapter's latest scan results. */
	static void setScanResults(ScanResult... results) {
		shadowOf(wifi()).setScanResults(java.util.Arrays.asList(results));
	}

	/** A screen's listener that writes down each call it gets. */
	static OnStateChange recorder(java.util.List<String> calls) {
		return new OnStateChange() {
			public void onUpdate(boolean fresh) {
				calls.add("update " + fresh);
			}

			public void onStartScan(boolean onStart) {
				calls.add("scan " + onStart);
			}
		};
	}

	/** The system runs each start the app asked for, through one service instance. */
	static WiFiUpdateService runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(WiFiUpdateService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
		}
		return service == null ? null : service.get();
	}

	/** The system reports the default network to the callbacks registered for it. */
	static void networkAvailable() {
		for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity()).getNetworkCallbacks()) {
			callback.onAvailable(connectivity().getActiveNetwork());
		}
		idle();
	}

	/** The home screen adds a widget; the system then starts the service it asked for. */
	static int addWidget() {
		int id = shadowOf(AppWidgetManager.getInstance(app())).createWidget(WiFiWidgetProvider.class, R.layout.wifi_widget);
		runStartedServices();
		networkAvailable();
		return id;
	}

	static View widget(int id) {
		return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
	}

	static void broadcast(String action) {
		app().sendBroadcast(new Intent(action));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(android.app.Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static int image(View root, int id) {
		return ((ShadowDrawable) shadowOf(((ImageView) root.findViewById(id)).getDrawable())).getCreatedFromResId();
	}
}
