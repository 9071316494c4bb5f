/*
 * Sprite with a visibility flag; both draw overloads skip drawing while it is hidden, and
 * position, size and scale can still change meanwhile.
 */
package com.valnevo.gs5sumhd;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class VisibleSprite extends Sprite {

	public boolean visible = true;

	public VisibleSprite(TextureRegion region) {
		super(region);
	}

	public void setVisible(boolean value) {
		visible = value;
	}

	public boolean isVisible() {
		return visible;
	}

	@Override
	public void draw(SpriteBatch batch) {
		if (visible)
			super.draw(batch);
	}

	@Override
	public void draw(SpriteBatch batch, float a) {
		if (visible)
			super.draw(batch, a);
	}

}
