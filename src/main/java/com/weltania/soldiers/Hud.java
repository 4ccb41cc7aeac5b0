/*
 * Runs the battle's on-screen controls and heads-up display, and plays the computer side. Each
 * frame, draw() calls ai() when red is computer-run in a single-player game. It then renders the
 * active-soldier pointer, aim sight, wall preview, weapon thumbnail, buttons, energy bars, power
 * slider and winner banner. Touch and key handlers (pressedAt, releasedAt, keyPressed, aimDragged,
 * sliderDragged) turn input into button presses, aim angles, teleports and shots through fire(),
 * sharing the buttonPressed, aimDrag and sliderDrag flags. Each side keeps its own eleven-slot
 * weapon array with a selected index, and the computer player steps through a state machine held
 * in aiState that ends in the same fire() a human uses.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Random;

/**
 * Holds per-battle input, display-easing and AI state across frames; screen positions are
 * multiplied by ratio so the layout scales from a 1920 by 1080 design.
 */
public class Hud {
	/**
	 * Distance from the aim origin to the muzzle in world units; fire, haveExit and haveShot all
	 * start their projectile or test path this far along the aim direction, and it is also passed
	 * to the Slider constructor.
	 */
	private static final float RIFLE_LENGTH = 25f;
	/**
	 * Screen distance of the aim sight from the soldier; draw and pressedAt both use it, so the
	 * drawn sight and its touch area stay together.
	 */
	private static final float AIMING_SIGHT_DISTANCE = 160f;
	/**
	 * Height above the sprite position where aiming starts; divided by cam.zoom when used in
	 * screen space, used as is in world space by fire and the AI simulations.
	 */
	private static final float AIMING_HEIGHT = 35f;
	private static final float PADDING = 50f;
	private static final float PADDINGX = 20f;
	/**
	 * Milliseconds the winner banner shows before gameOver returns true.
	 */
	private static final long GAMEOVER_TIME_LENGTH = 7000;
	/**
	 * One-digit ammunition counts are drawn at COUNTERX, counts of 10 or more one DIGITWIDTH
	 * further left, so both end near the same right edge.
	 */
	private static final float COUNTERX = 120f;
	private static final float COUNTERY = 30f;
	private static final float DIGITWIDTH = 23f;
	private static final float WXOFFSET = 9;
	private static final float WYOFFSET = 15;
	private static final float RAIL_HEIGHT = 364;
	/**
	 * WALL_X_HOTSPOT and WALL_Y_HOTSPOT are the rotation origin inside the wall texture, so the
	 * preview turns around the soldier; WALL_Y_OFFSET lifts the real wall that fire places.
	 */
	private static final int WALL_Y_HOTSPOT = 178;
	private static final int WALL_Y_OFFSET = 92;
	private static final int WALL_X_HOTSPOT = 157;
	/**
	 * Null while the battle runs; set once by gameOver, after which draw adds the winner banner.
	 */
	public SoldierSide winner = null;
	/**
	 * Keeps aiSettingPower from lowering the minigun aim more than once per shot; aiSelectWeapon
	 * clears it.
	 */
	private boolean minigunLowered = false;
	/**
	 * Slot order is fixed by the constructor and the AI indexes it directly: 0 grenade, 1 minigun,
	 * 2 air strike, 3 wall, 4 bazooka, 5 cluster, 6 shotgun, 7 rifle, 8 hand cluster, 9 laser, 10
	 * teleport. The index fields stay in 0..10 through next and prev.
	 */
	WeaponItem[] weaponBlue = new WeaponItem[11];
	int weaponBlueIndex = 0;
	WeaponItem[] weaponRed = new WeaponItem[11];
	int weaponRedIndex = 0;
	/**
	 * Read for numPlayers and computerPlayer; bulletsNumber looks up the arming level separately.
	 */
	Preferences options = Gdx.app.getPreferences("options");
	private boolean aimSightShown = false;
	/**
	 * Zero until teleportTry sets it to a time 3 s ahead; this class never reads it back.
	 */
	public long switchToNextAt = 0;
	/**
	 * buttonPressed marks that the current touch or key landed on a control, the slider or the aim
	 * sight; aimDrag and sliderDrag tell which drag handler owns the current drag. released()
	 * clears all three.
	 */
	public boolean buttonPressed = false;
	public boolean aimDrag = false;
	public boolean sliderDrag = false;
	private long gameOverTime;
	/**
	 * Energy fractions shown by the bars, eased toward the real values by drawScoreBoard; both
	 * start at zero, so the bars fill up at the start of a battle.
	 */
	private float lastRed = 0;
	private float lastBlue = 0;
	/**
	 * pointerRotation is the target angle of the active-soldier pointer (0, 90 or -90);
	 * currPointerRotation eases toward it each frame.
	 */
	float pointerRotation = 0;
	float currPointerRotation = 0;
	/**
	 * Computer player's plan: weapon slot (-1 until chosen), aim angle in degrees, slider power,
	 * and the time the current wait ends.
	 */
	int aiWeapon = -1;
	float aiAimAngle;
	float aiAimPower;
	long aiWaitUntil = 0;
	/**
	 * Current step of the computer player's state machine; NONE between turns.
	 */
	AiState aiState = AiState.NONE;
	Sprites sprites;
	TextureAtlas atlas;
	Soldiers game;
	GameScreen gameScreen;
	Button play;
	Button quit;
	/**
	 * Static, so they are shared by every Hud and reassigned by each constructor; dispose sets
	 * them to null.
	 */
	static private TextureRegion scaleBcgLarge;
	static private TextureRegion scaleEnergyLarge;
	TextureRegion[] teleportAnim;

	GlyphLayout gLayout;
	
	private BitmapFont font;
	Sounds sounds;
	Array<Button> buttons;
	private float screenW;
	private float screenH;
	private float ratio;
	private TextureRegion pointer;
	Button right;
	Button jump;
	Button left;
	Button prev;
	float weaponX;

	Button weapon;
	Button next;
	private TextureRegion aim;
	private TextureRegion wall;
	/**
	 * Aim direction in degrees from straight up, positive to the right: 90 is horizontal right,
	 * -90 horizontal left.
	 */
	float aimAngle;
	/**
	 * Offset of a virtual drag point from the soldier in screen pixels, with y flipped; aimDragged
	 * derives aimAngle from it.
	 */
	float dragX;
	float dragY;
	Slider slider;
	OrthographicCamera cam;
	SpriteBatch batch;
	Bullets bullets;
	private Army army;
	private Playground pg;

