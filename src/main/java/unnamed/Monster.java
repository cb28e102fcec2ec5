/*
 * Models one battle enemy. The constructor turns a type code into stats, a name, a spawn position
 * and an animator, and the battle then drives the monster through update, advance and paint.
 * update runs each frame: it starts an attack once game.battleHero.monsterTurn is set and the
 * cooldown Stopwatch has passed turnDelay, and it puts the hero into a hit state at a set
 * animation frame. advance then resolves the current state. Attacks hand the turn back, and hurt
 * states route the hero's damage through applyDamage, which picks the reply or ACTION_DIE.
 * ACTION_DIE pays rewards and counts quest kills once per battle.
 */
package unnamed;

import engine.anim.core.FontLoader;
import engine.anim.core.PageFont;
import app.game.GameConfig;
import app.game.GameUtil;
import app.game.MidiPlayer;
import app.game.Sprite;
import app.game.Stopwatch;
import javax.microedition.lcdui.Graphics;

/**
 * Types 30 to 51 get their stats from setLevel with a random level, and types 52 to 54 get fixed
 * stats in the constructor. update and applyDamage give types 52, 53 and 54 their own attack
 * choices.
 */
public class Monster extends Sprite implements engine.anim.core.AnimationListener
{
    /**
     * Shared game object. Through it this class reads and writes the battleHero turn flags, hero
     * stats and rewards, the quest list, the sound player and the result timer.
     */
    public GameCanvas game;
    public static final byte MODE_0 = 0;
    public static final byte MODE_1 = 1;
    /**
     * Animator created in the constructor with this monster as its listener. setState picks its
     * action and update advances it with tick.
     */
    public engine.anim.core.AnuAnimator sprite;
    /**
     * Animation data loaded from the per-type resource path and passed to the animator.
     */
    private PageFont animationFile;
    /**
     * Combat stats and rewards. Types 30 to 51 fill them in setLevel, and types 52 to 54 fill them
     * in the constructor, where level stays 0. hp only falls through applyDamage, which clamps it
     * at 0.
     */
    public int hp, maxHp, attack, defense, expReward, goldReward, level;
    public String name;
    /**
     * Per-type width values. The constructor adds the chosen one to startX, and an unlisted type
     * adds 0.
     */
    public static final int SIZE_1 = 18, SIZE_2 = 14, SIZE_3 = 12, SIZE_4 = 14, SIZE_5 = 21, SIZE_6 = 16,
                            SIZE_7 = 16, SIZE_8 = 23, SIZE_9 = 14, SIZE_10 = 17, SIZE_11 = 29, SIZE_12 = 19, SIZE_13 = 25,
                            SIZE_14 = 22, SIZE_15 = 21, SIZE_16 = 19, SIZE_17 = 25, SIZE_18 = 27, SIZE_19 = 17, SIZE_20 = 43;
    /**
     * Monster states. setState passes them unchanged to sprite.setAction, so each value also
     * selects the animator action with that number.
     */
    public static final byte ACTION_IDLE = 0, ACTION_ATTACK = 1, ACTION_HURT = 2, ACTION_HURT_X1_5 = 3, ACTION_HURT_X2 = 4, ACTION_HURT_X2_5 = 5,
                             ACTION_DIE = 6, ACTION_SPECIAL_A = 7, ACTION_SPECIAL_B = 8;
    /**
     * Last value given to setState. update and advance branch on it.
     */
    private int state;
    public boolean active;
    /**
     * update checks hasElapsed(game.battleHero.turnDelay) on this stopwatch before a monster
     * starts or plays out an attack.
     */
    public Stopwatch cooldown = new Stopwatch();
    byte facing;

