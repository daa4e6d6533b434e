/*
 * Checks the app's pure rules with fixed inputs: security labels from scan capabilities, the HTML
 * lines built for the info text, lookups in saved networks and scan results, the MAC address
 * fallback, the stripping of labels from widget text, and the colour wheel's mapping from touch
 * position to colour.
 */
package minolor.biz.widget;

import static minolor.biz.widget.Host.wifi;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.view.MotionEvent;

import java.net.NetworkInterface;
import java.util.Arrays;

import minolor.biz.widget.pickcolor.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void capabilityLabels() {
		// WPA and WPA2 merge into one label. WPS is appended in parentheses only alongside some
		// protection, so WPS or ESS alone, and null, give an empty label.
		assertEquals("WPA/WPA2 (WPS)", AppUtils.getCapabilities("[WPA-PSK-CCMP][WPA2-PSK-CCMP][WPS]"));
		assertEquals("WEP, WPA", AppUtils.getCapabilities("[WEP][WPA]"));
		assertEquals("WEP", AppUtils.getCapabilities("[WEP][ESS]"));
		assertEquals("", AppUtils.getCapabilities("[WPS]"));
		assertEquals("", AppUtils.getCapabilities("[ESS]"));
		assertEquals("", AppUtils.getCapabilities(null));
	}

	@Test
	public void htmlLines() {
		assertEquals("Speed <b>54</b> Mbps<br />", AppUtils.addNewLine("Speed", 54, false, "Mbps"));
		assertEquals("<b>54</b><br />", AppUtils.addNewLine("", 54, false, null));
		// With the flag true, the int is printed as an IP address, low byte first. A non-null
		// value string replaces the number, and an empty string or a -1 number drops the line.
		assertEquals("IP <b>192.168.1.1</b><br />", AppUtils.addNewLine("IP", 0x0101A8C0, true, null));
		assertEquals("BSSID <b>AA:BB</b><br />", AppUtils.addNewLine("BSSID", 0, false, "AA:BB"));
		assertEquals("", AppUtils.addNewLine("BSSID", 0, false, ""));
		assertEquals("", AppUtils.addNewLine("Speed", -1, false, "Mbps"));
		// The speed helper keeps 0 but drops -1.
		assertEquals("Speed <b>0</b> Mbps<br />", AppUtils.addSpeedLine("Speed", 0, "Mbps"));
		assertEquals("", AppUtils.addSpeedLine("Speed", -1, "Mbps"));
	}

	@Test
	public void savedAndInRangeLookups() {
		int home = Host.save("HomeNet", false, WifiConfiguration.Status.ENABLED);
		int cafe = Host.save("Cafe", true, WifiConfiguration.Status.ENABLED);
		assertEquals(home, AppUtils.isInSaved("HomeNet", wifi()));
		assertEquals(WifiConfiguration.INVALID_NETWORK_ID, AppUtils.isInSaved("Attic", wifi()));
		// A null SSID, like an unknown one, gives INVALID_NETWORK_ID. The protection check is
		// false for the open network and for an id that is not saved.
		assertEquals(WifiConfiguration.INVALID_NETWORK_ID, AppUtils.isInSaved(null, wifi()));
		assertTrue(AppUtils.isProtectedByConfiguredNetworks(home, wifi()));
		assertFalse(AppUtils.isProtectedByConfiguredNetworks(cafe, wifi()));
		assertFalse(AppUtils.isProtectedByConfiguredNetworks(7, wifi()));

		// The null entry must be skipped. The quoted SSID, as saved configurations store it,
		// matches the unquoted scan SSID: a match gives {1, level}, no match gives {0, 0}, and a
		// null SSID gives null.
		java.util.List<android.net.wifi.ScanResult> scan = Arrays.asList(null,
				Host.scanResult("Cafe", "[ESS]", -70), Host.scanResult("HomeNet", "[WPA2]", -50));
		assertArrayEquals(new int[]{1, -50}, AppUtils.isActiveInScanResults("\"HomeNet\"", scan));
		assertArrayEquals(new int[]{0, 0}, AppUtils.isActiveInScanResults("\"Attic\"", scan));
		assertNull(AppUtils.isActiveInScanResults(null, scan));
	}

	@Test
	public void macAddressFallsBackToWlan0OnlyForPlaceholder() throws Exception {
		assertEquals("de:ad:be:ef:00:01", WiFiWidgetProvider.getMacAddress("de:ad:be:ef:00:01"));
		// The outcome depends on the test machine. With a wlan0 hardware address, the placeholder
		// is replaced by a lower-case colon-separated MAC; otherwise it is returned unchanged.
		NetworkInterface wlan0 = NetworkInterface.getByName("wlan0");
		String placeholder = "02:00:00:00:00:00";
		if (wlan0 == null || wlan0.getHardwareAddress() == null) {
			assertEquals(placeholder, WiFiWidgetProvider.getMacAddress(placeholder));
		} else {
			assertTrue(WiFiWidgetProvider.getMacAddress(placeholder).matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
		}
	}

	@Test
	public void widgetTextDropsIpAndSpeedLabels() {
		WiFiData data = new WiFiData();
		// Both labels are removed at every occurrence ("IP address:" appears twice), leaving their
		// trailing spaces. addToWidgetData then appends at the end.
		data.setWidgetData("IP address: <b>192.168.1.23</b><br />Link speed: <b>72</b> Mbps<br />IP address: x",
				"Link speed:", "IP address:");
		data.addToWidgetData("MAC");
		assertEquals(" <b>192.168.1.23</b><br /> <b>72</b> Mbps<br /> xMAC", data.getWidgetData());
	}

	@Test
	public void colourWheelMapsAngleToHueAndDistanceToShade() {
		ColorPickerView wheel = new ColorPickerView(RuntimeEnvironment.getApplication(), Color.BLACK);
		// Alpha 0xC0 is carried into every colour the wheel picks.
		wheel.setAlphaColor(0xC0);
		wheel.setWidthAndHeight(220);
		ConfigureActivityTest.touch(wheel, MotionEvent.ACTION_DOWN, 60, 0);
		// A quarter turn lies between the wheel's third and fourth colours (violet and blue):
		// plain in the middle ring, darker outside it, lighter inside it and white at the centre.
		float[][] distanceAndColour = {{60, 95, 0, 255}, {110, 47, 0, 127}, {27.5f, 175, 127, 255}, {5, 255, 255, 255}};
		for (float[] expected : distanceAndColour) {
			// Each move lies straight below the centre, a quarter turn from the press at the
			// right, at the listed distance.
			ConfigureActivityTest.touch(wheel, MotionEvent.ACTION_MOVE, 0, expected[0]);
			assertEquals("at " + expected[0], Color.argb(0xC0, (int) expected[1], (int) expected[2], (int) expected[3]),
					wheel.getSelectedColor());
		}
		// A half turn, to the left of the centre at the middle-ring distance 60, gives (0, 255,
		// 191).
		ConfigureActivityTest.touch(wheel, MotionEvent.ACTION_MOVE, -60, 0);
		assertEquals(Color.argb(0xC0, 0, 255, 191), wheel.getSelectedColor());
	}
}
