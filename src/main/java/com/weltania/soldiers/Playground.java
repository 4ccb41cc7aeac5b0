package com.weltania.soldiers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * World is 3840 x 1080 with the origin at the bottom left. The terrain pixmap is addressed with y
 * flipped as 1024 - y, because pixmap rows start at the top.
 */
public class Playground {

  // our playground is larger than the screen area
  // If the level is random it will pick one.
  // Else pick the choosen one.

  // Here are our constants.

  // number of levels that are in the asset directory

  static final int NUMBER_OF_LEVELS = 3;

  static final int playgroundWidth = 3840;

  static final int playgroundHeight = 810;
  static final int distanceWidth = 2880;
  static final int cloudsWidth = 2400;

  static final int cloudsHeight = 640;

  /**
   * Milliseconds.
   */
  static final long PAUSE = 2000;
  static final int LASER_RANGE = 1000;
  static final int LASER_RADIUS = 25;

  long stateStarted = TimeUtils.millis();

  Hud hud;
  Sprite tracing = null;
  float tY, tX;
  public float waterLevel = 0;
  
  // here we keep a track of what we are doing
  public PlaygroundState scroll = PlaygroundState.PLAYER_CONTROLLED;

  FileHandle pGroundTmp = Gdx.files.external("current.cim");
  FileHandle atlasFile = Gdx.files.internal("common/common.atlas");
  FileHandle wallFile = Gdx.files.internal("common/wall.png");

  private long pauseEnd = 0;
  Army army;
  public int level;
  float zoom;
  OrthographicCamera camera;
  SpriteBatch batch;

  TextureAtlas commonAtlas, levelAtlas;
  TextureAtlas.AtlasRegion clouds, water, distance;
  Pixmap pGround;
  Pixmap wall;
  Texture playground;

  float cX, cY, dX, dY;

  public Playground(OrthographicCamera camera, SpriteBatch batch) {

    this.camera = camera;
    this.batch = batch;

    // Read in preferences using the menu
    // setting.
    // if map == 0 we pick one at random

    level = Gdx.app.getPreferences("options").getInteger("map", 1);

    if (level == 0) {
      // 0 means random, and this picks level 1 or 2.
      level = (int) (Math.random() * 2.0) + 1;
    }

    // files of the chosen level
    FileHandle pGroundFile = Gdx.files
        .internal("level" + level + "/playground.png");
    System.out.println("level" + level + "/playground.png");
    FileHandle levelFile = Gdx.files
        .internal("level" + level + "/level" + level + ".atlas");
    System.out.println(
        "level" + level + "/level" + level + ".atlas");

    commonAtlas = new TextureAtlas(atlasFile);
    levelAtlas = new TextureAtlas(levelFile);

    clouds = levelAtlas.findRegion("clouds");
    water = commonAtlas.findRegion("water");
    distance = levelAtlas.findRegion("distance");

    pGround = new Pixmap(pGroundFile);
    wall = new Pixmap(wallFile);
    
    // the additional objects files are numbered
    // from level - 1
    additionalBackground(level-1);
    
    // The texture is built after the extra objects are stamped into pGround, so they show up in
    // it.
    playground = new Texture(pGround);

    zoom = 1.5f;

    // clearing these
    tY = 0;
    tX = 0;

  }
  
