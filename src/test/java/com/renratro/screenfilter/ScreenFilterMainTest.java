/*
 * Launches ScreenFilterMain through Robolectric before each test and hands its start request to
 * the service. Each test then works one control on the page and checks three things together: the
 * string preferences the page writes, the check-mark drawable on the switch buttons, and the state
 * of the service's static overlay views. The helpers read preferences through Tools, read a
 * button's right-hand drawable resource, read the overlay's alpha, and click a view to return the
 * activity it started.
 */
package com.renratro.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The settings page, launched as the phone launches it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenFilterMainTest {
	private SystemHost host;
	private ActivityController<ScreenFilterMain> controller;
	private ScreenFilterMain page;

	@Before
	public void launch() {
		host = new SystemHost();
		// setup() runs the whole start-up sequence through resume, so the page has written its
		// defaults and queued the service start before deliver() passes it on.
		controller = Robolectric.buildActivity(ScreenFilterMain.class).setup();
		page = controller.get();
		host.deliver();
	}

	@After
	public void end() {
		host.end();
	}

	private String pref(String key) {
		return Tools.getPreferences(page, key);
	}

	private int checkMark(int buttonId) {
		// Index 2 of getCompoundDrawables is the right-hand drawable, where the switches show
		// their mark; the shadow reports which resource it was created from.
		return shadowOf(((Button) page.findViewById(buttonId)).getCompoundDrawables()[2])
				.getCreatedFromResId();
	}

	private int overlayAlpha() {
		return ScreenFilterService.transLayoutLL.getBackground().getAlpha();
	}

	private Intent click(int id) {
		page.findViewById(id).performClick();
		// Returns null when the click started no activity, which the rate-it check relies on.
		return shadowOf(host.app).getNextStartedActivity();
	}

	@Test
	public void launchWritesDefaultsStartsTheServiceAndShowsTheAd() {
		// First-launch defaults: brightness 127, spinner position 3 for the double-press action,
		// the floating icon on, and the service switch on.
		assertEquals("True", pref("Installed_201406"));
		assertEquals("127", pref("pannelBrightVal"));
		assertEquals("3", pref("spinnerDisableServicePosition"));
		assertEquals("True", pref("btnIconUsingYn"));
		assertEquals("True", pref("exeServiceYn"));
		assertEquals(R.drawable.checked, checkMark(R.id.btnServiceYn));
		assertNotNull(host.service);
		// A ColorDrawable keeps 255 * 127 / 256 of its opaque colour.
		assertEquals(126, overlayAlpha());
		assertNotNull(ScreenFilterService.iconPoint);
		LinearLayout ads = page.findViewById(R.id.adLayout);
		assertTrue(ads.getChildAt(0) instanceof AdView);
		// The settings get the screen; the ad row keeps a banner's height.
		LinearLayout settings = page.findViewById(R.id.includelayout);
		assertTrue(settings.getChildAt(0).getHeight() > 0);
		assertTrue(ads.getHeight() <= 50 * page.getResources().getDisplayMetrics().density);
		// One banner, kept when the page comes back from the background.
		controller.pause().resume();
		assertEquals(1, ads.getChildCount());
	}

	@Test
	public void serviceSwitchStopsAndStartsTheService() {
		// Turning the switch off stops the service and removes its overlay. Turning it on again
		// restarts the service, and the top tab then takes one of five colours.
		page.findViewById(R.id.btnServiceYn).performClick();
		host.deliver();
		assertEquals("False", pref("exeServiceYn"));
		assertNull(host.service);
		assertNull(ScreenFilterService.viewlayout);
		assertEquals(R.drawable.unchecked, checkMark(R.id.btnServiceYn));

		page.findViewById(R.id.btnServiceYn).performClick();
		host.deliver();
		assertEquals("True", pref("exeServiceYn"));
		assertNotNull(ScreenFilterService.viewlayout);
		assertEquals(R.drawable.checked, checkMark(R.id.btnServiceYn));
		int top = ((ColorDrawable) page.findViewById(R.id.relativeTopTab).getBackground())
				.getColor();
		int[] colours = { R.color.dim_grey, R.color.panel_color_gblue_hl,
				R.color.panel_color_dblue_nor, R.color.panel_color_green_nor,
				R.color.panel_color_def_nor };
		boolean known = false;
		for (int colour : colours) {
			// The |= keeps known true once any of the five colours matches the tab, so the check
			// accepts whichever one was chosen.
			known |= page.getResources().getColor(colour) == top;
		}
		assertTrue(known);
	}

	@Test
	public void iconModeSwitchShowsItsPanelAndRestartsTheService() {
		// With the icon on by default, the icon settings show and the brightness bar is hidden.
		// The switch swaps the two panels and restarts the service without the icon.
		assertEquals(View.VISIBLE, page.findViewById(R.id.rlAllFloatingIcon).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.rlAllSeekBar).getVisibility());

		page.findViewById(R.id.btnIconUsingYn).performClick();
		host.deliver();
		assertEquals("False", pref("btnIconUsingYn"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.rlAllSeekBar).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.rlAllFloatingIcon).getVisibility());
		assertNotNull(ScreenFilterService.viewlayout);
		assertNull(ScreenFilterService.iconPoint);

		page.findViewById(R.id.btnIconUsingYn).performClick();
		host.deliver();
		assertNotNull(ScreenFilterService.iconPoint);
	}

	@Test
	public void brightnessBarTintsTheOverlayAndSavesOnRelease() {
		SeekBar bar = page.findViewById(R.id.seekBarBright);
		// The bar shows the alpha inverted: the stored 127 appears as progress 255 - 127 = 128.
		assertEquals(128, bar.getProgress());
		// Progress 55 gives alpha 255 - 55 = 200, and the label shows 200 / 255 = 78%. The
		// preference keeps 127 until the touch is released.
		bar.setProgress(55);
		assertEquals(200, overlayAlpha());
		assertEquals("Blocking rate ( 78% )",
				((TextView) page.findViewById(R.id.titleBlockingRate)).getText().toString());
		assertEquals("127", pref("pannelBrightVal"));
		// Invokes the release callback directly, which is the point at which the page saves the
		// alpha.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("200", pref("pannelBrightVal"));
	}

	@Test
	public void colourGridSavesAndRecoloursKeepingTheStrength() {
		ExpandableHeightGridView grid = page.findViewById(R.id.gridViewColors);
		// The colour is read from the adapter itself, so a change to the table does not break the
		// check.
		int colour = ((RainbowPickerAdapter) grid.getAdapter()).getItemColor(6);
		grid.performItemClick(null, 6, 6);
		assertEquals(String.valueOf(colour), pref("pannelColor"));
		ColorDrawable panel = (ColorDrawable) ScreenFilterService.transLayoutLL.getBackground();
		// Only the RGB bits are compared. The panel keeps the launch strength of 126 after the
		// recolour, because the colour is applied first and the alpha is set again afterwards.
		assertEquals(colour & 0xFFFFFF, panel.getColor() & 0xFFFFFF);
		assertEquals(126, panel.getAlpha());
	}

	@Test
	public void eachSpinnerSavesItsChoiceAndRestartsTheService() {
		int[] spinners = { R.id.spFloatingDirection, R.id.spFloatingAutoHide,
				R.id.spFloatingFindIcon, R.id.spFloatingHideIcon,
				R.id.spFloatingDisableService, R.id.spFloatingSelectIcon };
		String[] keys = { "spinnerDirectionPosition", "spinnerAutoHidePosition",
				"spinnerFindIconPosition", "spinnerHideIconPosition",
				"spinnerDisableServicePosition", "spinnerSelectIconPosition" };
		// Each spinner moved to position 1 saves "1" under its key and restarts the service. Only
		// the icon-choice spinner, the sixth, adds a command (SelectIconY); the others send none.
		for (int i = 0; i < spinners.length; i++) {
			((Spinner) page.findViewById(spinners[i])).setSelection(1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(keys[i], "1", pref(keys[i]));
			Intent restart = shadowOf(host.app).getNextStartedService();
			assertEquals(ScreenFilterService.class.getName(),
					restart.getComponent().getClassName());
			assertEquals(i == 5 ? "SelectIconY" : null, restart.getStringExtra("command"));
			// Drains the second start request of the same selection, so the next spinner's checks
			// read only its own request.
			while (shadowOf(host.app).getNextStartedService() != null) {
				// Robolectric reports a selection twice: once when made, again on layout.
			}
		}
	}

	@Test
	public void startAtBootSwitchIsSavedAndShown() {
		// Start at boot begins unchecked; one click saves True and shows the check mark, and no
		// service request is involved.
		assertEquals(R.drawable.unchecked, checkMark(R.id.btnRebootYn));
		page.findViewById(R.id.btnRebootYn).performClick();
		assertEquals("True", pref("btnRebootYn"));
		assertEquals(R.drawable.checked, checkMark(R.id.btnRebootYn));
	}

	@Test
	public void notificationSwitchDropsAndShowsTheNotification() {
		assertNotNull(shadowOf(host.service).getLastForegroundNotification());
		page.findViewById(R.id.btnNotificationtYn).performClick();
		// peek leaves the request queued, so deliver() still hands NotificationtN to the service,
		// which then leaves the foreground.
		assertEquals("NotificationtN",
				shadowOf(host.app).peekNextStartedService().getStringExtra("command"));
		host.deliver();
		assertEquals("False", pref("btnNotificationtYn"));
		assertEquals(R.drawable.unchecked, checkMark(R.id.btnNotificationtYn));
		assertTrue(shadowOf(host.service).isForegroundStopped());

		page.findViewById(R.id.btnNotificationtYn).performClick();
		host.deliver();
		Notification shown = shadowOf(host.service).getLastForegroundNotification();
		assertNotNull(shown);
		assertEquals(R.drawable.checked, checkMark(R.id.btnNotificationtYn));
	}

	@Test
	public void rateItOpensTheMarketOrToastsWithoutOne() {
		// The first click resolves freely to the market link. After checkActivities(true),
		// Robolectric only starts intents some activity can handle, none can, and the page shows a
		// toast instead.
		Intent market = click(R.id.btnLikeIt);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.renratro.screenfilter", market.getDataString());

		shadowOf(host.app).checkActivities(true);
		assertNull(click(R.id.btnLikeIt));
		assertEquals("No search app", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uninstallOpensTheSystemPrompt() {
		Intent delete = click(R.id.btnDeleteIcon);
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.renratro.screenfilter", delete.getDataString());
	}

	@Test
	public void versionShowsTheManifestsAndOpensTheBigAd() {
		// The label is built from the version name declared for the app, 1.0 here.
		assertEquals("Version - 1.0",
				((TextView) page.findViewById(R.id.tvVersion)).getText().toString());
		Intent bigAd = click(R.id.tvVersion);
		assertEquals(PopupBigAd.class.getName(), bigAd.getComponent().getClassName());
		// Builds the popup from the very intent the click started, so it runs as the page launched
		// it.
		PopupBigAd popup = Robolectric.buildActivity(PopupBigAd.class, bigAd).setup().get();
		LinearLayout ad = popup.findViewById(R.id.adLayoutAlpha);
		assertTrue(ad.getChildAt(0) instanceof AdView);
	}
}
