package com.renratro.screenfilter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Does the phone's part that Robolectric leaves out: hands the service the stop and start requests
 * that the app sent, and keeps the battery's sticky broadcast.
 */
public class SystemHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public ScreenFilterService service;
	private ServiceController<ScreenFilterService> controller;

	public SystemHost() {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(
				BatteryManager.EXTRA_LEVEL, 80));
	}

	/** Hands on each request sent since the last call, a stop before the starts. */
	public ScreenFilterService deliver() {
		shadowOf(Looper.getMainLooper()).idle();
		if (shadowOf(app).getNextStoppedService() != null && controller != null) {
			controller.destroy();
			controller = null;
			service = null;
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (controller == null) {
				controller = Robolectric.buildService(ScreenFilterService.class, intent).create();
				service = controller.get();
			}
			controller.withIntent(intent).startCommand(0, 0);
		}
		return service;
	}

	/** The service's notification as it is shown. */
	public View notification() {
		return shadowOf(service).getLastForegroundNotification().contentView
				.apply(app, new FrameLayout(app));
	}

	/** Ends the service and the torch, which outlive a test in static fields. */
	public void end() {
		if (controller != null) {
			controller.destroy();
		}
		if (Tools.isLighOn) {
			Tools.executeFlash();
		}
	}
}
