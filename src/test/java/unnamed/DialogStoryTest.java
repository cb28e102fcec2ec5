/*
 * Drives the story dialogs end to end through the game's own key handling and reads `popup.textId`
 * to see which text each talk picks. Each test begins with `start`, which leaves text 1 showing on
 * map 1. It then bumps NPCs with `talk` and closes dialogs with `finish`. `waitDialog` and `go`
 * wait for events and map loads. Hero fields such as `storyStage`, `questDone` and the kill
 * counters are written directly to reach each branch without playing up to it. Message-bar and
 * panel text come from private fields read by reflection.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.game.AlertBox;
import app.game.GameConfig;
import app.net.SmsGateway;

/**
 * The dialog box, the mother, the elder, nini, the side quests, both shops, the token events
 * and the ending, driven through the real GameCanvas, Hero's bump into an NPC and DialogText.
 */
public class DialogStoryTest {
	@Test
	public void dialogBoxTurnsPagesScrollsLongPagesAndPicksFaces() throws Exception {
		// `start` leaves the mother's text 1 open, so the first assertions read that dialog's
		// pages.
		GameCanvas game = start();
		DialogText d = game.popup;
		assertEquals(1, d.textId);
		assertEquals(1, d.faceSide); // "妈妈：" shows the mother's face on the right
		// Each fire press turns one page, moving `pageIndex` from 0 to 1.
		Phone.press(game, Phone.FIRE);
		assertEquals(1, d.pageIndex);
		assertEquals(0, d.faceSide); // "卜卜：" shows the hero's face on the left
		Phone.press(game, Phone.FIRE);
		// The mother (NPC type 15) gets face 1 on this page and -1 on the next, so an NPC's face
		// is set page by page rather than once per dialog.
		assertEquals(1, game.findNpcByType((byte) 15).faceIndex);
		Phone.press(game, Phone.FIRE);
		assertEquals(-1, game.findNpcByType((byte) 15).faceIndex);
		Phone.press(game, Phone.FIRE);
		Phone.press(game, Phone.FIRE);
		assertEquals(3, game.hero.faceIndex);
		// `finish` returns the id the popup had before its closing press, here 1.
		assertEquals(1, finish(game));
		// the hunter's offer is one page longer than the box: it scrolls before the dialog ends
		game.hero.storyStage = 3;
		assertEquals(28, talk(game, 8));
		d = game.popup;
		// Wrapping gives more lines than one page holds. The first fire therefore advances
		// `scrollIndex` by `linesPerPage` and keeps the dialog open, and only the second closes
		// it.
		assertTrue(d.wrappedLines.length > d.linesPerPage);
		Phone.press(game, Phone.FIRE);
		assertEquals(d.linesPerPage, d.scrollIndex);
		assertFalse(d.finished);
		Phone.press(game, Phone.FIRE);
		assertNull(game.popup);
		assertTrue(hasQuest(game, "猎人"));
	}

	@Test
	public void motherSaysOneTwoThreeOnceWithGoldThenFourOpensEquipShop() throws Exception {
		GameCanvas game = start();
		assertEquals(1, finish(game));
		// Before the elder has been met, the mother repeats text 2 on every talk.
		assertEquals(2, talk(game, 15));
		finish(game);
		assertEquals(2, talk(game, 15));
		finish(game);
		// Text 7 from the elder (type 16) is what moves the mother on to 3.
		assertEquals(7, talk(game, 16));
		finish(game);
		int gold = game.hero.gold;
		assertEquals(3, talk(game, 15));
		finish(game);
		assertEquals(gold + 100, game.hero.gold);
		assertEquals("获得100金币", message(game));
		assertEquals(4, talk(game, 15));
		finish(game);
		assertEquals(gold + 100, game.hero.gold);
		assertTrue(game.equipShopOpen);
		assertEquals(7, game.listItems.size()); // story stage 0: four pieces and the three guards
	}