  // add other objects to the game play layout
  // to offer variety
  private void additionalBackground(int level) {

    // number of objects derived from level file
    // look in additionalObjects and find
    // level needed
    
    int max_objects = 3;
    
    // read them in
    FileHandle file = Gdx.files.internal("additionalObjects/level"+level+".txt");
    
    // Format: lines starting with // and blank lines are skipped. A MAX_OBJECTS line keeps only
    // its digits. Every other line is "image, x, y, n, x, y, n, ...", where each x, y, n triple is
    // one possible position.
    if(file.exists()){
      
      String levelS = file.readString();
      
      String[] lines = levelS.split("\\r?\\n");
      
      Array<AdditionalObject> objs = new Array<AdditionalObject>(20);
      
      for(String line : lines){
        if(line.startsWith("//")||line.length()==0){
          continue;
        }
       
        if(line.startsWith("MAX_OBJECTS")){
          max_objects = Integer.parseInt(line.replaceAll("[^0-9.]", ""));
        } else {
          
          AdditionalObject obj = new AdditionalObject();
          objs.add(obj);
          
          String[] items = line.split(",");
          int i = 0;
          int x = 0,y = 0;
          for(String item : items){
            if(i == 0){
              obj.setImage(item.trim());
            } else {
              if(i%3==1){x = Integer.parseInt(item.trim());}
              if(i%3==2){y = Integer.parseInt(item.trim());}              
              // The third value of a triple closes it, so a trailing x or x, y without n is
              // dropped.
              if(i%3==0){
                int p = Integer.parseInt(item.trim());
                obj.addPosition(x, y, p);
              }
            }
            i++;
          }
          
        }
      }
      
      // objectCount = min(MAX_OBJECTS, objects read).
      int objectCount = max_objects;
      
      if(objectCount > objs.size){
        objectCount = objs.size;
      }
      
      // which ones we use
      List<Integer> usedObjects = new ArrayList<Integer>();
      List<Integer> usedPositions = new ArrayList<Integer>();
      
      pGround.setBlending(Pixmap.Blending.SourceOver);
      // we go through the obj and put them on the 
      // ground
      for(int i=0;i<objectCount;i++){
        
        // Indices only come from 0..objectCount-1, so only the first objectCount objects in the
        // file are used, each one once. The loop always ends because exactly objectCount distinct
        // indices exist.
        int index = (int) (Math.random() * objectCount);
        // no repeated objects
        while(usedObjects.contains(index)){
          index = (int) (Math.random() * objectCount);
        }
        
        usedObjects.add(index);  
        
        double random = Math.random();
        int pos = (int) (objs.get(index).positions.size * random);
        int n = objs.get(index).positions.get(pos).n;
        
        int dead = 0;
        // Position numbers n are shared across objects, and two objects never take the same n.
        // After about 22 failed tries the method returns and the remaining objects are not placed.
        while(usedPositions.contains(n)){
          random = Math.random();
          pos = (int) (objs.get(index).positions.size * 
              random);
          n = objs.get(index).positions.get(pos).n;
          if(dead > 20){
            return;
          }
          dead++;
        }
        
        // try to add png in position pos
        usedPositions.add(n);
        
        Pixmap pm = new Pixmap(Gdx.files.internal(objs.get(index).image));
        // Pixmap coordinates are used here, with y down from the top of the terrain image.
        pGround.drawPixmap(pm,objs.get(index).positions.get(pos).x, 
            objs.get(index).positions.get(pos).y);
        
        pm.dispose();
        
      }
   
    }
    
  }

  public void setHud(Hud hud) {
    this.hud = hud;

  }

  // play ground calcs

  public void calc() {

    // Upper limit keeps the visible height within the 1080 world height, e.g. viewportHeight 720
    // allows zoom up to 1.5.
    if (zoom > 1080.0f
        / camera.viewportHeight) {
      // maximum zoom only what we
      // will use
      zoom = 1080.0f
          / camera.viewportHeight;
    }

    if (zoom < 0.4) {
      zoom = 0.4f;

    }

    // camera.zoom eases toward zoom at 1.0 per second.
    if (camera.zoom < zoom) {
      camera.zoom = (float) (camera.zoom
          + 1.0 * Gdx.graphics.getDeltaTime());
    }

    if (camera.zoom > zoom) {
      camera.zoom = (float) (camera.zoom
          - 1.0 * Gdx.graphics.getDeltaTime());
    }

    // set edges of playground
    float cameraMaxX = (float) (playgroundWidth
        - (camera.viewportWidth / 2.0) * camera.zoom);
    // Visible half-widths keep the view inside the map, e.g. viewport 1920 at zoom 1 limits x to
    // 960..2880.
    float cameraMinX = (float) ((camera.viewportWidth / 2.0)
        * camera.zoom);

    float cameraMaxY = (float) (1080
        - (camera.viewportHeight / 2.0) * camera.zoom);
    float cameraMinY = (float) ((camera.viewportHeight / 2.0)
        * camera.zoom);

    // bullets, mortars etc

    if (tracing != null
        && scroll == PlaygroundState.TO_SOLDIER
        || scroll == PlaygroundState.TRACING_BULLET) {

      Vector3 spritePos = new Vector3();
      spritePos.set(tracing.x, tracing.y, 0);
      camera.project(spritePos);

      // lets follow the projectile
      camera.position.x += (float) ((tracing.x
          - camera.position.x) * Gdx.graphics.getDeltaTime() * 2.00);
      // Each frame closes 2 * delta of the remaining gap, about 3% at 60 fps, which gives an
      // easing approach.
      camera.position.y += (float) ((tracing.y
          - camera.position.y) * Gdx.graphics.getDeltaTime() * 2.00);

      if (camera.position.x < cameraMinX) {
        camera.position.x = cameraMinX;
      }
      if (camera.position.x > cameraMaxX) {
        camera.position.x = cameraMaxX;
      }
      if (camera.position.y < cameraMinY) {
        camera.position.y = cameraMinY;
      }
      if (camera.position.y > cameraMaxY) {
        camera.position.y = cameraMaxY;
      }

      // have we finished scrolling?
      if (scroll == PlaygroundState.TO_SOLDIER
          && (Math.abs(tracing.x - camera.position.x) < 1.0
              || camera.position.x == cameraMinX
              || camera.position.x == cameraMaxX)
          && (Math.abs(
              tracing.y - camera.position.y) < 1.0
              || camera.position.y == cameraMinY
              || camera.position.y == cameraMaxY)) {

        // yup, now change controlled
        follow(PlaygroundState.PLAYER_CONTROLLED, null);

      }

    } else {

      if (scroll == PlaygroundState.PAUSE
          && (TimeUtils.millis() > pauseEnd)) {

        army.nextSoldier();

        // new soldier, set the slider to its
        // last power if > 0

        if (army.activeSoldier.aimPower != 0) {
          hud.slider.sCurrent = army.activeSoldier.aimPower;
        } else {
          hud.slider.sCurrent = hud.slider.sCurrentStart;
        }
        // repeat for the angle
        if (army.activeSoldier.aimAngle != 0) {
          hud.aimAngle = army.activeSoldier.aimAngle;
        } else {
          if (army.activeSoldier.facing == SoldierFacing.LEFT) {
            hud.aimAngle = -90;
          } else {
            hud.aimAngle = 90;
          }
        }

        // the gun barrel reflects current aiming
        army.activeSoldier.aim(hud.aimAngle);

        // now follow the soldier
        follow(PlaygroundState.TO_SOLDIER,
            army.activeSoldier.sprite);

      }
    }

    // Also clamps positions set by panned() and zoom changes outside tracing.
    if (camera.position.x < cameraMinX) {
      camera.position.x = cameraMinX;
    }
    if (camera.position.x > cameraMaxX) {
      camera.position.x = cameraMaxX;
    }
    if (camera.position.y < cameraMinY) {
      camera.position.y = cameraMinY;
    }
    if (camera.position.y > cameraMaxY) {
      camera.position.y = cameraMaxY;
    }

    camera.update();

    // these are determined by camera position
    // relative to max and min X and Y
    // which give us  a normalised 0 to 1

    dX = 960
        * ((camera.position.x - cameraMinX) / (cameraMaxX - cameraMinX));

    // y travel constrained to background

    dY = (float) ((camera.position.y
        - (camera.viewportHeight / 2.0) * camera.zoom) * 0.25);

    cX = 1440
        * ((camera.position.x - cameraMinX) / (cameraMaxX - cameraMinX));

    cY = (float) ((camera.position.y
        - (camera.viewportHeight / 2.0) * camera.zoom) * 0.3)
        + 540;

  }

