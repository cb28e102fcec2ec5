/*
 * Describes one stack of a consumable item. The type fixes the name, description, price and healHp
 * or healMp amount, and whether the item restores or cures. Every value except count is set once
 * by the constructor's switch on type, while count can change later through setCount. isRecovery
 * picks out the three types that restore healHp, and isEssence the three that restore healMp.
 */
package unnamed;

public class Medicine
{
    public static final int MAX_STACK = 99;
    private String name;
    private byte type;
    private byte category;
    private int healHp;
    private int healMp;
    /**
     * Types 0 to 5 get CATEGORY_RESTORE and types 6 to 9 get CATEGORY_CURE. No type uses category
     * 1.
     */
    public static final byte CATEGORY_RESTORE = 0;
    public static final byte CATEGORY_CURE = 2;
    public static final byte TYPE_HERB = 0;
    public static final byte TYPE_RESTORE_PILL = 1;
    public static final byte TYPE_POTION = 2;
    public static final byte TYPE_ESSENCE_GRASS = 3;
    public static final byte TYPE_ESSENCE_LIQUID = 4;
    public static final byte TYPE_ESSENCE_WATER = 5;
    public static final byte TYPE_ANTIDOTE = 6;
    public static final byte TYPE_CLEAR_MIND = 7;
    public static final byte TYPE_ANTI_NUMB = 8;
    public static final byte TYPE_UNIVERSAL = 9;
    private int price;
    private int count;
    private String description;
    /**
     * TYPE_NONE gets only a name in the constructor. Its description stays null, and price, healHp
     * and healMp stay 0.
     */
    public static final byte TYPE_NONE = -1;

    /**
     * Any type outside -1 to 9 takes the default branch and sets nothing but type and count. The
     * name and description stay null and every other number stays 0, so getCategory reports 0, the
     * same value as CATEGORY_RESTORE.
     */
    public Medicine(final byte type, final int count) {
        this.type = type;
        this.count = count;
        switch (this.type) {
        default: {
            break;
        }
        case TYPE_NONE: {
            this.name = "\u56de\u590d\u556a\u556a";
            break;
        }
        case TYPE_HERB: {
            this.name = "\u8349\u836f";
            this.description = "\u589e\u52a050\u70b9\u751f\u547d";
            this.price = 10;
            this.healHp = 50;
            this.category = CATEGORY_RESTORE;
            break;
        }
        case TYPE_RESTORE_PILL: {
            this.name = "\u56de\u590d\u836f";
            this.description = "\u589e\u52a0125\u70b9\u751f\u547d";
            this.price = 250;
            this.healHp = 125;
            this.category = CATEGORY_RESTORE;
            break;
        }
        case TYPE_POTION: {
            this.name = "\u751f\u547d\u836f";
            this.description = "\u589e\u52a0400\u70b9\u751f\u547d";
            this.price = 1200;
            this.healHp = 400;
            this.category = CATEGORY_RESTORE;
            break;
        }
        case TYPE_ESSENCE_GRASS: {
            this.name = "\u7cbe\u529b\u8349";
            this.description = "\u589e\u52a025\u70b9\u7cbe\u529b";
            this.price = 20;
            this.healMp = 25;
            this.category = CATEGORY_RESTORE;
            break;
        }
        case TYPE_ESSENCE_LIQUID: {
            this.name = "\u7c73\u529b\u6db2";
            this.description = "\u589e\u52a060\u70b9\u7cbe\u529b";
            this.price = 500;
            this.healMp = 60;
            this.category = CATEGORY_RESTORE;
            break;
        }
        case TYPE_ESSENCE_WATER: {
            this.name = "\u529b\u91cf\u6c34";
            this.description = "\u589e\u52a0200\u70b9\u7cbe\u529b";
            this.price = 2400;
            this.healMp = 200;
            this.category = CATEGORY_RESTORE;
            break;
        }
        case TYPE_ANTIDOTE: {
            this.name = "\u89e3\u6bd2\u836f";
            this.description = "\u89e3\u9664\u4e2d\u6bd2\u72b6\u6001";
            this.price = 100;
            // The cure types, 6 to 9, restore neither value: healHp and healMp stay 0, and only
            // the price differs, 100 here and 500 for TYPE_UNIVERSAL.
            this.category = CATEGORY_CURE;
            break;
        }
        case TYPE_CLEAR_MIND: {
            this.name = "\u6e05\u9192\u836f";
            this.description = "\u4ece\u6df7\u6c8c\u72b6\u6001\u6062\u590d";
            this.price = 100;
            this.category = CATEGORY_CURE;
            break;
        }
        case TYPE_ANTI_NUMB: {
            this.name = "\u9ebb\u75f9\u836f";
            this.description = "\u9ebb\u75f9\u72b6\u6001\u6062\u590d";
            this.price = 100;
            this.category = CATEGORY_CURE;
            break;
        }
        case TYPE_UNIVERSAL: {
            this.name = "\u4e07\u80fd\u836f";
            this.description = "\u5404\u79cd\u8349\u836f\u6df7\u5408\u5236\u6210\uff0c\u89e3\u9664\u6240\u6709\u4e0d\u826f\u72b6\u6001";
            this.price = 500;
            this.category = CATEGORY_CURE;
            break;
        }
        }
    }

    public byte getType() {
        return this.type;
    }

    public byte getCategory() {
        return this.category;
    }

    public int getPrice() {
        return this.price;
    }

    /**
     * Stores the value as given. No range is checked here.
     */
    public void setCount(final int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Types 0 to 2, the only ones that set healHp: 50, 125 and 400. TYPE_POTION, for example,
     * restores 400 for a price of 1200.
     */
    public boolean isRecovery() {
        return this.type == TYPE_HERB || this.type == TYPE_RESTORE_PILL || this.type == TYPE_POTION;
    }

    public int getHealHp() {
        return this.healHp;
    }

    /**
     * Types 3 to 5, the only ones that set healMp: 25, 60 and 200, priced 20, 500 and 2400.
     */
    public boolean isEssence() {
        return this.type == TYPE_ESSENCE_GRASS || this.type == TYPE_ESSENCE_LIQUID || this.type == TYPE_ESSENCE_WATER;
    }

    public int getHealMp() {
        return this.healMp;
    }
}
