package unnamed;

import app.text.render.FontLoader;
import app.text.render.PageFont;
import app.text.render.TextPager;
import app.game.GameConfig;
import javax.microedition.lcdui.Graphics;

public class PagedView
{
	public static final byte NONE = -1;
	public static final byte FIRST = 0;
	PageFont font = null;
	TextPager view = null;
	public Game host;
	public byte mode;
	
	public PagedView(Game host, String asset, int paginationMode, int x, int y, boolean useCache, int page)
	{
		// Any load failure is only printed, so font and view can stay null after construction.
		try
		{
			this.host = host;
			this.mode = (byte)paginationMode;
			font = FontLoader.load(asset, useCache, Settings.current());
			view = new TextPager(font, x, y);
			view.setMode(mode);
			view.setPage(page);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void advance()
	{
		view.next();
	}
	
	public boolean isAtLastPage()
	{
		// Pages are counted from zero, so the last index is pageCount minus one.
		return view.currentPage() == view.pageCount() - 1;
	}
	
	public void paint(Graphics g)
	{
		// The clip is reset to the full screen so an earlier narrower clip cannot cut off the
		// text.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		view.draw(g);
	}

}