  // so the Soldiers object
  // doesn't need to know about the clouds
  // and distance object.
  public void draw() {

    batch.draw(clouds, cX, cY);
    batch.draw(distance, dX, dY);
    batch.draw(playground, 0, 0);

  }

  public float drawWater() {

    // 3 second cycle: y swings between -20 and 0 and the x offset between -80 and 0.
    float angle = (float) (TimeUtils.millis() % 3000 * 2.0f
        * Math.PI / 3000.0);

    float y = (float) (Math.cos(angle) * 10 - 10);

    batch.draw(water,
        camera.position.x
            - (float) (camera.viewportWidth / 2.0) * camera.zoom
            + (float) (Math.sin(angle) * 40.0) - 40,
        y);

    // height of the water surface
    waterLevel = (float) (water.getRegionHeight() + y - 12.0);

    return (float) (water.getRegionHeight() + y - 12.0);

  }

  // for emergency pausing

  public void pause() {

    // called first when the app is put in the background

    PixmapIO.writeCIM(pGroundTmp, pGround);
    pGround.dispose();

  }

  public void resume() {

    if (pGroundTmp.exists()) {

      pGround = PixmapIO.readCIM(pGroundTmp);

      playground.dispose();
      playground = new Texture(pGround);
    }
  }

  // clean up

  public void dispose() {

    commonAtlas.dispose();
    commonAtlas = null;

    playground.dispose();
    playground = null;

    levelAtlas.dispose();
    levelAtlas = null;

    // Removes the saved terrain so a later battle does not restore it.
    if (pGroundTmp.exists()) {
      pGroundTmp.delete();
    }

    army = null;
    hud = null;
    pGround.dispose();
    pGround = null;
    wall.dispose();
    wall = null;
    batch = null;
    camera = null;

  }

  // create/destroy the playground

  public void circle(int x, int y, int r) {

    // if there is a radius to draw then draw it!
    if (r != 0) {
      // Blending None writes the colour straight into the pixels.
      pGround.setBlending(Pixmap.Blending.None);
      // set colour light red
      pGround.setColor(1, 0.5f, 0.5f, 1);
      pGround.fillCircle(x, 1024 - y, r);
      playground.dispose();
      playground = new Texture(pGround);
    }
  }

  // create a "hole" in the terrain

