/*
 * Runs a libGDX live wallpaper: onCreateApplication configures the backend and passes an inner
 * WallpaperListener to initialize, and that listener receives the create, resize, render and input
 * callbacks. create loads the UI atlas and background textures, fills the shared textureRegions
 * array from the atlas text file, sets up the scene, water mesh and sounds, and copies the saved
 * preferences into the Globals singleton. Each frame, render projects through the camera built in
 * resize, updates and draws the water mesh, draws the scene sprites and then resets the touch
 * event. The touch callbacks write coordinates and events into the ScreenState singleton that the
 * sprites read, and drop ripples on the water plane when touch is enabled.
 */
package com.valnevo.gs5sumhd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.backends.android.InputProcessorLW;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;

public class LiveWallpaper extends AndroidLiveWallpaperService {
	/**
	 * Screen size in pixels, refreshed in create and on every resize; public and static, so it can
	 * be read without an instance of the service.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Name of the shared preferences file; both create here and Settings.onCreate set it from
	 * R.string.pref_file, so both sides use the same file.
	 */
	public static String prefsName;

	/**
	 * A single object acts as application listener, wallpaper listener and input processor, so
	 * rendering and touch handling share the same scene, mesh and sound objects.
	 */
	private class WallpaperListener implements ApplicationListener, AndroidWallpaperListener, InputProcessorLW { // InputProcessorLW is to use touchDrop function
			/**
			 * Replaced in create by Scene.getInstance(), so the scene drawn here is the shared one
			 * that Settings also updates.
			 */
			private Scene scene = new Scene();
			private DropController dropController = new DropController();
			private WaterMesh waterMesh = new WaterMesh();
			private SoundPlayer soundPlayer = new SoundPlayer();

			@Override
			public void create() {	        
				// Version data goes into Globals, where Settings reads versionCode to record it as
				// the seen app version.
				settings.versionCode = getVersionCode();
				settings.prefsName = getString(R.string.pref_file);
				prefsName = settings.prefsName;
				settings.versionName = getVersionName();
				settings.playing = true;				
		        screenWidth = Gdx.graphics.getWidth();
		        screenHeight = Gdx.graphics.getHeight();
		        // Both textures use linear filtering for minification and magnification, which
		        // smooths them when they are drawn scaled.
		        uiTexture = new Texture(new TextureFile(uiAtlasName + ".png", LiveWallpaper.this));
		        uiTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		        backgroundTexture = new Texture(new TextureFile("bg.jpg", LiveWallpaper.this));
		        backgroundTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	        
		        spriteBatch = new SpriteBatch();		        /*Loading images*/
		        // Each parsed row supplies x, y, width and height of one region of ui.png; regions
		        // are appended in row order, so index i in textureRegions matches row i of the
		        // atlas.
		        atlas.loadFile(LiveWallpaper.this, uiAtlasName + ".txt");
		        
		        for (int i = 0; i < atlas.size(); i++) {
		            ConfigLoader.ConfigRow row = atlas.getRow(i);
		            textureRegions.add(new TextureRegion(uiTexture, row.first,
		                    row.second, row.third, row.fourth));
		        }
		        scene = Scene.getInstance();
		        scene.createSprites();
		        waterMesh.init();
				soundPlayer.loadSounds(LiveWallpaper.this);
				// Registering this listener sends touchDown, touchDragged and touchUp to the
				// methods below.
				Gdx.input.setInputProcessor(this);
		        // From here on the listener shares the ScreenState singleton that TouchSprite also
		        // reads, rather than the instance created with the field.
		        touchState = ScreenState.getInstance();
		        adLoader = AdLoader.getInstance();
		       
				// Missing keys fall back to the defaults below, so on first run touch is on, sound
				// off, the settings shortcut shown, the seen app version -1 and there is no frame
				// delay.
				SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
				
				settings.touchEnabled = prefs.getBoolean("sTouch", true);
				settings.soundEnabled = prefs.getBoolean("sSound", false);
				settings.showSettingsIcon = prefs.getBoolean("sSettingsShortcut", true);
				settings.seenAppVersion = prefs.getInt("sCurAppVersion", -1);
			    settings.seenAdVersion = prefs.getInt("sCurAddVersion", 0);				
			    settings.buttonPlacement = prefs.getFloat("sButtonPlacement", 0.075f);
			    settings.frameDelay = prefs.getInt("sFps", 0);
			    settings.rainDropsEnabled = prefs.getBoolean("sRainDrops", true);
			    settings.rippleDepth = prefs.getInt("sWaterDisp", -8);
			    settings.rippleDamping = prefs.getFloat("sWaterDump", 45.0f);
			    
	        	// The ad version is fetched only when the network check reports a connection.
	        	NetworkChecker networkChecker = NetworkChecker.init(getApplicationContext());
	            boolean mInternetIsOn = networkChecker.isOnline(getApplicationContext());
	            if (mInternetIsOn) { AdLoader.getInstance().fetchAdVersion(); } 	               
	            
				scene.updateLayout();
				// Default rippleDepth -8 sets minHeight to -8.
				WaterMesh.minHeight = settings.rippleDepth;
				// damping = 0.45 + rippleDamping * 0.01. The default 45 gives 0.90. Settings.onPause
				// applies the same formula.
				WaterMesh.damping = 0.45f + (settings.rippleDamping)*0.01f;
				AppLog.getInstance().log("create() >>> mCurAddVersion "+settings.seenAdVersion);
				AppLog.getInstance().log("create() >>> getAddVersion() "+ AdLoader.adVersion);
			}

