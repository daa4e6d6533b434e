/*
 * Renders a home-screen widget that shows Wi-Fi and network status and lets the user toggle Wi-Fi.
 * Lifecycle callbacks and the custom update and toggle broadcasts all lead to updateWifiData. It
 * first calls getWiFiInfo, which fills the single static WiFiData from WifiManager and
 * ConnectivityManager, and then builds one RemoteViews per widget id from that data. The cached
 * WifiManager, the MAC cache and the reflected hotspot methods are static and shared by every
 * provider instance and call. stopStartAlarm schedules or cancels a repeating broadcast to
 * WiFiBroadcastReceiver, and onEnabled and onDisabled start or unbind the update service and
 * record the enabled flag in preferences.
 */
package minolor.biz.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import minolor.biz.widget.networkslist.NetworksConfigActivity;

public class WiFiWidgetProvider extends AppWidgetProvider {
	private static final String TAG = "WI-FI WidgetProvider";
	/**
	 * Fixed placeholder that the platform reports in place of a real MAC address; while it is
	 * cached, the lookup in getWiFiConnectionInfo runs again.
	 */
	private static final String MAC_ADDRESS_ANDROID_6 = "02:00:00:00:00:00";
	public static final boolean DEBUG = false;

	/**
	 * Only one listener is held; setListener replaces it, and it gets onUpdate(false) before each
	 * refresh triggered by UPDATE_WIDGET_PROVIDER.
	 */
	private static OnStateChange listener;

	/**
	 * Filled lazily by getWiFiManagerInstance and cleared in onDisabled; the reflection helpers
	 * and updateWifiData read the field directly, so getWiFiManagerInstance or getWiFiInfo must
	 * have run first.
	 */
	private static WifiManager manager;
	/**
	 * Each PendingIntent gets its own request code so that, with FLAG_UPDATE_CURRENT, the widget's
	 * click targets and the alarm never replace one another.
	 */
	private static final int BROADCAST_REQUEST_CODE = 30;
	private static final int WIFI_SERVICE_REQUEST_CODE = 10;
	private static final int WIDGET_ACTIVITY_REQUEST_CODE = 5;
	private static final int WIFI_SETTINGS_REQUEST_CODE = 20;
	private static final int WIFI_NETS_REQUEST_CODE = 40;
	/**
	 * Single shared instance, rewritten on each refresh; some fields (icon index, secured flag,
	 * previous state and SSID) carry over and feed the next refresh.
	 */
	private static final WiFiData wifiData = new WiFiData();
	private static ComponentName mProviderComponentName;
	/**
	 * Null means no lookup has been done yet.
	 */
	private static String mMacAddress = null;
	/**
	 * Cached formatted MAC line, rebuilt only after the address is fetched again.
	 */
	private static String mMacStr = "";

