/*
 * Shows a launcher screen that loads a banner ad, starts the StartApp SDK and offers two buttons:
 * one opens the system live wallpaper picker and the other opens the Settings activity. Each
 * button finishes this activity right after starting the next screen, so back navigation does not
 * return here. appName is read once in onCreate and reused both in the greeting text and in the
 * picker toast. onResume and onBackPressed pass these events on to the StartAppAd instance.
 */
package com.valnevo.gs5sumhd;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

	public class AppRedirection extends Activity {

	/**
	 * Built when the activity is constructed, with this activity as its context.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	String appName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_app_redirect);
		appName = getString(R.string.app_name);
		
		AdView adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		StartAppSDK.init(this, getString(R.string.startapp_dev_id), getString(R.string.startapp_app_id));
		
		TextView contentTV = findViewById(R.id.simpletext);
		contentTV.setText("Thank you for installing '" +appName+"' live wallpaper! \n"+
		"\n"+
		"Tap 'Set Wallpaper' and select it from the following screen to use it or tap 'Settings' to customize your wallpaper.");		
		
		Button buttonSetWallpaper = findViewById(R.id.button1);
		buttonSetWallpaper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Above API 15 the picker can preselect a wallpaper through
					// EXTRA_LIVE_WALLPAPER_COMPONENT; older versions only have the generic
					// chooser, so a toast asks the user to pick this wallpaper by name instead.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
						// The component pairs LiveWallpaper's package name with its fully
						// qualified class name, which identifies the wallpaper service to the
						// picker.
						intent.putExtra(
							WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
							new ComponentName(LiveWallpaper.class.getPackage().getName(),
								LiveWallpaper.class.getCanonicalName()));
					} else {
						intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
						Toast
								.makeText(getApplicationContext(),
										"Please select '"+appName+"'!",
										Toast.LENGTH_LONG)
								.show();
					}
					startActivityForResult(intent, 0);
					AppRedirection.this.finish();
			}
		});
		
		Button buttonSettings = findViewById(R.id.button2);
		buttonSettings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent settingsIntent = new Intent(getBaseContext(), Settings.class);
					// Settings is started with the same flag the wallpaper's launchSettings uses.
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(settingsIntent);
					AppRedirection.this.finish();		
			}
		});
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
}
