/*
 * A map character that walks from its start position to a target, opens a dialog there, and can
 * later walk back. It is drawn with an animation loaded from one fixed file. On each update, the
 * routine chosen by type runs only while the character is idle and picks a walking state, and then
 * the animator ticks. advance turns a walking state into the matching idle state, which lets a
 * later update choose the next leg. setState is the one place where the stored state and the
 * animator action change together. On arrival, the player character is stopped and a new
 * DialogText is stored in the scene's popup.
 */
package unnamed;

import app.game.GameConfig;
import app.game.GameUtil;
import app.game.GraphicsUtil;
import app.game.Sprite;
import engine.anim.core.AnimationListener;
import engine.anim.core.AnuAnimator;
import engine.anim.core.FontLoader;
import engine.anim.core.PageFont;
import javax.microedition.lcdui.Graphics;

public class Enemy extends Sprite implements AnimationListener
{
    /**
     * Used by the tick routines to reach the player character and to set the scene's popup.
     */
    public GameCanvas scene;
    public AnuAnimator animator;
    private PageFont animData;
    public static final byte MOVE_UP = 0;
    public static final byte MOVE_RIGHT = 1;
    public static final byte MOVE_DOWN = 2;
    public static final byte MOVE_LEFT = 3;
    public static final byte IDLE_UP = 4;
    public static final byte IDLE_RIGHT = 5;
    public static final byte IDLE_DOWN = 6;
    public static final byte IDLE_LEFT = 7;
    /**
     * The tick routines and advance only store values 0 to 7 here. setState itself accepts any int
     * and passes it to the animator as the action index.
     */
    private int state;
    /**
     * Start position. The return leg walks until x and y are back at these values.
     */
    public int originX;
    public int originY;
    /**
     * End of the outbound leg. tickPatrol and tickChase walk right while x < targetX, then up
     * while y > targetY.
     */
    public int targetX;
    public int targetY;
    /**
     * Starts true. A tick routine sets it false at the moment the target is reached and the
     * arrival dialog opens.
     */
    public boolean approaching;
    /**
     * Starts false, and nothing in this class sets it true, so the return leg runs only after
     * other code sets it.
     */
    public boolean returning;
    /**
     * Column of the face sheet drawn above the head. The starting value -1 draws no face.
     */
    public int faceIndex;

