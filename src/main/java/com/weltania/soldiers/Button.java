/*
 * On-screen button that draws its pressed or normal region scaled by ratio, and keeps an active
 * flag that is set by a pointer hit test or a matching key and cleared by released.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Button {
	private float x, y;
	char key;
	private boolean active;
	private TextureRegion normal, pressed;

	public Button(float x, float y, char c, TextureRegion norm, TextureRegion press) {
		// margin from left and bottom
		this.key = c;
		this.x = x;
		this.y = y;
		this.normal = norm;
		this.pressed = press;
	}

	public void draw(SpriteBatch batch, float ratio) {
		if (active) {
			batch.draw(pressed, x, y, 0, 0, pressed.getRegionWidth(),
					pressed.getRegionHeight(), ratio, ratio,
					0);
		} else {
			batch.draw(normal, x, y, 0, 0, normal.getRegionWidth(), normal.getRegionHeight(),
					ratio, ratio, 0);
		}
	}

	public boolean isPressed() {
		return active;
	}

	/**
	 * The hit box is the normal region's size times ratio, with strict bounds, so a press exactly
	 * on an edge misses. A miss also clears active.
	 */
	public boolean pressedAt(float pressX, float pressY, float ratio) {
		boolean found = true;
		if (pressX > x && pressX < x + normal.getRegionWidth() * ratio
				&& pressY > y && pressY < y + normal.getRegionHeight() * ratio)
			active = true;
		else {
			active = false;
			found = false;
		}
		return found;
	}

	public void released() {
		active = false;
	}

	/**
	 * Compares the stored char with the int code. Unlike pressedAt, a mismatch leaves active as it
	 * was.
	 */
	public boolean keyPressed(int c) {
		boolean found = true;
		if (key == c)
			active = true;
		else {
			found = false;
		}
		return found;
	}

}
