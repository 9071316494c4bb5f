package com.valnevo.gs5sumhd;

public class ScreenState {

	private static ScreenState instance = null;

	int touchY;

	float ratio = 0.5f;

	float velocity;

	float startX;

	float endX;

	boolean preview;

	boolean landscape;

	int touchX;

	String event = "";

	public static ScreenState getInstance() {
		if (instance == null)
			instance = new ScreenState();
		return instance;
	}

	/**
	 * Mirrors touchY vertically. For example, height 1920 and touchY 300 give 1620. Applying it
	 * twice restores the value.
	 */
	public void flipY() {
		this.touchY = LiveWallpaper.screenHeight - this.touchY;
	}
}
