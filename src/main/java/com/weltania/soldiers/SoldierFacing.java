/*
 * Names the two horizontal directions, LEFT and RIGHT, as enum constants.
 */
package com.weltania.soldiers;

public enum SoldierFacing { LEFT, RIGHT };
