/*
 * Exercises ScreenFilterService after launching the settings page. It works mostly through the
 * service's static fields (the overlay, the floating icon, the popup window and their layout
 * params) and through synthetic touch events. command() sends a start request with an optional
 * command extra and delivers it. The touch helpers build single MotionEvents, and the text helpers
 * read the notification's status line or the popup's labels. Several tests sleep between steps so
 * that consecutive double presses or outside taps are not taken for one gesture.
 */
package com.renratro.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The service as the settings page starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenFilterServiceTest {
	private SystemHost host;

	@Before
	public void launch() {
		host = new SystemHost();
		Robolectric.buildActivity(ScreenFilterMain.class).setup();
		host.deliver();
	}

	@After
	public void end() {
		host.end();
	}

	private void set(String key, String value) {
		Tools.savePreferences(host.app, key, value);
	}

	/** Sends the service a command as the page does, and hands it on. */
	private void command(String command) {
		Intent intent = new Intent(host.app, ScreenFilterService.class);
		// A null command sends the intent with no extra, as the page's restarts after a setting
		// change do.
		host.app.startService(command == null ? intent : intent.putExtra("command", command));
		host.deliver();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void doublePress() {
		View icon = ScreenFilterService.iconPoint;
		// Two down-up pairs at one unchanged point, sent back to back, make a double press.
		for (int press = 0; press < 2; press++) {
			touch(icon, MotionEvent.ACTION_DOWN, 100, 100);
			touch(icon, MotionEvent.ACTION_UP, 100, 100);
		}
	}

	private static void tapOutside(int taps) {
		for (int i = 0; i < taps; i++) {
			// ACTION_OUTSIDE is what the overlay receives for a touch beyond its window; each
			// event counts as one tap.
			touch(ScreenFilterService.transLayoutLL, MotionEvent.ACTION_OUTSIDE, 0, 0);
		}
	}

	private String statusLine() {
		return ((TextView) host.notification().findViewById(R.id.textViewtServiceNm)).getText()
				.toString();
	}

	private static String text(int id) {
		return ((TextView) ScreenFilterService.popWindow.findViewById(id)).getText().toString();
	}

	/** The time shown is the one taken just before or just after it, as a second may pass. */
	private void assertShowsTime(String format, String before) {
		String shown = text(R.id.tvTime);
		assertTrue(shown, shown.equals(before)
				|| shown.equals(Tools.currentDay(host.app, format)));
	}

	private static void click(int id) {
		ScreenFilterService.popWindow.findViewById(id).performClick();
	}

	@Test
	public void overlayFollowsTheSettingsAndEachCommand() {
		// The overlay window fills the screen in both directions.
		WindowManager.LayoutParams params = ScreenFilterService.mParams;
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
		assertEquals("Filter on", statusLine());

		command("StopFilter");
		assertNull(ScreenFilterService.viewlayout);
		assertNull(ScreenFilterService.iconPoint);
		assertEquals("Filter off", statusLine());

		command("StartFilter");
		assertNotNull(ScreenFilterService.viewlayout);
		assertNotNull(ScreenFilterService.iconPoint);
		assertEquals("Filter on", statusLine());

		// StartFilter while the overlay is shown lays a new one, painted from the settings.
		set("pannelColor", String.valueOf(0xFF1565C0));
		set("pannelBrightVal", "200");
		command("StartFilter");
		// The new overlay is both viewlayout and transLayoutLL, painted with the saved colour's
		// RGB and the saved 200 as its alpha.
		assertSame(ScreenFilterService.viewlayout, ScreenFilterService.transLayoutLL);
		ColorDrawable panel = (ColorDrawable) ScreenFilterService.transLayoutLL.getBackground();
		assertEquals(0x1565C0, panel.getColor() & 0xFFFFFF);
		assertEquals(200, panel.getAlpha());
	}

	@Test
	public void iconDragSetsTheAlphaAndItsPositionIsKept() {
		View icon = ScreenFilterService.iconPoint;
		assertEquals(R.drawable.yellowsun,
				shadowOf(icon.getBackground()).getCreatedFromResId());
		// A tap without movement leaves the saved 127 unchanged.
		touch(icon, MotionEvent.ACTION_DOWN, 160, 235);
		touch(icon, MotionEvent.ACTION_UP, 160, 235);
		assertEquals("127", Tools.getPreferences(host.app, "pannelBrightVal"));
		// The screen is 320 x 470: a drag 80 to the left of the centre gives 255 - 63.
		touch(icon, MotionEvent.ACTION_DOWN, 160, 235);
		touch(icon, MotionEvent.ACTION_MOVE, 80, 435);
		assertEquals(192, ScreenFilterService.transLayoutLL.getBackground().getAlpha());
		touch(icon, MotionEvent.ACTION_UP, 80, 435);
		assertEquals("192", Tools.getPreferences(host.app, "pannelBrightVal"));
		// lastX and lastY keep the icon's offset from the drag: x moved 80 - 160 = -80, and y
		// moved 435 - 235 = 200.
		assertEquals("-80", Tools.getPreferences(host.app, "lastX"));
		assertEquals("200", Tools.getPreferences(host.app, "lastY"));

		// After turning to landscape, the stored lastY is rewritten to 160 for the new
		// orientation.
		RuntimeEnvironment.setQualifiers("+land");
		host.service.onConfigurationChanged(host.app.getResources().getConfiguration());
		assertEquals("160", Tools.getPreferences(host.app, "lastY"));

		host.app.stopService(new Intent(host.app, ScreenFilterService.class));
		set("spinnerSelectIconPosition", "2");
		set("spinnerDirectionPosition", "1");
		// The restarted service reads icon choice 2 and direction 1, and places the icon at the
		// saved -80, 160.
		command(null);
		icon = ScreenFilterService.iconPoint;
		assertEquals(R.drawable.redsun, shadowOf(icon.getBackground()).getCreatedFromResId());
		assertEquals(-80, ScreenFilterService.pointParam.x);
		assertEquals(160, ScreenFilterService.pointParam.y);
		// Vertical drags are not inverted: the bottom edge gives the most alpha.
		touch(icon, MotionEvent.ACTION_DOWN, 0, 0);
		touch(icon, MotionEvent.ACTION_MOVE, 0, 1000);
		// A move of 1000 down goes past the screen, and the alpha stops at its cap of 255.
		assertEquals(255, ScreenFilterService.transLayoutLL.getBackground().getAlpha());
	}

	@Test
	public void iconChosenWhileTheServiceIsDownSetsTheNextOverlay() {
		// The page sends SelectIconY while exeServiceYn is True; a new service shows the icon alone.
		host.app.stopService(new Intent(host.app, ScreenFilterService.class));
		command("SelectIconY");
		assertNull(ScreenFilterService.viewlayout);
		View icon = ScreenFilterService.iconPoint;
		touch(icon, MotionEvent.ACTION_DOWN, 160, 235);
		touch(icon, MotionEvent.ACTION_UP, 160, 235);
		assertEquals("127", Tools.getPreferences(host.app, "pannelBrightVal"));
		touch(icon, MotionEvent.ACTION_DOWN, 160, 235);
		touch(icon, MotionEvent.ACTION_MOVE, 80, 435);
		touch(icon, MotionEvent.ACTION_UP, 80, 435);
		// StartFilter then lays the overlay with the 192 that the drag saved while no overlay was
		// shown.
		command("StartFilter");
		assertEquals(192, ScreenFilterService.transLayoutLL.getBackground().getAlpha());
	}

	@Test
	public void autoHideClosesTheIconAfterRelease() throws Exception {
		set("spinnerAutoHidePosition", "1");
		command(null);
		// With auto-hide at 1, releasing the icon does not remove it at once. After the sleep,
		// idling the main looper runs the delayed removal, and only the icon goes while the
		// overlay stays.
		touch(ScreenFilterService.iconPoint, MotionEvent.ACTION_DOWN, 0, 0);
		touch(ScreenFilterService.iconPoint, MotionEvent.ACTION_UP, 0, 0);
		assertNotNull(ScreenFilterService.iconPoint);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ScreenFilterService.iconPoint);
		assertNotNull(ScreenFilterService.viewlayout);
	}

	@Test
	public void quickTapsOutsideHideAndShowTheIcon() throws Exception {
		// Two quick outside taps hide the icon. After a 400 ms pause, one tap alone does nothing,
		// and a second tap close behind it brings the icon back.
		tapOutside(2);
		assertNull(ScreenFilterService.iconPoint);
		Thread.sleep(400);
		tapOutside(1);
		assertNull(ScreenFilterService.iconPoint);
		tapOutside(1);
		assertNotNull(ScreenFilterService.iconPoint);

		set("spinnerFindIconPosition", "1");
		command(null);
		Thread.sleep(400);
		tapOutside(2);
		assertNull(ScreenFilterService.iconPoint);
		Thread.sleep(400);
		tapOutside(2);
		assertNull(ScreenFilterService.iconPoint);
		tapOutside(1);
		assertNotNull(ScreenFilterService.iconPoint);
	}

	@Test
	public void iconDoublePressRunsTheChosenAction() throws Exception {
		set("spinnerDisableServicePosition", "4");
		command(null);
		doublePress();
		assertTrue(Tools.isLighOn);

		// The 250 ms pauses keep each double press apart from the one before it.
		Thread.sleep(250);
		set("spinnerDisableServicePosition", "3");
		command(null);
		doublePress();
		assertNotNull(ScreenFilterService.popWindow);

		Thread.sleep(250);
		set("spinnerDisableServicePosition", "2");
		command(null);
		doublePress();
		assertNull(ScreenFilterService.viewlayout);
		assertNull(ScreenFilterService.iconPoint);
		assertNotNull(host.service);

		Thread.sleep(250);
		set("spinnerDisableServicePosition", "1");
		command(null);
		doublePress();
		host.deliver();
		assertEquals("False", Tools.getPreferences(host.app, "exeServiceYn"));
		assertNull(host.service);
		assertNull(ScreenFilterService.viewlayout);
	}

	@Test
	public void popupControlsWork() throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("HomeNet");
		shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(wifi);
		String before = Tools.currentDay(host.app, "1");
		doublePress();
		assertEquals("Battery : 80%", text(R.id.tvBattery));
		assertShowsTime("1", before);
		// Each time-label click moves to the next format (2, 3, 4, then back to 1) and saves it
		// under timeViewer.
		for (String format : new String[] { "2", "3", "4", "1" }) {
			before = Tools.currentDay(host.app, format);
			click(R.id.tvTime);
			assertEquals(format, Tools.getPreferences(host.app, "timeViewer"));
			assertShowsTime(format, before);
		}

		// The first label cycles on each click through battery, Wi-Fi and flash, then back to
		// battery.
		click(R.id.tvBattery);
		assertEquals("WiFi : HomeNet", text(R.id.tvBattery));
		click(R.id.tvBattery);
		assertEquals("Flash : OFF", text(R.id.tvBattery));
		// The flash image toggles the torch through Tools, and the label follows its state.
		click(R.id.imageFlash);
		assertEquals("Flash : ON", text(R.id.tvBattery));
		assertTrue(Tools.isLighOn);
		click(R.id.imageFlash);
		assertFalse(Tools.isLighOn);
		click(R.id.tvBattery);
		assertEquals("Battery : 80%", text(R.id.tvBattery));

		// Home starts the settings page and closes the popup. A click on the popup's background
		// also closes it, and the stop label switches the service off.
		click(R.id.tvHome);
		assertEquals(ScreenFilterMain.class.getName(),
				shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		assertNull(ScreenFilterService.popWindow);

		Thread.sleep(250);
		doublePress();
		click(R.id.relPopup);
		assertNull(ScreenFilterService.popWindow);

		Thread.sleep(250);
		doublePress();
		click(R.id.tvServiceStop);
		host.deliver();
		assertEquals("False", Tools.getPreferences(host.app, "exeServiceYn"));
		assertNull(host.service);
	}

	@Test
	public void notificationButtonsReachTheReceiverAndThePage() {
		// The notification's home button opens the page, its status line toggles the filter
		// through the receiver, and its power button switches the service off.
		View shown = host.notification();
		shown.findViewById(R.id.home_service).performClick();
		assertEquals(ScreenFilterMain.class.getName(),
				shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

		shown.findViewById(R.id.textViewtServiceNm).performClick();
		host.deliver();
		assertNull(ScreenFilterService.viewlayout);
		assertEquals("Filter off", statusLine());

		// The notification view is read again after the toggle, so the next click goes to the one
		// now shown.
		shown = host.notification();
		shown.findViewById(R.id.textViewtServiceNm).performClick();
		host.deliver();
		assertNotNull(ScreenFilterService.viewlayout);

		shown.findViewById(R.id.home_power).performClick();
		host.deliver();
		assertEquals("False", Tools.getPreferences(host.app, "exeServiceYn"));
		assertNull(host.service);
	}
}
