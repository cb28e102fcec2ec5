/*
 * Controls one map NPC. setup picks the size, animation file, starting facing and home scene from
 * the type, and fixes a box 32 pixels either side of the start point. update runs only while the
 * NPC is on the hero's map and within a screen of the hero. For wandering types, once idleDelay
 * has passed on moveTimer, it tries a random direction from an idle facing and sets a step budget.
 * advance spends that budget one tile per call, then returns to the matching idle facing with a
 * new random delay. paint draws the animation plus a task marker or a face icon, depending on the
 * type.
 */
package unnamed;

import engine.anim.core.AnimationListener;
import engine.anim.core.AnuAnimator;
import engine.anim.core.FontLoader;
import engine.anim.core.PageFont;
import app.game.GameConfig;
import app.game.GameUtil;
import app.game.GraphicsUtil;
import app.game.Sprite;
import app.game.Stopwatch;
import javax.microedition.lcdui.Graphics;

public class Npc extends Sprite implements AnimationListener {
	/**
	 * Each value goes straight to animator.setAction, so it picks an action in the loaded .anu
	 * file. An idle facing is its move direction plus 4: MOVE_LEFT is 3 and IDLE_LEFT is 7.
	 * FACE_UP shares 0 with MOVE_UP.
	 */
	public static final byte FACE_UP = 0;
	public static final byte MOVE_UP = 0;
	public static final byte MOVE_RIGHT = 1;
	public static final byte MOVE_DOWN = 2;
	public static final byte MOVE_LEFT = 3;
	public static final byte IDLE_UP = 4;
	public static final byte IDLE_RIGHT = 5;
	public static final byte IDLE_DOWN = 6;
	public static final byte IDLE_LEFT = 7;
	/**
	 * update restarts this timer after every check once idleDelay has passed, so the next wander
	 * attempt waits a full idleDelay whether or not a walk began.
	 */
	private Stopwatch moveTimer = new Stopwatch();
	private int direction;
	/**
	 * advance sets this from randomLong(700, 1200) whenever a walk ends, and it is 0 until then.
	 */
	long idleDelay;
	/**
	 * Walk length left. advance takes TILE_SIZE off it per call and ends the walk once it is no
	 * longer positive.
	 */
	int stepsLeft;
	boolean paused;
	/**
	 * setup sets these bounds to 32 pixels either side of the start. Only update checks them,
	 * before it chooses a direction, and advance does not, so they shape the step budget rather
	 * than clip a walk.
	 */
	public int minX;
	public int maxX;
	public int minY;
	public int maxY;
	public QuestText task;
	GameCanvas scene;
	public String sceneName;
	public static int liveCount;
	public AnuAnimator animator;
	private PageFont resource;
	ViewFlags tile = null;
	/**
	 * -1 shows no face. A value of 0 or more selects one of five equal-width frames of face.bin,
	 * for types 15, 16 and 18.
	 */
	public int faceIndex = -1;

	public Npc() {
	}

