package app.game;

import javax.microedition.lcdui.Font;

/**
 * The game draws a fixed 240x320 screen.
 */
public class GameConfig
{
	public static final int screenWidth = 240;
	public static final int screenHeight = 320;
	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
}
