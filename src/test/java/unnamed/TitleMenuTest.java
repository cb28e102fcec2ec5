package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import app.game.GameConfig;
import app.net.SmsGateway;

/**
 * The title menu: moving over the options, help and contact, the sound setting, the purchase
 * gate in front of a new game and a new game behind it (loading a save from the title is in MapPlayTest).
 */
public class TitleMenuTest {
	private static final int GREEN = 0x3CC83C, RED = 0xC83C3C, WHITE = 0xFFFFFF;

	@Test
	public void menuMovesOverSixOptionsAndSkipsLoadWithoutSave() throws Exception {
		GameCanvas game = title();
		assertEquals(1, game.listCursor);
		assertEquals(0x3CA03C, pixel(game, 120, 270)); // option 1's row in the button
		game.keyPressed(Phone.RIGHT);
		game.keyReleased(Phone.RIGHT);
		game.update(); // the frame loop paints while the next tick holds each flash 100 ms
		assertEquals(2, game.listCursor);
		assertEquals(0x9DACE3, pixel(game, 120, 270)); // option 2 highlighted
		game.tick();
		assertEquals(WHITE, pixel(game, 120, 270)); // then pressed
		game.tick();
		assertEquals(0x3C5AC8, pixel(game, 120, 270)); // then option 2's row
		Phone.press(game, '6');
		Phone.press(game, '6');
		Phone.press(game, '6');
		assertEquals(5, game.listCursor);
		Phone.press(game, Phone.RIGHT);
		assertEquals(1, game.listCursor); // past 5 back to 1, not to load
		Phone.press(game, '4');
		assertEquals(5, game.listCursor);
		// the arrows beside the button move one pixel each 100 ms
		int[] left = new int[3];
		for (int i = 0; i < 3; i++) {
			Thread.sleep(110);
			int[] row = screen(game);
			for (left[i] = 50; row[272 * GameConfig.screenWidth + left[i]] != WHITE && left[i] < 76; left[i]++)
				;
		}
		assertTrue(Arrays.toString(left), left[0] != left[1] && left[1] != left[2] && left[2] < 76);
	}

	@Test
	public void helpScrollsAndContactShowsThenRightSoftKeyReturns() throws Exception {
		GameCanvas game = title();
		Phone.press(game, Phone.RIGHT);
		Phone.press(game, Phone.RIGHT);
		Phone.press(game, Phone.FIRE);
		assertEquals(GameCanvas.STATE_HELP, game.state);
		int[] top = screen(game);
		Phone.press(game, Phone.UP); // already at the first line
		assertArrayEquals(top, screen(game));
		Phone.press(game, '8');
		assertFalse(Arrays.equals(top, screen(game)));
		Phone.press(game, '2');
		assertArrayEquals(top, screen(game));
		Phone.press(game, Phone.SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_MENU, game.state);

		Phone.press(game, Phone.RIGHT);
		Phone.press(game, '5');
		assertEquals(GameCanvas.STATE_CONTACT, game.state);
		int[] contact = screen(game);
		assertFalse(Arrays.equals(top, contact));
		Phone.press(game, Phone.DOWN); // two lines: nothing to scroll
		assertArrayEquals(contact, screen(game));
		Phone.press(game, Phone.SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_MENU, game.state);
		assertEquals(4, game.listCursor);
	}

	@Test
	public void soundSettingTogglesMusicAndItsIcon() throws Exception {
		GameCanvas game = title();
		Phone.press(game, Phone.RIGHT);
		Phone.press(game, Phone.FIRE);
		assertEquals(GameCanvas.STATE_SOUND_SETTINGS, game.state);
		assertTrue(game.soundPlayer.enabled);
		assertEquals(GREEN, pixel(game, 165, 160));
		Phone.press(game, '5');
		assertFalse(game.soundPlayer.enabled);
		assertEquals(RED, pixel(game, 165, 160));
		Phone.press(game, Phone.SOFT_LEFT);
		assertTrue(game.soundPlayer.enabled);
		assertEquals(GREEN, pixel(game, 165, 160));
		Phone.press(game, Phone.SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_MENU, game.state);
	}

