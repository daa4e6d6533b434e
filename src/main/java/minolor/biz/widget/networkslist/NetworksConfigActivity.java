/*
 * Lists the device's saved Wi-Fi networks and lets the user act on one. updateList pulls the
 * configured networks and wraps each as a WiFiSavedNetwork marked with its range and level from
 * the current scan results. It sorts them by the stored choice and hands them to
 * NetworksConfigAdapter, or closes the activity with a toast when nothing can be shown. Loading
 * waits for the location permission, either at creation or in the permission callback. Tapping a
 * row offers enable or disable, removal and a scan; the static listener is told when a scan starts
 * and is cleared when the activity finishes.
 */
package minolor.biz.widget.networkslist;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import minolor.biz.widget.AppUtils;
import minolor.biz.widget.OnStateChange;
import minolor.biz.widget.PermissionsUtils;
import minolor.biz.widget.R;
import minolor.biz.widget.SortNetworksListDialog;
import minolor.biz.widget.WiFiWidgetProvider;

public class NetworksConfigActivity extends ListActivity {
	private WifiManager mWiFiManager;
	private List<WiFiSavedNetwork> mWiFiSavedList;
	/**
	 * Static, so it outlives any one activity instance; it is set from outside through setListener
	 * and reset to null in onPause once the activity is finishing.
	 */
	private static OnStateChange listener;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.Saved_WiFi_Networks);
		AppUtils.setListView(getListView());
		mWiFiManager = WiFiWidgetProvider.getWiFiManagerInstance(this);
		// Without the permission the list is not loaded here; onRequestPermissionsResult loads it
		// once access is granted, or closes the activity.
		if (PermissionsUtils.getAccessLocationPermission(this)) updateList();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (this.isFinishing()) setListener(null);
	}
	
	private void updateList() {
		if (mWiFiManager != null) {
			final List<WifiConfiguration> wifiList = mWiFiManager.getConfiguredNetworks();
			if (wifiList != null && wifiList.size() > 0) {
				mWiFiSavedList = getSavedNetworksList(wifiList, mWiFiManager);
				// An empty list here means the scan results could not be read, since
				// getSavedNetworksList otherwise adds every configured network.
				if (!mWiFiSavedList.isEmpty()) {
					getListView().setAdapter(new NetworksConfigAdapter(this, mWiFiSavedList, WiFiWidgetProvider.getWiFiData()));
					return;
				}
				AppUtils.newToast(this, getString(R.string.app_name),
						"<b>" + getString(R.string.not_found_saved_networks) + "</b>");
				finish();
				return;
			}
			AppUtils.newToast(this, getString(R.string.State), "<b>" + getString(R.string.networkNotFound) + "</b>");
			finish();
			return;
		}
		// With no WifiManager there is nothing to list, so the activity closes without a message.
		finish();
	}
	
	private List<WiFiSavedNetwork> getSavedNetworksList(List<WifiConfiguration> wifiList, WifiManager manager) {
		List<WiFiSavedNetwork> netList = new ArrayList<>();
		if (manager == null) return netList;
		List<ScanResult> scanList = null;
		// A failing or null scan list makes the whole result empty, not just the range data, and
		// the caller then reports that no saved networks were found.
		try {
			scanList = manager.getScanResults();
		}
		catch (Exception e) {
		}
		if (scanList == null) return netList;
		for (WifiConfiguration config : wifiList) {
			WiFiSavedNetwork network = new WiFiSavedNetwork(config);
			network.setNetworkIsInRangeAndLevel(AppUtils.isActiveInScanResults(config.SSID, scanList));
			netList.add(network);
		}
		if (!netList.isEmpty()) {
			// Index 1 sorts by name and 2 by signal level; any other stored index keeps the order
			// returned by the WifiManager.
			switch (SortNetworksListDialog.loadSortIndex(this)) {
				case 1: //sort by alphabet
					Collections.sort(netList, AppUtils.SAVED_ALPHA_SSID_COMPARATOR);
					break;
				case 2: //sort by level
					Collections.sort(netList, AppUtils.SAVED_LEVEL_COMPARATOR);
					break;
			}
		}
		return netList;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		if (mWiFiSavedList == null || mWiFiManager == null) return;
		final WiFiSavedNetwork network = mWiFiSavedList.get(position);
		final int networkID = network.networkId;
		final String ssid = " " + network.SSID;
		CharSequence[] items = new CharSequence[]{getText(R.string.enableNetwork), getText(R.string.removeNetwork) + ssid, getText(R.string.scan)};
		boolean isEnabled = false;
		// A network counts as enabled when it is allowed or currently in use, and then the first
		// item offers disabling instead. Positions 0, 1 and 2 of the items must match the cases
		// below.
		if (network.status == WifiConfiguration.Status.ENABLED || network.status == WifiConfiguration.Status.CURRENT) {
			isEnabled = true;
			items = new CharSequence[]{getText(R.string.disableNetwork), getText(R.string.removeNetwork) + ssid, getText(R.string.scan)};
		}
		final boolean enabled = isEnabled;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null)
		.setItems(items, (dialog, which) -> {
			switch (which) {
				case 0:
					if (!enabled) {
						// The second argument asks to disable the other networks only when this
						// one is in range, and the activity closes only if the call succeeds.
						if (mWiFiManager.enableNetwork(networkID, network.isInRange())) {
							finish();
						}
					} else {
						if (mWiFiManager.disableNetwork(networkID)) {
							finish();
						}
					}
					break;
				case 1:
					// After a successful removal the configuration is saved and the list rebuilt,
					// which closes the activity with a toast if no configured network remains.
					if (mWiFiManager.removeNetwork(networkID)) {
						mWiFiManager.saveConfiguration();
						updateList();
					}
					break;
				case 2:
					// Only a scan that actually starts notifies the listener and closes the
					// activity.
					if (mWiFiManager.startScan()) {
						if (listener != null) listener.onStartScan(false);
						finish();
					}
					break;
			}
		});
		builder.create().show();
	}
	
	public static void setListener(OnStateChange listener) {
		NetworksConfigActivity.listener = listener;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (PermissionsUtils.parseResCode(requestCode, grantResults)) {
			updateList();
		} else {
			finish();
		}
	}
}