	@Test
	public void elderGivesSevenThenFiveThenSixAndHandsInEachTokenRaisingTheStoryStage() throws Exception {
		GameCanvas game = start();
		finish(game);
		// Tile column 22 on row 0 is the way up; holding up for one frame tries it.
		game.hero.x = 22 * GameCanvas.TILE_SIZE;
		game.hero.y = 0;
		Phone.hold(game, Phone.UP, 1);
		assertEquals("没有任务", message(game)); // the way up is shut before the elder's first talk
		assertEquals(7, talk(game, 16));
		assertEquals(7, finish(game));
		assertTrue(hasQuest(game, "寻找信物1"));
		// After 7 the elder says 5; a talk with nini (type 18) in between makes him say 6.
		assertEquals(5, talk(game, 16));
		finish(game);
		talk(game, 18);
		finish(game);
		assertEquals(6, talk(game, 16));
		finish(game);
		// Hand-in text per stage: stage 1 gives 8, stage 2 gives 9, stage 3 gives 10.
		int[] handIns = { 8, 9, 10 };
		// Each pass forces `questDone` to reach the hand-in branch. It then checks that
		// `storyStage` rose to the pass number, `questDone` was cleared and token quest N was
		// swapped for N+1.
		for (int stage = 1; stage <= 3; stage++) {
			game.hero.questDone = true;
			assertEquals(handIns[stage - 1], talk(game, 16));
			finish(game);
			assertEquals(stage, game.hero.storyStage);
			assertFalse(game.hero.questDone);
			assertFalse(hasQuest(game, "寻找信物" + stage));
			assertTrue(hasQuest(game, "寻找信物" + (stage + 1)));
			assertEquals(6, talk(game, 16)); // the next token is not found yet
			finish(game);
		}
		Phone.waitMessage(game);
		game.hero.x = 22 * GameCanvas.TILE_SIZE;
		game.hero.y = 0;
		Phone.hold(game, Phone.UP, 1);
		// With the story moved on, the same step up that was refused earlier now loads the next
		// map.
		Phone.until(game, GameCanvas.STATE_PLAYING, 3);
		assertEquals("低级别场景A", game.mapName);
	}

	@Test
	public void niniSaysThirteenThenTwelveOnceThenFourteenOpensMedicineShopAndNpc17SaysThirtySeven() throws Exception {
		GameCanvas game = start();
		finish(game);
		// Before the elder, nini's talk is text 13; after him it is 12, shown once, then 14.
		assertEquals(13, talk(game, 18));
		finish(game);
		talk(game, 16);
		finish(game);
		assertEquals(12, talk(game, 18));
		Phone.press(game, Phone.FIRE);
		Phone.press(game, Phone.FIRE);
		Phone.press(game, Phone.FIRE);
		// On the fourth page of text 12 the hero's face is 4; on the fifth nini's is 0, and
		// closing resets it to -1.
		assertEquals(4, game.hero.faceIndex);
		Phone.press(game, Phone.FIRE);
		assertEquals(0, game.findNpcByType((byte) 18).faceIndex);
		finish(game);
		assertEquals(-1, game.findNpcByType((byte) 18).faceIndex);
		assertEquals(14, talk(game, 18));
		finish(game);
		assertTrue(game.listOpen);
		// Text 14 opens the medicine list with 10 entries; the right soft key at 131 closes it.
		assertEquals(10, game.listItems.size());
		Phone.press(game, Phone.SOFT_RIGHT);
		// Warps to map 10, where `findNpcByType` then finds NPC type 17 for `talk`.
		go(game, 10, 29, 20);
		assertEquals(37, talk(game, 17));
	}