	@Test
	public void unpaidSendFailsAndConfirmGoesBackToTheOffer() throws Exception {
		GameCanvas game = title();
		Phone.press(game, Phone.FIRE);
		assertEquals(GameCanvas.STATE_DIALOG, game.state);
		assertTrue(shownText(game).startsWith("试炼之路即将开启"));
		assertTrue(inked(game, 0) && inked(game, 210)); // 发送 / 取消
		int[] offer = screen(game);
		Phone.press(game, Phone.DOWN); // the offer fits its box: it stays on its first line
		assertArrayEquals(offer, screen(game));

		SmsGateway.sending = true; // another send is running: no key is read
		Phone.press(game, Phone.SOFT_LEFT);
		Phone.press(game, Phone.SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_DIALOG, game.state);
		assertEquals(0, game.paymentPanel.phase);
		SmsGateway.sending = false;
		game.keys.clearKeys(); // the two presses still wait in the queue: drop them

		send(game);
		assertEquals("连接失败！此次操作未扣费！请返回上层界面重新开启。", shownText(game));
		assertTrue(inked(game, 0) && !inked(game, 210)); // only 确定
		assertEquals(0, game.paymentPanel.attempts[0]);
		Phone.press(game, Phone.SOFT_RIGHT); // no 取消 here
		assertEquals(GameCanvas.STATE_DIALOG, game.state);
		assertEquals("连接失败！此次操作未扣费！请返回上层界面重新开启。", shownText(game));
		Phone.press(game, Phone.SOFT_LEFT);
		assertEquals(0, game.paymentPanel.phase);
		assertTrue(shownText(game).startsWith("试炼之路即将开启"));
		assertTrue(inked(game, 210));
	}

	@Test
	public void paidStartLoadsMapOneWithLetterboxThenMothersDialog() throws Exception {
		GameCanvas game = paidNewGame();
		assertEquals("主场景", game.mapName);
		assertTrue(game.letterbox);
		assertNotNull(game.hero);
		assertNull(game.popup);
		assertEquals(11, Npc.liveCount);
		assertNotNull(game.findNpcByType((byte) 15)); // the mother
		Phone.press(game, Phone.FIRE); // no key while the letterbox runs
		assertNull(game.popup);
		for (int i = 0; i < 100 && game.letterbox; i++)
			Phone.frame(game);
		assertFalse(game.letterbox);
		assertEquals(0, game.letterboxHeight);
		assertNotNull(game.popup);
		assertEquals(1, game.popup.textId);
	}

	/** A fresh canvas at the title menu; the save and the paid counts deleted. */
	private static GameCanvas title() throws Exception {
		deleteStore("pupaClan");
		deleteStore("other");
		GameCanvas game = Phone.newGame();
		Phone.until(game, GameCanvas.STATE_MENU, 300);
		assertEquals(GameCanvas.STATE_MENU, game.state);
		return game;
	}

	/** Start, two paid sends, 确定 back to the menu, start again: map 1 is loaded. */
	private static GameCanvas paidNewGame() throws Exception {
		GameCanvas game = title();
		Phone.press(game, Phone.FIRE);
		SmsGateway.paidForTest = true;
		try {
			send(game);
			assertEquals(GameCanvas.STATE_DIALOG, game.state);
			assertTrue(shownText(game).startsWith("已经发送第1条短信，还需发送1条扣费短信。"));
			send(game);
		} finally {
			SmsGateway.paidForTest = false;
		}
		assertEquals("恭喜您，付费成功，后续关卡已激活。", shownText(game));
		Phone.press(game, Phone.SOFT_LEFT);
		assertEquals(GameCanvas.STATE_MENU, game.state);
		Phone.press(game, Phone.FIRE);
		Phone.until(game, GameCanvas.STATE_PLAYING, 5);
		assertEquals(GameCanvas.STATE_PLAYING, game.state);
		return game;
	}

	/** 发送, then frames until the panel's thread has answered and a paint has shown it. */
	private static void send(GameCanvas game) throws Exception {
		Phone.press(game, Phone.SOFT_LEFT);
		for (int i = 0; i < 200 && !game.paymentPanel.idle; i++) {
			Thread.sleep(5);
			Phone.frame(game);
		}
		assertTrue(game.paymentPanel.idle);
	}

	private static void deleteStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}

	private static String shownText(GameCanvas game) throws Exception {
		Field dialog = PaymentPanel.class.getDeclaredField("dialog");
		dialog.setAccessible(true);
		Field text = MessageDialog.class.getDeclaredField("text");
		text.setAccessible(true);
		return (String) text.get(dialog.get(game.paymentPanel));
	}

	private static int[] screen(GameCanvas game) {
		Image image = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		game.render(image.getGraphics());
		return pixels(image);
	}

	private static int pixel(GameCanvas game, int x, int y) {
		return screen(game)[y * GameConfig.screenWidth + x] & 0xFFFFFF;
	}

	/** Whether the soft-key label corner starting at x (30 x 14 at the bottom) holds any ink. */
	private static boolean inked(GameCanvas game, int x) {
		int[] screen = screen(game);
		for (int y = 306; y < GameConfig.screenHeight; y++)
			for (int i = x; i < x + 30; i++)
				if (screen[y * GameConfig.screenWidth + i] != WHITE)
					return true;
		return false;
	}

	private static int[] pixels(Image image) {
		int[] rgb = new int[GameConfig.screenWidth * GameConfig.screenHeight];
		image.getRGB(rgb, 0, GameConfig.screenWidth, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		for (int i = 0; i < rgb.length; i++)
			rgb[i] &= 0xFFFFFF;
		return rgb;
	}
}
