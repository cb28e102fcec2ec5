/*
 * Drives the player character on a tile map, where each tile is 16 pixels and positions are kept
 * in pixels. While standing, each update reads the keys and asks tryMove whether the next tile can
 * be entered. On success the hero switches to a walk state; advance later turns that back into the
 * matching wait state and adds the step's time toward a random battle. tryMove handles map bounds,
 * terrain, pickups and NPC dialogs, and passes map-edge exits and inner doors to checkTileTriggers
 * and checkSpecialTile, both of which use warpTo to change GameCanvas.mapIndex and reposition the
 * hero. State is shared with GameCanvas through its static map arrays, map index and camera, and
 * through the world's popup, message bar, inventory and sprite lists. setLevel fills the stats
 * from a fixed per-level table, and addExp raises the level one step at a time.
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

/**
 * Player character on the tile map. It takes arrow or number-key input, walks one 16-pixel tile
 * per step, triggers pickups, NPC dialogs, map exits and random battles, and holds the level-based
 * stats. As the AnimationListener of its own sprite, it finishes each step in advance.
 */
public class Hero extends Sprite implements AnimationListener
{

  /**
   * Owning canvas. It supplies key state, the prop and NPC lists, the inventory, the popup slot,
   * the message bar and battle start, so it must be set before update or tryMove runs.
   */
  public GameCanvas world;
  public final String nickname = "\u535c\u535c";
  /**
   * touchingNpc becomes true when tryMove runs into an NPC. It is cleared for each NPC that the
   * scan checks and that does not match.
   */
  boolean touchingNpc, npcAbove;
  /**
   * Level-derived stats. setLevel overwrites all of them from its table, so any value changed
   * elsewhere lasts only until the next level change. exp counts progress within the current level
   * and is reset to 0 on each level-up.
   */
  public int level, currentHp, maxHp, currentMp, maxMp, attack, defense, exp, expToNext, beeKills;
  /**
   * elapsedMillis sums the duration of finished steps toward the battle threshold. stepStartMillis
   * holds the time the current step began.
   */
  public long elapsedMillis, stepStartMillis;
  /**
   * Animator built over the hero sheet with this object as its listener. setState selects its
   * action and update ticks it once per frame.
   */
  public AnuAnimator sprite;
  private PageFont spriteSheet;
  /**
   * State values double as animation action indices, because setState passes them straight to
   * sprite.setAction. The four WALK states (0-3) play while walking and the four WAIT states (4-7)
   * while standing; both groups are ordered up, right, down, left.
   */
  public static final byte STATE_WALK_UP = 0;
  public static final byte STATE_WALK_RIGHT = 1;
  public static final byte STATE_WALK_DOWN = 2;
  public static final byte STATE_WALK_LEFT = 3;
  public static final byte STATE_WAIT_UP = 4;
  public static final byte STATE_WAIT_RIGHT = 5;
  public static final byte STATE_WAIT_DOWN = 6;
  public static final byte STATE_WAIT_LEFT = 7;
  /**
   * Always holds one of the eight STATE values, and setState keeps the animator's action equal to
   * it.
   */
  private int state;
  /**
   * Direction numbering follows the same up, right, down, left order as the walk states, so a
   * direction value equals its walk state.
   */
  public static final byte DIR_UP = 0;
  public static final byte DIR_RIGHT = 1;
  public static final byte DIR_DOWN = 2;
  public static final byte DIR_LEFT = 3;
  /**
   * Story progress. It gates three of the map 1 exits and chooses which dialog prop type 61 opens.
   */
  public byte storyStage = 0;
  public int gold, spiderKills, flowerKills, bossFlowerKills, snakeKingKills, pangolinKingKills, treeDemonKills, bloodWolfKills;
  public boolean questDone;
  /**
   * Terrain entry last looked up by tryMove. It keeps its value after the step and is not cleared
   * when the target has no terrain.
   */
  ViewFlags tile = null;
  /**
   * Index of the face icon drawn above the head, or -1 for none. paint treats the face image as
   * five equal columns, so useful values are 0 to 4.
   */
  public int faceIndex = -1;

  /**
   * Refills HP and MP to their current maximums, without touching level, exp or the other stats.
   */
  public void restore()
  {
    currentHp = maxHp;
    currentMp = maxMp;
  }

  public Hero(GameCanvas world, byte type, int startX, int startY)
  {
    try
    {
      this.world = world;
      this.type = type;
      // The sprite is 20 pixels wide and 41 tall, drawn over a 16-pixel tile. getScreenX and
      // getScreenY use these sizes to center it and stand it on the tile.
      width = 20;
      height = 41;
      x = startX;
      y = startY;
      // level starts at 0, so setLevel(1) passes its change check and loads the level 1 row before
      // anything reads the stats.
      setLevel(1);
      spriteSheet = FontLoader.load("/anu/hero/Common_Hero.anu", false, AnuImageLoader.getInstance());
      // The animator needs the loaded sheet, and setState needs the animator, so these three steps
      // must stay in this order.
      sprite = new AnuAnimator(spriteSheet, this);
      setState(STATE_WAIT_RIGHT);
    }
    catch (Exception e)
    {
      // Any load failure is only printed, and the constructor still returns. Fields assigned after
      // the failing call, such as sprite, are then left unset.
      e.printStackTrace();
    }
  }