    /**
     * approaching, returning and faceIndex are set before the try, so they hold even if loading the
     * animation throws. Exceptions are printed and not rethrown.
     */
    public Enemy(final GameCanvas scene, final byte type, final byte initialState, final int startX, final int startY, final int targetX, final int targetY) {
        this.approaching = true;
        this.returning = false;
        this.faceIndex = -1;
        try {
            this.scene = scene;
            this.type = type;
            this.x = startX;
            this.y = startY;
            this.originX = startX;
            this.originY = startY;
            this.targetX = targetX;
            this.targetY = targetY;
            // getScreenX uses the width to centre the sprite over a tile. getScreenY uses the
            // height to stand the sprite on the tile's bottom edge.
            this.width = 22;
            this.height = 46;
            // The same animation file is loaded whatever type is given, and the shared
            // AnuImageLoader supplies its sheets.
            this.animData = FontLoader.load("/anu/npc/npc13.anu", false, AnuImageLoader.getInstance());
            // Must exist before setState runs on the next line, because setState calls into the
            // animator.
            this.animator = new AnuAnimator(this.animData, this);
            this.setState(initialState);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void paint(final Graphics graphics) {
        // Resets the clip to the whole screen, so a clip left by earlier drawing does not cut the
        // animation or the face.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        this.animator.paint(graphics);
        // The face sheet holds five equal columns, and faceIndex picks one. With a 100-pixel-wide
        // sheet and faceIndex 2, a 20-pixel column starting at source x 40 is drawn. Its left edge
        // sits at the sprite's horizontal centre and its bottom edge at the sprite's top.
        if (this.faceIndex > -1) {
            GraphicsUtil.drawImageClipped(graphics, GameUtil.getCachedImage("/game/face.bin"), this.getScreenX() + (this.width >> 1), this.getScreenY() - GameUtil.getCachedImage("/game/face.bin").getHeight(), GameUtil.getCachedImage("/game/face.bin").getWidth() / 5, GameUtil.getCachedImage("/game/face.bin").getHeight(), this.faceIndex * (GameUtil.getCachedImage("/game/face.bin").getWidth() / 5), 0);
        }
    }
    
    /**
     * States 4 to 7 are the ones advance produces. The type ticks act only while the enemy is
     * in one of them.
     */
    public boolean isIdle() {
        return this.state == IDLE_UP || this.state == IDLE_DOWN || this.state == IDLE_LEFT || this.state == IDLE_RIGHT;
    }
    
    /**
     * Types other than 1, 2 and 3 only animate. The tick routine runs first, so any state it
     * chooses is already set when the animator ticks.
     */
    public void update() {
        if (this.type == 1) {
            this.tickPatrol();
        }
        else if (this.type == 2) {
            this.tickChase();
        }
        else if (this.type == 3) {
            this.tickGuard();
        }
        this.animator.tick();
    }
    
    /**
     * Outbound leg while approaching: x is checked against targetX first, then y against targetY, then the
     * player is stopped and dialog -3 opens. Choosing a state from 0 to 3 leaves the idle set, so
     * later ticks do nothing until advance maps it to 4..7. The return leg runs once approaching is
     * false and returning is true: y back to originY first, then x, then dialog -4.
     */
    private void tickPatrol() {
        if (this.isIdle()) {
            if (this.approaching) {
                if (this.x < this.targetX) {
                    this.setState(MOVE_RIGHT);
                }
                else if (this.y > this.targetY) {
                    this.setState(MOVE_UP);
                }
                else {
                    this.scene.hero.setState(Hero.STATE_WAIT_DOWN);
                    (this.scene.popup = new DialogText(this.scene, (byte)(-3), GameConfig.screenWidth - 20, 40, GameCanvas.font)).setColor(0);
                    this.approaching = false;
                }
            }
            else if (this.returning) {
                if (this.y < this.originY) {
                    this.setState(MOVE_DOWN);
                }
                else if (this.x > this.originX) {
                    this.setState(MOVE_LEFT);
                }
                else {
                    (this.scene.popup = new DialogText(this.scene, (byte)(-4), GameConfig.screenWidth - 20, 40, GameCanvas.font)).setColor(0);
                    this.returning = false;
                }
            }
        }
    }
    
    /**
     * Same route and checks as tickPatrol. Only the dialogs differ: -5 on arrival and -7 back at
     * the origin.
     */
    private void tickChase() {
        if (this.isIdle()) {
            if (this.approaching) {
                if (this.x < this.targetX) {
                    this.setState(MOVE_RIGHT);
                }
                else if (this.y > this.targetY) {
                    this.setState(MOVE_UP);
                }
                else {
                    this.scene.hero.setState(Hero.STATE_WAIT_DOWN);
                    (this.scene.popup = new DialogText(this.scene, (byte)(-5), GameConfig.screenWidth - 20, 40, GameCanvas.font)).setColor(0);
                    this.approaching = false;
                }
            }
            else if (this.returning) {
                if (this.y < this.originY) {
                    this.setState(MOVE_DOWN);
                }
                else if (this.x > this.originX) {
                    this.setState(MOVE_LEFT);
                }
                else {
                    (this.scene.popup = new DialogText(this.scene, (byte)(-7), GameConfig.screenWidth - 20, 40, GameCanvas.font)).setColor(0);
                    this.returning = false;
                }
            }
        }
    }
    
    /**
     * The outbound leg checks y before x and tests y < targetY where the other types test y > targetY.
     * The return leg checks x before y. The player gets state 7 instead of 6, and the dialogs are
     * -10 and -11.
     */
    private void tickGuard() {
        if (this.isIdle()) {
            if (this.approaching) {
                if (this.y < this.targetY) {
                    this.setState(MOVE_DOWN);
                }
                else if (this.x < this.targetX) {
                    this.setState(MOVE_RIGHT);
                }
                else {
                    this.scene.hero.setState(Hero.STATE_WAIT_LEFT);
                    (this.scene.popup = new DialogText(this.scene, (byte)(-10), GameConfig.screenWidth - 20, 40, GameCanvas.font)).setColor(0);
                    this.approaching = false;
                }
            }
            else if (this.returning) {
                if (this.x > this.originX) {
                    this.setState(MOVE_LEFT);
                }
                else if (this.y > this.originY) {
                    this.setState(MOVE_UP);
                }
                else {
                    (this.scene.popup = new DialogText(this.scene, (byte)(-11), GameConfig.screenWidth - 20, 40, GameCanvas.font)).setColor(0);
                    this.returning = false;
                }
            }
        }
    }
    
    public int getScreenX() {
        // Centres the sprite over its tile and shifts by the camera. With a tile size of 16, for
        // instance, (22 - 16) / 2 = 3, so the sprite starts 3 pixels left of the tile's x, minus
        // cameraX.
        return this.getX() - (this.width - GameCanvas.TILE_SIZE) / 2 - GameCanvas.cameraX;
    }
    
    public int getScreenY() {
        // Aligns the sprite's bottom with the tile's bottom. With a tile size of 16, for instance,
        // 46 - 16 = 30, so the sprite's top is 30 pixels above the tile's y, minus cameraY.
        return this.getY() - (this.height - GameCanvas.TILE_SIZE) - GameCanvas.cameraY;
    }
    
    public byte getKind() {
        return 0;
    }
    
    public void translate(final int dx, final int dy) {
        this.x += dx;
        this.y += dy;
    }
    
    /**
     * True while the current action shows its last frame. For a single-frame action, frame index 0
     * already counts as done.
     */
    public boolean isAnimationDone() {
        return this.animator.getFrameIndex() == this.animator.getFrameCount() - 1;
    }
    
    public int getFrame() {
        return this.animator.getFrame();
    }
    
    public int getState() {
        return this.state;
    }
    
    // maps states 0..3 to their counterparts 4..7
    public void advance() {
        // Idle states and any other value match no case and leave the state unchanged.
        switch (this.state) {
            case MOVE_UP: {
                this.setState(IDLE_UP);
                break;
            }
            case MOVE_RIGHT: {
                this.setState(IDLE_RIGHT);
                break;
            }
            case MOVE_DOWN: {
                this.setState(IDLE_DOWN);
                break;
            }
            case MOVE_LEFT: {
                this.setState(IDLE_LEFT);
                break;
            }
        }
    }
    
    /**
     * Sets the animator's action before storing the state. The frame is set to -1 on every call,
     * even when the state does not change.
     */
    public void setState(final int state) {
        this.animator.setAction(state);
        this.animator.setFrame(-1);
        this.state = state;
    }
}
