/*
 * Drives WiFiWidgetConfigureActivity with Robolectric against Host's simulated adapter, system and
 * home screen. Each test starts from a cleared static state with the coarse-location permission
 * granted. open builds the screen, delivers any service starts it requested and drains the main
 * looper so that asynchronous updates land before the assertions run. The tests cover the status
 * and DHCP texts, switching Wi-Fi, scanning and connecting, the About menu and its dialogs, the
 * shutdown option, the frame-colour picker and the result returned to the home screen. RulesTest
 * reuses the findWheel and touch helpers.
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
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import minolor.biz.widget.pickcolor.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigureActivityTest {

	@Before
	public void setUp() throws Exception {
		// Must run before anything else so that widgets, listeners or WiFiData left by an earlier
		// test do not leak into this one.
		Host.reset();
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Opens the screen as the home screen does for widgetId, or from the launcher for -1. */
	private static ActivityController<WiFiWidgetConfigureActivity> open(int widgetId) {
		Intent intent = new Intent(app(), WiFiWidgetConfigureActivity.class);
		if (widgetId != -1) intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		ActivityController<WiFiWidgetConfigureActivity> controller =
				Robolectric.buildActivity(WiFiWidgetConfigureActivity.class, intent).setup();
		// Starting the screen can request WiFiUpdateService; running those starts registers its
		// receiver, so later Host.broadcast calls reach the app.
		Host.runStartedServices();
		Host.idle();
		return controller;
	}

	private static void clickRow(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.scanResultList);
		// The row view is built fresh from the adapter, and the position is passed as both the
		// position and the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static AlertDialog aboutItem(Activity activity, int item) {
		activity.findViewById(R.id.buttAbout).performClick();
		// Returns whichever dialog is latest after the click, so for menu items that open a dialog
		// this is that dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void showsStateNetworkInfoAndDhcpAndRemembersExpandedSections() throws Exception {
		// Network id 1 and RSSI -55 reappear below in the "Network ID: 1" and "RSSI -55 dBm"
		// lines.
		Host.connect("HomeNet", 1, -55);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.serverAddress = 0x0101A8C0;
		dhcp.gateway = 0x0101A8C0;
		// By the same byte order, 0x00FFFFFF gives 255.255.255.0.
		dhcp.netmask = 0x00FFFFFF;
		// The lease is set in seconds and shown in minutes: 86400 / 60 = 1440.
		dhcp.leaseDuration = 86400;
		shadowOf(wifi()).setDhcpInfo(dhcp);
		Activity activity = open(Host.addWidget()).get();

		// The SSID is shown with the quotes the system puts around it. The BSSID, set in lower
		// case by Host.connect, is expected in upper case.
		assertEquals("\"HomeNet\"", text(activity, R.id.supplicantStateButton));
		assertEquals("Network available", text(activity, R.id.textNetworkState));
		assertTrue(text(activity, R.id.wifiInfoScrollText).startsWith(
				"IP address: 192.168.1.23\nLink speed: 72 Mbps\nRSSI -55 dBm\nNetwork ID: 1\nBSSID A4:2B:B0:11:22:33\n"));
		assertEquals("Server address: 192.168.1.1\nGateway 192.168.1.1\nNetmask 255.255.255.0\nLease duration: 1440 min\n",
				text(activity, R.id.dhcpScrollText));

		View info = activity.findViewById(R.id.wifiInfoScrollText);
		View dhcpText = activity.findViewById(R.id.dhcpScrollText);
		// Both sections start collapsed, and each button toggles its own section.
		assertEquals(View.GONE, info.getVisibility());
		activity.findViewById(R.id.supplicantStateButton).performClick();
		activity.findViewById(R.id.dhcpButton).performClick();
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(View.VISIBLE, dhcpText.getVisibility());
		// The second click collapses DHCP again, so the reopened screen expects the info section
		// open and DHCP closed. That proves the expanded state is stored, not held in the
		// instance.
		activity.findViewById(R.id.dhcpButton).performClick();
		assertEquals(View.GONE, dhcpText.getVisibility());

		Activity reopened = open(-1).get();
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.wifiInfoScrollText).getVisibility());
		assertEquals(View.GONE, reopened.findViewById(R.id.dhcpScrollText).getVisibility());
	}

	@Test
	public void onOffButtonSwitchesWifi() {
		wifi().setWifiEnabled(true);
		Activity activity = open(-1).get();
		assertEquals("Turn Wi-Fi off", text(activity, R.id.buttonTurnOnOff));

		// The click switches the adapter directly. The label only changes once the state-changed
		// broadcast reaches the registered receiver.
		activity.findViewById(R.id.buttonTurnOnOff).performClick();
		assertFalse(wifi().isWifiEnabled());
		Host.broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION);
		assertEquals("Turn Wi-Fi on", text(activity, R.id.buttonTurnOnOff));
		assertEquals(View.GONE, activity.findViewById(R.id.buttScanWiFiNet).getVisibility());

		activity.findViewById(R.id.buttonTurnOnOff).performClick();
		assertTrue(wifi().isWifiEnabled());
	}

	@Test
	public void scanShowsProgressThenResultsInSavedOrderWithConnectedMarked() throws Exception {
		Host.connect("HomeNet", 1, -55);
		Host.addWidget();
		// Written after addWidget. With value 1, the expected rows come out ordered by SSID, with
		// the empty hidden SSID first.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("sort_list_networks_type", 1).commit();
		Activity activity = open(-1).get();
		View scan = activity.findViewById(R.id.buttScanWiFiNet);
		assertEquals(View.VISIBLE, scan.getVisibility());

		Host.setScanResults(Host.scanResult("Zeta", "[ESS]", -70),
				Host.scanResult("HomeNet", "[WPA2-PSK-CCMP]", -55), Host.scanResult("Alpha", "[WEP]", -80),
				Host.scanResult("", "[WEP]", -60));
		// Between the click and the idle the scan is pending: the button is disabled and the
		// progress bar is shown. Host.idle then delivers the results.
		scan.performClick();
		assertFalse(scan.isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarScanWiFi).getVisibility());

		Host.idle();
		assertTrue(scan.isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.progressBarScanWiFi).getVisibility());
		ListView list = activity.findViewById(R.id.scanResultList);
		String[] rows = new String[4];
		// "[ESS]" alone yields an empty AppUtils.getCapabilities label (see RulesTest), and the
		// Zeta row shows "Not secured".
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows[i] = text(row, R.id.textSSID) + " / " + text(row, R.id.text_status) + " / " + text(row, R.id.textNetInfo);
		}
		// A hidden network, with an empty SSID, is not the connected one.
		assertEquals(Arrays.asList(" / Protection WEP / 2437 MHz\n-60 dBm", "Alpha / Protection WEP / 2437 MHz\n-80 dBm",
				"HomeNet / Connected / 2437 MHz\n-55 dBm",
				"Zeta / Not secured / 2437 MHz\n-70 dBm"), Arrays.asList(rows));
	}

	@Test
	public void refusedScanShowsLocationAlert() {
		wifi().setWifiEnabled(true);
		// The refused scan, with location off, must re-enable the button at once and show the
		// location toast instead of waiting for results.
		shadowOf(wifi()).setStartScanSucceeds(false);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		Activity activity = open(-1).get();
		activity.findViewById(R.id.buttScanWiFiNet).performClick();
		assertTrue(activity.findViewById(R.id.buttScanWiFiNet).isEnabled());
		assertTrue(ShadowToast.showedCustomToast("Location is off: turn it on to scan for networks.", R.id.toastText));
	}

	@Test
	public void connectingEnablesSavedNetworkAndAddsOpenOne() {
		wifi().setWifiEnabled(true);
		// HomeNet is saved, so clicking it only enables the stored id and saves nothing. Cafe is
		// open and unsaved, so clicking it adds a KeyMgmt.NONE configuration, enables it and
		// saves.
		int saved = Host.save("HomeNet", false, WifiConfiguration.Status.ENABLED);
		Host.setScanResults(Host.scanResult("HomeNet", "[WPA2-PSK-CCMP]", -55), Host.scanResult("Cafe", "[ESS]", -60));
		Activity activity = open(-1).get();

		clickRow(activity, 0);
		assertEquals(saved, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
		assertFalse(shadowOf(wifi()).wasConfigurationSaved());

		clickRow(activity, 1);
		// Index 1, because HomeNet's configuration already occupies index 0.
		WifiConfiguration added = wifi().getConfiguredNetworks().get(1);
		assertEquals("\"Cafe\"", added.SSID);
		assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals(added.networkId, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
		assertTrue(shadowOf(wifi()).wasConfigurationSaved());
	}

	@Test
	public void securedNetworkAsksForKeyAndAddsItOrShowsError() {
		wifi().setWifiEnabled(true);
		Host.setScanResults(Host.scanResult("Neighbour", "[WPA2-PSK-CCMP]", -65));
		Activity activity = open(-1).get();

		clickRow(activity, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming with an empty key adds no configuration.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(wifi().getConfiguredNetworks().isEmpty());

		clickRow(activity, 0);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.network_key)).setText("secret12");
		// With a key entered, a WPA_PSK configuration is added and saved.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		WifiConfiguration added = wifi().getConfiguredNetworks().get(0);
		assertEquals("\"Neighbour\"", added.SSID);
		assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertTrue(shadowOf(wifi()).wasConfigurationSaved());

		// When addNetwork fails, the screen shows a toast, opens the system Wi-Fi settings and
		// finishes with RESULT_OK.
		shadowOf(wifi()).setAddNetworkFailure();
		clickRow(activity, 0);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.network_key)).setText("secret12");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(ShadowToast.showedCustomToast("The network could not be added", R.id.toastText));
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void aboutMenuStartsLinksAndOpensSortAndTextSizeDialogs() {
		Activity activity = open(-1).get();
		String[] links = {"https://author.example/home", "https://author.example/home/net-widgets-privacy-policy",
				"market://details?id=minolor.biz.widget", "market://search?q=pub:Example Developer"};
		// About items 0 to 3 each start an ACTION_VIEW intent for one link. Items 4 and 5 open the
		// sort and text-size dialogs.
		for (int item = 0; item < links.length; item++) {
			aboutItem(activity, item);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(links[item], started.getDataString());
		}
		assertEquals("Sort networks", shadowOf(aboutItem(activity, 4)).getTitle());
		AlertDialog sizeDialog = aboutItem(activity, 5);
		assertTrue(sizeDialog.isShowing());
		// The size dialog's view holds the label at child 0 and, as the next test uses, a SeekBar
		// at child 1. The starting size is 12.
		assertEquals("Widget text size: 12", ((TextView) ((ViewGroup) shadowOf(sizeDialog).getView()).getChildAt(0)).getText().toString());
	}

	@Test
	public void sortDialogStoresChoiceAndCancelRefreshesScreen() {
		wifi().setWifiEnabled(true);
		Activity activity = open(-1).get();
		ListView list = activity.findViewById(R.id.scanResultList);
		AlertDialog sort = aboutItem(activity, 4);
		// Sort item 2 is stored as the index. The scan results are replaced before the cancel, so
		// the list shown afterwards comes from a fresh read, with the -40 network ahead of the -80
		// one.
		shadowOf(sort).clickOnItem(2);
		assertEquals(2, SortNetworksListDialog.loadSortIndex(app()));
		Host.setScanResults(Host.scanResult("Weak", "[ESS]", -80), Host.scanResult("Strong", "[ESS]", -40));
		sort.cancel();
		Host.idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Strong", ((android.net.wifi.ScanResult) list.getAdapter().getItem(0)).SSID);
	}

	@Test
	public void textSizeDialogStoresSizeAndRedrawsWidget() throws Exception {
		Host.connect("HomeNet", 1, -55);
		int widgetId = Host.addWidget();
		Activity activity = open(widgetId).get();
		SeekBar bar = (SeekBar) ((ViewGroup) shadowOf(aboutItem(activity, 5)).getView()).getChildAt(1);
		// One DPAD-right step moves the bar by one, from 12 to 13. The stored size and the redrawn
		// widget text then both read 13.
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		Host.idle();
		assertEquals(13, ProgressDialog.getTextSize(app()));
		assertEquals(13f, ((TextView) Host.widget(widgetId).findViewById(R.id.infoWifiText)).getTextSize(), 0.01f);
	}

	@Test
	public void shutdownOptionEnablesBootReceiverWhichTurnsWifiOffOnlyWhenOn() {
		wifi().setWifiEnabled(true);
		Activity activity = open(-1).get();
		ComponentName boot = new ComponentName(app(), BootReceiver.class);
		// Called directly rather than through the system. With the option off, boot-completed
		// leaves Wi-Fi on.
		BootReceiver receiver = new BootReceiver();
		receiver.onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(wifi().isWifiEnabled());

		// Checking the box stores the preference and enables the BootReceiver component;
		// unchecking it disables the component again.
		activity.findViewById(R.id.checkBoxTurnOffShutdown).performClick();
		assertTrue(AppUtils.loadBooleanFromPref(app(), Constants.TURN_OFF_WIFI_SHUTDOWN_KEY));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager().getComponentEnabledSetting(boot));
		receiver.onReceive(app(), new Intent(Intent.ACTION_SHUTDOWN));
		assertFalse(wifi().isWifiEnabled());

		activity.findViewById(R.id.checkBoxTurnOffShutdown).performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app().getPackageManager().getComponentEnabledSetting(boot));
	}

	@Test
	public void frameColourPickedOnWheelIsStoredAndDrawnAndClearedWhenUnchecked() throws Exception {
		int widgetId = Host.addWidget();
		Activity activity = open(widgetId).get();
		activity.findViewById(R.id.selectFrameColor).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ColorPickerView wheel = findWheel(picker.getWindow().getDecorView());
		// The drag goes from right of centre to 60 px below it, the position RulesTest expects to
		// give (95, 0, 255). The tap at the centre then closes the picker, and the stored colour
		// stays the dragged one rather than the centre's white.
		touch(wheel, MotionEvent.ACTION_DOWN, 60, 0);
		touch(wheel, MotionEvent.ACTION_MOVE, 0, 60);
		touch(wheel, MotionEvent.ACTION_UP, 0, 60);
		touch(wheel, MotionEvent.ACTION_DOWN, 0, 0);
		touch(wheel, MotionEvent.ACTION_UP, 0, 0);
		Host.idle();

		// 95 is 0x5F, so alpha 0xC0 with (95, 0, 255) gives 0xC05F00FF.
		int colour = 0xC05F00FF;
		assertFalse(picker.isShowing());
		assertEquals(colour, AppUtils.loadIntFromPref(app(), Constants.FRAME_COLOR_KEY));
		assertEquals(colour, ((ColorDrawable) Host.widget(widgetId).findViewById(R.id.wifiWidgetBaseLayout).getBackground()).getColor());

		// Clicking again unchecks the option: the stored colour becomes 0 and the widget
		// background is no longer a ColorDrawable.
		activity.findViewById(R.id.selectFrameColor).performClick();
		Host.idle();
		assertEquals(0, AppUtils.loadIntFromPref(app(), Constants.FRAME_COLOR_KEY));
		assertFalse(Host.widget(widgetId).findViewById(R.id.wifiWidgetBaseLayout).getBackground() instanceof ColorDrawable);

		// Reopening the picker and cancelling it stores the last picked colour again rather than
		// leaving 0.
		activity.findViewById(R.id.selectFrameColor).performClick();
		ShadowDialog.getLatestDialog().cancel();
		Host.idle();
		assertEquals(colour, AppUtils.loadIntFromPref(app(), Constants.FRAME_COLOR_KEY));
	}

	/**
	 * Searches depth-first and returns the first ColorPickerView found, or null if the tree has
	 * none.
	 */
	static ColorPickerView findWheel(View view) {
		if (view instanceof ColorPickerView) return (ColorPickerView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ColorPickerView found = findWheel(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** A touch at (dx, dy) from the centre of a wheel 220 px across. */
	static void touch(View wheel, int action, float dx, float dy) {
		// 110 is half of the 220 px wheel, so an offset of (0, 0) lands on the centre. The event
		// uses meta state 0.
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 110 + dx, 110 + dy, 0));
	}

	@Test
	public void addingWidgetReturnsOkWithIdAndBackingOutCancels() {
		// With a widget id, the close button reads "Add widget" and returns RESULT_OK carrying
		// that id. Backing out of another screen returns RESULT_CANCELED.
		Activity activity = open(7).get();
		assertEquals("Add widget", text(activity, R.id.buttClose));
		activity.findViewById(R.id.buttClose).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The -1 default makes a missing extra fail the assertion.
		assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		Activity other = open(8).get();
		other.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
	}
}
