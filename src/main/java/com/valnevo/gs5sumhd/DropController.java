/*
 * Once per frame while rain drops are enabled, adds the frame delta to a timer. When the timer
 * reaches a random interval of 0 to 0.5 s, it casts a pick ray through a random screen pixel onto
 * the mesh plane and drops a ripple at the hit point.
 */
package com.valnevo.gs5sumhd;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Intersector;

import java.util.Random;

public class DropController {

	private float timer;
	
	private Globals settings = Globals.getInstance();
	
	private Random random = new Random();
	
	private float interval;
	
	public void dropRipple(float delta, WaterMesh mesh, PerspectiveCamera perspectiveCamera) {
		if (settings.rainDropsEnabled) {
			// interval starts at 0, so the very first enabled call drops immediately.
			if (timer < interval)
				timer += delta;
			else {
				timer = 0;
				interval = randomBetween(0, 0.5f);
				Intersector.intersectRayPlane(
						perspectiveCamera.getPickRay(random.nextInt(LiveWallpaper.screenWidth),
								random.nextInt(LiveWallpaper.screenHeight)), mesh.plane, mesh.hitPoint);
				mesh.drop(mesh.hitPoint);
			}

		}
	}

	private float randomBetween(float min, float max) {
		return min + (max - min) * random.nextFloat();
	}

}
