package com.weltania.soldiers;

public enum BulletType	{											// ------- DIFFERENT BULLET TYPES FOR DIFFERENT WEAPON -------------------

	BULLET,
	GRANADE,
	GRANADE_CLUSTER,
	BAZOOKA_CLUSTER,
	BAZOOKA,
	HOMING,
	RICOCHET,
	CLUSTER_RICOCHET,
	SHOTGUN,
	/**
	 * Its explosion spawns six AIRSTRIKE bullets from a random side.
	 */
	AIR_TRACER,
	AIRSTRIKE,
	MINIGUN,
	WALL,
	LASER,
	TELEPORT

}
