/*
 * Maps each broadcast action onto the overlay service. Screen off drops the overlay and icon views
 * directly through the service's static members. Screen on and the three notification actions
 * become a "command" extra on a start request to ScreenFilterService. FilterOut and boot instead
 * write the exeServiceYn preference and then stop or start the service outright. Any exception is
 * printed and swallowed, so a failing step leaves the receiver silent, and an action it does not
 * know does nothing.
 */
package com.renratro.screenfilter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Screen off and on (registered by the service), the notification's buttons and boot.
 */
public class BroadCastRcvrCover extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// As the service's StopFilter branch: the panel is looked up again on screen on.
				ScreenFilterService.transLayoutLL = null;
				ScreenFilterService.removeView();
				ScreenFilterService.removePointView();
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				sendCommand(context, "StartFilterScreenOn");
			} else if ("android.intent.action.screenfilter.StopFilter".equals(action)) {
				sendCommand(context, "StopFilter");
			} else if ("android.intent.action.screenfilter.StartFilter".equals(action)) {
				sendCommand(context, "StartFilter");
			} else if ("android.intent.action.screenfilter.FilterOut".equals(action)) {
				Tools.savePreferences(context, "exeServiceYn", "False");
				context.stopService(new Intent(context, ScreenFilterService.class));
			} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
				// Comparing the constant to the value means an unset key, which reads "", counts
				// as off, so boot starts nothing until the switch has been turned on.
				if ("True".equals(Tools.getPreferences(context, "btnRebootYn"))) {
					Tools.savePreferences(context, "exeServiceYn", "True");
					context.startService(new Intent(context, ScreenFilterService.class));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The request names the service by package and class, so startService starts the service if it
	 * is down and otherwise hands the command to the running instance.
	 */
	private void sendCommand(Context context, String command) {
		Intent intentService = new Intent();
		intentService.putExtra("command", command);
		intentService.setComponent(new ComponentName(context.getPackageName(),
				ScreenFilterService.class.getName()));
		context.startService(intentService);
	}
}
