package com.renratro.screenfilter;

/**
 * Fixed values shared by the settings screen and the service.
 */
public class StaticVoSetting {
	// The largest overlay alpha: 128 shows 50% and 255 shows 100%.
	public static final int rgbMax = 255;
	// The ad unit handed to the ad service: its public sample banner unit.
	public static final String publisherId = "ca-app-pub-3940256099942544/6300978111";
}
