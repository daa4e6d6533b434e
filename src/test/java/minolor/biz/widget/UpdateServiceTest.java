/*
 * Tests the service and application side of the widget. WiFiWidgetProvider.startService switches
 * WiFiUpdateService between plain and receiver modes, and Wi-Fi, connectivity and power broadcasts
 * turn into listener calls, widget-update broadcasts and toasts. WiFiWidgetApp rebinds and
 * schedules UpdateWiFiJobService from its memory callbacks. Every test starts after Host.reset().
 */
package minolor.biz.widget;

import static minolor.biz.widget.Host.app;
import static minolor.biz.widget.Host.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import minolor.biz.widget.jobs.UpdateWiFiJobService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	/**
	 * JUnit makes a new instance for each test, so this list starts empty every time and holds
	 * only the calls recorded in that test.
	 */
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	/**
	 * Counts every UPDATE_WIDGET_PROVIDER broadcast sent so far, not just recent ones. Callers
	 * therefore take a baseline first and compare against it.
	 */
	private int widgetUpdates() {
		return (int) shadowOf(app()).getBroadcastIntents().stream()
				.filter(intent -> Constants.UPDATE_WIDGET_PROVIDER.equals(intent.getAction())).count();
	}

	/**
	 * An expected count of 1 after repeated starts shows that the receiver is not registered
	 * twice.
	 */
	private static long wifiReceivers() {
		return shadowOf(app()).getRegisteredReceivers().stream()
				.filter(wrapper -> wrapper.broadcastReceiver instanceof WiFiBroadcastReceiver).count();
	}

	@Test
	public void startWithReceiverRegistersReceiverAndCallbackUntilDestroyed() {
		// With false, the started service stays out of receiver mode and registers no network
		// callback.
		WiFiWidgetProvider.startService(app(), false);
		WiFiUpdateService service = Host.runStartedServices();
		assertTrue(service.notReceiver());
		assertTrue(shadowOf(Host.connectivity()).getNetworkCallbacks().isEmpty());

		// Two receiver starts before the services run must still leave exactly one receiver and
		// one network callback. The earlier service object now reports receiver mode, so both
		// starts reached the same instance.
		WiFiWidgetProvider.startService(app(), true);
		WiFiWidgetProvider.startService(app(), true);
		Host.runStartedServices();
		assertFalse(service.notReceiver());
		assertEquals(1, wifiReceivers());
		assertEquals(1, shadowOf(Host.connectivity()).getNetworkCallbacks().size());

		// onDestroy must remove both the receiver and the network callback.
		service.onDestroy();
		assertEquals(0, wifiReceivers());
		assertTrue(shadowOf(Host.connectivity()).getNetworkCallbacks().isEmpty());
	}

	@Test
	public void broadcastsReachScreenListenerAndWidget() throws Exception {
		Host.connect("HomeNet", 1, -55);
		Host.addWidget();
		// The listener is set after the widget is added, so calls holds only what the three
		// broadcasts below produce.
		WiFiBroadcastReceiver.setListener(Host.recorder(calls));
		int updates = widgetUpdates();

		Host.broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION);
		Host.broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		Host.broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		// Wi-Fi state gives "update false", scan results give "scan true" and connectivity gives
		// "update true", in that order. Each broadcast also sends one widget update, which makes
		// three over the baseline.
		assertEquals(List.of("update false", "scan true", "update true"), calls);
		assertEquals(updates + 3, widgetUpdates());
	}

	@Test
	public void wifiOnOffAndPowerChangesShowToasts() {
		// The service is running in receiver mode before any broadcast. The latest toast is then
		// read after each broadcast, so each check sees only the toast for that step.
		wifi().setWifiEnabled(true);
		WiFiWidgetProvider.startService(app(), true);
		Host.runStartedServices();

		wifi().setWifiEnabled(false);
		Host.broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION);
		assertEquals("Wi-Fi is off", ShadowToast.getTextOfLatestToast());
		wifi().setWifiEnabled(true);
		Host.broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION);
		assertEquals("Wi-Fi is on", ShadowToast.getTextOfLatestToast());
		Host.broadcast(Intent.ACTION_POWER_CONNECTED);
		assertEquals("Power connected", ShadowToast.getTextOfLatestToast());
		Host.broadcast(Intent.ACTION_POWER_DISCONNECTED);
		assertEquals("Power disconnected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appBindsAtStartAndMemoryCallbacksRebindAndScheduleJob() {
		WiFiWidgetApp application = (WiFiWidgetApp) app();
		// One connection is already bound at application start, before the test binds anything.
		assertEquals(1, shadowOf(application).getBoundServiceConnections().size());
		AppUtils.saveBooleanToPref(application, Constants.ENABLED_WIDGET_KEY, true);
		WiFiUpdateService service = Robolectric.buildService(WiFiUpdateService.class).create().get();
		// Binding to WiFiUpdateService now connects to this created instance, so its stopSelf can
		// be observed after the rebinds.
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName(application, WiFiUpdateService.class), service.onBind(null));

		// Each callback is followed by idle, so the work it posts finishes before the next
		// callback starts.
		application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		Host.idle();
		application.onLowMemory();
		Host.idle();
		application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
		Host.idle();
		// The second rebind stops the service that the first one connected.
		assertTrue(shadowOf(service).isStoppedBySelf());
		JobScheduler jobs = (JobScheduler) application.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// Each schedule replaces the pending job.
		assertEquals(1, jobs.getAllPendingJobs().size());
		JobInfo job = jobs.getAllPendingJobs().get(0);
		assertEquals(UpdateWiFiJobService.class.getName(), job.getService().getClassName());

		// The job's work is done when it has started the service, so the job holds nothing on.
		assertFalse(Robolectric.buildService(UpdateWiFiJobService.class).create().get().onStartJob(null));
		// Only the last started intent is checked, because earlier binds and starts may also
		// appear in the list. START_RECEIVER shows the job started the service in receiver mode.
		List<Intent> started = shadowOf(application).getAllStartedServices();
		assertEquals(Constants.START_RECEIVER, started.get(started.size() - 1).getAction());
	}
}
