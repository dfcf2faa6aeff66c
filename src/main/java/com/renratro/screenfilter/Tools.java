package com.renratro.screenfilter;

import android.content.Context;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Static helpers of the settings screen and the service: string preferences, animations, the
 * overlay colour, the popup's time and Wi-Fi name, and the camera torch.
 */
public class Tools {
	public static boolean isLighOn = false;
	private static Camera camera = null;

	/**
	 * An unset key reads "".
	 */
	public static String getPreferences(Context context, String key) {
		return context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString(key, "");
	}

	public static void savePreferences(Context context, String key, String value) {
		context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	/**
	 * Gives 1 to 5; callers map 1 to 4 to a choice and 5 to their default.
	 */
	public static int randomNumber() {
		return new Random().nextInt(5) + 1;
	}

	public static Animation animatZoomCenterToCenter(Context context) {
		return AnimationUtils.loadAnimation(context, R.anim.zoom_from_center);
	}

	public static Animation animatZoomRightToCenter(Context context) {
		return AnimationUtils.loadAnimation(context, R.anim.zoom_from_right);
	}

	public static Animation animatZoomLeftToCenter(Context context) {
		return AnimationUtils.loadAnimation(context, R.anim.zoom_from_left);
	}

	public static Animation animatZoomBottomToCenter(Context context) {
		return AnimationUtils.loadAnimation(context, R.anim.zoom_from_bottom);
	}

	public static Animation animatZoomTopToCenter(Context context) {
		return AnimationUtils.loadAnimation(context, R.anim.zoom_from_top);
	}

	/**
	 * The colour replaces the panel's alpha too, so callers set the alpha again afterwards.
	 */
	public static void setPannelBackgroundColor(LinearLayout pannel, int color) {
		pannel.setBackgroundColor(color);
	}

	/**
	 * The time in format "1" to "4"; any other value shows format 1.
	 */
	public static String currentDay(Context context, String format) {
		String pattern = "yyyy-MM-dd HH:mm";
		if ("2".equals(format)) {
			pattern = "MM/dd (E) HH:mm:ss";
		} else if ("3".equals(format)) {
			pattern = "a hh:mm";
		} else if ("4".equals(format)) {
			pattern = "EEEE, d MMMM yyyy";
		}
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * The connected network's name without its quotes, or ifNone when there is no connection.
	 */
	public static String getWifiName(Context context, String ifNone) {
		WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return ifNone;
		}
		return info.getSSID().replace("\"", "");
	}

	/**
	 * Turns the camera's torch on when it is off, and off when it is on.
	 */
	@SuppressWarnings("deprecation")
	public static void executeFlash() {
		if (isLighOn) {
			camera.stopPreview();
			camera.release();
			camera = null;
			isLighOn = false;
		} else {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			camera.startPreview();
			isLighOn = true;
		}
	}
}
