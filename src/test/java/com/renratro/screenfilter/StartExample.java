/*
 * Builds and sets up the page, then host.deliver() passes its start request to the service and
 * returns the running instance. Output comes in three parts: the visible settings controls and the
 * blocking-rate label; the overlay's colour and alpha plus the icon's drawable name; and the
 * notification's title and status line, read from its inflated content view.
 */
package com.renratro.screenfilter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the settings page on Robolectric, hands the service the start request the
 * page sent, and prints what the page and the service show. The plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		SystemHost host = new SystemHost();
		ScreenFilterMain page = Robolectric.buildActivity(ScreenFilterMain.class).setup().get();
		ScreenFilterService service = host.deliver();

		System.out.println("== Settings page ==");
		print((ViewGroup) page.findViewById(R.id.settingLayoutScroolRl));
		System.out.println("  blocking rate: "
				+ ((TextView) page.findViewById(R.id.titleBlockingRate)).getText());
		System.out.println("== Service ==");
		ColorDrawable panel = (ColorDrawable) ScreenFilterService.transLayoutLL.getBackground();
		// The colour is masked to RGB and printed as six hex digits, and the alpha as a value from
		// 0 to 255; with first-launch defaults it prints 126.
		System.out.printf("overlay: colour #%06X, alpha %d of 255%n",
				panel.getColor() & 0xFFFFFF, panel.getAlpha());
		View icon = ScreenFilterService.iconPoint;
		// The icon's background is traced back to its drawable resource name, or none when the
		// service shows no icon.
		System.out.println("icon: " + (icon == null ? "none" : page.getResources()
				.getResourceEntryName(shadowOf(icon.getBackground()).getCreatedFromResId())));
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// The notification's RemoteViews are inflated into a throwaway FrameLayout so that its
		// TextView can be read.
		View content = notification.contentView.apply(page, new FrameLayout(page));
		System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
				+ " - " + ((TextView) content.findViewById(R.id.textViewtServiceNm)).getText());
		host.end();
	}

	/**
	 * Walks the view tree depth first and skips any view that is not VISIBLE, together with its
	 * children. Spinners print their selection, and are tested first so their own children are
	 * never walked. Buttons come before TextViews, since a Button is a TextView, and they print on
	 * or off only when they carry a right-hand mark. Other groups are walked into, except the
	 * colour grid, whose cells hold no text.
	 */
	private static void print(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View view = group.getChildAt(i);
			if (view.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (view instanceof Spinner) {
				System.out.println("  [" + ((Spinner) view).getSelectedItem() + "]");
			} else if (view instanceof Button) {
				Drawable mark = ((Button) view).getCompoundDrawables()[2];
				System.out.println("  " + ((Button) view).getText() + (mark == null ? ""
						: shadowOf(mark).getCreatedFromResId() == R.drawable.checked ? ": on" : ": off"));
			} else if (view instanceof TextView) {
				System.out.println("  " + ((TextView) view).getText());
			} else if (view instanceof ViewGroup && !(view instanceof ExpandableHeightGridView)) {
				print((ViewGroup) view);
			}
		}
	}
}
