/*
 * Runs a fixed-pace game loop on a full-screen canvas: each pass calls update then tick, pads the
 * frame to 40 ms and requests a repaint. paint hands render an offscreen buffer's Graphics when a
 * buffer is set, otherwise the screen's, and key events go to the shared KeyState.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseCanvas extends Canvas implements Runnable
{
	public KeyState keys = new KeyState();
	private final byte frameDelay = 40;
	private long frameStart, frameEnd;
	
	private Image buffer;
	private Graphics screenGraphics;
	
	public BaseCanvas()
	{
			setFullScreenMode(true);
	}

	public void run()
	{
		while (true)
		{
			frameStart = System.currentTimeMillis();
			
			update();
			tick();

			frameEnd = System.currentTimeMillis();
			
			// A frame whose work took 15 ms sleeps 25; slower frames do not sleep.
			if (frameEnd - frameStart < frameDelay)
				GameUtil.sleep(frameDelay - (frameEnd - frameStart));

			repaint();
		}
	}

	public void paint(Graphics g)
	{
		Graphics bg = null;
		
		screenGraphics = g;
		
		if (buffer != null)
			bg = buffer.getGraphics();
		else
			bg = screenGraphics;
		
		render(bg);

		if (bg != screenGraphics)
			screenGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public abstract void update();
	public abstract void tick();
	public abstract void render(Graphics g);
	
	public void keyPressed(int keyCode)
	{
		keys.pushKey(keyCode);
	}
	
	public void keyReleased(int keyCode)
	{
		keys.releaseKey(keyCode);
	}
}