	/**
	 * Looks up every region, lays out the controls once from the camera's viewport size, and arms
	 * both sides, so the viewport must already be sized when this runs.
	 */
	public Hud(Army army, Texture background, TextureAtlas atlas, SpriteBatch batch, OrthographicCamera cam, Bullets bullets, BitmapFont font, Sounds sounds,
			Playground pg, GameScreen gameScreen, Soldiers game, Sprites sprites, GlyphLayout gLayout) {
		this.sprites = sprites;
		this.atlas = atlas;
		this.game = game;
		this.gameScreen = gameScreen;
		scaleBcgLarge = atlas.findRegion("scale-bcg-large");
		scaleEnergyLarge = atlas.findRegion("scale-energy-large");
		teleportAnim = new TextureRegion[] { atlas.findRegion("teleport01"), atlas.findRegion("teleport02"), atlas.findRegion("teleport03"),
			atlas.findRegion("teleport04"), atlas.findRegion("teleport05"), atlas.findRegion("teleport06"), atlas.findRegion("teleport07"),
			atlas.findRegion("teleport08"), atlas.findRegion("teleport09"), atlas.findRegion("teleport10"), atlas.findRegion("teleport11") };
		this.gLayout = gLayout;
		this.pg = pg;
		this.army = army;
		this.font = font;
		this.sounds = sounds;
		buttons = new Array<Button>(20);
		screenW = cam.viewportWidth;
		screenH = cam.viewportHeight;
		float spanW = 1920f;
		float spanH = 1080f;
		// Scale for all HUD art: the smaller of width and height relative to 1920 by 1080, times
		// 1.8. A 1920 by 1080 viewport gives 1.8, a 1280 by 720 one gives 1.2.
		ratio = Math.min(screenW / spanW, screenH / spanH) * 1.8f;
		float movementY = PADDING * ratio;
		float weaponY = PADDING * ratio;
		pointer = atlas.findRegion("pointer");
		// Right button
		TextureRegion tmpN = atlas.findRegion("right");
		TextureRegion tmpP = atlas.findRegion("right-down");
		// Movement buttons run leftwards from the right edge: right, then jump, then left, each
		// one button width plus PADDINGX left of the previous.
		float tmpX = screenW - (PADDINGX + tmpP.getRegionWidth()) * ratio;
		right = addButton(tmpX, movementY, (char) Keys.RIGHT, tmpN, tmpP);
		// Jump button
		tmpX -= (PADDINGX + tmpN.getRegionWidth()) * ratio;
		tmpN = atlas.findRegion("jump");
		tmpP = atlas.findRegion("jump-down");
		jump = addButton(tmpX, movementY, (char) Keys.UP, tmpN, tmpP);
		// Left button
		tmpX -= (PADDINGX + tmpN.getRegionWidth()) * ratio;
		tmpN = atlas.findRegion("left");
		tmpP = atlas.findRegion("left-down");
		left = addButton(tmpX, movementY, (char) Keys.LEFT, tmpN, tmpP);
		// Prev
		tmpX = PADDINGX;
		// Weapon controls run rightwards: prev, the weapon (fire) button, next. weaponX keeps the
		// weapon button's x for the thumbnail and counter in drawWeapon.
		tmpN = atlas.findRegion("prev");
		tmpP = atlas.findRegion("prev-down");
		prev = addButton(tmpX, weaponY, (char) Keys.A, tmpN, tmpP);
		// Weapon
		tmpX += (PADDINGX + tmpN.getRegionWidth()) * ratio;
		weaponX = tmpX;
		tmpN = atlas.findRegion("weapon");
		tmpP = atlas.findRegion("weapon");
		weapon = addButton(tmpX, weaponY, (char) Keys.SPACE, tmpN, tmpP);
		// Next
		tmpX += (PADDINGX + tmpN.getRegionWidth()) * ratio;
		tmpN = atlas.findRegion("next");
		tmpP = atlas.findRegion("next-down");
		next = addButton(tmpX, weaponY, (char) Keys.D, tmpN, tmpP);
		// Aim
		aim = atlas.findRegion("aim");
		// Wall
		wall = atlas.findRegion("wall");
		// Slider
		float sX = (screenW - PADDINGX - PADDINGX - tmpN.getRegionWidth() * ratio);
		float sY = screenH - PADDING + PADDINGX - (RAIL_HEIGHT + tmpP.getRegionHeight() / 2) * ratio;
		tmpN = atlas.findRegion("slider");
		tmpP = atlas.findRegion("slider-down");
		slider = new Slider(RIFLE_LENGTH, sX, sY, tmpN, tmpP, ratio);
		this.cam = cam;
		this.batch = batch;
		this.bullets = bullets;
		// Each slot starts empty except 99 rifle rounds; the last argument says whether the power
		// slider shows for that weapon, and bulletsNumber then adds random stock.
		weaponBlue[0] = new WeaponItem(0, BulletType.GRANADE, atlas.findRegion("w-handgranade"), true);
		weaponBlue[1] = new WeaponItem(0, BulletType.MINIGUN, atlas.findRegion("w-minigun"), true);
		weaponBlue[2] = new WeaponItem(0, BulletType.AIR_TRACER, atlas.findRegion("w-airstrike"), true);
		weaponBlue[3] = new WeaponItem(0, BulletType.WALL, atlas.findRegion("w-wall"), true);
		weaponBlue[4] = new WeaponItem(0, BulletType.BAZOOKA, atlas.findRegion("w-bazooka"), true);
		weaponBlue[5] = new WeaponItem(0, BulletType.BAZOOKA_CLUSTER, atlas.findRegion("w-cluster"), true);
		weaponBlue[6] = new WeaponItem(0, BulletType.SHOTGUN, atlas.findRegion("w-shotgun"), false);
		weaponBlue[7] = new WeaponItem(99, BulletType.BULLET, atlas.findRegion("w-rifle"), true);
		weaponBlue[8] = new WeaponItem(0, BulletType.GRANADE_CLUSTER, atlas.findRegion("w-handcluster"), true);
		weaponBlue[9] = new WeaponItem(0, BulletType.LASER, atlas.findRegion("w-laser"), false);
		weaponBlue[10] = new WeaponItem(0, BulletType.TELEPORT, atlas.findRegion("w-teleport"), false);
		bulletsNumber(weaponBlue);
		// Red gets its own items, so each side's counts are spent separately.
		weaponRed[0] = new WeaponItem(0, BulletType.GRANADE, atlas.findRegion("w-handgranade"), true);
		weaponRed[1] = new WeaponItem(0, BulletType.MINIGUN, atlas.findRegion("w-minigun"), true);
		weaponRed[2] = new WeaponItem(0, BulletType.AIR_TRACER, atlas.findRegion("w-airstrike"), true);
		weaponRed[3] = new WeaponItem(0, BulletType.WALL, atlas.findRegion("w-wall"), true);
		weaponRed[4] = new WeaponItem(0, BulletType.BAZOOKA, atlas.findRegion("w-bazooka"), true);
		weaponRed[5] = new WeaponItem(0, BulletType.BAZOOKA_CLUSTER, atlas.findRegion("w-cluster"), true);
		weaponRed[6] = new WeaponItem(0, BulletType.SHOTGUN, atlas.findRegion("w-shotgun"), false);
		weaponRed[7] = new WeaponItem(99, BulletType.BULLET, atlas.findRegion("w-rifle"), true);
		weaponRed[8] = new WeaponItem(0, BulletType.GRANADE_CLUSTER, atlas.findRegion("w-handcluster"), true);
		weaponRed[9] = new WeaponItem(0, BulletType.LASER, atlas.findRegion("w-laser"), false);
		weaponRed[10] = new WeaponItem(0, BulletType.TELEPORT, atlas.findRegion("w-teleport"), false);
		bulletsNumber(weaponRed);
	}

	/**
	 * True only in a single-player game (numPlayers preference 0, the default) when the active
	 * soldier is red; draw and the input handlers consult it so the AI alone steers red turns.
	 */
	public boolean computerControlled() {
		boolean singlePlayer = false;
		if (options.getInteger("numPlayers", 0) == 0) {
			singlePlayer = true;
		}
		SoldierSide playersSide = army.activeSoldier.side;
		boolean computerControlled = false;
		if (singlePlayer && playersSide == SoldierSide.RED) {
			computerControlled = true;
		}
		return computerControlled;
	}

