/*
 * Checks WaterMesh.drop on a 121x121 grid: it makes a cosine-shaped dent that never goes below
 * minHeight, even where drops overlap.
 */
package com.valnevo.gs5sumhd;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector3;

import org.junit.Test;

public class WaterMeshTest {

	@Test
	public void dropsClampToTheRippleDepthAndClipToTheGrid() {
		WaterMesh mesh = new WaterMesh();
		mesh.heightPrevious = new float[121][121];
		WaterMesh.minHeight = -8;
		mesh.drop(new Vector3(60, 60, 0));
		assertEquals(-8f, mesh.heightPrevious[60][60], 0f);
		// One cell out, the dent is -8 × cos(π/6); a second drop at the same place adds to it, but
		// the result is clamped back to -8.
		assertEquals(-8f * (float) Math.cos(Math.PI / 2 / 3), mesh.heightPrevious[61][60], 1e-5f);
		mesh.drop(new Vector3(60, 60, 0));
		assertEquals(-8f, mesh.heightPrevious[61][60], 0f);

		mesh.drop(new Vector3(0, 120, 0));
		assertEquals(-8f * (float) Math.cos(Math.PI / 2 / 3), mesh.heightPrevious[0][119], 1e-5f);
		assertEquals(0f, mesh.heightPrevious[0][120], 0f);
	}
}
