/*
 * Identifies each sound effect; Sounds.Play maps every constant to either one loaded clip or a set
 * of variant clips.
 */
package com.weltania.soldiers;

public enum SoundType {
	EAT_THIS,
	HAHAHA,
	ILL_GET_YOU,
	LOOSER,
	TAKE_THAT,
	YOU_FREAK,
	
	LASER,
	TELEPORT,
	FAILED,
	
	STEP,
	OUCH,
	EXPLOSION1,
	EXPLOSION2,
	EXPLOSION3,
	LAUNCH,
	DROP,
	SHOTGUN,
	
	THROW,
	BOUNCE,
	M16,
	BULLET_HIT,
	GRUNT,
	JUMP_DOWN,
	CLICK,
	RELOAD,
	WATER,
	AIRSTRIKE,
	MINIGUN,
	WALL;

}
