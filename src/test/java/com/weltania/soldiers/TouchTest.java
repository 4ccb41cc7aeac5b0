/*
 * Runs a battle on an application type other than Desktop, where the installed processor is a
 * GestureDetector, and feeds it raw touch events. It checks that a drag pans the camera, a drag
 * from the sight sets the aim and a drag on the knob sets the power. It also checks that a tap
 * fires, a two-finger spread zooms, and a teleport tap fails into the ground or moves the soldier.
 */
package com.weltania.soldiers;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import org.junit.jupiter.api.Test;

/** The touch controls, through GestureDetector and TouchController as GameScreen joins them off the desktop. */
class TouchTest {

	/**
	 * One pointer: down, a single move, then up.
	 */
	static void drag(InputProcessor p, float x, float y, float toX, float toY) {
		p.touchDown((int) x, (int) y, 0, 0);
		p.touchDragged((int) toX, (int) toY, 0);
		p.touchUp((int) toX, (int) toY, 0, 0);
	}

	/** Screen position (y down) of a world point. */
	static Vector3 screen(GameScreen gs, float x, float y) {
		gs.camera.update();
		Vector3 p = gs.camera.project(new Vector3(x, y, 0));
		// project returns y-up window coordinates, so y is flipped to the y-down form that touch
		// events use.
		p.y = 720 - p.y;
		return p;
	}

	@Test
	void dragsPanAimAndSetThePowerATapFiresAndAPinchZooms() {
		GameScreen gs = Headless.battle(ApplicationType.HeadlessDesktop, 1);
		InputProcessor touch = Headless.input.processor;
		assertTrue(touch instanceof GestureDetector);
		Soldier soldier = gs.army.activeSoldier;
		Headless.stand(soldier, 1900);
		gs.camera.position.set(1900, 540, 0);

		drag(touch, 640, 500, 540, 500);
		// Dragging 100 screen px left moves the camera 100 world units times the zoom to the
		// right.
		assertEquals(1900 + 100 * gs.camera.zoom, gs.camera.position.x, 0.01);

		// The sight stands 160 px right of the soldier, 35 px up at the camera's zoom.
		Vector3 sight = screen(gs, soldier.sprite.x, soldier.sprite.y);
		sight.x += 160;
		sight.y -= 35 / gs.camera.zoom;
		drag(touch, sight.x, sight.y, sight.x, sight.y - 100);
		assertEquals(Math.toDegrees(Math.atan2(160, 100)), gs.hud.aimAngle, 0.5);
		assertEquals(gs.hud.aimAngle, soldier.aimAngle);

		float knob = gs.hud.slider.sCurrent;
		drag(touch, 1180, 720 - knob, 1180, 720 - knob - 100);
		assertEquals(knob + 100, gs.hud.slider.sCurrent, 0.01);

		// With the rifle at index 7 selected, a tap at (260, 600) fires: 99 rounds drop to 98 and
		// one bullet appears.
		gs.hud.weaponBlueIndex = 7;
		touch.touchDown(260, 600, 0, 0);
		touch.touchUp(260, 600, 0, 0);
		assertEquals(98, gs.hud.weaponBlue[7].count);
		assertEquals(1, gs.bullets.bullets.size);

		float zoom = gs.pg.zoom;
		// Two fingers 200 px apart spread by 100 px, and the expected zoom is zoom * 200 / (200 +
		// 100 / 50); from 1.0 that gives 200 / 202, about 0.990.
		touch.touchDown(500, 360, 0, 0);
		touch.touchDown(700, 360, 1, 0);
		touch.touchDragged(800, 360, 1);
		assertEquals(zoom * 200 / (200 + 100 / 50f), gs.pg.zoom, 1e-4);
	}

	@Test
	void aTapOnFreeGroundTeleportsAndATapIntoTheGroundFails() {
		GameScreen gs = Headless.battle(ApplicationType.HeadlessDesktop, 1);
		InputProcessor touch = Headless.input.processor;
		Soldier soldier = gs.army.activeSoldier;
		Headless.stand(soldier, 1700);
		gs.camera.position.set(1900, 540, 0);
		gs.hud.weaponBlueIndex = 10;
		int teleports = gs.hud.weaponBlue[10].count;

		// A tap at world (2050, 300), inside the ground whose top is 400, fails with the failed
		// sound and spends nothing; a tap at y 450 in the air spends one teleport, puts the
		// soldier at x 2050 and lets it fall to stand at 401 within a second.
		Vector3 ground = screen(gs, 2050, 300);
		touch.touchDown((int) ground.x, (int) ground.y, 0, 0);
		touch.touchUp((int) ground.x, (int) ground.y, 0, 0);
		assertEquals(1, Headless.played("failed"));
		assertEquals(teleports, gs.hud.weaponBlue[10].count);

		Vector3 air = screen(gs, 2050, 450);
		touch.touchDown((int) air.x, (int) air.y, 0, 0);
		touch.touchUp((int) air.x, (int) air.y, 0, 0);
		assertEquals(teleports - 1, gs.hud.weaponBlue[10].count);
		assertEquals(2050, soldier.sprite.x, 1);
		Headless.frames(Headless.game, 60);
		assertEquals(401, soldier.sprite.y, 1);
		assertEquals(SoldierState.STANDING_RIGHT, soldier.state);
	}
}
