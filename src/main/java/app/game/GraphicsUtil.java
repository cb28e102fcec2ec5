package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtil {

	/**
	 * Halving with >>1 centres the image; a 240-wide screen and a 100-wide image give x = 120 - 50
	 * = 70. The clip is narrowed to the image rectangle.
	 */
	public static final void drawCentered(Graphics g, Image image) {
		g.setClip((GameConfig.screenWidth>>1)-(image.getWidth()>>1), (GameConfig.screenHeight>>1)-(image.getHeight()>>1), image.getWidth(), image.getHeight());
		g.drawImage(image, (GameConfig.screenWidth>>1)-(image.getWidth()>>1), (GameConfig.screenHeight>>1)-(image.getHeight()>>1), Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * Clips to width x height at (x, y). Drawing at (x-srcX, y-srcY) shows the image region that
	 * starts at (srcX, srcY) at (x, y).
	 */
	public static final void drawImageClipped(Graphics g, Image image, int x, int y, int width, int height, int srcX, int srcY) {
		g.setClip(x, y, width, height);
		g.drawImage(image, x-srcX, y-srcY, Graphics.TOP|Graphics.LEFT);
	}

	public static final void drawText(Graphics g, String str, int x, int y) {
		// Earlier image draws leave a narrow clip, so each text helper first resets the clip to
		// the whole screen.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawString(str, x, y, Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * Centres the text in a width x height box at (x, y). A 100-wide box and a 40-wide string put
	 * the text at x + 50 - 20 = x + 30.
	 */
	public static final void drawTextCentered(Graphics g, String str, int x, int y, int width, int height) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawString(str, x+((width>>1)-(g.getFont().stringWidth(str)>>1)), y+((height>>1)-(g.getFont().getHeight()>>1)), Graphics.TOP|Graphics.LEFT);
	}

	public static final void drawTextVCentered(Graphics g, String str, int x, int y, int height) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawString(str, x, y+(((height>>1)-(g.getFont().getHeight()>>1))), Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * right is the right edge, and the text is centred vertically in a box of the given height.
	 */
	public static final void drawTextAnchored(Graphics g, String str, int right, int y, int height) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawString(str, right-g.getFont().stringWidth(str), y+((height>>1)-(g.getFont().getHeight()>>1)), Graphics.TOP|Graphics.LEFT);
	}

	public static final void fillScreen(Graphics g, int color) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(color);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}
}
