/*
 * Puts the active soldier alone on the flat ground of a desktop battle and checks its movement:
 * walking spends the movement budget, a small step is climbed and a tall one stops the walk, a
 * jump costs movement and fails without enough of it, a long fall hurts past a tolerance, and
 * water drowns. ready builds the scene, and hold presses a key for a number of frames and then
 * lets it go.
 */
package com.weltania.soldiers;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Pixmap;
import org.junit.jupiter.api.Test;

/** Walking, jumping, falling and drowning of the active soldier in a battle. */
class MovementTest {

	GameScreen gs;

	/** The active soldier, alone at x on the flat ground of a desktop battle. */
	Soldier ready(float x) {
		gs = Headless.battle(ApplicationType.Desktop, 1);
		// Every other soldier stands from x 2400 on, so none is in the way.
		Headless.aside(gs);
		Headless.stand(gs.army.activeSoldier, x);
		return gs.army.activeSoldier;
	}

	static void hold(int key, int frames) {
		Headless.input.keys.add(key);
		Headless.input.processor.keyDown(key);
		Headless.frames(Headless.game, frames);
		Headless.input.keys.clear();
		Headless.input.processor.keyUp(key);
		// Two frames after the release let the soldier settle back to standing before the caller
		// checks its state.
		Headless.frames(Headless.game, 2);
	}

	@Test
	void walkingRightAndLeftSpendsTheMovementBudget() {
		Soldier soldier = ready(1500);
		// Each way costs a quarter of the distance walked: 100 movement lasts 400 px.
		hold(Keys.RIGHT, 700);
		// 700 frames is more than the walk needs, so it ends when the budget runs out: 1500 + 400
		// = 1900.
		assertEquals(1900, soldier.sprite.x, 1);
		assertEquals(SoldierState.STANDING_RIGHT, soldier.state);
		assertTrue(soldier.movement < 1);
		soldier.movement = 100;
		hold(Keys.LEFT, 700);
		assertEquals(1500, soldier.sprite.x, 1);
		assertEquals(SoldierState.STANDING_LEFT, soldier.state);
	}

	@Test
	void aSmallStepIsClimbedAndAHighOneStopsTheWalk() {
		Soldier soldier = ready(1500);
		// With blending off, the fill writes opaque ground pixels; pixmap y runs down from 1024,
		// so the first rectangle covers world y 400 to 404. The 4 px ledge at x 1550 is climbed,
		// but the 40 px wall at x 1600 is not.
		gs.pg.pGround.setBlending(Pixmap.Blending.None);
		gs.pg.pGround.setColor(1, 1, 1, 1);
		gs.pg.pGround.fillRectangle(1550, 1024 - 404, 50, 4);
		gs.pg.pGround.fillRectangle(1600, 1024 - 440, 20, 40);
		hold(Keys.RIGHT, 300);
		assertEquals(405, soldier.sprite.y, 1);
		assertTrue(soldier.sprite.x < 1600 && soldier.sprite.x > 1580);
		// Stopping at the wall leaves most of the budget, more than 70 of 100.
		assertTrue(soldier.movement > 70);
		assertEquals(SoldierState.STANDING_RIGHT, soldier.state);
	}

	@Test
	void aJumpCostsMovementAndWithoutEnoughOfItFails() {
		Soldier soldier = ready(1500);
		InputProcessor keys = Headless.input.processor;
		Headless.input.keys.add(Keys.UP);
		keys.keyDown(Keys.UP);
		// Holding UP only crouches; the jump starts on release and costs 33 movement, from 100 to
		// 67.
		Headless.frames(Headless.game, 5);
		assertEquals(SoldierState.CROACHING_RIGHT, soldier.state);
		Headless.input.keys.clear();
		keys.keyUp(Keys.UP);
		Headless.frames(Headless.game, 1);
		assertEquals(SoldierState.JUMPING_RIGHT, soldier.state);
		assertEquals(67, soldier.movement, 0.01);
		assertEquals(1, Headless.played("grunt"));
		Headless.frames(Headless.game, 120);
		assertEquals(SoldierState.STANDING_RIGHT, soldier.state);
		assertEquals(401, soldier.sprite.y, 1);
		// The soldier lands back at y 401 about 120 px further right, within 5 px, with no energy
		// lost.
		assertEquals(1500 + 75 * 1.6, soldier.sprite.x, 5);
		assertEquals(100, soldier.energy);

		// With 20 movement, less than the 33 a jump costs, the jump is refused with the failed
		// sound and nothing is spent.
		soldier.movement = 20;
		keys.keyDown(Keys.UP);
		Headless.frames(Headless.game, 1);
		keys.keyUp(Keys.UP);
		Headless.frames(Headless.game, 1);
		assertEquals(SoldierState.STANDING_RIGHT, soldier.state);
		assertEquals(1, Headless.played("failed"));
		assertEquals(20, soldier.movement);
	}

	@Test
	void aLongFallHurtsPastTheToleranceAndTheWaterDrowns() {
		Soldier soldier = ready(1900);
		// A 40 px drop from y 441 costs nothing; the 159 px drop from y 600 costs a third of a
		// point per pixel, 53 energy.
		soldier.sprite.y = 441;
		soldier.startFalling();
		Headless.frames(Headless.game, 30);
		assertEquals(100, soldier.energy);
		soldier.sprite.y = 600;
		soldier.startFalling();
		Headless.frames(Headless.game, 90);
		assertEquals(SoldierState.STANDING_RIGHT, soldier.state);
		assertEquals(100 - (600 - 441) / 3f, soldier.energy, 0.5);

		// A shaft down to the water under the soldier.
		for (int y = 380; y > -100; y -= 60)
			gs.pg.hole(1900, y, 60);
		// Energy is refilled so that drowning, not the earlier fall, is what brings it to zero.
		soldier.energy = 100;
		soldier.startFalling();
		Headless.frames(Headless.game, 300);
		assertTrue(soldier.swimming);
		assertEquals(0, soldier.energy);
		assertEquals(1, Headless.played("water"));
	}
}
