/*
 * Loads every sound effect from the internal sounds folder in the constructor and plays them
 * through Play, selected by SoundType. STEP, OUCH and BOUNCE each have several variant clips, and
 * one variant is picked at random on each call. Every other type maps to a single clip. Pause
 * stops playback but keeps the clips loaded, while Dispose releases them, so Dispose must be the
 * last call on the object. stopMinigun is the only way shown to stop one clip on its own, which
 * matters because each play call starts a new instance of that clip.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

public class Sounds {
	/**
	 * The length of each variant array also sets the range of the random index in Play, so adding
	 * a variant means growing the array and loading the extra file.
	 */
	Sound[] step = new Sound[4];
	Sound[] ouch = new Sound[4];
	Sound[] bounce = new Sound[2];
	
	Sound ex1, ex2, ex3;
	Sound launch, drop, shotgun, thr, m16, bullet_hit, grunt, jumpDown, click, reload, water, airstrike, minigun, wall, laser, teleport, failed;
	
	Sound eatThis, hahaha, illGetYou, looser, takeThat, youFreak;
	
	public Sounds() {
		step[0] = Gdx.audio.newSound(Gdx.files.internal("sounds/step1.wav"));
		step[1] = Gdx.audio.newSound(Gdx.files.internal("sounds/step2.wav"));
		step[2] = Gdx.audio.newSound(Gdx.files.internal("sounds/step3.wav"));
		step[3] = Gdx.audio.newSound(Gdx.files.internal("sounds/step4.wav"));
		ouch[0] = Gdx.audio.newSound(Gdx.files.internal("sounds/ouch1.wav"));
		ouch[1] = Gdx.audio.newSound(Gdx.files.internal("sounds/ouch2.wav"));
		ouch[2] = Gdx.audio.newSound(Gdx.files.internal("sounds/ouch3.wav"));
		ouch[3] = Gdx.audio.newSound(Gdx.files.internal("sounds/ouch4.wav"));
		bounce[0] = Gdx.audio.newSound(Gdx.files.internal("sounds/bounce1.wav"));
		bounce[1] = Gdx.audio.newSound(Gdx.files.internal("sounds/bounce2.wav"));
		ex1 = Gdx.audio.newSound(Gdx.files.internal("sounds/explosion1.wav"));
		ex2 = Gdx.audio.newSound(Gdx.files.internal("sounds/explosion2.wav"));
		ex3 = Gdx.audio.newSound(Gdx.files.internal("sounds/explosion3.wav"));
		launch = Gdx.audio.newSound(Gdx.files.internal("sounds/launch.wav"));
		drop = Gdx.audio.newSound(Gdx.files.internal("sounds/drop.wav"));
		shotgun = Gdx.audio.newSound(Gdx.files.internal("sounds/shotgun.wav"));
		thr = Gdx.audio.newSound(Gdx.files.internal("sounds/throw.wav"));
		m16 = Gdx.audio.newSound(Gdx.files.internal("sounds/m16.wav"));
		bullet_hit = Gdx.audio.newSound(Gdx.files.internal("sounds/hit.wav"));
		grunt = Gdx.audio.newSound(Gdx.files.internal("sounds/grunt.wav"));
		jumpDown = Gdx.audio.newSound(Gdx.files.internal("sounds/jump-down.wav"));
		click = Gdx.audio.newSound(Gdx.files.internal("sounds/click.wav"));
		reload = Gdx.audio.newSound(Gdx.files.internal("sounds/reload.wav"));
		water = Gdx.audio.newSound(Gdx.files.internal("sounds/water.wav"));
		airstrike = Gdx.audio.newSound(Gdx.files.internal("sounds/airstrike.wav"));
		minigun = Gdx.audio.newSound(Gdx.files.internal("sounds/minigun.wav"));
		wall = Gdx.audio.newSound(Gdx.files.internal("sounds/wall.wav"));
		laser = Gdx.audio.newSound(Gdx.files.internal("sounds/laser.wav"));
		teleport = Gdx.audio.newSound(Gdx.files.internal("sounds/teleport.wav"));
		failed = Gdx.audio.newSound(Gdx.files.internal("sounds/failed.wav"));
		
		eatThis = Gdx.audio.newSound(Gdx.files.internal("sounds/eat_this.wav"));
		hahaha = Gdx.audio.newSound(Gdx.files.internal("sounds/hahaha.wav"));
		illGetYou = Gdx.audio.newSound(Gdx.files.internal("sounds/ill_get_you.wav"));
		looser = Gdx.audio.newSound(Gdx.files.internal("sounds/looser.wav"));
		takeThat = Gdx.audio.newSound(Gdx.files.internal("sounds/take_that.wav"));
		youFreak = Gdx.audio.newSound(Gdx.files.internal("sounds/you_freak.wav"));
	}
	
	/**
	 * Releases every clip the constructor loaded, including all the variants; no field is reset,
	 * so the object must not be used afterwards.
	 */
	public void Dispose() {
		for (Sound s : step) s.dispose();
		for (Sound s : ouch) s.dispose();
		for (Sound s : bounce) s.dispose();
		ex1.dispose();
		ex2.dispose();
		ex3.dispose();
		launch.dispose();
		drop.dispose();
		shotgun.dispose();
		thr.dispose();
		m16.dispose();
		bullet_hit.dispose();
		grunt.dispose();
		jumpDown.dispose();
		click.dispose();
		reload.dispose();
		water.dispose();
		airstrike.dispose();
		minigun.dispose();
		wall.dispose();
		laser.dispose();
		teleport.dispose();
		failed.dispose();
		
		eatThis.dispose();
		hahaha.dispose();
		illGetYou.dispose();
		looser.dispose();
		takeThat.dispose();
		youFreak.dispose();
	}
	
	/**
	 * Stops the running instances of every clip, but keeps the clips loaded so Play still works
	 * afterwards.
	 */
	public void Pause() {
		for (Sound s : step) s.stop();
		for (Sound s : ouch) s.stop();
		for (Sound s : bounce) s.stop();
		eatThis.stop();
		hahaha.stop();
		illGetYou.stop();
		looser.stop();
		takeThat.stop();
		youFreak.stop();
		ex1.stop();
		ex2.stop();
		ex3.stop();
		launch.stop();
		drop.stop();
		shotgun.stop();
		thr.stop();
		m16.stop();
		bullet_hit.stop();
		grunt.stop();
		jumpDown.stop();
		click.stop();
		reload.stop();
		water.stop();
		airstrike.stop();
		minigun.stop();
		wall.stop();
		laser.stop();
		teleport.stop();
		failed.stop();
	}
	
	/**
	 * Each play call on the minigun clip starts a new instance, so this stops all of them at once.
	 */
	public void stopMinigun() {
		minigun.stop();
	}

	public void Play(SoundType sound) {
		switch (sound) {
		// Math.random() returns a value in [0,1), so with four steps the product stays below 4 and
		// the cast gives 0 to 3; for example, 0.73 * 4 = 2.92 picks step[2].
		case STEP: step[(int) (Math.random() * step.length)].play(); break;
		case OUCH: ouch[(int) (Math.random() * ouch.length)].play(); break;
		case BOUNCE: bounce[(int) (Math.random() * bounce.length)].play(); break;
		case EXPLOSION1: ex1.play(); break;
		case EXPLOSION2: ex2.play(); break;
		case EXPLOSION3: ex3.play(); break;
		case LAUNCH: launch.play(); break;
		case DROP: drop.play(); break;
		case SHOTGUN: shotgun.play(); break;
		case THROW: thr.play(); break;
		case M16: m16.play(); break;
		case BULLET_HIT: bullet_hit.play(); break;
		case GRUNT: grunt.play(); break;
		case JUMP_DOWN: jumpDown.play(); break;
		case CLICK: click.play(); break;
		case RELOAD: reload.play(); break;
		case WATER: water.play(); break;
		case AIRSTRIKE: airstrike.play(); break;
		case MINIGUN: minigun.play(); break;
		case WALL: wall.play(); break;
		case LASER: laser.play(); break;
		case TELEPORT: teleport.play(); break;
		case FAILED: failed.play(); break;
		case EAT_THIS: eatThis.play(); break;
		case HAHAHA: hahaha.play(); break;
		case ILL_GET_YOU: illGetYou.play(); break;
		case LOOSER: looser.play(); break;
		case TAKE_THAT: takeThat.play(); break;
		case YOU_FREAK: youFreak.play(); break;
		// No current constant reaches this branch; a constant added later without a case would
		// play nothing. A null argument fails at the switch.
		default: break;
		}
	}
	
}
