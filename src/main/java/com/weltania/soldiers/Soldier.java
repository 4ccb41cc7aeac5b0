/*
 * Models one soldier: where it stands, its per-frame physics, its animation, how it takes damage,
 * and its on-screen bars and name. The caller runs calc each frame. calc switches on the soldier's
 * state to a calc* method, which moves the sprite by frame delta time and tests terrain through
 * canStand, and so through Playground.isEmpty. The action* methods change the state and start
 * animations when a command arrives. Energy and movement both start at 100. Falls and blasts drain
 * energy, and walking and jumping drain movement. The draw methods show these as bars, along with
 * floating damage labels kept in drains.
 */
package com.weltania.soldiers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class Soldier
{
    /**
     * Created in the constructor and added to the shared Sprites list; every calc* method moves
     * this sprite's x and y directly.
     */
    Sprite sprite;
    String name;
    float vX;
    float vY;
    SoldierState state;
    SoldierFacing facing;
    /**
     * Starts at 9999 and is lowered only by explosion, which stores the signed horizontal offset
     * of a blast within 100 px.
     */
    int closestExplosion;
    SoldierSide side;
    /**
     * Frame index seen on the previous calc; the start value of 99 matches no walk frame, so the
     * first step check always sees a change.
     */
    int lastFrame;
    float aimAngle;
    float aimPower;
    /**
     * Hit points, 0 to 100; at zero or below, calc shows the death frames instead of running the
     * state logic.
     */
    float energy;
    /**
     * Per-soldier budget spent by walking and jumping; nothing in this class refills it.
     */
    float movement;
    /**
     * Height where the current fall or jump began; calcFalling treats 0 as "no start recorded", so
     * the first drop after spawning costs no energy.
     */
    float fallStartHeight;
    Army army;
    /**
     * Floating damage labels, added on hits and falls and removed by drawEnergyScale once their
     * draw call returns false.
     */
    Array<EnergyDrain> drains;
    /**
     * Set once the soldier reaches the water; calcDead then keeps the body on the water line.
     */
    boolean swimming;

    private static TextureRegion scaleBcg;
    private static TextureRegion scaleEnergy;
    private static TextureRegion scaleMove;
    /**
     * Frame arrays are static, so all soldiers share them; each new Soldier fetches them again
     * from the atlas.
     */
    private static TextureRegion[] wr, wl, f, sr, sl, cr, cl, jr, jl, cdr, cdl, dr, dl;
    private static TextureRegion[] dead;
    private static TextureRegion alu1, alu2, alu3, ald1, ald2;
    private static TextureRegion aru1, aru2, aru3, ard1, ard2;
    private static TextureRegion[] lar, lal, hcr, hcl;
    private static Sprites sprites;
    private static TextureAtlas atlas;
    private static Playground pg;
    /**
     * Time in whole seconds when the next idle animation may play.
     */
    long nextStandAnim;

    static final float SOLDIER_Y_HOTSPOT = 5f;
    static final float SOLDIER_WALK_SPEED = 40;
    /**
     * Falling runs at this fixed speed in pixels per second, with no acceleration, unlike jumping
     * and flying, which use G.
     */
    static final float SOLDIER_FALLING_SPEED = -150;
    /**
     * Movement cost of one jump; from a full budget of 100 a soldier can jump three times (100,
     * 67, 34, then 1 left).
     */
    static final float JUMP_TIME_NEEDED = 33.f;
    static final float JUMP_SPEED= 200;
    static final int DEAD_FRAMES= 6;
    static final int TEXT_OFFSET = 80;
    static final int MOVE_SCALE_OFFSET = 60;
    static final int ENERGY_SCALE_OFFSET = 65;
    /**
     * Gravity in pixels per second squared; with JUMP_SPEED 200 a jump peaks after 0.8 s, 80 px
     * above the takeoff point.
     */
    static final float G=-250;
    /**
     * Falls of up to this many pixels are free; every 3 px beyond it costs 1 energy.
     */
    static final int FALL_TOLERANCE =40;
    static final int DANGEROUS_EXPLOSION_DISTANCE =100;
    static final float JUMP_H_SPEED=75;

    /**
     * Reads atlas, pg and sprites, so setAtlas, setPg and setSprites must run before the first
     * soldier is built. The soldier starts FALLING, so the first calc settles it onto the ground.
     */
    public Soldier(float x, float y, SoldierSide side, String name, Army a) {
        this.lastFrame=99;
        this.army=a;
        this.state=SoldierState.FALLING;
        this.closestExplosion=9999;
        this.vY=0;
        this.fallStartHeight=0;
        this.energy=100;
        this.movement=100;
        this.aimAngle=0;
        this.aimPower=0;
        this.swimming=false;
        // The first idle animation is 5 to 20 seconds away, in whole seconds.
        this.nextStandAnim=(long)(System.currentTimeMillis()/1000 + 5 + Math.random() * 15);
        this.name=name;
        this.scaleBcg=this.atlas.findRegion("scale-bcg");
        this.scaleEnergy=this.atlas.findRegion("scale-energy");
        this.scaleMove=this.atlas.findRegion("scale-move");

        int count=0;
        // Moves the spawn point down through empty pixels to the first solid one, giving up after
        // 1024 steps; the lowered y is where the sprite is placed.
        while (count<1024 && pg.isEmpty((int)x, (int)y)) {
            y=y-1;
            count++;
        }
        // soldier walking right
        this.wr = new TextureRegion[8];
        this.wr[0] = this.atlas.findRegion("wr0");
        this.wr[1] = this.atlas.findRegion("wr1");
        this.wr[2] = this.atlas.findRegion("wr2");
        this.wr[3] = this.atlas.findRegion("wr3");
        this.wr[4] = this.atlas.findRegion("wr4");
        this.wr[5] = this.atlas.findRegion("wr5");
        this.wr[6] = this.atlas.findRegion("wr6");
        this.wr[7] = this.atlas.findRegion("wr7");

        // soldier walking left
        this.wl= new TextureRegion[8];
        this.wl[0] = this.atlas.findRegion("wl0");
        this.wl[1] = this.atlas.findRegion("wl1");
        this.wl[2] = this.atlas.findRegion("wl2");
        this.wl[3] = this.atlas.findRegion("wl3");
        this.wl[4] = this.atlas.findRegion("wl4");
        this.wl[5] = this.atlas.findRegion("wl5");
        this.wl[6] = this.atlas.findRegion("wl6");
        this.wl[7] = this.atlas.findRegion("wl7");

        // soldier falling
        this.f = new TextureRegion[4];
        this.f[0] = this.atlas.findRegion("f0");
        this.f[1] = this.atlas.findRegion("f1");
        this.f[2] = this.atlas.findRegion("f2");
        this.f[3] = this.atlas.findRegion("f3");

        // Idle sequence that plays forward and back, then ends on the plain walk frame.
        this.sl = new TextureRegion[6];
        this.sl[0] = this.atlas.findRegion("sl0");
        this.sl[1] = this.atlas.findRegion("sl1");
        this.sl[2] = this.atlas.findRegion("sl2");
        this.sl[3] = this.atlas.findRegion("sl1");
        this.sl[4] = this.atlas.findRegion("sl0");
        this.sl[5] = this.atlas.findRegion("wl0");

        this.sr = new TextureRegion[6];
        this.sr[0] = this.atlas.findRegion("sr0");
        this.sr[1] = this.atlas.findRegion("sr1");
        this.sr[2] = this.atlas.findRegion("sr2");
        this.sr[3] = this.atlas.findRegion("sr1");
        this.sr[4] = this.atlas.findRegion("sr0");
        this.sr[5] = this.atlas.findRegion("wr0");

        // Landing sequence that goes down through cl1..cl3 and back up, starting and ending on the
        // plain stance.
        this.cl= new TextureRegion[8];
        this.cl[0] = this.atlas.findRegion("wl0");
        this.cl[1] = this.atlas.findRegion("cl1");
        this.cl[2] = this.atlas.findRegion("cl2");
        this.cl[3] = this.atlas.findRegion("cl3");
        this.cl[4] = this.atlas.findRegion("cl3");
        this.cl[5] = this.atlas.findRegion("cl2");
        this.cl[6] = this.atlas.findRegion("cl1");
        this.cl[7] = this.atlas.findRegion("wl0");

        this.cr= new TextureRegion[8];
        this.cr[0] = this.atlas.findRegion("wr0");
        this.cr[1] = this.atlas.findRegion("cr1");
        this.cr[2] = this.atlas.findRegion("cr2");
        this.cr[3] = this.atlas.findRegion("cr3");
        this.cr[4] = this.atlas.findRegion("cr3");
        this.cr[5] = this.atlas.findRegion("cr2");
        this.cr[6] = this.atlas.findRegion("cr1");
        this.cr[7] = this.atlas.findRegion("wr0");

        // Idle look-around: up through the aim frames and back, plain stance, then down and back.
        this.lal= new TextureRegion[12];
        this.lal[0] = this.atlas.findRegion("alu1");
        this.lal[1] = this.atlas.findRegion("alu2");
        this.lal[2] = this.atlas.findRegion("alu3");
        this.lal[3] = this.atlas.findRegion("alu3");
        this.lal[4] = this.atlas.findRegion("alu2");
        this.lal[5] = this.atlas.findRegion("alu1");
        this.lal[6] = this.atlas.findRegion("wl0");
        this.lal[7] = this.atlas.findRegion("ald1");
        this.lal[8] = this.atlas.findRegion("ald2");
        this.lal[9] = this.atlas.findRegion("ald2");
        this.lal[10] = this.atlas.findRegion("ald1");
        this.lal[11] = this.atlas.findRegion("wl0");

        this.lar= new TextureRegion[12];
        this.lar[0] = this.atlas.findRegion("aru1");
        this.lar[1] = this.atlas.findRegion("aru2");
        this.lar[2] = this.atlas.findRegion("aru3");
        this.lar[3] = this.atlas.findRegion("aru3");
        this.lar[4] = this.atlas.findRegion("aru2");
        this.lar[5] = this.atlas.findRegion("aru1");
        this.lar[6] = this.atlas.findRegion("wr0");
        this.lar[7] = this.atlas.findRegion("ard1");
        this.lar[8] = this.atlas.findRegion("ard2");
        this.lar[9] = this.atlas.findRegion("ard2");
        this.lar[10] = this.atlas.findRegion("ard1");
        this.lar[11] = this.atlas.findRegion("wr0");

        // Short two-frame idle bob used by the default branch of calcStandLeft.
        this.hcl= new TextureRegion[2];
        this.hcl[0] = this.atlas.findRegion("cl1");
        this.hcl[1] = this.atlas.findRegion("wl0");

        this.hcr= new TextureRegion[2];
        this.hcr[0] = this.atlas.findRegion("cr1");
        this.hcr[1] = this.atlas.findRegion("wr0");

        // Crouch-down frames without the rise, played once by actionCroach.
        this.cdl= new TextureRegion[3];
        this.cdl[0] = this.atlas.findRegion("cl1");
        this.cdl[1] = this.atlas.findRegion("cl2");
        this.cdl[2] = this.atlas.findRegion("cl3");

        this.cdr= new TextureRegion[3];
        this.cdr[0] = this.atlas.findRegion("cr1");
        this.cdr[1] = this.atlas.findRegion("cr2");
        this.cdr[2] = this.atlas.findRegion("cr3");

        this.jl = new TextureRegion[4];
        this.jl[0] = this.atlas.findRegion("fl0");
        this.jl[1] = this.atlas.findRegion("fl1");
        this.jl[2] = this.atlas.findRegion("fl2");
        this.jl[3] = this.atlas.findRegion("fl3");

        this.jr = new TextureRegion[4];
        this.jr[0] = this.atlas.findRegion("fr0");
        this.jr[1] = this.atlas.findRegion("fr1");
        this.jr[2] = this.atlas.findRegion("fr2");
        this.jr[3] = this.atlas.findRegion("fr3");
        this.alu1 = this.atlas.findRegion("alu1");
        this.alu2 = this.atlas.findRegion("alu2");
        this.alu3 = this.atlas.findRegion("alu3");
        this.ald1 = this.atlas.findRegion("ald1");
        this.ald2 = this.atlas.findRegion("ald2");
        this.aru1 = this.atlas.findRegion("aru1");
        this.aru2 = this.atlas.findRegion("aru2");
        this.aru3 = this.atlas.findRegion("aru3");
        this.ard1 = this.atlas.findRegion("ard1");
        this.ard2 = this.atlas.findRegion("ard2");

        // Flinch played by actionDuck: down one step and back up.
        this.dl = new TextureRegion[3];
        this.dl[0] = this.atlas.findRegion("cl1");
        this.dl[1] = this.atlas.findRegion("cl2");
        this.dl[2] = this.atlas.findRegion("cl1");

        this.dr = new TextureRegion[3];
        this.dr[0] = this.atlas.findRegion("cr1");
        this.dr[1] = this.atlas.findRegion("cr2");
        this.dr[2] = this.atlas.findRegion("cr1");

        this.dead = new TextureRegion[DEAD_FRAMES];
        this.dead[0] = this.atlas.findRegion("dead1");
        this.dead[1] = this.atlas.findRegion("dead2");
        this.dead[2] = this.atlas.findRegion("dead3");
        this.dead[3] = this.atlas.findRegion("dead4");
        this.dead[4] = this.atlas.findRegion("dead5");
        this.dead[5] = this.atlas.findRegion("dead6");

        this.side = side;

        // The sprite starts on the first falling frame, with its x origin at half the frame width.
        this.sprite = new Sprite(f[0], x, y, f[0].getRegionWidth()/2, this.SOLDIER_Y_HOTSPOT, null);
        this.sprite.animStart(f, 6.0f, true, false);
        sprites.add(this.sprite);
        // Soldiers placed at x greater than 1920 face left, and all others face right.
        if (this.sprite.x > 1920.0f)
            this.facing=SoldierFacing.LEFT;
        else
            this.facing=SoldierFacing.RIGHT;
        this.drains= new Array<EnergyDrain>(20);
    }

    public void removeDrain(EnergyDrain drain) {
        drains.removeValue(drain,true);
    }

    /**
     * Picks a still frame from the angle band; the parameter hides the field, so the aimAngle
     * field is not changed here. Positive angles use the right-facing frames. Zero and negative
     * angles use the left-facing frames. Bands are below 30, 30 to 60, 60 to 85, 85 to 95 (the
     * plain stance), 95 to 110, and 110 or more. For example, -100 becomes 100 and shows ald1.
     */
    public void aim(float aimAngle) {
        if (aimAngle>0) {
            if (aimAngle<30)
                this.sprite.animStop(this.aru3);
            else if (aimAngle>=30 && aimAngle<60)
                this.sprite.animStop(this.aru2);
            else if (aimAngle>=60 && aimAngle<85)
                this.sprite.animStop(this.aru1);
            else if (aimAngle>=85 && aimAngle<95)
                this.sprite.animStop(this.wr[0]);
            else if (aimAngle>=95 && aimAngle<110)
                this.sprite.animStop(this.ard1);
            else if (aimAngle>=110)
                this.sprite.animStop(this.ard2);
        } else {
            aimAngle=-aimAngle;
            if (aimAngle<30)
                this.sprite.animStop(this.alu3);
            else if (aimAngle>=30 && aimAngle<60)
                this.sprite.animStop(this.alu2);
            else if (aimAngle>=60 && aimAngle<85)
                this.sprite.animStop(this.alu1);
            else if (aimAngle>=85 && aimAngle<95)
                this.sprite.animStop(this.wl[0]);
            else if (aimAngle>=95 && aimAngle<110)
                this.sprite.animStop(this.ald1);
            else if (aimAngle>=110)
                this.sprite.animStop(this.ald2);
        }
    }

    public void actionAimLeft() {
        this.state=SoldierState.AIMING_LEFT;
        this.facing=SoldierFacing.LEFT;
    }

    public void actionAimRight() {
        this.state=SoldierState.AIMING_RIGHT;
        this.facing=SoldierFacing.RIGHT;
    }

    /**
     * Sets a CROACHING state and plays the crouch frames once; calc's switch has no case for these
     * states, so nothing moves while crouched.
     */
    public void actionCroach(Sounds s) {
        if (this.facing==SoldierFacing.LEFT) {
            this.state=SoldierState.CROACHING_LEFT;
            this.sprite.animStart(this.cdl,15.0f,false,false);
        } else {
            this.state=SoldierState.CROACHING_RIGHT;
            this.sprite.animStart(this.cdr,15.0f,false,false);
        }
    }

    /**
     * Plays the flinch without changing the state, so whatever the soldier was doing carries on.
     */
    public void actionDuck() {
        if (this.facing==SoldierFacing.LEFT)
            this.sprite.animStart(this.dl,15.0f,false,false);
        else
            this.sprite.animStart(this.dr,15.0f,false,false);
    }

    /**
     * vY is set before the budget check, but on a failed jump the soldier is put back to STANDING,
     * where vY is not used.
     */
    public void actionJump(Sounds sounds) {
        this.vY= JUMP_SPEED;
        if (this.movement<JUMP_TIME_NEEDED) {
            if (this.facing==SoldierFacing.LEFT) {
                this.state = SoldierState.STANDING_LEFT;
                this.sprite.animStop(this.wl[0]);
            } else {
                this.state = SoldierState.STANDING_RIGHT;
                this.sprite.animStop(this.wr[0]);
            }
            sounds.Play(SoundType.FAILED);
        } else {
            sounds.Play(SoundType.GRUNT);
            this.movement=this.movement-JUMP_TIME_NEEDED;
            // Records the takeoff height; startFalling keeps it for jumps, so fall damage counts
            // from where the jump began. For example, landing 100 px below takeoff costs
            // (100-40)/3 = 20 energy.
            this.fallStartHeight=this.sprite.y;
            if (this.facing==SoldierFacing.LEFT) {
                this.state = SoldierState.JUMPING_LEFT;
                this.sprite.animStart(this.jl,10.0f,true,false);
            } else {
                this.state = SoldierState.JUMPING_RIGHT;
                this.sprite.animStart(this.jr,10.0f,true,false);
            }
        }
    }

    /**
     * Has no effect unless the soldier is walking, so calls from calcWalk* after adjustY switched
     * to FALLING leave the fall running.
     */
    public void actionStop() {
        if (this.state == SoldierState.WALKING_LEFT) {
            this.state=SoldierState.STANDING_LEFT;
            this.sprite.animStop(this.wl[0]);
        }
        if (this.state == SoldierState.WALKING_RIGHT) {
            this.state=SoldierState.STANDING_RIGHT;
            this.sprite.animStop(this.wr[0]);
        }
    }

    /**
     * Only FALLING blocks this; any other state, jumping and flying included, is replaced by
     * walking.
     */
    public void actionWalkLeft(Sounds sounds) {
        if (this.state!=SoldierState.FALLING) {
            this.sprite.animStart(this.wl, 10.8f, true, false);
            this.state = SoldierState.WALKING_LEFT;
            this.facing= SoldierFacing.LEFT;
        }
    }

    public void actionWalkRight(Sounds sounds) {
        if (this.state!=SoldierState.FALLING) {
            this.sprite.animStart(this.wr, 10.8f, true, false);
            this.state = SoldierState.WALKING_RIGHT;
            this.facing= SoldierFacing.RIGHT;
        }
    }

    /**
     * A fall that follows a jump keeps the jump's start height; a fall from any other state starts
     * counting from the current y.
     */
    public void startFalling() {
        if ((this.state!=SoldierState.JUMPING_LEFT) && (this.state!=SoldierState.JUMPING_RIGHT))
            this.fallStartHeight = this.sprite.y;
        this.state=SoldierState.FALLING;
        this.sprite.animStart(this.f,6.0f,true,false);
    }

    /**
     * The constructor and the calc* methods read these three static references.
     */
    static public void setSprites(Sprites sprites) {
        Soldier.sprites=sprites;
    }

    static public void setAtlas(TextureAtlas atlas) {
        Soldier.atlas=atlas;
    }

    static public void setPg(Playground pg) {
        Soldier.pg=pg;
    }

    /**
     * Per-frame update; deathFrameIndex is supplied by the caller, so dead soldiers can share one
     * animation phase.
     */
    public void calc(Sounds sounds, float waterLevel,int deathFrameIndex,Army army) {
        // Falling below the water level is fatal at once, and so is landing on it: canStand stops a
        // fall up to 1 px above the water. The sound and the 2000 delay happen only on the first
        // frame, because energy is zeroed right after.
        if (this.sprite.y<=waterLevel+1) {
            vX=0;
            vY=0;
            swimming=true;
            if (energy>0) {
                sounds.Play(SoundType.WATER);
                pg.delay(Playground.PAUSE);
            }
            energy=0;
        }
        // A soldier at zero energy keeps flying until it lands, because FLYING is excluded here;
        // after landing it is in a STANDING state, and the next frame shows the death frames.
        if ((energy<=0) && (this.state!=SoldierState.FLYING))
            calcDead(deathFrameIndex,waterLevel);
        else {
            // Clears the tilt that calcFlying builds up.
            if (this.state != SoldierState.FLYING)
                this.sprite.setAngle(0);
            switch (this.state) {
                case FALLING:
                    calcFalling(sounds,waterLevel);
                    break;
                case STANDING_LEFT:
                    // Only soldiers that are not the army's active one play idle animations.
                    if (this.army.activeSoldier!=this)
                        calcStandLeft(sounds);
                    break;
                case STANDING_RIGHT:
                    if (this.army.activeSoldier!=this)
                        calcStandRight(sounds);
                    break;
                case WALKING_LEFT:
                    calcWalkLeft(sounds, waterLevel);
                    // Footsteps sound on frames 0 and 4 of the eight-frame walk cycle; comparing
                    // with lastFrame stops one frame that spans several updates from sounding more
                    // than once.
                    if ((this.sprite.currentFrame()!=lastFrame) && ((this.sprite.currentFrame()==0) || (this.sprite.currentFrame()==4))) {
                        sounds.Play(SoundType.STEP);
                    }
                    break;
                case WALKING_RIGHT:
                    calcWalkRight(sounds, waterLevel);
                    if ((this.sprite.currentFrame()!=lastFrame) && ((this.sprite.currentFrame()==0) || (this.sprite.currentFrame()==4))) {
                        sounds.Play(SoundType.STEP);
                    }
                    break;
                case JUMPING_LEFT:
                    calcJumpLeft(sounds,waterLevel);
                    break;
                case JUMPING_RIGHT:
                    calcJumpRight(sounds,waterLevel);
                    break;
                case FLYING:
                    calcFlying(sounds,waterLevel);
                    break;
                default:
                    break;
            }
            lastFrame = this.sprite.currentFrame();
        }
    }

    /**
     * Tests a column every 2 px from y up to y+44 (23 samples); any solid sample, or a y at or
     * below the water, means the soldier's body does not fit.
     */
    public boolean canStand(float x,float y,float waterLevel) {
        if (y<=waterLevel)
            return false;
        for (int i=0; i<46; i=i+2)
            if (!pg.isEmpty((int)x,(int)(i+y)))  {
                return false;
            }
        return true;
    }

    /**
     * If the spot 6 px lower is free, there is no ground underfoot, so the soldier starts falling
     * and y is returned unchanged. Otherwise the offsets from -5 up to +4 are tried, and the
     * lowest one that fits wins. For example, ground rising 3 px blocks -5..2 and returns y+3. If
     * nothing fits, y comes back unchanged, and the caller's canStand fails.
     */
    public float adjustY(float x,float y,float waterLevel) {
        if (!this.canStand(x,y-6,waterLevel)) {
            for (int i=-5; i<5; i++) {
                if (this.canStand(x, i + y, waterLevel)) {
                    y = y + i;
                    return y;
                }
            }
        }
        else {
            this.startFalling();
            return y;
        }
        return y;
    }

    /**
     * The body is drawn upright, whatever tilt it had.
     */
    private void calcDead(int deadFrameIndex,float waterLevel) {
        // DEAD_FRAMES is 6, so index 8 shows dead[2].
        int currentFrame=(deadFrameIndex) % this.DEAD_FRAMES;
        this.sprite.setAngle(0);
        this.sprite.animStop(this.dead[currentFrame]);
        if (this.swimming) {
            this.sprite.y=waterLevel;
        }
    }

    /**
     * Moves down at a fixed speed in one-pixel probes so thin ground cannot be skipped. At a delta
     * of 1/60 s the target is 2.5 px lower, so up to three probes are made. The soldier stops at
     * the last free pixel before a blocked one.
     */
    private void calcFalling(Sounds sounds,float waterLevel) {
        float newX=this.sprite.x;
        float newY=this.sprite.y + this.SOLDIER_FALLING_SPEED * Gdx.graphics.getDeltaTime();
        float yPrim;
        boolean landing=false;

        yPrim=this.sprite.y;
        while (!landing && (yPrim>newY)) {
            yPrim--;
            if (this.canStand(newX, yPrim,waterLevel)) {
                this.sprite.x=newX;
                this.sprite.y=yPrim;
            } else {
                landing=true;
                // Only the part of the drop above FALL_TOLERANCE costs energy. For example, a
                // start at 300 and a landing at 200 cost (300-240)/3 = 20.
                if ((this.fallStartHeight!=0) && (this.fallStartHeight>(this.sprite.y+this.FALL_TOLERANCE)))  {
                    energy -= (this.fallStartHeight-(this.sprite.y+this.FALL_TOLERANCE))/3;
                    // The label uses the truncated damage: the difference is cast to int before
                    // dividing by 3. A label is added only when that value is at least 1, while
                    // the float damage is still subtracted.
                    if ((((int)(this.fallStartHeight-(this.sprite.y+this.FALL_TOLERANCE))/3)>0))
                        drains.add(new EnergyDrain(this.sprite.x,this.sprite.y,Integer.toString((int)(this.fallStartHeight-(this.sprite.y+this.FALL_TOLERANCE))/3)));
                    if (energy<=0) {
                        sounds.Play(SoundType.OUCH);
                        pg.delay(Playground.PAUSE);
                    }
                }
                // Landing always ends in a STANDING state and plays the crouch-and-rise sequence
                // once.
                if (facing==SoldierFacing.LEFT) {
                    this.state = SoldierState.STANDING_LEFT;
                    this.sprite.animStart(cl, 10.0f, false, false);
                } else {
                    this.state = SoldierState.STANDING_RIGHT;
                    this.sprite.animStart(cr, 10.0f, false, false);
                }
                sounds.Play(SoundType.JUMP_DOWN);
            }
        }
    }

    /**
     * Blast flight: gravity lowers vY each frame, and the whole move is taken only if the new spot
     * fits.
     */
    private void calcFlying(Sounds sounds,float waterLevel) {
        this.vY+=this.G * Gdx.graphics.getDeltaTime();
        float newY=this.sprite.y + this.vY * Gdx.graphics.getDeltaTime();
        float newX=this.sprite.x + this.vX * Gdx.graphics.getDeltaTime();

        if (this.canStand(newX,newY,waterLevel)) {
            this.sprite.x=newX;
            this.sprite.y=newY;
        } else {
            // startFalling records the current y as the fall's start, so fall damage after a blast
            // counts only from where the flight was stopped.
            this.startFalling();
            this.calcFalling(sounds,waterLevel);
        }
        // The tilt grows in proportion to horizontal speed; calc sets it back to 0 once the state
        // is no longer FLYING.
        this.sprite.setAngle((float) (this.sprite.getAngle()+(Gdx.graphics.getDeltaTime() * this.vX)*2.8));
    }

    /**
     * The same arc as flying, but with a fixed 75 px/s sideways speed; vY starts at JUMP_SPEED,
     * set by actionJump.
     */
    private void calcJumpRight(Sounds sounds,float waterLevel) {
        this.vY+=this.G * Gdx.graphics.getDeltaTime();
        float newY=this.sprite.y + this.vY * Gdx.graphics.getDeltaTime();
        float newX=this.sprite.x + this.JUMP_H_SPEED * Gdx.graphics.getDeltaTime();

        if (this.canStand(newX,newY,waterLevel)) {
            this.sprite.x=newX;
            this.sprite.y=newY;
        } else {
            this.startFalling();
            this.calcFalling(sounds,waterLevel);
        }

    }

    /**
     * Mirror of calcJumpRight, moving to the left.
     */
    private void calcJumpLeft(Sounds sounds,float waterLevel) {
        this.vY+=this.G * Gdx.graphics.getDeltaTime();
        float newY=this.sprite.y + this.vY * Gdx.graphics.getDeltaTime();
        float newX=this.sprite.x - this.JUMP_H_SPEED * Gdx.graphics.getDeltaTime();

        if (this.canStand(newX,newY,waterLevel)) {
            this.sprite.x=newX;
            this.sprite.y=newY;
        } else {
            this.startFalling();
            this.calcFalling(sounds,waterLevel);
        }
    }

    /**
     * Returns true only if the soldier moved this frame. The soldier stops when the ground cannot
     * be followed or when movement does not exceed the step's cost.
     */
    public boolean calcWalkRight(Sounds sounds,float waterLevel) {
        float newX=this.sprite.x + this.SOLDIER_WALK_SPEED * Gdx.graphics.getDeltaTime();
        float newY=this.sprite.y;
        boolean ret=false;
        // Each step costs a quarter of its length, so a full budget of 100 buys 400 px of walking.
        float movementDecrease=(this.SOLDIER_WALK_SPEED * Gdx.graphics.getDeltaTime())/4;

        newY=this.adjustY(newX,newY,waterLevel);
        // movement must be strictly greater than the cost, so a budget that equals the cost stops
        // the walk.
        if (this.canStand(newX,newY, waterLevel) && (movement>movementDecrease)) {
            this.sprite.x=newX;
            this.sprite.y=newY;
            ret=true;
            movement=movement-movementDecrease;
        } else {
            this.actionStop();
        }
        return ret;
    }

    /**
     * Mirror of calcWalkRight, moving to the left.
     */
    public boolean calcWalkLeft(Sounds sounds,float waterLevel) {
        float newX=this.sprite.x - this.SOLDIER_WALK_SPEED * Gdx.graphics.getDeltaTime();
        float newY=this.sprite.y;
        boolean ret=false;
        // Costs a quarter of the distance walked, as walking right does.
        float movementDecrease=(this.SOLDIER_WALK_SPEED * Gdx.graphics.getDeltaTime())/4;

        newY=this.adjustY(newX,newY,waterLevel);
        if (this.canStand(newX,newY, waterLevel) && (movement>movementDecrease)) {
            this.sprite.x=newX;
            this.sprite.y=newY;
            ret=true;
            movement=movement-movementDecrease;
        } else {
            this.actionStop();
        }
        return ret;
    }

    /**
     * Runs only for idle, inactive soldiers, once the timer expires, which it checks in whole
     * seconds.
     */
    public void calcStandLeft(Sounds sounds) {
        long curTime=System.currentTimeMillis()/1000;
        if (curTime>nextStandAnim) {
            // Draws 0 to 5. Cases 0 and 1 (a one-in-three chance) play the forward-and-back
            // sequence with a reload sound. Case 2 (one in six) plays the look-around. The other
            // half play the short bob.
            switch ((int)(Math.random()*6)) {
                case 0:
                case 1:
                    this.sprite.animStart(this.sl, 5.0f, false, false);
                    sounds.Play(SoundType.RELOAD);
                    break;
                case 2:
                    this.sprite.animStart(this.lal, 5.0f, false, false);
                    break;
                default:
                    this.sprite.animStart(this.hcl, 2.0f, false, false);
                    break;
            }
            // Schedules the next idle animation 5 to 20 seconds ahead.
            nextStandAnim=(long)(System.currentTimeMillis()/1000 + 5 + Math.random() * 15);
        }
    }

    public void calcStandRight(Sounds sounds) {
        long curTime=System.currentTimeMillis()/1000;
        if (curTime>this.nextStandAnim) {
            switch ((int)(Math.random()*6)) {
                case 0:
                case 1:
                    this.sprite.animStart(this.sr, 5.0f, false, false);
                    sounds.Play(SoundType.RELOAD);
                    break;
                case 2:
                    this.sprite.animStart(this.lar, 5.0f, false, false);
                    break;
                default:
                    this.sprite.animStart(this.hcr, 2.0f, false, false);
                    break;
            }
            nextStandAnim=(long)(System.currentTimeMillis()/1000 + 5 + Math.random() * 15);
        }
    }

    /**
     * Clamps energy at 0 so the bar never gets a negative width.
     */
    public void drawEnergyScale(SpriteBatch gb,BitmapFont font,GlyphLayout glyphLayout) {
        if (this.energy<0)
            this.energy=0;
        gb.draw(this.scaleBcg,this.sprite.x  -26 ,this.sprite.y+this.ENERGY_SCALE_OFFSET);
        // The bar is half the energy value in width, so 100 energy gives 50 px, drawn 1 px inside
        // the background.
        gb.draw(this.scaleEnergy,this.sprite.x-25, this.sprite.y+this.ENERGY_SCALE_OFFSET+1,this.energy/2,2);
        font.getData().setScale(0.18f);
        // The font scale is set on the shared font, and the layout width is used to centre the
        // name over the soldier.
        glyphLayout.setText(font,name);
        font.setColor(0f,0f,0f,0.4f);
        // A 40% black shadow 1 px right and 1 px down, drawn before the coloured name.
        font.draw(gb, name,this.sprite.x-glyphLayout.width/2+1, this.sprite.y+TEXT_OFFSET-1);
        if (side==SoldierSide.RED)
            font.setColor(0.8f,0.f,0.f,1f);
        else
            font.setColor(0.f,0.f,0.8f,1f);
        font.draw(gb, name,this.sprite.x-glyphLayout.width/2, this.sprite.y+TEXT_OFFSET);
        if (this.drains.size>0) {
            // iterate backwards so removing does not skip elements
            for (int i = this.drains.size - 1; i >= 0; i--)  {
                EnergyDrain e = this.drains.get(i);
                if (!e.draw(gb,font,glyphLayout))
                    this.removeDrain(e);
            }
        }
    }

    /**
     * Same layout as the energy bar, 5 px lower (offset 60 instead of 65); 100 movement gives a 50
     * px bar.
     */
    public void drawMovementScale(SpriteBatch gb) {
        if (this.movement<0)
            this.movement=0;
        gb.draw(this.scaleBcg,this.sprite.x  -26 ,this.sprite.y+this.MOVE_SCALE_OFFSET);
        gb.draw(this.scaleMove,this.sprite.x-25, 1 + this.sprite.y+this.MOVE_SCALE_OFFSET,this.movement/2,2);
    }

    /**
     * Does nothing for blasts that are not explosive. A blast inside the harmful range deducts
     * energy, adds a label, and throws the soldier into FLYING, away from the blast. A weaker
     * blast only makes it flinch.
     */
    public void explosion(float explX,float explY,BulletFeature bf,Sounds sounds,Bullets bl) {
        float relDistance;
        if (bf.explosive) {
            if ((Math.abs(explX-this.sprite.x)<this.DANGEROUS_EXPLOSION_DISTANCE) && (Math.abs(explX-this.sprite.x)<this.closestExplosion))
                this.closestExplosion=(int)(this.sprite.x-explX);
            // Strength is damage divided by the squared distance to a point 30 px above the
            // soldier's y. For example, damage 10000 at dx 20 and dy 30 gives 10000/1300 ≈ 7.7, a
            // flinch only. An explosion that shares exactly x or y with the soldier is given a
            // fixed 100.
            if ((explX==this.sprite.x)||(explY==this.sprite.y))
                relDistance=100;
            else
                relDistance=(float)(bf.damage/(Math.pow((float)Math.sqrt(Math.pow(explX - this.sprite.x, 2)+Math.pow(explY-(this.sprite.y+30),2)),2)));
            if ((relDistance<10) && (relDistance>1)) {
                if (this.energy>0)
                    this.actionDuck();
            }
            // A strength of 10 or more hurts; above 20, when this soldier is its army's active
            // one, bl.removeWaiting is also called.
            if (relDistance>=10)  {
                if ((relDistance>20) && (this.army.activeSoldier.equals(this)))
                    bl.removeWaiting();
                if (this.energy>0) {
                    sounds.Play(SoundType.OUCH);
                    this.energy -= relDistance;
                    this.drains.add(new EnergyDrain(this.sprite.x,this.sprite.y,Integer.toString((int)relDistance)));
                }
                // The cap applies only to the throw speed, after the energy loss; a capped
                // strength of 100 gives vY 250 and vX 150.
                if (relDistance>100)
                    relDistance=100;
                this.vY=relDistance * 2.5f;
                this.vX=relDistance * 1.5f;
                // The push points away from the blast: an explosion to the right sends the soldier
                // left.
                if (explX>this.sprite.x)
                    this.vX = -this.vX;
                this.state= SoldierState.FLYING;
                this.aimPower=0;
                this.aimAngle=0;
                // A soldier thrown left faces right and one thrown right faces left, so it faces
                // the blast while flying.
                if (this.vX<0) {
                    this.sprite.animStart(this.f, 6.0f, true, false);
                    this.facing = SoldierFacing.RIGHT;
                }
                else {
                    this.sprite.animStart(this.f, 6.0f, true, false);
                    this.facing = SoldierFacing.LEFT;
                }
            }
            if (this.energy<0)
                this.energy=0;
        }
    }

    /**
     * The hit box is 24 px wide centred on the sprite's x and spans from the sprite's y to 45 px
     * above it, with every bound exclusive.
     */
    public boolean checkHit(float x,float y) {
        return (Math.abs(this.sprite.x-x)<12) && (y>this.sprite.y && y<(this.sprite.y+45));
    }

}
