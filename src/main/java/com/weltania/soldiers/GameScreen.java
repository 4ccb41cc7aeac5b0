package com.weltania.soldiers;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Matrix4;

/**
 * Screen for one battle: builds the playground, armies, bullets and HUD, then runs the per-frame
 * update and draw loop.
 */
public class GameScreen implements Screen {

  static final String[] soldierNames = { "Jools", "Ivan", "Jop", "Boris",
      "Stoo", "Viktor", "Johnny", "Sergei", "James", "Yury", "Michael",
      "Alexei" };
  static final int PER_SIDE = 4;

  Soldiers game;
  Sounds sounds;
  BitmapFont font;
  GlyphLayout gLayout;
  OrthographicCamera camera;
  Playground pg;
  Music levelMusic;

  TextureAtlas atlas;
  Sprites sprites;
  Army army;
  Bullets bullets;
  Hud hud;
  /**
   * Read once when the class loads; resize() is empty, so the UI projection keeps this initial
   * size.
   */
  private static int screenW = Gdx.graphics.getWidth();
  private static int screenH = Gdx.graphics.getHeight();
  float waterLevel = 0;

  Preferences options = Gdx.app.getPreferences("options");

  public GameScreen(final Soldiers soldiers) {

    // BACK is caught so render() can route it to hud.esc() instead of leaving the app.
    Gdx.input.setCatchBackKey(true);

    game = soldiers;
    sounds = new Sounds();

    font = new BitmapFont(Gdx.files.internal("fonts/bundy.fnt"),
        Gdx.files.internal("fonts/bundy.png"), false);

    // layout used to measure text
    gLayout = new GlyphLayout();

    camera = new OrthographicCamera();
    camera.setToOrtho(false, screenW, screenH);
    camera.position.x = Playground.playgroundWidth / 2;
    // 540 is half of the 1080 world height; Playground.calc() clamps the position from the first
    // frame on.
    camera.position.y = 540;

    // Initialize playground
    pg = new Playground(camera, game.batch);

    // load the music for the level
    levelMusic = Gdx.audio
        .newMusic(Gdx.files.internal("music/level" + pg.level + ".mp3"));
    levelMusic.setLooping(true);
    // The option runs 0 to 5 and maps to a volume of 0.0 to 1.0, e.g. 3 gives 0.6.
    levelMusic
        .setVolume((float) (options.getInteger("music", 5) / 5.0));

    // This is the common atlas for sprites.
    atlas = pg.commonAtlas;
    sprites = new Sprites(game.batch, 1080);

    // the Soldier class keeps its graphics
    // in static variables
    Soldier.setSprites(sprites);
    // These statics are set before the army below is built.
    Soldier.setAtlas(atlas);
    Soldier.setPg(pg);

    // create my new army accessed from
    // several places
    // like menu, soldier, bullets etc
    army = new Army(font, sounds, gLayout);
    pg.setArmy(army);

    // create the bullet handling class
    bullets = new Bullets(atlas, sprites, pg, army, sounds);

    // and the HUD
    hud = new Hud(army, pg.playground, atlas, game.batch, camera,
        bullets, font, sounds, pg, this, soldiers, sprites, gLayout);

    // finally cross referce the various objects
    army.setHud(hud);
    army.setPlayground(pg);
    if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
      Gdx.input.setInputProcessor(new DesktopController(pg, army, hud));
    } else {
      Gdx.input.setInputProcessor(new GestureDetector(
          new TouchController(pg, army, hud)));
    }

    // now other crossrefs

    pg.setHud(hud);

    // ************* create starting battle ***
    // *************************************
    // set up the initial armies
    // BLUE is side left, RED right
    for (int j = 0; j < PER_SIDE * 2; j++) {

      // Even j gives BLUE and odd j gives RED, so the sides alternate through soldierNames. The
      // array needs at least PER_SIDE * 2 names. BLUE x falls in 300..1500, RED x in 2340..3540 on
      // the 3840 wide map, and y falls in 880..1080.
      if (j % 2 == 0) {
        army.add((float) (300.0 + Math.random() * 1200.0),
            (float) (1080 - Math.random() * 200), SoldierSide.BLUE,
            soldierNames[j]);
      } else {
        army.add(Playground.playgroundWidth
            - (float) (300.0 + Math.random() * 1200.0),
            (float) (1080 - Math.random() * 200), SoldierSide.RED,
            soldierNames[j]);
      }
    }

    // Pick the first soldier
    army.nextSoldier();

  }

  @Override
  public void render(float delta) {

    camera.update();

    Gdx.gl.glClearColor(0, 0, 0.2f, 1);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    if (Gdx.input.isKeyPressed(Keys.BACK)) {

      hud.esc();

    }

    pg.calc();
    // waterLevel is the value returned by drawWater() in the previous frame, so the water check
    // lags one frame.
    army.calc(sounds, waterLevel);
    bullets.calc();
    sprites.calc();

    game.batch.setProjectionMatrix(camera.combined);

    game.batch.begin();
    pg.draw();
    sprites.draw();
    army.drawScales(game.batch);
    waterLevel = pg.drawWater();
    game.batch.end();

    // since the camera changes its zoom and position
    // on the map, screen based text/boxes
    // etc need the projection set back to the screen
    // which can be done using a matrix
    Matrix4 uiMatrix = camera.combined.cpy();
    // cpy() leaves camera.combined untouched, and setToOrtho2D replaces the copy with a
    // pixel-sized screen projection.
    uiMatrix.setToOrtho2D(0, 0, screenW, screenH);

    // Set the screen/UI based objects
    game.batch.setProjectionMatrix(uiMatrix);
    game.batch.begin();

    // The HUD only shows while the player has control or once a winner is set.
    if (pg.scroll == PlaygroundState.PLAYER_CONTROLLED
        || hud.winner != null) {
      hud.draw();
    }
    game.batch.end();

    // act on game over
    if (army.energyTotal(SoldierSide.BLUE) <= 0
        || army.energyTotal(SoldierSide.RED) <= 0) {
      // While a side is out, this re-arms the pause every frame, so the PAUSE branch in
      // Playground.calc() never advances to the next soldier. The screen is left only when
      // hud.gameOver returns true.
      pg.delay(Playground.PAUSE);
      if (army.energyTotal(SoldierSide.BLUE) <= 0
          && hud.gameOver(SoldierSide.RED, pg)) {

        // dispose() runs before switching, and nothing after setScreen touches the disposed
        // fields.
        dispose();
        game.setScreen(new MainMenuScreen(game));

      } else {
        if (army.energyTotal(SoldierSide.RED) <= 0
            && hud.gameOver(SoldierSide.BLUE, pg)) {

          dispose();
          game.setScreen(new MainMenuScreen(game));

        }
      }
    }

  }

  @Override
  public void resize(int width, int height) {

  }

  @Override
  public void show() {
    levelMusic.play();

  }

  @Override
  public void hide() {

  }

  @Override
  public void pause() {

    sounds.Pause();
    levelMusic.pause();
    pg.pause();
    hud.slider.pause();

  }

  @Override
  public void resume() {

    levelMusic.play();
    pg.resume();
    hud.slider.resume();

  }

  @Override
  public void dispose() {

    levelMusic.dispose();
    pg.dispose();
    sounds.Dispose();
    font.dispose();
    bullets.removeAll();

    army = null;
    atlas = null;
    bullets = null;
    camera = null;
    font = null;
    hud.dispose();
    hud = null;
    levelMusic = null;
    pg = null;
    sounds = null;
    sprites = null;
    options = null;

  }

}
