package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Leaving from the title: the exit option and cancelling the new-game offer end the MIDlet, which
 * MicroEmulator then replaces with its launcher. Runs the real MIDlet and its own frame thread.
 */
public class TitleExitTest {
	@Test
	public void exitOptionEndsTheMidlet() throws Exception {
		pupaClan_midlet midlet = startAtTitle();
		GameCanvas game = midlet.canvas;
		key(game, Phone.LEFT); // from start over the edge to exit (no save: load is skipped)
		waitFor(game, 5);
		assertSame(midlet, MIDletBridge.getCurrentMIDlet());
		key(game, Phone.FIRE);
		assertEnded(midlet);
	}

	@Test
	public void cancellingTheNewGameOfferEndsTheMidlet() throws Exception {
		pupaClan_midlet midlet = startAtTitle();
		GameCanvas game = midlet.canvas;
		key(game, Phone.FIRE);
		while (game.state != GameCanvas.STATE_DIALOG)
			Thread.sleep(20);
		key(game, Phone.SOFT_RIGHT);
		assertEnded(midlet);
	}

	private static pupaClan_midlet startAtTitle() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "unnamed.pupaClan_midlet" });
		pupaClan_midlet midlet = (pupaClan_midlet) MIDletBridge.getCurrentMIDlet();
		long start = System.currentTimeMillis();
		while (midlet.canvas.state != GameCanvas.STATE_MENU && System.currentTimeMillis() - start < 20000)
			Thread.sleep(20);
		assertEquals(GameCanvas.STATE_MENU, midlet.canvas.state);
		assertEquals(1, midlet.canvas.listCursor);
		return midlet;
	}

	private static void key(GameCanvas game, int code) {
		game.keyPressed(code);
		game.keyReleased(code);
	}

	private static void waitFor(GameCanvas game, int cursor) throws Exception {
		for (int i = 0; i < 100 && game.listCursor != cursor; i++)
			Thread.sleep(20);
		assertEquals(cursor, game.listCursor);
	}

	private static void assertEnded(pupaClan_midlet midlet) throws Exception {
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
			Thread.sleep(20);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
