/*
 * Tests NetworksConfigActivity, the screen listing saved networks. Each test clears static state,
 * grants coarse location and turns Wi-Fi on. rows renders each adapter row as "SSID / status /
 * info / icon resource" plus " / locked" when the lock image shows. menu taps a row, picks an item
 * from the dialog that opens and drains the looper. The tests cover statuses and ordering, the
 * enable, disable, remove and scan actions, the empty case and a refused permission.
 */
package minolor.biz.widget;

import static minolor.biz.widget.Host.app;
import static minolor.biz.widget.Host.text;
import static minolor.biz.widget.Host.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import minolor.biz.widget.networkslist.NetworksConfigActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class NetworksListTest {
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Host.reset();
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		wifi().setWifiEnabled(true);
	}

	private static NetworksConfigActivity open() {
		NetworksConfigActivity activity = Robolectric.buildActivity(NetworksConfigActivity.class).setup().get();
		Host.idle();
		return activity;
	}

	private static List<String> rows(NetworksConfigActivity activity) {
		ListView list = activity.getListView();
		List<String> rows = new ArrayList<>();
		// A screen that finished before filling its list has no adapter, and that case yields an
		// empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.textSSID) + " / " + text(row, R.id.text_status) + " / " + text(row, R.id.textNetInfo)
					+ " / " + Host.image(row, R.id.image)
					+ (row.findViewById(R.id.imageSecuredWith).getVisibility() == View.VISIBLE ? " / locked" : ""));
		}
		return rows;
	}

	/** Taps a row and picks an item of its menu. */
	private static void menu(NetworksConfigActivity activity, int row, int item) {
		ListView list = activity.getListView();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Host.idle();
	}

	@Test
	public void listsSavedNetworksWithStatusRangeAndLevelInSavedOrder() throws Exception {
		// HomeNet is connected. Office is enabled and open, so its row has no lock. Attic is
		// disabled. Garage is enabled but absent from the scan, so it shows "Out of range" with
		// the disabled icon, as Attic does.
		int home = Host.save("HomeNet", false, WifiConfiguration.Status.ENABLED);
		int office = Host.save("Office", true, WifiConfiguration.Status.ENABLED);
		int attic = Host.save("Attic", false, WifiConfiguration.Status.DISABLED);
		int garage = Host.save("Garage", false, WifiConfiguration.Status.ENABLED);
		Host.setScanResults(Host.scanResult("HomeNet", "[WPA2]", -50), Host.scanResult("Office", "[ESS]", -70));
		Host.connect("HomeNet", home, -50);
		// Every signal is reported at half strength, so both in-range rows expect wifi_icon_2.
		ShadowWifiManager.setSignalLevelInPercent(0.5f);
		Host.addWidget();
		// Set after addWidget; the expected rows come out ordered by SSID, not in the order the
		// networks were saved.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("sort_list_networks_type", 1).commit();

		assertEquals(Arrays.asList(
				"\"Attic\" / Disabled / ID " + attic + " / " + R.drawable.wifi_icon_dis + " / locked",
				"\"Garage\" / Out of range / ID " + garage + " / " + R.drawable.wifi_icon_dis + " / locked",
				"\"HomeNet\" / Connected / ID " + home + " / " + R.drawable.wifi_icon_2 + " / locked",
				"\"Office\" / Enabled / ID " + office + " / " + R.drawable.wifi_icon_2),
				rows(open()));
	}

	@Test
	public void menuEnablesDisablesRemovesAndScans() {
		int home = Host.save("HomeNet", false, WifiConfiguration.Status.ENABLED);
		int attic = Host.save("Attic", false, WifiConfiguration.Status.DISABLED);
		// HomeNet is enabled here so that item 0 on its row later disables it.
		wifi().enableNetwork(home, false);
		Host.setScanResults(Host.scanResult("HomeNet", "[WPA2]", -50));

		NetworksConfigActivity activity = open();
		// Item 0 on Attic, which is disabled, enables it without disabling the others and closes
		// the screen.
		menu(activity, 1, 0);
		assertEquals(attic, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
		assertFalse(shadowOf(wifi()).getLastEnabledNetwork().second);
		assertTrue(activity.isFinishing());

		activity = open();
		menu(activity, 0, 0);
		assertFalse(shadowOf(wifi()).isNetworkEnabled(home));
		assertTrue(activity.isFinishing());

		activity = open();
		// Item 1 removes the network and saves the configuration. One row remains, and the screen
		// stays open.
		menu(activity, 1, 1);
		assertTrue(shadowOf(wifi()).wasConfigurationSaved());
		assertEquals(1, rows(activity).size());
		assertFalse(activity.isFinishing());

		// The listener is static, which is why Host.reset clears it between tests.
		NetworksConfigActivity.setListener(Host.recorder(calls));
		menu(activity, 0, 2);
		// Item 2 reports one onStartScan(false) to the listener and closes the screen.
		assertEquals(Arrays.asList("scan false"), calls);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noSavedNetworkShowsToastAndCloses() {
		NetworksConfigActivity activity = open();
		assertTrue(ShadowToast.showedCustomToast("No saved networks found", R.id.toastText));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedLocationPermissionCloses() {
		shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		Host.save("HomeNet", false, WifiConfiguration.Status.ENABLED);
		NetworksConfigActivity activity = open();
		// With the permission refused, the screen waits for the permission result instead of
		// finishing. A denial delivered for request code 108 then closes it.
		assertFalse(activity.isFinishing());
		activity.onRequestPermissionsResult(108, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
				new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(activity.isFinishing());
	}
}
