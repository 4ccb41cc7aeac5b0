/*
 * Four color constants, declared in the order RED, BLUE, GREEN, YELLOW.
 */
package com.weltania.soldiers;

public enum SoldierSide {
	RED,
	BLUE,
	GREEN,
	YELLOW;
}