  public void update()
  {
    // Only the four wait states read input. While walking, keys are ignored until advance returns
    // the hero to a wait state.
    switch (state)
    {
      default:
        break;
      case STATE_WAIT_UP:
      case STATE_WAIT_RIGHT:
      case STATE_WAIT_DOWN:
      case STATE_WAIT_LEFT:
        // Each direction accepts either of two key codes. When several are held, right wins over
        // left, up and down. Only a step that tryMove accepts starts the walk animation and stamps
        // stepStartMillis for the encounter timer.
        if (world.keys.isKeyPressed(13) | world.keys.isKeyPressed(6))
        {
          // The target is one tile to the right of the current pixel position. Action code 13 is
          // passed along so the collision and trigger code can turn the hero that way. Up, down
          // and left use 10, 11 and 12.
          if (tryMove(x + GameCanvas.TILE_SIZE, y, 13))
          {
            setState(STATE_WALK_RIGHT);
            stepStartMillis = System.currentTimeMillis();
          }
        }
        else if (world.keys.isKeyPressed(12) | world.keys.isKeyPressed(4))
        {
          if (tryMove(x - GameCanvas.TILE_SIZE, y, 12))
          {
            setState(STATE_WALK_LEFT);
            stepStartMillis = System.currentTimeMillis();
          }
        }
        else if (world.keys.isKeyPressed(10) | world.keys.isKeyPressed(2))
        {
          if (tryMove(x, y - GameCanvas.TILE_SIZE, 10))
          {
            setState(STATE_WALK_UP);
            stepStartMillis = System.currentTimeMillis();
          }
        }
        else if (world.keys.isKeyPressed(11) | world.keys.isKeyPressed(8))
        {
          if (tryMove(x, y + GameCanvas.TILE_SIZE, 11))
          {
            setState(STATE_WALK_DOWN);
            stepStartMillis = System.currentTimeMillis();
          }
        }
        break;
    }
    // The animation ticks every frame, whether or not a key was handled, so walk animations keep
    // playing without input.
    sprite.tick();

    // The camera follows after the tick, so it tracks any position change made during this frame's
    // animation update.
    world.updateCamera();
  }

  /**
   * Adds the time of the step that just finished and may start a random battle. It is called from
   * advance, after the hero is already back in a wait state.
   */
  public void advanceStep()
  {
    // On a map flagged safe the step time is not counted at all, so walking there never brings a
    // battle closer.
    if (GameCanvas.mapSafe)
      return;
    // For example, a step stamped at 1000 ms and finished at 1300 ms adds 300 ms to the running
    // total.
    this.elapsedMillis += System.currentTimeMillis() - stepStartMillis;
    // A battle starts once the walked time passes world.encounterDelay, but never on the map whose
    // name is compared here, nor while the character menu or a popup is open. elapsedMillis is
    // not reset in this class.
    if ((elapsedMillis > world.encounterDelay) & !world.mapName.equals("\u4e3b\u573a\u666f") & !world.characterMenuOpen & world.popup == null)
      world.startBattle();
  }

  /**
   * Ends a walk by switching to the wait state that faces the same way, then counts the step.
   * Calling it while already standing does nothing.
   */
  public void advance()
  {
    switch (state)
    {
      case STATE_WALK_UP:
        setState(STATE_WAIT_UP);
        advanceStep();
        break;
      case STATE_WALK_RIGHT:
        setState(STATE_WAIT_RIGHT);
        advanceStep();
        break;
      case STATE_WALK_DOWN:
        setState(STATE_WAIT_DOWN);
        advanceStep();
        break;
      case STATE_WALK_LEFT:
        setState(STATE_WAIT_LEFT);
        advanceStep();
        break;
      default:
        break;
    }
  }

