package com.valnevo.gs5sumhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	@Test
	public void wallpaperStarts() throws Exception {
		WallpaperHarness w = new WallpaperHarness(480, 800);
		w.frame();
		assertEquals(2, LiveWallpaper.textureRegions.size);
		w.tap(240, 400);
		WaterMesh mesh = (WaterMesh) w.listener("waterParams");
		System.out.println("H " + mesh.heightPrevious[60][60] + " " + mesh.heightCurrent[60][60]);
	}
}
