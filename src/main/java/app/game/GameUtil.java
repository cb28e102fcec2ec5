/*
 * Static helpers shared by the game: frame sleeps, random numbers and picks, image and resource
 * loading, and text splitting. All random calls draw from one shared Random, and getCachedImage
 * keeps each loaded image in one static table keyed by path. Loading failures come back as
 * RuntimeException, so callers need no checked-exception handling. readLines splits a text
 * resource into lines, while wrapText splits a string to fit a pixel width for the dialog and
 * scroll-text boxes.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameUtil
{
	private static final Random random = new Random();
	/**
	 * Entries are only ever added, in getCachedImage, so a cached image stays for the life of the
	 * class.
	 */
	private static final Hashtable imageCache = new Hashtable();

	public static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
		}
	}

	public static int absValue(int value)
	{
		// Integer.MIN_VALUE comes back unchanged, because its negation overflows to itself.
		return value < 0 ? -value : value;
	}

	/**
	 * From lo up to hi - 1; when hi is not above lo the answer is lo.
	 */
	public static int randomInt(int lo, int hi)
	{
		return hi <= lo ? lo : lo + random.nextInt(hi - lo);
	}

	public static long randomLong(long lo, long hi)
	{
		// The unsigned shift clears the sign bit, so the remainder is never negative; with lo 5
		// and hi 15 the result is 5 to 14.
		return hi <= lo ? lo : lo + (random.nextLong() >>> 1) % (hi - lo);
	}

	public static int randomPickPair(int a, int b)
	{
		return randomInt(0, 2) == 0 ? a : b;
	}

	public static int randomPickTriple(int a, int b, int c)
	{
		// a wins one time in three, and then b or c splits the other two thirds, so each wins one
		// time in three; randomPickQuad gives each of its four a quarter the same way.
		return randomInt(0, 3) == 0 ? a : randomPickPair(b, c);
	}

	public static int randomPickQuad(int a, int b, int c, int d)
	{
		return randomInt(0, 4) == 0 ? a : randomPickTriple(b, c, d);
	}

	public static Image loadImage(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (IOException e)
		{
			throw new RuntimeException("cannot load " + path + ": " + e);
		}
	}

	/**
	 * Loads each path once and keeps the image.
	 */
	public static Image getCachedImage(String path)
	{
		Image image = (Image) imageCache.get(path);
		if (image == null)
		{
			image = loadImage(path);
			imageCache.put(path, image);
		}
		return image;
	}

	public static DataInputStream openDataStream(String path)
	{
		return new DataInputStream(GameUtil.class.getResourceAsStream(path));
	}

	/**
	 * One entry per non-empty line of the text resource.
	 */
	public static String[] readLines(String path, String encoding)
	{
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		try
		{
			InputStream in = GameUtil.class.getResourceAsStream(path);
			InputStreamReader reader = new InputStreamReader(in, encoding);
			// Characters are read one at a time; '\r' is dropped so CRLF files split the same way
			// as LF files, and blank lines add nothing.
			for (int c = reader.read(); ; c = reader.read())
			{
				if (c == -1 || c == '\n')
				{
					if (line.length() > 0)
						lines.addElement(line.toString());
					line.setLength(0);
					if (c == -1)
						break;
				}
				else if (c != '\r')
					line.append((char) c);
			}
			reader.close();
		}
		catch (IOException e)
		{
			throw new RuntimeException("cannot read " + path + ": " + e);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Breaks text into lines no wider than width, at a newline, or after one of breakChars when a
	 * line is full ("" lets a line break anywhere). There is always at least one line.
	 */
	public static Vector wrapText(String text, Font font, int width, String breakChars)
	{
		Vector lines = new Vector();
		int start = 0, cut = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\n')
			{
				lines.addElement(text.substring(start, i));
				start = i + 1;
				continue;
			}
			// The i > start test keeps at least one character on every line, even when a single
			// character is wider than width.
			if (i > start && font.substringWidth(text, start, i + 1 - start) > width)
			{
				// cut is the index just past the last break character; with a break earlier on
				// this line the text goes back to it, otherwise the line ends before character i.
				int end = cut > start ? cut : i;
				lines.addElement(text.substring(start, end));
				start = end;
			}
			if (breakChars.length() == 0 || breakChars.indexOf(c) >= 0)
				cut = i + 1;
		}
		// Empty text still yields one empty line, while a trailing newline adds no extra empty
		// line.
		if (start < text.length() || lines.isEmpty())
			lines.addElement(text.substring(start));
		return lines;
	}
}
