package unnamed;

import java.util.Vector;

import app.game.GameConfig;
import app.game.GameUtil;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box between (left, top) and (right, bottom). The text is wrapped to the box width and
 * drawn from the scroll line down, as many whole lines as fit, in the colour set on the Graphics.
 */
public class MessageDialog
{
	public static Font font = GameConfig.defaultFont;
	/**
	 * Height of the soft-key bar the owner draws below the box.
	 */
	public static int barHeight = font.getHeight();
	private String text;
	private Vector lines;
	private int left, top, right, bottom, screenWidth, screenHeight, scroll;
	private boolean framed, hidden;

	public MessageDialog(String text, int left, int top, int right, int bottom, boolean framed, int screenWidth, int screenHeight)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.framed = framed;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		setText(text);
	}

	/**
	 * Shows the text from its first line; null shows an empty box.
	 */
	public void setText(String text)
	{
		this.text = text;
		scroll = 0;
		hidden = false;
		refresh();
	}

	/**
	 * Wraps the text again.
	 */
	public void refresh()
	{
		lines = text == null ? new Vector() : GameUtil.wrapText(text, font, right - left, "");
	}

	/**
	 * Moves the first shown line by delta, kept between the first line and the last full box.
	 */
	public void setScroll(int delta)
	{
		scroll += delta;
		if (scroll > lines.size() - (bottom - top) / font.getHeight())
			scroll = lines.size() - (bottom - top) / font.getHeight();
		if (scroll < 0)
			scroll = 0;
	}

	public void hide()
	{
		hidden = true;
	}

	public void paint(Graphics g)
	{
		if (hidden)
			return;
		g.setFont(font);
		if (framed)
			g.drawRect(left - 1, top - 1, right - left + 1, bottom - top + 1);
		g.setClip(left, top, right - left, bottom - top);
		for (int i = scroll, y = top; i < lines.size() && y + font.getHeight() <= bottom; i++, y += font.getHeight())
			g.drawString((String) lines.elementAt(i), left, y, Graphics.TOP | Graphics.LEFT);
		// The owner draws its soft-key labels outside the box afterwards.
		g.setClip(0, 0, screenWidth, screenHeight);
	}
}