	@Override
	public void onAppWidgetOptionsChanged(Context context,
										  AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
			newOptions);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
						 int[] appWidgetIds) {
		if (context != null && appWidgetIds != null && appWidgetManager != null) {
			// An empty id array stores the widget as disabled and starts the service without the
			// START_RECEIVER action.
			boolean state = appWidgetIds.length > 0;
			AppUtils.saveBooleanToPref(context, Constants.ENABLED_WIDGET_KEY, state);
			updateWifiData(context.getApplicationContext(), appWidgetIds, appWidgetManager);
			startService(context, state);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context != null && intent != null) {  
			String action = intent.getAction();
			if (action != null) {
				// Any broadcast with an action, including the standard widget ones, first starts
				// the update service without the receiver action.
				startService(context, false);
				if (Constants.UPDATE_WIDGET_PROVIDER.equals(action)) {
					if (listener != null) {
						listener.onUpdate(false);
					}
					updateData(context.getApplicationContext());
				} else if (Constants.START_WIDGET_PROVIDER.equals(action)) {
					switchWiFiState(context);
					updateData(context.getApplicationContext());
				}
			}
		}
		// The base class dispatches the standard widget actions to onUpdate, onEnabled and
		// onDisabled after the custom handling above.
		super.onReceive(context, intent);  
	}

	@Override
	public void onEnabled(Context context) {
		enableReceiver(context);
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		// Cancel uses the same intent and request code as scheduling, so it matches the alarm that
		// was set.
		stopStartAlarm(context, true);
		setStopService(context);
		// Dropping the cached manager makes the next enable fetch it again.
		manager = null;
		super.onDisabled(context);
	}

	/**
	 * The START_RECEIVER action is added only when setReceiver is true; any exception from
	 * startService, such as a refused background start, is dropped and no service is started.
	 */
	public static void startService(Context context, boolean setReceiver) {
		if (context == null) {
			return;
		}
		try {
			Intent updateIntent = new Intent(context, WiFiUpdateService.class);
			if (setReceiver) {
				updateIntent.setAction(Constants.START_RECEIVER);
			}
			context.startService(updateIntent);
		} catch (Exception e) {
			
		}
	}

	private void setStopService(Context context) {
		if (context == null) {
			return;
		}
		AppUtils.saveBooleanToPref(context, Constants.ENABLED_WIDGET_KEY, false);
		final Context appContext = context.getApplicationContext();
		if (appContext != null) {
			// Throws if the application object is not a WiFiWidgetApp; that exception is ignored,
			// like any from unBindService.
			try {
				((WiFiWidgetApp) appContext).unBindService();
			} catch (Exception e) {
				
			}
		}
	}

	private void enableReceiver(Context context) {
		if (context != null) {
			AppUtils.saveBooleanToPref(context, Constants.ENABLED_WIDGET_KEY, true);
			startService(context, true);
		}
	}

	// switch Wi-Fi if enabled then disable and vise versa
	public static void switchWiFiState(Context context) {
		if (context != null && getWiFiManagerInstance(context) != null) {
			final boolean wifiState = manager.isWifiEnabled();
			// Only when turning Wi-Fi on: an active hotspot is turned off first, provided all
			// reflected methods exist and write-settings permission is granted.
			if (!wifiState) {
				try {
					if (isApSupported() && isWifiApEnabled()) {
						if (PermissionsUtils.getWriteSettingsPermission(context)) {
							setWifiApDisable(getWifiApConfiguration());
						}
					}
				} catch (Exception e) {

				}
			}
		    try {
				// Uses the field set by getWiFiManagerInstance in the guard above; failures are
				// ignored, and the next render shows whatever state results.
				manager.setWifiEnabled(!wifiState);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Reflected WifiManager methods, each null when the platform class does not declare it.
	 */
	private static Method getWifiApConfiguration;
	private static Method isWifiApEnabled;
	private static Method getWifiApState;
	private static Method setWifiApEnabled;

	static {
		// Runs once at class load; if a name is declared more than once, the last method returned
		// wins.
		for (Method method : WifiManager.class.getDeclaredMethods()) {
			switch (method.getName()) {
				case "getWifiApConfiguration":
					getWifiApConfiguration = method;
					break;
				case "isWifiApEnabled":
					isWifiApEnabled = method;
					break;
				case "getWifiApState":
					getWifiApState = method;
					break;
				case "setWifiApEnabled":
					setWifiApEnabled = method;
					break;
			}
		}
	}

	private static boolean isApSupported() {
		// All four methods must exist before callers invoke any of them.
		return getWifiApState != null && isWifiApEnabled != null && setWifiApEnabled != null &&
			getWifiApConfiguration != null;
	}

	private static boolean isWifiApEnabled() {
		// Returns false when there is no manager, when the call yields null, or when invoke
		// throws.
		if (manager == null) {
			return false;
		}
		try {
			final Object value = isWifiApEnabled.invoke(manager);
			if (value != null) {
				return (Boolean) value;
			}
		} catch (Exception e) {

		}
		return false;
	}

	private static void setWifiApDisable(WifiConfiguration wifiConfig) {
		try {
			// Passes the current hotspot configuration with false; errors are dropped.
			setWifiApEnabled.invoke(manager, wifiConfig, false);
		} catch (Exception e) {

		}
	}

	private static WifiConfiguration getWifiApConfiguration() {
		try {
			WifiConfiguration config = (WifiConfiguration) getWifiApConfiguration.invoke(manager);
			if (config != null) {
				return config;
			}
		} catch (Exception e) {

		}
		// Null means either no configuration or a failed reflective call.
		return null;
	}

	private static String getWifiApNetName() {
		final WifiConfiguration wifiConfig = getWifiApConfiguration();
		// An empty string lets callers skip the label with an isEmpty check.
		return wifiConfig != null ? wifiConfig.SSID : "";
	}

	// start or cancel broadcast alarm
	public static void stopStartAlarm(Context context, boolean isCancelAlarm) {
		if (context != null) {
			final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			final Intent intent = new Intent(context, WiFiBroadcastReceiver.class);
			intent.setAction(Intent.ACTION_VIEW);
			int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
			PendingIntent operation = PendingIntent.getBroadcast(context, BROADCAST_REQUEST_CODE, intent, flags);
			if (isCancelAlarm) {
				alarm.cancel(operation);
			} else {
				// The stored preference is an index into the interval array; for example, an index
				// past the end throws and leaves the 3000 ms fallback.
				final int[] timeout = context.getResources().getIntArray(R.array.update_Interval_values);
				long period = 3000;
				try {
					period = timeout[AppUtils.loadIntFromPref(context, Constants.UPDATE_INTERVAL_KEY)];
				} catch (Exception e) {
					period = 3000;
				}
				// ELAPSED_REALTIME_WAKEUP starting at the current elapsed time makes the first
				// broadcast fire at once and wake the device.
				alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), period, operation);
			}
			// Records whether an alarm is now scheduled.
			AppUtils.saveBooleanToPref(context, Constants.PERM_UPDATE_KEY, !isCancelAlarm);
		}
	}

	public static WiFiData getWiFiData() {
		// Returns the shared object itself, so holders see later refreshes.
		return wifiData;
	}

	public static void getWiFiInfo(Context context) {
		if (context == null) {
			return;
		}
		final WifiManager wifiManagerInstance = getWiFiManagerInstance(context);
		if (wifiManagerInstance != null) {
			// Any exception from the lookup is dropped, leaving wifiData with whatever fields were
			// set before it was thrown.
			try {
				final WifiInfo wifiInfo = wifiManagerInstance.getConnectionInfo();
				if (wifiInfo != null) {
					getWiFiConnectionInfo(context, wifiInfo);
				}
			} catch (Exception e) {

			}
		}
	}

	public static WifiManager getWiFiManagerInstance(Context context) {
		// With a null context and nothing cached, this returns null.
		if (manager == null && context != null) {
			final Context appContext = context.getApplicationContext();
			manager = (WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);
		}
		return manager;
	}

	private void updateData(Context context) {
		if (context == null) {
			return;
		}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		if (appWidgetManager != null) {
			final ComponentName providerComponentName = getProvider(context);
			if (providerComponentName != null) {
				// Re-renders every instance of this provider, not only the ids carried by an
				// intent.
				int[] ids = appWidgetManager.getAppWidgetIds(providerComponentName);
				if (ids != null) {
					updateWifiData(context, ids, appWidgetManager);
				}
			}
		}
	}

	private static ComponentName getProvider(Context context) {
		if (mProviderComponentName == null && context != null) {
			mProviderComponentName = new ComponentName(context.getPackageName(),
					WiFiWidgetProvider.class.getName());
		}
		return mProviderComponentName;
	}

	private static void getWiFiConnectionInfo(Context context, WifiInfo wifiInfo) {
		if (wifiInfo == null || context == null) {
			return;
		}
		final String linkSpeed = context.getString(R.string.Link_speed);
		String netState = context.getString(R.string.scanning);
		final String IP = context.getString(R.string.IP_address);
		String state;
		// Availability covers any active connection, not only Wi-Fi; the mobile flag is only
		// queried when a network is up.
		final boolean isNetworkAvailable = isNetworkAvailable(context);
		if (isNetworkAvailable) {
			state = context.getString(R.string.network) + " " + context.getString(R.string.networkAv);
			wifiData.setMobileConnection(isMobileDataConnection(context));
		} else {
			state = context.getString(R.string.network) + " " + context.getString(R.string.networkNa);
			wifiData.setMobileConnection(false);
		}
		wifiData.setNetworkAvailable(isNetworkAvailable);
		wifiData.setNetworkState(state);
		String ssidText = "";
		final String sSID = wifiInfo.getSSID();
		// The SSID is shown, in bold, only while a network is available and the SSID is neither
		// empty nor the literal 0x.
		if (isNetworkAvailable && !TextUtils.isEmpty(sSID) && !sSID.equals("0x")) {
			ssidText = "<b>" + sSID + "</b>";
			if (wifiInfo.getHiddenSSID()) {
				ssidText += " " + context.getString(R.string.hidden_ssid);
			}
		}
		final SupplicantState supplicantState = wifiInfo.getSupplicantState();
		if (supplicantState != null) {
			final String stateName = supplicantState.name();
			// netState keeps the scanning text when the state is SCANNING; otherwise it becomes
			// the state name. COMPLETED also resets the secured flag so the lock is worked out
			// again below.
			if (!stateName.equals(Constants.SCANNING)) {
				if (stateName.equals(Constants.COMPLETED)) {
					wifiData.setState("<b>" + Constants.DOTS + "</b>");
					wifiData.setSecured(false);
				}
				netState = stateName;
			}
			wifiData.setSupplicantState("<b>" + netState + "</b>");
			if (TextUtils.isEmpty(ssidText)) {
				// show ellipsis while a completed connection has no SSID to display yet
				final boolean showEllipsis = (!TextUtils.isEmpty(wifiData.getSSID())
						|| wifiData.getState().contains(Constants.DOTS)) && netState.equals(Constants.COMPLETED);
				wifiData.setState("<b>" + (showEllipsis ? Constants.DOTS : netState) + "</b>");
			} else {
				wifiData.setState(ssidText);
			}
		} else {
			wifiData.setState(ssidText);
		}
		String infoStr = "";
		// Stored only after the state choice above, so that choice sees the SSID from the previous
		// refresh.
		wifiData.setSSID(ssidText);
		if (isNetworkAvailable) {
			// Lines are appended in the order IP, speed, RSSI and network id.
			infoStr += AppUtils.addNewLine(IP, wifiInfo.getIpAddress(), true, null);
			infoStr += AppUtils.addSpeedLine(linkSpeed, wifiInfo.getLinkSpeed(),
					context.getString(R.string.Mbps));
			final int RSSI = wifiInfo.getRssi();
			// Stored even when not listed, because the signal icon is chosen from it.
			wifiData.setRssiLevel(RSSI);
			// MIN_RSSI is the value stored when there is no network; only readings above it are
			// listed.
			if (RSSI > WiFiData.MIN_RSSI) {
				infoStr += "RSSI <b>" + RSSI + "</b> " 
			+ context.getString(R.string.dBm) + AppUtils.addLineBreak("");
			}
			final int networkID = wifiInfo.getNetworkId();
			wifiData.setId(networkID);
			infoStr += AppUtils.addNewLine(context.getString(R.string.NetworkId), networkID, false, null);
			// Widget text is taken at this point, so the BSSID line added next appears only in the
			// adapter text.
			wifiData.setWidgetData(infoStr, linkSpeed, IP);
			final String bSSID =  wifiInfo.getBSSID();
			// The BSSID is skipped when empty or equal to either of the two Constants values.
			if (!TextUtils.isEmpty(bSSID) && !bSSID.equals(Constants.BSSID_F1) &&
					    !bSSID.equals(Constants.BSSID_F2)) {
				infoStr += AppUtils.addNewLine(Constants.BSSID_LABEL, 0, false, bSSID.toUpperCase());
			}
			// Once true, the flag stays set until a COMPLETED state or a lost network clears it;
			// the check uses the cached manager field.
			if (!wifiData.isSecured() && AppUtils.isProtectedByConfiguredNetworks(wifiData.getNetworkId(), manager)) {
				wifiData.setSecured(true);
			}
		}
		else {
			wifiData.setSecured(false);
			// No network shows the weakest signal icon and no lock, and clears the widget text.
			wifiData.setRssiLevel(WiFiData.MIN_RSSI);
			wifiData.resetWidgetData();
		}
		// A lookup that failed and returned an empty string is cached and, being neither null nor
		// the placeholder, is not retried.
		if (mMacAddress == null || MAC_ADDRESS_ANDROID_6.equals(mMacAddress)) {
			mMacAddress = getMacAddress(wifiInfo.getMacAddress());
			// reset Mac string
			mMacStr = "";
		}
		if (!TextUtils.isEmpty(mMacAddress)) {
			if (TextUtils.isEmpty(mMacStr)) {
				mMacStr = AppUtils.addNewLine(context.getString(R.string.MAC_address), 0,
					false,  mMacAddress.toUpperCase());
			}
			infoStr += mMacStr;
			// The MAC line goes into both the adapter text and the widget text.
			wifiData.addToWidgetData(mMacStr);
		}
		wifiData.setAdapterData(infoStr);
	}

	private static int getSignalLevel(int rssi) {
		int level = 0;
		try {
			// Five levels give 0 to 4, matching the icon cases; the MIN_RSSI "no signal" value maps
			// to 0.
			level = WifiManager.calculateSignalLevel(rssi, 5);
		} catch (Exception e) {
			// Any exception gives level 0, the weakest icon.
			level = 0;
		}
		return level;
	}

	/**
	 * Returns the MAC address of the wlan0 interface when the given one is empty or the Android 6 placeholder.
	 * @param macAddress MAC address reported by the system
	 * @return mac address, the given one if none was found, or empty string on error
	 */
	public static String getMacAddress(String macAddress) {
		// Otherwise the given address is returned unchanged, including when
		// AppUtils.isGingerbread() is false.
		if (AppUtils.isGingerbread() &&
			(TextUtils.isEmpty(macAddress) || MAC_ADDRESS_ANDROID_6.equals(macAddress))) {
			try {
				List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface intf : interfaces) {
					// Only the first interface named wlan0, in any case, is used.
					if (!intf.getName().equalsIgnoreCase("wlan0")){
						continue;
					}
					byte[] mac = intf.getHardwareAddress();
					// A null hardware address returns the input unchanged.
					if (mac == null) return macAddress;
					StringBuilder buf = new StringBuilder();
					for (byte aMac : mac) {
						// Each byte is masked to 0–255 and printed as two lower-case hex digits
						// with a trailing colon; for example, bytes 0x0A and 0xFF give 0a:ff: and
						// then 0a:ff once the last colon is removed.
						buf.append(String.format("%02x", aMac & 0xFF)).append(":");
					}
					if (buf.length() > 0) {
						buf.deleteCharAt(buf.length() - 1);
					}
					return buf.toString();
				}
				// No wlan0 interface returns the input unchanged.
				return macAddress;
			} catch (Exception ignored) {
				// Any failure while listing interfaces yields an empty string.
				macAddress = "";
			}
		}
		return macAddress;
	}

	private void updateWifiData(Context context,  int[] appWidgetIds,
									   AppWidgetManager appWidgetManager) {
		if (context == null) {
			return;
		}
		// Must run first: it refreshes wifiData and sets the cached manager, and nothing is
		// rendered if the manager is still null.
		getWiFiInfo(context);
		if (manager == null) {
			return;
		}
		// Every id gets the same views and the same PendingIntents, because the request codes do
		// not vary by id.
		for (int appWidgetId : appWidgetIds) {
			Intent actionIntent;
			PendingIntent actionPendingIntent;

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wifi_widget);

			actionIntent = new Intent(context, WiFiWidgetConfigureActivity.class);
			// Immutable so that the system cannot fill in the intents; FLAG_UPDATE_CURRENT
			// refreshes any existing match.
			int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
			actionPendingIntent = PendingIntent.getActivity(context, WIDGET_ACTIVITY_REQUEST_CODE, actionIntent, flags);
			views.setOnClickPendingIntent(R.id.infoWifiTopView, actionPendingIntent);
			views.setOnClickPendingIntent(R.id.imNetworkAvailableState, actionPendingIntent);

			actionIntent = new Intent(context, WiFiWidgetProvider.class);
			actionIntent.setAction(Constants.START_WIDGET_PROVIDER);
			actionPendingIntent = PendingIntent.getBroadcast(context, WIFI_SERVICE_REQUEST_CODE,
				actionIntent, flags);
			views.setOnClickPendingIntent(R.id.backgroundOnOff, actionPendingIntent);

			actionIntent = new Intent(context, NetworksConfigActivity.class);
			actionPendingIntent = PendingIntent.getActivity(context, WIFI_NETS_REQUEST_CODE,
					actionIntent, flags);
			views.setOnClickPendingIntent(R.id.imageNetworkList, actionPendingIntent);

			actionIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
			actionPendingIntent = PendingIntent.getActivity(context, WIFI_SETTINGS_REQUEST_CODE,
				actionIntent, flags);
			views.setOnClickPendingIntent(R.id.infoWifiTextLayout, actionPendingIntent);
			if (AppUtils.isFroyo()) {
				int color = AppUtils.loadIntFromPref(context, Constants.FRAME_COLOR_KEY);
				// Zero means no color is stored, so the frame drawable is used instead.
				if (color != 0) {
					views.setInt(R.id.wifiWidgetBaseLayout, "setBackgroundColor",
						color);
				} else {
					views.setInt(R.id.wifiWidgetBaseLayout, "setBackgroundResource",
						R.drawable.frame);
				}
			}
			if (wifiData.isNetworkAvailable()) {
				// The index lives in the shared wifiData and is advanced once per widget id, so
				// two instances show successive frames. Mobile cycles 0,1,0; Wi-Fi shows 0 once,
				// then 1,2,3,4,1.
				int networkIcon = wifiData.getNetworkAvailableIconIndex();
				if (wifiData.isMobile()) {
					switch (networkIcon) {
						case 0:
							views.setImageViewResource(R.id.imNetworkAvailableState,
								R.drawable.net_mobile_0);
							break;
						case 1:
							views.setImageViewResource(R.id.imNetworkAvailableState,
								R.drawable.net_mobile_1);
							break;
					}
					if (++networkIcon > 1) {
						networkIcon = 0;

					}
				} else {
					switch (networkIcon) {
						case 0:
							views.setImageViewResource(R.id.imNetworkAvailableState,
								R.drawable.net_av);
							break;
						case 1:
							views.setImageViewResource(R.id.imNetworkAvailableState,
								R.drawable.net_av_c0);
							break;
						case 2:
							views.setImageViewResource(R.id.imNetworkAvailableState,
								R.drawable.net_av_c1);
							break;
						case 3:
							views.setImageViewResource(R.id.imNetworkAvailableState,
								R.drawable.net_av_c2);
							break;
						case 4:
							views.setImageViewResource(R.id.imNetworkAvailableState,
								R.drawable.net_av_c3);
							break;
					}
					if (++networkIcon > 4) {
						networkIcon = 1;
					}
				}
				views.setViewVisibility(R.id.imNetworkAvailableState, View.VISIBLE);
				wifiData.setNetworkAvailableIconIndex(networkIcon);
			} else {
				views.setViewVisibility(R.id.imNetworkAvailableState, View.GONE);
				// Resetting to 0 makes the next available network start with the plain net_av
				// icon.
				wifiData.setNetworkAvailableIconIndex(0);
			}
			// The Wi-Fi state switch below overrides this icon when Wi-Fi is disabling, enabling
			// or disabled.
			final int signalLevel = getSignalLevel(wifiData.getRssiLevel());
			switch (signalLevel) {
				case 0:
					views.setImageViewResource(R.id.imageViewRssiIcon1, R.drawable.wifi_icon_0);
					break;
				case 1:
					views.setImageViewResource(R.id.imageViewRssiIcon1, R.drawable.wifi_icon_1);
					break;
				case 2:
					views.setImageViewResource(R.id.imageViewRssiIcon1, R.drawable.wifi_icon_2);
					break;
				case 3:
					views.setImageViewResource(R.id.imageViewRssiIcon1, R.drawable.wifi_icon_3);
					break;
				case 4:
					views.setImageViewResource(R.id.imageViewRssiIcon1, R.drawable.wifi_icon);
					break;
			}
			views.setViewVisibility(R.id.imageSecurityLock, wifiData.isSecured() ? View.VISIBLE : View.GONE);
			views.setTextViewText(R.id.infoWifiState, wifiData.getNetworkState());
			views.setTextViewText(R.id.infoWifiTextState, AppUtils.fromHtml(wifiData.getState()));
			views.setTextViewText(R.id.infoWifiText, AppUtils.fromHtml(wifiData.getWidgetData()));
			if (AppUtils.hasJellyBean()) {
				// The state line is drawn 2 sp larger than the info text.
				final float fontSize = ProgressDialog.getTextSize(context);
				views.setTextViewTextSize(R.id.infoWifiTextState,
					TypedValue.COMPLEX_UNIT_SP, fontSize + 2);
				views.setTextViewTextSize(R.id.infoWifiText,
					TypedValue.COMPLEX_UNIT_SP, fontSize);
			}
			// A state matching no case, such as unknown, leaves the views as set above. The button
			// is disabled on Froyo and later during transitions, so taps are ignored until the
			// state settles.
			switch (manager.getWifiState()) {
				case WifiManager.WIFI_STATE_DISABLING: {
					if (AppUtils.isFroyo()) {
						views.setImageViewResource(R.id.backgroundOnOff,
							R.drawable.wifi_act_button_off);
						views.setBoolean(R.id.backgroundOnOff, "setEnabled", false);
					} else {
						views.setImageViewResource(R.id.backgroundOnOff,
							R.drawable.button_background_pressed_off);
					}
					views.setImageViewResource(R.id.imageViewRssiIcon1,
						R.drawable.wifi_icon_disabling);
					break;
				}
				case WifiManager.WIFI_STATE_ENABLING: {
					if (AppUtils.isFroyo()) {
						views.setImageViewResource(R.id.backgroundOnOff,
							R.drawable.wifi_act_button_on);
						views.setBoolean(R.id.backgroundOnOff, "setEnabled", false);
					} else {
						views.setImageViewResource(R.id.backgroundOnOff,
							R.drawable.button_background_pressed_on);
					}
					views.setImageViewResource(R.id.imageViewRssiIcon1,
						R.drawable.wifi_icon_0);
					break;
				}
				case WifiManager.WIFI_STATE_ENABLED:
					views.setImageViewResource(R.id.backgroundOnOff,
						R.drawable.wifi_act_button_on);
					if (AppUtils.isFroyo()) {
						views.setBoolean(R.id.backgroundOnOff, "setEnabled", true);
					}
					// Only the enabled case makes the list button visible; the transitional cases
					// leave it to the layout default.
					views.setViewVisibility(R.id.imageNetworkList, View.VISIBLE);
					break;
				case WifiManager.WIFI_STATE_DISABLED: {
					views.setImageViewResource(R.id.backgroundOnOff,
						R.drawable.wifi_act_button_off);
					if (AppUtils.isFroyo()) {
						views.setBoolean(R.id.backgroundOnOff, "setEnabled", true);
					}
					views.setImageViewResource(R.id.imageViewRssiIcon1,
						R.drawable.wifi_icon_dis);
					views.setViewVisibility(R.id.imageNetworkList, View.GONE);
					views.setTextViewText(R.id.infoWifiTextState, "");
					views.setTextViewText(R.id.infoWifiText, "");
					// While Wi-Fi is off, the hotspot SSID, if any, takes the place of the cleared
					// state text.
					try {
						if (isApSupported() && isWifiApEnabled()) {
							final String SSID = getWifiApNetName();
							if (!TextUtils.isEmpty(SSID)) {
								views.setTextViewText(R.id.infoWifiTextState, AppUtils.fromHtml("<b>" + SSID + "</b>"));
							}
						}
					} catch (Exception e) {

					}
					break;
				}
			}
			// Pushes the finished views for this id; each id is updated in turn.
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	public static void setListener(OnStateChange listenerData) {
		// Passing null removes the listener.
		listener = listenerData;
	}

	private static boolean isNetworkAvailable(Context context) {
		if (AppUtils.hasN()) {
			// On N and later, the NetworkChecker.isNetworkConnected flag is read instead of
			// querying the ConnectivityManager.
			return NetworkChecker.isNetworkConnected;
		}
		if (context == null) {
			return false;
		}
		final ConnectivityManager connectivityManager = (ConnectivityManager)
			context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	private static boolean isMobileDataConnection(Context context) {
		if (context == null) {
			return false;
		}
		final ConnectivityManager connectivityManager = (ConnectivityManager)
			context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (AppUtils.hasN()) {
			// Cellular transport on the active network counts as mobile; a null active network
			// yields null capabilities and so false.
			NetworkCapabilities nw = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
			return nw != null && nw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
		}
		final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		return activeNetwork != null &&
			activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
