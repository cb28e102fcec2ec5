/*
 * JUnit tests that play battles by driving GameCanvas one frame at a time through the Phone
 * helpers, then read its public fields. onMap pays through the title and warps to a map, and fight
 * starts a battle against one monster type. command moves the command bar, and until runs frames
 * until a condition holds or a deadline passes. message reads the private text of the message bar
 * by reflection. The payment flag is static, so the @After method resets it after every test.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import app.game.AlertBox;
import app.net.SmsGateway;

/**
 * The battle: entering it from a map, the command bar, attacks and skills, defend, items, escape,
 * statuses, victory and defeat, played through GameCanvas with Pet and Monster.
 */
public class BattleTest {
	private static final byte BATTLE = GameCanvas.STATE_BATTLE, PLAYING = GameCanvas.STATE_PLAYING;

	@After
	public void unpaid() {
		// Tests that turn on paid payments must not leave them on for the next test.
		SmsGateway.paidForTest = false;
	}

	/** A new game through the title (paying the start in this test), then warped to a map off the tribe. */
	private static GameCanvas onMap(int exit) throws Exception {
		SmsGateway.paidForTest = true;
		GameCanvas g = Phone.newGame();
		Phone.until(g, GameCanvas.STATE_MENU, 3000);
		// Title entry 1 is chosen, and SOFT_LEFT is pressed whenever the payment panel is idle,
		// for at most 400 frames while the dialog lasts.
		g.listCursor = 1;
		Phone.press(g, Phone.FIRE);
		for (int i = 0; i < 400 && g.state == GameCanvas.STATE_DIALOG; i++) {
			if (g.paymentPanel.idle)
				Phone.press(g, Phone.SOFT_LEFT);
			Thread.sleep(2);
			Phone.frame(g);
		}
		Phone.press(g, Phone.FIRE);
		// Payment is switched back off before play starts, so later payment dialogs in the test go
		// unpaid unless the test turns it on.
		SmsGateway.paidForTest = false;
		Phone.until(g, PLAYING, 10);
		// Up to 200 frames are allowed for the letterbox to close, then up to 50 FIRE presses for
		// any popups.
		for (int i = 0; i < 200 && g.letterbox; i++)
			Phone.frame(g);
		for (int i = 0; i < 50 && g.popup != null; i++)
			Phone.press(g, Phone.FIRE);
		g.soundPlayer.enabled = false;
		// Exit 102 leads to the map named 低级别场景A, as the first test asserts.
		g.hero.warpTo(12, 20, (byte) exit);
		Phone.until(g, PLAYING, 10);
		assertEquals(PLAYING, g.state);
		return g;
	}

	/** A battle against one kind, as DialogText's hooks start the scripted ones. */
	private static Monster fight(GameCanvas g, int type) {
		g.startBattleOfType((byte) type);
		Phone.until(g, BATTLE, 5);
		assertEquals(BATTLE, g.state);
		return g.enemy;
	}