	@Test
	public void sideQuestsAreOfferedByStoryStageCountedByKillsAndHandedIn() throws Exception {
		// Each side quest runs offer, not-yet, hand-in and thanks texts, and the kill counters are
		// set one short and then exact to split the last two.
		GameCanvas game = start();
		finish(game);
		// bees, from story stage 0: offer, not yet (19), hand-in (20) for 200 exp, then thanks
		assertEquals(16, talk(game, 5));
		finish(game);
		assertTrue(hasQuest(game, "寻找蜜蜂"));
		game.hero.beeKills = 19;
		assertEquals(17, talk(game, 5));
		finish(game);
		game.hero.beeKills = 20;
		int exp = game.hero.exp, level = game.hero.level;
		assertEquals(18, talk(game, 5));
		// Either outcome passes: a level rise, where `exp` no longer equals the old value plus
		// 200, or plain 200 more exp.
		assertTrue(game.hero.level > level || game.hero.exp == exp + 200);
		finish(game);
		assertFalse(hasQuest(game, "寻找蜜蜂"));
		assertEquals(15, talk(game, 5));
		finish(game);
		// poison spiders from story stage 1; the pearl goes to the equipment list
		assertEquals(19, talk(game, 6));
		finish(game);
		game.hero.storyStage = 1;
		assertEquals(20, talk(game, 6));
		finish(game);
		game.hero.spiderKills = 29;
		assertEquals(21, talk(game, 6));
		finish(game);
		game.hero.spiderKills = 30;
		int items = game.inventory.size();
		assertEquals(22, talk(game, 6));
		finish(game);
		// The spider reward is `ItemType` 16 appended to `equipList`, while the inventory size
		// stays the same.
		assertEquals(16, ((ItemType) game.equipList.lastElement()).getType());
		assertEquals(items, game.inventory.size());
		// man-eating flowers from story stage 2: 3000 gold
		assertEquals(23, talk(game, 7));
		finish(game);
		game.hero.storyStage = 2;
		assertEquals(24, talk(game, 7));
		finish(game);
		game.hero.flowerKills = 29;
		assertEquals(25, talk(game, 7));
		finish(game);
		game.hero.flowerKills = 30;
		int gold = game.hero.gold;
		assertEquals(26, talk(game, 7));
		assertEquals(gold + 3000, game.hero.gold);
		finish(game);
		// the hunter from story stage 3: 10 of each king, one short is not enough
		assertEquals(27, talk(game, 8));
		finish(game);
		game.hero.storyStage = 3;
		assertEquals(28, talk(game, 8));
		finish(game);
		// All five king counters take part: four at 10 and the blood wolf at 9 still give the
		// not-yet text 29.
		game.hero.bossFlowerKills = game.hero.snakeKingKills = game.hero.pangolinKingKills = game.hero.treeDemonKills = 10;
		game.hero.bloodWolfKills = 9;
		assertEquals(29, talk(game, 8));
		finish(game);
		game.hero.bloodWolfKills = 10;
		gold = game.hero.gold;
		assertEquals(30, talk(game, 8));
		assertEquals(gold + 5000, game.hero.gold);
		finish(game);
		assertFalse(hasQuest(game, "猎人"));
	}

	@Test
	public void medicineShopAmountBoxTypesDeletesAndBuysWithinGoldAndStack() throws Exception {
		GameCanvas game = start();
		finish(game);
		talk(game, 16);
		finish(game);
		talk(game, 18);
		finish(game);
		talk(game, 18);
		finish(game);
		// The text panel follows `listCursor`: moving down shows entry 1's description, and moving
		// up brings back entry 0's.
		Phone.press(game, Phone.DOWN);
		assertEquals(1, game.listCursor);
		assertEquals("增加125点生命", panelText(game));
		Phone.press(game, Phone.UP);
		assertEquals("增加50点生命", panelText(game));
		// Fire opens the amount box at 1.
		Phone.press(game, Phone.FIRE);
		assertTrue(game.amountInputOpen);
		assertEquals(1, game.purchaseCount);
		// Digits append to the count: 1 then '5' gives 15. '7' would make 157 and the count ends
		// at 99.
		Phone.press(game, '5');
		assertEquals(15, game.purchaseCount);
		Phone.press(game, '7');
		assertEquals(99, game.purchaseCount);
		// The right soft key drops the last digit, 99 to 9 to 0. At 0 the box is still open, and
		// the next press closes it.
		Phone.press(game, Phone.SOFT_RIGHT);
		assertEquals(9, game.purchaseCount);
		Phone.press(game, Phone.SOFT_RIGHT);
		assertTrue(game.amountInputOpen);
		Phone.press(game, Phone.SOFT_RIGHT);
		assertFalse(game.amountInputOpen); // the right soft key at 0 closes the box
		// With 905 gold, 91 units are refused and 90 leave 5 gold, so 90 cost 900 (10 each) and 91
		// would cost 910.
		game.hero.gold = 905;
		buy(game, "91");
		assertEquals("金币不足", message(game));
		assertEquals(905, game.hero.gold);
		buy(game, "90");
		assertEquals("购买成功", message(game));
		assertEquals(5, game.hero.gold);
		assertEquals(90, ((Medicine) game.inventory.elementAt(0)).getCount());
		// 90 in stock plus 10 would make 100, over the stack of 99, so nothing is charged. 9 more
		// fill it to 99 for 90 gold: 1000 - 90 = 910.
		game.hero.gold = 1000;
		buy(game, "10");
		assertEquals("超过最大携带数", message(game));
		assertEquals(1000, game.hero.gold);
		assertEquals(90, ((Medicine) game.inventory.elementAt(0)).getCount());
		buy(game, "9");
		assertEquals(99, ((Medicine) game.inventory.elementAt(0)).getCount());
		assertEquals(910, game.hero.gold);
	}

