/*
 * Tests the landing and settings activities end to end under Robolectric. Before each test,
 * resetApp and a fresh page server make sure no state carries across tests. Settings screens are
 * opened through the harness, which waits for the ad loader thread and drains the main looper, so
 * ad rows are filled before any assertion. Preference changes are checked against the shared
 * Globals object and against the saved preferences file that the wallpaper later reads.
 */
package com.valnevo.gs5sumhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import adpage.AdPage;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The landing screen and the settings screen, through the real activities. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private AdPage adPage;

	@Before
	public void setUp() throws Exception {
		// Reset comes first: Robolectric keeps the app's classes loaded between tests, so settings
		// changed by one test would otherwise leak into the next.
		WallpaperHarness.resetApp();
		// Each test gets a new server with the default page; a test that needs a failing or
		// different page sets its page field.
		adPage = new AdPage();
	}

	@After
	public void tearDown() {
		adPage.stop();
	}

	private static SharedPreferences saved() {
		return WallpaperHarness.savedSettings();
	}

	private static Settings openSettings() throws Exception {
		return WallpaperHarness.openSettings(null);
	}

	@Test
	public void landingScreenShowsTextAdAndButtons() {
		AppRedirection landing = Robolectric.setupActivity(AppRedirection.class);
		TextView text = landing.findViewById(R.id.simpletext);
		assertTrue(text.getText().toString().contains("'Summer Water HD' live wallpaper"));
		assertTrue(landing.findViewById(R.id.adView) instanceof AdView);
		assertEquals("Set Wallpaper", ((Button) landing.findViewById(R.id.button1)).getText().toString());
		assertEquals("Settings", ((Button) landing.findViewById(R.id.button2)).getText().toString());
	}

	@Test
	public void setWallpaperOpensThePickerOnThisWallpaperAndCloses() {
		AppRedirection landing = Robolectric.setupActivity(AppRedirection.class);
		landing.findViewById(R.id.button1).performClick();
		Intent picker = shadowOf(landing).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		assertEquals(new ComponentName(landing, LiveWallpaper.class),
				picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		// The landing screen finishes itself once it has sent the picker intent.
		assertTrue(landing.isFinishing());
	}

	@Test
	public void settingsButtonOpensSettingsAndBackCloses() {
		AppRedirection landing = Robolectric.setupActivity(AppRedirection.class);
		landing.findViewById(R.id.button2).performClick();
		assertEquals(Settings.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
		assertTrue(landing.isFinishing());

		AppRedirection again = Robolectric.setupActivity(AppRedirection.class);
		// Back is tried on a second instance, since the first one is already finishing.
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	@Test
	public void eachPreferenceChangesTheRunningSettings() throws Exception {
		// Each setter fires its preference's change handling at once, so the shared Globals fields
		// change without leaving the screen. List values arrive as strings and come out as
		// numbers: "35" becomes damping 35.0.
		Settings screen = openSettings();
		Globals settings = Globals.getInstance();
		((CheckBoxPreference) screen.findPreference("cb_touch")).setChecked(false);
		((CheckBoxPreference) screen.findPreference("cb_sound")).setChecked(true);
		((CheckBoxPreference) screen.findPreference("cb_ss")).setChecked(false);
		((CheckBoxPreference) screen.findPreference("cb_drops")).setChecked(false);
		((ListPreference) screen.findPreference("lp_fps")).setValue("29");
		((ListPreference) screen.findPreference("lp_water_disp")).setValue("-12");
		((ListPreference) screen.findPreference("lp_water_dump")).setValue("35");
		assertFalse(settings.touchEnabled);
		assertTrue(settings.soundEnabled);
		assertFalse(settings.showSettingsIcon);
		assertFalse(settings.rainDropsEnabled);
		assertEquals(29, settings.frameDelay);
		assertEquals(-12, settings.rippleDepth);
		assertEquals(35f, settings.rippleDamping, 0f);
	}

	@Test
	public void leavingSettingsSavesTheKeysTheWallpaperReadsStartingFromItsDefaults() {
		// Only setup() and pause() run, with no preference touched, so whatever is saved here
		// comes from pausing alone.
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup().pause();
		SharedPreferences prefs = saved();
		// As LiveWallpaper.create reads them, with its defaults where nothing was saved.
		assertTrue(prefs.getBoolean("sTouch", false));
		// Each fallback passed to the getter is the opposite of the expected value, so an
		// assertion passes only if the key was really written.
		assertFalse(prefs.getBoolean("sSound", true));
		assertTrue(prefs.getBoolean("sSettingsShortcut", false));
		assertEquals(0, prefs.getInt("sFps", -1));
		assertTrue(prefs.getBoolean("sRainDrops", false));
		assertEquals(-8, prefs.getInt("sWaterDisp", 0));
		assertEquals(45f, prefs.getFloat("sWaterDump", 0f), 0f);

		// Resumed before the changes so that the next pause writes the file again.
		controller.resume();
		((ListPreference) controller.get().findPreference("lp_water_disp")).setValue("-3");
		((CheckBoxPreference) controller.get().findPreference("cb_sound")).setChecked(true);
		controller.pause();
		assertEquals(-3, prefs.getInt("sWaterDisp", 0));
		assertTrue(prefs.getBoolean("sSound", false));
	}

	@Test
	public void openingSettingsMarksTheVersionsAsSeen() {
		// Set directly to skip any loading, so the test shows that pause copies whatever
		// versionCode and adVersion hold into sCurAppVersion and sCurAddVersion.
		Globals.getInstance().versionCode = 7;
		AdLoader.adVersion = 3;
		Robolectric.buildActivity(Settings.class).setup().pause();
		assertEquals(7, saved().getInt("sCurAppVersion", -1));
		assertEquals(3, saved().getInt("sCurAddVersion", -1));
	}

	@Test
	public void shareOpensAChooserWithTheStoreLink() throws Exception {
		Settings screen = openSettings();
		Preference share = screen.findPreference("cbp_share");
		// Calls the click listener directly, which is the same code a click would run.
		share.getOnPreferenceClickListener().onPreferenceClick(share);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Only the ending is checked: the store id query for this package.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.valnevo.gs5sumhd"));
	}

	@Test
	public void adRowShowsTheAdPageAndOpensItsLink() throws Exception {
		Settings screen = openSettings();
		// The expected title, 48-pixel icon and link come from the default page and icon that the
		// page server hands out.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeLayout_la0).getVisibility());
		assertEquals("Ocean Waves HD", ((TextView) screen.findViewById(R.id.textView_la0)).getText().toString());
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView_la0)).getDrawable();
		assertEquals(48, icon.getBitmap().getWidth());
		screen.findViewById(R.id.relativeLayout_la0).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://play.google.com/store/search?q=ocean%20waves&c=apps", open.getDataString());
	}

	@Test
	public void aFailingAdPageOrOneWithoutIconTitleOrLinkFallsBackToTheBundledAd() throws Exception {
		// A null page makes the server answer 500; the second page has a version heading but no
		// icon, title or link. Both cases must show the bundled ad, whose icon is 64 pixels wide.
		for (String page : new String[] { null, "<div class=\"cont group\"><h1>4</h1><p>no link</p></div>" }) {
			adPage.page = page;
			Settings screen = openSettings();
			assertEquals(screen.getString(R.string.customAd_title),
					((TextView) screen.findViewById(R.id.textView_la0)).getText().toString());
			BitmapDrawable icon = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView_la0)).getDrawable();
			assertEquals(64, icon.getBitmap().getWidth());
			assertEquals(screen.getString(R.string.customAd_url), AdLoader.linkUrl);
		}
	}

	@Test
	public void adRowsStayHiddenOffline() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, both ad rows must stay gone and no loader thread may start; the
		// field is cleared first so that a thread from an earlier test cannot pass the null check.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		AdLoader.getInstance().loaderThread = null;
		Settings screen = openSettings();
		assertEquals(View.GONE, screen.findViewById(R.id.relativeLayout_pc).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.relativeLayout_la0).getVisibility());
		assertNull(AdLoader.getInstance().loaderThread);
	}
}
