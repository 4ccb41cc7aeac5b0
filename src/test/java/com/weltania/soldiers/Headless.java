package com.weltania.soldiers;

import static org.mockito.Mockito.*;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.TimeUtils;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.mockito.MockedStatic;

/**
 * Headless libGDX for the tests: a 1280 x 720 screen, a mocked GL20, sounds that record their
 * plays, an input whose keys and touch the test holds, and a clock that moves 1/60 s a frame.
 * The tests drive the frames themselves.
 */
class Headless {
	static ApplicationType type = ApplicationType.HeadlessDesktop;
	static HeadlessApplication app;
	static long now = 1_000_000;
	static long ticks;
	static Map<String, Sound> sounds = new HashMap<>();
	static TestInput input;
	static MockedStatic<TimeUtils> clock;
	static Soldiers game;

	static class TestInput extends MockInput {
		InputProcessor processor;
		Set<Integer> keys = new HashSet<>();
		boolean touched;

		@Override public void setInputProcessor(InputProcessor p) { processor = p; }
		@Override public InputProcessor getInputProcessor() { return processor; }
		@Override public boolean isKeyPressed(int key) { return key == -1 ? !keys.isEmpty() : keys.contains(key); }
		@Override public boolean isTouched() { return touched; }
	}

	/** Fresh input, options and sound records; the application itself is made once. */
	static void start(ApplicationType appType, int numPlayers) {
		if (app == null) {
			HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
			config.updatesPerSecond = -1;
			config.preferencesDirectory = ".prefs-soldiers-test/";
			app = new HeadlessApplication(new ApplicationAdapter() {}, config) {
				@Override public ApplicationType getType() { return type; }
			};
			Gdx.gl = Gdx.gl20 = mock(GL20.class, inv -> {
				String name = inv.getMethod().getName();
				if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
						&& ((int) inv.getArgument(1) == GL20.GL_COMPILE_STATUS || (int) inv.getArgument(1) == GL20.GL_LINK_STATUS))
					((IntBuffer) inv.getArgument(2)).put(0, 1);
				return name.startsWith("glCreate") ? 1 : RETURNS_DEFAULTS.answer(inv);
			});
			Gdx.graphics = new MockGraphics() {
				@Override public int getWidth() { return 1280; }
				@Override public int getHeight() { return 720; }
				@Override public float getDeltaTime() { return 1 / 60f; }
			};
			Audio audio = mock(Audio.class);
			when(audio.newSound(any())).thenAnswer(inv -> sounds.computeIfAbsent(((FileHandle) inv.getArgument(0)).nameWithoutExtension(), n -> mock(Sound.class)));
			when(audio.newMusic(any())).thenAnswer(inv -> mock(Music.class));
			Gdx.audio = audio;
			clock = mockStatic(TimeUtils.class, CALLS_REAL_METHODS);
			clock.when(TimeUtils::millis).thenAnswer(inv -> now);
		}
		if (game != null && game.getScreen() instanceof GameScreen && ((GameScreen) game.getScreen()).pg != null)
			((GameScreen) game.getScreen()).dispose();
		type = appType;
		Gdx.input = input = new TestInput();
		sounds.values().forEach(s -> clearInvocations(s));
		Gdx.app.getPreferences("options").clear();
		Gdx.app.getPreferences("options").putInteger("numPlayers", numPlayers).flush();
	}

	/** Times the named sound has played since start. */
	static int played(String name) {
		return (int) mockingDetails(sounds.get(name)).getInvocations().stream()
				.filter(i -> i.getMethod().getName().equals("play")).count();
	}

	/** Runs frames as the application loop does: posted runnables, then a render. */
	static void frames(Soldiers game, int n) {
		for (int i = 0; i < n; i++) {
			app.executeRunnables();
			game.render();
			ticks++;
			now += (ticks % 3 == 0) ? 16 : 17;
		}
	}

	/** A battle started as the menu starts one, run until the camera has reached the first soldier. */
	static GameScreen battle(ApplicationType appType, int numPlayers) {
		start(appType, numPlayers);
		game = new Soldiers();
		game.create();
		game.setScreen(new GameScreen(game));
		GameScreen gs = (GameScreen) game.getScreen();
		for (int i = 0; i < 2000 && gs.pg.scroll != PlaygroundState.PLAYER_CONTROLLED; i++)
			frames(game, 1);
		return gs;
	}

	/** Puts a soldier on the flat ground (its top is y 400) at x, standing and facing right. */
	static void stand(Soldier s, float x) {
		s.sprite.x = x;
		s.sprite.y = 401;
		s.state = SoldierState.STANDING_RIGHT;
		s.facing = SoldierFacing.RIGHT;
	}

	/** Stands every soldier out of the way, from x 2400 on, 140 px apart. */
	static void aside(GameScreen gs) {
		for (int i = 0; i < gs.army.army.size; i++)
			stand(gs.army.army.get(i), 2400 + 140 * i);
	}
}
