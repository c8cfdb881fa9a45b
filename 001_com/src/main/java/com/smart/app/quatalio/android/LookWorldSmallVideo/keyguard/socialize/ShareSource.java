/*
 * Records where a share started, each constant carrying an int code. valueOf(int) maps 1 to 3 back
 * and returns Wallpaper for any other number; for example, valueOf(7) gives Wallpaper.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.socialize;

public enum ShareSource {
	Wallpaper(1), Detail(2), Crystalball(3);

	private ShareSource(int value) {
		this.value = value;
	}

	public int value = 0;

	public int value() {
		return this.value;
	}

	public static ShareSource valueOf(int value) {
		switch (value) {
		case 1:
			return Wallpaper;
		case 2:
			return Detail;
		case 3:
			return Crystalball;
		default:
			return Wallpaper;
		}
	}
}
