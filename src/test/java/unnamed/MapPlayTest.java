/*
 * Plays map 1 and its neighbours through key presses and frames as a player would. `newGame` goes
 * from the title through the new-game payment and the intro dialog. `step` moves one tile per
 * press and waits until the hero is idle and play resumes, while `place` and `assertAt` set and
 * check the hero in tile units. Tests reach other states by writing hero fields, static
 * `GameCanvas` fields such as `mapIndex` and `mapSafe`, and `DialogText`'s static flags directly.
 * These statics are shared between tests. `unpay` clears `SmsGateway.paidForTest` after each test
 * so a test that fails with it set does not carry it into the next.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.After;
import org.junit.Test;

import app.game.GameConfig;
import app.game.RecordStream;
import app.game.Sprite;
import app.net.SmsGateway;

/**
 * Map play: walking, exits and doors, NPCs, ground items and event props, random
 * encounters, the role menu (F1), the buy menu (F2), save and load, on map 1 (主场景, hero at 17,20,
 * blocked tiles 25-27 x 20-21, a ground item at 15,23) and its neighbours.
 */
public class MapPlayTest {
	/**
	 * F1 is the left soft key, which opens the role menu, and F2 the right soft key, which opens
	 * the buy menu.
	 */
	private static final int FIRE = Phone.FIRE, F1 = Phone.SOFT_LEFT, F2 = Phone.SOFT_RIGHT;

	@After
	public void unpay() {
		SmsGateway.paidForTest = false;
	}

	/** Title to map 1 as a player does: start, pay the new-game service once, intro dialog read. */
	private static GameCanvas newGame() throws Exception {
		GameCanvas game = Phone.newGame();
		Phone.until(game, GameCanvas.STATE_MENU, 500);
		// Cursor 0 is the entry that loads a save, as the last test shows, so one step right picks
		// a new game.
		if (game.listCursor == 0)
			Phone.press(game, Phone.RIGHT);
		Phone.press(game, FIRE);
		// The payment dialog is answered only when it appears; `paidForTest` is set just while
		// confirming it.
		if (game.state == GameCanvas.STATE_DIALOG) {
			SmsGateway.paidForTest = true;
			while (game.state == GameCanvas.STATE_DIALOG)
				confirm(game);
			SmsGateway.paidForTest = false;
			Phone.press(game, FIRE);
		}
		Phone.until(game, GameCanvas.STATE_PLAYING, 10);
		// Runs up to 200 frames while the letterbox is shown before reading the intro.
		for (int i = 0; i < 200 && game.letterbox; i++)
			Phone.frame(game);
		readDialog(game);
		return game;
	}

	/** Left soft key in the SMS dialog, then frames until the send thread's answer is painted. */
	private static void confirm(GameCanvas game) throws Exception {
		Phone.press(game, F1);
		// Waits up to 200 frames, 2 ms apart, for `paymentPanel.idle`, which is set once the send
		// thread's answer is painted.
		for (int i = 0; i < 200 && !game.paymentPanel.idle; i++) {
			Thread.sleep(2);
			Phone.frame(game);
		}
	}

	private static void readDialog(GameCanvas game) {
		for (int i = 0; i < 100 && game.popup != null; i++)
			Phone.press(game, FIRE);
	}

	/** n one-tile steps: the key is held for one frame, then the walk animation runs out. */
	private static void step(GameCanvas game, int key, int n) throws Exception {
		for (int k = 0; k < n; k++) {
			game.keyPressed(key);
			Phone.frame(game);
			game.keyReleased(key);
			Thread.sleep(2);
			// Runs up to 40 frames until the hero's state reaches `STATE_WAIT_UP` or above, the
			// range the idle states occupy here.
			for (int i = 0; i < 40 && game.hero.getState() < Hero.STATE_WAIT_UP; i++)
				Phone.frame(game);
			Phone.until(game, GameCanvas.STATE_PLAYING, 2);
		}
	}

	private static void place(GameCanvas game, int col, int row) {
		game.hero.x = col * GameCanvas.TILE_SIZE;
		game.hero.y = row * GameCanvas.TILE_SIZE;
	}

