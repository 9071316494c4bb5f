/*
 * Tests the running wallpaper. Each test resets the app, starts a page server and saves rain as
 * off, then builds the wallpaper at 480x800 and waits for the ad version thread. Tests then change
 * Globals fields or saved preferences, drive frames and touches through the harness, and check the
 * effect on the water mesh heights, the sound pool and the scene sprites. Every test is skipped
 * where libgdx natives cannot load.
 */
package com.valnevo.gs5sumhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.SoundPool;
import android.preference.ListPreference;
import android.view.MotionEvent;

import adpage.AdPage;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The live wallpaper, through the real service and libgdx backend. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	/**
	 * Taken when the test object is built; resetApp copies fields into this same object, so it
	 * always reflects the reset values.
	 */
	private final Globals settings = Globals.getInstance();
	private AdPage adPage;

	@Before
	public void setUp() throws Exception {
		// assumeTrue marks the test as skipped, not failed, where natives cannot load.
		assumeTrue(WallpaperHarness.gdxNativesLoad());
		WallpaperHarness.resetApp();
		adPage = new AdPage();
		// Rain off unless a test turns it on, so the water stays still but for touches.
		saved().putBoolean("sRainDrops", false).commit();
	}

	@After
	public void tearDown() {
		if (adPage != null) adPage.stop();
	}

	private static SharedPreferences.Editor saved() {
		return WallpaperHarness.savedSettings().edit();
	}

	private static WallpaperHarness start() throws Exception {
		WallpaperHarness wallpaper = new WallpaperHarness(480, 800);
		// The frames after the ad version is read.
		AdLoader.getInstance().versionThread.join(15000);
		// One more frame, so the scene reflects the ad version just read.
		wallpaper.frame();
		return wallpaper;
	}

	/** How far the water at grid cell (x, y) and its neighbours is moved. */
	private static float disturbance(WallpaperHarness wallpaper, int x, int y) throws Exception {
		// Sums the absolute current and previous heights over the 7x7 block centred on (x, y), so
		// zero means the block never moved. The indices are not clipped, so x and y must lie at
		// least 3 cells inside the grid.
		WaterMesh mesh = (WaterMesh) wallpaper.listener("waterMesh");
		float sum = 0;
		for (int i = x - 3; i <= x + 3; i++)
			for (int j = y - 3; j <= y + 3; j++)
				sum += Math.abs(mesh.heightCurrent[i][j]) + Math.abs(mesh.heightPrevious[i][j]);
		return sum;
	}

	private static boolean soundPlayed(WallpaperHarness wallpaper) throws Exception {
		SoundPool pool = (SoundPool) WallpaperHarness.field(wallpaper.listener("soundPlayer"), "soundPool");
		// Asks Robolectric's shadow whether the lock sound was ever played on this pool.
		return shadowOf(pool).wasResourcePlayed(R.raw.lock);
	}

	@Test
	public void startLoadsAtlasSoundAndSavedSettingsAndSetsTheCamera() throws Exception {
		// Damping 40 is expected to become 0.85 here and 50 to become 0.95 in a later test; both
		// match damping / 100 + 0.45.
		saved().putInt("sWaterDisp", -5).putFloat("sWaterDump", 40f).commit();
		WallpaperHarness wallpaper = start();
		TextureRegion icon = LiveWallpaper.textureRegions.get(0);
		TextureRegion banner = LiveWallpaper.textureRegions.get(1);
		assertEquals(2, LiveWallpaper.textureRegions.size);
		assertEquals(128, icon.getRegionWidth());
		assertEquals(128, banner.getRegionY());
		assertEquals(64, banner.getRegionHeight());
		// 150 is the clip length that the harness's media info provider reports.
		assertEquals(150, ((int[]) WallpaperHarness.field(wallpaper.listener("soundPlayer"), "durations"))[0]);
		assertEquals(-5f, WaterMesh.minHeight, 0f);
		assertEquals(0.85f, WaterMesh.damping, 1e-6f);
		assertEquals(60f, ((PerspectiveCamera) WallpaperHarness.field(wallpaper.service, "camera")).position.z, 0f);

		wallpaper.resize(800, 480);
		assertEquals(36f, ((PerspectiveCamera) WallpaperHarness.field(wallpaper.service, "camera")).position.z, 1e-4f);
	}

	@Test
	public void rainDropsFallOnlyWithRainOnAndFramesWaitTheSetDelay() throws Exception {
		WallpaperHarness wallpaper = start();
		for (int i = 0; i < 5; i++) wallpaper.frame();
		// With rain off, five frames leave two separate blocks untouched.
		assertEquals(0f, disturbance(wallpaper, 60, 60) + disturbance(wallpaper, 30, 30), 0f);
		WaterMesh mesh = (WaterMesh) wallpaper.listener("waterMesh");
		// Rain is switched on while running, so the very next frame must move some cell.
		settings.rainDropsEnabled = true;
		wallpaper.frame();
		float moved = 0;
		// The whole grid is scanned, because drops land where the test cannot predict.
		for (float[] row : mesh.heightPrevious)
			for (float h : row) moved += Math.abs(h);
		assertTrue(moved > 0);

		// A delay of 29 must make the frame take at least 29,000,000 ns, so frameDelay counts
		// milliseconds.
		settings.frameDelay = 29;
		long before = System.nanoTime();
		wallpaper.frame();
		assertTrue(System.nanoTime() - before >= 29000000L);
	}

	@Test
	public void aTouchDropsARippleWhereTheFingerIsAndPlaysTheSoundAsSet() throws Exception {
		WallpaperHarness wallpaper = start();
		// The middle of a 480x800 screen maps to grid cell (60, 60); the cell at (30, 100) stays
		// still, which shows the ripple stays local.
		wallpaper.tap(240, 400);
		assertTrue(disturbance(wallpaper, 60, 60) > 0);
		assertEquals(0f, disturbance(wallpaper, 30, 100), 0f);
		// Sound starts off after the reset, so the first tap plays nothing.
		assertFalse(soundPlayed(wallpaper));

		settings.soundEnabled = true;
		wallpaper.tap(240, 400);
		assertTrue(soundPlayed(wallpaper));

		// Touch ripples off: a touch at (100, 100) leaves the water at grid cell (39, 105) still.
		settings.touchEnabled = false;
		wallpaper.tap(100, 100);
		assertEquals(0f, disturbance(wallpaper, 39, 105), 0f);
		settings.touchEnabled = true;
		wallpaper.tap(100, 100);
		assertTrue(disturbance(wallpaper, 39, 105) > 0);
	}

	@Test
	public void aDragAddsDropsAndASwipeMovesTheRatio() throws Exception {
		WallpaperHarness wallpaper = start();
		wallpaper.touch(MotionEvent.ACTION_DOWN, 100, 400);
		wallpaper.touch(MotionEvent.ACTION_MOVE, 110, 400);
		wallpaper.frame();
		assertEquals(0f, disturbance(wallpaper, 81, 60), 0f);
		wallpaper.touch(MotionEvent.ACTION_MOVE, 380, 400);
		wallpaper.frame();
		assertTrue(disturbance(wallpaper, 81, 60) > 0);

		// Down at 100 and lifted at 244: a 144 px swipe to the right takes 0.1 off the ratio.
		wallpaper.touch(MotionEvent.ACTION_UP, 244, 400);
		wallpaper.frame();
		// Reset leaves the ratio at 0.5, so 0.4 is one step of 0.1.
		assertEquals(0.4f, ScreenState.getInstance().ratio, 1e-6f);
	}

	@Test
	public void tappingTheShownSettingsIconOpensSettings() throws Exception {
		// Icon at (4.8, 640) to (64.8, 700) from the bottom left: its middle is 130 px from the top.
		saved().putBoolean("sSettingsShortcut", false).putInt("sCurAppVersion", 1).putInt("sCurAddVersion", 3).commit();
		// The saved settings turn the shortcut off, so the first tap hits nothing and starts no
		// activity.
		WallpaperHarness wallpaper = start();
		wallpaper.tap(35, 130);
		assertFalse(Scene.getInstance().icon.isVisible());
		assertNull(shadowOf(wallpaper.service).getNextStartedActivity());

		settings.showSettingsIcon = true;
		// One frame lets the scene show the icon before it is tapped.
		wallpaper.frame();
		wallpaper.tap(35, 130);
		assertEquals(Settings.class.getName(),
				shadowOf(wallpaper.service).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void iconAndBannerPulseWhileAVersionIsUnseen() throws Exception {
		// Saved seen versions 1 and 3 count as seen here, so nothing pulses; zeroing
		// seenAppVersion makes the app version unseen, so the banner shows and the icon's scale
		// starts to change.
		saved().putInt("sCurAppVersion", 1).putInt("sCurAddVersion", 3).commit();
		WallpaperHarness wallpaper = start();
		VisibleSprite banner = (VisibleSprite) WallpaperHarness.field(Scene.getInstance(), "banner");
		float scale = Scene.getInstance().icon.getScaleX();
		wallpaper.frame();
		assertFalse(banner.isVisible());
		assertEquals(scale, Scene.getInstance().icon.getScaleX(), 0f);

		settings.seenAppVersion = 0;
		wallpaper.frame();
		assertTrue(banner.isVisible());
		assertNotEquals(scale, Scene.getInstance().icon.getScaleX(), 0f);
	}

	@Test
	public void adVersionComesFromThePageOrElseTheSavedOne() throws Exception {
		saved().putInt("sCurAddVersion", 2).commit();
		adPage.page = "<div class=\"cont group\"><h5>No version</h5></div>";
		WallpaperHarness wallpaper = start();
		// A page with no version number leaves the saved 2 in place.
		assertEquals(2, AdLoader.adVersion);

		// Each resume reads the page again: an h1 of 5 gives 5, while a failing page or a
		// non-numeric h1 falls back to the saved 2, and a later good page raises it again.
		assertEquals(5, adVersionAfterResume(wallpaper, "<div class=\"cont group\"><h1>5</h1></div>"));
		assertEquals(2, adVersionAfterResume(wallpaper, null));
		assertEquals(5, adVersionAfterResume(wallpaper, "<div class=\"cont group\"><h1>5</h1></div>"));
		assertEquals(2, adVersionAfterResume(wallpaper, "<div class=\"cont group\"><h1>Summer sale</h1></div>"));
	}

	private int adVersionAfterResume(WallpaperHarness wallpaper, String page) throws Exception {
		adPage.page = page;
		wallpaper.pauseAndResume();
		AdLoader.getInstance().versionThread.join(15000);
		return AdLoader.adVersion;
	}

	@Test
	public void leavingSettingsPushesRippleDepthAndDampingIntoTheRunningWater() throws Exception {
		start();
		// Settings is opened while the wallpaper runs; its pause pushes the new values into the
		// WaterMesh statics, turning damping 50 into 0.95.
		ActivityController<Settings> screen = Robolectric.buildActivity(Settings.class).setup();
		((ListPreference) screen.get().findPreference("lp_water_disp")).setValue("-12");
		((ListPreference) screen.get().findPreference("lp_water_dump")).setValue("50");
		screen.pause();
		assertEquals(-12f, WaterMesh.minHeight, 0f);
		assertEquals(0.95f, WaterMesh.damping, 1e-6f);
	}

	@Test
	public void theIconIsHitOnlyStrictlyInsideItsEdges() throws Exception {
		start();
		TouchSprite icon = Scene.getInstance().icon;
		ScreenState touch = ScreenState.getInstance();
		// With the icon at x 4.8, touchX 5 lies inside it. Moving the icon to x 5 puts the probe
		// exactly on the left edge, and x + width is exactly the right edge; both must miss.
		touch.touchY = (int) (icon.getY() + icon.getHeight() / 2);
		touch.touchX = (int) Math.ceil(icon.getX());
		assertTrue(icon.isHit());
		icon.setPosition(touch.touchX, icon.getY());
		assertFalse(icon.isHit());
		touch.touchX = (int) (icon.getX() + icon.getWidth());
		assertFalse(icon.isHit());
	}
}
