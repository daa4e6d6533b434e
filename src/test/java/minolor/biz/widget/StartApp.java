package minolor.biz.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Starts the app under Robolectric, which plays the phone: the manifest creates WiFiWidgetApp,
 * the shadow Wi-Fi adapter reports a connected network, a widget is added as a home screen adds
 * it, and the configure screen opens for it. Prints their texts and saves target/widget.png and
 * target/configure.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setBSSID("a4:2b:b0:11:22:33");
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf(info).setLinkSpeed(72);
		shadowOf(info).setRssi(-55);
		shadowOf(info).setNetworkId(3);
		shadowOf(info).setMacAddress("de:ad:be:ef:00:01");
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities wifiTransport = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifiTransport).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifiTransport);

		// The home screen adds the widget; its onUpdate asks for the update service.
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int widgetId = shadowOf(widgets).createWidget(WiFiWidgetProvider.class, R.layout.wifi_widget);
		// The system starts the service that was asked for, then reports the default network.
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(WiFiUpdateService.class, started).create().startCommand(0, 1);
		for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
			callback.onAvailable(cm.getActiveNetwork());
		}
		shadowOf(Looper.getMainLooper()).idle();

		View widget = shadowOf(widgets).getViewFor(widgetId);
		System.out.println("Widget " + widgetId + ":");
		printText(widget, R.id.infoWifiState);
		printText(widget, R.id.infoWifiTextState);
		printText(widget, R.id.infoWifiText);
		save(widget, 360, 160, "widget.png");

		Intent configure = new Intent(app, WiFiWidgetConfigureActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		Activity activity = Robolectric.buildActivity(WiFiWidgetConfigureActivity.class, configure)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Configure screen: " + activity.getTitle());
		View screen = activity.getWindow().getDecorView();
		printText(screen, R.id.textNetworkState);
		printText(screen, R.id.supplicantStateButton);
		printText(screen, R.id.wifiInfoScrollText);
		printText(screen, R.id.dhcpScrollText);
		printText(screen, R.id.buttonTurnOnOff);
		printText(screen, R.id.buttClose);
		save(screen, 480, 800, "configure.png");
	}

	private static void printText(View root, int id) {
		TextView view = root.findViewById(id);
		System.out.println("  " + root.getResources().getResourceEntryName(id) + ": "
				+ view.getText().toString().replace("\n", " | "));
	}

	private static void save(View view, int width, int height, String name) throws Exception {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved " + file);
	}
}
