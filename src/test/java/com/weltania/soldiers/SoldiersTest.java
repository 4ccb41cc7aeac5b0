/*
 * Runs the program the way a user would, from the menu into battles and back, sending clicks and
 * keys straight to whichever input processor is installed. It checks that a menu choice is stored
 * and read by the new battle, that a wiped-out side ends the battle with a winner and a timed
 * return to the menu, and that the pause quit button leaves the battle. It also checks terrain
 * holes, wheel zoom and mouse aiming.
 */
package com.weltania.soldiers;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import org.junit.jupiter.api.Test;

/** The program as a user starts it: the menu, a battle that reads its options, and the way back. */
class SoldiersTest {

	/**
	 * Touch events are y-down, so callers pass 720 minus the world y.
	 */
	static void click(InputProcessor p, int x, int y) {
		p.touchDown(x, y, 0, 0);
		p.touchUp(x, y, 0, 0);
	}

	@Test
	void menuStoresAnOptionAndStartsABattleThatReadsIt() {
		Headless.start(ApplicationType.HeadlessDesktop, 0);
		Soldiers game = Headless.game = new Soldiers();
		game.create();
		MainMenuScreen menu = (MainMenuScreen) game.getScreen();
		assertSame(menu, Headless.input.processor);
		// Two frames render the menu before any click reaches it.
		Headless.frames(game, 2);
		// The Map row's next button (x 1024, y 540, 50 px) takes the map from 1 to 2.
		click(menu, 1034, 720 - 550);
		assertEquals(2, Gdx.app.getPreferences("options").getInteger("map"));
		assertEquals("Level 2", menu.values[0].values[menu.values[0].getCurrent()]);
		// (430, 670) lands on the start button at the bottom centre, and its handler swaps in a
		// GameScreen at once.
		click(menu, 430, 720 - 50);
		GameScreen gs = (GameScreen) game.getScreen();
		assertEquals(2, gs.pg.level);
		assertEquals(8, gs.army.army.size);
		// Soldiers alternate sides, blue at even indices, and take their names in order from
		// soldierNames.
		for (int i = 0; i < 8; i++) {
			assertEquals(GameScreen.soldierNames[i], gs.army.army.get(i).name);
			assertEquals(i % 2 == 0 ? SoldierSide.BLUE : SoldierSide.RED, gs.army.army.get(i).side);
		}
		Headless.frames(game, 5);
		assertNotNull(gs.hud);
	}

	@Test
	void aFinishedBattleShowsTheWinnerAndReturnsToTheMenu() {
		GameScreen gs = Headless.battle(ApplicationType.HeadlessDesktop, 1);
		for (Soldier s : gs.army.army)
			if (s.side == SoldierSide.RED)
				s.energy = 0;
		Headless.frames(Headless.game, 2);
		assertEquals(SoldierSide.BLUE, gs.hud.winner);
		assertSame(gs, Headless.game.getScreen());
		// Moving the clock 7 s ahead lets the winner display run out, so the next frame returns to
		// the menu, which takes input again and can start a new battle.
		Headless.now += 7000;
		Headless.frames(Headless.game, 1);
		MainMenuScreen menu = (MainMenuScreen) Headless.game.getScreen();
		assertSame(menu, Headless.input.processor);
		click(menu, 430, 720 - 50);
		assertTrue(Headless.game.getScreen() instanceof GameScreen);
		Headless.frames(Headless.game, 2);
	}

	@Test
	void escapeShowsThePauseButtonsAndQuitReturnsToTheMenu() {
		GameScreen gs = Headless.battle(ApplicationType.Desktop, 1);
		InputProcessor controller = Headless.input.processor;
		assertTrue(controller instanceof DesktopController);
		controller.keyDown(Keys.ESCAPE);
		controller.keyUp(Keys.ESCAPE);
		assertTrue(gs.hud.buttons.contains(gs.hud.quit, true));
		// The quit button stands at x 688, y 310, 240 x 120 at the HUD's ratio of 1.2.
		click(controller, 700, 720 - 320);
		Headless.frames(Headless.game, 1);
		assertSame(Headless.game.getScreen(), Headless.input.processor);
		assertTrue(Headless.game.getScreen() instanceof MainMenuScreen);
	}

	@Test
	void aHoleCarvesEmptySpaceIntoTheGround() {
		GameScreen gs = Headless.battle(ApplicationType.HeadlessDesktop, 1);
		// Ground at (1900, 380) is solid; a hole of radius 20 clears it and a point 15 px to the
		// side, while the ground 50 px below stays solid.
		assertFalse(gs.pg.isEmpty(1900, 380));
		gs.pg.hole(1900, 380, 20);
		assertTrue(gs.pg.isEmpty(1900, 380));
		assertTrue(gs.pg.isEmpty(1915, 380));
		assertFalse(gs.pg.isEmpty(1900, 330));
	}

	@Test
	void theMouseWheelZooms() {
		GameScreen gs = Headless.battle(ApplicationType.Desktop, 1);
		float zoom = gs.pg.zoom;
		// A wheel amount of -1 lowers pg.zoom by 0.3.
		Headless.input.processor.scrolled(0, -1);
		assertEquals(zoom - 0.3f, gs.pg.zoom, 1e-4);
	}

	@Test
	void theMouseDragsTheSightAndTheSlider() {
		GameScreen gs = Headless.battle(ApplicationType.Desktop, 1);
		Soldier soldier = gs.army.activeSoldier;
		Headless.stand(soldier, 1900);
		gs.camera.position.set(1900, 540, 0);
		com.badlogic.gdx.math.Vector3 sight = TouchTest.screen(gs, soldier.sprite.x, soldier.sprite.y);
		// The drag starts on the sight, 160 px right of the soldier and 35 world units above it
		// scaled to the screen by the zoom, and moves up 100 px, which gives atan2(160, 100),
		// about 58 degrees.
		TouchTest.drag(Headless.input.processor, sight.x + 160, sight.y - 35 / gs.camera.zoom, sight.x + 160, sight.y - 35 / gs.camera.zoom - 100);
		assertEquals(Math.toDegrees(Math.atan2(160, 100)), gs.hud.aimAngle, 0.5);
		float knob = gs.hud.slider.sCurrent;
		// Dragging the power knob up 100 screen px raises sCurrent by 100.
		TouchTest.drag(Headless.input.processor, 1180, 720 - knob, 1180, 720 - knob - 100);
		assertEquals(knob + 100, gs.hud.slider.sCurrent, 0.01);
	}
}