  public void hole(int x, int y, int r) {

    if (r != 0) {

      // start white and transparent!

      pGround.setBlending(Pixmap.Blending.None);
      // With blending None, alpha 0 really erases. SourceOver would leave the ground unchanged.
      pGround.setColor(1, 1, 1, 0);

      // Now draw the big chunk

      pGround.fillCircle(x, 1024 - y, r);

      // smaller blobs around the edge
      for (int i = 0; i < 10; i++) {

        // radius of chords
        float rndC = (float) (0.6 * r + Math.random() * 0.4 * r);
        // radius of dirt blob
        float rndR = (float) (1.4 * r - rndC);
        // angle of chords
        float rndA = (float) (Math.random() * 360.0);

        pGround.fillCircle(
            (int) (x + Math.sin(rndA) * rndC),
            (int) (1024.0
                - (y + Math.cos(rndA) * rndC)),
            (int) rndR);

      }

      // now copy the part of the pGround that has
      // changed/may have changed into the
      // texture
      Pixmap tmp = new Pixmap(r * 4, r * 4, pGround.getFormat());
      tmp.setBlending(Pixmap.Blending.None);

      // Only the 4r x 4r patch around the hole is uploaded, e.g. r = 20 copies 80 x 80 from (x -
      // 40, 1024 - y - 40), instead of rebuilding the whole texture.
      tmp.drawPixmap(pGround, 0, 0, x - r * 2,
          1024 - (r * 2 + y), r * 4, r * 4);

      playground.draw(tmp, x - r * 2,
          1024 - (r * 2 + y));

      tmp.dispose();

    }

  }

  // done in screen co-ordinates
  public void panned(int deltaX, int deltaY) {
    // Screen deltas are scaled by zoom to world units. y is inverted because screen y grows
    // downward. Bounds are applied in calc().
    camera.position.x -= deltaX * camera.zoom;
    camera.position.y += deltaY * camera.zoom;
  }

  public boolean isEmpty(int x, int y) {
    // Above the terrain image is sky, always empty.
    if(y > 1023){
      return true;
    }

    // Low byte of an RGBA8888 pixel is alpha, and 0 means no ground.
    int pix = (pGround.getPixel(x, 1024 - y)&0x000000ff);

    return pix == 0;
  }

  // set who is to be followed
  public void follow(PlaygroundState state, Sprite sprite) {
    tracing = sprite;
    scroll = state;
  }

  public void delay(long len) {
    scroll = PlaygroundState.PAUSE;
    // A later call moves the end time forward and does not add to it.
    pauseEnd = TimeUtils.millis() + len;
  }

  public void setArmy(Army army) {
    this.army = army;

  }

  public void drawWall(int x, int y, float angle) {

    Pixmap rotated = rotatePixmap(wall, angle);

    // SourceOver keeps the ground under transparent wall pixels.
    pGround.setBlending(Pixmap.Blending.SourceOver);
    pGround.drawPixmap(rotated,
        x - wall.getWidth() / 2,
        1080 - y - wall.getHeight() / 2);

    playground.dispose();
    playground = new Texture(pGround);

    rotated.dispose();

  }

  // ********************************************************
  // here and down we process the angle rotation for laying the wall

  public Pixmap rotatePixmap(Pixmap src, float angle) {
    final int width = src.getWidth();
    final int height = src.getHeight();
    final Pixmap rotated = new Pixmap(width, height, src.getFormat());

    // Each output pixel samples the source (inverse mapping), so the result has no gaps. The
    // output keeps the source size, and pixels whose sample falls outside are not written.
    final double radians = Math.toRadians(angle + 180);
    final double cos = Math.cos(radians);
    final double sin = Math.sin(radians);

    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {

        final int centerx = width / 2;
        final int centery = height / 2;

        final int m = x - centerx;
        final int n = y - centery;

        final int j = ((int) (m * cos + n * sin)) + centerx;
        final int k = ((int) (n * cos - m * sin)) + centery;

        if (j >= 0 && j < width && k >= 0 && k < height) {
          rotated.drawPixel(x, y, src.getPixel(j, k));
        }
      }
    }
    return rotated;
  }

  public void laser(float x, float y, float angle) {

    // laser

    pGround.setBlending(Pixmap.Blending.None);
    pGround.setColor(1, 1, 1, 0);

    double radians = Math.toRadians(angle);
    double cos = Math.cos(radians);
    double sin = Math.sin(radians);

    // Carves a 1000 unit beam in 1 unit steps with radius 25 circles. Angle 0 points up (+y), and
    // 90 points right.
    for (int i = 0; i < LASER_RANGE; i++) {
      float xc = (float) (x + i * sin);
      float yc = (float) (y + i * cos);

      pGround.fillCircle((int) xc, 1024 - (int) yc,
          LASER_RADIUS);

    }

    // reset the texture
    playground.dispose();
    playground = new Texture(pGround);

    // make the soldiers slide
    army.adjustYs();

  }
}
