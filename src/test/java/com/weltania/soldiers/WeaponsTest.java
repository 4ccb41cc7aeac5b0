/*
 * Drives a headless battle to check what each weapon does once fired. battle() places the active
 * soldier and makes every weapon usable; fire() aims, sets the power slider and presses Space
 * through the input processor; count() tallies live bullets by feature. Each test then advances
 * frames and checks bullets, played sounds, terrain cells and the enemy's energy or state.
 */
package com.weltania.soldiers;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Input.Keys;
import org.junit.jupiter.api.Test;

/** Firing each kind of weapon from the blue soldier at x 1500, with Space as on the desktop. */
class WeaponsTest {

	GameScreen gs;
	Soldier shooter, enemy;

	void battle() {
		gs = Headless.battle(ApplicationType.Desktop, 1);
		Headless.aside(gs);
		shooter = gs.army.activeSoldier;
		enemy = gs.army.army.get(1);
		Headless.stand(shooter, 1500);
		// Both teams get the blue count, raised to at least 1, so any weapon can fire from either
		// side. A blue count of 0 becomes 1 for both teams.
		for (int i = 0; i < 11; i++)
			gs.hud.weaponBlue[i].count = gs.hud.weaponRed[i].count = Math.max(gs.hud.weaponBlue[i].count, 1);
	}

	void fire(int weapon, float angle, float power) {
		// Follow mode is set before each shot so the HUD takes the Space press as a
		// player-controlled shot.
		gs.pg.follow(PlaygroundState.PLAYER_CONTROLLED, null);
		// Both indices are set, so the shot uses the chosen weapon whichever team has the turn.
		gs.hud.weaponBlueIndex = gs.hud.weaponRedIndex = weapon;
		gs.hud.aimAngle = angle;
		gs.hud.slider.setValue(power);
		KeyboardTest.press(Headless.input.processor, Keys.SPACE);
	}

	/**
	 * Linear scan, so the result counts every live bullet carrying this feature, including bullets
	 * left over from earlier shots.
	 */
	int count(BulletFeature feature) {
		int n = 0;
		for (Bullet b : gs.bullets.bullets)
			if (b.feature == feature)
				n++;
		return n;
	}

	@Test
	void theRifleKillsTheEnemyInItsPathAndTheShotgunAndMinigunFireVolleys() {
		battle();
		Headless.stand(enemy, 1700);
		fire(7, 90, 100);
		// The rifle's count must have dropped by exactly one from a single shot.
		assertEquals(98, gs.hud.weaponBlue[7].count);
		Headless.frames(Headless.game, 30);
		assertEquals(0, enemy.energy);
		assertEquals(1, Headless.played("hit"));

		fire(6, 90, 100);
		assertEquals(10, count(gs.bullets.feature_shotgun));
		assertEquals(1, Headless.played("shotgun"));
		// Clearing the shotgun pellets leaves the 25 in the next check as minigun bullets only.
		gs.bullets.removeAll();
		fire(1, 90, 100);
		assertEquals(25, gs.bullets.bullets.size);
		assertEquals(1, Headless.played("minigun"));
		// Each minigun bullet starts 100 ms after the one before.
		Headless.frames(Headless.game, 3);
		int started = 0;
		for (Bullet b : gs.bullets.bullets)
			if (b.startedMoving())
				started++;
		assertEquals(1, started);
	}

	@Test
	void grenadesBounceThenGoOffOnTheirTimer() {
		battle();
		// Each lands after about 5.4 s, bounces once and is still in the air at 7 s.
		fire(0, 15, 70);
		fire(8, -15, 70);
		// 360 frames are six seconds: past the landing and bounce, but before either timer runs
		// out.
		Headless.frames(Headless.game, 60 * 6);
		assertTrue(Headless.played("bounce1") + Headless.played("bounce2") > 0);
		assertEquals(1, count(gs.bullets.feature_granade));
		assertEquals(1, count(gs.bullets.feature_granade_cluster));
		// After 70 more frames, about 7.2 s in, each grenade has burst into 20 fragments.
		Headless.frames(Headless.game, 70);
		assertEquals(0, count(gs.bullets.feature_granade));
		assertEquals(20, count(gs.bullets.feature_simple_ricochet));
		assertEquals(20, count(gs.bullets.feature_cluster_ricochet));
	}

