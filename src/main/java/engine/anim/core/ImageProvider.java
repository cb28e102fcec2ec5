package engine.anim.core;

import javax.microedition.lcdui.Image;

/**
 * Supplies the images of one page of an animation file: slot 0 plain, 1 mirrored, 2 mirrored and
 * rotated by 180 degrees.
 */
public interface ImageProvider
{
	public Image[] loadImages(String file, int page, int mode);
}
