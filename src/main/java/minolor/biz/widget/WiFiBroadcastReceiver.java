/*
 * Reacts to Wi-Fi, connectivity, screen and charger broadcasts by refreshing the widget, notifying
 * an optional listener and showing toasts. onReceive reduces each action string to an enum with
 * buildActionIndex, then takes the matching branch. The listener, the WifiManager and the last
 * seen enabled flag are static, so every receiver instance shares them. Toasts for Wi-Fi come from
 * comparing the current adapter state with that shared flag, so only a real change to a final
 * state is announced.
 */
package minolor.biz.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * The BroadcastReceiver implementation for Wi-Fi provider
 *
 */
public class WiFiBroadcastReceiver extends BroadcastReceiver {
	
	private enum ACTIONS_TYPE {
		IDX_POWER_CONNECTED,
		IDX_POWER_DISCONNECTED,
		IDX_WIFI_STATE_CHANGED,
		IDX_SCAN_RESULT,
		IDX_CHANGED,
		IDX_ACTION_DEFAULT
	}
	
	/**
	 * Any action not listed below falls to IDX_ACTION_DEFAULT and is ignored.
	 */
	private static final boolean DEBUG = false;
	
	/**
	 * The final Wi-Fi states; the transitional states DISABLING and ENABLING match neither.
	 */
	private static final int STATE_DISABLED = WifiManager.WIFI_STATE_DISABLED;
	private static final int STATE_ENABLED = WifiManager.WIFI_STATE_ENABLED;
	
	/**
	 * Set through setListener; it may be null, and each use checks for that.
	 */
	private static OnStateChange listener;
	
	public static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	private static final String WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
	private static final String WIFI_NETWORK_STATE_CHANGED = "android.net.wifi.STATE_CHANGE";
	private static final String WIFI_RSSI_CHANGED = "android.net.wifi.RSSI_CHANGED";
	private static final String WIFI_IDS_CHANGED = "android.net.wifi.NETWORK_IDS_CHANGED";
	private static final String WIFI_SCAN_RESULTS_AVAILABLE = "android.net.wifi.SCAN_RESULTS";
	private static final String WIFI_SUPP_STATE_CHANGE = "android.net.wifi.supplicant.STATE_CHANGE";
	private static final String WIFI_SUPP_CONN_CHANGE = "android.net.wifi.supplicant.CONNECTION_CHANGE";
	private static final String INTENT_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	private static final String INTENT_ACTION_POWER_CONNECTED = "android.intent.action.ACTION_POWER_CONNECTED";
	private static final String INTENT_ACTION_POWER_DISCONNECTED = "android.intent.action.ACTION_POWER_DISCONNECTED";
	
	private static WifiManager manager = null;
	private static final String TAG = "WiFi_Widget_Receiver";
	
	/**
	 * Seeded by the constructor so that the first state broadcast after creation does not toast a
	 * state that was already in place.
	 */
	private static boolean wifiEnabled = false;
	
