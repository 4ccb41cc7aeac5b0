/*
 * Plays whole battles headless and checks the rules from outside: the turn passing to the other
 * side after a shot, the computer player's stepwise aiming and firing, its teleport when boxed in,
 * the camera's path and limits, terrain kept across a pause, the extra objects placed per level,
 * and the weapon counts per arming setting. Most tests reuse WeaponsTest's setup and firing
 * helper. battle builds a fresh game after writing one option, and runUntil steps frames until a
 * condition holds or a frame limit runs out.
 */
package com.weltania.soldiers;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import org.junit.jupiter.api.Test;

/** Turns, the computer player, the camera, pausing, levels and arming. */
class BattleTest {

	/**
	 * Starts with one player, then overrides a single option before the GameScreen is set; unlike
	 * Headless.battle it does not wait for the camera to reach the first soldier.
	 */
	static GameScreen battle(String option, int value) {
		Headless.start(ApplicationType.HeadlessDesktop, 1);
		Gdx.app.getPreferences("options").putInteger(option, value).flush();
		Headless.game = new Soldiers();
		Headless.game.create();
		Headless.game.setScreen(new GameScreen(Headless.game));
		return (GameScreen) Headless.game.getScreen();
	}

	static void runUntil(java.util.function.BooleanSupplier done, int frames) {
		// Stops at the first frame where the condition holds, and the final assert fails the test
		// if the frames ran out first; for example, 600 frames are ten seconds of game time at
		// 1/60 s a frame.
		for (int i = 0; i < frames && !done.getAsBoolean(); i++)
			Headless.frames(Headless.game, 1);
		assertTrue(done.getAsBoolean());
	}

	@Test
	void afterAShotTheTurnPassesToALiveSoldierOfTheOtherSide() {
		WeaponsTest w = new WeaponsTest();
		w.battle();
		// With no energy left, the enemy can't be the soldier that takes the turn, so the assert
		// below pins the next red soldier to index 3.
		w.enemy.energy = 0;
		w.fire(7, -90, 100);
		runUntil(() -> w.gs.army.activeSoldier != w.shooter, 600);
		Soldier red = w.gs.army.activeSoldier;
		assertSame(w.gs.army.army.get(3), red);
		// A new turn starts with the full 100 movement and the camera travelling to the new
		// soldier before control is handed over.
		assertEquals(100, red.movement);
		assertEquals(PlaygroundState.TO_SOLDIER, w.gs.pg.scroll);
		runUntil(() -> w.gs.pg.scroll == PlaygroundState.PLAYER_CONTROLLED, 1000);
		// Over everybody's heads into the water.
		Headless.stand(red, 2000);
		w.fire(7, -45, 100);
		runUntil(() -> w.gs.army.activeSoldier != red, 600);
		// After red's shot the turn goes back to blue, to the soldier at index 2.
		assertSame(w.gs.army.army.get(2), w.gs.army.activeSoldier);
	}

	@Test
	void theComputerPlaysRedItWaitsAimsSetsThePowerPicksAWeaponAndFires() {
		WeaponsTest w = new WeaponsTest();
		w.battle();
		// Zero players is written after the battle was built, and computerControlled() below must
		// still report true.
		Gdx.app.getPreferences("options").putInteger("numPlayers", 0).flush();
		Headless.stand(w.enemy, 2000);
		w.enemy.facing = SoldierFacing.LEFT;
		w.fire(7, -90, 100);
		runUntil(() -> w.gs.army.activeSoldier == w.enemy && w.gs.pg.scroll == PlaygroundState.PLAYER_CONTROLLED, 1000);
		assertTrue(w.gs.hud.computerControlled());
		Headless.frames(Headless.game, 30);
		// The AI passes through WAITING, SETTING_POWER, SETTING_WEAPON and back to NONE, and each
		// stage is checked once it is reached.
		assertEquals(AiState.WAITING, w.gs.hud.aiState);
		runUntil(() -> w.gs.hud.aiState == AiState.SETTING_POWER, 600);
		// Reaching SETTING_POWER means the aim is done, so the shown angle must match the AI's
		// target within 0.1 degree.
		assertEquals(w.gs.hud.aiAimAngle, w.gs.hud.aimAngle, 0.1);
		runUntil(() -> w.gs.hud.aiState == AiState.SETTING_WEAPON, 600);
		assertEquals(w.gs.hud.aiAimPower, w.gs.hud.slider.getValue(), 0.1);
		int weapon = w.gs.hud.aiWeapon;
		int count = w.gs.hud.weaponRed[weapon].count;
		runUntil(() -> w.gs.hud.aiState == AiState.NONE, 600);
		assertEquals(weapon, w.gs.hud.weaponRedIndex);
		// Firing spends exactly one round of the weapon the AI chose.
		assertEquals(count - 1, w.gs.hud.weaponRed[weapon].count);
	}

	@Test
	void aComputerSoldierWithNoShotTeleportsOnceAndSpendsTheTeleport() {
		WeaponsTest w = new WeaponsTest();
		w.battle();
		Gdx.app.getPreferences("options").putInteger("numPlayers", 0).flush();
		// Red in a closed cave under the ground, with no laser: no shot leaves it.
		w.gs.pg.hole(2000, 300, 40);
		Headless.stand(w.enemy, 2000);
		// y 261 puts red just above the floor of the cave carved around (2000, 300) with radius
		// 40, whose floor is at 260.
		w.enemy.sprite.y = 261;
		w.gs.hud.weaponRed[9].count = 0;
		int teleports = w.gs.hud.weaponRed[10].count;
		w.fire(7, -90, 100);
		// Rising above y 350 means red left the cave, which only the teleport allows here; one
		// teleport is spent and the AI is idle before the turn passes to blue.
		runUntil(() -> w.enemy.sprite.y > 350, 2000);
		assertEquals(teleports - 1, w.gs.hud.weaponRed[10].count);
		assertEquals(AiState.NONE, w.gs.hud.aiState);
		runUntil(() -> w.gs.army.activeSoldier.side == SoldierSide.BLUE, 300);
	}

