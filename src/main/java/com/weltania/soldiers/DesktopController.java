/*
 * Routes keyboard, mouse and wheel input to the hud and the playground. Key and touch presses
 * reach the hud only while pg.scroll is PLAYER_CONTROLLED. Drags go to aiming first, then the
 * slider, and pan the view only when no hud button is held. Every handler returns false, so events
 * are not consumed.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.InputProcessor;

public class DesktopController implements InputProcessor {

    boolean dragged = false;
    int lastX, lastY;
    private Playground pg;
    Army army;
    private Hud hud;

    public DesktopController(Playground pg, Army army, Hud hud) {
        this.pg = pg;
        this.army = army;
        this.hud = hud;
    }

    @Override
    public boolean keyDown(int keycode) {

        if (pg.scroll == PlaygroundState.PLAYER_CONTROLLED)
            hud.keyPressed(keycode);
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        hud.released();
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        lastX = x;
        lastY = y;
        if (pg.scroll == PlaygroundState.PLAYER_CONTROLLED)
            hud.pressedAt(x, pg.camera.viewportHeight - y);
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // Only a tap with no drag in between counts as a release at a point. dragged is then reset
        // for the next touch.
        if (!dragged) {
            hud.releasedAt(x, y);
        }
        hud.released();
        dragged = false;
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        dragged = true;
        if (pg.scroll == PlaygroundState.PLAYER_CONTROLLED) {
            if (hud.aimDrag) {
                // Deltas are taken from the previous event, and lastX and lastY are updated only
                // after use.
                hud.aimDragged(x - lastX, y - lastY);
            } else if (hud.sliderDrag) {
                hud.sliderDragged(x - lastX, y - lastY);
            } else if (!hud.buttonPressed) {
                pg.panned(x - lastX, y - lastY);
            }
        }
        lastX = x;
        lastY = y;
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        // 0.3 zoom per vertical scroll notch, with no clamp here.
        pg.zoom += 0.3f * amountY;
        return false;
    }

}