	private static void assertAt(GameCanvas game, int map, int col, int row) {
		assertEquals(map, GameCanvas.mapIndex);
		assertEquals(col * GameCanvas.TILE_SIZE, game.hero.x);
		assertEquals(row * GameCanvas.TILE_SIZE, game.hero.y);
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The message bar's text while it shows, else null. */
	private static String message(GameCanvas game) throws Exception {
		String text = game.messageBar.visible ? (String) field(game.messageBar, "message") : null;
		Phone.waitMessage(game);
		return text;
	}

	private static Npc npc(GameCanvas game, int type) {
		return game.findNpcByType((byte) type);
	}

	@Test
	public void walkingStepsTileByTileBlockedTerrainRefusesCameraFollowsAndStopsAtEdge() throws Exception {
		GameCanvas game = newGame();
		assertAt(game, 1, 17, 20);
		step(game, Phone.RIGHT, 1);
		assertAt(game, 1, 18, 20);
		assertEquals(Hero.STATE_WAIT_RIGHT, game.hero.getState());
		// The camera sits 120 px left of and 160 px above the hero.
		assertEquals(18 * GameCanvas.TILE_SIZE - 120, GameCanvas.cameraX);
		assertEquals(20 * GameCanvas.TILE_SIZE - 160, GameCanvas.cameraY);
		// Digit keys steer too: '6' six times goes from 18 to 24, and '4' 24 times from 24 to 0.
		step(game, '6', 6);
		assertAt(game, 1, 24, 20);
		step(game, Phone.RIGHT, 1); // 25,20 is blocked terrain
		assertAt(game, 1, 24, 20);
		step(game, '8', 1);
		step(game, '2', 1);
		assertAt(game, 1, 24, 20);
		assertEquals(Hero.STATE_WAIT_UP, game.hero.getState());
		step(game, '4', 24);
		assertAt(game, 1, 0, 20);
		assertEquals(0, GameCanvas.cameraX);
		step(game, Phone.LEFT, 1); // the map's edge, no exit here
		assertAt(game, 1, 0, 20);
		assertEquals(GameCanvas.STATE_PLAYING, game.state);
	}

	@Test
	public void exitsAndDoorsWarpOnlyOnceTheirFlagOrStoryStageAllows() throws Exception {
		GameCanvas game = newGame();
		// The exit up at 23,0 is refused before the elder's first talk.
		place(game, 23, 0);
		step(game, Phone.UP, 1);
		assertEquals("没有任务", message(game));
		assertAt(game, 1, 23, 0);
		// Each row is column, row and key of an exit that refuses with the same message until the
		// story stage allows it.
		int[][] gated = { { 0, 19, Phone.LEFT }, { 43, 23, Phone.RIGHT }, { 16, 38, Phone.DOWN } };
		for (int i = 0; i < gated.length; i++) {
			place(game, gated[i][0], gated[i][1]);
			step(game, gated[i][2], 1);
			assertEquals("现在还不能出去", message(game));
			assertAt(game, 1, gated[i][0], gated[i][1]);
		}
		// Stage 1 opens the left exit, which leads to map 5 at 43,19.
		game.hero.storyStage = 1;
		place(game, 0, 19);
		step(game, Phone.LEFT, 1);
		assertEquals("中级别场景A", game.mapName);
		assertAt(game, 5, 43, 19);
		// The door at 9,29 on map 5 refuses until `rewarded` is set, and then leads to map 10 at
		// 22,3.
		place(game, 9, 29);
		step(game, Phone.DOWN, 1);
		assertEquals("里面好黑啊，先不进去了", message(game));
		assertAt(game, 5, 9, 29);
		game.rewarded = true;
		step(game, Phone.DOWN, 1);
		assertAt(game, 10, 22, 3);
		// With `rewarded` cleared, going down and back up to the door at 22,4 brings up text 48
		// and leaves the hero there.
		game.rewarded = false;
		step(game, Phone.DOWN, 1);
		step(game, Phone.UP, 1);
		assertEquals(48, game.popup.textId);
		assertAt(game, 10, 22, 4);
	}

	@Test
	public void npcsWanderInTheirBoxKeepAwayFromHeroAndABumpTurnsBothAndOpensTheDialog() throws Exception {
		GameCanvas game = newGame();
		Npc bee = npc(game, 5);
		// Up to 300 frames until the bee rests (direction `IDLE_UP` or above); the hero then
		// stands two tiles right of it.
		for (int i = 0; i < 300 && bee.getDirection() < Npc.IDLE_UP; i++)
			Phone.frame(game);
		place(game, bee.x / GameCanvas.TILE_SIZE + 2, bee.y / GameCanvas.TILE_SIZE);
		int beeX = bee.x, beeY = bee.y;
		Npc[] npcs = { npc(game, 6), npc(game, 7), npc(game, 8), npc(game, 15), npc(game, 18) };
		int[] start = new int[npcs.length];
		for (int i = 0; i < npcs.length; i++)
			start[i] = npcs[i].x * 1000 + npcs[i].y;
		boolean moved = false;
		long end = System.currentTimeMillis() + 1500; // longer than an NPC's longest rest
		while (System.currentTimeMillis() < end) {
			Phone.frame(game);
			Thread.sleep(10);
			for (int i = 0; i < npcs.length; i++) {
				Npc n = npcs[i];
				// Every frame, each NPC must stay inside its `minX`..`maxX` and `minY`..`maxY`
				// box, and at least one must move at some point.
				assertTrue(n.x >= n.minX && n.x <= n.maxX && n.y >= n.minY && n.y <= n.maxY);
				moved |= n.x * 1000 + n.y != start[i];
			}
		}
		assertTrue(moved);
		// With the hero two tiles away the bee does not move.
		assertEquals(beeX, bee.x);
		assertEquals(beeY, bee.y);
		Image screen = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		game.render(screen.getGraphics());
		int[] marker = new int[1];
		// Reads the pixel 6 px right of and 6 px above the bee's screen point; the alpha byte is
		// masked off before comparing.
		screen.getRGB(marker, 0, 1, bee.getScreenX() + 6, bee.getScreenY() - 6, 1, 1);
		assertEquals(0xFFDC00, marker[0] & 0xFFFFFF); // task.bin over its head
		// The first step brings the hero beside the bee and the second bumps it. Hero and bee turn
		// to face each other and text 16 opens.
		step(game, Phone.LEFT, 2);
		assertEquals(beeX + GameCanvas.TILE_SIZE, game.hero.x);
		assertEquals(Hero.STATE_WAIT_LEFT, game.hero.getState());
		assertEquals(Npc.IDLE_RIGHT, bee.getDirection());
		assertEquals(16, game.popup.textId);
		readDialog(game);
		assertTrue(game.characterMenuOpen);
		assertEquals(3, game.menuCategory);
		assertEquals("寻找蜜蜂", ((QuestText) game.questList.elementAt(0)).questName);
	}

	@Test
	public void groundItemsJoinAStackUpTo99AndEventPropsOpenTheirDialogThenBothGo() throws Exception {
		GameCanvas game = newGame();
		// `propList`'s first sprite is the ground item at 15,23; left 2 and down 3 reach it.
		PropSprite item = (PropSprite) game.propList.getCursor();
		Medicine found = item.medicine;
		step(game, Phone.LEFT, 2);
		step(game, Phone.DOWN, 3);
		assertAt(game, 1, 15, 23);
		assertEquals("获得" + found.getCount() + "个" + found.getName(), message(game));
		// The same `Medicine` object moves into the inventory, and the prop leaves `propList`.
		assertSame(found, game.inventory.elementAt(0));
		assertNull(game.propList.getCursor());
		// Found items join the existing stack: 50 + 2 = 52. 98 + 2 would pass 99 and the count
		// stays at 98, yet in both cases the message shows, the prop goes and the inventory keeps
		// one entry.
		int[] before = { 50, 98 };
		int[] after = { 52, 98 };
		for (int i = 0; i < 2; i++) {
			found.setCount(before[i]);
			prop(game, Sprite.TYPE_60, 15, 24 + i).medicine = new Medicine(found.getType(), 2);
			step(game, Phone.DOWN, 1);
			assertAt(game, 1, 15, 24 + i);
			assertEquals("获得2个" + found.getName(), message(game));
			assertEquals(after[i], found.getCount());
			assertEquals(1, game.inventory.size());
			assertNull(game.propList.getCursor());
		}
		// A `TYPE_61` prop right of the hero opens dialog 31 on the bump and is removed.
		prop(game, Sprite.TYPE_61, 16, 25);
		step(game, Phone.RIGHT, 1);
		assertEquals(31, game.popup.textId);
		assertNull(game.propList.getCursor());
		assertEquals(0, PropSprite.liveCount);
	}

	private static PropSprite prop(GameCanvas game, byte type, int col, int row) {
		// Raises `PropSprite.liveCount` for each prop placed, so the final 0 shows each placed
		// prop was removed.
		PropSprite.liveCount++;
		PropSprite prop = game.allocProp();
		prop.init(game, type, col * GameCanvas.TILE_SIZE, row * GameCanvas.TILE_SIZE, game.mapName);
		return prop;
	}

	@Test
	public void walkingTimeOffTheTribeMapStartsABattleUnlessSafeAndTheTribeRefills() throws Exception {
		GameCanvas game = newGame();
		// The encounter delay is drawn between 5000 and 8000 ms. Map 1 starts no battle even after
		// 60000 ms of walking.
		assertTrue(game.encounterDelay >= 5000 && game.encounterDelay < 8000);
		game.hero.elapsedMillis = 60000;
		step(game, Phone.RIGHT, 1);
		assertEquals(GameCanvas.STATE_PLAYING, game.state);
		// Marks the first visit done before going up to map 2.
		DialogText.firstVisitDone = true;
		place(game, 23, 0);
		step(game, Phone.UP, 1);
		assertAt(game, 2, 22, 38);
		// Arriving on map 2 resets `elapsedMillis` to 0.
		assertEquals(0, game.hero.elapsedMillis);
		game.hero.currentHp = 1;
		game.hero.currentMp = 0;
		// With `mapSafe` set, 60000 ms of walking on map 2 still starts no battle.
		GameCanvas.mapSafe = true;
		game.hero.elapsedMillis = 60000;
		step(game, Phone.UP, 1);
		assertEquals(GameCanvas.STATE_PLAYING, game.state);
		step(game, Phone.DOWN, 2);
		assertAt(game, 1, 23, 0);
		// Going back to map 1 clears `mapSafe` and refills HP and MP to their maxima.
		assertFalse(GameCanvas.mapSafe);
		assertEquals(game.hero.maxHp, game.hero.currentHp);
		assertEquals(game.hero.maxMp, game.hero.currentMp);
		step(game, Phone.UP, 1);
		assertAt(game, 2, 22, 38);
		// Once elapsed time reaches `encounterDelay` without `mapSafe`, the next step starts a
		// battle.
		game.hero.elapsedMillis = game.encounterDelay;
		step(game, Phone.UP, 1);
		assertEquals(GameCanvas.STATE_BATTLE, game.state);
	}

	@Test
	public void roleMenuTabsUseItemsShowTasksAndRunTheSystemCommands() throws Exception {
		GameCanvas game = newGame();
		Medicine herb = new Medicine(Medicine.TYPE_HERB, 2);
		game.inventory.addElement(herb);
		game.inventory.addElement(new Medicine(Medicine.TYPE_ANTIDOTE, 1));
		game.questList.addElement(new QuestText("支线任务", "寻找蜜蜂"));
		game.hero.beeKills = 20;
		game.hero.currentHp = 1;
		Phone.press(game, F1);
		assertTrue(game.characterMenuOpen);
		Phone.press(game, Phone.UP);
		assertEquals(4, game.menuCategory);
		Phone.press(game, Phone.DOWN);
		Phone.press(game, Phone.DOWN);
		Phone.press(game, '8');
		assertEquals(2, game.menuCategory);
		// Two fires open use mode on the items tab. The third uses the herb: HP goes to max and
		// its count drops from 2 to 1.
		Phone.press(game, FIRE);
		Phone.press(game, FIRE);
		assertTrue(game.useItemMode);
		Phone.press(game, FIRE);
		assertEquals("服用成功", message(game));
		assertEquals(game.hero.maxHp, game.hero.currentHp);
		assertEquals(1, herb.getCount());
		Phone.press(game, Phone.DOWN);
		// The antidote cannot be used here, and the refusal leaves use mode.
		Phone.press(game, FIRE);
		assertEquals("不能使用", message(game));
		assertFalse(game.useItemMode);
		Phone.press(game, F2);
		Phone.press(game, Phone.DOWN);
		Phone.press(game, FIRE);
		Phone.press(game, FIRE);
		assertTrue(game.taskDetailOpen);
		// The panel's lines vector is turned into text with list separators removed, so the kill
		// count and hand-in hint can be searched.
		String detail = field(game.textPanel, "lines").toString().replace(", ", "");
		assertTrue(detail, detail.indexOf("杀死蜜蜂数量:20") > 0 && detail.indexOf("请去蓉蓉处交结任务") > 0);
		Phone.press(game, F2);
		Phone.press(game, F2);
		Phone.press(game, Phone.DOWN);
		Phone.press(game, FIRE);
		Phone.press(game, FIRE);
		assertEquals("存档成功", message(game));
		RecordStream store = game.recordStore;
		// A `RecordStream` whose `save` throws `RecordStoreFullException` makes the same menu
		// command report failure; the real store is put back afterwards.
		game.recordStore = new RecordStream("pupaClan") {
			public void save() throws Exception {
				throw new RecordStoreFullException();
			}
		};
		Phone.press(game, FIRE);
		assertEquals("存档失败", message(game));
		game.recordStore = store;
		// Gold is changed after the save, so reading 0 after the load shows the saved value
		// replaced it.
		game.hero.gold = 77;
		Phone.press(game, Phone.DOWN);
		Phone.press(game, FIRE); // 读取: STATE_LOAD_GAME, loaded in the same frame's tick
		assertEquals(GameCanvas.STATE_PLAYING, game.state);
		assertEquals(0, game.hero.gold);
		assertFalse(game.characterMenuOpen);
		boolean sound = game.soundPlayer.enabled;
		Phone.press(game, F1);
		Phone.press(game, FIRE);
		Phone.press(game, Phone.DOWN);
		Phone.press(game, Phone.DOWN);
		Phone.press(game, FIRE);
		assertTrue(game.soundPanelOpen);
		// Left in the sound panel flips `soundPlayer.enabled`.
		Phone.press(game, Phone.LEFT);
		assertEquals(!sound, game.soundPlayer.enabled);
		Phone.press(game, F2);
		Phone.press(game, Phone.DOWN);
		Phone.press(game, FIRE);
		// The last system command returns to the title menu.
		Phone.until(game, GameCanvas.STATE_MENU, 5);
		assertEquals(GameCanvas.STATE_MENU, game.state);
	}

	@Test
	public void buyMenuSellsGoldAndSafetyBySmsAndAnUnpaidSendChangesNothing() throws Exception {
		GameCanvas game = newGame();
		int gold = game.hero.gold;
		Phone.press(game, F2);
		assertTrue(game.menuOpen);
		// The first buy entry opens the payment dialog with `selected` 2.
		Phone.press(game, FIRE);
		assertEquals(GameCanvas.STATE_DIALOG, game.state);
		assertEquals(2, game.paymentPanel.selected);
		confirm(game);
		// Unpaid, the first confirm sets `paymentPanel.state` to -1, and gold stays the same after
		// leaving.
		assertEquals(-1, game.paymentPanel.state);
		confirm(game);
		Phone.press(game, F2);
		assertEquals(GameCanvas.STATE_PLAYING, game.state);
		assertEquals(gold, game.hero.gold);
		Phone.press(game, F2);
		assertFalse(game.menuOpen);
		// Paid, entry 2 adds 1000 gold, leaves `mapSafe` off and closes the menu.
		SmsGateway.paidForTest = true;
		Phone.press(game, F2);
		Phone.press(game, FIRE);
		confirm(game);
		confirm(game);
		assertEquals(GameCanvas.STATE_PLAYING, game.state);
		assertEquals(gold + 1000, game.hero.gold);
		assertFalse(game.menuOpen);
		assertFalse(GameCanvas.mapSafe);
		Phone.press(game, F2);
		// The next entry (`selected` 3) sets `mapSafe`.
		Phone.press(game, Phone.DOWN);
		Phone.press(game, FIRE);
		assertEquals(3, game.paymentPanel.selected);
		confirm(game);
		confirm(game);
		assertTrue(GameCanvas.mapSafe);
		assertEquals(GameCanvas.STATE_PLAYING, game.state);
	}

	@Test
	public void aSaveLoadedFromTheTitleRestoresMapHeroItemsQuestsNpcsPropsAndFlags() throws Exception {
		GameCanvas game = newGame();
		// Climbs to map 2 and walks left to 19,38, then sets fields across the hero, items,
		// quests, an NPC's position and the flags so the save has to carry each of them.
		DialogText.firstVisitDone = true;
		place(game, 23, 0);
		step(game, Phone.UP, 1);
		step(game, Phone.LEFT, 3);
		Hero hero = game.hero;
		hero.setLevel(5);
		hero.currentHp = 9;
		hero.gold = 1234;
		hero.exp = 7;
		hero.beeKills = 3;
		hero.bloodWolfKills = 8;
		hero.storyStage = 2;
		hero.questDone = true;
		game.inventory.addElement(new Medicine(Medicine.TYPE_POTION, 42));
		game.equipList.addElement(new ItemType((byte) 16));
		game.equipList.addElement(new ItemType((byte) 8));
		game.questList.addElement(new QuestText("支线任务", "猎人"));
		npc(game, 8).x -= GameCanvas.TILE_SIZE;
		DialogText.niniTalkDone = true;
		game.rewarded = true;
		game.midEventFired = true;
		Phone.press(game, F1);
		Phone.press(game, Phone.UP);
		Phone.press(game, FIRE);
		Phone.press(game, FIRE);
		assertEquals("存档成功", message(game));
		String saved = snapshot(game);

		// Static state is reset before the new game, so a match after loading can only come from
		// the save.
		DialogText.firstVisitDone = false;
		DialogText.niniTalkDone = false;
		GameCanvas.mapIndex = 1;
		GameCanvas loaded = Phone.newGame();
		Phone.until(loaded, GameCanvas.STATE_MENU, 500);
		assertEquals(0, loaded.listCursor);
		// The title cursor wraps: left from 0 gives 5, and right returns to 0, the load entry.
		Phone.press(loaded, Phone.LEFT);
		assertEquals(5, loaded.listCursor);
		Phone.press(loaded, Phone.RIGHT);
		assertEquals(0, loaded.listCursor);
		Phone.press(loaded, FIRE);
		Phone.until(loaded, GameCanvas.STATE_PLAYING, 3);
		assertEquals(saved, snapshot(loaded));
		assertEquals("低级别场景A", loaded.mapName);
		assertAt(loaded, 2, 19, 38);
		// One step after loading shows play continues from the loaded tile.
		step(loaded, Phone.LEFT, 1);
		assertAt(loaded, 2, 18, 38);
	}

	/** Everything a save must carry, as text. */
	private static String snapshot(GameCanvas game) {
		Hero h = game.hero;
		// Map index, hero tile and state come first, then the stats in a fixed order.
		StringBuffer s = new StringBuffer(GameCanvas.mapIndex + " " + h.x / GameCanvas.TILE_SIZE + "," + h.y / GameCanvas.TILE_SIZE + " " + h.getState());
		int[] stats = { h.level, h.currentHp, h.maxHp, h.currentMp, h.maxMp, h.attack, h.defense, h.exp, h.expToNext, h.gold,
				h.beeKills, h.spiderKills, h.flowerKills, h.bossFlowerKills, h.snakeKingKills, h.pangolinKingKills,
				h.treeDemonKills, h.bloodWolfKills, h.storyStage };
		for (int i = 0; i < stats.length; i++)
			s.append(' ').append(stats[i]);
		s.append(" flags " + h.questDone + DialogText.firstVisitDone + DialogText.firstPupaTalk + DialogText.niniTalkDone
				+ game.rewarded + game.midEventFired + game.highEventFired + " " + game.visitedMaps);
		for (int i = 0; i < game.inventory.size(); i++) {
			Medicine m = (Medicine) game.inventory.elementAt(i);
			s.append(" med " + m.getType() + "x" + m.getCount());
		}
		for (int i = 0; i < game.equipList.size(); i++)
			s.append(" equip " + ((ItemType) game.equipList.elementAt(i)).getType());
		for (int i = 0; i < game.questList.size(); i++)
			s.append(" quest " + ((QuestText) game.questList.elementAt(i)).questName);
		// NPC and prop lines are sorted so the order of the sprite lists does not affect the
		// comparison. Props use pixel coordinates and NPCs tile coordinates.
		Vector lines = new Vector();
		for (Sprite n = game.npcList.getCursor(); n != null; n = n.getNext()) {
			Npc npc = (Npc) n;
			lines.addElement(" npc " + npc.type + "@" + npc.x / GameCanvas.TILE_SIZE + "," + npc.y / GameCanvas.TILE_SIZE + " " + (npc.task == null ? "-" : npc.task.questName));
		}
		for (Sprite p = game.propList.getCursor(); p != null; p = p.getNext())
			lines.addElement(" prop " + p.type + "@" + p.x + "," + p.y + " " + ((PropSprite) p).mapName);
		String[] sorted = new String[lines.size()];
		lines.copyInto(sorted);
		java.util.Arrays.sort(sorted);
		for (int i = 0; i < sorted.length; i++)
			s.append(sorted[i]);
		return s.toString();
	}
}
