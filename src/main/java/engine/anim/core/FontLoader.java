package engine.anim.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/**
 * Reads .anu files: u8 pages, u8 actions, then per action u8 frames, then per frame u8 ticks,
 * s8 dx, s8 dy, u8 pieces, then per piece u8 page and s16 sx, sy, w, h, ox, oy.
 */
public class FontLoader
{
	private static Hashtable cache = new Hashtable();

	/**
	 * With useCache, a path loaded before returns the same PageFont. A missing or short file
	 * throws.
	 */
	public static PageFont load(String path, boolean useCache, ImageProvider provider) throws IOException
	{
		PageFont font = useCache ? (PageFont) cache.get(path) : null;
		if (font != null)
			return font;
		DataInputStream in = new DataInputStream(FontLoader.class.getResourceAsStream(path));
		try
		{
			font = new PageFont();
			font.pages = new Image[in.readUnsignedByte()][];
			font.actions = new short[in.readUnsignedByte()][][];
			for (int a = 0; a < font.actions.length; a++)
			{
				short[][] frames = font.actions[a] = new short[in.readUnsignedByte()][];
				for (int f = 0; f < frames.length; f++)
				{
					int ticks = in.readUnsignedByte(), dx = in.readByte(), dy = in.readByte();
					short[] frame = frames[f] = new short[3 + 7 * in.readUnsignedByte()];
					frame[0] = (short) ticks;
					frame[1] = (short) dx;
					frame[2] = (short) dy;
					for (int i = 3; i < frame.length; i += 7)
					{
						frame[i] = (short) in.readUnsignedByte();
						for (int j = 1; j < 7; j++)
							frame[i + j] = in.readShort();
					}
				}
			}
		}
		finally
		{
			in.close();
		}
		for (int p = 0; p < font.pages.length; p++)
			font.pages[p] = provider.loadImages(path, p, 0);
		if (useCache)
			cache.put(path, font);
		return font;
	}
}