	@Test
	void aBazookaCratersTheGroundHurtsAndThrowsTheSoldierNearItAndScattersFragments() {
		battle();
		Headless.stand(enemy, 1720);
		fire(4, 100, 100);
		// Stepping one frame at a time stops in the frame the rocket vanishes, so the fragments
		// are counted before any disappear.
		for (int i = 0; i < 60 && count(gs.bullets.feature_bazooka) == 1; i++)
			Headless.frames(Headless.game, 1);
		assertEquals(30, count(gs.bullets.feature_simple_ricochet));
		assertEquals(1, Headless.played("explosion2"));
		assertTrue(gs.pg.isEmpty(1700, 390));
		assertTrue(enemy.energy < 100 && enemy.energy > 0);
		assertEquals(SoldierState.FLYING, enemy.state);
		assertTrue(enemy.vX > 0 && enemy.vY > 0);

		gs.bullets.removeAll();
		fire(5, 100, 100);
		for (int i = 0; i < 60 && count(gs.bullets.feature_cluster) == 1; i++)
			Headless.frames(Headless.game, 1);
		assertEquals(15, count(gs.bullets.feature_cluster_ricochet));
	}

	@Test
	void theAirStrikeTracerCallsSixStrikeBulletsFromOneSide() {
		battle();
		fire(2, 100, 100);
		// Waits up to a second for the tracer to call in the strike.
		for (int i = 0; i < 60 && count(gs.bullets.feature_strike) == 0; i++)
			Headless.frames(Headless.game, 1);
		assertEquals(6, count(gs.bullets.feature_strike));
		Bullet first = gs.bullets.bullets.first();
		for (Bullet b : gs.bullets.bullets) {
			assertEquals(first.angle, b.angle);
			// Aimed at 90 degrees the strike comes from left of x 1700; at any other angle, from
			// the right.
			assertEquals(first.angle == 90 ? -1 : 1, Math.signum(b.sprite.x - 1700));
		}
	}

	@Test
	void theWallIsStampedIntoTheTerrain() {
		battle();
		// Aimed to the right, the plank lies level where the HUD shows it, 35 px above the feet.
		assertTrue(gs.pg.isEmpty(1560, 436));
		fire(3, 90, 100);
		assertFalse(gs.pg.isEmpty(1560, 436));
		// Being solid at both 1420 and 1560 but open 21 px above and 19 px below shows a thin,
		// wide plank.
		assertFalse(gs.pg.isEmpty(1420, 436));
		assertTrue(gs.pg.isEmpty(1560, 415));
		assertTrue(gs.pg.isEmpty(1560, 455));
		assertEquals(1, Headless.played("wall"));
		assertEquals(PlaygroundState.PAUSE, gs.pg.scroll);
	}

	@Test
	void theLaserCarvesABeamAndHitsTheSoldierInIt() {
		battle();
		Headless.stand(enemy, 1700);
		assertFalse(gs.pg.isEmpty(1924, 385));
		fire(9, 95, 100);
		// This cell was solid before the shot, so only the beam can have emptied it.
		assertTrue(gs.pg.isEmpty(1924, 385));
		assertTrue(enemy.energy < 100);
		assertEquals(1, Headless.played("laser"));
		assertEquals(0, gs.bullets.bullets.size);
	}

	@Test
	void anEmptyWeaponAndTheTeleportOnlyPlayTheFailureSound() {
		battle();
		gs.hud.weaponBlue[4].count = 0;
		fire(4, 90, 100);
		assertEquals(1, Headless.played("failed"));
		// The teleport fails like the empty bazooka, and neither shot leaves a bullet.
		fire(10, 90, 100);
		assertEquals(2, Headless.played("failed"));
		assertEquals(0, gs.bullets.bullets.size);
		assertEquals(0, gs.hud.weaponBlue[4].count);
	}
}
