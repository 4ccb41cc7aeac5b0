/*
 * Shows the battle options as rows the player steps through with prev and next buttons, saves each
 * change at once in the "options" preferences, and starts a GameScreen or exits from the two
 * bottom controls. The constructor seeds each CycleText row from the stored choices and lays out
 * every control relative to the window size. render draws the clouds, title, rows and controls
 * each frame; touchDown unprojects the touch and tests the buttons; touchUp releases the arrow
 * buttons. Showing the screen takes over input, and hiding it disposes the font and atlas.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

/**
 * Main menu: a row per option kept in Preferences "options", a control that starts a battle and
 * one that quits, with clouds drifting behind.
 */
public class MainMenuScreen extends InputAdapter implements Screen {

	// Keys, value ranges and defaults are the ones that Playground, GameScreen and Hud read.
	static final String[] OPTION_KEYS = { "map", "music", "numPlayers", "computerPlayer", "arming" };
	static final String[] OPTION_NAMES = { "Map", "Music", "Players", "Computer", "Arming" };
	/**
	 * These tables are indexed in step with OPTION_KEYS, and a stored integer is an index into
	 * that key's row of values, so map 2 reads "Level 2" and music 0 reads "Off".
	 */
	static final String[][] OPTION_VALUES = { { "Random", "Level 1", "Level 2", "Level 3" },
			{ "Off", "1", "2", "3", "4", "5" }, { "Against the computer", "Two players" },
			{ "Poor aim", "Fair aim", "Good aim" }, { "Light", "Medium", "Heavy" } };
	/**
	 * Default indices per key: map "Level 1", music "5", "Against the computer", "Fair aim" and
	 * "Heavy" arming.
	 */
	static final int[] OPTION_DEFAULTS = { 1, 5, 0, 1, 2 };
	private static final float BUTTON_RATIO = 0.5f;
	private static final float ROW_HEIGHT = 70f;
	private static final int CLOUDS = 6;

	Soldiers game;
	Preferences options = Gdx.app.getPreferences("options");
	BitmapFont font;
	TextureAtlas atlas;
	TextureRegion cloud;
	OrthographicCamera camera;
	float screenW = Gdx.graphics.getWidth();
	float screenH = Gdx.graphics.getHeight();
	CycleText[] values = new CycleText[OPTION_KEYS.length];
	Button[] prevs = new Button[OPTION_KEYS.length];
	Button[] nexts = new Button[OPTION_KEYS.length];
	Button start, quit;
	Cloud[] clouds = new Cloud[CLOUDS];

	public MainMenuScreen(Soldiers game) {
		this.game = game;
		font = new BitmapFont(Gdx.files.internal("fonts/bundy.fnt"), Gdx.files.internal("fonts/bundy.png"), false);
		atlas = new TextureAtlas(Gdx.files.internal("common/common.atlas"));
		camera = new OrthographicCamera();
		camera.setToOrtho(false, screenW, screenH);
		for (int i = 0; i < OPTION_KEYS.length; i++) {
			// Rows run downward from three quarters of the height, 70 px apart; at 720 px high the
			// Map row sits at y 540 and the Arming row at 260.
			float y = screenH * 0.75f - i * ROW_HEIGHT;
			// The stored choice, or the default when the key is unset, seeds the row; its text
			// goes 70 px right of the prev button and 40 px above the row's base.
			values[i] = new CycleText(OPTION_VALUES[i], options.getInteger(OPTION_KEYS[i], OPTION_DEFAULTS[i]),
					(int) (screenW * 0.45f + 70), (int) (y + 40));
			prevs[i] = new Button(screenW * 0.45f, y, '\0', atlas.findRegion("prev"), atlas.findRegion("prev-down"));
			nexts[i] = new Button(screenW * 0.8f, y, '\0', atlas.findRegion("next"), atlas.findRegion("next-down"));
		}
		TextureRegion play = atlas.findRegion("pause_play");
		// The start and quit buttons sit 20 px on either side of the centre, with start ending 20
		// px left of it.
		start = new Button(screenW / 2 - play.getRegionWidth() - 20, 40, '\0', play, play);
		quit = new Button(screenW / 2 + 20, 40, '\0', atlas.findRegion("pause_quit"), atlas.findRegion("pause_quit"));
		cloud = atlas.findRegion("smoke0");
		for (int i = 0; i < CLOUDS; i++)
			clouds[i] = new Cloud((float) (Math.random() * screenW), (float) (Math.random() * screenH));
	}