	/**
	 * This must run before paint, update, advance or setDirection, which all use the animator
	 * built here. Types other than 5–8 and 11–18 return with nothing loaded. An exception is
	 * printed and swallowed, which leaves the later fields unset.
	 */
	public void setup(GameCanvas scene, byte type, int startX, int startY) {
		try {
			this.scene = scene;
			this.type = type;
			this.x = startX;
			this.y = startY;
			this.minX = x - 32;
			this.maxX = x + 32;
			this.minY = y - 32;
			this.maxY = y + 32;
			switch(this.type) {
			case 5:

				this.width = 23;
				this.height = 42;
				this.resource = FontLoader.load("/anu/npc/npc1.anu", false, AnuImageLoader.getInstance());
				this.animator = new AnuAnimator(this.resource, this);
				this.setDirection(IDLE_DOWN);
				this.sceneName = "主场景";
				return;
			case 6:
				this.width = 20;
				this.height = 40;
				this.resource = FontLoader.load("/anu/npc/npc2.anu", false, AnuImageLoader.getInstance());
				this.animator = new AnuAnimator(this.resource, this);
				this.setDirection(IDLE_DOWN);
				this.sceneName = "主场景";
				return;
			case 7:
				this.width = 20;
				this.height = 40;
				this.resource = FontLoader.load("/anu/npc/npc3.anu", false, AnuImageLoader.getInstance());
				this.animator = new AnuAnimator(this.resource, this);
				this.setDirection(IDLE_DOWN);
				this.sceneName = "主场景";
				return;
			case 8:
				this.width = 22;
				this.height = 40;
				this.resource = FontLoader.load("/anu/npc/npc4.anu", false, AnuImageLoader.getInstance());
				this.animator = new AnuAnimator(this.resource, this);
				this.setDirection(IDLE_DOWN);
				this.sceneName = "主场景";
				return;

			case 11:
				this.width = 25;
				this.height = 41;
				this.resource = FontLoader.load("/anu/npc/npc7.anu", false, AnuImageLoader.getInstance());
				this.animator = new AnuAnimator(this.resource, this);
				// Types 11–14 and 16 start in action 0, a walking action, instead of an idle
				// facing, and update only starts walks from idle facings.
				this.setDirection(0);
				this.sceneName = "主场景";
				return;
			case 12:
				this.width = 21;
				this.height = 39;
				this.resource = FontLoader.load("/anu/npc/npc8.anu", false, AnuImageLoader.getInstance());
				this.animator = new AnuAnimator(this.resource, this);
				this.setDirection(0);
				this.sceneName = "主场景";
				return;
			case 13:
				this.width = 23;
				this.height = 39;
				this.resource = FontLoader.load("/anu/npc/npc9.anu", false, AnuImageLoader.getInstance());
				this.animator = new AnuAnimator(this.resource, this);
				this.setDirection(0);
				this.sceneName = "主场景";
				return;
			case 14:
				this.width = 27;
				this.height = 41;
				this.resource = FontLoader.load("/anu/npc/npc10.anu", false, AnuImageLoader.getInstance());
				this.animator = new AnuAnimator(this.resource, this);
				this.setDirection(0);
				this.sceneName = "主场景";
				return;
			case 15:
				this.width = 24;
				this.height = 40;
				this.resource = FontLoader.load("/anu/npc/npc11.anu", false, AnuImageLoader.getInstance());
				this.animator = new AnuAnimator(this.resource, this);
				this.setDirection(IDLE_LEFT);
				this.sceneName = "主场景";
				return;
			case 16:
				this.width = 30;
				this.height = 47;
				this.resource = FontLoader.load("/anu/npc/npc12.anu", false, AnuImageLoader.getInstance());
				this.animator = new AnuAnimator(this.resource, this);
				this.setDirection(0);
				this.sceneName = "主场景";
				return;
			case 17:
				this.width = 22;
				this.height = 46;
				this.resource = FontLoader.load("/anu/npc/npc13.anu", false, AnuImageLoader.getInstance());
				this.animator = new AnuAnimator(this.resource, this);
				this.setDirection(IDLE_DOWN);
				this.sceneName = "中级别场景F";
				return;
			case 18:
				this.width = 21;
				this.height = 40;
				this.resource = FontLoader.load("/anu/npc/npc14.anu", false, AnuImageLoader.getInstance());
				this.animator = new AnuAnimator(this.resource, this);
				this.setDirection(IDLE_DOWN);
				this.sceneName = "主场景";
				return;
				default:
					return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// The target must lie inside the map, on a passable tile, and not next to the hero.
	private boolean canMoveTo(int px, int py) {
		if (px < 0 || px >= GameCanvas.TILE_SIZE * GameCanvas.mapCols || py < 0 || py >= GameCanvas.TILE_SIZE * GameCanvas.mapRows) {
			return false;
		}
		// Pixel coordinates shift right by 4, so the terrain grid is read in 16-pixel cells. A
		// negative index skips the passability check.
		int tileIndex = GameCanvas.terrainLayer[py >> 4][px >> 4];
		if (tileIndex > -1) {
			this.tile = SceneConfig.sceneTable[tileIndex];
			if ((this.tile.passable) == false) {
				return false;
			}
		}
		// This test uses the NPC's own position, not the target, so every move is refused while
		// the NPC is under 48 pixels from the hero on both axes. An NPC at (100, 100) and a hero
		// at (130, 140) give gaps of 30 and 40, so the result is false.
		return ((GameUtil.absValue((this.x - this.scene.hero.x)) < 48) & (GameUtil.absValue((this.y - this.scene.hero.y)) < 48))
						? false
						: true;
	}

	public void paint(Graphics g) {
		if ((this.sceneName.equals(this.scene.mapName)) & this.isNearPlayer()) {
			// The clip is widened to the whole screen so that a clip left by earlier drawing
			// cannot cut the sprite.
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			this.animator.paint(g);
			switch(this.type) {
			case 5:
				// Types 5–8 show the task marker only once hero.storyStage reaches 0, 1, 2 and 3
				// respectively, and only while a task is assigned.
				if (((this.scene.hero.storyStage >= 0 ? 1 : 0) & (this.task != null ? 1 : 0)) != 0) {
					// The marker's bottom edge sits on the sprite's top, at getScreenY minus the
					// image height.
					GraphicsUtil.drawImageClipped(g, GameUtil.getCachedImage("/game/task.bin"), this.getScreenX(),
									this.getScreenY() - GameUtil.getCachedImage("/game/task.bin").getHeight(),
									GameUtil.getCachedImage("/game/task.bin").getWidth(), GameUtil.getCachedImage("/game/task.bin").getHeight(),
									0, 0);
				}
				break;
			case 6:
				if (((this.scene.hero.storyStage >= 1 ? 1 : 0) & (this.task != null ? 1 : 0)) != 0) {
					GraphicsUtil.drawImageClipped(g, GameUtil.getCachedImage("/game/task.bin"), this.getScreenX(),
									this.getScreenY() - GameUtil.getCachedImage("/game/task.bin").getHeight(),
									GameUtil.getCachedImage("/game/task.bin").getWidth(), GameUtil.getCachedImage("/game/task.bin").getHeight(),
									0, 0);
				}
				break;
			case 7:
				if (((this.scene.hero.storyStage >= 2 ? 1 : 0) & (this.task != null ? 1 : 0)) != 0) {
					GraphicsUtil.drawImageClipped(g, GameUtil.getCachedImage("/game/task.bin"), this.getScreenX(),
									this.getScreenY() - GameUtil.getCachedImage("/game/task.bin").getHeight(),
									GameUtil.getCachedImage("/game/task.bin").getWidth(), GameUtil.getCachedImage("/game/task.bin").getHeight(),
									0, 0);
				}
				break;
			case 8:
				if (((this.scene.hero.storyStage >= 3 ? 1 : 0) & (this.task != null ? 1 : 0)) != 0) {
					GraphicsUtil.drawImageClipped(g, GameUtil.getCachedImage("/game/task.bin"), this.getScreenX(),
									this.getScreenY() - GameUtil.getCachedImage("/game/task.bin").getHeight(),
									GameUtil.getCachedImage("/game/task.bin").getWidth(), GameUtil.getCachedImage("/game/task.bin").getHeight(),
									0, 0);
				}
				break;
			case 15:
				// face.bin holds five frames side by side. An image 100 wide gives frames 20 wide,
				// and faceIndex 2 copies from x 40. The frame's left edge sits at the sprite's
				// horizontal middle.
				if (this.faceIndex > -1) {
					GraphicsUtil.drawImageClipped(g, GameUtil.getCachedImage("/game/face.bin"),
									this.getScreenX() + (this.width >> 1),
									this.getScreenY() - GameUtil.getCachedImage("/game/face.bin").getHeight(),
									GameUtil.getCachedImage("/game/face.bin").getWidth() / 5,
									GameUtil.getCachedImage("/game/face.bin").getHeight(),
									this.faceIndex * (GameUtil.getCachedImage("/game/face.bin").getWidth() / 5), 0);
				}
				break;
			case 16:
				// For type 16 a face hides the task marker, which shows only when faceIndex is -1
				// and a task is set.
				if (this.faceIndex > -1) {
					GraphicsUtil.drawImageClipped(g, GameUtil.getCachedImage("/game/face.bin"),
									this.getScreenX() + (this.width >> 1),
									this.getScreenY() - GameUtil.getCachedImage("/game/face.bin").getHeight(),
									GameUtil.getCachedImage("/game/face.bin").getWidth() / 5,
									GameUtil.getCachedImage("/game/face.bin").getHeight(),
									this.faceIndex * (GameUtil.getCachedImage("/game/face.bin").getWidth() / 5), 0);
				} else if (this.task != null) {
					GraphicsUtil.drawImageClipped(g, GameUtil.getCachedImage("/game/task.bin"), this.getScreenX(),
									this.getScreenY() - GameUtil.getCachedImage("/game/task.bin").getHeight(),
									GameUtil.getCachedImage("/game/task.bin").getWidth(),
									GameUtil.getCachedImage("/game/task.bin").getHeight(), 0, 0);
				}
				break;
			case 18:
				if (this.faceIndex > -1) {
					GraphicsUtil.drawImageClipped(g, GameUtil.getCachedImage("/game/face.bin"),
									this.getScreenX() + (this.width >> 1),
									this.getScreenY() - GameUtil.getCachedImage("/game/face.bin").getHeight(),
									GameUtil.getCachedImage("/game/face.bin").getWidth() / 5,
									GameUtil.getCachedImage("/game/face.bin").getHeight(),
									this.faceIndex * (GameUtil.getCachedImage("/game/face.bin").getWidth() / 5), 0);
				}
				break;
			}
		}
	}

	public void update() {
		// Only wandering types move. Others still need to be on the hero's map and nearby to be
		// drawn, but never move.
		if ((this.sceneName.equals(this.scene.mapName)) & this.isNearPlayer() & Sprite.isWanderingNpcType(this.type)) {
			// A walk starts only from an idle facing. If the chosen side is blocked or the NPC is
			// already at that side's bound, it stays idle until the next attempt.
			if (this.moveTimer.hasElapsed(this.idleDelay) & !this.paused) {
				if (((this.direction == IDLE_UP ? 1 : 0) | (this.direction == IDLE_DOWN ? 1 : 0) | (this.direction == IDLE_LEFT ? 1 : 0)
								| (this.direction == IDLE_RIGHT ? 1 : 0)) != 0) {
					switch(GameUtil.randomPickQuad(MOVE_UP, MOVE_DOWN, MOVE_LEFT, MOVE_RIGHT)) {
					case MOVE_UP:
						if (this.canMoveTo(this.x, this.y - GameCanvas.TILE_SIZE) & this.y > this.minY) {
							this.setDirection(MOVE_UP);
							// The second argument counts whole 16-pixel cells to the bound, so a y
							// that is 32 past minY gives 2.
							this.stepsLeft = GameUtil.randomInt(16, (this.y - this.minY) / 16);
						}
						break;
					case MOVE_RIGHT:
						if (this.canMoveTo(this.x + GameCanvas.TILE_SIZE, this.y) & this.x < this.maxX) {
							this.setDirection(MOVE_RIGHT);
							this.stepsLeft = GameUtil.randomInt(16, (this.maxX - this.x) / 16);
						}
						break;
					case MOVE_DOWN:
						if (this.canMoveTo(this.x, this.y + GameCanvas.TILE_SIZE) & this.y < this.maxY) {
							this.setDirection(MOVE_DOWN);
							this.stepsLeft = GameUtil.randomInt(16, (this.maxY - this.y) / 16);
						}
						break;
					case MOVE_LEFT:
						if (this.canMoveTo(this.x - GameCanvas.TILE_SIZE, this.y) & this.x > this.minX) {
							this.setDirection(MOVE_LEFT);
							this.stepsLeft = GameUtil.randomInt(16, (this.x - this.minX) / 16);
						}
					}
				}
				this.moveTimer.start();
			}
			this.animator.tick();
		}
	}

	public boolean isNearPlayer() {
		// Both tests are inclusive, so a gap of exactly screenWidth still counts as near.
		return ((GameUtil.absValue(this.x - this.scene.hero.x) <= GameConfig.screenWidth) & (GameUtil.absValue(this.y
						- this.scene.hero.y) <= GameConfig.screenHeight))
										? true
										: false;
	}

	public int getScreenX() {
		// Centres the sprite on its tile. With a 16-pixel tile and a width of 24, the sprite
		// starts 4 pixels left of x, before the camera shift is applied.
		return this.getX() - (this.width - GameCanvas.TILE_SIZE) / 2 - GameCanvas.cameraX;
	}

	public int getScreenY() {
		// Bottom-aligns the sprite with its tile. With a 16-pixel tile and a height of 40, its top
		// is 24 pixels above y.
		return this.getY() - (this.height - GameCanvas.TILE_SIZE) - GameCanvas.cameraY;
	}

	public byte getKind() {
		return 0;
	}

	public void translate(int dx, int dy) {
		this.x += dx;
		this.y += dy;
	}

	public int getDirection() {
		return this.direction;
	}

	/**
	 * This method moves no coordinates itself. With stepsLeft 32 and a 16-pixel tile, the first
	 * call leaves 16 and keeps walking. The second call reaches 0, turns to the matching idle
	 * facing and draws a new idleDelay. A blocked next cell leaves the facing unchanged, while
	 * later calls still shrink the budget. Idle facings have no case here.
	 */
	public void advance() {
		switch(this.direction) {
		case MOVE_UP:
			this.stepsLeft -= GameCanvas.TILE_SIZE;
			if (((this.stepsLeft > 0 ? 1 : 0) & (!this.paused ? 1 : 0)) != 0) {
				if (this.canMoveTo(this.x, this.y - GameCanvas.TILE_SIZE)) {
					this.setDirection(MOVE_UP);
				}
			} else {
				this.setDirection(IDLE_UP);
				this.idleDelay = GameUtil.randomLong(700L, 1200L);
			}
			break;
		case MOVE_RIGHT:
			this.stepsLeft -= GameCanvas.TILE_SIZE;
			if (((this.stepsLeft > 0 ? 1 : 0) & (!this.paused ? 1 : 0)) != 0) {
				if (this.canMoveTo(this.x + GameCanvas.TILE_SIZE, this.y)) {
					this.setDirection(MOVE_RIGHT);
				}
			} else {
				this.setDirection(IDLE_RIGHT);
				this.idleDelay = GameUtil.randomLong(700L, 1200L);
			}
			break;
		case MOVE_DOWN:
			this.stepsLeft -= GameCanvas.TILE_SIZE;
			if (((this.stepsLeft > 0 ? 1 : 0) & (!this.paused ? 1 : 0)) != 0) {
				if (this.canMoveTo(this.x, this.y + GameCanvas.TILE_SIZE)) {
					this.setDirection(MOVE_DOWN);
				}
			} else {
				this.setDirection(IDLE_DOWN);
				this.idleDelay = GameUtil.randomLong(700L, 1200L);
			}
			break;
		case MOVE_LEFT:
			this.stepsLeft -= GameCanvas.TILE_SIZE;
			if (((this.stepsLeft > 0 ? 1 : 0) & (!this.paused ? 1 : 0)) != 0) {
				if (this.canMoveTo(this.x - GameCanvas.TILE_SIZE, this.y)) {
					this.setDirection(MOVE_LEFT);
				}
			} else {
				this.setDirection(IDLE_LEFT);
				this.idleDelay = GameUtil.randomLong(700L, 1200L);
			}
		}
	}

	public void setDirection(int direction) {
		this.animator.setAction(direction);
		this.animator.setLoopCount(-1);
		this.direction = direction;
	}
}
