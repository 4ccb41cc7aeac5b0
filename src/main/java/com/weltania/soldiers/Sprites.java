/*
 * Holds the live sprites, runs calc on each one and removes those that report a finished
 * animation. It draws them in insertion order, so later sprites appear on top. The constructor
 * installs the shared batch that Sprite.draw needs.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public class Sprites {
	Array<Sprite> sprites;
	int screenHeight;

	public Sprites(SpriteBatch batch, int screenHeight) {
		this.screenHeight = screenHeight;
		sprites = new Array<Sprite>(150);
		Sprite.setBatch(batch);
	}

	public void add(Sprite sprite) {
		sprites.add(sprite);
	}

	public void remove(Sprite sprite) {
		sprites.removeValue(sprite, true);
	}

	/**
	 * Drops the most recently added sprite, and does nothing when the list is empty.
	 */
	public void remove() {
		if (sprites.size > 0)
			sprites.pop();
	}

	public void calc() {
		float dTime = Gdx.graphics.getDeltaTime();
		// iterate backwards so removing does not skip elements
		for (int i = sprites.size - 1; i >= 0; i--) {
			Sprite sprite = sprites.get(i);
			if (sprite.calc(dTime))
				remove(sprite);
		}
	}

	public void draw() {	
		for (Sprite sprite : sprites) {
			sprite.draw(screenHeight);
		}
	}
}