	@Test
	void theCameraFollowsTheBulletThenTheNextSoldierWithinTheLandscape() {
		WeaponsTest w = new WeaponsTest();
		w.battle();
		GameScreen gs = w.gs;
		// Starting at x 1500 leaves room to watch the camera chase the bullet rightward past 1700.
		gs.camera.position.x = 1500;
		w.fire(4, 60, 100);
		Bullet bullet = gs.bullets.bullets.first();
		Headless.frames(Headless.game, 60);
		assertEquals(PlaygroundState.TRACING_BULLET, gs.pg.scroll);
		// The camera lags behind the bullet: it has moved on but still sits left of it.
		assertTrue(gs.camera.position.x > 1700 && gs.camera.position.x < bullet.sprite.x);
		runUntil(() -> gs.army.activeSoldier != w.shooter, 1200);
		runUntil(() -> gs.pg.scroll == PlaygroundState.PLAYER_CONTROLLED, 1000);
		float half = gs.camera.viewportWidth / 2 * gs.camera.zoom;
		// Once control returns, the camera centres on the soldier but is clamped so the view stays
		// inside the 3840 px wide landscape; half is the visible half width at the current zoom.
		assertEquals(Math.min(Math.max(gs.army.activeSoldier.sprite.x, half), 3840 - half), gs.camera.position.x, 1);

		// A pan far past the edges combined with zoom 5 must be pulled back: zoom is capped at 1.5
		// and the view is pushed against the left edge and the 1080 px top.
		gs.pg.panned(100000, -100000);
		gs.pg.zoom = 5;
		Headless.frames(Headless.game, 120);
		assertEquals(1.5f, gs.pg.zoom);
		assertEquals(gs.camera.viewportWidth / 2 * gs.camera.zoom, gs.camera.position.x, 0.01);
		assertEquals(1080 - gs.camera.viewportHeight / 2 * gs.camera.zoom, gs.camera.position.y, 0.01);
		gs.pg.zoom = 0.1f;
		Headless.frames(Headless.game, 1);
		// Zoom also has a floor of 0.4, applied within a single frame.
		assertEquals(0.4f, gs.pg.zoom);
	}

	@Test
	void pausingSavesTheTerrainAndResumingRestoresIt() {
		// Pausing writes the terrain to the external file current.cim and resuming reads it back,
		// so the hole stays empty and the ground 40 px below it stays solid; disposing the screen
		// deletes the file.
		GameScreen gs = Headless.battle(ApplicationType.HeadlessDesktop, 1);
		gs.pg.hole(1900, 380, 20);
		Headless.game.pause();
		assertTrue(Gdx.files.external("current.cim").exists());
		Headless.game.resume();
		assertTrue(gs.pg.isEmpty(1900, 380));
		assertFalse(gs.pg.isEmpty(1900, 340));
		Headless.frames(Headless.game, 2);
		gs.dispose();
		assertFalse(Gdx.files.external("current.cim").exists());
	}

	@Test
	void eachLevelPlacesOneOfThePositionsOfEachExtraObject() {
		// For level i each object's two possible x positions shift by a fixed step, and exactly
		// one spot of each pair must be solid at y 440, whichever was picked.
		for (int level = 1; level <= 3; level++) {
			GameScreen gs = battle("map", level);
			assertEquals(level, gs.pg.level);
			int i = level - 1;
			// The rock and the crate of additionalObjects/level(i).txt, top at y 450.
			assertNotEquals(gs.pg.isEmpty(610 + 200 * i, 440), gs.pg.isEmpty(2210 + 150 * i, 440));
			assertNotEquals(gs.pg.isEmpty(1310 + 100 * i, 440), gs.pg.isEmpty(3010 - 100 * i, 440));
			gs.dispose();
		}
	}

	@Test
	void theArmingLevelSetsTheWeaponCounts() {
		// Arming 3 lies past the menu's range of 0 to 2 and gives fixed counts, with everything
		// but the rifle adding up to 40; below 3 the other weapons stay between 3 and (arming + 1)
		// * 10 + 3, for example at most 33 for arming 2.
		for (int arming = 0; arming <= 3; arming++) {
			GameScreen gs = battle("arming", arming);
			for (WeaponItem[] side : new WeaponItem[][] { gs.hud.weaponBlue, gs.hud.weaponRed }) {
				int others = 0;
				for (WeaponItem w : side)
					others += w.count;
				// others leaves out the rifle at index 7.
				others -= side[7].count;
				if (arming < 3) {
					// The random draws, one teleport and two lasers; the rifle is set to 99.
					assertEquals(99, side[7].count);
					assertTrue(side[10].count >= 1 && side[9].count >= 2);
					assertTrue(others >= 3 && others <= (arming + 1) * 10 + 3);
				} else
					assertEquals(99 + 40, others + side[7].count);
			}
			gs.dispose();
		}
	}
}
