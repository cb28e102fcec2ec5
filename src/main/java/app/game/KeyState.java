package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Keys as the game numbers them: digits 0-9, 10 up, 11 down, 12 left, 13 right, 14 fire, 15 left
 * soft key, 16 right soft key. Presses queue up for pollKey, and a key counts as held until its
 * release. The UI thread pushes and releases while the game thread polls.
 */
public class KeyState
{
	private Vector queue = new Vector();
	private boolean[] held = new boolean[17];

	private static int toGameCode(int keyCode)
	{
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
			return keyCode - Canvas.KEY_NUM0;
		// -1 up, -2 down, -3 left, -4 right, -5 fire, -6 and -7 the soft keys become 10 to 16.
		if (keyCode <= -1 && keyCode >= -7)
			return 9 - keyCode;
		return -1;
	}

	public synchronized void pushKey(int keyCode)
	{
		int code = toGameCode(keyCode);
		if (code < 0)
			return;
		held[code] = true;
		queue.addElement(new Integer(code));
	}

	public synchronized void releaseKey(int keyCode)
	{
		int code = toGameCode(keyCode);
		if (code >= 0)
			held[code] = false;
	}

	/**
	 * The oldest queued key, or -1 when none is queued.
	 */
	public synchronized int pollKey()
	{
		if (queue.isEmpty())
			return -1;
		int code = ((Integer) queue.elementAt(0)).intValue();
		queue.removeElementAt(0);
		return code;
	}

	/**
	 * Empties the queue only; held keys stay held.
	 */
	public synchronized void clearKeys()
	{
		queue.removeAllElements();
	}

	public synchronized boolean isKeyPressed(int code)
	{
		return held[code];
	}
}