	@Test
	public void equipmentShopBuysRefusesSameKindAndReplacesTheWeapon() throws Exception {
		// Elder then mother twice: the first mother talk pays text 3's gold, and the second, with
		// gold cut to 50, opens the equipment shop.
		GameCanvas game = start();
		finish(game);
		talk(game, 16);
		finish(game);
		talk(game, 15);
		finish(game);
		game.hero.gold = 50;
		talk(game, 15);
		finish(game);
		// Entry 0 is a slot-3 item that 50 gold cannot buy.
		ItemType club = (ItemType) game.listItems.elementAt(0);
		assertEquals(3, club.getSlot());
		Phone.press(game, Phone.FIRE);
		assertEquals("金币不足", message(game));
		game.hero.gold = 1000;
		Phone.waitMessage(game);
		Phone.press(game, Phone.FIRE);
		assertEquals("购买成功", message(game));
		assertEquals(1000 - club.getPrice(), game.hero.gold);
		Phone.waitMessage(game);
		// Buying the same item again is refused and leaves gold unchanged.
		Phone.press(game, Phone.FIRE);
		assertEquals("已有相同装备", message(game));
		assertEquals(1000 - club.getPrice(), game.hero.gold);
		Phone.waitMessage(game);
		// Entry 1 goes into the same slot 3, so it takes the club's place and `equipList` still
		// holds one item.
		Phone.press(game, Phone.DOWN);
		Phone.press(game, Phone.FIRE); // the axe replaces the club
		assertEquals(1, game.equipList.size());
		ItemType axe = (ItemType) game.findEquipBySlot((byte) 3);
		assertEquals(game.listItems.elementAt(1), axe);
		Phone.waitMessage(game);
		Phone.press(game, Phone.SOFT_RIGHT);
		assertFalse(game.equipShopOpen);
	}

	@Test
	public void firstTokenWalkerComesTalksLeavesAndSetsFlagDone() throws Exception {
		// On map 2 at 17,2 a step right starts text 31, and `storyActor` type 1 arrives to say 42.
		// It then turns back (`returning`) for 43 and is removed. That removal sets `questDone`
		// and opens the character menu on tab 3.
		GameCanvas game = start();
		finish(game);
		go(game, 2, 17, 2);
		Phone.hold(game, Phone.RIGHT, 1);
		assertEquals(31, finish(game));
		assertEquals(1, game.storyActor.getType());
		assertEquals(42, waitDialog(game));
		finish(game);
		assertTrue(game.storyActor.returning);
		assertEquals(43, waitDialog(game));
		finish(game);
		assertNull(game.storyActor);
		assertTrue(game.hero.questDone);
		assertTrue(game.characterMenuOpen);
		assertEquals(3, game.menuCategory);
	}

	@Test
	public void bearAndTigerCutscenesLeadToTheirBattles() throws Exception {
		GameCanvas game = start();
		finish(game);
		// Stage 1 lets the bear event at map 6, 13,6 fire: text 32, then actor type 2 with 44, a
		// cutscene, 45 with the actor's face at 3, and 46.
		game.hero.storyStage = 1;
		go(game, 6, 13, 6);
		Phone.hold(game, Phone.RIGHT, 1);
		assertEquals(32, finish(game));
		assertEquals(2, game.storyActor.getType());
		assertEquals(44, waitDialog(game));
		finish(game);
		assertNotNull(game.cutscene);
		assertEquals(45, waitDialog(game)); // after the Bear-Come cutscene
		assertEquals(3, game.storyActor.faceIndex);
		finish(game);
		assertEquals(46, waitDialog(game));
		finish(game);
		// After 46 the map changes and text 47 shows on arrival.
		Phone.until(game, GameCanvas.STATE_PLAYING, 3);
		assertEquals("中级别场景F", game.mapName);
		assertNull(game.cutscene);
		assertEquals(47, finish(game));
		game.hero.x = 22 * GameCanvas.TILE_SIZE;
		game.hero.y = 4 * GameCanvas.TILE_SIZE;
		Phone.hold(game, Phone.UP, 1); // the door while the bear still stands there
		// The door at 22,4 with the bear still there gives text 48 and starts a battle with enemy
		// type 52.
		assertEquals(48, finish(game));
		assertEquals(52, game.enemy.getType());

		game = start();
		finish(game);
		// At stage 3, map 17, 24,3 starts the tiger: text 35, then 51 after the cutscene, and a
		// battle with enemy 54. Winning gives 36 and sets `questDone`.
		game.hero.storyStage = 3;
		go(game, 17, 24, 3);
		Phone.hold(game, Phone.RIGHT, 1);
		assertEquals(35, finish(game));
		assertEquals(51, waitDialog(game)); // after the Tiger-Come cutscene
		finish(game);
		assertNull(game.cutscene);
		assertEquals(54, game.enemy.getType());
		win(game);
		assertEquals(36, finish(game));
		assertTrue(game.hero.questDone);
	}