	public WiFiBroadcastReceiver(Context ctx)
	{
		super();	
		if(getWiFiManagerInstance(ctx)!= null)
		{
			wifiEnabled = manager.getWifiState() == STATE_ENABLED;
		}
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void onReceive(Context ctx, Intent intent) {
		
		if (intent == null || ctx == null) {
			return;
		}
		
		String action = intent.getAction();
		if (action==null){
			return;
		}
		ACTIONS_TYPE idx = buildActionIndex(action);
		boolean needUpdate = false;

		switch (idx) {
		case IDX_ACTION_DEFAULT:
			break;
		case IDX_WIFI_STATE_CHANGED:

			if(listener!=null)
				listener.onUpdate(false);

			sendUpdateWidget(ctx);
			// The widget update was already sent, so a missing manager only skips the toast logic.
			if(getWiFiManagerInstance(ctx) == null){
				break;
			}
			
			int state = manager.getWifiState();
			// Transitional states match neither branch. Example: flag true, ENABLED to DISABLING
			// gives no toast; the later DISABLED broadcast shows the disabled toast and clears the
			// flag.
			if (wifiEnabled && state == STATE_DISABLED) {
				wifiEnabled = false;
				showWifiToast(ctx, ctx.getText(R.string.adp_disabled),R.drawable.wifi_icon_dis);

			} else if (!wifiEnabled && state == STATE_ENABLED) {
				
				wifiEnabled = true;
				showWifiToast(ctx,
						ctx.getText(R.string.adp_enabled),R.drawable.wifi_icon);
			}

			break;
			
		case IDX_SCAN_RESULT:
			if(listener!=null) {
				// Scan results are ready, so the listener hears of the finished scan before it
				// refreshes its list.
				listener.onStartScan(true);
				listener.onUpdate(true);
			}

			sendUpdateWidget(ctx);
			break;
			
		case IDX_CHANGED:
			// All the general change actions share the single widget refresh after the switch.
			needUpdate = true;
			break;

		case IDX_POWER_DISCONNECTED:
			showWifiToast(ctx,
					ctx.getText(R.string.pwr_disconnected),R.drawable.power_disabled_icon);
			break;

		case IDX_POWER_CONNECTED:
			showWifiToast(ctx,
					ctx.getText(R.string.pwr_connected),R.drawable.power_enabled_icon);
			break;
		}
		if (needUpdate) {
			sendUpdateWidget(ctx);

		}

	}
	
	/**
	 * Looked up once through the application context and cached in the static field for later
	 * calls.
	 */
	private WifiManager getWiFiManagerInstance(Context ctx)
	{
		if(manager==null)
			manager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return manager;
		
	}
	
	/**
	 * Sends an explicit broadcast to the widget provider with its update action; the null
	 * permission means no receiver permission is required. Any exception while sending is
	 * swallowed.
	 */
	public  static void sendUpdateWidget(Context ctx){
		if (ctx == null) {
			return;
		}
		Context ctx2 = ctx.getApplicationContext();
		if(ctx2==null)
			return;
		try {
			Intent i = new Intent(ctx2, WiFiWidgetProvider.class);
			i.setAction(Constants.UPDATE_WIDGET_PROVIDER);
			ctx2.sendBroadcast(i, null);
		} catch (Exception e) {
		}
	}
	
	private ACTIONS_TYPE buildActionIndex(String action) {

		ACTIONS_TYPE idx = ACTIONS_TYPE.IDX_ACTION_DEFAULT;

		// Screen on and off are grouped with network changes so the widget is refreshed when the
		// screen wakes.
		if (INTENT_CONNECTIVITY_CHANGE.equals(action)|| WIFI_NETWORK_STATE_CHANGED.equals(action)
				|| WIFI_AP_STATE_CHANGED_ACTION.equals(action) 
				|| WIFI_RSSI_CHANGED.equals(action)
				|| WIFI_IDS_CHANGED.equals(action) 
				|| WIFI_SUPP_CONN_CHANGE.equals(action)
				|| WIFI_SUPP_STATE_CHANGE.equals(action)
				|| Intent.ACTION_SCREEN_ON.equals(action)
				|| Intent.ACTION_SCREEN_OFF.equals(action)
				) {
			
			idx = ACTIONS_TYPE.IDX_CHANGED;
			
		} else if (WIFI_STATE_CHANGED.equals(action)) {
			idx = ACTIONS_TYPE.IDX_WIFI_STATE_CHANGED;
			
		} else if (WIFI_SCAN_RESULTS_AVAILABLE.equals(action)) {
			idx = ACTIONS_TYPE.IDX_SCAN_RESULT;
			
		} else if (INTENT_ACTION_POWER_CONNECTED.equals(action)) {
			idx = ACTIONS_TYPE.IDX_POWER_CONNECTED;
		} else if (INTENT_ACTION_POWER_DISCONNECTED.equals(action)) {
			idx = ACTIONS_TYPE.IDX_POWER_DISCONNECTED;
		}
		return idx;
	}
	
	public static void setListener(OnStateChange stateListener)
	{
		listener = stateListener;
	}
	
	/**
	 * Shows a centered short toast with an image added above the text.
	 */
	private void showWifiToast(Context context, CharSequence toastTextCharSeq, int resource) {
		if(context==null)
			return;
		// The application context is used so the toast does not depend on the context of this one
		// broadcast.
		Context ctx = context.getApplicationContext();
		if(ctx==null)
			return;
		Toast toast = Toast.makeText(ctx, toastTextCharSeq, Toast.LENGTH_SHORT);
		// If the toast has no view group, or adding the image fails, the exception is swallowed
		// and the text-only toast is still shown.
		try {
			toast.setGravity(Gravity.CENTER, 0, 0);
			ViewGroup group = (ViewGroup) toast.getView();
			ImageView image = new ImageView(ctx);
			image.setImageResource(resource);
			group.addView(image,0);
		} catch (Exception e) {
		}
		toast.show();
	}
}