  /**
   * Decides whether the hero may step to pixel position (px, py). It returns true when the step is
   * allowed, which includes picking up a prop there. It returns false for off-map targets,
   * impassable terrain, NPCs and special tiles, and on the way it may open dialogs, change the
   * inventory or warp.
   */
  public boolean tryMove(int px, int py, int action)
  {
    int tileY, tileX, terrain, index;
    Npc npc;
    PropSprite prop;
    Medicine med;
    // An off-map target never moves the hero. The edge tile nearest the target is checked for an
    // exit instead.
    if (px < 0 || px >= GameCanvas.mapCols * GameCanvas.TILE_SIZE || py < 0 || py >= GameCanvas.mapRows * GameCanvas.TILE_SIZE)
    {
      checkTileTriggers(px, py, action);
      return false;
    }
    // Shifting right by 4 divides by 16. Pixel 48 is tile 3, and pixel 63 is still tile 3.
    tileY = py >> 4;
    tileX = px >> 4;
    terrain = GameCanvas.terrainLayer[tileY][tileX];
    // A negative terrain value means the tile has no scene entry and is walkable. Otherwise the
    // scene table's passable flag decides.
    if (terrain > -1)
    {
      tile = SceneConfig.sceneTable[terrain];
      if (!tile.passable)
        return false;
    }
    // Props are checked against the target tile and the current map name. Each prop list entry
    // carries its own map name, so props of other maps are skipped.
    for (prop = (PropSprite) world.propList.getCursor(); prop != null; prop = (PropSprite) prop.getNext())
    {
      switch (prop.type)
      {
        default:
          break;
        case 60:
          // Prop type 60 holds a medicine pickup. Its pixel position is reduced to tiles, so any
          // prop inside the target tile counts.
          if ((prop.mapName.equals(world.mapName)) & ((prop.x >> 4) == tileX) & ((prop.y >> 4) == tileY))
          {
            boolean merged = false;
            // Looks for an inventory stack of the same medicine type. Only the first such stack is
            // merged into, and then the loop stops.
            for (index = 0; index < world.inventory.size(); ++index)
            {
              med = (Medicine) world.inventory.elementAt(index);
              if (med.getType() != (prop.medicine.getType()))
                continue;
              merged = true;
              // Stacks are capped at 99; an overflowing pickup is consumed without being added
              if (med.getCount() + prop.medicine.getCount() > Medicine.MAX_STACK)
              {
                world.messageBar.show("\u83b7\u5f97" + prop.medicine.getCount() + "\u4e2a" + prop.medicine.getName());
                world.freeProp(prop);
                return true;
              }
              med.setCount(med.getCount() + prop.medicine.getCount());
              break;
            }
            // With no matching stack, the prop's own medicine object goes into the inventory as a
            // new entry.
            if (!merged)
              world.inventory.addElement(prop.medicine);
            // After a pickup the prop is freed and the method returns true, so the hero walks onto
            // the tile where the prop lay.
            world.messageBar.show("\u83b7\u5f97" + prop.medicine.getCount() + "\u4e2a" + prop.medicine.getName());
            world.freeProp(prop);
            return true;
          }
          break;
        // Prop type 61 opens a dialog whose id depends on storyStage (20 below stage 3, 54 from then on);
        // the prop is removed and the step proceeds.
        case 61:
          if ((prop.mapName.equals(world.mapName)) & ((prop.x >> 4) == tileX) & ((prop.y >> 4) == tileY))
          {
            world.popup = new DialogText(world, storyStage < 3 ? (byte) 20 : (byte) 54, GameConfig.screenWidth - 20, 50, GameCanvas.font);
            world.popup.setColor(0);
            world.freeProp(prop);
            return true;
          }
          break;
      }
    }
    // NPCs are matched by exact pixel position and scene name. An NPC standing partly between
    // tiles cannot be bumped into this way.
    for (npc = (Npc) world.npcList.getCursor(); npc != null; npc = (Npc) npc.getNext())
    {
      if (npc.sceneName.equals(world.mapName) & (px == npc.x) & (py == npc.y))
      {
        npc.paused = true;
        touchingNpc = true;
        // The hero turns toward the move direction. NPC types accepted by isWanderingNpcType turn
        // to face back; for example, moving up turns such an NPC to idle down.
        switch (action)
        {
          case 10:
            setState(STATE_WAIT_UP);
            if (isWanderingNpcType(npc.type))
              npc.setDirection(Npc.IDLE_DOWN);
            break;
          case 11:
            setState(STATE_WAIT_DOWN);
            if (isWanderingNpcType(npc.type))
              npc.setDirection(Npc.IDLE_UP);
            break;
          case 12:
            setState(STATE_WAIT_LEFT);
            if (isWanderingNpcType(npc.type))
              npc.setDirection(Npc.IDLE_RIGHT);
            break;
          case 13:
            setState(STATE_WAIT_RIGHT);
            if (isWanderingNpcType(npc.type))
              npc.setDirection(Npc.IDLE_LEFT);
            break;
          default:
            break;
        }
        // The NPC's type doubles as the dialog id. Returning false keeps the hero in place while
        // the dialog is open.
        world.popup = new DialogText(world, npc.type, GameConfig.screenWidth - 20, 50, GameCanvas.font);
        world.popup.setColor(0);
        return false;
      }
      // These resets run only for NPCs checked before a match. After a match the method returns,
      // so NPCs later in the list keep their earlier paused flag.
      npc.paused = false;
      touchingNpc = false;
    }
    // Warp-type tiles inside the map block the step, whether or not a door actually fires there.
    if (checkSpecialTile(tileX, tileY, action))
      return false;
    return true;
  }

