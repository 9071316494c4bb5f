/*
 * Hosts the wallpaper's preference screen together with a banner ad, the StartApp SDK, a share
 * entry and a network-dependent ad row. The preference file name is set before the XML preferences
 * are attached, so this screen reads and writes the file the wallpaper opens. Edits arrive through
 * onSharedPreferenceChanged as the XML's own keys. onPause re-saves them under the wallpaper's
 * keys and, when the shared scene has an icon, also pushes ripple depth and damping straight into
 * WaterMesh.
 */
package com.valnevo.gs5sumhd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

/**
 * Preference screen. Changes are mirrored into the Globals singleton, and on pause they are
 * written under the keys LiveWallpaper.create reads.
 */
public class Settings extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * adLoader and scene are reassigned to their shared singletons in onCreate, so onPause acts on
	 * the same scene the wallpaper renders.
	 */
	private AdLoader adLoader = new AdLoader();
	private Scene scene = new Scene();
    private Globals settings = Globals.getInstance();
    private AppLog logger = AppLog.getInstance();

	private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    @SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		 // Set the theme to be used for this Activity. This must be called
	     // before super.onCreate().
		setTheme(android.R.style.Theme_DeviceDefault);
		super.onCreate(savedInstanceState);
		
	     /*Important to remember that the preferences must br read using the stored file name. 
	     * The default file name used is the full name of the enclosing context appended with "_preferences".*/
        LiveWallpaper.prefsName = getString(R.string.pref_file);
        // setSharedPreferencesName has to run before addPreferencesFromResource, so that the
        // inflated preferences bind to this file.
        getPreferenceManager().setSharedPreferencesName(LiveWallpaper.prefsName);
	    addPreferencesFromResource(R.xml.wallpaper_settings); //Remember that addPreferencesFromResource is deprecated
	    setContentView(R.layout.main);
        // The listener registered here is removed in onDestroy.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        
        /*Ads*/
        StartAppSDK.init(this, getString(R.string.startapp_dev_id), getString(R.string.startapp_app_id));
        
	    scene = Scene.getInstance();	
	    adLoader = AdLoader.getInstance();
	    // The version code stored by the wallpaper's create becomes the seen app version,
	    // saved as "sCurAppVersion".
	    settings.seenAppVersion = settings.versionCode;

	    AppLog.getInstance().log("Settings() >>> getAddVersion() "+ AdLoader.adVersion);
        
        
	    // The current ad version is recorded as seen, and onPause saves it as sCurAddVersion.
	    settings.seenAdVersion = AdLoader.adVersion;        
         AdView adView = this.findViewById(R.id.adView);
    	 AdRequest adRequest = new AdRequest.Builder().build();
    	 adView.loadAd(adRequest); 	
        
		    Preference button = findPreference("cbp_share");
		    button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

		        @Override
		        public boolean onPreferenceClick(Preference preference) {
		            shareApp();
		            return true;
		        }
		    });

		
		// Both ad views start hidden and are shown only when the network check succeeds, so
		// offline users see no empty ad row.
		RelativeLayout adPanel = findViewById(R.id.relativeLayout_pc);
		adPanel.setVisibility(View.GONE);
		RelativeLayout adRow= findViewById(R.id.relativeLayout_la0);
		adRow.setVisibility(View.GONE);	
        NetworkChecker networkChecker = NetworkChecker.init(getApplicationContext());
        boolean mInternetIsOn = networkChecker.isOnline(getApplicationContext());
        if (mInternetIsOn) { 
			adPanel.setVisibility(View.VISIBLE);
			adRow.setVisibility(View.VISIBLE);   
        	TextView adTitle = findViewById(R.id.textView_la0);
			ImageView adIcon = findViewById(R.id.imageView_la0);
        	adLoader.loadAd(getApplicationContext(), adTitle, adIcon);       
			
			
		    // AdLoader.linkUrl is read when the row is clicked, so a link that loads after
		    // onCreate is still used.
		    adRow.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {		            
		        	String url = AdLoader.linkUrl;
		    		Intent i = new Intent(Intent.ACTION_VIEW);
		    		i.setData(Uri.parse(url));
		    		startActivity(i);
		        }
		    });	
        }
	}

    @Override
    protected void onPause() {
        AppLog.getInstance().log("Settings.onPause");
        super.onPause();
        startAppAd.onPause();
  
        // commit writes the values synchronously, before onPause returns.
        SharedPreferences prefs = getSharedPreferences(LiveWallpaper.prefsName, MODE_PRIVATE);
        prefs.edit().putBoolean("sTouch", settings.touchEnabled)
                .putBoolean("sSound", settings.soundEnabled)
                .putBoolean("sSettingsShortcut", settings.showSettingsIcon)
                .putInt("sCurAppVersion", settings.seenAppVersion)
                .putInt("sCurAddVersion", settings.seenAdVersion) 	               
                .putInt("sFps", settings.frameDelay)
                .putBoolean("sRainDrops", settings.rainDropsEnabled)
                .putInt("sWaterDisp", settings.rippleDepth)
                .putFloat("sWaterDump", settings.rippleDamping) 
                .commit();               

        // WaterMesh and the layout are refreshed live only when the scene has an icon; otherwise
        // the values reach WaterMesh only through the preferences read in the wallpaper's create.
        // For example, a rippleDamping of 30 gives a damping of 0.45 + 0.30 = 0.75.
        if (scene.icon != null) {
            scene.updateLayout();
            WaterMesh.minHeight = settings.rippleDepth;
            WaterMesh.damping = 0.45f + (settings.rippleDamping)*0.01f;
        }
        
        logger.log( " mGlobals.mWaterDisp " + settings.rippleDepth);
        logger.log( " mGlobals.mWaterDump " + settings.rippleDamping);
    }    
    
    @Override 
    public void onResume() {
    	super.onResume();
        startAppAd.onResume();
    }
        
    @Override
    public void onBackPressed() {
        startAppAd.onBackPressed();
        super.onBackPressed();
    }  
    
    @Override
    protected void onDestroy() {
    	   getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(
    	      this);
    	   super.onDestroy();
    }

    /**
     * List values are stored as strings and parsed with Integer.parseInt, so a non-numeric entry
     * throws NumberFormatException; rippleDamping receives the parsed int as a whole number.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("cb_touch")) {
            settings.touchEnabled = prefs.getBoolean("cb_touch", true);
        }
        if (key.equals("cb_sound")) {
            settings.soundEnabled = prefs.getBoolean("cb_sound", true);
        }
        if (key.equals("cb_ss")) {
            settings.showSettingsIcon = prefs.getBoolean("cb_ss", true);
        }
        if (key.equals("lp_fps")) {
            // lp_fps holds the per-frame sleep in milliseconds; for example, "29" makes render
            // sleep 29 ms after each frame.
            settings.frameDelay = Integer.parseInt(prefs.getString("lp_fps", "29"));
        }
        if (key.equals("cb_drops")) {
            settings.rainDropsEnabled = prefs.getBoolean("cb_drops", true);
        }
        if (key.equals("lp_water_disp")) {
            settings.rippleDepth = Integer.parseInt(prefs.getString("lp_water_disp", "-5"));
        }
        if (key.equals("lp_water_dump")) {
            settings.rippleDamping = Integer.parseInt(prefs.getString("lp_water_dump", "45"));
        }
        
    }
    
    /**
     * Sends a plain-text store link, built from R.string.app_package, through the system chooser.
     */
    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+getString(R.string.app_package));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Check out my new live wallpaper <3");
        startActivity(Intent.createChooser(intent, "Share via"));
    }
}