	@Override
	public void show() {
		// From now on the menu gets the input, so a finished battle's controller gets no events.
		Gdx.input.setInputProcessor(this);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.4f, 0.6f, 0.9f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.update();
		SpriteBatch batch = game.batch;
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		for (Cloud c : clouds) {
			c.Draw(batch, cloud);
			// A cloud that drifted out of the top right comes back from the bottom left.
			if (c.x > screenW || c.y > screenH) {
				c.x = (float) (Math.random() * screenW) - screenW / 2;
				c.y = -cloud.getRegionHeight();
			}
		}
		batch.setColor(Color.WHITE);
		// Font scales are fractions of the loaded size: 3/7 for the title and 2/7 for the rows and
		// labels.
		font.getData().setScale(3f / 7);
		font.setColor(0, 0, 0.5f, 1);
		font.draw(batch, "Soldiers", screenW * 0.1f, screenH - 40);
		font.getData().setScale(2f / 7);
		for (int i = 0; i < OPTION_KEYS.length; i++) {
			font.setColor(0, 0, 0, 1);
			font.draw(batch, OPTION_NAMES[i], screenW * 0.1f, values[i].y);
			prevs[i].draw(batch, BUTTON_RATIO);
			nexts[i].draw(batch, BUTTON_RATIO);
			values[i].draw(font, batch);
			// The shared font is set back to black after the value text is drawn, so the arrow
			// glyphs and the next label don't keep the colour that call left.
			font.setColor(0, 0, 0, 1);
			font.draw(batch, "<", screenW * 0.45f + 15, values[i].y);
			font.draw(batch, ">", screenW * 0.8f + 15, values[i].y);
		}
		start.draw(batch, 1);
		quit.draw(batch, 1);
		font.setColor(0, 0, 0, 1);
		font.draw(batch, "Start battle", screenW / 2 - 200, 100);
		font.draw(batch, "Quit", screenW / 2 + 40, 100);
		batch.end();
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Touch events arrive y-down in window pixels; unprojecting through the menu camera gives
		// the y-up coordinates the buttons were laid out in.
		Vector3 touch = camera.unproject(new Vector3(x, y, 0));
		for (int i = 0; i < OPTION_KEYS.length; i++) {
			// A row whose arrows were not hit skips the store; a hit steps the value and writes
			// and flushes it at once, so the choice is on disk before a battle reads it.
			if (prevs[i].pressedAt(touch.x, touch.y, BUTTON_RATIO))
				values[i].prev();
			else if (nexts[i].pressedAt(touch.x, touch.y, BUTTON_RATIO))
				values[i].next();
			else
				continue;
			options.putInteger(OPTION_KEYS[i], values[i].getCurrent());
			options.flush();
		}
		// setScreen hides this menu, which disposes its font and atlas, so nothing after this
		// branch may use them.
		if (start.pressedAt(touch.x, touch.y, 1))
			game.setScreen(new GameScreen(game));
		else if (quit.pressedAt(touch.x, touch.y, 1))
			Gdx.app.exit();
		return true;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// Only the arrow buttons are released; start and quit use the same region for up and down.
		for (int i = 0; i < OPTION_KEYS.length; i++) {
			prevs[i].released();
			nexts[i].released();
		}
		return true;
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
		// A menu is made anew each time one is shown, so it is done with when it hides.
		dispose();
	}

	/**
	 * Frees only what this screen loaded; the SpriteBatch belongs to the game and stays alive.
	 */
	@Override
	public void dispose() {
		font.dispose();
		atlas.dispose();
	}
}
