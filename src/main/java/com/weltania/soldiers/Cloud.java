/*
 * A cloud that drifts up and right by 1 on each Draw call, sways sideways along two sine waves,
 * and fades and grows as it rises.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.TimeUtils;

public class Cloud {
	float x, y, vX, vY;
	int period;

	public Cloud(float x, float y) {
		this.x = x;
		this.y = y;
		vX = 1f;
		vY = 1f;
		// Sway period is 1000 to 2999 ms.
		period = (int) (Math.random() * 2000) + 1000;
	}

	public void Draw(SpriteBatch batch, TextureRegion txt) {
		x += vX;
		y += vY;
		x += (2.5 * Math.sin(y / 100f + ((float) (TimeUtils.millis() % period) / period)
				* (Math.PI * 2)));
		x += (2 * Math.sin(y / 100f + ((float) (TimeUtils.millis() % 100000) / 100000)
				* (Math.PI * 2)));
		Color c = batch.getColor();

		// Alpha runs from 1 at y = -3000 down to 0 at y = 1080, clamped; at y = 0 it is about
		// 0.26.
		float t = (1080 - y) / 4080;
		if (t < 0)
			t = 0;
		if (t > 1)
			t = 1;

		// Scale is 0.7 at y = 0 and 1.7 at y = 500.
		float s = (float) (0.7 + y / 500f);
		batch.setColor(c.r, c.g, c.b, t);
		batch.draw(txt, x, y, txt.getRegionWidth() / 2, txt.getRegionHeight() / 2,
				txt.getRegionWidth(), txt.getRegionHeight(), s, s, 0);
		c = batch.getColor();
		batch.setColor(c.r, c.g, c.b, 5);
	}

}
