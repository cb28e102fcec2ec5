/*
 * Draws a message centred over a background image until more than 900 ms after the latest show;
 * the timeout is checked only in paint, so hiding waits for a paint call.
 */
package app.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class AlertBox
{
	private Stopwatch timer = new Stopwatch();
	private Font font;
	private int red, green, blue;
	private String message = "";

  public boolean visible;
  
	public void setFont(Font font)
	{
		this.font = font;
	}
	
	public void setColor(int red, int green, int blue)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
	
	public void show(String message)
	{
		this.message = message;
		visible = true;
		
		timer.start();
	}
	
	public void paint(Graphics g)
	{
		if (visible)
		{
			int x, y;
			
			g.setFont(font);
			// Halving both sizes centres the text; the width comes from the font set just before.
			x = (GameConfig.screenWidth >> 1) - (g.getFont().stringWidth(message) >> 1);
			y = (GameConfig.screenHeight >> 1) - (g.getFont().getHeight() >> 1);
			
			GraphicsUtil.drawCentered(g, GameUtil.getCachedImage("/game/alert.bin"));
			g.setColor(red, green, blue);
			GraphicsUtil.drawText(g, message, x, y);
			
			if (timer.hasElapsed(900))
				visible = false;
		}
	}
}
