package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Start-up: MicroEmulator starts pupaClan_midlet, whose own frame thread plays the intro and
 * reaches the title menu. The 90-px cloud placeholder starts at x 240 and moves 15 px a frame, so
 * its right edge lands exactly on 0.
 */
public class StartTest {
	@Test
	public void midletPlaysIntroToTitleMenuWithCursorOnStart() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "unnamed.pupaClan_midlet" });
		pupaClan_midlet midlet = (pupaClan_midlet) MIDletBridge.getCurrentMIDlet();
		GameCanvas game = midlet.canvas;
		assertEquals(GameCanvas.STATE_INTRO, game.state);
		long start = System.currentTimeMillis();
		while (game.state != GameCanvas.STATE_MENU && System.currentTimeMillis() - start < 20000)
			Thread.sleep(20);
		assertEquals(GameCanvas.STATE_MENU, game.state);
		assertEquals(1, game.listCursor);
		assertTrue(javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent() == game);
	}
}
