package com.weltania.soldiers;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class BulletFeature {									// --- by description/type know all features of each bullet

	// ---------------------------------------- BULLET struct ---------------------------
	public BulletType type;
	/**
	 * The constructor never sets thumbnail, so it stays null until assigned directly.
	 */
	public TextureRegion thumbnail;								// image for bullet selector
	public TextureRegion image;									// texture for normal bullet
	/**
	 * This is the launch speed at strength 100; the bullet scales it by strength/100.
	 */
	public float speed;
	public float holeRadius;
	public float damage;
	public boolean explosive;
	public boolean smoke;
	public TextureRegion[] explosion; 							// leave it NULL if nothing to explode
	public float explosionAdvance;
	public TextureRegion[] trail;
	public BulletType ricochet;									// bullet type spawned on explosion
	/**
	 * Number of ricochet bullets spawned on explosion. It is ignored when ricochet is null.
	 */
	public int ricochetCount;
	public int bouncingTime = 0;								// ms until a bouncing bullet detonates; 0 = explodes on hit
	public SoundType explosionSound;

	// ------------------------------------------ AUXILIARY -----------------------------------------------
	public long explosionDelay;

	/**
	 * Milliseconds after creation before the bullet starts moving.
	 */
	public long startDelay;

	// ===================================================================================================
	public BulletFeature (BulletType type, TextureRegion image, float speed, float holeRadius, float damage, boolean explosive, boolean smoke, TextureRegion[] explosion, float explosionAdvance, TextureRegion[] trail, BulletType ricochet, int ricochetCount, int bouncingTime, SoundType explosionSound, long explosionDelay, long startDelay) {

		this.type = type;
		this.image = image;
		this.speed = speed;
		this.holeRadius = holeRadius;
		this.damage = damage;
		this.explosive = explosive;
		this.smoke = smoke;
		this.explosion = explosion;
		this.explosionAdvance = explosionAdvance;
		this.trail = trail;
		this.ricochet = ricochet;
		this.ricochetCount = ricochetCount;
		this.bouncingTime = bouncingTime;
		this.explosionSound = explosionSound;
		this.explosionDelay = explosionDelay;
		this.startDelay = startDelay;

	}

}
