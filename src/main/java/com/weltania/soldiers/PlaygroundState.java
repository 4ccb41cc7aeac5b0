/*
 * Camera and turn modes: player control, following a projectile, scrolling to a soldier, or a
 * timed pause.
 */
package com.weltania.soldiers;

public enum PlaygroundState {
  PLAYER_CONTROLLED, TRACING_BULLET, TO_SOLDIER, PAUSE
}