	/**
	 * Called each frame; since it runs ai(), the computer player only advances while the HUD is
	 * drawn.
	 */
	public void draw() {
		boolean computerControlled = computerControlled();
		if (buttonPressed) {
			// Clears controls stuck in the pressed state when no touch is active any more. A held
			// key keeps its button pressed until DesktopController.keyUp releases it.
			if (!Gdx.input.isTouched() && !Gdx.input.isKeyPressed(Keys.ANY_KEY))
				released();
		}
		if (computerControlled)
			ai();

		if (army.activeSoldier != null) {
			// Projects the soldier's world position to screen pixels; everything below is placed
			// in screen space.
			Vector3 soldierPos = new Vector3();
			soldierPos.set(army.activeSoldier.sprite.x, army.activeSoldier.sprite.y, 0);
			cam.project(soldierPos);
			{
				// SHOW ACTIVE SOLDIER POINTER
				float angle = 2.0f * MathUtils.PI * (TimeUtils.millis() % 3000) / 3000.0f;
				float pointerX = soldierPos.x - pointer.getRegionWidth() / 2 * ratio;
				// For a soldier off either edge, the pointer is clamped to that edge and turned 90
				// degrees to point sideways.
				if (pointerX < 0) {
					pointerX = 0;
					pointerRotation = -90;
				} else if (pointerX > screenW - pointer.getRegionWidth() * ratio) {
					pointerX = screenW - pointer.getRegionWidth() * ratio;
					pointerRotation = 90;
				} else
					pointerRotation = 0;
				// Eases toward the target by 2 * delta of the remaining gap per frame; at 60 fps,
				// turning from 0 to 90 starts with a step of about 3 degrees, and the steps shrink
				// as the gap closes.
				if (currPointerRotation < pointerRotation)
					currPointerRotation += Gdx.graphics.getDeltaTime() * 2.0f * Math.abs(currPointerRotation - pointerRotation);
				else if (currPointerRotation > pointerRotation)
					currPointerRotation -= Gdx.graphics.getDeltaTime() * 2.0f * Math.abs(currPointerRotation - pointerRotation);
				// The rotation turns about the region's lower-left corner, so the cos and sin
				// terms shift the drawing back. At rotation 0 they cancel; at 90, x moves right by
				// half a width and y down by half a height.
				batch.draw(
						pointer,
						pointerX
								- (float) (Math.cos(Math.toRadians(currPointerRotation)) * pointer.getRegionWidth() * ratio / 2.0f)
								+ pointer.getRegionWidth() * ratio / 2.0f,
						soldierPos.y + 200 * ratio / cam.zoom + (float) (Math.sin(angle) * 20 * ratio - Math.sin(Math.toRadians(currPointerRotation)) * pointer.getRegionHeight() * ratio /2.0), 0,
						0, pointer.getRegionWidth(), pointer.getRegionHeight(), ratio, ratio, currPointerRotation);
			}
			{
				// SHOW AIMING SIGHT
				if ((army.activeSoldier.state == SoldierState.STANDING_LEFT)
						|| (army.activeSoldier.state == SoldierState.STANDING_RIGHT)
						|| (army.activeSoldier.state == SoldierState.AIMING_LEFT)
						|| (army.activeSoldier.state == SoldierState.AIMING_RIGHT)) {
					// The sight shows only while the soldier stands or aims. On its first frame
					// the aim starts horizontal toward the standing side; later frames keep
					// whatever aiming has set.
					if (!aimSightShown) {
						if (army.activeSoldier.state == SoldierState.STANDING_LEFT)
							aimAngle = -90f;
						else
							aimAngle = 90f;
					}
					float aimX = soldierPos.x - ratio * aim.getRegionWidth() / 2.0f;
					float aimY = soldierPos.y - ratio * aim.getRegionHeight() / 2.0f + AIMING_HEIGHT / cam.zoom;
					// With the angle measured from vertical, sin gives the x offset and cos the y
					// offset: at aimAngle 90 the sight sits 160 pixels right of the soldier at
					// aiming height.
					aimX += AIMING_SIGHT_DISTANCE * Math.sin(Math.toRadians(aimAngle));
					aimY += AIMING_SIGHT_DISTANCE * Math.cos(Math.toRadians(aimAngle));
					batch.draw(aim, aimX, aimY, 0, 0, aim.getRegionWidth(), aim.getRegionHeight(), ratio, ratio, 1);
					aimSightShown = true;
					// SHOW AIMING WALL
					if (((army.activeSoldier.side == SoldierSide.BLUE) && (weaponBlue[weaponBlueIndex].type == BulletType.WALL) && (weaponBlue[weaponBlueIndex].count > 0))
							|| ((army.activeSoldier.side == SoldierSide.RED) && (weaponRed[weaponRedIndex].type == BulletType.WALL) && (weaponRed[weaponRedIndex].count > 0))) {
						// The wall preview shows only while the active side's selected weapon is a
						// wall with stock left. It is rotated with the aim and scaled by 1/zoom to
						// match the world.
						batch.draw(wall, soldierPos.x - WALL_X_HOTSPOT, soldierPos.y - WALL_Y_HOTSPOT + AIMING_HEIGHT / cam.zoom, WALL_X_HOTSPOT,
							WALL_Y_HOTSPOT, wall.getRegionWidth(), wall.getRegionHeight(), 1.0f / cam.zoom, 1.0f / cam.zoom, -aimAngle + 180);
					}
				} else
					aimSightShown = false;
			}
		}
		// Draw order sets the layering: thumbnail, buttons, scoreboard, slider, then the winner
		// banner on top.
		drawWeapon(batch, ratio);
		drawButtons(batch, ratio);
		drawScoreBoard(batch, ratio);
		// The slider is drawn only when the selected weapon allows setting power.
		switch(army.activeSoldier.side) {
		case BLUE:
			if (weaponBlue[weaponBlueIndex].showSlider)
				slider.draw(batch);
			break;
		case RED:
			if (weaponRed[weaponRedIndex].showSlider)
				slider.draw(batch);
			break;
		default:
			break;
		}
		if (winner != null) {
			drawWinner(batch, ratio);
		}
	}

	/**
	 * Pulses the banner scale between 0.5 and 1.5 over a 3 s cycle and sways the view: each frame
	 * it rotates the world camera by up to 0.05 degrees and sets its zoom between 1.0 and 1.1. The
	 * font keeps this scale afterwards.
	 */
	private void drawWinner(SpriteBatch batch, float ratio) {
		String winnerText;
		if (winner == SoldierSide.BLUE)
			winnerText = "Team Blue Wins!";
		else
			winnerText = "Team Red Wins!";
		float angle = 2.0f * MathUtils.PI * (TimeUtils.millis() % 3000) / 3000.0f;
		float scale = 0.5f + (float) Math.abs(Math.sin(angle));
		font.getData().setScale(scale);
		gLayout.setText(font, winnerText);
		// Centred on the full window size from Gdx.graphics, not on the camera viewport.
		float x = (Gdx.graphics.getWidth() - gLayout.width) / 2.0f;
		float y = (Gdx.graphics.getHeight() - gLayout.height) / 2.0f;
		if (winner == SoldierSide.RED)
			font.setColor(0.8f, 0.0f, 0.0f, 1.0f);
		else
			font.setColor(0.0f, 0.0f, 0.8f, 1.0f);
		font.draw(batch, winnerText, x, y);
		cam.rotate((float)Math.cos(angle + Math.PI)/20.0f);
		cam.zoom = (float) (1.0f + Math.abs(Math.cos(angle + Math.PI)/10.0f)); 
	}

	/**
	 * Buttons added here are the ones drawButtons draws and pressedAt and keyPressed test.
	 */
	private Button addButton(float x, float y, char key, TextureRegion normal, TextureRegion pressed) {
		Button b = new Button(x, y, key, normal, pressed);
		buttons.add(b);
		return b;
	}

	/**
	 * Removes by identity and returns whether the button was in the list.
	 */
	private Boolean removeButton(Button b) {
		return buttons.removeValue(b, true);
	}

	private Boolean existsButton(Button b) {
		return buttons.contains(b, true);
	}

	private void drawButtons(SpriteBatch batch, float ratio) {
		for (Button b : buttons) {
			b.draw(batch, ratio);
		}
	}

