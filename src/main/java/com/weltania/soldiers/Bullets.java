/*
 * Keeps the list of projectiles in flight and a fixed set of BulletFeature presets, built once
 * from the texture atlas. add turns a weapon type into one or more Bullet objects, points the
 * playground camera at the first one and plays a launch sound; LASER instead places explosions
 * along a line straight away. calc advances every bullet through Bullet.calc, spawns trail smoke
 * using the frame delta time, and drops finished bullets. When the last bullet goes, it switches
 * the playground to PAUSE. remove hands the camera to the next bullet that has started moving, and
 * removeWaiting flags unstarted bullets so a later calc drops them.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class Bullets {

	/**
	 * A shotgun shot is 10 pellets, each turned by a random offset in [-6, 6) degrees
	 * (SHOTGUN_OFFSET / 2 either way), e.g. aim 45 spreads pellets over [39, 51).
	 */
	private static final int SHOTGUN_BULLET_COUNT = 10;
	private static final float SHOTGUN_OFFSET = 12;
	/**
	 * A minigun burst is 25 bullets, each built from its own preset in feature_minigun.
	 */
	static final int MINIGUN_BULLETS = 25;
	/**
	 * 36 steps of 10 degrees cover the full circle; ANGLE_DIST and ANGLE_DIST2 are the radii for
	 * preCalcs and preCalcs2.
	 */
	static final int ANGLE_STEP = 10;
	static final float ANGLE_DIST = 5f;
	static final float ANGLE_DIST2 = 8f;

	static final int SAFE_SHOOTER_DISTANCE = 3;

	/**
	 * One preset per burst bullet; they differ only in the last constructor argument, which is the
	 * index times 100 (bullet 3 gets 300).
	 */
	BulletFeature[] feature_minigun = new BulletFeature[MINIGUN_BULLETS];

	/**
	 * Integer offsets on circles of radius 5 and 8, indexed by angle / 10, with x from sin and y
	 * from cos, so index 0 is (0, 5) and index 9 is (5, 0) in preCalcs.
	 */
	public IntVector2D[] preCalcs = new IntVector2D[36];
	public IntVector2D[] preCalcs2 = new IntVector2D[36];

	Sounds sounds;

	TextureRegion[] smoke;
	TextureRegion[] smokeS, ricochet, explosionSmall, explosionMiddle, tracer;
	/**
	 * Initial capacity 20; the Array grows past that as needed.
	 */
	Array<Bullet> bullets;
	TextureRegion overfly;
	Sprites sprites;
	Playground pg;
	BulletFeature feature_bazooka, feature_cluster,
			feature_bullet, feature_simple_ricochet, feature_cluster_ricochet,
			feature_shotgun, feature_granade, feature_granade_cluster,
			feature_air_tracer, feature_strike, feature_laser;
	Army army;

	public Bullets(TextureAtlas textureAtlas, Sprites sprites, Playground pg,
			Army army, Sounds snds) {
		this.sounds = snds;

		precalcAnglePoints();

		smoke = new TextureRegion[] { textureAtlas.findRegion("smoke0"),
				textureAtlas.findRegion("smoke1"),
				textureAtlas.findRegion("smoke2"),
				textureAtlas.findRegion("smoke3"),
				textureAtlas.findRegion("smoke4") };

		smokeS = new TextureRegion[] { textureAtlas.findRegion("smokeS0"),
				textureAtlas.findRegion("smokeS1") };

		this.bullets = new Array<Bullet>(20);
		explosionSmall = new TextureRegion[] {
				textureAtlas.findRegion("exs0"), textureAtlas.findRegion("exs1"),
				textureAtlas.findRegion("exs2"), textureAtlas.findRegion("exs3"),
				textureAtlas.findRegion("exs4"), textureAtlas.findRegion("exs5"),
				textureAtlas.findRegion("exs6"), textureAtlas.findRegion("exs7"),
				textureAtlas.findRegion("exs8") };

		explosionMiddle = new TextureRegion[] {
				textureAtlas.findRegion("ex0"), textureAtlas.findRegion("ex1"),
				textureAtlas.findRegion("ex2"), textureAtlas.findRegion("ex3"),
				textureAtlas.findRegion("ex4"), textureAtlas.findRegion("ex5"),
				textureAtlas.findRegion("ex6"), textureAtlas.findRegion("ex7"),
				textureAtlas.findRegion("ex8"), textureAtlas.findRegion("ex9"),
				textureAtlas.findRegion("ex10"), textureAtlas.findRegion("ex11"),
				textureAtlas.findRegion("ex12"), textureAtlas.findRegion("ex13"),
				textureAtlas.findRegion("ex14"), textureAtlas.findRegion("ex15") };
		// Holds the same five smoke regions as smoke, but as a separate array.
		ricochet = new TextureRegion[] { textureAtlas.findRegion("smoke0"),
				textureAtlas.findRegion("smoke1"),
				textureAtlas.findRegion("smoke2"),
				textureAtlas.findRegion("smoke3"),
				textureAtlas.findRegion("smoke4") };

		// 19 frames: on/off blinking first, then tracer-1 to tracer-5 at the end; tracer[1] is a
		// tracer-off region, used below as the air tracer's own image.
		tracer = new TextureRegion[] { textureAtlas.findRegion("tracer-on"),
				textureAtlas.findRegion("tracer-off"),
				textureAtlas.findRegion("tracer-off"),
				textureAtlas.findRegion("tracer-on"),
				textureAtlas.findRegion("tracer-off"),
				textureAtlas.findRegion("tracer-off"),
				textureAtlas.findRegion("tracer-on"),
				textureAtlas.findRegion("tracer-off"),
				textureAtlas.findRegion("tracer-off"),
				textureAtlas.findRegion("tracer-on"),
				textureAtlas.findRegion("tracer-off"),
				textureAtlas.findRegion("tracer-off"),
				textureAtlas.findRegion("tracer-off"),
				textureAtlas.findRegion("tracer-off"),
				textureAtlas.findRegion("tracer-1"),
				textureAtlas.findRegion("tracer-2"),
				textureAtlas.findRegion("tracer-3"),
				textureAtlas.findRegion("tracer-4"),
				textureAtlas.findRegion("tracer-5"), };

		overfly = textureAtlas.findRegion("overfly");

		// Presets that name a second BulletType (RICOCHET or CLUSTER_RICOCHET) pair it with a
		// following number of 30, 15 or 20; the presets for ricochet pieces pass null and 0 there.
		feature_bazooka = new BulletFeature(BulletType.BAZOOKA,
				textureAtlas.findRegion("bullet-bazooka"), 1000, 30f, 100000,
				true, true, explosionMiddle, 10f, smoke,
				BulletType.RICOCHET, 30, 0, SoundType.EXPLOSION2, 2000, 0);

		feature_cluster = new BulletFeature(BulletType.BAZOOKA_CLUSTER,
				textureAtlas.findRegion("bullet-bazooka"), 1000, 30f, 100000,
				true, true, explosionMiddle, 10f, smoke,
				BulletType.CLUSTER_RICOCHET, 15, 0, SoundType.EXPLOSION1,
				2000, 0);

		feature_bullet = new BulletFeature(BulletType.BULLET,
				textureAtlas.findRegion("bullet"), 1000, 5, 70000, true, true,
				ricochet, 10, smokeS, null, 0, 0, SoundType.BULLET_HIT, 2000,
				0);

		feature_simple_ricochet = new BulletFeature(BulletType.RICOCHET,
				textureAtlas.findRegion("bullet-ricochet"), 1000, 0, 8000, true,
				false, ricochet, 10, null, null, 0, 0, SoundType.DROP, 2000, 0);

		feature_cluster_ricochet = new BulletFeature(BulletType.BAZOOKA_CLUSTER,
				textureAtlas.findRegion("bullet-ricochet"), 1000, 10, 13000, true,
				true, explosionSmall, 10, smokeS, null, 0, 0, SoundType.EXPLOSION3, 2000,
				0);

		feature_shotgun = new BulletFeature(BulletType.SHOTGUN,
				textureAtlas.findRegion("bullet"), 1000, 3, 4000, true, true,
				ricochet, 10, null, null, 0, 0, SoundType.BULLET_HIT, 2000, 0);

		feature_granade = new BulletFeature(BulletType.GRANADE,
				textureAtlas.findRegion("bullet-granade"), 1000, 30, 100000,
				true, true, explosionMiddle, 10, smokeS,
				BulletType.RICOCHET, 20, 7000, SoundType.EXPLOSION2, 2000, 0);

		feature_granade_cluster = new BulletFeature(BulletType.GRANADE_CLUSTER,
				textureAtlas.findRegion("bullet-cluster"), 1000, 30, 100000,
				true, true, explosionMiddle, 10, smokeS,
				BulletType.CLUSTER_RICOCHET, 20, 7000, SoundType.EXPLOSION1, 2000,
				0);

		feature_air_tracer = new BulletFeature(BulletType.AIR_TRACER,
				tracer[1], 1000, 0, 0, false, false, tracer, 4f, smokeS, null,
				0, 0, SoundType.AIRSTRIKE, 0, 0);

		feature_strike = new BulletFeature(BulletType.AIRSTRIKE,
				textureAtlas.findRegion("bullet-bazooka"), 1000, 30, 40000,
				true, true, explosionMiddle, 10, smoke, BulletType.RICOCHET,
				30, 0, SoundType.EXPLOSION2, 3000, 4000);

		feature_laser = new BulletFeature(BulletType.LASER,
				textureAtlas.findRegion("bullet-bazooka"), 1000, 50, 7000,
				true, true, explosionMiddle, 10, smoke, BulletType.RICOCHET, 30,
				0, SoundType.EXPLOSION2, 3000, 4000);

		for (int i = 0; i < MINIGUN_BULLETS; i++) {
			feature_minigun[i] = new BulletFeature(BulletType.BULLET,
					textureAtlas.findRegion("bullet"), 1000, 5, 40000, true,
					true, ricochet, 10, smokeS, null, 0, 0,
					SoundType.BULLET_HIT, 2000, i * 100);
		}
		this.sprites = sprites;
		this.pg = pg;
		this.army = army;
	}

	/**
	 * Dispatches on type; most cases build one Bullet from the matching preset, call pg.follow on
	 * it and add it to bullets. SHOTGUN ignores force and uses a fixed 100. Any type without its
	 * own case falls to default: a bazooka preset with no camera follow and no sound.
	 */
	public void add(BulletType type, float x, float y, float angle, float force) {
		Bullet b;
		float twitch;
		Sprite spr;
		
		switch (type) {
		// Airstrike bullets get no overfly region, no camera follow and no launch sound.
		case AIRSTRIKE:
			b = new Bullet(sprites, feature_strike, x, y, angle, force, null);
			bullets.add(b);
			break;

		case BAZOOKA:
			b = new Bullet(sprites, feature_bazooka, x, y, angle, force, overfly);
			pg.follow(PlaygroundState.TRACING_BULLET, b.sprite);
			bullets.add(b);
			sounds.Play(SoundType.LAUNCH);
			break;

		// Ricochet pieces are added silently, without moving the camera.
		case RICOCHET:
			b = new Bullet(sprites, feature_simple_ricochet, x, y, angle, force,
					null);
			bullets.add(b);
			break;
		case CLUSTER_RICOCHET:
			b = new Bullet(sprites, feature_cluster_ricochet, x, y, angle, force,
					null);
			bullets.add(b);
			break;

		case BULLET:
			b = new Bullet(sprites, feature_bullet, x, y, angle, force,
					overfly);
			pg.follow(PlaygroundState.TRACING_BULLET, b.sprite);
			bullets.add(b);
			sounds.Play(SoundType.M16);
			break;

		case BAZOOKA_CLUSTER:
			b = new Bullet(sprites, feature_cluster, x, y, angle, force, overfly);
			pg.follow(PlaygroundState.TRACING_BULLET, b.sprite);
			bullets.add(b);
			sounds.Play(SoundType.LAUNCH);
			break;

		case SHOTGUN:
			for (int i = 0; i < SHOTGUN_BULLET_COUNT; i++) {
				b = new Bullet(sprites, feature_shotgun, x, y, (float) (angle
						+ (Math.random() * SHOTGUN_OFFSET - SHOTGUN_OFFSET / 2)), 100,
						null);
				// Only the first pellet is followed, so there is one follow call per shot rather
				// than ten.
				if (i == 0)
					pg.follow(PlaygroundState.TRACING_BULLET, b.sprite);
				bullets.add(b);
			}

			sounds.Play(SoundType.SHOTGUN);
			break;

		case GRANADE:
			b = new Bullet(sprites, feature_granade, x, y, angle, force,
					overfly);
			pg.follow(PlaygroundState.TRACING_BULLET, b.sprite);
			bullets.add(b);
			sounds.Play(SoundType.THROW);
			break;

		case GRANADE_CLUSTER:
			b = new Bullet(sprites, feature_granade_cluster, x, y, angle,
					force, overfly);
			pg.follow(PlaygroundState.TRACING_BULLET, b.sprite);
			bullets.add(b);
			sounds.Play(SoundType.THROW);
			break;

		case AIR_TRACER:
			b = new Bullet(sprites, feature_air_tracer, x, y, angle, force,
					overfly);
			pg.follow(PlaygroundState.TRACING_BULLET, b.sprite);
			bullets.add(b);
			sounds.Play(SoundType.M16);
			break;

		case MINIGUN:
			// twitch moves one degree per bullet: down when angle is in (0, 180), up otherwise.
			// Bullet i is offset by i + 1 degrees plus up to half a degree of noise, e.g. angle 90
			// fans from about 89 down to 65.
			twitch = 0;
			for (int i = 0; i < MINIGUN_BULLETS; i++) {

				if (angle > 0 && angle < 180)
					twitch--;
				else
					twitch++;
				b = new Bullet(sprites, feature_minigun[i], x, y,
						angle + twitch + (float) (Math.random() - 0.5), force,
						overfly);
				if (i == 0)
					pg.follow(PlaygroundState.TRACING_BULLET, b.sprite);
				bullets.add(b);
			}
			sounds.Play(SoundType.MINIGUN);
			break;

		// The laser creates no Bullet. It steps along the beam every 40 units up to LASER_RANGE,
		// with x from sin and y from cos, so angle 90 runs along +x through (x+40, y), (x+60, y)
		// and so on.
		case LASER:
			double rad = Math.toRadians(angle);
			double cosf = Math.cos(rad), sinf = Math.sin(rad);
			for (int i = 0; i < Playground.LASER_RANGE; i += 40) {
				float x1 = (float) (x + i * sinf), y1 = (float) (y + i * cosf), x2 = (float) (x
						+ (i + 20) * sinf), y2 = (float) (y + (i + 20) * cosf);

				// The sprite starts on the first small-explosion frame, and animStart then
				// switches it to the explosionMiddle frames.
				spr = new Sprite(explosionSmall[0], x1, y1,
						explosionSmall[0].getRegionWidth(),
						explosionSmall[0].getRegionHeight(), null);

				spr.animStart(explosionMiddle, 30, false, true);
				sprites.add(spr);

				// i is always a multiple of 40, so this skips only i = 0: the shooter's own spot
				// gets the sprite but no explosion.
				if (i > 3) {
					army.explosion(x1, y1, feature_laser, this);
					army.explosion(x2, y2, feature_laser, this);

				}
			}
			// Because nothing is added to bullets, the laser leaves the camera follow state as it
			// was.
			break;


		default:
			b = new Bullet(sprites, feature_bazooka, x, y, angle, force, overfly);
			bullets.add(b);
			break;
		} 
	}

	/**
	 * A trail puff spawns with chance deltaTime * 60 per bullet per call: about 1 at 60 fps (delta
	 * near 1/60), and at 30 fps or slower it is at least 1, so every call spawns one.
	 */
	public void calc() {
		Sprite spr;
		if (bullets.size > 0) {
			// iterate backwards so removing does not skip elements
			for (int i = bullets.size - 1; i >= 0; i--) {
				Bullet b = bullets.get(i);
				if (b.startedMoving() && b.feature.trail != null
						&& Math.random() < Gdx.graphics.getDeltaTime() * 60) {
					spr = new Sprite(b.feature.trail[0], b.sprite.x,
							b.sprite.y, b.feature.trail[0].getRegionWidth() / 2,
							b.feature.trail[0].getRegionHeight() / 2, null);
					spr.animStart(b.feature.trail, 20, true, true);
					sprites.add(spr);
				}
				// remove works by value, and since the loop runs backwards, taking out element i
				// leaves every lower index valid.
				if (b.calc(pg, army, sprites, this, sounds))
					remove(b);
				if (b.toRemove)
					remove(b);
			}

			// This fires only on the change from some bullets to none, because the whole block is
			// skipped when the list was already empty.
			if (bullets.size == 0) {
				pg.follow(PlaygroundState.PAUSE, null);
			}
		}
	}

	/**
	 * After dropping the bullet and its sprite, the camera moves to the first remaining bullet, in
	 * list order, that has started moving. If none has started, the follow target stays unchanged.
	 */
	public void remove(Bullet b) {
		sprites.remove(b.sprite);
		bullets.removeValue(b, true);
		Bullet c;
		if (bullets.size > 0) {
			for (int i = 0; i < bullets.size; i++) {
				c = bullets.get(i);
				if (c.startedMoving()) {
					pg.follow(PlaygroundState.TRACING_BULLET, c.sprite);
					break;
				}
			}
		}
	}

	/**
	 * Clears bullets and their sprites without touching the camera follow state or pausing.
	 */
	public void removeAll() {
		// iterate backwards so removing does not skip elements
		for (int i = bullets.size - 1; i >= 0; i--) {
			Bullet b = bullets.get(i);
			sprites.remove(b.sprite);
			bullets.removeIndex(i);
		}
	}
	
	/**
	 * Unstarted bullets are only flagged here; the next calc removes them through toRemove. The
	 * minigun sound stop and the 3000 delay happen only when the list is non-empty.
	 */
	public void removeWaiting() {
		Bullet c;
		if (bullets.size > 0) {
			for (int i = 0; i < bullets.size; i++) {
				c = bullets.get(i);
				if (!c.startedMoving()) {
					c.toRemove = true;
				}
			}
			// stop the minigun sound
			sounds.stopMinigun();
			pg.delay(3000);
		}

	}

	/**
	 * The int cast truncates toward zero, e.g. index 3 (30 degrees) gives (2, 4) at radius 5 (2.5
	 * and 4.33) and (4, 6) at radius 8 (4 and 6.93).
	 */
	public void precalcAnglePoints() {
		int i;
		for (i = 0; i < 36; i++) {
			preCalcs[i] = new IntVector2D((int) (Math.sin(Math.toRadians(i
					* ANGLE_STEP)) * ANGLE_DIST),
					(int) (Math.cos(Math.toRadians(i * ANGLE_STEP)) * ANGLE_DIST));
		}
		for (i = 0; i < 36; i++) {
			preCalcs2[i] = new IntVector2D((int) (Math.sin(Math.toRadians(i
					* ANGLE_STEP)) * ANGLE_DIST2),
					(int) (Math.cos(Math.toRadians(i * ANGLE_STEP)) * ANGLE_DIST2));
		}
	}
}
