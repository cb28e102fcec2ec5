/*
 * Loads a font asset into an animator placed at x,y with a set action and start frame, then lets
 * callers tick it, test for its final frame and draw it full-screen.
 */
package unnamed;

import engine.anim.core.AnuAnimator;
import engine.anim.core.FontLoader;
import engine.anim.core.PageFont;
import app.game.GameConfig;
import javax.microedition.lcdui.Graphics;

public class PagedView
{
	public static final byte NONE = -1;
	public static final byte FIRST = 0;
	PageFont font = null;
	AnuAnimator view = null;
	public GameCanvas host;
	public byte action;
	
	public PagedView(GameCanvas host, String asset, int action, int x, int y, boolean useCache, int frame)
	{
		// If loading throws, the trace is printed and construction still returns, so later calls
		// rely on view having been set.
		try
		{
			this.host = host;
			this.action = (byte)action;
			font = FontLoader.load(asset, useCache, AnuImageLoader.getInstance());
			view = new AnuAnimator(font, x, y);
			view.setAction(this.action);
			view.setFrame(frame);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void advance()
	{
		view.tick();
	}
	
	public boolean isAtLastPage()
	{
		// Frames are counted from zero, so the last index is getFrameCount() minus one.
		return view.getFrameIndex() == view.getFrameCount() - 1;
	}
	
	public void paint(Graphics g)
	{
		// Resets the clip to the whole screen so an earlier clip cannot crop the view.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		view.paint(g);
	}

}
