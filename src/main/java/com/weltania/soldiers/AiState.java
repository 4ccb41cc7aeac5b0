package com.weltania.soldiers;

/**
 * Only constant identity matters here; reordering changes only ordinal() and compareTo() results.
 */
public enum AiState	{											// ----- Artificial Intelligence state
															
	NONE,
	WAITING,
	AIMING,                                         		// Aiming
	WALKING_LEFT,                                   		// Walking left from AI movement
	WALKING_RIGHT,                                  		// Walking right from AI movement
	SETTING_POWER,                                  		// Setting shot power
	SETTING_WEAPON,                                 		// Choosing weapon

}