  /**
   * Handles exits at the map border. It runs when tryMove gets a target outside the map, and it
   * uses the clamped edge tile's code to pick the destination.
   */
  public void checkTileTriggers(int px, int py, int action)
  {
    // A negative pixel shifted right stays negative, since -16 >> 4 is -1. The clamping below maps
    // such values back onto row or column 0.
    int tileY = py >> 4;
    int tileX = px >> 4;
    if (tileX < 0)
      tileX = 0;
    if (tileX >= GameCanvas.mapCols)
      tileX = GameCanvas.mapCols - 1;
    if (tileY < 0)
      tileY = 0;
    if (tileY >= GameCanvas.mapRows)
      tileY = GameCanvas.mapRows - 1;
    // Tile codes come from the code layer, not the terrain layer. Only codes that isWarpType
    // accepts are treated as exits.
    int tileId = GameCanvas.mapCodeData[tileY][tileX];
    if (isWarpType(tileId))
    {
      // Exit tiles at the map edge: the tile id minus 100 is the target map
      switch (GameCanvas.mapIndex)
      {
        // On map 1, every exit except the one to map 2 is gated by storyStage (1, 2, 3). The map 2 exit
        // requires DialogText.firstVisitDone. Blocked exits show a message instead.
        case 1:
          // Every two-tile exit is a pair, and each tile lands on its own target tile, so the hero
          // keeps its offset across the gap. For example, (22,0) on map 1 leads to (21,38) on map
          // 2, and map 2's 101 exit at (21,38) leads back to (22,0).
          switch (tileId)
          {
            case 102:
              if (DialogText.firstVisitDone)
              {
                if (((tileX == 22) & (tileY == 0)))
                  warpTo(21, 38, (byte) 102);
                else if (((tileX == 23) & (tileY == 0)))
                  warpTo(22, 38, (byte) 102);
                break;
              }
              world.messageBar.show("\u6ca1\u6709\u4efb\u52a1");
              break;
            case 105:
              if (storyStage >= 1)
              {
                if (((tileX == 0) & (tileY == 18)))
                  warpTo(43, 18, (byte) 105);
                else if (((tileX == 0) & (tileY == 19)))
                  warpTo(43, 19, (byte) 105);
                break;
              }
              world.messageBar.show("\u73b0\u5728\u8fd8\u4e0d\u80fd\u51fa\u53bb");
              break;
            case 111:
              if (storyStage >= 2)
              {
                if (((tileX == 43) & (tileY == 23)))
                  warpTo(0, 43, (byte) 111);
                else if (((tileX == 43) & (tileY == 24)))
                  warpTo(0, 44, (byte) 111);
                break;
              }
              world.messageBar.show("\u73b0\u5728\u8fd8\u4e0d\u80fd\u51fa\u53bb");
              break;
            case 114:
              if (storyStage >= 3)
              {
                if (((tileX == 16) & (tileY == 38)))
                  warpTo(7, 0, (byte) 114);
                else if (((tileX == 17) & (tileY == 38)))
                  warpTo(8, 0, (byte) 114);
                break;
              }
              world.messageBar.show("\u73b0\u5728\u8fd8\u4e0d\u80fd\u51fa\u53bb");
              break;
            default:
              break;
          }
          break;
        // Map 2 sits between map 1 to the south and map 3 to the north, and its exits mirror the
        // matching exits on those maps.
        case 2:
          switch (tileId)
          {
            case 101:
              if (((tileX == 21) & (tileY == 38)))
                warpTo(22, 0, (byte) 101);
              else if (((tileX == 22) & (tileY == 38)))
                warpTo(23, 0, (byte) 101);
              break;
            case 103:
              if (((tileX == 22) & (tileY == 0)))
                warpTo(19, 38, (byte) 103);
              else if (((tileX == 23) & (tileY == 0)))
                warpTo(20, 38, (byte) 103);
              break;
            default:
              break;
          }
          break;
        case 3:
          switch (tileId)
          {
            case 102:
              if (((tileX == 19) & (tileY == 38)))
                warpTo(22, 0, (byte) 102);
              else if (((tileX == 20) & (tileY == 38)))
                warpTo(23, 0, (byte) 102);
              break;
            case 104:
              if (((tileX == 13) & (tileY == 0)))
                warpTo(18, 38, (byte) 104);
              else if (((tileX == 14) & (tileY == 0)))
                warpTo(19, 38, (byte) 104);
              break;
            default:
              break;
          }
          break;
        case 4:
          switch (tileId)
          {
            case 103:
              if (((tileX == 18) & (tileY == 38)))
                warpTo(13, 0, (byte) 103);
              else if (((tileX == 19) & (tileY == 38)))
                warpTo(14, 0, (byte) 103);
              break;
            default:
              break;
          }
          break;
        // Map 5 connects east to map 1's west exit and west to map 6. Each pair mirrors the other
        // map's exit, such as (43,18) here and (0,18) on map 1.
        case 5:
          switch (tileId)
          {
            case 101:
              if (((tileX == 43) & (tileY == 18)))
                warpTo(0, 18, (byte) 101);
              else if (((tileX == 43) & (tileY == 19)))
                warpTo(0, 19, (byte) 101);
              break;
            case 106:
              if (((tileX == 0) & (tileY == 23)))
                warpTo(43, 30, (byte) 106);
              else if (((tileX == 0) & (tileY == 24)))
                warpTo(43, 31, (byte) 106);
              break;
            default:
              break;
          }
          break;
        case 6:
          switch (tileId)
          {
            case 105:
              if (((tileX == 43) & (tileY == 30)))
                warpTo(0, 23, (byte) 105);
              else if (((tileX == 43) & (tileY == 31)))
                warpTo(0, 24, (byte) 105);
              break;
            default:
              break;
          }
          break;
        // Map 11 is reached from map 1's east exit and leads on to map 12 through column 87.
        case 11:
          switch (tileId)
          {
            case 101:
              if (((tileX == 0) & (tileY == 43)))
                warpTo(43, 23, (byte) 101);
              else if (((tileX == 0) & (tileY == 44)))
                warpTo(43, 24, (byte) 101);
              break;
            case 112:
              if (((tileX == 87) & (tileY == 13)))
                warpTo(0, 8, (byte) 112);
              else if (((tileX == 87) & (tileY == 14)))
                warpTo(0, 9, (byte) 112);
              break;
            default:
              break;
          }
          break;
        // Maps 12 and 13 form a chain with map 11. Each target is the matching exit tile on the
        // neighbouring map.
        case 12:
          switch (tileId)
          {
            case 111:
              if (((tileX == 0) & (tileY == 8)))
                warpTo(87, 13, (byte) 111);
              else if (((tileX == 0) & (tileY == 9)))
                warpTo(87, 14, (byte) 111);
              break;
            case 113:
              if (((tileX == 54) & (tileY == 14)))
                warpTo(0, 10, (byte) 113);
              else if (((tileX == 54) & (tileY == 15)))
                warpTo(0, 11, (byte) 113);
              break;
            default:
              break;
          }
          break;
        case 13:
          switch (tileId)
          {
            case 112:
              if (((tileX == 0) & (tileY == 10)))
                warpTo(54, 14, (byte) 112);
              else if (((tileX == 0) & (tileY == 11)))
                warpTo(54, 15, (byte) 112);
              break;
            default:
              break;
          }
          break;
        // Map 14's top exit returns to the gated map 1 exit at row 38.
        case 14:
          switch (tileId)
          {
            case 101:
              if (((tileX == 7) & (tileY == 0)))
                warpTo(16, 38, (byte) 101);
              else if (((tileX == 8) & (tileY == 0)))
                warpTo(17, 38, (byte) 101);
              break;
            default:
              break;
          }
          break;
        default:
          break;
      }
      // Any warp-type border tile stops the hero facing the attempted direction, even when the
      // storyStage gate blocked the exit or no position matched. This runs after warpTo, so the
      // hero arrives standing.
      switch (action)
      {
        case 10:
          setState(STATE_WAIT_UP);
          break;
        case 11:
          setState(STATE_WAIT_DOWN);
          break;
        case 12:
          setState(STATE_WAIT_LEFT);
          break;
        case 13:
          setState(STATE_WAIT_RIGHT);
          break;
        default:
          break;
      }
    }
  }

