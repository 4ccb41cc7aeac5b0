/*
 * Text picker that steps through values with wraparound and draws the current one over an offset
 * dark shadow.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class CycleText {

	String[] values;
	int current;
	int x,y;

	public CycleText(String[] values, int current, int x, int y) {
		this.values = values;
		this.current = current;
		this.x = x;
		this.y = y;
	}

	/**
	 * values must be non-empty, since current is used directly as an index.
	 */
	public void draw(BitmapFont fnt, SpriteBatch batch) {
		fnt.setColor(0, 0, 0, 0.6f);
		fnt.draw(batch, values[current], x - 3, y - 4);
		fnt.setColor(0.2f, 0.5f, 0.2f, 1);
		fnt.draw(batch, values[current], x, y);
	}

	public Integer getCurrent() {
		return current;
	}

	/**
	 * Wraps at both ends, e.g. with 3 values next goes 2 to 0 and prev goes 0 to 2.
	 */
	public void next() {
		current++;
		if (current >= values.length)
			current = 0;
	}
	
	public void prev() {
		current--;
		if (current < 0)
			current = values.length - 1;
	}

}
