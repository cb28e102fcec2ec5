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
	public byte mode;
	
	public PagedView(GameCanvas host, String asset, int paginationMode, int x, int y, boolean useCache, int page)
	{
		// Any load failure is only printed, so font and view can stay null after construction.
		try
		{
			this.host = host;
			this.mode = (byte)paginationMode;
			font = FontLoader.load(asset, useCache, AnuImageLoader.getInstance());
			view = new AnuAnimator(font, x, y);
			view.setAction(mode);
			view.setFrame(page);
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
		// Pages are counted from zero, so the last index is pageCount minus one.
		return view.getFrameIndex() == view.getFrameCount() - 1;
	}
	
	public void paint(Graphics g)
	{
		// The clip is reset to the full screen so an earlier narrower clip cannot cut off the
		// text.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		view.paint(g);
	}

}