  /**
   * True only for states 4 to 7. The walk states 0 to 3 return false.
   */
  public boolean isStanding()
  {
    return ((state == STATE_WAIT_UP | state == STATE_WAIT_RIGHT | state == STATE_WAIT_DOWN | state == STATE_WAIT_LEFT));
  }

  /**
   * Doors and passages inside a map. It returns true for any tile whose id passes isWarpType,
   * even when no warp matches the map and position, so the hero cannot walk onto such a tile.
   */
  public boolean checkSpecialTile(int tileX, int tileY, int action)
  {
    // The caller has already bounds-checked tileX and tileY, so the array access here stays inside
    // the map.
    int tileId = GameCanvas.mapCodeData[tileY][tileX];
    if (isWarpType(tileId))
    {
      // Warp tiles on the border return false, so the hero can step onto them. The next step
      // outward then goes off-map and checkTileTriggers handles the exit, clamped back to this
      // same tile.
      if (((tileX == 0) | (tileX == (GameCanvas.mapCols - 1))))
        return false;
      if (((tileY == 0) | (tileY == (GameCanvas.mapRows - 1))))
        return false;
      switch (GameCanvas.mapIndex)
      {
        case 5:
          switch (tileId)
          {
            case 110:
              if (((tileX == 9) & (tileY == 30)))
              {
                // world.rewarded gates the doors on maps 5 and 6 and two of those on map 10.
                // Without it, a message is shown and the hero still stays put, because the method
                // returns true below.
                if (world.rewarded)
                  warpTo(22, 3, (byte) 110);
                else
                  world.messageBar.show("\u91cc\u9762\u597d\u9ed1\u554a\uff0c\u5148\u4e0d\u8fdb\u53bb\u4e86");
              }
              break;

            default:
              break;
          }
          break;
        case 6:
          switch (tileId)
          {
            case 110:
              if (((tileX == 5) & (tileY == 3)))
              {
                if (world.rewarded)
                  warpTo(40, 18, (byte) 110);
                else
                  world.messageBar.show("\u91cc\u9762\u597d\u9ed1\u554a\uff0c\u5148\u4e0d\u8fdb\u53bb\u4e86");
              }
              break;

            default:
              break;
          }
          break;
        // Maps 7 to 10 link by single-tile doors in pairs. For example, map 7 (5,3) goes to map 8
        // (40,3) and back; map 8 (5,3) goes to map 9 (38,6); map 9 (4,4) goes to map 10 (3,18).
        case 7:
          switch (tileId)
          {
            case 108:
              if (((tileX == 5) & (tileY == 3)))
                warpTo(40, 3, (byte) 108);
              break;

            case 110:
              if (((tileX == 27) & (tileY == 5)))
                warpTo(34, 35, (byte) 110);
              break;

            default:
              break;
          }
          break;
        case 8:
          switch (tileId)
          {
            case 107:
              if (((tileX == 40) & (tileY == 3)))
                warpTo(5, 3, (byte) 107);
              break;

            case 109:
              if (((tileX == 5) & (tileY == 3)))
                warpTo(38, 6, (byte) 109);
              break;

            default:
              break;
          }
          break;
        case 9:
          switch (tileId)
          {
            case 108:
              if (((tileX == 38) & (tileY == 6)))
                warpTo(5, 3, (byte) 108);
              break;

            case 110:
              if (((tileX == 4) & (tileY == 4)))
                warpTo(3, 18, (byte) 110);
              break;

            default:
              break;
          }
          break;
        case 10:
          switch (tileId)
          {
            case 105:
              if (((tileX == 22) & (tileY == 3)))
              {
                // On map 10 the door back to map 5 opens dialog -8 instead of a message bar line
                // when the flag is not set.
                if (world.rewarded)
                  warpTo(9, 30, (byte) 105);
                else
                {
                  world.popup = new DialogText(world, (byte) -8, GameConfig.screenWidth - 20, 50, GameCanvas.font);
                  world.popup.setColor(0);
                }
              }
              break;

            case 106:
              if (((tileX == 40) & (tileY == 18)))
              {
                if (world.rewarded)
                  warpTo(5, 3, (byte) 106);
                else
                  world.messageBar.show("\u5916\u9762\u592a\u5371\u9669\u4e86\uff0c\u4e0d\u80fd\u51fa\u53bb");
              }
              break;

            case 107:
              if (((tileX == 34) & (tileY == 35)))
                warpTo(27, 5, (byte) 107);
              break;

            case 109:
              if (((tileX == 3) & (tileY == 18)))
                warpTo(4, 4, (byte) 109);
              break;

            default:
              break;
          }
          break;
        // Maps 14 to 17 chain through single doors: 14 (13,71) to 15 (12,4), 15 (34,46) to 16
        // (7,2), and 16 (29,62) to 17 (49,4). Each has a matching return door.
        case 14:
          switch (tileId)
          {
            case 115:
              if (((tileX == 13) & (tileY == 71)))
                warpTo(12, 4, (byte) 115);
              break;

            default:
              break;
          }
          break;
        case 15:
          switch (tileId)
          {
            case 114:
              if (((tileX == 12) & (tileY == 4)))
                warpTo(13, 71, (byte) 114);
              break;

            case 116:
              if (((tileX == 34) & (tileY == 46)))
                warpTo(7, 2, (byte) 116);
              break;

            default:
              break;
          }
          break;
        case 16:
          switch (tileId)
          {
            case 115:
              if (((tileX == 7) & (tileY == 2)))
                warpTo(34, 46, (byte) 115);
              break;

            case 117:
              if (((tileX == 29) & (tileY == 62)))
                warpTo(49, 4, (byte) 117);
              break;

            default:
              break;
          }
          break;
        case 17:
          switch (tileId)
          {
            case 116:
              if (((tileX == 49) & (tileY == 4)))
                warpTo(29, 62, (byte) 116);
              break;

            default:
              break;
          }
          break;
        default:
          break;
      }
      // As with border exits, the hero ends facing the attempted direction in a wait state, after
      // any warp has moved it.
      switch (action)
      {
        case 10:
          setState(STATE_WAIT_UP);
          break;
        case 11:
          setState(STATE_WAIT_DOWN);
          break;
        case 12:
          setState(STATE_WAIT_LEFT);
          break;
        case 13:
          setState(STATE_WAIT_RIGHT);
          break;
        default:
          break;
      }
      return true;
    }
    return false;
  }

