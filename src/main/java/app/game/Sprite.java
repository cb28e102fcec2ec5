/*
 * Base for game objects that sit in a doubly linked list through prev and next, each carrying a
 * byte type code, a position and a size. The static checks group the codes into ranges and sets,
 * subclasses supply paint and update, and collidesWith tests box overlap between two sprites.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite
{
	private Sprite prev, next;

	/**
	 * Codes are stored in a byte, so any new one must stay at or below 127; numbers skipped in
	 * this list have no constant.
	 */
	public static final byte TYPE_1 = 1;
	public static final byte TYPE_2 = 2;
	public static final byte TYPE_5 = 5;
	public static final byte TYPE_6 = 6;
	public static final byte TYPE_7 = 7;
	public static final byte TYPE_8 = 8;
	public static final byte TYPE_9 = 9;
	public static final byte TYPE_10 = 10;
	public static final byte TYPE_11 = 11;
	public static final byte TYPE_12 = 12;
	public static final byte TYPE_13 = 13;
	public static final byte TYPE_14 = 14;
	public static final byte TYPE_15 = 15;
	public static final byte TYPE_16 = 16;
	public static final byte TYPE_17 = 17;
	public static final byte TYPE_18 = 18;
	public static final byte TYPE_19 = 19;
	public static final byte TYPE_20 = 20;
    public static final byte TYPE_30 = 30;
    public static final byte TYPE_31 = 31;
    public static final byte TYPE_32 = 32;
    public static final byte TYPE_33 = 33;
    public static final byte TYPE_34 = 34;
    public static final byte TYPE_35 = 35;
	public static final byte TYPE_36 = 36;
    public static final byte TYPE_37 = 37;
	public static final byte TYPE_38 = 38;
    public static final byte TYPE_39 = 39;
    public static final byte TYPE_40 = 40;
    public static final byte TYPE_41 = 41;
	public static final byte TYPE_42 = 42;
    public static final byte TYPE_43 = 43;
	public static final byte TYPE_44 = 44;
    public static final byte TYPE_45 = 45;
    public static final byte TYPE_46 = 46;
    public static final byte TYPE_47 = 47;
	public static final byte TYPE_48 = 48;
    public static final byte TYPE_49 = 49;
    public static final byte TYPE_50 = 50;
    public static final byte TYPE_51 = 51;
    public static final byte TYPE_52 = 52;
    public static final byte TYPE_53 = 53;
	public static final byte TYPE_54 = 54;
	public static final byte TYPE_60 = 60;
	public static final byte TYPE_61 = 61;
    public static final byte TYPE_101 = 101;
    public static final byte TYPE_102 = 102;
    public static final byte TYPE_103 = 103;
    public static final byte TYPE_104 = 104;
    public static final byte TYPE_105 = 105;
    public static final byte TYPE_106 = 106;
    public static final byte TYPE_107 = 107;
    public static final byte TYPE_108 = 108;
    public static final byte TYPE_109 = 109;
    public static final byte TYPE_110 = 110;
    public static final byte TYPE_111 = 111;
    public static final byte TYPE_112 = 112;
    public static final byte TYPE_113 = 113;
	public static final byte TYPE_114 = 114;
	public static final byte TYPE_115 = 115;
	public static final byte TYPE_116 = 116;
	public static final byte TYPE_117 = 117;
	

	public byte type;
	public byte imageSlot;

	public int x, y, width, height;

	/**
	 * Bosses are exactly 52, 53 and 54; the bitwise | evaluates all three comparisons.
	 */
	public static final boolean isBossType(int type) {
		return ((type == TYPE_52) | (type == TYPE_53) | (type == TYPE_54));
	}
	
	public static final int getNpcPoolSize()
	{
		return 14;
	}
	
	public static final boolean isWanderingNpcType(int type)
	{
		// Only 5 to 10, 15 and 17 to 19; the NPC types 11 to 14, 16 and 20 stand still.
		return (type == TYPE_5 | type == TYPE_6 | type == TYPE_7 | type == TYPE_8 |
			type == TYPE_9 | type == TYPE_10 | type == TYPE_15 | type == TYPE_17 | type == TYPE_18 | type == TYPE_19);
	}
	
	public static final boolean isPropType(int type)
	{
		return (type >= TYPE_60 && type <= TYPE_61);
	}
	
	/**
	 * Covers every code from 5 to 20, wandering or not, so isWanderingNpcType picks a subset of
	 * it.
	 */
	public static final boolean isNpcType(int type)
	{
		return (type >= TYPE_5 && type <= TYPE_20);
	}
	
    /**
     * Warps take the whole 101 to 117 block, which overlaps no NPC, prop or boss code.
     */
    public static final boolean isWarpType(int type)
    {
        return (type >= TYPE_101 && type <= TYPE_117);
    }
	
	public final Sprite getPrev()
	{
		return prev;
	}
	
	public final Sprite getNext()
	{
		return next;
	}
	
	/**
	 * Only this sprite's link changes; the neighbour's matching link must be set separately, or
	 * walks in the two directions will disagree.
	 */
	public final void setPrev(Sprite prev)
	{
		this.prev = prev;
	}
	
	public final void setNext(Sprite next)
	{
		this.next = next;
	}
	
	public final int getType()
	{
		return type;
	}
	
	public final void setType(byte type)
	{
		this.type = type;
	}
	
	public abstract void paint(Graphics g);
	public abstract void update();
	
	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
	
	/**
	 * Strict comparisons on both axes, so boxes that only touch do not collide: a sprite at x 0
	 * with width 10 against one at x 10 fails 0 > 10 - 10. The non-short-circuit & evaluates all
	 * four tests, which has no side effects here.
	 */
	public final boolean collidesWith(Sprite sprite)
	{
		return (x > sprite.x - width & x < sprite.x + sprite.width & y > sprite.y - height & y < sprite.y + sprite.height);
	}
}
