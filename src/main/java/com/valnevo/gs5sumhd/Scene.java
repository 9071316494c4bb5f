package com.valnevo.gs5sumhd;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

public class Scene {

	private static Scene instance = null;

	private float scale = 1.f;

	private int scaleDirection = 1;

	public TouchSprite icon;

	private VisibleSprite banner;
	
	static boolean touched;	

	private Globals settings = Globals.getInstance();

	private AppLog logger = AppLog.getInstance();

	public static Scene getInstance() {
		if (instance == null)
			instance = new Scene();
		return instance;
	}

	public void createSprites() {
		// Places the icon at 1% of the width and 83% of the height.
		icon = new TouchSprite(0.01f * LiveWallpaper.screenWidth, 0.83f * LiveWallpaper.screenHeight, LiveWallpaper.textureRegions.get(0));
		banner = new VisibleSprite(LiveWallpaper.textureRegions.get(1));
		banner.setPosition(1, 635);
		banner.setSize(banner.getWidth() * 1.6f, banner.getHeight() * 1.6f);		
	}

	public void updateLayout() {
		icon.setVisible(settings.showSettingsIcon);
		// The size follows the width in portrait and the height in landscape.
		// For example, a 1080x1920 screen gives 135 or 240 px.
		if (!icon.touchState.landscape) {
			icon.setBasePosition(LiveWallpaper.screenWidth * 0.01f, LiveWallpaper.screenHeight * 0.8f);
			icon.setSize(LiveWallpaper.screenWidth * 0.125f, LiveWallpaper.screenWidth * 0.125f);
		}
		if (icon.touchState.landscape) {
			icon.setBasePosition(LiveWallpaper.screenWidth * 0.01f, LiveWallpaper.screenHeight * 0.8f);
			icon.setSize(LiveWallpaper.screenHeight * 0.125f, LiveWallpaper.screenHeight * 0.125f);
		}
	    // Keeps the banner 45 px below the icon.
	    banner.setPosition(icon.getX(), icon.getY()-45);
	}

	private void pulse(float delta) {
		// The direction flips only after the scale passes a bound, so the scale can overshoot 0.9
		// or 1.1 by up to one delta.
		if (scale > 1.1f)
			scaleDirection = -1;
		if (scale < 0.9f)
			scaleDirection = 1;
		scale += scaleDirection * delta;
		icon.setScale(scale);
	}

	public void render(SpriteBatch batch, PerspectiveCamera camera) {
		// Uses a copy so the 3D camera's combined matrix is not overwritten. The ortho projection
		// maps screen pixels directly.
		Matrix4 matrix = camera.combined.cpy();
		matrix.setToOrtho2D(0, 0, LiveWallpaper.screenWidth, LiveWallpaper.screenHeight);
		batch.setProjectionMatrix(matrix);
		batch.begin();
		icon.draw(batch, 0.5f);
		batch.end();
		batch.begin();
		banner.draw(batch);
		batch.end();
	}

	public void update(float delta) {
		// Reset every frame, so this is true only on the frame where release() reports a touch.
		touched = false;
		if (icon.release()) {
			touched = true;
		}
		banner.setVisible(false);
		icon.setVisible(settings.showSettingsIcon);
		// The banner stays hidden only when the seen app version equals versionCode and the fetched ad
		// version equals the seen one. Otherwise the banner and icon are forced visible and pulse.
		if ((settings.seenAppVersion == settings.versionCode) && settings.seenAdVersion == AdLoader.adVersion)
			return;
		else {
			banner.setVisible(true);
			icon.setVisible(true);
		}
		// pulser
		pulse(delta);
	}

}
