/*
 * Drives the receiver through real broadcasts under Robolectric. Each step sends an action through
 * the app context and lets host.deliver() pass on any service start that results. It then checks
 * the service's static views, the exeServiceYn preference and whether host.service exists. Tests
 * that need a running overlay launch the settings page first, because the boot test shows the
 * service stays down otherwise.
 */
package com.renratro.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Broadcasts through the registered receiver to the service, and boot. */
@RunWith(RobolectricTestRunner.class)
public class BroadCastRcvrCoverTest {
	private SystemHost host;

	@Before
	public void start() {
		host = new SystemHost();
	}

	@After
	public void end() {
		host.end();
	}

	private void broadcast(String action) {
		host.app.sendBroadcast(new Intent(action));
		// Without this step, a start request sent by the receiver would not reach the service
		// before the assertions run.
		host.deliver();
	}

	private void launchPage() {
		Robolectric.buildActivity(ScreenFilterMain.class).setup();
		host.deliver();
	}

	@Test
	public void screenOffRemovesTheViewsAndScreenOnBringsThemBack() {
		launchPage();
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertNull(ScreenFilterService.viewlayout);
		assertNull(ScreenFilterService.transLayoutLL);
		assertNull(ScreenFilterService.iconPoint);
		// The receiver turns screen on into the StartFilterScreenOn command, which is expected to
		// rebuild both the panel and the icon.
		broadcast(Intent.ACTION_SCREEN_ON);
		assertNotNull(ScreenFilterService.transLayoutLL);
		assertNotNull(ScreenFilterService.iconPoint);
		// The status line tells the filter is on, and a tap turns it off.
		View status = host.notification().findViewById(R.id.textViewtServiceNm);
		assertEquals("Filter on", ((TextView) status).getText().toString());
		status.performClick();
		host.deliver();
		assertNull(ScreenFilterService.viewlayout);
	}

	@Test
	public void notificationBroadcastsStopStartAndSwitchOff() {
		launchPage();
		broadcast("android.intent.action.screenfilter.StopFilter");
		assertNull(ScreenFilterService.viewlayout);
		broadcast("android.intent.action.screenfilter.StartFilter");
		assertNotNull(ScreenFilterService.viewlayout);
		broadcast("android.intent.action.screenfilter.FilterOut");
		assertEquals("False", Tools.getPreferences(host.app, "exeServiceYn"));
		// FilterOut stops the service outright rather than sending it a command, so no service
		// instance should remain.
		assertNull(host.service);
	}

	@Test
	public void bootStartsTheServiceOnlyWhenAsked() {
		// With btnRebootYn unset, the receiver's check fails and no service is started.
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertNull(host.service);
		Tools.savePreferences(host.app, "btnRebootYn", "True");
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals("True", Tools.getPreferences(host.app, "exeServiceYn"));
		assertNotNull(host.service);
		assertNotNull(ScreenFilterService.viewlayout);
	}
}
