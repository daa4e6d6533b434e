/*
 * Tests what the widget shows and what its taps and lifecycle broadcasts do. Both connected and
 * Wi-Fi-off states are covered, with the layout re-checked after each update broadcast. Taps
 * either open activities or toggle Wi-Fi, enable and disable start and stop the service, and a
 * stored interval index drives a repeating alarm. Every test starts after Host.reset().
 */
package minolor.biz.widget;

import static minolor.biz.widget.Host.app;
import static minolor.biz.widget.Host.image;
import static minolor.biz.widget.Host.text;
import static minolor.biz.widget.Host.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import minolor.biz.widget.networkslist.NetworksConfigActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	@Test
	public void drawsConnectedNetworkWhenAddedAndOnEachUpdate() throws Exception {
		// The saved Office network puts a second entry in the list. HomeNet's returned id is then
		// used to connect, and the info text shows it as "Network ID: 1".
		Host.save("Office", true, WifiConfiguration.Status.ENABLED);
		int netId = Host.save("HomeNet", false, WifiConfiguration.Status.CURRENT);
		Host.connect("HomeNet", netId, -55);
		// 100% signal maps to wifi_icon, and 25% further down maps to wifi_icon_1.
		ShadowWifiManager.setSignalLevelInPercent(1f);
		// Alpha 0xC0 (192 of 255) with pure red. The base layout's ColorDrawable must carry the
		// stored value exactly, alpha included.
		AppUtils.saveIntToPref(app(), Constants.FRAME_COLOR_KEY, 0xC0FF0000);
		View widget = Host.widget(Host.addWidget());

		assertEquals("Network available", text(widget, R.id.infoWifiState));
		// Android's WifiInfo reports an SSID in double quotes, and the widget shows it unchanged.
		assertEquals("\"HomeNet\"", text(widget, R.id.infoWifiTextState));
		// Five lines in this order: IP, link speed, RSSI, network id and MAC. Each ends in a
		// newline, the last one included.
		assertEquals("192.168.1.23\n72 Mbps\nRSSI -55 dBm\nNetwork ID: 1\nMAC address: DE:AD:BE:EF:00:01\n",
				text(widget, R.id.infoWifiText));
		assertEquals(R.drawable.wifi_icon, image(widget, R.id.imageViewRssiIcon1));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.imageSecurityLock).getVisibility());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.imNetworkAvailableState).getVisibility());
		assertEquals(R.drawable.wifi_act_button_on, image(widget, R.id.backgroundOnOff));
		assertEquals(0xC0FF0000, ((ColorDrawable) widget.findViewById(R.id.wifiWidgetBaseLayout).getBackground()).getColor());
		// getTextSize returns pixels. At the test's default mdpi density and font scale, one sp is
		// one pixel, so 12 and 14 are the sizes in sp.
		assertEquals(12f, ((TextView) widget.findViewById(R.id.infoWifiText)).getTextSize(), 0.01f);
		assertEquals(14f, ((TextView) widget.findViewById(R.id.infoWifiTextState)).getTextSize(), 0.01f);

		// The view fetched earlier reflects the redraw, so it does not need to be fetched again.
		Host.connect("HomeNet", netId, -80);
		ShadowWifiManager.setSignalLevelInPercent(0.25f);
		WiFiBroadcastReceiver.sendUpdateWidget(app());
		Host.idle();
		assertTrue(text(widget, R.id.infoWifiText).contains("RSSI -80 dBm"));
		assertEquals(R.drawable.wifi_icon_1, image(widget, R.id.imageViewRssiIcon1));
	}

	@Test
	public void wifiOffShowsDisabledIconsAndClearsTexts() throws Exception {
		Host.connect("HomeNet", 1, -55);
		int id = Host.addWidget();
		// Wi-Fi goes off after the widget is added, so the off state comes from the update path
		// rather than the first draw.
		wifi().setWifiEnabled(false);
		WiFiBroadcastReceiver.sendUpdateWidget(app());
		Host.idle();

		View widget = Host.widget(id);
		assertEquals(R.drawable.wifi_icon_dis, image(widget, R.id.imageViewRssiIcon1));
		assertEquals(R.drawable.wifi_act_button_off, image(widget, R.id.backgroundOnOff));
		assertEquals("", text(widget, R.id.infoWifiTextState));
		assertEquals("", text(widget, R.id.infoWifiText));
		assertEquals(View.GONE, widget.findViewById(R.id.imageNetworkList).getVisibility());
	}

	@Test
	public void onOffButtonTogglesWifi() throws Exception {
		int id = Host.addWidget();
		wifi().setWifiEnabled(false);
		// The view is fetched again after each click, and idle lets the tap's work run before the
		// Wi-Fi state is read.
		Host.widget(id).findViewById(R.id.backgroundOnOff).performClick();
		Host.idle();
		assertTrue(wifi().isWifiEnabled());
		assertEquals(R.drawable.wifi_act_button_on, image(Host.widget(id), R.id.backgroundOnOff));

		Host.widget(id).findViewById(R.id.backgroundOnOff).performClick();
		Host.idle();
		assertFalse(wifi().isWifiEnabled());
	}

	@Test
	public void tapsOpenConfigureScreenNetworksListAndWifiSettings() throws Exception {
		Host.connect("HomeNet", 1, -55);
		View widget = Host.widget(Host.addWidget());

		// getNextStartedActivity takes activities off a queue in order, so each check sees the
		// activity started by the click just before it.
		widget.findViewById(R.id.infoWifiTopView).performClick();
		assertEquals(WiFiWidgetConfigureActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		widget.findViewById(R.id.imageNetworkList).performClick();
		assertEquals(NetworksConfigActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		widget.findViewById(R.id.infoWifiTextLayout).performClick();
		// The settings tap is matched by action, because it targets the system Wi-Fi settings and
		// not a component of the app.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
	}

	@Test
	public void enablingStartsServiceWithReceiverAndDisablingStopsAlarmAndUnbinds() {
		WiFiWidgetProvider provider = new WiFiWidgetProvider();
		provider.onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		assertTrue(AppUtils.loadBooleanFromPref(app(), Constants.ENABLED_WIDGET_KEY));
		assertTrue(shadowOf(app()).getAllStartedServices().stream()
				.anyMatch(intent -> Constants.START_RECEIVER.equals(intent.getAction())));
		// The service started on enable must be in receiver mode.
		assertFalse(Host.runStartedServices().notReceiver());

		// Starting the alarm first, which also sets PERM_UPDATE_KEY, gives disabling an alarm to
		// cancel and a flag to clear.
		WiFiWidgetProvider.stopStartAlarm(app(), false);
		provider.onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertFalse(AppUtils.loadBooleanFromPref(app(), Constants.ENABLED_WIDGET_KEY));
		assertFalse(AppUtils.loadBooleanFromPref(app(), Constants.PERM_UPDATE_KEY));
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		// A non-empty unbound list shows that disabling unbinds the service.
		assertFalse(shadowOf(app()).getUnboundServiceConnections().isEmpty());
	}

	@Test
	public void periodicUpdateSetsRepeatingAlarmAtSavedIntervalAndCancelsIt() {
		AppUtils.saveIntToPref(app(), Constants.UPDATE_INTERVAL_KEY, 1);
		WiFiWidgetProvider.stopStartAlarm(app(), false);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		assertNotNull(alarm);
		// The stored value 1 is an index: the alarm period is element 1 of update_Interval_values,
		// not 1 ms.
		assertEquals(app().getResources().getIntArray(R.array.update_Interval_values)[1], alarm.getIntervalMs());
		assertEquals(new ComponentName(app(), WiFiBroadcastReceiver.class),
				shadowOf(alarm.operation).getSavedIntent().getComponent());
		assertTrue(AppUtils.loadBooleanFromPref(app(), Constants.PERM_UPDATE_KEY));

		// Passing true cancels the alarm and clears the flag.
		WiFiWidgetProvider.stopStartAlarm(app(), true);
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		assertFalse(AppUtils.loadBooleanFromPref(app(), Constants.PERM_UPDATE_KEY));
	}

	private static AlarmManager alarms() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}
}
