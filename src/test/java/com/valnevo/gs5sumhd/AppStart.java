/*
 * Walks through the app under Robolectric the way a user would: it opens the landing screen, taps
 * each button and follows the intents they send. When natives load, it also drives the live
 * wallpaper for 60 frames and taps its settings icon. A recursive view walk prints each screen's
 * visible text, and its decor view is saved as a PNG. The page server runs for the whole walk and
 * is stopped in finally, so the proxy properties it set are cleared even when a step throws.
 */
package com.valnevo.gs5sumhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adpage.AdPage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, under Robolectric, doing the host's part only: the ad page
 * stand-in answers for the ad server, the launcher activity opens, and each intent it sends opens
 * what it asks for. Prints what each screen shows and saves a screenshot of each under target/.
 * Not a test: run it with mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Checked first: with natives off the screens still run, but the wallpaper part below is
		// skipped.
		boolean natives = WallpaperHarness.gdxNativesLoad();
		// Starting the page server sets the proxy properties, so every app request in this run
		// reaches it until stop() runs.
		AdPage adPage = new AdPage();
		try {
			AppRedirection landing = Robolectric.setupActivity(AppRedirection.class);
			show(landing, "landing");
			System.out.println("> tap 'Settings'");
			landing.findViewById(R.id.button2).performClick();
			show(open(shadowOf(landing).getNextStartedActivity()), "settings");

			// A fresh landing activity is needed, since the first one finishes after its tap.
			landing = Robolectric.setupActivity(AppRedirection.class);
			System.out.println("> tap 'Set Wallpaper'");
			landing.findViewById(R.id.button1).performClick();
			Intent picker = shadowOf(landing).getNextStartedActivity();
			ComponentName asked = picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
			System.out.println("Wallpaper picker opens on " + asked.flattenToShortString());
			// Stops quietly if the picker asks for some other component.
			if (!asked.getClassName().equals(LiveWallpaper.class.getName())) return;
			if (!natives) {
				System.out.println("The wallpaper needs libgdx 0.9.9's natives: x86_64 Linux only.");
				return;
			}
			WallpaperHarness wallpaper = new WallpaperHarness(480, 800);
			for (int i = 0; i < 60; i++) wallpaper.frame();
			System.out.println("Wallpaper " + LiveWallpaper.screenWidth + "x" + LiveWallpaper.screenHeight
					+ ": 60 frames drawn, rain drops " + (Globals.getInstance().rainDropsEnabled ? "on" : "off")
					+ ", settings icon " + (Scene.getInstance().icon.isVisible() ? "shown" : "hidden")
					+ ", ad version " + AdLoader.adVersion);
			System.out.println("> tap the wallpaper's settings icon");
			// (35, 130) is measured from the top left and lands in the middle of the settings icon
			// as placed on a 480x800 screen.
			wallpaper.tap(35, 130);
			Intent settings = shadowOf(wallpaper.service).getNextStartedActivity();
			// No activity is started while the icon is hidden, so the settings screen is shown
			// only if the tap opened one.
			if (settings != null) show(open(settings), "settings-from-wallpaper");
		} finally {
			adPage.stop();
		}
	}

	private static Activity open(Intent intent) throws Exception {
		System.out.println("Opens " + intent.getComponent().getShortClassName());
		// The harness builds Settings with this intent and waits for its ad loader, so the printed
		// screen already has its ad row filled.
		return WallpaperHarness.openSettings(intent);
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("--- " + activity.getClass().getSimpleName() + " shows:");
		print(root);
		// Draws the decor view into an ARGB bitmap of its laid-out size; a view of zero width or
		// height would make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// target/ must already exist, because FileOutputStream does not create folders.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("--- screenshot: " + file);
	}

	private static void print(View view) {
		// A hidden or gone view is skipped along with all its children, so only text a user could
		// see is printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