	private static void until(GameCanvas g, BooleanSupplier done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// Sleeping 2 ms between frames lets time-based game logic move; the final assert turns a
		// timeout into a test failure.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Phone.frame(g);
			Thread.sleep(2);
		}
		assertTrue(done.getAsBoolean());
	}

	private static void command(GameCanvas g, int index) {
		// Four RIGHT presses are enough, because the four-entry bar wraps; if the index is never
		// reached, FIRE still picks the current entry.
		for (int i = 0; i < 4 && g.battleMenuIndex != index; i++)
			Phone.press(g, Phone.RIGHT);
		Phone.press(g, Phone.FIRE);
	}

	/** The monster's hit as Monster.update lands it, played until the hero sprite leaves the hurt state. */
	private static void hurt(GameCanvas g) throws Exception {
		// HP is refilled first so that repeated hurts never kill the hero.
		g.hero.currentHp = g.hero.maxHp;
		g.battleHero.setState(Pet.STATE_HIT);
		until(g, () -> g.battleHero.getPose() != Pet.STATE_HIT, 2000);
	}

	private static String message(GameCanvas g) throws Exception {
		Field f = AlertBox.class.getDeclaredField("message");
		f.setAccessible(true);
		return (String) f.get(g.messageBar);
	}

	@Test
	public void encounterOpensBattleWhereAttackAndAnswerLandAtHitFrames() throws Exception {
		GameCanvas g = onMap(102);
		assertEquals("低级别场景A", g.mapName);
		g.encounterDelay = 0; // the encounter clock runs out at the next step
		// DOWN is held for up to 60 frames, until the encounter leaves the map state.
		g.keyPressed(Phone.DOWN);
		for (int i = 0; i < 60 && g.state == PLAYING; i++)
			Phone.frame(g);
		g.keyReleased(Phone.DOWN);
		Phone.until(g, BATTLE, 3);
		Monster m = g.enemy;
		assertTrue(m.type == 30 || m.type == 31);
		assertTrue(m.level >= 1 && m.level <= 2);
		assertEquals(m.maxHp, m.hp);

		Phone.press(g, Phone.RIGHT);
		assertEquals(1, g.battleMenuIndex);
		Phone.press(g, Phone.LEFT);
		// Two LEFT presses wrap from 1 through 0 to 3, and '6' then wraps from 3 to 0.
		Phone.press(g, Phone.LEFT);
		assertEquals(3, g.battleMenuIndex);
		Phone.press(g, '6');
		assertEquals(0, g.battleMenuIndex);
		// SOFT_LEFT or '5' opens the attack submenu, SOFT_RIGHT closes it, and FIRE inside it
		// starts the attack.
		Phone.press(g, Phone.SOFT_LEFT);
		assertTrue(g.attackOpen);
		Phone.press(g, Phone.SOFT_RIGHT);
		assertFalse(g.attackOpen);
		Phone.press(g, '5');
		assertTrue(g.attackOpen);
		Phone.press(g, Phone.FIRE);
		assertFalse(g.attackOpen);
		assertEquals(Pet.STATE_ATTACK, g.battleHero.getPose());

		// Damage is applied after the hurt pose starts: at that point the hero animation is at
		// frame 9 and the monster's HP is still full.
		until(g, () -> m.getPose() == Monster.ACTION_HURT, 2000);
		assertEquals(9, g.battleHero.getAnimFrame());
		assertEquals(m.maxHp, m.hp);
		until(g, () -> m.hp < m.maxHp, 2000);
		assertEquals(m.maxHp - (g.hero.attack - m.defense), m.hp);
		assertTrue(g.battleHero.monsterTurn);
		// FIRE during the monster's turn does not open the attack menu.
		Phone.press(g, Phone.FIRE);
		assertFalse(g.attackOpen);

		int hp = g.hero.currentHp;
		// The monster's answer works the same way: the hero's hit pose comes first, and the loss
		// of attack minus defence follows later.
		until(g, () -> g.battleHero.getPose() == Pet.STATE_HIT, 2000);
		assertEquals(Monster.ACTION_ATTACK, m.getPose());
		assertEquals(hp, g.hero.currentHp);
		until(g, () -> g.hero.currentHp < hp, 2000);
		assertEquals(hp - (m.attack - g.hero.defense), g.hero.currentHp);
		until(g, () -> !g.battleHero.monsterTurn && g.battleHero.getPose() != Pet.STATE_HIT, 2000);
		Phone.press(g, Phone.FIRE);
		assertTrue(g.attackOpen);
	}

	@Test
	public void encountersFollowTheMapTableAndScriptedBossesCannotBeEscaped() throws Exception {
		GameCanvas g = onMap(102);
		// kinds[map - 2] lists the monster types allowed on map 100 + map.
		int[][] kinds = { { 30, 31 }, { 30, 31, 32 }, { 32, 33 }, { 34, 35, 36 }, { 35, 36, 37 }, { 37, 38, 39 },
				{ 35, 38, 39 }, { 35, 38, 39 }, { 35, 38, 39 }, { 40, 41, 42 }, { 42, 43, 44 }, { 44, 45, 46 },
				{ 47, 48, 49 }, { 48, 49, 50 }, { 48, 49, 51 }, { 49, 50, 51 } };
		// Level range [low, high) of types 30 to 51.
		int[] low = { 1, 1, 3, 5, 10, 11, 15, 18, 20, 22, 25, 26, 28, 30, 32, 35, 38, 40, 42, 43, 44, 45 };
		int[] high = { 3, 3, 7, 10, 13, 15, 20, 22, 25, 25, 28, 30, 32, 35, 36, 40, 40, 45, 47, 46, 48, 50 };
		for (int map = 2; map <= 17; map++) {
			// Three draws per map, because each encounter picks its type and level at random.
			for (int i = 0; i < 3; i++) {
				g.hero.warpTo(1, 1, (byte) (100 + map));
				Phone.until(g, PLAYING, 5);
				g.startBattle();
				Phone.until(g, BATTLE, 5);
				Monster m = g.enemy;
				int k = 0;
				while (k < kinds[map - 2].length && kinds[map - 2][k] != m.type)
					k++;
				assertTrue(g.mapName + " " + m.type, k < kinds[map - 2].length);
				assertTrue(m.level >= low[m.type - 30] && m.level < high[m.type - 30] && m.hp == m.maxHp);
			}
		}
		// Bosses 52 to 54 have fixed HP and attack, and escaping from them is refused without
		// passing the turn to the monster.
		int[] hp = { 480, 850, 1120 }, attack = { 95, 208, 309 };
		for (int t = 52; t <= 54; t++) {
			Monster m = fight(g, t);
			assertEquals(t, m.type);
			assertEquals(hp[t - 52], m.hp);
			assertEquals(attack[t - 52], m.attack);
			command(g, 3);
			assertTrue(g.escapeOpen);
			Phone.press(g, Phone.FIRE);
			assertEquals("不能逃跑", message(g));
			assertEquals(BATTLE, g.state);
			assertFalse(g.battleHero.monsterTurn);
			Phone.waitMessage(g);
			Phone.press(g, Phone.SOFT_RIGHT);
			assertFalse(g.escapeOpen);
		}
	}

	@Test
	public void skillsOpenAtLevels10And25CostMpAndHitHarderButNeverHeal() throws Exception {
		GameCanvas g = onMap(102);
		// Type 4 is a weapon, per ItemType.
		g.equipList.addElement(new ItemType((byte) 4));
		// level, last skill offered, its MP, damage multiplier x10
		int[][] cases = { { 1, 0, 0, 10 }, { 10, 1, 13, 15 }, { 25, 2, 41, 20 } };
		for (int c = 0; c < 3; c++) {
			g.hero.setLevel(cases[c][0]);
			Monster m = fight(g, 30);
			m.hp = 1000;
			command(g, 0);
			// Three DOWN presses stop on the last skill offered, so the index shows how many
			// skills the level opens.
			for (int i = 0; i < 3; i++)
				Phone.press(g, Phone.DOWN);
			assertEquals(cases[c][1], g.battleSubIndex);
			int mp = cases[c][2];
			// With one MP too few, the skill is refused and the menu stays open; the exact cost
			// then drains MP to 0.
			if (mp > 0) {
				g.hero.currentMp = mp - 1;
				Phone.press(g, Phone.FIRE);
				assertEquals("精力不够", message(g));
				assertTrue(g.attackOpen);
				assertEquals(Pet.STATE_REST, g.battleHero.getPose());
				Phone.waitMessage(g);
			}
			g.hero.currentMp = mp;
			Phone.press(g, Phone.FIRE);
			assertFalse(g.attackOpen);
			assertEquals(0, g.hero.currentMp);
			until(g, () -> m.hp < 1000, 3000);
			// With attack 20 and multiplier 15, for example, the hit is 30 + 3 - defence.
			assertEquals(1000 - (g.hero.attack * cases[c][3] / 10 + 3 - m.defense), m.hp);
		}
		g.hero.setLevel(1);
		// At level 1 the hero's blow does no damage to boss 54, whose HP stays at 1120; a hit
		// below the defence never adds HP.
		Monster tiger = fight(g, 54);
		command(g, 0);
		Phone.press(g, Phone.FIRE);
		until(g, () -> tiger.getPose() == Monster.ACTION_ATTACK || tiger.getPose() == Monster.ACTION_SPECIAL_A, 3000);
		assertEquals(1120, tiger.hp);
	}

	@Test
	public void monsterHitIsAttackMinusDefenceDoubledBySpecialsAndDefendAddsAThirdOnce() throws Exception {
		GameCanvas g = onMap(102);
		g.hero.setLevel(20);
		g.equipList.addElement(new ItemType((byte) 0));
		// Armour type 0 adds defence 4, so the battle defence is the hero's defence plus 4.
		int def = g.hero.defense + 4;
		Monster m = fight(g, 39);
		command(g, 1);
		assertTrue(g.defendOpen);
		int hp = g.hero.currentHp;
		Phone.press(g, Phone.FIRE);
		assertFalse(g.defendOpen);
		assertTrue(g.battleHero.defending && g.battleHero.monsterTurn);
		until(g, () -> g.hero.currentHp < hp, 3000);
		// Defending adds a third of the defence: with def 30 the hit is attack - 40. The flag then
		// clears, so the bonus applies once.
		assertEquals(hp - (m.attack - def - def / 3), g.hero.currentHp);
		assertFalse(g.battleHero.defending);
		until(g, () -> !g.battleHero.monsterTurn && g.battleHero.getPose() == Pet.STATE_REST, 3000);

		// Below half HP a boss may answer with its special attack, which hits twice as hard.
		g.hero.setLevel(50);
		Monster tiger = null;
		// Up to 20 battles are tried, each with the boss below half HP (600 of 1120), until one
		// answers with special attack A.
		for (int i = 0; i < 20 && (tiger == null || tiger.getPose() != Monster.ACTION_SPECIAL_A); i++) {
			Monster t = tiger = fight(g, 54);
			t.hp = 600;
			command(g, 0);
			Phone.press(g, Phone.FIRE);
			until(g, () -> t.hp < 600, 3000);
		}
		assertEquals(Monster.ACTION_SPECIAL_A, tiger.getPose());
		int full = g.hero.currentHp;
		until(g, () -> g.hero.currentHp < full, 3000);
		assertEquals(full - 2 * (309 - g.hero.defense - 4), g.hero.currentHp);

		// A hit below the defence takes nothing.
		fight(g, 32);
		g.hero.currentHp = hp;
		// At level 20 against type 32 a heavy hit is forced, and the HP check shows it takes
		// nothing.
		g.battleHero.setState(Pet.STATE_HEAVY_HIT);
		until(g, () -> g.battleHero.getPose() == Pet.STATE_REST, 2000);
		assertEquals(hp, g.hero.currentHp);
	}

	@Test
	public void itemsHealOrCureAndTheStackShrinks() throws Exception {
		GameCanvas g = onMap(102);
		g.hero.setLevel(20);
		fight(g, 32);
		command(g, 2);
		assertEquals("没有道具", message(g));
		assertFalse(g.itemOpen);
		Phone.waitMessage(g);

		// The herb heals 50 (1 becomes 51) and its stack drops from 2 to 1, and using it passes
		// the turn.
		g.inventory.addElement(new Medicine(Medicine.TYPE_HERB, 2));
		g.inventory.addElement(new Medicine(Medicine.TYPE_ANTIDOTE, 1));
		g.hero.currentHp = 1;
		command(g, 2);
		assertTrue(g.itemOpen);
		Phone.press(g, Phone.FIRE);
		assertEquals(51, g.hero.currentHp);
		assertEquals("服用成功", message(g));
		assertEquals(1, ((Medicine) g.inventory.elementAt(0)).getCount());
		assertFalse(g.itemOpen);
		assertTrue(g.battleHero.monsterTurn);
		Phone.waitMessage(g);

		fight(g, 32);
		g.battleHero.poisoned = true;
		g.battleHero.poisonTurns = 3;
		g.battleHero.setState(Pet.STATE_POISONED);
		command(g, 2);
		// DOWN selects the antidote in the second row.
		Phone.press(g, Phone.DOWN);
		Phone.press(g, Phone.FIRE);
		assertFalse(g.battleHero.poisoned);
		assertEquals(Pet.STATE_REST, g.battleHero.getPose());
		// Afterwards HP is maxHp / 5 below the 51 carried over, and the used-up antidote leaves
		// the inventory.
		assertEquals(51 - g.hero.maxHp / 5, g.hero.currentHp);
		assertEquals(1, g.inventory.size());
	}

	@Test
	public void escapeOddsFollowLevelsAndAFailureKeepsTheBattle() throws Exception {
		GameCanvas g = onMap(102);
		int[] escaped = new int[2];
		int failures = 0;
		for (int side = 0; side < 2; side++) {
			// Coney levels are 3 to 6: level 50 is above them, level 1 below.
			g.hero.setLevel(side == 0 ? 50 : 1);
			for (int i = 0; i < 30; i++) {
				fight(g, 32);
				command(g, 3);
				Phone.press(g, Phone.FIRE);
				if (g.state == PLAYING) {
					escaped[side]++;
					assertNull(g.enemy);
				} else {
					failures++;
					assertEquals(BATTLE, g.state);
					assertEquals("逃跑失败", message(g));
					assertTrue(g.battleHero.monsterTurn);
					Phone.waitMessage(g);
				}
			}
		}
		assertTrue(failures > 0);
		assertTrue(escaped[0] + " vs " + escaped[1], escaped[0] > escaped[1]);
	}

	@Test
	public void statusesComeFromTheirKindsForThreeTurnsUnlessGuarded() throws Exception {
		GameCanvas g = onMap(102);
		g.hero.setLevel(50);
		// kind, guard, stance: poison, confusion, paralysis
		int[][] kinds = { { 31, 16, 8 }, { 42, 17, 10 }, { 30, 18, 9 } };
		for (int k = 0; k < 3; k++) {
			fight(g, kinds[k][0]);
			Pet p = g.battleHero;
			g.equipList.addElement(new ItemType((byte) kinds[k][1]));
			for (int i = 0; i < 25; i++) {
				// With the matching guard worn, 25 hurts set no status.
				hurt(g);
				assertFalse(p.poisoned | p.confused | p.paralyzed);
			}
			g.equipList.removeAllElements();
			// Without the guard, hurts go on until the pose leaves rest; the new pose is the
			// status stance.
			for (int i = 0; i < 60 && p.getPose() == Pet.STATE_REST; i++)
				hurt(g);
			assertEquals(kinds[k][2], p.getPose());
			boolean[] on = { p.poisoned, p.confused, p.paralyzed };
			assertTrue(on[k] && !on[(k + 1) % 3] && !on[(k + 2) % 3]);
			// The status survives two more hurts and clears on the third.
			hurt(g);
			hurt(g);
			assertEquals(kinds[k][2], p.getPose());
			hurt(g);
			assertEquals(Pet.STATE_REST, p.getPose());
			assertFalse(p.poisoned | p.confused | p.paralyzed);
		}

		fight(g, 32).hp = 1000;
		g.battleHero.poisoned = true;
		g.battleHero.poisonTurns = 3;
		int hp = g.hero.currentHp;
		command(g, 1);
		Phone.press(g, Phone.FIRE);
		// Defending while poisoned costs maxHp / 5.
		assertEquals(hp - g.hero.maxHp / 5, g.hero.currentHp);

		fight(g, 32);
		g.battleHero.confused = true;
		g.battleHero.confusionTurns = 3;
		command(g, 0);
		// While confused, the attack command opens no submenu; while paralysed, DOWN leaves the
		// skill index at 0.
		assertFalse(g.attackOpen);

		fight(g, 32);
		g.battleHero.paralyzed = true;
		g.battleHero.paralysisTurns = 3;
		command(g, 0);
		Phone.press(g, Phone.DOWN);
		assertEquals(0, g.battleSubIndex);
	}

	@Test
	public void victoryPlaysDeathThenResultWithLevelUpAndKillCountThenBackToMap() throws Exception {
		GameCanvas g = onMap(102);
		g.hero.setLevel(9);
		// Experience is one point short of level 10, so the kill levels the hero up and teaches
		// the level-10 skill.
		g.hero.exp = g.hero.expToNext - 1;
		// With this quest added, a kill of type 30 counts in beeKills.
		g.questList.addElement(new QuestText("支线任务", "寻找蜜蜂"));
		Monster m = fight(g, 30);
		m.hp = 1;
		int gold = g.hero.gold;
		command(g, 0);
		Phone.press(g, Phone.FIRE);
		until(g, () -> m.getPose() == Monster.ACTION_DIE, 3000);
		assertEquals(0, m.hp);
		// battleEnded stays false while the death animation plays.
		assertFalse(g.battleEnded);
		until(g, () -> g.battleEnded, 3000);
		assertEquals(gold + m.goldReward, g.hero.gold);
		assertEquals(10, g.hero.level);
		assertEquals(59, g.hero.maxHp);
		assertEquals(19, g.hero.attack);
		assertTrue(g.leveledUp);
		assertEquals("学会全力一击", message(g));
		assertEquals(1, g.hero.beeKills);
		until(g, () -> g.state == PLAYING, 4000);
		assertNull(g.enemy);
		assertEquals("低级别场景A", g.mapName);
	}

	@Test
	public void bossVictoriesRunTheirFollowUps() throws Exception {
		GameCanvas g = onMap(102);
		g.hero.setLevel(50);
		for (int t = 52; t <= 54; t++) {
			fight(g, t);
			Phone.winBattle(g);
			if (t == 52) {
				// Boss 52 gives the reward, finishes the quest and opens character menu category
				// 3; bosses 53 and 54 open popups 34 and 36.
				assertTrue(g.rewarded && g.hero.questDone && g.characterMenuOpen);
				assertEquals(3, g.menuCategory);
				g.characterMenuOpen = false;
			} else {
				assertEquals(t == 53 ? 34 : 36, g.popup.textId);
				g.popup = null;
			}
		}
	}

	@Test
	public void defeatUnpaidEndsInGameOverThenTitle() throws Exception {
		GameCanvas g = onMap(102);
		fight(g, 32);
		// At 1 HP, defending still lets the monster's hit kill the hero and opens the payment
		// dialog with entry 1 selected.
		g.hero.currentHp = 1;
		command(g, 1);
		Phone.press(g, Phone.FIRE);
		until(g, () -> g.state == GameCanvas.STATE_DIALOG, 3000);
		assertEquals(0, g.hero.currentHp);
		assertEquals(Pet.STATE_DYING, g.battleHero.getPose());
		assertEquals(1, g.paymentPanel.selected);
		Phone.press(g, Phone.SOFT_LEFT);
		until(g, () -> g.paymentPanel.idle, 2000);
		// Unpaid, the panel ends in state -1; after the last presses the state stays in battle
		// until the next frame switches it to game over, and the title follows.
		assertEquals(-1, g.paymentPanel.state);
		Phone.press(g, Phone.SOFT_LEFT);
		Phone.press(g, Phone.SOFT_RIGHT);
		assertEquals(BATTLE, g.state);
		Phone.frame(g);
		assertEquals(GameCanvas.STATE_GAME_OVER, g.state);
		until(g, () -> g.state == GameCanvas.STATE_MENU, 5000);
	}

	@Test
	public void defeatPaidRevivesAndTheBattleGoesOn() throws Exception {
		GameCanvas g = onMap(102);
		fight(g, 32);
		g.battleHero.poisoned = true;
		g.battleHero.poisonTurns = 2;
		g.hero.currentHp = 1;
		g.hero.currentMp = 0;
		g.battleHero.setState(Pet.STATE_HIT);
		until(g, () -> g.state == GameCanvas.STATE_DIALOG, 3000);
		SmsGateway.paidForTest = true;
		Phone.press(g, Phone.SOFT_LEFT);
		// Paid, the panel reaches phase 100; the revive restores full HP and MP, clears poison and
		// the pose, and the battle resumes.
		until(g, () -> g.paymentPanel.idle && g.paymentPanel.phase == 100, 2000);
		Phone.press(g, Phone.SOFT_LEFT);
		assertEquals(BATTLE, g.state);
		Phone.frame(g);
		assertEquals(g.hero.maxHp, g.hero.currentHp);
		assertEquals(g.hero.maxMp, g.hero.currentMp);
		assertFalse(g.battleHero.poisoned);
		assertEquals(Pet.STATE_REST, g.battleHero.getPose());
		command(g, 0);
		assertTrue(g.attackOpen);
	}
}
