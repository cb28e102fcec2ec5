package engine.anim.core;

import javax.microedition.lcdui.Image;

/**
 * A loaded .anu file. pages[p] holds the image slots of page p. actions[a][f] is frame f of action
 * a: ticks, dx, dy, then seven values per piece: page, sx, sy, w, h, ox, oy.
 */
public class PageFont
{
	Image[][] pages;
	short[][][] actions;
}