    /**
     * Type codes 30 to 54 are handled. Any other code leaves animPath null, width 0 and every stat
     * 0 when the load runs. Exceptions are printed and swallowed, so a failed load leaves sprite
     * null while the object is still constructed.
     */
    public Monster(GameCanvas game_, byte monsterType, int startX, int startY) {
        try {
            game = game_;
            type = monsterType;
            String animPath = null;
            int width = 0;
            switch (type) {
                case 30:
                    // Each type here draws a level with GameUtil.randomInt over its range and lets
                    // setLevel fill hp, attack, defense and rewards. All these ranges lie within
                    // the levels 1 to 50 that setLevel handles.
                    setLevel(GameUtil.randomInt(1, 3));
                    width = SIZE_1;
                    animPath = "/anu/monster/Bee.anu";
                    name = "蜜蜂";
                    break;
                case 31:
                    setLevel(GameUtil.randomInt(1, 3));
                    width = SIZE_2;
                    animPath = "/anu/monster/Spider.anu";
                    name = "蜘蛛";
                    break;
                case 32:
                    setLevel(GameUtil.randomInt(3, 7));
                    width = SIZE_3;
                    animPath = "/anu/monster/Coney.anu";
                    name = "兔子";
                    break;
                case 33:
                    setLevel(GameUtil.randomInt(5, 10));
                    width = SIZE_4;
                    animPath = "/anu/monster/Deer.anu";
                    name = "野鹿";
                    break;
                case 34:
                    setLevel(GameUtil.randomInt(10, 13));
                    width = SIZE_3;
                    animPath = "/anu/monster/hui-Coney.anu";
                    name = "灰兔";
                    break;
                case 35:
                    setLevel(GameUtil.randomInt(11, 15));
                    width = SIZE_5;
                    animPath = "/anu/monster/ToxinSpider.anu";
                    name = "毒蜘蛛";
                    break;
                case 36:
                    setLevel(GameUtil.randomInt(15, 20));
                    width = SIZE_1;
                    animPath = "/anu/monster/king-Bee.anu";
                    name = "蜂王";
                    break;
                case 37:
                    setLevel(GameUtil.randomInt(18, 22));
                    width = SIZE_6;
                    animPath = "/anu/monster/BlackDeer.anu";
                    name = "灰鹿";
                    break;
                case 38:
                    setLevel(GameUtil.randomInt(20, 25));
                    width = SIZE_6;
                    animPath = "/anu/monster/Snake.anu";
                    name = "蛇";
                    break;
                case 39:
                    setLevel(GameUtil.randomInt(22, 25));
                    width = SIZE_8;
                    animPath = "/anu/monster/Wolf.anu";
                    name = "野狼";
                    break;
                case 40:
                    setLevel(GameUtil.randomInt(25, 28));
                    width = SIZE_6;
                    animPath = "/anu/monster/HaDeer.anu";
                    name = "黑鹿";
                    break;
                case 41:
                    setLevel(GameUtil.randomInt(26, 30));
                    width = SIZE_2;
                    animPath = "/anu/monster/Eagle.anu";
                    name = "鹰";
                    break;
                case 42:
                    setLevel(GameUtil.randomInt(28, 32));
                    width = SIZE_10;
                    animPath = "/anu/monster/Flower.anu";
                    name = "食人花";
                    break;
                case 43:
                    setLevel(GameUtil.randomInt(30, 35));
                    width = SIZE_11;
                    animPath = "/anu/monster/Pangolin.anu";
                    name = "穿山甲";
                    break;
                case 44:
                    setLevel(GameUtil.randomInt(32, 36));
                    width = SIZE_12;
                    animPath = "/anu/monster/TreeMonster.anu";
                    name = "树怪";
                    break;
                case 45:
                    setLevel(GameUtil.randomInt(35, 40));
                    width = SIZE_13;
                    animPath = "/anu/monster/Vulture.anu";
                    name = "雕";
                    break;
                case 46:
                    setLevel(GameUtil.randomInt(38, 40));
                    width = SIZE_8;
                    animPath = "/anu/monster/Wolf1.anu";
                    name = "青狼";
                    break;
                case 47:
                    setLevel(GameUtil.randomInt(40, 45));
                    width = SIZE_14;
                    animPath = "/anu/monster/OverloadFlower.anu";
                    name = "霸王花";
                    break;
                case 48:
                    setLevel(GameUtil.randomInt(42, 47));
                    width = SIZE_15;
                    animPath = "/anu/monster/Cobra.anu";
                    name = "眼镜蛇王";
                    break;
                case 49:
                    setLevel(GameUtil.randomInt(43, 46));
                    width = SIZE_11;
                    animPath = "/anu/monster/Pangolin1.anu";
                    name = "穿山甲王";
                    break;
                case 50:
                    setLevel(GameUtil.randomInt(44, 48));
                    width = SIZE_12;
                    animPath = "/anu/monster/KiloTreeMonster.anu";
                    name = "千年树妖";
                    break;
                case 51:
                    setLevel(GameUtil.randomInt(45, 50));
                    width = SIZE_13;
                    animPath = "/anu/monster/BloodWolf.anu";
                    name = "血狼";
                    break;
                case 52:
                    // Types 52 to 54 skip setLevel and take fixed stats, so level remains 0 and
                    // their rewards are not random.
                    maxHp = 480; hp = 480;
                    attack = 95;
                    defense = 50;
                    expReward = 632;
                    goldReward = 500;
                    width = SIZE_18;
                    animPath = "/anu/monster/Bear.anu";
                    name = "人熊";
                    break;
                case 53:
                    maxHp = 850; hp = 850;
                    attack = 208;
                    defense = 108;
                    expReward = 2571;
                    goldReward = 1280;
                    width = SIZE_19;
                    animPath = "/anu/monster/BigWolf.anu";
                    name = "大狼";
                    break;
                case 54:
                    maxHp = 1120; hp = 1120;
                    attack = 309;
                    defense = 160;
                    expReward = 4720;
                    goldReward = 2000;
                    width = SIZE_20;
                    animPath = "/anu/monster/Tiger.anu";
                    name = "剑齿虎";
                    break;
            }
            // The spawn x is shifted right by the per-type width constant. For example, a type 30
            // monster created at startX 100 starts at x 118.
            x = width + startX;
            y = startY;
            // Loads the type's animation through the shared AnuImageLoader instance.
            animationFile = FontLoader.load(animPath, false, AnuImageLoader.getInstance());
            // Passing this registers the monster as the animator's listener.
            sprite = new engine.anim.core.AnuAnimator(animationFile, this);
            // This needs the animator built first, because setState calls sprite.setAction. Every
            // monster starts idle.
            setState(ACTION_IDLE);
            imageSlot = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In the attack states an unelapsed cooldown returns before sprite.tick, so the attack
     * animation stays on its current frame until turnDelay has passed. In every other state the
     * tick runs.
     */
    public void update() {
        // Only types 52 to 54 can switch to a special attack below half hp. Every other type
        // always uses ACTION_ATTACK.
        if (isBossType(type)) {
            // below half HP these monsters may switch to a special attack
            switch (type) {
                case 52:
                case 54:
                    switch (state) {
                        case ACTION_IDLE:
                            // The non-short-circuit & evaluates hasElapsed even when it is not the
                            // monster's turn. The attack starts only when both conditions hold.
                            if (game.battleHero.monsterTurn & cooldown.hasElapsed(game.battleHero.turnDelay)) {
                                // maxHp >> 1 is half rounded down. At maxHp 480 the threshold is
                                // 240, so at 239 hp or less the random pick may choose the special
                                // attack ACTION_SPECIAL_A.
                                if (hp < (maxHp >> 1))
                                    setState(GameUtil.randomPickPair(ACTION_ATTACK, ACTION_SPECIAL_A));
                                else
                                    setState(ACTION_ATTACK);
                            }
                            break;
                        case ACTION_ATTACK:
                            if (!cooldown.hasElapsed(game.battleHero.turnDelay))
                                return;
                            // At frame index 5 of the attack animation the hero is put into
                            // Pet.STATE_HIT. The branch for monsters that are not boss types uses
                            // index 4.
                            if (getAnimFrame() == 5)
                                game.battleHero.setState(Pet.STATE_HIT);
                            break;
                        case ACTION_SPECIAL_A:
                            if (!cooldown.hasElapsed(game.battleHero.turnDelay))
                                return;
                            // For types 52 and 54 the special attack lands later, at index 6, and
                            // uses Pet.STATE_HEAVY_HIT.
                            if (getAnimFrame() == 6)
                                game.battleHero.setState(Pet.STATE_HEAVY_HIT);
                            break;
                    }
                    break;
                case 53:
                    switch (state) {
                        case ACTION_IDLE:
                            if (game.battleHero.monsterTurn & cooldown.hasElapsed(game.battleHero.turnDelay)) {
                                // Type 53 has two special actions, so below half hp it picks among
                                // three actions. At maxHp 850 the cut is 425.
                                if (hp < (maxHp >> 1))
                                    setState(GameUtil.randomPickTriple(ACTION_ATTACK, ACTION_SPECIAL_A, ACTION_SPECIAL_B));
                                else
                                    setState(ACTION_ATTACK);
                            }
                            break;
                        case ACTION_ATTACK:
                            if (!cooldown.hasElapsed(game.battleHero.turnDelay))
                                return;
                            if (getAnimFrame() == 5)
                                game.battleHero.setState(Pet.STATE_HIT);
                            break;
                        case ACTION_SPECIAL_A:
                        case ACTION_SPECIAL_B:
                            if (!cooldown.hasElapsed(game.battleHero.turnDelay))
                                return;
                            // Both special actions of type 53 land at index 5 with the heavy hit.
                            if (getAnimFrame() == 5)
                                game.battleHero.setState(Pet.STATE_HEAVY_HIT);
                            break;
                    }
                    break;
            }
        } else {
            // Monsters for which isBossType is false only move between idle and ACTION_ATTACK
            // here. Any other state falls through to the tick.
            switch (state) {
                case ACTION_IDLE:
                    if (game.battleHero.monsterTurn & cooldown.hasElapsed(game.battleHero.turnDelay)) {
                        setState(ACTION_ATTACK);
                    }
                    break;
                case ACTION_ATTACK:
                    if (!cooldown.hasElapsed(game.battleHero.turnDelay))
                        return;
                    // Attacks in this branch land at index 4, one frame before the normal attack
                    // of types 52 to 54.
                    if (getAnimFrame() == 4) {
                        game.battleHero.setState(Pet.STATE_HIT);
                    }
                    break;
            }
        }
        sprite.tick();
    }

    /**
     * Reacts to the current state. Monster attack states return the monster to idle. ACTION_HURT to
     * ACTION_HURT_X2_5 apply the hero's hit at increasing strength. ACTION_DIE grants the kill rewards.
     */
    public void advance() {
        // Attack bonus of the item returned for slot 3, or 0 when nothing is there. Each hurt case
        // looks it up again.
        int equipAttack;
        switch (state) {
            case ACTION_ATTACK:
            case ACTION_SPECIAL_A:
            case ACTION_SPECIAL_B:
                setState(ACTION_IDLE);
                // Clearing monsterTurn hands control back to the hero. The idle branch in update
                // will not attack again until the flag is set again.
                game.battleHero.monsterTurn = false;
                break;
            case ACTION_HURT:
                // Damage is hero attack plus item attack minus monster defense. For example,
                // attack 30, item 10 and defense 13 give 27. applyDamage raises a negative result
                // to 0.
                equipAttack = (game.findEquipBySlot((byte) 3) != null ? ((ItemType) game.findEquipBySlot((byte) 3)).getAttack() : 0);
                applyDamage(game.hero.attack + equipAttack - defense);
                break;
            case ACTION_HURT_X1_5:
                equipAttack = (game.findEquipBySlot((byte) 3) != null ? ((ItemType) game.findEquipBySlot((byte) 3)).getAttack() : 0);
                // Multiplying by 15 before dividing by 10 keeps integer truncation to a single
                // step. For example, attack 41 gives 61, and then item attack and defense apply as
                // for ACTION_HURT.
                applyDamage((game.hero.attack * 15 / 10) + equipAttack - defense);
                break;
            case ACTION_HURT_X2:
                equipAttack = (game.findEquipBySlot((byte) 3) != null ? ((ItemType) game.findEquipBySlot((byte) 3)).getAttack() : 0);
                // This hit doubles the hero's attack before the item attack is added. ACTION_HURT_X2_5
                // below uses 2.5 times.
                applyDamage((game.hero.attack * 2) + equipAttack - defense);
                break;
            case ACTION_HURT_X2_5:
                equipAttack = (game.findEquipBySlot((byte) 3) != null ? ((ItemType) game.findEquipBySlot((byte) 3)).getAttack() : 0);
                // The integer math is the same as in the 1.5 case. For example, attack 41 gives
                // 1025 / 10 = 102 before item attack and defense apply.
                applyDamage((game.hero.attack * 25/10) + equipAttack - defense);
                break;
            case ACTION_DIE:
                // battleEnded guards the rewards, the sound and the timer so they fire only once
                // per battle, even if ACTION_DIE is entered again.
                if (game.battleEnded) {
                    break;
                }
                game.soundPlayer.play("/sound/battlesuccess.mid", MidiPlayer.LOOP_ONCE);
                countHunt();
                game.hero.gold += goldReward;
                // The return value of addExp is stored in game.leveledUp.
                game.leveledUp = game.hero.addExp(expReward);
                game.battleEnded = true;
                game.rewardStep = 0;
                game.resultStartTime = System.currentTimeMillis();
                game.timer.start();
                break;
        }
    }

    /**
     * Applies one hero hit and picks the monster's reply. A survivor starts its counterattack
     * straight away with a 500 delay passed to delayBattleAction. At 0 hp the monster enters
     * ACTION_DIE.
     */
    private void applyDamage(int damage) {
        // A defense higher than the hit gives 0 damage. For example, 5 - 11 = -6 becomes 0, and
        // the monster then counterattacks with hp unchanged.
        if (damage < 0)
            damage = 0;
        hp -= damage;
        // Overkill clamps to 0. For example, hp 20 and damage 25 give 0 rather than -5, and the
        // else branch then picks ACTION_DIE.
        if (hp < 0)
            hp = 0;
        if (hp > 0) {
            if (isBossType(type)) {
                switch (type) {
                    case 52:
                    case 54:
                        // Same half-hp test as in update, taken on the hp left after this hit.
                        if (hp < (maxHp >> 1)) {
                            setState(GameUtil.randomPickPair(ACTION_ATTACK, ACTION_SPECIAL_A));
                        } else {
                            setState(ACTION_ATTACK);
                        }
                        game.delayBattleAction(500);
                        break;
                    case 53:
                        if (hp < (maxHp >> 1)) {
                            setState(GameUtil.randomPickTriple(ACTION_ATTACK, ACTION_SPECIAL_A, ACTION_SPECIAL_B));
                        } else {
                            setState(ACTION_ATTACK);
                        }
                        game.delayBattleAction(500);
                        break;
                }
            } else {
                setState(ACTION_ATTACK);
                game.delayBattleAction(500);
            }
        } else {
            // When advance next runs in this state, it pays the rewards.
            setState(ACTION_DIE);
        }
    }

    public void paint(Graphics g) {
        // Resets the clip to the full screen size, so a clip left by earlier drawing cannot cut
        // the sprite.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        sprite.paint(g);
    }

    /**
     * The screen position is the sprite position itself, and translate shifts both coordinates.
     */
    public int getScreenX() {
        return getX();
    }

    public int getScreenY() {
        return getY();
    }

    /**
     * Returns imageSlot, which the constructor sets to 1.
     */
    public byte getKind() {
        return imageSlot;
    }

    public void translate(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /**
     * Reads the animator's getFrame value. getAnimFrame instead reads getFrameIndex, which update
     * compares with the landing frames.
     */
    public int getPose() {
        return sprite.getFrame();
    }

    public int getAnimFrame() {
        return sprite.getFrameIndex();
    }

    /**
     * ACTION_IDLE is set with loop count 0 and every other action with -1. The new state is stored
     * after the animator is switched, so update and advance see it from their next call.
     */
    public void setState(int state_) {
        switch (state_) {
            case ACTION_IDLE:
                sprite.setAction(ACTION_IDLE);
                sprite.setLoopCount(0);
                break;
            default:
                sprite.setAction(state_);
                sprite.setLoopCount(-1);
                break;
        }
        state = state_;
    }

    public void setLevel(int level_) {
        level = level_;
        // Levels 1 to 50 each set a fixed hp, attack and defense and reset hp to maxHp. Any other
        // level leaves the stats as they were. Reward ranges change every five levels: level 12,
        // for example, draws exp from GameUtil.randomInt(94, 110) and gold from
        // GameUtil.randomInt(48, 90).
        switch (level) {
            case 1: maxHp = 20; hp = 20; attack = 5; defense = 2; expReward = GameUtil.randomInt(8, 10); goldReward = GameUtil.randomInt(1, 10); break;
            case 2: maxHp = 23; hp = 23; attack = 6; defense = 3; expReward = GameUtil.randomInt(8, 10); goldReward = GameUtil.randomInt(1, 10); break;
            case 3: maxHp = 26; hp = 26; attack = 8; defense = 4; expReward = GameUtil.randomInt(8, 10); goldReward = GameUtil.randomInt(1, 10); break;
            case 4: maxHp = 30; hp = 30; attack = 9; defense = 4; expReward = GameUtil.randomInt(8, 10); goldReward = GameUtil.randomInt(1, 10); break;
            case 5: maxHp = 34; hp = 34; attack = 11; defense = 5; expReward = GameUtil.randomInt(8, 10); goldReward = GameUtil.randomInt(1, 10); break;
            case 6: maxHp = 39; hp = 39; attack = 13; defense = 6; expReward = GameUtil.randomInt(34, 40); goldReward = GameUtil.randomInt(14, 40); break;
            case 7: maxHp = 44; hp = 44; attack = 15; defense = 7; expReward = GameUtil.randomInt(34, 40); goldReward = GameUtil.randomInt(14, 40); break;
            case 8: maxHp = 50; hp = 50; attack = 18; defense = 9; expReward = GameUtil.randomInt(34, 40); goldReward = GameUtil.randomInt(14, 40); break;
            case 9: maxHp = 56; hp = 56; attack = 20; defense = 10; expReward = GameUtil.randomInt(34, 40); goldReward = GameUtil.randomInt(14, 40); break;
            case 10: maxHp = 63; hp = 63; attack = 23; defense = 11; expReward = GameUtil.randomInt(34, 40); goldReward = GameUtil.randomInt(14, 40); break;
            case 11: maxHp = 70; hp = 70; attack = 26; defense = 13; expReward = GameUtil.randomInt(94, 110); goldReward = GameUtil.randomInt(48, 90); break;
            case 12: maxHp = 78; hp = 78; attack = 29; defense = 14; expReward = GameUtil.randomInt(94, 110); goldReward = GameUtil.randomInt(48, 90); break;
            case 13: maxHp = 86; hp = 86; attack = 32; defense = 16; expReward = GameUtil.randomInt(94, 110); goldReward = GameUtil.randomInt(48, 90); break;
            case 14: maxHp = 95; hp = 95; attack = 36; defense = 18; expReward = GameUtil.randomInt(94, 110); goldReward = GameUtil.randomInt(48, 90); break;
            case 15: maxHp = 104; hp = 104; attack = 40; defense = 20; expReward = GameUtil.randomInt(94, 110); goldReward = GameUtil.randomInt(48, 90); break;
            case 16: maxHp = 113; hp = 113; attack = 44; defense = 22; expReward = GameUtil.randomInt(171, 200); goldReward = GameUtil.randomInt(102, 160); break;
            case 17: maxHp = 123; hp = 123; attack = 48; defense = 24; expReward = GameUtil.randomInt(171, 200); goldReward = GameUtil.randomInt(102, 160); break;
            case 18: maxHp = 134; hp = 134; attack = 52; defense = 26; expReward = GameUtil.randomInt(171, 200); goldReward = GameUtil.randomInt(102, 160); break;
            case 19: maxHp = 144; hp = 144; attack = 57; defense = 28; expReward = GameUtil.randomInt(171, 200); goldReward = GameUtil.randomInt(102, 160); break;
            case 20: maxHp = 156; hp = 156; attack = 62; defense = 31; expReward = GameUtil.randomInt(171, 200); goldReward = GameUtil.randomInt(102, 160); break;
            case 21: maxHp = 168; hp = 168; attack = 67; defense = 33; expReward = GameUtil.randomInt(300, 350); goldReward = GameUtil.randomInt(176, 250); break;
            case 22: maxHp = 180; hp = 180; attack = 72; defense = 36; expReward = GameUtil.randomInt(300, 350); goldReward = GameUtil.randomInt(176, 250); break;
            case 23: maxHp = 193; hp = 193; attack = 77; defense = 38; expReward = GameUtil.randomInt(300, 350); goldReward = GameUtil.randomInt(176, 250); break;
            case 24: maxHp = 206; hp = 206; attack = 83; defense = 41; expReward = GameUtil.randomInt(300, 350); goldReward = GameUtil.randomInt(176, 250); break;
            case 25: maxHp = 220; hp = 220; attack = 89; defense = 44; expReward = GameUtil.randomInt(300, 350); goldReward = GameUtil.randomInt(176, 250); break;
            case 26: maxHp = 234; hp = 234; attack = 95; defense = 47; expReward = GameUtil.randomInt(462, 540); goldReward = GameUtil.randomInt(270, 360); break;
            case 27: maxHp = 248; hp = 248; attack = 101; defense = 50; expReward = GameUtil.randomInt(462, 540); goldReward = GameUtil.randomInt(270, 360); break;
            case 28: maxHp = 263; hp = 263; attack = 107; defense = 53; expReward = GameUtil.randomInt(462, 540); goldReward = GameUtil.randomInt(270, 360); break;
            case 29: maxHp = 279; hp = 279; attack = 114; defense = 57; expReward = GameUtil.randomInt(462, 540); goldReward = GameUtil.randomInt(270, 360); break;
            case 30: maxHp = 295; hp = 295; attack = 120; defense = 60; expReward = GameUtil.randomInt(462, 540); goldReward = GameUtil.randomInt(270, 360); break;
            case 31: maxHp = 311; hp = 311; attack = 127; defense = 63; expReward = GameUtil.randomInt(651, 760); goldReward = GameUtil.randomInt(384, 490); break;
            case 32: maxHp = 328; hp = 328; attack = 135; defense = 67; expReward = GameUtil.randomInt(651, 760); goldReward = GameUtil.randomInt(384, 490); break;
            case 33: maxHp = 346; hp = 346; attack = 142; defense = 71; expReward = GameUtil.randomInt(651, 760); goldReward = GameUtil.randomInt(384, 490); break;
            case 34: maxHp = 363; hp = 363; attack = 149; defense = 74; expReward = GameUtil.randomInt(651, 760); goldReward = GameUtil.randomInt(384, 490); break;
            case 35: maxHp = 382; hp = 382; attack = 157; defense = 78; expReward = GameUtil.randomInt(651, 760); goldReward = GameUtil.randomInt(384, 490); break;
            case 36: maxHp = 401; hp = 401; attack = 165; defense = 82; expReward = GameUtil.randomInt(857, 1000); goldReward = GameUtil.randomInt(518, 640); break;
            case 37: maxHp = 420; hp = 420; attack = 173; defense = 86; expReward = GameUtil.randomInt(857, 1000); goldReward = GameUtil.randomInt(518, 640); break;
            case 38: maxHp = 440; hp = 440; attack = 182; defense = 91; expReward = GameUtil.randomInt(857, 1000); goldReward = GameUtil.randomInt(518, 640); break;
            case 39: maxHp = 460; hp = 460; attack = 190; defense = 95; expReward = GameUtil.randomInt(857, 1000); goldReward = GameUtil.randomInt(518, 640); break;
            case 40: maxHp = 480; hp = 480; attack = 199; defense = 99; expReward = GameUtil.randomInt(857, 1000); goldReward = GameUtil.randomInt(518, 640); break;
            case 41: maxHp = 501; hp = 501; attack = 208; defense = 104; expReward = GameUtil.randomInt(1114, 1300); goldReward = GameUtil.randomInt(672, 810); break;
            case 42: maxHp = 523; hp = 523; attack = 217; defense = 108; expReward = GameUtil.randomInt(1114, 1300); goldReward = GameUtil.randomInt(672, 810); break;
            case 43: maxHp = 545; hp = 545; attack = 227; defense = 113; expReward = GameUtil.randomInt(1114, 1300); goldReward = GameUtil.randomInt(672, 810); break;
            case 44: maxHp = 567; hp = 567; attack = 236; defense = 118; expReward = GameUtil.randomInt(1114, 1300); goldReward = GameUtil.randomInt(672, 810); break;
            case 45: maxHp = 590; hp = 590; attack = 246; defense = 123; expReward = GameUtil.randomInt(1114, 1300); goldReward = GameUtil.randomInt(672, 810); break;
            case 46: maxHp = 614; hp = 614; attack = 256; defense = 128; expReward = GameUtil.randomInt(1285, 1500); goldReward = GameUtil.randomInt(846, 1000); break;
            case 47: maxHp = 638; hp = 638; attack = 266; defense = 133; expReward = GameUtil.randomInt(1285, 1500); goldReward = GameUtil.randomInt(846, 1000); break;
            case 48: maxHp = 662; hp = 662; attack = 276; defense = 138; expReward = GameUtil.randomInt(1285, 1500); goldReward = GameUtil.randomInt(846, 1000); break;
            case 49: maxHp = 687; hp = 687; attack = 287; defense = 143; expReward = GameUtil.randomInt(1285, 1500); goldReward = GameUtil.randomInt(846, 1000); break;
            case 50: maxHp = 712; hp = 712; attack = 298; defense = 149; expReward = GameUtil.randomInt(1285, 1500); goldReward = GameUtil.randomInt(846, 1000); break;
        }
    }

    /**
     * Credits the kill to the first quest in questList that matches and stops scanning there. Each
     * counter stops at its cap of 20, 30, 30 or 10.
     */
    public void countHunt() {
        int i;
        QuestText task;
        for (i = 0; i < game.questList.size(); i++) {
            task = (QuestText) game.questList.elementAt(i);
            // The & evaluates both comparisons for every quest. A kill is counted only when the
            // quest name and the type code both match.
            if (task.questName.equals("寻找蜜蜂") & type == 30) {
                // Once beeKills reaches 20 the kill is ignored, but the scan still stops at this
                // quest.
                if (game.hero.beeKills < 20) {
                    game.hero.beeKills++;
                }
                break;
            } else if (task.questName.equals("毒蜘蛛") & type == 35) {
                if (game.hero.spiderKills < 30) {
                    game.hero.spiderKills++;
                }
                break;
            } else if (task.questName.equals("食人花") & type == 42) {
                if (game.hero.flowerKills < 30) {
                    game.hero.flowerKills++;
                }
                break;
            } else if (task.questName.equals("猎人")) {
                switch (type) {
                    case 47:
                        if (game.hero.bossFlowerKills < 10) {
                            game.hero.bossFlowerKills++;
                        }
                        break;
                    case 48:
                        if (game.hero.snakeKingKills < 10) {
                            game.hero.snakeKingKills++;
                        }
                        break;
                    case 49:
                        if (game.hero.pangolinKingKills < 10) {
                            game.hero.pangolinKingKills++;
                        }
                        break;
                    case 50:
                        if (game.hero.treeDemonKills < 10) {
                            game.hero.treeDemonKills++;
                        }
                        break;
                    case 51:
                        if (game.hero.bloodWolfKills < 10) {
                            game.hero.bloodWolfKills++;
                        }
                        break;
                }
                break;
            }
        }
    }
}
