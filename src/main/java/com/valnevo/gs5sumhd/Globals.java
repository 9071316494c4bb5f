/*
 * Holds the app's settings and runtime flags in one lazily created shared object. The settings
 * screen, the wallpaper and the tests all read and change its public and package fields in place,
 * so a change made in one place is seen by the next reader with no notify step.
 */
package com.valnevo.gs5sumhd;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * Process-wide settings. Other classes read and write the fields directly, and nothing here stores
 * them.
 */
public class Globals {

	private static Globals instance;

	public int seenAppVersion;

	public int seenAdVersion;

	public boolean soundEnabled = false;

	public boolean rainDropsEnabled = true;
	
	public int rippleDepth = -8;
	
	public float rippleDamping = 45.0f;
	
	public float buttonPlacement = 0.075f;
	
	public Color lightColor = new Color(1.0f, 1.0f, 1.0f, 1.0f);

	public Color darkColor = new Color(0.4f, 0.4f, 0.5f, 1.0f);

	public Color accentColor = new Color(0.7f, 0.55f, 0.555f, 1.0f);
	
	public int frameDelay = 0;

	float volume = 0.5f;

	boolean playing = false;

	boolean paused = false;

	boolean loaded = false;
	
	String text = "";
	
	public Array<TextureRegion> regions = new Array<TextureRegion>();
	
	String prefsName;
	
	int versionCode;
	
	String versionName;

	public boolean animate = true;

	float elapsed = 0.0f;
	
	public boolean showSettingsIcon = true;
	
	public boolean touchEnabled = true;

	private Globals() {

	}

	/**
	 * Synchronized because the ad worker thread and the render thread can both ask for the first
	 * instance.
	 */
	public static synchronized Globals getInstance() {
		// Only the first call creates the object; later calls return the same one, and the tests
		// overwrite its fields rather than replace it.
		if (instance == null)
			instance = new Globals();
		return instance;
	}
}
