package com.valnevo.gs5sumhd;

public class ScreenState {

	private static ScreenState instance = null;

	int offsetY;

	float ratio = 0.5f;

	float velocity;

	float startX;

	float startY;

	boolean pressed;

	boolean visible;

	int frame;

	String label = new String();

	public static ScreenState getInstance() {
		if (instance == null)
			instance = new ScreenState();
		return instance;
	}

	/**
	 * Mirrors offsetY vertically. For example, height 1920 and offsetY 300 give 1620. Applying it
	 * twice restores the value.
	 */
	public void flipY() {
		this.offsetY = LiveWallpaper.screenHeight - this.offsetY;
	}
}
