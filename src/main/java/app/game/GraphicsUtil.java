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
	 * x1 and y1 are the clip width and height, not corners. Drawing at (x0-w, y0-h) shows the
	 * image region that starts at (w, h) at (x0, y0).
	 */
	public static final void drawImageClipped(Graphics g, Image image, int x0, int y0, int x1, int y1, int w, int h) {
		g.setClip(x0, y0, x1, y1);
		g.drawImage(image, x0-w, y0-h, Graphics.TOP|Graphics.LEFT);
	}

	public static final void drawText(Graphics g, String str, int x, int y) {
		// Earlier image draws leave a narrow clip, so each text helper first resets the clip to
		// the whole screen.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawString(str, x, y, Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * x1 and y1 are the box width and height. A 100-wide box and a 40-wide string put the text at
	 * x0 + 50 - 20 = x0 + 30.
	 */
	public static final void drawTextCentered(Graphics g, String str, int x0, int y0, int x1, int y1) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawString(str, x0+((x1>>1)-(g.getFont().stringWidth(str)>>1)), y0+((y1>>1)-(g.getFont().getHeight()>>1)), Graphics.TOP|Graphics.LEFT);
	}

	public static final void drawTextVCentered(Graphics g, String str, int x0, int y0, int y1) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawString(str, x0, y0+(((y1>>1)-(g.getFont().getHeight()>>1))), Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * x0 is the right edge, and the text is centred vertically in a box of height y1.
	 */
	public static final void drawTextAnchored(Graphics g, String str, int x0, int y0, int y1) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawString(str, x0-g.getFont().stringWidth(str), y0+((y1>>1)-(g.getFont().getHeight()>>1)), Graphics.TOP|Graphics.LEFT);
	}

	public static final void fillScreen(Graphics g, int color) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(color);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}
}