	        @Override
	        public void dispose() {
	        	spriteBatch.dispose();
	            uiTexture.dispose();
	            backgroundTexture.dispose();
	            textureRegions.clear();
	            atlas.clear();
	            soundPlayer.release();
	        }

	        @Override
	        public void render() {
	    		// The backend runs with GL 1.x, so the camera's combined matrix is loaded as the
	    		// fixed-function projection and the modelview is reset to identity on every frame.
	    		GL10 gl = Gdx.graphics.getGL10();
	    		gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	    		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	    		camera.update();
	    		gl.glMatrixMode(GL10.GL_PROJECTION);
	    		gl.glLoadMatrixf(camera.combined.val, 0);
	    		gl.glMatrixMode(GL10.GL_MODELVIEW);
	    		gl.glLoadIdentity();

	        	// The mesh is updated before it is drawn, so each frame shows the current ripple
	        	// state, textured with the background image.
	        	waterMesh.update();
	        	backgroundTexture.bind();
	            gl.glEnable(GL10.GL_TEXTURE_2D);
	            waterMesh.mesh.render(GL10.GL_TRIANGLES);
	            // Depth testing is turned off before the 2D sprites are drawn over the water.
	            gl.glDisable(GL10.GL_DEPTH_TEST);
	            
	            scene.render(spriteBatch, camera); /*Custom drawing*/
	            // Drops and scene animation both advance by the same frame delta time.
	            dropController.dropRipple(Gdx.graphics.getDeltaTime(), waterMesh, camera);

	            scene.update(Gdx.graphics.getDeltaTime()); 
	             		
				soundPlayer.updatePlaying();
				// When the static Scene.touched flag is set, Settings is opened from the render
				// loop.
				if (Scene.touched) {
					launchSettings(Settings.class);
				}
	        	
	        	// The event is reset after each frame, so "down" and "up" are seen by sprite
	        	// checks for exactly one frame.
	        	touchState.event = "none";
		        // frameDelay is a per-frame sleep in milliseconds, and 0 means no delay. A
		        // value of 29 caps drawing at about 1000/29 ≈ 34 frames per second.
		        if(settings.frameDelay!=0) {
					try {
						Thread.sleep(settings.frameDelay);	  
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		        }
	        }

	        @Override
	        public void resize(int width, int height) {
	        	// A new 90-degree perspective camera is built for each surface size, with near and
	        	// far planes at 0.1 and 1000.
	        	camera = new PerspectiveCamera(90, width, height);
	    		camera.near = 0.1f;
	    		camera.far = 1000f;
	    		aspectRatio = (float) height / width;
				screenWidth = Gdx.graphics.getWidth();
		        screenHeight = Gdx.graphics.getHeight();
	    		
	            if (width > height) {
	            	touchState.landscape = true;
	            	// aspectRatio is height over width. At 1280x720 it is 0.5625, so z = 120 / (2
	            	// / 0.5625) = 33.75, which puts the camera closer than the portrait z of 60.
	            	camera.position.set(60, 60, 120 / (2.0f / aspectRatio));
	            } else {
	            	touchState.landscape = false;
	            	camera.position.set(60, 60, 60);
	            }
	    		// Layout is recomputed after the orientation flag and the screen size have been
	    		// stored.
	    		scene.updateLayout();
	        }

	        @Override
	        public void pause() {
	        }

	        @Override
	        public void resume() {
	        	
	        	// The network check runs again on each resume, so the ad version can still be
	        	// fetched if the device was offline at create.
	        	NetworkChecker networkChecker = NetworkChecker.init(getApplicationContext());
	            boolean mInternetIsOn = networkChecker.isOnline(getApplicationContext());
	            if (mInternetIsOn) { 
					adLoader.fetchAdVersion();
	            }
				scene.updateLayout();
	        }

			@Override
			public void previewStateChange(boolean isPreview) {
				// The preview flag is kept in touchState.preview, which touchUp reads.
				touchState.preview = isPreview;
			}

			@Override
			public void offsetChange(float xOffset, float yOffset,
					float xOffsetStep, float yOffsetStep, int xPixelOffset,
					int yPixelOffset) {
			}

			@Override
			public boolean keyDown(int keycode) {
				return false;
			}

			@Override
			public boolean keyTyped(char character) {
				return false;
			}

			@Override
			public boolean keyUp(int keycode) {
				return false;
			}

			@Override
			public boolean mouseMoved (int x, int y) { 				
				return false; 
			}
			@Override
			public boolean scrolled (int amount) { 				
				return false; 
			}
			
			@Override
			public boolean touchDown(int x, int y, int pointer, int button) {
			  	// flipY is applied to the stored coordinates that sprites read, while the
			  	// unflipped x and y go to getPickRay, which takes screen coordinates.
			  	touchState.touchX = x;
		        touchState.touchY = y;
		        touchState.flipY();
		        touchState.event = "down";
		        // startX marks where the swipe began; touchUp turns the horizontal travel into a
		        // change of ratio.
		        touchState.startX = x;
				if (settings.touchEnabled) {
		    		// The loop runs exactly once, so each touch down drops one ripple where the
		    		// pick ray meets the water plane.
		    		for (int i = 0; i < 1; i++) {
						Ray pickRay = camera.getPickRay(x, y);					
						Intersector.intersectRayPlane(pickRay, waterMesh.plane, waterMesh.hitPoint); // Point where the pick ray meets the water plane
						waterMesh.drop(waterMesh.hitPoint);
		    		}
			        soundPlayer.playSound(0);
				}
				return false;
			}
			@Override
			public boolean touchDragged(int x, int y, int pointer) {
			  	touchState.touchX = x;
		        touchState.touchY = y;
		        touchState.flipY();
		        touchState.event = "move";
				if (settings.touchEnabled) {                                   
	                // Drag ripples are produced only while no second finger is down.
	                if (!Gdx.input.isTouched(1)) {
						// The reference point is reset at most once every 200 ms, and a ripple
						// drops when the finger is more than 30 pixels from it. With the reference
						// at (100, 100), a move to (120, 125) is about 32 pixels away and drops a
						// ripple; (110, 110), about 14 away, does not.
						if (System.currentTimeMillis() - lastTouchTime > 200) {
							lastTouchTime = System.currentTimeMillis();
							lastTouchX = touchState.touchX;
							lastTouchY = touchState.touchY;
						}
						if (distance(lastTouchX, lastTouchY, touchState.touchX, touchState.touchY) > 30) {																					
						Ray pickRay = camera.getPickRay(x, y);					
						Intersector.intersectRayPlane(pickRay, waterMesh.plane, waterMesh.hitPoint); // Point where the pick ray meets the water plane
						waterMesh.drop(waterMesh.hitPoint);
						} 
					}               
				}
				return false;
			}
			@Override
			public boolean touchUp(int x, int y, int pointer, int button) {
			  	touchState.touchX = x;
		        touchState.touchY = y;
		        touchState.flipY();
		        touchState.event = "up";
	            // True in preview, or outside preview on API 14 and above; below API 14 on the
	            // home screen, ratio is left unchanged.
	            if (touchState.preview || !touchState.preview && Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		            touchState.endX = touchState.touchX;
		            // A leftward swipe (startX greater than endX) raises ratio and a rightward one
		            // lowers it; the sum is clamped to the range 0 to 1.
		            touchState.velocity = (touchState.startX - touchState.endX) / 480 / 3;
		            // startX moves to the end point, so a later touchUp that has no new touchDown
		            // measures from here.
		            touchState.startX = touchState.endX;
		            touchState.ratio = Math.max(Math.min(touchState.ratio + touchState.velocity, 1), 0);
	            }
				return false;
			}


			@Override
			public void touchDrop(int x, int y) { 
			}

		}