  /**
   * targetMap carries the map number plus 100, the same encoding as the warp tile codes. For
   * example, 102 with tile (21,38) gives map 2 at pixel (336,608) when TILE_SIZE is 16.
   */
  public void warpTo(int tileX, int tileY, byte targetMap)
  {
    // Layers are cleared before the index and position change, then the canvas is put into its
    // map-loading state to build the new map.
    GameCanvas.clearMapLayers();
    GameCanvas.mapIndex = targetMap - 100;
    x = tileX * GameCanvas.TILE_SIZE;
    y = tileY * GameCanvas.TILE_SIZE;
    world.setState(GameCanvas.STATE_LOADING_MAP);
  }

  public void paint(Graphics graphics)
  {
    // Resets the clip to the whole screen, so the hero is not cut off by any clip left from
    // earlier drawing.
    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    sprite.paint(graphics);
    // The face image is cut into five columns. For example, with a 100-pixel-wide image, faceIndex
    // 2 draws source x 40 to 60, placed at the sprite's horizontal middle and one image height
    // above its top.
    if (faceIndex > -1)
      GraphicsUtil.drawImageClipped(graphics, GameUtil.getCachedImage("/game/face.bin"), getScreenX() + (width >> 1), getScreenY() - GameUtil.getCachedImage("/game/face.bin").getHeight(), GameUtil.getCachedImage("/game/face.bin").getWidth() / 5, GameUtil.getCachedImage("/game/face.bin").getHeight(), faceIndex * (GameUtil.getCachedImage("/game/face.bin").getWidth() / 5), 0);
  }

  public int getScreenX()
  {
    // Centers the wider sprite over its tile. With width 20 that is 2 pixels left, so x 160 with
    // cameraX 100 gives screen x 58.
    return getX() - (width - GameCanvas.TILE_SIZE) / 2 - GameCanvas.cameraX;
  }

  public int getScreenY()
  {
    // Raises the sprite by its height minus one tile so its bottom lines up with the tile's
    // bottom. With height 41 that is 25 pixels, so y 160 with cameraY 100 gives 35.
    return getY() - (height - GameCanvas.TILE_SIZE) - GameCanvas.cameraY;
  }

  /**
   * Always returns 0 for the hero.
   */
  public byte getKind()
  {
    return 0;
  }

  /**
   * Moves the pixel position directly, with no bounds, terrain or trigger checks.
   */
  public void translate(int dx, int dy)
  {
    x += dx;
    y += dy;
  }

  public int getState()
  {
    return state;
  }

  /**
   * The state is passed straight to the animator as its action, and the frame is reset to -1
   * before the new action plays.
   */
  public void setState(int state)
  {
    sprite.setAction(state);
    sprite.setFrame(-1);
    this.state = state;
  }

  /**
   * Adds experience and raises the level at most once per call. setLevel zeroes exp, so any
   * surplus is lost. For example, at level 1 with 10 exp, adding 30 gives 40 of 18 needed, so the
   * hero reaches level 2 with 0 exp. At level 50, exp keeps growing and no level-up happens.
   */
  public boolean addExp(int amount)
  {
    boolean leveledUp = false;
    world.hero.exp += amount;
    if (exp >= expToNext & level < 50)
    {
      leveledUp = true;
      setLevel(level + 1);
      // A message is shown only on reaching levels 10, 25 and 40.
      if (level == 10)
        world.messageBar.show("\u5b66\u4f1a\u5168\u529b\u4e00\u51fb");
      else if (level == 25)
        world.messageBar.show("\u5b66\u4f1a\u535c\u535c\u6124\u6012");
      else if (level == 40)
        world.messageBar.show("\u5b66\u4f1a\u90e8\u843d\u795e\u8ff9");
    }
    return leveledUp;
  }

  /**
   * Caps healing at maxHp. The result is not bounded below, so a negative amount can take
   * currentHp under 0.
   */
  public void healHp(int amount)
  {
    currentHp += amount;
    if (currentHp > maxHp)
      currentHp = maxHp;
  }

  /**
   * Same capping as healHp, applied to MP.
   */
  public void healMp(int amount)
  {
    currentMp += amount;
    if (currentMp > maxMp)
      currentMp = maxMp;
  }