	/**
	 * Shows the selected weapon's thumbnail and its count, green when stock is left and red when
	 * empty, with the font scale set to 0.4 * ratio.
	 */
	private void drawWeapon(SpriteBatch batch, float ratio) {
		font.setColor(0.0f, 0.0f, 1.0f, 1.0f);
		font.getData().setScale(0.4f * ratio);
		switch (army.activeSoldier.side) {
		case BLUE:
			if (weaponBlue[weaponBlueIndex].count > 0)
				font.setColor(0.0f, 1.0f, 0.0f, 1.0f);
			else
				font.setColor(1.0f, 0.0f, 0.0f, 1.0f);
			batch.draw(weaponBlue[weaponBlueIndex].thumbnail, WXOFFSET * ratio + weaponX, 65.0f * ratio, 0, 0,
				weaponBlue[weaponBlueIndex].thumbnail.getRegionWidth(), weaponBlue[weaponBlueIndex].thumbnail.getRegionHeight(), ratio, ratio, 0);
			// A count of 99 is drawn at weaponX + (120 - 23) * ratio, one digit width left of
			// where a single digit goes.
			if (weaponBlue[weaponBlueIndex].count > 9) {
				font.draw(batch, Integer.toString(weaponBlue[weaponBlueIndex].count), weaponX + ratio * (COUNTERX - DIGITWIDTH), 95.0f * ratio);
			} else {
				font.draw(batch, Integer.toString(weaponBlue[weaponBlueIndex].count), weaponX + COUNTERX * ratio, 95.0f * ratio);
			}
			break;
		case RED:
			if (weaponRed[weaponRedIndex].count > 0)
				font.setColor(0.0f, 1.0f, 0.0f, 1.0f);
			else
				font.setColor(1.0f, 0.0f, 0.0f, 1.0f);
			batch.draw(weaponRed[weaponRedIndex].thumbnail, WXOFFSET * ratio + weaponX, 65.0f * ratio, 0, 0,
				weaponRed[weaponRedIndex].thumbnail.getRegionWidth(), weaponRed[weaponRedIndex].thumbnail.getRegionHeight(), ratio, ratio, 0);
			if (weaponRed[weaponRedIndex].count > 9) {
				font.draw(batch, Integer.toString(weaponRed[weaponRedIndex].count), weaponX + ratio * (COUNTERX - DIGITWIDTH), 95.0f * ratio);
			} else {
				font.draw(batch, Integer.toString(weaponRed[weaponRedIndex].count), weaponX + COUNTERX * ratio, 95.0f * ratio);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the team names, a centred KO label and one energy bar per side, each bar eased toward
	 * its side's current energy.
	 */
	private void drawScoreBoard(SpriteBatch batch, float ratio) {
		float ratioFont = Gdx.graphics.getHeight()/1080.0f;
		font.setColor(0.0f, 0.0f, 0.8f, 1.0f);
		font.draw(batch, "Team Blue", 5*ratio, Gdx.graphics.getHeight() - 5.0f * ratio);
		font.setColor(0.8f, 0.0f, 0.0f, 1.0f);
		gLayout.setText(font, "Team Red");
		font.draw(batch, "Team Red", Gdx.graphics.getWidth() - 5 * ratio - gLayout.width,
				Gdx.graphics.getHeight() - 5.0f * ratio);
		gLayout.setText(font, "KO");
		font.setColor(0.0f, 0.0f, 0.0f, 1.0f);
		font.draw(batch, "KO", (Gdx.graphics.getWidth() - gLayout.width) / 2.0f, Gdx.graphics.getHeight() - 28.0f * ratio);
		// DRAW SCALES
		float scaleWidth = (Gdx.graphics.getWidth() - gLayout.width - 20.0f * ratio) / 2.0f;
		// Re-measured with the team name so the bars sit below that text, with a further 10 pixels
		// scaled by window height.
		gLayout.setText(font, "Team Red");
		float scaleY = Gdx.graphics.getHeight() - gLayout.height - scaleBcgLarge.getRegionHeight() - 10 * ratioFont;
		batch.draw(scaleBcgLarge, 5 * ratio, scaleY, 0, 0, scaleWidth, scaleBcgLarge.getRegionHeight(), 1.0f, 1.0f, 0);
		batch.draw(scaleBcgLarge,
				Gdx.graphics.getWidth() - 5 * ratio - scaleWidth, scaleY,
				0, 0, scaleWidth, scaleBcgLarge.getRegionHeight(), 1.0f, 1.0f, 0);
		float energyWidth = scaleWidth - 4.0f * ratio;
		// energyTotal / 100 is the fraction of the bar to fill; a total of 100 fills it
		// completely.
		float currRed = army.energyTotal(SoldierSide.RED) / 100.0f;
		float currBlue = army.energyTotal(SoldierSide.BLUE) / 100.0f;
		// The shown fraction moves by twice the gap per second, capped at 0.02 per frame. Falling
		// from 1.0 to 0.5 at 60 fps, the first step is 0.0167, under the cap; a full 0 to 1 change
		// takes at least 50 frames.
		float addRed = (currRed - lastRed) * Gdx.graphics.getDeltaTime() * 2.0f;
		float addBlue = (currBlue - lastBlue) * Gdx.graphics.getDeltaTime() * 2.0f;
		if (addRed > 0.02)
			addRed = 0.02f;
		if (addBlue > 0.02)
			addBlue = 0.02f;
		if (addRed < -0.02)
			addRed = -0.02f;
		if (addBlue < -0.02)
			addBlue = -0.02f;
		lastRed += addRed;
		lastBlue += addBlue;
		batch.draw(scaleEnergyLarge, 7.0f * ratio, scaleY + 3.0f, 0, 0, energyWidth * lastBlue, scaleEnergyLarge.getRegionHeight(), 1.0f, 1.0f, 0);
		batch.draw(scaleEnergyLarge, Gdx.graphics.getWidth() - 3.0f * ratio - scaleWidth, scaleY + 3.0f, 0, 0, energyWidth * lastRed,
				scaleEnergyLarge.getRegionHeight(), 1.0f, 1.0f, 0);
	}

	/**
	 * Order matters: the buttons mark themselves pressed first, then fire, next and prev act on
	 * the buttons now pressed, then the pause buttons, PAGE_UP and PAGE_DOWN slider steps, and
	 * Escape are handled.
	 */
	public void keyPressed(int character) {
		if (computerControlled()) {
			// While the computer plays, only Escape and Back are accepted. Those two open the
			// pause buttons.
			if ((character != Keys.ESCAPE) && (character != Keys.BACK)) {
				sounds.Play(SoundType.FAILED);
				return;
			}
		}
		for (Button b : buttons) {
			if (b.keyPressed(character))
				buttonPressed = true;
		}
		if (weapon.isPressed())
			fire();
		if (next.isPressed())
			next();
		if (prev.isPressed())
			prev();
		pauseButtons();
		if (character == Keys.PAGE_UP)
			slider.up();
		if (character == Keys.PAGE_DOWN)
			slider.down();
		if ((character == Keys.ESCAPE) || (character == Keys.BACK))
			esc();
		// A failed sound warns when the soldier's movement budget is below half of one frame's
		// walking distance.
		if ((character == Keys.LEFT) || (character == Keys.RIGHT)) {
			// check  movement
			float move = (Gdx.graphics.getDeltaTime() * Soldier.SOLDIER_WALK_SPEED) / 2.0f;
			if (army.activeSoldier.movement < move)
				sounds.Play(SoundType.FAILED);
		}
	}

	/**
	 * A release that did not start on a control is a teleport target. The screen point is
	 * unprojected into world space. If the selected weapon is the teleport with stock left and
	 * canStand accepts the point above water level, one charge is spent and the soldier moves; any
	 * other weapon only plays the failed sound.
	 */
	public void releasedAt(float x, float y) {
		if (buttonPressed)
			return;
		Vector3 touchPos = new Vector3();
		touchPos.set(x, y, 0);
		cam.unproject(touchPos);
		switch (army.activeSoldier.side) {
		case BLUE:
			if (weaponBlue[weaponBlueIndex].type != BulletType.TELEPORT) {
				sounds.Play(SoundType.FAILED);
				break;
			}
			if ((weaponBlue[weaponBlueIndex].count == 0) || (army.activeSoldier.canStand(touchPos.x, touchPos.y, pg.waterLevel) == false)) {
				sounds.Play(SoundType.FAILED);
				break;
			}
			weaponBlue[weaponBlueIndex].count--;
			teleportTo(touchPos.x, touchPos.y);
			break;
		case RED:
			if (weaponRed[weaponRedIndex].type != BulletType.TELEPORT) {
				sounds.Play(SoundType.FAILED);
				break;
			}
			if ((weaponRed[weaponRedIndex].count == 0) || (army.activeSoldier.canStand(touchPos.x, touchPos.y, pg.waterLevel) == false)) {
				sounds.Play(SoundType.FAILED);
				break;
			}
			weaponRed[weaponRedIndex].count--;
			teleportTo(touchPos.x, touchPos.y);
			break;
		default:
			break;
		}
	}

	/**
	 * Plays the teleport animation at the departure and at the arrival point, moves the soldier,
	 * lets it fall from there, and makes the playground follow it with a 3000 ms delay. The
	 * departure sprite has to be made before the position is overwritten.
	 */
	private void teleportTo(float xT, float yT) {
		sounds.Play(SoundType.TELEPORT);
		Sprite spr1 = new Sprite(teleportAnim[0], army.activeSoldier.sprite.x, army.activeSoldier.sprite.y, teleportAnim[0].getRegionWidth() / 2,
			teleportAnim[0].getRegionHeight() / 2, null);
		spr1.animStart(teleportAnim, 20, false, true);
		sprites.add(spr1);
		army.activeSoldier.sprite.x = xT;
		army.activeSoldier.sprite.y = yT;
		army.activeSoldier.startFalling();
		pg.follow(PlaygroundState.TO_SOLDIER, army.activeSoldier.sprite);
		pg.delay(3000);
		Sprite spr = new Sprite(teleportAnim[0], xT, yT, teleportAnim[0].getRegionWidth() / 2, teleportAnim[0].getRegionHeight() / 2, null);
		spr.animStart(teleportAnim, 20, false, true);
		sprites.add(spr);

	}

	/**
	 * A touch is tested against the slider first (for a human, when the weapon shows it), then the
	 * buttons, then the aim sight. The first match sets buttonPressed and returns, so one touch
	 * drives one control.
	 */
	public void pressedAt(float x, float y) {
		released(); // Release everything before handling the new touch
		if (!computerControlled()) {
			// Check if slider touched
			switch (army.activeSoldier.side) {
			case BLUE:
				if (weaponBlue[weaponBlueIndex].showSlider) {
					if (slider.pressedAt(x, y)) {
						buttonPressed = true;
						sliderDrag = true;
						return;
					}
				}
				break;
			case RED:
				if (weaponRed[weaponRedIndex].showSlider) {
					if (slider.pressedAt(x, y)) {
						buttonPressed = true;
						sliderDrag = true;
						return;
					}
				}
				break;
			default:
				break;
			}
		}
		// Check if touched on the buttons
		for (Button b : buttons) {
			if (b.pressedAt(x, y, ratio)) {
				sounds.Play(SoundType.CLICK);
				buttonPressed = true;
				if (!computerControlled()) {
					// buttons pressed action
					if (weapon.isPressed())
						fire();
					if (next.isPressed())
						next();
					if (prev.isPressed())
						prev();
					if ((left.isPressed()) || (right.isPressed())) {
						// check  movement
						float move = (Gdx.graphics.getDeltaTime() * Soldier.SOLDIER_WALK_SPEED) / 2.0f;
						if (army.activeSoldier.movement < move)
							sounds.Play(SoundType.FAILED);
					}
				} else {
					// During a computer turn a touch may still press buttons, but movement and
					// weapon-cycling buttons are released at once, so only play and quit, handled
					// next, take effect.
					next.released();
					prev.released();
					left.released();
					right.released();
					jump.released();
				}
				pauseButtons();
				return;
			}
		}
		if (computerControlled())
			return;
		// Check if touched the sight
		if (army.activeSoldier == null)
			return;
		if (buttonPressed)
			return;
		Vector3 soldierPos = new Vector3();
		soldierPos.set(army.activeSoldier.sprite.x, army.activeSoldier.sprite.y, 0);
		cam.project(soldierPos);
		// Same geometry as the drawn sight but at its centre, so the hit box is half the scaled
		// region on each side of that centre.
		float aimX = soldierPos.x;
		float aimY = soldierPos.y + AIMING_HEIGHT / cam.zoom;
		aimX += AIMING_SIGHT_DISTANCE * Math.sin(Math.toRadians(aimAngle));
		aimY += AIMING_SIGHT_DISTANCE * Math.cos(Math.toRadians(aimAngle));
		if ((Math.abs(x - aimX) < aim.getRegionWidth() / 2 * ratio) && (Math.abs(y - aimY) < aim.getRegionHeight() / 2 * ratio)) {
			buttonPressed = true;
			aimDrag = true;
			if (army.activeSoldier.facing == SoldierFacing.LEFT)
				army.activeSoldier.actionAimLeft();
			else
				army.activeSoldier.actionAimRight();
			// Seeds the drag point at the sight's offset with y flipped, so the first aimDragged
			// keeps the current angle.
			dragX = (float) (AIMING_SIGHT_DISTANCE * Math.sin(Math.toRadians(aimAngle)));
			dragY = (float) -(AIMING_SIGHT_DISTANCE * Math.cos(Math.toRadians(aimAngle)));
		}
	}

	/**
	 * Acts on the pair esc() created: quit switches to the main menu, play removes both buttons to
	 * resume.
	 */
	private void pauseButtons() {
		if (quit != null) {
			if (quit.isPressed()) {
				// Runs once this frame's input events are handled, so none reaches the disposed
				// battle.
				Gdx.app.postRunnable(() -> {
					gameScreen.dispose();
					game.setScreen(new MainMenuScreen(game));
				});
			}
		}
		if (play != null) {
			if (play.isPressed()) {
				removeButton(play);
				removeButton(quit);
			}
		}
	}

	/**
	 * Cycles the active side's slot down with wrap-around, so 0 goes to 10.
	 */
	private void prev() {
		switch (army.activeSoldier.side) {
		case BLUE:
			weaponBlueIndex--;
			if (weaponBlueIndex == -1)
				weaponBlueIndex = weaponBlue.length - 1;
			break;
		case RED:
			weaponRedIndex--;
			if (weaponRedIndex == -1)
				weaponRedIndex = weaponRed.length - 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Cycles the active side's slot up with wrap-around, so 10 goes to 0; the AI reaches its
	 * chosen slot by calling this repeatedly.
	 */
	private void next() {
		switch (army.activeSoldier.side) {
		case BLUE:
			weaponBlueIndex++;
			if (weaponBlueIndex == weaponBlue.length)
				weaponBlueIndex = 0;
			break;
		case RED:
			weaponRedIndex++;
			if (weaponRedIndex == weaponRed.length)
				weaponRedIndex = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Clears every button, the slider and the three input flags; pressedAt calls it first, so
	 * state from an earlier touch does not carry over.
	 */
	public void released() {
		for (Button b : buttons) {
			b.released();
		}
		slider.released();
		buttonPressed = false;
		aimDrag = false;
		sliderDrag = false;
	}

	/**
	 * Adds the drag delta to the virtual point and takes its angle from vertical. Example: at
	 * aimAngle 90, dragX is 160 and dragY 0; a dY of +160 makes dragY 160, and atan2(160, -160)
	 * gives 135, aiming down and right.
	 */
	public void aimDragged(int dX, int dY) {
		if (computerControlled()) {
			sounds.Play(SoundType.FAILED);
			return;
		}
		dragX += dX;
		dragY += dY;
		aimAngle = (float) Math.toDegrees(Math.atan2(dragX, -dragY));
		aimSetAngle(aimAngle);
	}

	/**
	 * Shared by the human drag and the AI: a positive angle faces right, zero or negative faces
	 * left, and the soldier gets the angle both through aim() and its aimAngle field.
	 */
	public void aimSetAngle(float angle) {
		aimAngle = angle;
		if (aimAngle > 0)
			army.activeSoldier.facing = SoldierFacing.RIGHT;
		else
			army.activeSoldier.facing = SoldierFacing.LEFT;
		army.activeSoldier.aim(angle);
		army.activeSoldier.aimAngle = angle;
	}

	/**
	 * Passes the drag to the slider unless the computer is playing.
	 */
	public void sliderDragged(int dX, int dY) {
		if (computerControlled()) {
			sounds.Play(SoundType.FAILED);
			return;
		}
		slider.dragged(dX, dY);
	}

	/**
	 * Shows the pause buttons centred, play left of the middle and quit right of it, bound to P
	 * and Q; removing any earlier pair first keeps repeated Escape presses from stacking
	 * duplicates.
	 */
	public void esc() {
		removeButton(play);
		removeButton(quit);
		TextureRegion tmpN = atlas.findRegion("pause_play");
		play = addButton((screenW / 2 - tmpN.getRegionWidth() * ratio - PADDINGX * 2 * ratio), (screenH - tmpN.getRegionHeight()) / 2.0f, (char) Keys.P, tmpN, tmpN);
		tmpN = atlas.findRegion("pause_quit");
		quit = addButton((screenW / 2 + PADDINGX * 2 * ratio), (screenH - tmpN.getRegionHeight()) / 2.0f, (char) Keys.Q, tmpN, tmpN);
	}

	/**
	 * Fires the active side's selected weapon from the muzzle, RIFLE_LENGTH along aimAngle from
	 * aiming height; at aimAngle 0 the shot starts 25 units straight up. Teleport and empty slots
	 * only play the failed sound. A wall is drawn into the playground; a laser calls pg.laser and
	 * also adds a bullet; every other type adds a bullet with the slider power. Each success
	 * spends one unit.
	 */
	private void fire() {
		if (army.activeSoldier == null) {
			return;
		}
		float aimX = army.activeSoldier.sprite.x;
		float aimY = army.activeSoldier.sprite.y + AIMING_HEIGHT;
		aimX += RIFLE_LENGTH * Math.sin(Math.toRadians(aimAngle));
		aimY += RIFLE_LENGTH * Math.cos(Math.toRadians(aimAngle));
		// Aim and power are stored on the soldier before the shot is made.
		army.activeSoldier.aimAngle = aimAngle;
		army.activeSoldier.aimPower = slider.sCurrent;
		switch (army.activeSoldier.side) {
		case BLUE:
			if (weaponBlue[weaponBlueIndex].type == BulletType.TELEPORT) {
				sounds.Play(SoundType.FAILED);
				break;
			}
			if (weaponBlue[weaponBlueIndex].count == 0) {
				sounds.Play(SoundType.FAILED);
				break;
			}
			if (weaponBlue[weaponBlueIndex].type == BulletType.WALL) {
				sounds.Play(SoundType.WALL);
				pg.drawWall((int) army.activeSoldier.sprite.x, (int) (army.activeSoldier.sprite.y + WALL_Y_OFFSET), aimAngle);
				pg.delay(Playground.PAUSE);
			} else {
				if (weaponBlue[weaponBlueIndex].type == BulletType.LASER) {
					pg.laser(aimX, aimY, aimAngle);
					sounds.Play(SoundType.LASER);
					bullets.add(weaponBlue[weaponBlueIndex].type, aimX, aimY, aimAngle, slider.getValue());
					pg.delay(Playground.PAUSE);
				} else
					bullets.add(weaponBlue[weaponBlueIndex].type, aimX, aimY, aimAngle, slider.getValue());
			}
			weaponBlue[weaponBlueIndex].count--;
			break;
		case RED:
			if (weaponRed[weaponRedIndex].type == BulletType.TELEPORT) {
				sounds.Play(SoundType.FAILED);
				break;
			}
			if (weaponRed[weaponRedIndex].count == 0) {
				sounds.Play(SoundType.FAILED);
				break;
			}
			if (weaponRed[weaponRedIndex].type == BulletType.WALL) {
				sounds.Play(SoundType.WALL);
				pg.drawWall((int) army.activeSoldier.sprite.x, (int) (army.activeSoldier.sprite.y + WALL_Y_OFFSET), aimAngle);
				pg.delay(Playground.PAUSE);
			} else {
				if (weaponRed[weaponRedIndex].type == BulletType.LASER) {
					pg.laser(aimX, aimY, aimAngle);
					sounds.Play(SoundType.LASER);
					bullets.add(weaponRed[weaponRedIndex].type, aimX, aimY, aimAngle, slider.getValue());
					pg.delay(Playground.PAUSE);
				} else
					bullets.add(weaponRed[weaponRedIndex].type, aimX, aimY, aimAngle, slider.getValue());
			}
			weaponRed[weaponRedIndex].count--;
			break;
		default:
			break;
		}
	}

	/**
	 * Only the first call records the winner and start time and hands scrolling to the player;
	 * later calls ignore their arguments. Returns true once 7000 ms have passed since that first
	 * call.
	 */
	public boolean gameOver(SoldierSide winner, Playground pg) {
		if (this.winner == null) {
			this.winner = winner;
			gameOverTime = TimeUtils.millis();
			pg.scroll = PlaygroundState.PLAYER_CONTROLLED;
		}
		return TimeUtils.millis() > gameOverTime + GAMEOVER_TIME_LENGTH;
	}

	/**
	 * Stocks a side with (arming + 1) * 10 random draws, each adding one to a slot; the default
	 * arming 2 gives 30 draws over 11 slots, so a slot may get several or none.
	 */
	private void bulletsNumber(WeaponItem[] weapons) {
		int armingLevel = Gdx.app.getPreferences("options").getInteger("arming", 2);
		int draws = (armingLevel + 1) * 10;
		int weaponCount = weapons.length;
		Random generator = new Random();
		for (int i = 0; i < draws; i++) {
			int index = generator.nextInt(weaponCount);
			weapons[index].count++;
		}
		// Arming levels 0 to 2 then add one teleport and two lasers and reset the rifle to 99
		// whatever it drew; other levels keep only the random stock.
		switch (armingLevel) {
		case 0:
			weapons[10].count++;
			weapons[9].count += 2;
			weapons[7].count = 99;
			break;
		case 1:
			weapons[10].count++;
			weapons[9].count += 2;
			weapons[7].count = 99;
			break;
		case 2:
			weapons[10].count++;
			weapons[9].count += 2;
			weapons[7].count = 99;
			break;
		default:
			break;
		}
	}

	/**
	 * One step of the computer's state machine per frame: NONE starts a 1 s wait, WAITING leads to
	 * walking or aiming, AIMING eases the angle, SETTING_POWER the slider, and SETTING_WEAPON
	 * cycles weapons and fires, which returns to NONE.
	 */
	private void ai() {
		if (aiState == null) {
			aiStartWaiting(3000);
			return;
		}
		switch (aiState) {
		case NONE:
			aiPickState();
			break;
		case WAITING:
			aiWaiting();
			break;
		case WALKING_LEFT:
			aiWalkingLeft();
			break;
		case WALKING_RIGHT:
			aiWalkingRight();
			break;
		case AIMING:
			aiAiming();
			break;
		case SETTING_POWER:
			aiSettingPower();
			break;
		case SETTING_WEAPON:
			aiSettingWeapon();
			break;
		default:
			break;

		}
	}

	/**
	 * Every 400 ms takes one next() step with a click until the red index reaches aiWeapon, then
	 * fires; from slot 7 to slot 2 that is 6 steps, about 2.4 s.
	 */
	private void aiSettingWeapon() {
		if (aiWaitUntil <= TimeUtils.millis()) {
			aiWaitUntil = TimeUtils.millis() + 400;
			if (aiWeapon != weaponRedIndex) {
				sounds.Play(SoundType.CLICK);
				next();
			} else {
				// Else FIRE!
				aiStartFire();
			}
		}
	}

	/**
	 * Plans in falling order: a computed shot; walking away if enough movement is left; a
	 * coin-flip teleport; a full-power laser along a line clear of red teammates, toward the side
	 * with more enemies; another teleport try; and finally angle 29 at full power, which
	 * aiSelectWeapon maps to the rifle.
	 */
	private void aiStartAiming() {
		boolean found = aiAim();
		if (found) {
			aiState = AiState.AIMING;
			return;
		} else {
			if (aiTryWalkAway())
				return;
			// nextInt(2) gives 0 or 1, so this early teleport is tried half the time.
			int chance = new Random().nextInt(2);
			if (chance == 0) {
				if (teleportTry())
					return;
			}
			if (weaponRed[9].count > 0) {
				boolean moreToLeft = moreToLeft();
				if (moreToLeft) {
					// Angles are tried in the order 45, 30, 70, 15 degrees, and the first with a
					// clear line wins.
					if (haveExit(-45)) {
						aiAimAngle = -45f;
						aiAimPower = 100;
						aiWeapon = 9;
						aiState = AiState.AIMING;
						return;
					}
					if (haveExit(-30)) {
						aiAimAngle = -30f;
						aiAimPower = 100;
						aiWeapon = 9;
						aiState = AiState.AIMING;
						return;
					}
					if (haveExit(-70)) {
						aiAimAngle = -70f;
						aiAimPower = 100;
						aiWeapon = 9;
						aiState = AiState.AIMING;
						return;
					}
					if (haveExit(-15)) {
						aiAimAngle = -15f;
						aiAimPower = 100;
						aiWeapon = 9;
						aiState = AiState.AIMING;
						return;
					}
				} else {
					if (haveExit(45)) {
						aiAimAngle = 45f;
						aiAimPower = 100;
						aiWeapon = 9;
						aiState = AiState.AIMING;
						return;
					}
					if (haveExit(30)) {
						aiAimAngle = 30f;
						aiAimPower = 100;
						aiWeapon = 9;
						aiState = AiState.AIMING;
						return;
					}
					if (haveExit(70)) {
						aiAimAngle = 70f;
						aiAimPower = 100;
						aiWeapon = 9;
						aiState = AiState.AIMING;
						return;
					}
					if (haveExit(15)) {
						aiAimAngle = 15f;
						aiAimPower = 100;
						aiWeapon = 9;
						aiState = AiState.AIMING;
						return;
					}
				}
			}
			// When all else fails...
			if (teleportTry())
				return;
			aiAimAngle = 29;
			aiAimPower = 100;
			aiState = AiState.AIMING;
		}
	}

	/**
	 * Spends a teleport to land beside the soldier army.prevLiveBlue() returns. Up to 10 random
	 * points are tried 40 units above the target and 40 to 90 units to either side: nextInt(101) -
	 * 50 gives -50..50, then 40 is added away from zero, so 10 becomes 50, 0 becomes -40 and -50
	 * becomes -90.
	 */
	private boolean teleportTry() {
		if (weaponRed[10].count > 0) {
			Soldier target = army.prevLiveBlue();
			if (target != null) {
				// Need to find some point nearby
				for (int i = 0; i < 10; i++) {
					int dx = new Random().nextInt(101) - 50;
					if (dx > 0)
						dx += 40;
					else
						dx -= 40;
					int dy = 40;
					if (army.activeSoldier.canStand(target.sprite.x + dx, target.sprite.y + dy, pg.waterLevel)) {
						weaponRed[10].count--;
						teleportTo(target.sprite.x + dx, target.sprite.y + dy);
						pg.follow(PlaygroundState.TRACING_BULLET, army.activeSoldier.sprite);
						// After the teleport, the turn passes on 3 s later, and the next computer
						// turn starts from waiting, as after a shot.
						aiState = AiState.NONE;
						switchToNextAt = TimeUtils.millis() + 3000;
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Sets aiAimAngle and estimates power from a fitted distance d as sqrt(|d * k|), with k per
	 * angle, capped at 100; at 45 degrees with d = 1000 that is sqrt(2470), about 49.7. The plan
	 * is kept only if haveShot's arc reaches within hit_distance of the target through empty
	 * terrain.
	 */
	private boolean aiTry(int angle, float d, Soldier target, int hit_distance) {
		boolean hit = true;
		aiAimAngle = angle;
		switch (angle) {
		case -45:
		case 45:
			aiAimPower = (float) Math.sqrt(Math.abs(d * 2.47));
			break;
		case -15:
		case 15:
			aiAimPower = (float) Math.sqrt(Math.abs(d * 5.0f));
			break;
		case -30:
		case 30:
			aiAimPower = (float) Math.sqrt(Math.abs(d * 2.8));
			break;
		case -70:
		case 70:
			aiAimPower = (float) Math.sqrt(Math.abs(d * 3.6));
			break;
		default:
			break;

		}
		if (aiAimPower > 100.0f)
			aiAimPower = 100.0f;
		if (haveShot(angle, aiAimPower, target, false, true, hit_distance)) {
			// divide the distribution uniformly depending on skill
			int accuracy = options.getInteger("computerPlayer", 1);
			if (accuracy == 1) {
				int index = new Random().nextInt(11);
				aiAimPower = aiAimPower - 5.0f + index;
			} else if (accuracy == 0) {
				int index = new Random().nextInt(21);
				aiAimPower = aiAimPower - 10.0f + index;
			} else if (accuracy == 2) {
				int index = new Random().nextInt(3);
				aiAimPower = aiAimPower - 1.0f + index;
			}
		} else
			hit = false;
		return hit;
	}

	/**
	 * Aim angle toward a target, with dx and dy as shooter minus target: a target 100 to the right
	 * (dx -100, dy 0) gives atan2(100, 0) = 90.
	 */
	private float calcAngle(float dx, float dy) {
		return (float) Math.toDegrees(Math.atan2(-dx, -dy));
	}

	/**
	 * Goes through live blue soldiers in list order. A first pass looks within Manhattan distance
	 * 500 for a straight line: the shotgun if terrain is clear, otherwise the laser, whose test
	 * ignores terrain. A second pass fits a lobbed shot at 45, 15, 30 then 70 degrees, first with
	 * a 150-unit hit box, then a looser 300.
	 */
	private boolean aiAim() {
		// First try to find a straight path to a nearby target for the shotgun
		for (int i = 0; i < army.army.size; i++) {
			Soldier s = army.army.get(i);
			if (s.side == SoldierSide.RED)
				continue;
			if (s.energy <= 0)
				continue;
			float dx = army.activeSoldier.sprite.x - s.sprite.x;
			float dy = army.activeSoldier.sprite.y - s.sprite.y;
			if ((Math.abs(dx) + Math.abs(dy)) > 500)
				continue;
			float angle = calcAngle(dx, dy);
			if (haveShot(angle, 10.0f, s, true, true, 50)) {
				if (weaponRed[6].count > 0) {
					// Good chance of near shot
					aiWeapon = 6;
					aiAimAngle = angle;
					aiState = AiState.AIMING;
					return true;
				}
			}
			// Try the laser, which ignores the terrain
			if (haveShot(angle, 10.0f, s, true, false, 50))
				if (weaponRed[9].count > 0) {
					// Good chance of near shot
					aiWeapon = 9;
					aiAimAngle = angle;
					aiState = AiState.AIMING;
					return true;
				}
		}
		// Try to find the parabolic path to the target
		for (int i = 0; i < army.army.size; i++) {
			Soldier s = army.army.get(i);
			if (s.side == SoldierSide.RED)
				continue;
			if (s.energy <= 0)
				continue;
			float dx = army.activeSoldier.sprite.x - s.sprite.x;
			float dy = army.activeSoldier.sprite.y - s.sprite.y;
			// sign turns the fitted angles toward the target: +1 when it is to the right.
			int sign;
			if (dx < 0)
				sign = 1;
			else
				sign = -1;
			// Horizontal distance corrected by height difference with a factor per angle; when the
			// shooter is higher (dy > 0) d, and so the power, drops.
			float d15 = (float) (Math.abs(dx) - dy * 0.30);
			float d30 = (float) (Math.abs(dx) - dy * 0.51);
			float d45 = (float) (Math.abs(dx) - dy * 1.5);
			float d70 = (float) (Math.abs(dx) - dy * 1.18);
			if (aiTry(sign * 45, d45, s, 150))
				return true;
			if (aiTry(sign * 15, d15, s, 150))
				return true;
			if (aiTry(sign * 30, d30, s, 150))
				return true;
			if (aiTry(sign * 70, d70, s, 150))
				return true;

			if (aiTry(sign * 45, d45, s, 300))
				return true;
			if (aiTry(sign * 15, d15, s, 300))
				return true;
			if (aiTry(sign * 30, d30, s, 300))
				return true;
			if (aiTry(sign * 70, d70, s, 300))
				return true;
		}
		return false;
	}

	/**
	 * Closes 1/30 of the gap each frame and stops within 0.1 degree; a 90 degree turn takes about
	 * 200 frames, roughly 3.3 s at 60 fps.
	 */
	private void aiAiming() {
		aimAngle += (aiAimAngle - aimAngle) / 30.0f;
		aimSetAngle(aimAngle);
		if (Math.abs(aiAimAngle - aimAngle) < 0.1)
			aiState = AiState.SETTING_POWER;
	}

	/**
	 * Chooses a weapon when aiAim did not; angle 29 marks the rifle fallback. Otherwise up to 20
	 * random draws over 7 cases favour bazooka and cluster (2 in 7 each) over air strike, hand
	 * cluster and minigun (1 in 7 each), skipping empty slots; then a grenade if one is left, else
	 * the rifle.
	 */
	private void aiSelectWeapon() {
		minigunLowered = false; // only lower once
		if (aiWeapon != -1)
			return;
		if (aiAimAngle == 29f) {
			aiWeapon = 7;
			return;
		}
		Random generator = new Random();
		for (int i = 0; i < 20; i++) {
			int index = generator.nextInt(7);
			switch (index) {
			case 0:
				if (weaponRed[2].count > 0) {
					aiWeapon = 2;
					return;
				}
				break;
			case 1:
			case 5:
				if (weaponRed[4].count > 0) {
					aiWeapon = 4;
					return;
				}
				break;
			case 2:
			case 6:
				if (weaponRed[5].count > 0) {
					aiWeapon = 5;
					return;
				}
				break;
			case 3:
				if (weaponRed[8].count > 0) {
					aiWeapon = 8;
					return;
				}
				break;
			case 4:
				if (weaponRed[1].count > 0) {
					aiWeapon = 1;
					return;
				}
				break;
			default:
				break;
			}
		}
		if (weaponRed[0].count > 0) {
			aiWeapon = 0;
			return;
		}
		aiWeapon = 7;
	}

	/**
	 * Eases the slider as aiAiming eases the angle. Once within 0.1 it picks a weapon; a minigun
	 * first sends the aim back to AIMING 10 degrees further from vertical (15 becomes 25, snapped
	 * to 30). Then it taunts and waits 1.5 s before cycling weapons.
	 */
	private void aiSettingPower() {
		float currentSliderPower = slider.getValue();
		if (Math.abs(aiAimPower - currentSliderPower) < 0.1) {
			if (aiWeapon == -1)
				aiSelectWeapon();
			if ((aiWeapon == 1) && (minigunLowered == false)) {
				if (aiAimAngle > 0) {
					aiAimAngle += 10;
					if (aiAimAngle == 25)
						aiAimAngle = 30;
				} else {
					aiAimAngle -= 10;
					if (aiAimAngle == -25)
						aiAimAngle = -30;
				}
				minigunLowered = true;
				aiState = AiState.AIMING;
				return;
			}
			aiState = AiState.SETTING_WEAPON;
			sayAttack();
			aiWaitUntil = TimeUtils.millis() + 1500;
			return;
		}
		currentSliderPower += (aiAimPower - currentSliderPower) / 30.0f;
		slider.setValue(currentSliderPower);
	}

	/**
	 * Half the time says nothing; otherwise plays one of three taunts, each equally likely.
	 */
	private void sayAttack() {
		Random generator = new Random();
		int index = generator.nextInt(2);
		if (index == 0)
			return;
		index = generator.nextInt(3);
		switch (index) {
		case 0:
			sounds.Play(SoundType.EAT_THIS);
			break;
		case 1:
			sounds.Play(SoundType.TAKE_THAT);
			break;
		case 2:
			sounds.Play(SoundType.HAHAHA);
			break;
		default:
			break;
		}
	}
	/**
	 * Walks a straight line from the muzzle in 100 steps of 12.5 units, 1250 in all, and fails if
	 * it passes within Manhattan distance 60 of a live red soldier other than the shooter; terrain
	 * and blue soldiers are not tested.
	 */
	private boolean haveExit(float angle) {
		float x = army.activeSoldier.sprite.x;
		float y = army.activeSoldier.sprite.y + AIMING_HEIGHT;
		x += RIFLE_LENGTH * Math.sin(Math.toRadians(angle));
		y += RIFLE_LENGTH * Math.cos(Math.toRadians(angle));
		float vX = (float) (50.0 * Math.sin(Math.toRadians(angle)));
		float vY = (float) (50.0 * Math.cos(Math.toRadians(angle)));
		for (int i = 0; i < 100; i++) {
			x += vX * 0.25f;
			y += vY * 0.25f;
			for (int j = 0; j < army.army.size; j++) {
				Soldier s = army.army.get(j);
				if (s.side == SoldierSide.BLUE)
					continue;
				if (s.energy <= 0)
					continue;
				if (s == army.activeSoldier)
					continue;
				float dx = x - s.sprite.x;
				float dy = y - s.sprite.y;
				if ((Math.abs(dx) + Math.abs(dy)) > 60)
					continue;
				return false;
			}
		}
		return true;
	}

	/**
	 * Simulates a shot in up to 402 quarter-velocity steps, taking 0.6225 from vY each step unless
	 * straight. It fails at y 0 or below, within 60 of a live red teammate, or, with checkBcg, on
	 * a point that is not empty; it succeeds when a point lies within hit_dist of the target on
	 * both axes.
	 */
	private boolean haveShot(float angle, float power, Soldier target, boolean straight, boolean checkBcg, int hit_dist) {
		float x = army.activeSoldier.sprite.x;
		float y = army.activeSoldier.sprite.y + AIMING_HEIGHT;
		x += RIFLE_LENGTH * Math.sin(Math.toRadians(angle));
		y += RIFLE_LENGTH * Math.cos(Math.toRadians(angle));
		float vX = (float) (power * Math.sin(Math.toRadians(angle)));
		float vY = (float) (power * Math.cos(Math.toRadians(angle)));
		for (int i = 0; i < 402; i++) {
			if (y <= 0)
				return false;
			if (!straight) {
				vY += -0.6225f;
			}
			x += vX * 0.25f;
			y += vY * 0.25f;
			for (int j = 0; j < army.army.size; j++) {
				Soldier s = army.army.get(j);
				if (s.side == SoldierSide.BLUE)
					continue;
				if (s.energy <= 0)
					continue;
				if (s == army.activeSoldier)
					continue;
				float dx = x - s.sprite.x;
				float dy = y - s.sprite.y;
				if ((Math.abs(dx) + Math.abs(dy)) > 60)
					continue;
				return false;
			}
			// The target test runs before the terrain test, so a point both in the hit box and in
			// solid ground still counts as a hit.
			if ((Math.abs(target.sprite.x - x) < hit_dist) && (Math.abs(target.sprite.y - y) < hit_dist)) {
				return true;
			}
			if (checkBcg) {
				if (!pg.isEmpty((int) x, (int) y))
					return false;
			}
		}
		return false;
	}

	/**
	 * Counts live blue soldiers on each side of the active soldier; a tie, including no enemies at
	 * all, counts as left.
	 */
	private boolean moreToLeft() {
		int leftCount = 0;
		int rightCount = 0;
		for (int i = 0; i < army.army.size; i++) {
			Soldier s = army.army.get(i);
			if (s.side == SoldierSide.RED)
				continue;
			if (s.energy <= 0)
				continue;
			float dx = army.activeSoldier.sprite.x - s.sprite.x;
			if (dx > 0)
				leftCount++;
			else
				rightCount++;
		}
		return leftCount >= rightCount;
	}

	/**
	 * Needs at least 3 units of movement; walks away from the side holding more enemies.
	 */
	private boolean aiTryWalkAway() {
		if (army.activeSoldier.movement < 3.0f)
			return false;
		boolean moreToLeft = moreToLeft();
		if (moreToLeft)
			aiState = AiState.WALKING_RIGHT;
		else
			aiState = AiState.WALKING_LEFT;
		return true;
	}

	/**
	 * A nearby explosion makes the soldier walk, left for a negative closestExplosion and right
	 * otherwise; resetting it to 999 means each explosion is acted on once.
	 */
	private void aiStartWalking() {
		// if there is explosion close
		if (Math.abs(army.activeSoldier.closestExplosion) < Soldier.DANGEROUS_EXPLOSION_DISTANCE) {
			if (army.activeSoldier.closestExplosion < 0)
				aiState = AiState.WALKING_LEFT;
			else
				aiState = AiState.WALKING_RIGHT;
			army.activeSoldier.closestExplosion = 999;
			return;
		}
		aiStartAiming();
	}

	/**
	 * The walk starts only when movement is exactly 100 and the soldier stands or aims; setting
	 * movement to 99 keeps it from restarting. Once the soldier stands again it plans a shot and
	 * its movement is zeroed.
	 */
	private void aiWalkingRight() {
		// Near the water it stops walking and aims from where it is.
		if (army.activeSoldier.sprite.y < pg.waterLevel + PADDING) {
			// failed to walk
			aiStartAiming();
			army.activeSoldier.movement = 0;
			return;
		}
		if ((army.activeSoldier.movement == 100) & ((army.activeSoldier.state == SoldierState.STANDING_LEFT)		
			|| (army.activeSoldier.state == SoldierState.STANDING_RIGHT)
			|| (army.activeSoldier.state == SoldierState.AIMING_LEFT)
			|| (army.activeSoldier.state == SoldierState.AIMING_RIGHT))) {
			army.activeSoldier.actionWalkRight(sounds);
			army.activeSoldier.movement = 99;
		}
		if ((army.activeSoldier.state == SoldierState.STANDING_RIGHT)
				|| (army.activeSoldier.state == SoldierState.STANDING_LEFT)) {
			aiStartAiming();
			army.activeSoldier.movement = 0;
		}
	}

	/**
	 * Mirror of aiWalkingRight with the walk going left.
	 */
	private void aiWalkingLeft() {
		if (army.activeSoldier.sprite.y < pg.waterLevel + PADDING) {
			// failed to walk
			aiStartAiming();
			army.activeSoldier.movement = 0;
			return;
		}
		if ((army.activeSoldier.movement == 100) & ((army.activeSoldier.state == SoldierState.STANDING_LEFT)	
				|| (army.activeSoldier.state == SoldierState.STANDING_RIGHT)
				|| (army.activeSoldier.state == SoldierState.AIMING_LEFT)
				|| (army.activeSoldier.state == SoldierState.AIMING_RIGHT))) {
			army.activeSoldier.actionWalkLeft(sounds);
			army.activeSoldier.movement = 99;
		}
		if ((army.activeSoldier.state == SoldierState.STANDING_LEFT)
			|| (army.activeSoldier.state == SoldierState.STANDING_RIGHT)) {
			aiStartAiming();
			army.activeSoldier.movement = 0;
		}
	}

	/**
	 * NONE begins a 1 s wait; a finished wait moves on to walking or aiming.
	 */
	private void aiPickState() {
		switch (aiState) {
		case NONE:
			aiStartWaiting(1000);
			break;
		case WAITING:
			aiStartWalking();
			break;
		default:
			break;
		}
	}

	private void aiStartWaiting(long millis) {
		aiState = AiState.WAITING;
		aiWaitUntil = TimeUtils.millis() + millis;
	}

	private void aiWaiting() {
		if (TimeUtils.millis() > aiWaitUntil)
			aiPickState();
	}

	/**
	 * State goes to NONE before firing so the next red turn starts with a wait, and aiWeapon -1
	 * forces a fresh choice.
	 */
	private void aiStartFire() {
		aiState = AiState.NONE;
		fire();
		aiWeapon = -1;
	}

	/**
	 * Drops references and empties the button list; the static regions are cleared for every Hud.
	 * draw and the input handlers use these fields, so they must not run afterwards.
	 */
	public void dispose() {
		sprites = null;
		atlas = null;
		scaleEnergyLarge = null;
		scaleBcgLarge = null;
		gameScreen = null;
		teleportAnim = null;
		sounds = null;
		font = null;
		army = null;
		buttons.clear();
		play = null;
		quit = null;
		next = null;
		prev = null;
		weapon = null;
		right = null;
		left = null;
		jump = null;
		slider = null;
		wall = null;
		aim = null;
		pointer = null;
		bullets = null;
	}
	
}
