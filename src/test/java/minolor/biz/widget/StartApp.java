/*
 * Runs a full start-up pass with no assertions: it connects, adds a widget, opens the configure
 * screen for that widget id, prints texts and renders images. It fails only if a lookup, cast or
 * file write throws.
 */
package minolor.biz.widget;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
		Application app = Host.app();
		System.out.println("Application: " + app.getClass().getName());
		// The network id 3 and the -55 dBm RSSI are the values that end up in the widget's info
		// text, as WidgetTest checks for its own values.
		Host.connect("HomeNet", 3, -55);
		// The widget is added after connecting, so its first draw already shows the connected
		// network.
		int widgetId = Host.addWidget();

		View widget = Host.widget(widgetId);
		System.out.println("Widget " + widgetId + ":");
		printText(widget, R.id.infoWifiState);
		printText(widget, R.id.infoWifiTextState);
		printText(widget, R.id.infoWifiText);
		save(widget, 360, 160, "widget.png");

		// The id travels in the standard appwidget extra, the same way a launcher hands it to a
		// configure activity.
		Intent configure = new Intent(app, WiFiWidgetConfigureActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		Activity activity = Robolectric.buildActivity(WiFiWidgetConfigureActivity.class, configure)
				.setup().get();
		Host.idle();
		System.out.println("Configure screen: " + activity.getTitle());
		View screen = activity.getWindow().getDecorView();
		printText(screen, R.id.textNetworkState);
		printText(screen, R.id.supplicantStateButton);
		printText(screen, R.id.wifiInfoScrollText);
		printText(screen, R.id.buttonTurnOnOff);
		printText(screen, R.id.buttClose);
		save(screen, 480, 800, "configure.png");
	}

	/**
	 * Newlines become " | " so that multi-line texts print on one line. The cast throws if the id
	 * is not a TextView, and findViewById returning null would throw here as well.
	 */
	private static void printText(View root, int id) {
		System.out.println("  " + root.getResources().getResourceEntryName(id) + ": "
				+ ((TextView) root.findViewById(id)).getText().toString().replace("\n", " | "));
	}

	/**
	 * Measuring with EXACTLY and laying out at the origin gives the view the requested size
	 * whatever its own layout params say. Without layout, draw would paint a view of zero size.
	 * ARGB_8888 keeps alpha, and PNG is lossless, so the quality of 100 has no effect.
	 */
	private static void save(View view, int width, int height, String name) throws Exception {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, which is the module directory
		// under Maven. FileOutputStream throws if target does not exist yet.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved " + file);
	}
}
