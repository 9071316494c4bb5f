/*
 * Drives the real LiveWallpaper service and libgdx backend without a device. The constructor
 * builds the service and engine, reports a surface, resumes the engine, hands the backend a GL10
 * proxy through its private setupGL, and draws the first frame. After that, frame() and touch()
 * run on the test thread in place of the GL thread, so calls must come in the order a device would
 * send them. The static helpers reset the app's shared state between tests, open the settings
 * screen and read private fields by reflection.
 */
package com.valnevo.gs5sumhd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphicsLiveWallpaper;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService.AndroidWallpaperEngine;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does Android's part for the wallpaper under Robolectric: starts the real LiveWallpaper service
 * and engine, and does the GL thread's part (Robolectric has no EGL, so the backend's own GL
 * thread dies) with a do-nothing GL10 as the stand-in device. Frames and touches then run the
 * project's listener through the real libgdx backend.
 */
public class WallpaperHarness {

	public final LiveWallpaper service;
	public final AndroidWallpaperEngine engine;
	public final AndroidGraphicsLiveWallpaper graphics;
	/**
	 * Answers every GL call by return type with 0, false, an empty string or null, so the
	 * backend's queries and draws do nothing and never fail by unboxing null into an int or
	 * boolean.
	 */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if (type == int.class) return 0;
				if (type == boolean.class) return false;
				return type == String.class ? "" : null;
			});

	public WallpaperHarness(int width, int height) throws Exception {
		// The device knows the touch sound's length; Robolectric's MediaPlayer knows no clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		// Built through create() so the service's onCreate runs before the engine is asked for.
		service = Robolectric.buildService(LiveWallpaper.class).create().get();
		engine = (AndroidWallpaperEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		try {
			engine.onSurfaceCreated(engine.getSurfaceHolder());
		} catch (NullPointerException noWindow) {
			// Engine.isPreview() needs the window that the system attaches.
		}
		// The surface size is reported before resume, so the backend knows the screen's
		// dimensions.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		// Shown at once, as the system does: this first resume waits for no frame.
		resume();
		// Assigned only after the first resume: during that resume the GL thread sees graphics as
		// null and exits at once, which is why it waits for no frame.
		graphics = (AndroidGraphicsLiveWallpaper) service.getLiveWallpaper().getGraphics();
		// setupGL is private, so reflection calls it to give the backend the proxy as if a real GL
		// context had been made.
		Method setupGL = AndroidGraphicsLiveWallpaper.class.getDeclaredMethod("setupGL", GL10.class);
		setupGL.setAccessible(true);
		setupGL.invoke(graphics, gl);
		// create() and resize(), then the first frame.
		graphics.onSurfaceChanged(gl, width, height);
		frame();
	}

	/**
	 * Tells the engine the new size, then does the GL thread's side of the same change.
	 */
	public void resize(int width, int height) {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		graphics.onSurfaceChanged(gl, width, height);
	}

	/**
	 * The system shows the engine again (onVisibilityChanged does nothing here); meanwhile the GL
	 * thread draws the frame that resume waits for.
	 */
	public void pauseAndResume() throws Exception {
		engine.onPause();
		resume();
	}

	private void resume() throws Exception {
		// The helper thread draws frames until onResume returns, because onResume waits for one.
		// The flag then stops the loop, and join makes sure no frame is still running when the
		// caller draws its own.
		AtomicBoolean resumed = new AtomicBoolean();
		Thread glThread = new Thread(() -> {
			while (!resumed.get() && graphics != null) {
				frame();
			}
		});
		glThread.start();
		try {
			engine.onResume();
		} catch (NullPointerException noWindow) {
			// As in onSurfaceCreated: the last step asks Engine.isPreview().
		} finally {
			resumed.set(true);
			glThread.join();
		}
	}

	public void frame() {
		graphics.onDrawFrame(gl);
	}

	/** A touch event as the system hands it to the engine; the next frame reads it. */
	public void touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0; x and y are screen pixels from the top
		// left.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * A frame after each half, so the listener sees the press and the release in separate frames.
	 */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/**
	 * libgdx 0.9.9 ships its natives for x86_64 Linux only, and LiveWallpaper's backend loads them
	 * as soon as the class starts. Elsewhere they are not loaded, so the screens, which set
	 * LiveWallpaper.prefsName, still run; the wallpaper itself can't.
	 */
	public static boolean gdxNativesLoad() {
		boolean amd64 = "amd64".equals(System.getProperty("os.arch"));
		// Must run before any libgdx class loads its natives; with loading off, the wallpaper
		// cannot start.
		GdxNativesLoader.disableNativesLoading = !amd64;
		return amd64;
	}

	/**
	 * Puts the app's singletons and statics back as a new process has them: Robolectric keeps
	 * the app's classes loaded from one test to the next.
	 */
	public static void resetApp() throws Exception {
		gdxNativesLoad();
		Constructor<Globals> settings = Globals.class.getDeclaredConstructor();
		settings.setAccessible(true);
		// Copies each field of a fresh instance onto the shared one instead of replacing it, so
		// references already held elsewhere, such as WallpaperTest's settings field, see the
		// reset.
		copyFields(settings.newInstance(), Globals.getInstance());
		copyFields(new ScreenState(), ScreenState.getInstance());
		copyFields(new Scene(), Scene.getInstance());
		// copyFields skips statics, so these are cleared one by one.
		Scene.touched = false;
		AdLoader.adVersion = 0;
		AdLoader.iconUrl = AdLoader.titleText = AdLoader.linkUrl = "";
		LiveWallpaper.textureRegions.clear();
		LiveWallpaper.prefsName = null;
	}

	private static void copyFields(Object from, Object to) throws Exception {
		// Only fields declared by from's own class are copied; inherited fields keep their values.
		for (Field f : from.getClass().getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				f.set(to, f.get(from));
			}
		}
	}

	/** The preferences file that the settings screen and the wallpaper share. */
	public static SharedPreferences savedSettings() {
		Context context = RuntimeEnvironment.getApplication();
		// Mode 0 is MODE_PRIVATE.
		return context.getSharedPreferences(context.getString(R.string.pref_file), 0);
	}

	/** The settings screen as the intent opens it, once its ad page is read. */
	public static Settings openSettings(Intent intent) throws Exception {
		Settings screen = Robolectric.buildActivity(Settings.class, intent).setup().get();
		// The loader thread is null when none started, as offline. join waits up to 15 s, then
		// idling the main looper runs whatever the thread posted back to the UI.
		Thread loader = AdLoader.getInstance().loaderThread;
		if (loader != null) loader.join(15000);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** A private field of the running app, such as the listener's water mesh. */
	public static Object field(Object owner, String name) throws Exception {
		// Walks up the class chain because the field may be declared in a superclass; the first
		// match by name wins.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	public Object listener(String name) throws Exception {
		return field(service.getLiveWallpaper().getApplicationListener(), name);
	}
}
