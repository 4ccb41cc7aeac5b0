/*
 * Drives a desktop battle by sending key events straight to the input processor that GameScreen
 * installed. It checks that A and D step the selected weapon, that P and Q act only while the
 * pause buttons are open, and that a held arrow key walks until it is released.
 */
package com.weltania.soldiers;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import org.junit.jupiter.api.Test;

/** The desktop keys, through DesktopController and Hud as GameScreen joins them. */
class KeyboardTest {

	/**
	 * A full tap: keyDown then keyUp, with no frame between them.
	 */
	static void press(InputProcessor p, int key) {
		p.keyDown(key);
		p.keyUp(key);
	}

	@Test
	void aAndDStepTheWeapon() {
		GameScreen gs = Headless.battle(ApplicationType.Desktop, 1);
		InputProcessor keys = Headless.input.processor;
		// From index 0, two D presses reach 2; three A presses then go to 1 and 0 and wrap to 10,
		// the last of the eleven weapons.
		press(keys, Keys.D);
		press(keys, Keys.D);
		assertEquals(2, gs.hud.weaponBlueIndex);
		press(keys, Keys.A);
		press(keys, Keys.A);
		press(keys, Keys.A);
		assertEquals(10, gs.hud.weaponBlueIndex);
	}

	@Test
	void pClosesThePauseButtonsAndQQuits() {
		GameScreen gs = Headless.battle(ApplicationType.Desktop, 1);
		InputProcessor keys = Headless.input.processor;
		press(keys, Keys.ESCAPE);
		assertTrue(gs.hud.buttons.contains(gs.hud.play, true));
		press(keys, Keys.P);
		assertFalse(gs.hud.buttons.contains(gs.hud.play, true));
		assertFalse(gs.hud.buttons.contains(gs.hud.quit, true));
		// Q with the pause buttons closed leaves the battle running; after Escape opens them, Q
		// returns to the menu on the next frame.
		press(keys, Keys.Q);
		Headless.frames(Headless.game, 1);
		assertSame(gs, Headless.game.getScreen());
		press(keys, Keys.ESCAPE);
		press(keys, Keys.Q);
		Headless.frames(Headless.game, 1);
		assertTrue(Headless.game.getScreen() instanceof MainMenuScreen);
	}

	@Test
	void aHeldArrowKeyWalksUntilItIsLetGo() {
		GameScreen gs = Headless.battle(ApplicationType.Desktop, 1);
		Soldier soldier = gs.army.activeSoldier;
		Headless.stand(soldier, 1800);
		InputProcessor keys = Headless.input.processor;
		// The test sets both the held-key state that isKeyPressed reports and the keyDown event;
		// 60 frames at 1/60 s cover about 39 px.
		Headless.input.keys.add(Keys.RIGHT);
		keys.keyDown(Keys.RIGHT);
		Headless.frames(Headless.game, 60);
		assertEquals(SoldierState.WALKING_RIGHT, soldier.state);
		assertEquals(1839, soldier.sprite.x, 1.5);
		Headless.input.keys.clear();
		keys.keyUp(Keys.RIGHT);
		Headless.frames(Headless.game, 2);
		assertEquals(SoldierState.STANDING_RIGHT, soldier.state);
		float x = soldier.sprite.x;
		Headless.frames(Headless.game, 10);
		assertEquals(x, soldier.sprite.x);
	}
}
