package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import app.game.GameConfig;

/**
 * Test helper: boots MicroEmulator's headless device once (in-memory record stores), builds the
 * game canvas and plays it frame by frame from the test thread, with MicroEmulator key codes.
 */
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static {
		Headless.main(new String[] { "--rms", "memory" });
	}

	/** The canvas as pupaClan_midlet builds it, without the MIDlet's own frame thread. */
	public static GameCanvas newGame() {
		return new GameCanvas(null);
	}

	/** One frame of the loop in BaseCanvas.run, with a paint. */
	public static void frame(GameCanvas game) {
		game.update();
		game.tick();
		paint(game);
	}

	public static void frames(GameCanvas game, int count) {
		for (int i = 0; i < count; i++)
			frame(game);
	}

	/** A short press: the key goes down and up before the next frame reads it. */
	public static void press(GameCanvas game, int key) {
		game.keyPressed(key);
		game.keyReleased(key);
		frame(game);
	}

	/** Holds a key for the given number of frames. */
	public static void hold(GameCanvas game, int key, int count) {
		game.keyPressed(key);
		frames(game, count);
		game.keyReleased(key);
	}

	/** Lets the message bar's 900 ms run out, as a paint after that time does. */
	public static void waitMessage(GameCanvas game) {
		game.messageBar.visible = false;
	}

	private static Image screen;

	public static void paint(GameCanvas game) {
		if (screen == null)
			screen = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		game.render(screen.getGraphics());
	}

	/** Frames until the state is reached, at most limit of them. */
	public static void until(GameCanvas game, byte state, int limit) {
		for (int i = 0; i < limit && game.state != state; i++)
			frame(game);
	}

	/** Wins the open battle with the command bar's attack, the foe left at 1 HP; the result box's 2.5 s are skipped. */
	public static void winBattle(GameCanvas game) {
		game.enemy.hp = 1;
		for (int i = 0; i < 4 && game.battleMenuIndex != 0; i++)
			press(game, RIGHT);
		press(game, FIRE);
		press(game, FIRE);
		for (long end = System.currentTimeMillis() + 3000; !game.battleEnded && System.currentTimeMillis() < end;)
			frame(game);
		assertTrue(game.battleEnded);
		game.timer.startTime -= 2500;
		until(game, GameCanvas.STATE_PLAYING, 50);
		assertEquals(GameCanvas.STATE_PLAYING, game.state);
	}
}
