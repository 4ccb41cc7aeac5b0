/*
 * Moves one projectile along its path and decides when it ends. The constructor turns an angle and
 * a strength into a velocity and puts a sprite on screen. calc then runs once per frame: it waits
 * for the start delay, applies gravity, and moves the sprite in 20 sub-steps. It explodes on
 * ground or soldier contact, or bounces off the ground if it is a bouncing type. explosion digs
 * the crater, damages soldiers, and spawns child bullets, airstrikes and the explosion animation.
 * A true return from calc means the bullet has finished.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.TimeUtils;

public class Bullet {

	final static int JAM = 15;												// after 15 bounces the bullet explodes
	final static float G = -250f;											// gravitation
	final static float REPEATER = 20.0f;									// movement sub-steps per frame
	/**
	 * The count must go over this value, so the bullet explodes on the 12th sub-step in a row that
	 * starts in solid ground.
	 */
	private final static int MAX_INSIDE_COUNT = 10;							// sub-steps inside the ground before the bullet explodes

	/**
	 * Each bullet keeps its own count, so bullets in open air do not reset it for one stuck in
	 * the ground.
	 */
	int insideCount = 0;

	BulletType ricochet;
	int bounceCount = 0;
	public boolean toRemove = false;
	long startMovingAt;
	/**
	 * Stays 0 for non-bouncing bullets, which turns timed detonation off.
	 */
	long detonateAt;
	BulletFeature feature;
	public float x;
	public float y;
	public float angle;
	float dX;
	float dY;
	Sprite sprite;

	// =====================================================================
	public Bullet (Sprites sprites, BulletFeature feature, float x, float y, float angle, float strength, TextureRegion overfly) {

		startMovingAt = TimeUtils.millis() + feature.startDelay;
		if (feature.bouncingTime != 0) detonateAt = TimeUtils.millis() + feature.bouncingTime;
		this.feature = feature;
		this.x = x;
		this.y = y;
		this.angle = angle;
		// The angle is measured from straight up, going clockwise: 0 points up and 90 points
		// right. With strength 50 and speed 400, the speed is 200; at angle 90 that gives dX=200
		// and dY≈0.
		dX = (float)((strength / 100f * feature.speed) * Math.sin (Math.toRadians (angle)));
		dY = (float)((strength / 100f * feature.speed) * Math.cos (Math.toRadians (angle)));
		sprite = new Sprite (feature.image, x, y, feature.image.getRegionWidth ()/2, feature.image.getRegionHeight()/2, overfly);
		sprite.animStop (feature.image);
		sprites.add (sprite);

	}
	// =====================================================================
	public boolean startedMoving () {

		return (TimeUtils.millis () >= startMovingAt);

	}
	// =====================================================================
	private void calcLaser () {
		
		
		
	}
	// =====================================================================
	public boolean calc (Playground pg, Army army, Sprites sprites, Bullets bullets, Sounds sounds) {

		// Laser bullets skip the flight model and report that they are done at once.
		if (feature.type == BulletType.LASER) {
			calcLaser ();
			return true;
		}

		// False while the start delay runs, so the bullet stays in play without moving.
		if (!startedMoving ()) return false;

		if (detonateAt != 0 && detonateAt < TimeUtils.millis ()) {
			explosion (pg, army, sprites, bullets, sounds);
			return true;
		}

		// Gravity is added once per frame, but position moves in REPEATER slices of dt/20 each.
		// This keeps a fast bullet from jumping over thin ground between frames.
		dY += G * Gdx.graphics.getDeltaTime();										// gravitation

		for (int j = 0; j < REPEATER; j++) {

			float oldX = sprite.x;
			float oldY = sprite.y;

			if (!pg.isEmpty ((int)sprite.x, (int)sprite.y)) {
				if (insideCount++ > MAX_INSIDE_COUNT) {
					explosion (pg, army, sprites, bullets, sounds);
					return true;
				}
			} else {
				insideCount = 0;
			}

			sprite.x += dX * Gdx.graphics.getDeltaTime() / REPEATER;		// calculate Bullet move ...
			sprite.y += dY * Gdx.graphics.getDeltaTime() / REPEATER;
			// atan2(dX, dY) uses the same up-is-zero convention as the constructor, so the
			// findPrev/findNext tables line up with the flight direction.
			angle = (float)Math.toDegrees (Math.atan2 (dX, dY));

			// ------------------------ Rotate bullet along its flight, or spin it when bouncing ----------
			if (feature.bouncingTime == 0)
				sprite.setAngle (angle);
			else
				sprite.setAngle (sprite.x * 1.7f);

			// Bullet fell into the water.
			if (sprite.y < 0) {
				sounds.Play (SoundType.WATER);
				// Falling into water ends the bullet with no explosion or crater.
				return true;
			}

			// Ground or soldier hit: explode, or bounce off the ground if it is a bouncing bullet.
			if (!pg.isEmpty ((int)sprite.x, (int)sprite.y) || army.checkHit ((int)sprite.x, (int)sprite.y)) {
				// A bouncing bullet that touches only a soldier, with empty ground, flies on.
				if (feature.bouncingTime == 0) { explosion (pg, army, sprites, bullets, sounds); return true; }
				if (!pg.isEmpty ((int)sprite.x, (int)sprite.y)) {
					IntVector2D prev = findPrev (bullets, pg);
					IntVector2D next = findNext (bullets, pg);
					// If the search finds no solid point, or both directions give the same point,
					// there is no surface line. In that case it tries the second table. If that
					// fails too, the bullet keeps its velocity for this sub-step.
					if (prev == null || next == null || (prev.x == next.x && prev.y == next.y)) {
						prev = findPrev2 (bullets, pg);
						next = findNext2 (bullets, pg);
						if (prev == null || next == null || (prev.x == next.x && prev.y == next.y)) return false;

							if (prev.x == next.x && prev.y == next.y) {
								explosion (pg, army, sprites, bullets, sounds);
								return true;
							}

					}

					// The surface is the line between the solid point found on each side of the
					// reverse flight direction. Both offsets are negated, which flips the normal's
					// direction but leaves the reflection unchanged.
					FloatVector2D ret = getRicochet (new FloatVector2D (dX, dY), new FloatVector2D (-prev.x, -prev.y), new FloatVector2D (-next.x, -next.y), 0.4f);	// <-- elasticity
					dX = ret.x;
					dY = ret.y;
					// Steps back to the last position before contact, so the next sub-step starts
					// out of the ground.
					sprite.x = oldX;
					sprite.y = oldY;
					sounds.Play (SoundType.BOUNCE);
					bounceCount++;

					if (bounceCount >= JAM) { explosion (pg, army, sprites, bullets, sounds); return true; }	// explode after "JAM" bounces

				}

			}

		}

		return false;
	}
	// =====================================================================
	private void explosion (Playground pg, Army army, Sprites sprites, Bullets bullets, Sounds sounds) {

		if (feature.explosionSound != null) sounds.Play (feature.explosionSound);
		// Child bullets start at the blast point, each with a random angle in -180..180 and a
		// strength of 0..30.
		if (feature.ricochet != null)
		for (int i = 0; i < feature.ricochetCount; i++)
			bullets.add (feature.ricochet,
					sprite.x,
					sprite.y,
					(float)(Math.random() * 360 - 180),
					(float)(Math.random () * 30));
		pg.hole ((int)sprite.x, (int)sprite.y, (int)feature.holeRadius);							// dig a crater
		army.explosion (sprite.x, sprite.y, feature, bullets);

		// Air tracer calls in an airstrike from a random side
		if (feature.type == BulletType.AIR_TRACER) {
			if (Math.random() > 0.5) {
				for (int i = 0; i < 6; i++) {
					// Six airstrike bullets start 700 px and more to one side, spaced 70 px apart
					// horizontally, 1080 px up and 20 px lower each. They fly toward the target:
					// 90 points right from the left side, and 270 points left from the right side.
					bullets.add (BulletType.AIRSTRIKE, sprite.x - i * 70 - 700, sprite.y + 1080 - i * 20, 90, 30);
				}
			} else {
				for (int i = 0; i < 6; i++) {
					bullets.add (BulletType.AIRSTRIKE, sprite.x + i * 70 + 700, sprite.y + 1080 - i * 20, 270, 30);
				}
			}
		}
		
		if (feature.explosion != null) {
			Sprite spr = new Sprite (feature.explosion[0], sprite.x, sprite.y, feature.explosion[0].getRegionWidth()/2, feature.explosion[0].getRegionHeight()/2, null);
			spr.animStart (feature.explosion, feature.explosionAdvance, true, true);
			sprites.add (spr);
		}
		// Bullets spawned above have already been added, so the playground delay only happens when
		// this bullet is the only one in the list.
		if (feature.explosionDelay != 0 && bullets.bullets.size == 1)
			pg.delay (feature.explosionDelay);

	}
	// =====================================================================
	private IntVector2D findPrev (Bullets bullets, Playground pg) {

		int startAngle;
		// (angle+180)/10 picks the table entry that points opposite to the flight direction. For
		// angle 90, the index is 27. The loops keep the index in 0..35.
		for (startAngle = (int)((angle + 180) / 10); startAngle < 0;) startAngle += 35;
		for (; startAngle > 35;) startAngle -= 35;

		for (int i = 0; i < 36; i++) {
			if (!pg.isEmpty ((int)(sprite.x + bullets.preCalcs[startAngle].x),
					(int)(sprite.y + bullets.preCalcs[startAngle].y))) {

				return bullets.preCalcs[startAngle];
			}
			// Searches downward through the 36 entries, wrapping from 0 to 35. It returns the
			// offset of the first solid sample, not an absolute point.
			if (--startAngle < 0) startAngle = 35;
		}

		return null;
	}
	// =====================================================================
	private IntVector2D findNext (Bullets bullets, Playground pg) {

		int startAngle;
		for (startAngle = (int)((angle + 180) / 10); startAngle < 0;) startAngle += 35;
		for (; startAngle > 35;) startAngle -= 35;

		for (int i = 0; i < 36; i++) {
			if (!pg.isEmpty ((int)(sprite.x + bullets.preCalcs[startAngle].x),
					(int)(sprite.y + bullets.preCalcs[startAngle].y))) {

				return bullets.preCalcs[startAngle];
			}
			// Same search as findPrev, but it goes upward and wraps from 35 to 0.
			if (++startAngle > 35) startAngle = 0;
		}

		return null;
	}
	// =====================================================================
	private IntVector2D findPrev2 (Bullets bullets, Playground pg) {

		int startAngle;
		for (startAngle = (int)((angle + 180) / 10); startAngle < 0;) startAngle += 35;

		for (; startAngle > 35;) startAngle -= 35;

		for (int i = 0; i < 36; i++) {
			// Uses the second offset table, preCalcs2, for the fallback search.
			if (!pg.isEmpty ((int)(sprite.x + bullets.preCalcs2[startAngle].x),
					(int)(sprite.y + bullets.preCalcs2[startAngle].y))) {

				return bullets.preCalcs2[startAngle];
			}
			if (--startAngle < 0) startAngle = 35;
		}

		return null;
	}
	// =====================================================================
	private IntVector2D findNext2 (Bullets bullets, Playground pg) {

		int startAngle;
		for (startAngle = (int)((angle + 180) / 10); startAngle < 0;) startAngle += 35;
		for (; startAngle > 35;) startAngle -= 35;

		for (int i = 0; i < 36; i++) {
			if (!pg.isEmpty ((int)(sprite.x + bullets.preCalcs2[startAngle].x),
					(int)(sprite.y + bullets.preCalcs2[startAngle].y))) {

				return bullets.preCalcs2[startAngle];
			}
			if (++startAngle > 35) startAngle = 0;
		}

		return null;
	}
	// =====================================================================
	// calculates reflection of the bullet velocity from a surface
	// pr		velocity of the bullet
	// g0/g1	two points on the surface
	// n		normal of the surface
	// e		elasticity value
	// r		reflected velocity
	//
	FloatVector2D getRicochet (FloatVector2D pr, FloatVector2D g0, FloatVector2D g1, float e) {

		// build normal from the surface points
		FloatVector2D n = new FloatVector2D (g1.x - g0.x, g1.y - g0.y);		// vector between g0 and g1
		// Rotating the surface vector by 90° gives the normal. Equal points give a zero length and
		// a NaN normal, which is why the caller rejects them.
		float temp = n.x;
		n.x = -n.y;
		n.y = temp;							// rotate to get the normal

		temp = (float)Math.sqrt (n.x * n.x + n.y * n.y);							// normalize normal
		n.x /= temp;
		n.y /= temp;

		// reflect velocity over surface
		temp = n.x * pr.x + n.y * pr.y;						// (n.p)
		// r = p − (1+e)(n·p)n. For a flat surface, g0=(0,0) and g1=(1,0), so n=(0,1); with
		// p=(10,-20) and e=0.4 this gives r=(10,8).
		temp *= (1.0f + e);
		FloatVector2D r = new FloatVector2D (pr.x - (n.x * temp), pr.y - (n.y * temp));	// back off by normal * elasticity

		return r;

	}
}