	@Test
	public void thirdTokenWalkerStartsTheBigWolfBattleThenLeavesAfterIt() throws Exception {
		GameCanvas game = start();
		finish(game);
		// At stage 2, map 12, 39,15 brings actor type 3. Its text 49 starts a battle with enemy
		// 53; after the win come texts 34 and 50, and the actor is gone.
		game.hero.storyStage = 2;
		go(game, 12, 39, 15);
		Phone.hold(game, Phone.RIGHT, 1);
		assertEquals(33, finish(game));
		assertEquals(3, game.storyActor.getType());
		assertEquals(49, waitDialog(game));
		finish(game);
		assertEquals(53, game.enemy.getType());
		win(game);
		assertEquals(34, finish(game));
		assertEquals(50, waitDialog(game));
		finish(game);
		assertNull(game.storyActor);
		assertTrue(game.hero.questDone);
	}

	@Test
	public void fourthTokenHandInShowsTheSuccessScreenThenTheTitle() throws Exception {
		GameCanvas game = start();
		finish(game);
		talk(game, 16);
		finish(game);
		talk(game, 18);
		finish(game);
		// Four forced hand-ins in a row; the fourth is left open so its id, 11, can be read from
		// the popup.
		for (int token = 1; token <= 4; token++) {
			game.hero.questDone = true;
			talk(game, 16);
			if (token < 4)
				finish(game);
		}
		assertEquals(11, game.popup.textId);
		assertEquals(11, finish(game));
		Phone.until(game, GameCanvas.STATE_SUCCESS, 3);
		assertEquals(GameCanvas.STATE_SUCCESS, game.state);
		DialogText d = game.popup;
		assertEquals(52, d.textId);
		// The side-face pixel is sampled on each of the six pages of text 52. Pages 0 and 5 match
		// and pages 0 and 1 differ, so the face changes between pages.
		int[] faceShown = new int[6];
		for (int page = 0; page < 6; page++) {
			assertEquals(page, d.pageIndex);
			faceShown[page] = sideFacePixel(game);
			Phone.press(game, Phone.FIRE);
		}
		assertEquals(faceShown[0], faceShown[5]);
		assertTrue(faceShown[0] != faceShown[1]);
		Phone.until(game, GameCanvas.STATE_MENU, 3);
		assertEquals(GameCanvas.STATE_MENU, game.state);
	}

	// ---- helpers

	/** The title's start, paid, up to map 1 with the opening dialog (the mother's text 1) showing. */
	private static GameCanvas start() throws Exception {
		// `paidForTest` makes the payment dialog succeed. The left soft key is pressed up to 300
		// times, 10 ms apart, until the dialog state ends, and then the flag is cleared.
		SmsGateway.paidForTest = true;
		GameCanvas game = Phone.newGame();
		game.setState(GameCanvas.STATE_LOADING_TITLE);
		Phone.frame(game);
		Phone.press(game, Phone.FIRE);
		for (int i = 0; i < 300 && game.state == GameCanvas.STATE_DIALOG; i++) {
			Phone.press(game, Phone.SOFT_LEFT);
			Thread.sleep(10);
		}
		SmsGateway.paidForTest = false;
		Phone.press(game, Phone.FIRE);
		Phone.until(game, GameCanvas.STATE_PLAYING, 3);
		// Runs up to 100 frames until the opening dialog appears.
		for (int i = 0; i < 100 && game.popup == null; i++)
			Phone.frame(game);
		return game;
	}

