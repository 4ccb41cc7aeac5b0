/*
 * Represents one drawable object with position, velocity, acceleration and an optional frame
 * animation, drawn through a batch that all instances share. Each call to calc moves the object
 * one step and advances the animation by the elapsed time. calc returns true once an
 * auto-destroying animation has run past its last frame, so the owner can drop the sprite. draw
 * picks, in this order, the overfly marker when the sprite is above the screen, the current
 * animation frame, or the fixed frame. When angle is nonzero the image is rotated about the region
 * centre. setBatch must be called before any draw.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Sprite {
	TextureRegion[] frames;
	TextureRegion frame;
	TextureRegion overfly = null;
	private boolean animStop = false;
	private float currentFrame;
	float x, y, hotX, hotY, angle, aY, aX, vY, vX, advance;
	private boolean animRepeat, autoDestroy;
	private static SpriteBatch batch;

	public static void setBatch(SpriteBatch batch) {
		Sprite.batch = batch;
	}

	public Sprite(TextureRegion frame, float x, float y, TextureRegion overfly) {
		this.frame = frame;
		this.x = x;
		this.y = y;
		this.overfly = overfly;

		angle = hotY = hotX = aY = aX = vY = vX = currentFrame = 0;
		animRepeat = false;
	}

	public Sprite(TextureRegion frame, float x, float y, float hotX,
			float hotY, TextureRegion overfly) {
		this(frame, x, y, overfly);
		this.hotX = hotX;
		this.hotY = hotY;
	}

	/**
	 * Velocity and position change by a whole step on each call, not scaled by dTime, so movement
	 * is counted per frame.
	 */
	public boolean calc(float dTime) {
		vX += aX;
		vY += aY;
		x += vX;
		y += vY;
		if (frames != null && frames.length > 0 && !animStop) {
			// advance is frames per second: at 10 and a 0.02 s delta the index gains 0.2, so a
			// 4-frame animation passes its end after 20 calls.
			currentFrame += (advance * Gdx.graphics.getDeltaTime());
			if ((int) currentFrame >= frames.length) {
				if (autoDestroy)
					return true;
				else {
					if (animRepeat)
						currentFrame = 0;
					else {
						animStop = true;
						frame = frames[frames.length - 1];
					}
				}
			}
		}
		return false;
	}

	public int currentFrame() {
		return (int) currentFrame;
	}

	/**
	 * Leaves autoDestroy at its previous value, unlike the four-argument form.
	 */
	public void animStart(TextureRegion[] frames, float advance) {
		this.frames = frames;
		this.advance = advance;
		this.animRepeat = false;
		animStop = false;
		currentFrame = 0;
	}

	public void animStart(TextureRegion[] frames, float advance,
			boolean repeat, boolean autoDestroy) {
		this.frames = frames;
		this.advance = advance;
		this.animRepeat = repeat;
		this.autoDestroy = autoDestroy;
		animStop = false;
		currentFrame = 0;
	}

	public void animStop(TextureRegion frame) {
		animStop = true;
		this.frame = frame;
	}

	public void draw(int screenHeight) {
		// While the sprite is above the screen, the overfly image is pinned to the top edge and
		// centred on x.
		if (overfly != null && y > screenHeight) {
			batch.draw(overfly, x - overfly.getRegionWidth() / 2,
							screenHeight - overfly.getRegionHeight());
		} else if (frames != null && frames.length > 0 && !animStop) {
			if (angle == 0) {
				batch.draw(frames[(int) currentFrame], x - hotX, y
						- hotY);
			} else
				batch.draw(frames[(int) currentFrame], x - hotX, y
						- hotY, frames[(int) currentFrame].getRegionWidth() / 2,
						frames[(int) currentFrame].getRegionHeight() / 2,
						frames[(int) currentFrame].getRegionWidth(),
						frames[(int) currentFrame].getRegionHeight(), 1, 1,
						-angle);
		} else {
			if (angle == 0) {
				batch.draw(frame, x - hotX, y - hotY);
			} else
				batch.draw(frame, x - hotX, y - hotY,
						frame.getRegionWidth() / 2,
						frame.getRegionHeight() / 2, frame.getRegionWidth(),
						frame.getRegionHeight(), 1, 1, -angle);

		}
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getAngle() {
		return this.angle;
	}
}