	    /**
	     * Called from render inside the wallpaper service, which is not an activity, so the intent
	     * needs FLAG_ACTIVITY_NEW_TASK to start an activity.
	     */
	    public void launchSettings(Class<?> activity) {
			Intent settingsIntent = new Intent(getBaseContext(), Settings.class);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(settingsIntent);
	    }
		/**
		 * Static, so the regions outlive the listener; create appends to it and dispose clears it,
		 * which keeps the indices aligned with the atlas rows.
		 */
		static Array<TextureRegion> textureRegions = new Array<TextureRegion>();
		private final String uiAtlasName = "ui";
		private Texture uiTexture;
		private Texture backgroundTexture; 
		private SpriteBatch spriteBatch;
		float aspectRatio; 
		private PerspectiveCamera camera;
		public ConfigLoader atlas = new ConfigLoader();
		private Globals settings = Globals.getInstance();
		private AppLog logger = AppLog.getInstance();
		/**
		 * touchState and adLoader are replaced in create by ScreenState.getInstance() and
		 * AdLoader.getInstance().
		 */
		private ScreenState touchState = new ScreenState();
	    private AdLoader adLoader = new AdLoader();
		/**
		 * Time and position of the current drag reference point, which touchDragged uses to space
		 * out drag ripples.
		 */
		long lastTouchTime;
		int lastTouchX, lastTouchY;

		@Override
		public void onCreateApplication() {
			super.onCreateApplication();
			// render draws through the GL10 interface, which this GL 1.x configuration provides;
			// touch events have to be switched on explicitly for a live wallpaper.
			AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
			cfg.useGL20 = false;
			cfg.useAccelerometer = false;
			cfg.useCompass = false;
			cfg.getTouchEventsForLiveWallpaper = true;
			initialize(new WallpaperListener(), cfg);
		}
	    /**
	     * Returns 0 if the package info cannot be found.
	     */
	    private int getVersionCode() { 
	        int versionCode = 0; 
	        try { versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;  	      } catch (PackageManager.NameNotFoundException e) {            }    
	        return versionCode; 
	    }
	    
	    /**
	     * Returns null if the package info cannot be found.
	     */
	    private String getVersionName() { 
	        String version = null; 
	        try {   version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;     } catch (PackageManager.NameNotFoundException e) {  } 
	        return version; 
	    }
	    /**
	     * Euclidean distance between two points; for example, (0, 0) and (3, 4) are 5 apart.
	     */
	    public static float distance (float x, float y, float x2, float y2) { return (float) Math.sqrt((x - x2) * (x - x2) + (y - y2) * (y - y2)); }	    
}
