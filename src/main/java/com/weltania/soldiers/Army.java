/*
 * Keeps every soldier of both sides in one list and runs their turns. Each frame, calc turns the
 * HUD's timer and button state into an action for the active soldier, then updates every soldier
 * in list order. nextSoldier hands the turn to the other side by stepping through even or odd list
 * positions and skipping dead soldiers. Explosions, hit tests and ground adjustments are passed on
 * to each soldier. setHud and setPlayground have to be called before calc, nextSoldier or
 * adjustYs, because those use hud and pg directly.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Random;

public class Army {											// ------- All soldiers of both fighting sides (blue/red)

	Hud hud; 												// ------- need for "next turn"
	Playground pg; 
	public Soldier activeSoldier = null;
	/**
	 * Lets the first non-red turn switch go by without a taunt.
	 */
	boolean firstRun = true;
	/**
	 * Blue turns take positions 0, 2, 4… and red turns take 1, 3, 5…, without checking the side,
	 * so sides must alternate in the list.
	 */
	int nextBlue = 0;
	int nextRed = 1;										// Used to iterating soldiers on "nextSoldier()" call
	Sounds sounds;
	BitmapFont font;
	GlyphLayout gLayout;

	Array<Soldier> army;

	// =====================================================================
	public Army (BitmapFont font, Sounds sounds, GlyphLayout gLayout) {
		this.sounds = sounds;
		this.font = font;
		this.gLayout = gLayout;
		army = new Array<Soldier>(20);
	}
	// =====================================================================
	public void setHud (Hud _hud) {	hud = _hud; }
	//=====================================================================================
	public void setPlayground (Playground _pg) { pg = _pg; }
	//=====================================================================================
	public Soldier add (float x, float y, SoldierSide side, String name) {		// ------------ Create soldiers one by one
		Soldier soldier = new Soldier (x, y, side, name, this);
		army.add (soldier);
		// The last soldier added becomes active, so the side of the first nextSoldier call depends
		// on the add order.
		activeSoldier = soldier;
		return soldier;
	}
	//=====================================================================================
	public void calc (Sounds sounds, float waterLevel) {

		if (activeSoldier != null) {

			// ------------------------ Detect turn timeout -------------------------------------
			if (hud.switchToNextAt < TimeUtils.millis() && hud.switchToNextAt != 0) {
				hud.switchToNextAt = 0;
				nextSoldier ();
			}

			// Releasing jump while crouched makes the soldier jump. A crouch only starts from jump
			// in a standing or aiming state, below. When the computer is in control, the soldier
			// is not stopped, so its own movement goes on.
			if (!hud.buttonPressed) {						// If some button isn't pressed ("nothing to do" situation)
		 		if (activeSoldier.state == SoldierState.CROACHING_LEFT || activeSoldier.state == SoldierState.CROACHING_RIGHT)
					activeSoldier.actionJump (sounds);
				else if (!hud.computerControlled()) 
					activeSoldier.actionStop();
			} else {
				// Walking and crouching can only start from a standing or aiming state; presses
				// during other states are ignored.
				if (hud.right.isPressed() && (activeSoldier.state == SoldierState.STANDING_LEFT || activeSoldier.state == SoldierState.STANDING_RIGHT || activeSoldier.state == SoldierState.AIMING_LEFT || activeSoldier.state == SoldierState.AIMING_RIGHT ) )
					activeSoldier.actionWalkRight (sounds);
				else if (hud.left.isPressed() && (activeSoldier.state == SoldierState.STANDING_LEFT || activeSoldier.state == SoldierState.STANDING_RIGHT || activeSoldier.state == SoldierState.AIMING_LEFT || activeSoldier.state == SoldierState.AIMING_RIGHT ) )
					activeSoldier.actionWalkLeft (sounds);
				else if (hud.jump.isPressed() && (activeSoldier.state == SoldierState.STANDING_LEFT || activeSoldier.state == SoldierState.STANDING_RIGHT || activeSoldier.state == SoldierState.AIMING_LEFT || activeSoldier.state == SoldierState.AIMING_RIGHT ) )
					activeSoldier.actionCroach (sounds);
			}
			
		}

		int i = 0;
		
		for (Soldier soldier : army) {
			// Each soldier gets its list position, which is how it matches the nextBlue/nextRed
			// index scheme.
			soldier.calc (sounds, waterLevel, i++, this);
		}

	}
	//=====================================================================================
	public void drawScales (SpriteBatch batch) {					// Draw movement and energy scales

		if (activeSoldier != null) activeSoldier.drawMovementScale (batch);

		for (Soldier soldier : army) soldier.drawEnergyScale (batch, font, gLayout);
		
	}
	//=====================================================================================
	public Soldier activeSolder () {
		
		int cur = army.indexOf (activeSoldier, true);
		return army.get (cur);

	}

	//=====================================================================================
	public Soldier prevLiveBlue () {				// ---------------------- Return live blue soldier, searching backward from the active one.
		

		int cur = army.indexOf (activeSoldier, true);

		// Steps backward at most 20 times, wrapping from 0 to the last index, and returns null if
		// no live blue soldier turns up.
		for (int i = 0; i < 20; i++) {
			Soldier soldier = army.get (cur);
			if (soldier.side == SoldierSide.BLUE && soldier.energy > 0) {
				return soldier;
			} else {
				if (--cur < 0) cur = army.size - 1;
			}
		}
		return null;
	}

	//=====================================================================================
	public void nextSoldier () {					// ---------------------- Moves turn to next live soldier of the other side.

		if (activeSoldier.side == SoldierSide.RED) {
			// Wraps by subtracting the size: with 6 soldiers, nextBlue goes 0, 2, 4 and then back
			// to 0. At most 20 tries are made; if all fail, the last soldier tried stays active.
			for (int i = 0; i < 20; i++) {
				activeSoldier = army.get (nextBlue);
				nextBlue += 2;if (nextBlue >= army.size) nextBlue -= army.size;
				if (activeSoldier.energy > 0) {
					// The new soldier gets full movement points, and the camera starts to follow
					// it.
					activeSoldier.movement = 100;
					pg.follow (PlaygroundState.TO_SOLDIER, activeSoldier.sprite);
					return;
				}
			}
		} else {
			if (firstRun) {
				firstRun = false;
			} else {
				sayDefend ();
			}
			for (int i = 0; i < 20; i++) {
				activeSoldier = army.get (nextRed);
				nextRed += 2; if (nextRed >= army.size) nextRed -= army.size;
				if (activeSoldier.energy > 0) {
					activeSoldier.movement = 100;
					pg.follow (PlaygroundState.TO_SOLDIER, activeSoldier.sprite);
					break;
				}
			}
		}

	}
	//=====================================================================================
	public float energyTotal (SoldierSide side) {					// Calculates average energy of one side

		int c = 0;
		float total = 0.0f;
		for (int i = 0; i < army.size; i++) {
			Soldier soldier = army.get (i);

			if (soldier.side == side) {
				c++;
				total += soldier.energy;
			}
		}

		// Averages the energy over soldiers of that side. With none, the float result is 0/0,
		// which is NaN.
		return total / c;
		
	}
	//=====================================================================================
	public void explosion (float x, float y, BulletFeature feature, Bullets bullets) {

		for (Soldier soldier : army)
			soldier.explosion (x, y, feature, sounds, bullets);

	}
	//=====================================================================================
	public void adjustYs () {

		for (Soldier soldier : army)
			soldier.adjustY (soldier.sprite.x, soldier.sprite.y, pg.waterLevel);

	}
	//=====================================================================================
	public boolean checkHit (float x, float y) {

		for (Soldier soldier : army)
			if (soldier.checkHit (x, y)) return true;
		
		return false;
	}
	// =====================================================================
	// Half of the time plays one of three random taunts.
	private void sayDefend (){

		Random generator = new Random ();
		// Each taunt therefore plays with a chance of 1/6, and there is silence half the time.
		int index = generator.nextInt (2);
		if (index != 0) {
			switch (generator.nextInt (3)) {
				case 0:
					sounds.Play (SoundType.ILL_GET_YOU);
					break;
				case 1:
					sounds.Play (SoundType.LOOSER);
					break;
				case 2:
					sounds.Play (SoundType.YOU_FREAK);
					break;
				default:
					break;
			}
		}

	}


}
