/*
 * Floating text that rises 0.025 units per ms from its start point and fades out. draw returns
 * false once 4000 ms have passed, so the caller can drop it.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.TimeUtils;

public class EnergyDrain {
	private static final int TEXT_OFFSET = 50;
	private static final float MOVE_SPEED = 0.025f;
	private static final long LIFE_TIME = 4000;
	private float x;
	private long startTime;
	private String text;
	private float y;

	public EnergyDrain(float x, float y, String text) {
		this.x = x;
		this.y = y;
		this.text = text;

		startTime = TimeUtils.millis();
	}

	public boolean draw(SpriteBatch batch, BitmapFont font, GlyphLayout gLayout) {
		
		long timePassed = TimeUtils.millis() - startTime;
		float _y = y + MOVE_SPEED * timePassed;
		float alpha = 1f;
		
		// fade out during the second half of the life time
		if (timePassed > LIFE_TIME/2)
			alpha = (float) (1.0 - (timePassed - LIFE_TIME/2) / (LIFE_TIME/2.0));
		if (timePassed > LIFE_TIME)
			alpha = 0;
		if (alpha < 0)
			alpha = 0;

		// Leaves the shared font at scale 0.4 and with the last color set, for whoever draws with
		// it next.
		font.getData().setScale(0.4f);
		gLayout.setText(font, text);
		font.setColor(0,0,0, (float) (alpha * 0.4));
		// The shadow sits 1 right and 1 down, at 40% of the current alpha.
		font.draw(batch, text, x - gLayout.width / 2 + 1, TEXT_OFFSET + _y - 1);
		font.setColor(0.8f,0,0, alpha);
		font.draw(batch, text, x - gLayout.width / 2, TEXT_OFFSET + _y);
		return timePassed <= LIFE_TIME;
	}

}
