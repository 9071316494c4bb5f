/*
 * Simulates water ripples on a 121x121 height grid and renders it as a flat mesh whose texture
 * coordinates are shifted by the local height gradient. update advances the simulation in fixed
 * 0.027 s steps, swaps the two simulation buffers after each step, and blends them by the leftover
 * fraction into heightDisplay before rebuilding the vertices. init must run before update or drop,
 * because it allocates the grids and mesh. drop presses a cosine-shaped dent of radius 3 cells
 * into heightPrevious.
 */
package com.valnevo.gs5sumhd;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;

import java.util.Random;

public class WaterMesh {

	float time;

	float heightCurrent[][], heightPrevious[][], heightDisplay[][];

	Mesh mesh;

	boolean initialized = false;

	float vertices[];

	static float damping = 0.9f;

	static float minHeight = -5;

	Plane plane = new Plane(new Vector3(), new Vector3(1, 0, 0), new Vector3(0, 1, 0));

	Vector3 hitPoint = new Vector3();

	long startNanos;

	Random random;

	public WaterMesh() {
		startNanos = System.nanoTime();
		random = new Random();
	}

	public void init() {
		// Grids are indexed [x][y]; indices 0..120 match the 121 vertices per row.
		heightCurrent = new float[121][121];
		heightPrevious = new float[121][121];
		heightDisplay = new float[121][121];
		// Five floats per vertex: x, y, z position, then u, v texture coordinates.
		vertices = new float[121 * 121 * 5];
		mesh = new Mesh(false, 121 * 121, 120 * 120 * 6, new VertexAttribute(VertexAttributes.Usage.Position, 3,
				"a_Position"), new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2,
				"a_texCoords"));
		buildIndices();
		updateVertices(heightPrevious);

		initialized = true;
	}

	private void buildIndices() {
		// Each of the 120x120 cells gives two triangles. For cell (0,0) these are 0,1,121 and
		// 1,122,121. The largest index is 14640, which fits in a short.
		short[] indices = new short[120 * 120 * 6];
		int ptr = 0;
		for (int y = 0; y < 60 * 2; y++) {
			short i1 = (short) (y * 121);
			for (int x = 0; x < 60 * 2; x++) {
				indices[ptr++] = i1;
				indices[ptr++] = (short) (i1 + 1);
				indices[ptr++] = (short) (i1 + 60 * 2 + 1);
				indices[ptr++] = (short) (i1 + 1);
				indices[ptr++] = (short) (i1 + 60 * 2 + 2);
				indices[ptr++] = (short) (i1 + 60 * 2 + 1);
				i1++;
			}
		}
		mesh.setIndices(indices);
	}

	public void updateVertices(float[][] heights) {
		float dx, dy;
		// Maps grid coordinates 0..120 to texture coordinates 0..1.
		final float scale = 1f / 120;
		int v = 0;
		for (int y = 0; y <= 60 * 2; y++) {
			for (int x = 0; x <= 60 * 2; x++) {
				// Border vertices get zero gradient, which also keeps the x±1 and y±1 lookups
				// inside the arrays.
				if (x > 0 && x < 60 * 2 && y > 0 && y < 60 * 2) {
					dx = heights[x - 1][y] - heights[x + 1][y];
					dy = heights[x][y - 1] - heights[x][y + 1];
				} else {
					dx = 0;
					dy = 0;
				}
				vertices[v++] = x;
				vertices[v++] = y;
				vertices[v++] = 0;
				vertices[v++] = (dx + x) * scale;
				vertices[v++] = (dy + y) * scale;
			}
		}
		mesh.setVertices(vertices);
	}

	void step() {
		for (int y = 0; y < 121; y++) {
			for (int x = 0; x < 121; x++) {
				if (x > 0 && x < 60 * 2 && y > 0 && y < 60 * 2) {
					// Wave update: half the sum of the four neighbours minus the older value. The
					// result overwrites heightPrevious, which update then swaps into
					// heightCurrent. Border cells are only damped.
					heightPrevious[x][y] = (heightCurrent[x - 1][y] + heightCurrent[x + 1][y] + heightCurrent[x][y + 1] + heightCurrent[x][y - 1])
							/ 2 - heightPrevious[x][y];
				}
				heightPrevious[x][y] *= damping;
			}
		}

	}

	void interpolate(float alpha) {
		// Covers indices 0..119 only; alpha 1 gives heightCurrent and alpha 0 gives
		// heightPrevious.
		for (int y = 0; y < 60 * 2; y++) {
			for (int x = 0; x < 60 * 2; x++) {
				heightDisplay[x][y] = heightCurrent[x][y] * alpha + (1 - alpha) * heightPrevious[x][y];
			}
		}
	}

	public void drop(Vector3 hitPoint) {
		// Visits a 6x6 window from hit−3 to hit+2 in each axis, clipped to 0..119.
		for (int y = Math.max(0, (int) hitPoint.y - 3); y < Math.min(60 * 2, (int) hitPoint.y + 3); y++) {
			for (int x = Math.max(0, (int) hitPoint.x - 3); x < Math.min(60 * 2, (int) hitPoint.x + 3); x++) {
				float curHeight = heightPrevious[x][y];
				// calculate the desired target height
				float newHeight = curHeight + minHeight * Math.max(0f, (float) Math.cos(Math.PI / 2 * Math.sqrt(hitPoint.dst2(x, y, 0)) / 3));
				// clamp to the allowed range
				if (newHeight < minHeight) {
					newHeight = minHeight;
				} else if (newHeight > -minHeight) {
					newHeight = -minHeight;
				}
				heightPrevious[x][y] = newHeight;
			}
		}
	}

	public void update() {
		time += Gdx.graphics.getDeltaTime();
		// Example: a delta of 0.06 s runs two steps (0.054) and leaves 0.006, so alpha is about
		// 0.22.
		while (time > 0.027f) {
			step();
			// swap current and previous
			float[][] temp = heightPrevious;
			heightPrevious = heightCurrent;
			heightCurrent = temp;
			time -= 0.027f;
		}
		interpolate(time / 0.027f);
		updateVertices(heightDisplay);
	}

}