  /**
   * Acts only when the level changes, so calling it with the current level leaves stats and
   * bonuses as they are. Each change resets exp to 0 and fully refills HP and MP from the table
   * row.
   */
  public void setLevel(int newLevel)
  {
    if (level != newLevel)
    {
      level = newLevel;
      switch (level)
      {
        // Levels outside 1 to 50 leave the previous stats unchanged, and the bonus loops below are
        // still applied on top of them.
        default:
          break;
        case 1:
          exp = 0;
          expToNext = 18;
          maxHp = 17;
          currentHp = 17;
          maxMp = 11;
          currentMp = 11;
          attack = 5;
          defense = 2;
          break;

        case 2:
          exp = 0;
          expToNext = 20;
          maxHp = 20;
          currentHp = 20;
          maxMp = 13;
          currentMp = 13;
          attack = 6;
          defense = 3;
          break;

        case 3:
          exp = 0;
          expToNext = 26;
          maxHp = 23;
          currentHp = 23;
          maxMp = 15;
          currentMp = 15;
          attack = 7;
          defense = 3;
          break;

        case 4:
          exp = 0;
          expToNext = 38;
          maxHp = 27;
          currentHp = 27;
          maxMp = 18;
          currentMp = 18;
          attack = 9;
          defense = 4;
          break;

        case 5:
          exp = 0;
          expToNext = 58;
          maxHp = 32;
          currentHp = 32;
          maxMp = 21;
          currentMp = 21;
          attack = 10;
          defense = 5;
          break;

        case 6:
          exp = 0;
          expToNext = 88;
          maxHp = 36;
          currentHp = 36;
          maxMp = 24;
          currentMp = 24;
          attack = 12;
          defense = 6;
          break;

        case 7:
          exp = 0;
          expToNext = 130;
          maxHp = 41;
          currentHp = 41;
          maxMp = 27;
          currentMp = 27;
          attack = 13;
          defense = 6;
          break;

        case 8:
          exp = 0;
          expToNext = 186;
          maxHp = 47;
          currentHp = 47;
          maxMp = 31;
          currentMp = 31;
          attack = 15;
          defense = 7;
          break;

        case 9:
          exp = 0;
          expToNext = 258;
          maxHp = 53;
          currentHp = 53;
          maxMp = 35;
          currentMp = 35;
          attack = 17;
          defense = 8;
          break;

        case 10:
          exp = 0;
          expToNext = 347;
          maxHp = 59;
          currentHp = 59;
          maxMp = 39;
          currentMp = 39;
          attack = 19;
          defense = 9;
          break;

        case 11:
          exp = 0;
          expToNext = 456;
          maxHp = 66;
          currentHp = 66;
          maxMp = 44;
          currentMp = 44;
          attack = 22;
          defense = 11;
          break;

        case 12:
          exp = 0;
          expToNext = 587;
          maxHp = 73;
          currentHp = 73;
          maxMp = 48;
          currentMp = 48;
          attack = 24;
          defense = 12;
          break;

        case 13:
          exp = 0;
          expToNext = 742;
          maxHp = 80;
          currentHp = 80;
          maxMp = 53;
          currentMp = 53;
          attack = 26;
          defense = 13;
          break;

        case 14:
          exp = 0;
          expToNext = 923;
          maxHp = 88;
          currentHp = 88;
          maxMp = 58;
          currentMp = 58;
          attack = 29;
          defense = 14;
          break;

        case 15:
          exp = 0;
          expToNext = 1131;
          maxHp = 96;
          currentHp = 96;
          maxMp = 64;
          currentMp = 64;
          attack = 32;
          defense = 16;
          break;

        case 16:
          exp = 0;
          expToNext = 1369;
          maxHp = 105;
          currentHp = 105;
          maxMp = 70;
          currentMp = 70;
          attack = 35;
          defense = 17;
          break;

        case 17:
          exp = 0;
          expToNext = 1638;
          maxHp = 114;
          currentHp = 114;
          maxMp = 76;
          currentMp = 76;
          attack = 38;
          defense = 19;
          break;

        case 18:
          exp = 0;
          expToNext = 1942;
          maxHp = 123;
          currentHp = 123;
          maxMp = 82;
          currentMp = 82;
          attack = 41;
          defense = 20;
          break;

        case 19:
          exp = 0;
          expToNext = 2281;
          maxHp = 133;
          currentHp = 133;
          maxMp = 88;
          currentMp = 88;
          attack = 44;
          defense = 22;
          break;

        case 20:
          exp = 0;
          expToNext = 2657;
          maxHp = 143;
          currentHp = 143;
          maxMp = 95;
          currentMp = 95;
          attack = 47;
          defense = 23;
          break;

        case 21:
          exp = 0;
          expToNext = 3073;
          maxHp = 153;
          currentHp = 153;
          maxMp = 102;
          currentMp = 102;
          attack = 51;
          defense = 25;
          break;

        case 22:
          exp = 0;
          expToNext = 3531;
          maxHp = 164;
          currentHp = 164;
          maxMp = 109;
          currentMp = 109;
          attack = 54;
          defense = 27;
          break;

        case 23:
          exp = 0;
          expToNext = 4032;
          maxHp = 175;
          currentHp = 175;
          maxMp = 116;
          currentMp = 116;
          attack = 58;
          defense = 29;
          break;

        case 24:
          exp = 0;
          expToNext = 4579;
          maxHp = 187;
          currentHp = 187;
          maxMp = 124;
          currentMp = 124;
          attack = 62;
          defense = 31;
          break;

        case 25:
          exp = 0;
          expToNext = 5173;
          maxHp = 199;
          currentHp = 199;
          maxMp = 132;
          currentMp = 132;
          attack = 66;
          defense = 33;
          break;

        case 26:
          exp = 0;
          expToNext = 5817;
          maxHp = 212;
          currentHp = 212;
          maxMp = 141;
          currentMp = 141;
          attack = 70;
          defense = 35;
          break;

        case 27:
          exp = 0;
          expToNext = 6513;
          maxHp = 224;
          currentHp = 224;
          maxMp = 149;
          currentMp = 149;
          attack = 74;
          defense = 37;
          break;

        case 28:
          exp = 0;
          expToNext = 7261;
          maxHp = 237;
          currentHp = 237;
          maxMp = 158;
          currentMp = 158;
          attack = 79;
          defense = 39;
          break;

        case 29:
          exp = 0;
          expToNext = 8066;
          maxHp = 251;
          currentHp = 251;
          maxMp = 167;
          currentMp = 167;
          attack = 83;
          defense = 41;
          break;

        case 30:
          exp = 0;
          expToNext = 8927;
          maxHp = 265;
          currentHp = 265;
          maxMp = 176;
          currentMp = 176;
          attack = 88;
          defense = 44;
          break;

        case 31:
          exp = 0;
          expToNext = 9848;
          maxHp = 279;
          currentHp = 279;
          maxMp = 186;
          currentMp = 186;
          attack = 93;
          defense = 46;
          break;

        case 32:
          exp = 0;
          expToNext = 10831;
          maxHp = 294;
          currentHp = 294;
          maxMp = 196;
          currentMp = 196;
          attack = 98;
          defense = 49;
          break;

        case 33:
          exp = 0;
          expToNext = 11876;
          maxHp = 309;
          currentHp = 309;
          maxMp = 206;
          currentMp = 206;
          attack = 103;
          defense = 51;
          break;

        case 34:
          exp = 0;
          expToNext = 12987;
          maxHp = 325;
          currentHp = 325;
          maxMp = 216;
          currentMp = 216;
          attack = 108;
          defense = 54;
          break;

        case 35:
          exp = 0;
          expToNext = 14166;
          maxHp = 340;
          currentHp = 340;
          maxMp = 226;
          currentMp = 226;
          attack = 113;
          defense = 56;
          break;

        case 36:
          exp = 0;
          expToNext = 15414;
          maxHp = 356;
          currentHp = 356;
          maxMp = 238;
          currentMp = 238;
          attack = 119;
          defense = 59;
          break;

        case 37:
          exp = 0;
          expToNext = 16733;
          maxHp = 373;
          currentHp = 373;
          maxMp = 248;
          currentMp = 248;
          attack = 124;
          defense = 62;
          break;

        case 38:
          exp = 0;
          expToNext = 18125;
          maxHp = 390;
          currentHp = 390;
          maxMp = 260;
          currentMp = 260;
          attack = 130;
          defense = 65;
          break;

        case 39:
          exp = 0;
          expToNext = 19592;
          maxHp = 408;
          currentHp = 408;
          maxMp = 272;
          currentMp = 272;
          attack = 136;
          defense = 68;
          break;

        case 40:
          exp = 0;
          expToNext = 21137;
          maxHp = 426;
          currentHp = 426;
          maxMp = 284;
          currentMp = 284;
          attack = 142;
          defense = 71;
          break;

        case 41:
          exp = 0;
          expToNext = 22761;
          maxHp = 444;
          currentHp = 444;
          maxMp = 296;
          currentMp = 296;
          attack = 148;
          defense = 74;
          break;

        case 42:
          exp = 0;
          expToNext = 24466;
          maxHp = 462;
          currentHp = 462;
          maxMp = 308;
          currentMp = 308;
          attack = 154;
          defense = 77;
          break;

        case 43:
          exp = 0;
          expToNext = 26254;
          maxHp = 481;
          currentHp = 481;
          maxMp = 320;
          currentMp = 320;
          attack = 160;
          defense = 80;
          break;

        case 44:
          exp = 0;
          expToNext = 28128;
          maxHp = 501;
          currentHp = 501;
          maxMp = 334;
          currentMp = 334;
          attack = 167;
          defense = 83;
          break;

        case 45:
          exp = 0;
          expToNext = 30088;
          maxHp = 520;
          currentHp = 520;
          maxMp = 346;
          currentMp = 346;
          attack = 173;
          defense = 86;
          break;

        case 46:
          exp = 0;
          expToNext = 32138;
          maxHp = 540;
          currentHp = 540;
          maxMp = 360;
          currentMp = 360;
          attack = 180;
          defense = 90;
          break;

        case 47:
          exp = 0;
          expToNext = 34279;
          maxHp = 561;
          currentHp = 561;
          maxMp = 374;
          currentMp = 374;
          attack = 187;
          defense = 93;
          break;

        case 48:
          exp = 0;
          expToNext = 36513;
          maxHp = 582;
          currentHp = 582;
          maxMp = 388;
          currentMp = 388;
          attack = 194;
          defense = 97;
          break;

        case 49:
          exp = 0;
          expToNext = 38841;
          maxHp = 603;
          currentHp = 603;
          maxMp = 402;
          currentMp = 402;
          attack = 201;
          defense = 100;
          break;

        case 50:
          exp = 0;
          // Level 50 is the cap in addExp, so this requirement is never used to level up.
          expToNext = 10000;
          maxHp = 624;
          currentHp = 624;
          maxMp = 416;
          currentMp = 416;
          attack = 208;
          defense = 104;
          break;

      }
      // Each count of GameCanvas.statBonusCount adds 5 attack and 8 defense on top of the table values.
      // Since the table overwrites attack and defense for levels 1-50, these bonuses do not pile
      // up across level-ups.
      for (int k = 0; k < GameCanvas.statBonusCount; ++k)
      {
        attack += 5;
        defense += 8;
      }
      // Each count of GameCanvas.expDiscountCount cuts the requirement by 3 tenths, using integer steps.
      // For example, 18 becomes 18 - 1*3 = 15, then 15 - 3 = 12. Once the value is below 10 it
      // stops shrinking, because expToNext / 10 is 0.
      for (int k = 0; k < GameCanvas.expDiscountCount; ++k)
      {
        expToNext -= (expToNext / 10) * 3;
      }
    }
  }

}
