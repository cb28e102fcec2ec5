package unnamed;

/**
 * One piece of equipment, fixed by its type 0 to 18. Slot 3 is the weapon (attack) and slot 1 the
 * armour (defence); buying one of those replaces the piece in the same slot. The guards 16, 17 and
 * 18 stop poison, confusion and paralysis and sit in slot 2, which is never replaced. Each shop
 * tier sells two weapons and two armours: 4, 5, 6, 0, then 7, 8, 9, 1 and so on.
 */
public class ItemType
{
	private static final String[] NAMES = {"皮衣", "皮甲", "铜甲", "钢甲",
		"木棒", "石斧", "草衣", "骨矛", "铜刀", "藤甲",
		"铁斧", "铁剑", "骨甲", "钢刀", "钢剑", "铁甲",
		"避毒符", "清心符", "活血符"};
	private static final byte[] SLOTS = {1, 1, 1, 1, 3, 3, 1, 3, 3, 1, 3, 3, 1, 3, 3, 1, 2, 2, 2};
	private static final int[] PRICES = {120, 800, 3500, 10000, 60, 150, 50, 600, 1000, 500, 3000, 4500, 2500, 9000, 12000, 8000, 300, 300, 300};
	// The attack of a weapon or the defence of an armour.
	private static final int[] VALUES = {4, 9, 19, 35, 3, 6, 2, 12, 18, 6, 28, 38, 14, 55, 70, 28, 0, 0, 0};
	private static final String[] GUARDS = {"防止中毒状态", "防止混沌状态", "防止麻痹状态"};
	private byte type;

	public ItemType(byte type)
	{
		this.type = type;
	}

	public byte getType()
	{
		return type;
	}

	public int getSlot()
	{
		return SLOTS[type];
	}

	public int getPrice()
	{
		return PRICES[type];
	}

	public String getName()
	{
		return NAMES[type];
	}

	public String getDescription()
	{
		if (type >= 16)
			return GUARDS[type - 16];
		return "增加" + VALUES[type] + (SLOTS[type] == 3 ? "点攻击" : "点防御");
	}

	public int getAttack()
	{
		return SLOTS[type] == 3 ? VALUES[type] : 0;
	}

	public int getDefense()
	{
		return SLOTS[type] == 1 ? VALUES[type] : 0;
	}
}
