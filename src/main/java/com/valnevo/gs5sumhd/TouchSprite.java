package com.valnevo.gs5sumhd;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Sprite used as a button. It checks the shared touch state and shows a pressed offset while held.
 */
public class TouchSprite extends VisibleSprite {

    private boolean hit;
    private float baseX;
    private float baseY;
    private boolean pressed;
    private boolean pressedNow;
    private boolean released;
    /**
     * Reference to global state of the screen
     */
    ScreenState touchState = new ScreenState();

    public TouchSprite(float x, float y, TextureRegion region) {
        super(region);
        super.setPosition(x, y);
        baseX = x;
        baseY = y;
        touchState = ScreenState.getInstance();
    }

    public void setBasePosition(float x, float y) {
        setPosition(x, y);
        baseX = x;
        baseY = y;
    }

    /**
     * Returns true if the sprite is visible and its bounding rect is touched
     */
    public boolean isHit() {
        hit = false;
        if (isVisible()) {
            // Strict comparisons, so a touch exactly on an edge does not count as a hit.
            if (touchState.touchX > getX() && touchState.touchX < getX() + getWidth()
                    && touchState.touchY > getY() && touchState.touchY < getY() + getHeight()) {
                hit = true;
            }
        }
        return hit;
    }

    /**
     * Check if the down event has occurred on the sprite. If yes, shift it by
     * (+2, -2) from its base position to show the button as if it was being
     * pressed down
     */
    public boolean press() {

        pressedNow = false;
        if (touchState.event.equals("down") && isHit()) {
            pressed = true;
            setPosition(baseX + 2, baseY - 2);
            pressedNow = true;
        }
        return pressedNow;
    }

    /**
     * Check if the up event has occurred after a press. If yes, move the
     * sprite back to its base position. This indicates that the button has
     * been released and returns true
     */
    public boolean release() {
        // pressed stays set across frames until a frame with the event "up" arrives. Calling release
        // once per frame covers both the press and the release, because render resets the event to
        // "none" after every frame.
        press();
        released = false;
        if (touchState.event.equals("up") && pressed ) {
            pressed = false;
            setPosition(baseX, baseY);
            released = true;
        }
        return released;
    }
}
