/*
 * Turns libGDX gesture callbacks into actions on the hud and the playground. Touches and pans
 * reach the hud only while the playground is in the PLAYER_CONTROLLED state. A pan goes, in
 * priority order, to aiming, then to the slider, then to camera scrolling; if a button is still
 * pressed, the pan releases it instead. Pinch distance scales pg.zoom, and panStop records the
 * current zoom in the static initialZoom.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;

public class TouchController implements GestureDetector.GestureListener {
	Playground pg;
	Army army;
	private Hud hud;
	
	static float initialZoom;

	public TouchController(Playground pg, Army army, Hud hud) {
		this.pg = pg;
		this.army = army;
		this.hud = hud;
		initialZoom = pg.zoom;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		if (pg.scroll == PlaygroundState.PLAYER_CONTROLLED)
			hud.pressedAt(x, pg.camera.viewportHeight - y);
		return true;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		// a tap while a hud button is still pressed only releases that button
		if (!hud.buttonPressed)
			hud.releasedAt(x, y);
		else
			hud.released();
		return true;
	}

	@Override
	public boolean longPress(float x, float y) {
		return true;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		hud.released();
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		if (pg.scroll == PlaygroundState.PLAYER_CONTROLLED)
			{
			if (hud.aimDrag)
				hud.aimDragged((int) deltaX, (int) deltaY);
			else if (hud.sliderDrag)
				hud.sliderDragged((int) deltaX, (int) deltaY);
			else if (!hud.buttonPressed)
				pg.panned((int) deltaX, (int) deltaY);
			else
				hud.released();
		}
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		initialZoom = pg.zoom;
		hud.released();
		return true;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		// The change is damped 50-fold: an initialDistance of 100 and a distance of 150 give
		// 100/101, about 0.99. This factor is applied again on every zoom event, so spreading the
		// fingers steadily shrinks pg.zoom.
		float ratio = initialDistance / (initialDistance + (distance - initialDistance) / 50);
		pg.zoom = pg.zoom * ratio;
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		return true;
	}

	@Override
	public void pinchStop() {

	}

}
