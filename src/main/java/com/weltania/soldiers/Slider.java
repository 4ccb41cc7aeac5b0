/*
 * Draws a vertical rail with a knob and maps the knob's height to a value from 0 to 100. The knob
 * centre sCurrent lies between sBottom and sTop, which sit RAIL_RADIUS scaled units inside the
 * rail ends. getValue and setValue convert linearly between that range and percent. Input arrives
 * through pressedAt, dragged, up and down, and the last three clamp the knob to the range. pause
 * frees the rail texture and resume reloads it.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Slider  {
	static final int RAIL_WIDTH = 32;
	static final int RAIL_HEIGHT = 364;
	static final int RAIL_RADIUS = 10;
	private TextureRegion normal;
	private TextureRegion pressed;
	private float x, y;
	private float sBottom, sTop;
	public float sCurrent;
	private boolean active = false;
	private Texture rail;
	private float ratio;

	public Slider(float sForce, float x, float y, TextureRegion normal, TextureRegion pressed, float ratio) {
		this.x = x;
		this.y = y;
		this.normal = normal;
		this.pressed = pressed;
		this.ratio = ratio;
		rail = new Texture(Gdx.files.internal("common/rail.png"));
		// With ratio 1 and y 0, sTop is 354 and sBottom is 10, so an sForce of 50 puts the knob at
		// 10 + 344 * 0.5 = 182.
		sTop = y + (RAIL_HEIGHT - RAIL_RADIUS) * ratio;
		sBottom = y + RAIL_RADIUS * ratio;
		sCurrent = sBottom + (sTop - sBottom) * sForce / 100.0f;
		sCurrentStart = sCurrent;
	}

	public void draw(SpriteBatch batch) {
		// perc is the filled fraction of the range, for example 0.5 when the knob is midway.
		float perc = (sCurrent - sBottom) / (sTop - sBottom);
		// The part below the filled height is taken from the first RAIL_WIDTH-wide column of
		// rail.png and the part above from the second column, each cropped so the two pieces meet;
		// the offset centres the rail under the knob region.
		batch.draw(rail, x + (normal.getRegionWidth() / 2 - RAIL_WIDTH / 2)  * ratio, y, RAIL_WIDTH * ratio, RAIL_HEIGHT * ratio * perc, 0, (int) (RAIL_HEIGHT * (1.0f - perc)), RAIL_WIDTH, (int) (RAIL_HEIGHT * perc), false, false);
		batch.draw(rail, x + (normal.getRegionWidth() / 2 - RAIL_WIDTH / 2)  * ratio, y + RAIL_HEIGHT * perc * ratio, RAIL_WIDTH * ratio, RAIL_HEIGHT * (1.0f - perc) * ratio, RAIL_WIDTH, 0, RAIL_WIDTH, (int) (RAIL_HEIGHT * (1.0f - perc)), false, false);
		if (active)
			batch.draw(pressed, x, sCurrent - pressed.getRegionHeight() * ratio / 2, 0, 0, pressed.getRegionWidth(), pressed.getRegionHeight(), ratio, ratio, 0);
		else
			batch.draw(normal, x, sCurrent - normal.getRegionHeight() * ratio / 2, 0, 0, normal.getRegionWidth(), normal.getRegionHeight(), ratio, ratio, 0);
	}

	public boolean pressedAt(float xP, float yP) {
		boolean result = false;
		// The hit box is the knob region's scaled width and height, centred vertically on
		// sCurrent; a miss clears active.
		if (xP > x && xP < (x + normal.getRegionWidth() * ratio) && yP > (sCurrent - (normal.getRegionHeight() / 2) * ratio) && yP < (sCurrent + (normal.getRegionHeight() / 2) * ratio)) {
			result = true;
			active = true;
		}
		else
		{
			
			active = false;
		}
		return result;
	}

	public void released() {
		active = false;
	}

	public float getValue() {
		return 100.0f * (sCurrent - sBottom) / (sTop - sBottom);
	}
	
	public void setValue(float value) {
		sCurrent = sBottom + (sTop - sBottom) * value / 100.0f;
	}

	public void dragged(int dX, int dY) {
		// A positive dY moves the knob down, and the delta is not scaled by ratio.
		sCurrent -= dY;
		if (sCurrent < sBottom)
			sCurrent = sBottom;
		if (sCurrent > sTop)
			sCurrent = sTop;
	}
	
	public void up() {
		sCurrent += 15*ratio;
		if (sCurrent > sTop)
			sCurrent = sTop;
	}
	
	public void down() {
		sCurrent -= 15*ratio;
		if (sCurrent < sBottom)
			sCurrent = sBottom;
	}
	
	/**
	 * The rail texture must be reloaded by resume before the next draw.
	 */
	public void pause() {
		rail.dispose();
	}
	
	public void resume() {
		rail = new Texture(Gdx.files.internal("common/rail.png"));
	}
	
	public float sCurrentStart;
}