	/** Presses fire until the open dialog closes; returns its text id. */
	private static int finish(GameCanvas game) {
		int id = game.popup.textId;
		// Stops after 30 presses, or when the popup closes or another dialog replaces it. A
		// chained dialog is therefore left open for `waitDialog` or the caller to read.
		for (int i = 0; i < 30 && game.popup != null && game.popup.textId == id; i++) {
			Phone.waitMessage(game);
			Phone.press(game, Phone.FIRE);
		}
		return id;
	}

	/** Stands the hero on the tile left of the NPC and bumps it with the right key. */
	private static int talk(GameCanvas game, int type) {
		// `findNpcByType` takes a byte, so the int type is cast.
		Npc npc = game.findNpcByType((byte) type);
		Phone.waitMessage(game);
		if (game.characterMenuOpen)
			Phone.press(game, Phone.SOFT_RIGHT); // the task tab a quest step opens
		// The hero is first put on the NPC's tile column, 32 px below its tile row, and 12 frames
		// run so the NPC can finish its step.
		game.hero.x = npc.x / GameCanvas.TILE_SIZE * GameCanvas.TILE_SIZE;
		game.hero.y = npc.y / GameCanvas.TILE_SIZE * GameCanvas.TILE_SIZE + 32;
		Phone.frames(game, 12); // the NPC ends its step and stays near the hero
		// Then the hero stands exactly one tile left of the NPC's current position, and holding
		// right bumps it. If no dialog opens, reading `popup` fails with a NullPointerException.
		game.hero.x = npc.x - GameCanvas.TILE_SIZE;
		game.hero.y = npc.y;
		Phone.waitMessage(game);
		Phone.hold(game, Phone.RIGHT, 1);
		return game.popup.textId;
	}

	private static void go(GameCanvas game, int map, int col, int row) {
		// The map number is passed offset by 100, so map 6 becomes 106.
		game.hero.warpTo(col, row, (byte) (100 + map));
		Phone.until(game, GameCanvas.STATE_PLAYING, 3);
	}

	private static int waitDialog(GameCanvas game) {
		// Runs up to 400 frames for an event's dialog to open.
		for (int i = 0; i < 400 && game.popup == null; i++)
			Phone.frame(game);
		return game.popup.textId;
	}

	/** Wins the battle the story started, the hero raised to outlast the boss's first blow. */
	private static void win(GameCanvas game) {
		Phone.until(game, GameCanvas.STATE_BATTLE, 5);
		// The level is raised only after the battle state is reached.
		game.hero.setLevel(50);
		Phone.winBattle(game);
	}

	private static void buy(GameCanvas game, String digits) {
		// Fire opens the amount box at 1, and the right soft key deletes that 1, so the typed
		// digits form the whole count before fire confirms.
		Phone.waitMessage(game);
		Phone.press(game, Phone.FIRE);
		Phone.press(game, Phone.SOFT_RIGHT);
		for (int i = 0; i < digits.length(); i++)
			Phone.press(game, digits.charAt(i));
		Phone.press(game, Phone.FIRE);
	}

	private static boolean hasQuest(GameCanvas game, String name) {
		// Linear search of `questList` by `questName`.
		for (int i = 0; i < game.questList.size(); i++)
			if (((QuestText) game.questList.elementAt(i)).questName.equals(name))
				return true;
		return false;
	}

	private static String message(GameCanvas game) throws Exception {
		// Reads `AlertBox`'s private `message` field from `messageBar`.
		return (String) field(AlertBox.class, "message").get(game.messageBar);
	}

	private static String panelText(GameCanvas game) throws Exception {
		// Returns the first element of the private `lines` vector of the `ScrollText` panel.
		return (String) ((java.util.Vector) field(app.game.ScrollText.class, "lines").get(game.textPanel)).elementAt(0);
	}

	private static Field field(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A pixel of the screen where the dialog draws the side face (right, above the box). */
	private static int sideFacePixel(GameCanvas game) {
		// Renders one frame to an off-screen image and reads the ARGB pixel 32 px from the right
		// edge and 110 px (80 + 30) from the bottom.
		Image screen = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		game.render(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, GameConfig.screenWidth - 32, GameConfig.screenHeight - 80 - 30, 1, 1);
		return rgb[0];
	}
}
