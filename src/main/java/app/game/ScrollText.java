package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to a box, shown from a first line that scrollUp and scrollDown move one line at a
 * time.
 */
public class ScrollText
{
	private Vector lines;
	private Font font;
	private int width, height, top;
	// -1 until setColor: the text then takes the colour already set on the Graphics.
	private int color = -1;

	public ScrollText(String text, Font font, int width, int height)
	{
		this.font = font;
		this.width = width;
		this.height = height;
		lines = GameUtil.wrapText(text, font, width, "");
	}

	public void setColor(int red, int green, int blue)
	{
		color = (red << 16) | (green << 8) | blue;
	}

	public void scrollUp()
	{
		if (top > 0)
			top--;
	}

	public void scrollDown()
	{
		// Stops once the last line is in the box.
		if (top + height / font.getHeight() < lines.size())
			top++;
	}

	public void draw(Graphics g, int x, int y)
	{
		g.setFont(font);
		if (color >= 0)
			g.setColor(color);
		g.setClip(x, y, width, height);
		for (int i = top; i < lines.size() && (i - top + 1) * font.getHeight() <= height; i++)
			g.drawString((String) lines.elementAt(i), x, y + (i - top) * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}
}
