package engine.anim.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays the actions of a PageFont. Each frame lasts its ticks count of tick calls and moves the
 * listener (or the fixed position) by its step when entered. Loop count 0 repeats an action
 * forever; any other count (-1 by default) plays it once, holds the last frame and then calls
 * listener.advance() on every tick until the action changes.
 */
public class AnuAnimator
{
	private PageFont font;
	private AnimationListener listener;
	private int x, y;
	private int action, frame = -1, wait, loopCount = -1;

	public AnuAnimator(PageFont font, AnimationListener listener)
	{
		this.font = font;
		this.listener = listener;
	}

	public AnuAnimator(PageFont font, int x, int y)
	{
		this.font = font;
		this.x = x;
		this.y = y;
	}

	/**
	 * Restarts the action from before its first frame, even when it is already playing.
	 */
	public void setAction(int action)
	{
		this.action = action;
		setFrame(-1);
	}

	/**
	 * -1 is before the first frame: the next tick shows frame 0.
	 */
	public void setFrame(int frame)
	{
		this.frame = frame;
		wait = 0;
	}

	public void setLoopCount(int loopCount)
	{
		this.loopCount = loopCount;
	}

	public void tick()
	{
		if (font == null)
			return;
		short[][] frames = font.actions[action];
		if (frame >= 0 && ++wait < frames[frame][0])
			return;
		if (frame < frames.length - 1 || loopCount == 0)
		{
			frame = (frame + 1) % frames.length;
			wait = 0;
			if (listener != null)
				listener.translate(frames[frame][1], frames[frame][2]);
			else
			{
				x += frames[frame][1];
				y += frames[frame][2];
			}
		}
		else if (listener != null)
			listener.advance();
	}

	/**
	 * Draws the current frame (frame 0 before the first tick) from the image slot the listener
	 * names; a mirrored slot takes each piece from the mirrored place on its sheet.
	 */
	public void paint(Graphics g)
	{
		if (font == null)
			return;
		int kind = listener == null ? 0 : listener.getKind();
		int px = listener == null ? x : listener.getScreenX();
		int py = listener == null ? y : listener.getScreenY();
		short[] f = font.actions[action][frame < 0 ? 0 : frame];
		for (int i = 3; i < f.length; i += 7)
		{
			Image img = font.pages[f[i]][kind];
			int sx = kind == 1 ? img.getWidth() - f[i + 1] - f[i + 3] : f[i + 1];
			int sy = kind == 2 ? img.getHeight() - f[i + 2] - f[i + 4] : f[i + 2];
			g.drawRegion(img, sx, sy, f[i + 3], f[i + 4], 0, px + f[i + 5], py + f[i + 6], Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * The current action.
	 */
	public int getFrame()
	{
		return action;
	}

	/**
	 * The frame inside the current action, -1 before the first tick.
	 */
	public int getFrameIndex()
	{
		return frame;
	}

	public int getFrameCount()
	{
		return font == null ? 0 : font.actions[action].length;
	}
}
