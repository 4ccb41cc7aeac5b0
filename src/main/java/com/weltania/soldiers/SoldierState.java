/*
 * Lists movement and pose states, most of them paired into left and right variants.
 */
package com.weltania.soldiers;

public enum SoldierState {
	FALLING,
	STANDING_LEFT,
	STANDING_RIGHT,
	
	WALKING_LEFT,
	WALKING_RIGHT,
	
	AIMING_LEFT,
	AIMING_RIGHT,
	
	CROACHING_LEFT,
	CROACHING_RIGHT,
	
	JUMPING_LEFT,
	JUMPING_RIGHT,
	
	FLYING;
}
