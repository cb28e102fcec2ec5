/*
 * Loads one NPC or story conversation, shows it in a box at the bottom of the screen, and applies
 * the game-state changes tied to it when it ends. The constructor picks a text file from the
 * dialog type, the hero's storyStage, the static progress flags and the shared quest list; the
 * quest handlers also pay rewards while making that choice. wrapText breaks the current page into
 * screen lines and sets that page's portraits. Callers then call advance repeatedly: it scrolls,
 * turns pages and, after the last page, runs the end hooks in a fixed order and sets finished,
 * while paint draws the current state. textId links these steps, since every per-page and end hook
 * chooses its action by it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.GameConfig;
import app.game.GameUtil;
import app.game.GraphicsUtil;
import app.game.ScrollText;

/**
 * Dialog/conversation text box with paging and NPC faces.
 */
public class DialogText {
    // Event flags shared across dialog sequences
    public static boolean firstVisitDone    = false;
    /**
     * Set the moment text 1 is chosen for dialog type 15, not when that text ends, so a talk that
     * is opened but never finished still counts as the first one.
     */
    public static boolean firstPupaTalk     = false;
    /**
     * Set when text 3 is chosen; giveCoins pays only for text 3, so the 100 gold is paid once
     * while this flag stays true.
     */
    public static boolean secondPupaTalk    = false;
    /**
     * Set when text 12 is chosen for type 18; handleSearchInfo keeps returning text 5 until it is
     * true, so the token chain cannot start before that talk.
     */
    public static boolean niniTalkDone      = false;

    // Display and text state
    public Image groundImage;
    /**
     * Portrait drawn at the left edge when faceSide is 0; the constructor loads it for every
     * dialog type.
     */
    public Image faceImage;
    /**
     * Portrait drawn right-aligned when faceSide is not 0; it stays null for dialog types that
     * load none, and then no right portrait is drawn.
     */
    public Image sideFaceImage;
    /**
     * 0 or 1, recomputed by wrapText for each page from that page's first wrapped line.
     */
    public int faceSide;
    /**
     * One entry per page as read from the text file; pageIndex selects the entry that wrapText
     * wraps.
     */
    public String[] textLines;
    public int pageIndex;
    /**
     * Number of the loaded text file; applyPageEffects, clearPageEffects and every end hook in
     * advance pick their action by this value alone.
     */
    public int textId;
    /**
     * The current page split to fit textWidth with font; it is replaced on every page turn.
     */
    public String[] wrappedLines;
    /**
     * Index into wrappedLines of the first line drawn; it grows by linesPerPage and resets to 0 on
     * each page.
     */
    public int scrollIndex;
    public int textColor;
    /**
     * Integer quotient boxHeight / lineHeight, so a partial row is dropped.
     */
    public int linesPerPage;
    /**
     * At least 18 pixels, or the font height when that is taller.
     */
    public int lineHeight;
    public int textWidth;
    public int boxHeight;
    public byte dialogType;
    public Font font;
    /**
     * Set by advance only after the last page's end hooks have all run; nothing in this class
     * resets it.
     */
    public boolean finished;
    /**
     * Set by the quest handlers to the NPC found by type; applyResult adds its task to the quest
     * list and later replaces or clears it.
     */
    public Npc npc;
    public GameCanvas game;

    /** Creates a dialog box with font and layout, then loads the text for the given dialog type */
    public DialogText(GameCanvas game, byte dialogType, int textWidth, int boxHeight, Font font) {
        this.game = game;
        this.dialogType = dialogType;
        this.textWidth = textWidth;
        this.boxHeight = boxHeight;
        lineHeight = 18;
        this.font = font;
        // Example: a 16-pixel font keeps lineHeight at 18; a 22-pixel font raises it to 22, and a
        // boxHeight of 70 then gives 70 / 22 = 3 lines per page.
        lineHeight = Math.max(lineHeight, this.font.getHeight());
        linesPerPage = this.boxHeight / lineHeight;

        // If any read or image load throws, the stack trace is printed and the constructor returns
        // with only the fields set before the failure.
        try {
            groundImage = GameUtil.loadImage("/game/dialog-ground.bin");
            faceImage = GameUtil.loadImage("/game/PuPa-face.bin");

            // Each case sets textLines and the matching textId; types that load no portrait leave
            // sideFaceImage null, so only the left face can be drawn.
            switch (this.dialogType) {
                case 17:
                    textLines = GameUtil.readLines("/txt/37.txt", "UTF-8");
                    textId = 37;
                    break;

                case 54:
                    textLines = GameUtil.readLines("/txt/35.txt", "UTF-8");
                    textId = 35;
                    break;

                case 11:
                    textLines = GameUtil.readLines("/txt/38.txt", "UTF-8");
                    textId = 38;
                    break;

                case 12:
                    textLines = GameUtil.readLines("/txt/38.txt", "UTF-8");
                    textId = 38;
                    break;

                case 13:
                    textLines = GameUtil.readLines("/txt/38.txt", "UTF-8");
                    textId = 38;
                    break;

                case 14:
                    textLines = GameUtil.readLines("/txt/38.txt", "UTF-8");
                    textId = 38;
                    break;

                case 15:
                    // Text 1 plays once. Text 2 repeats until firstVisitDone is set by text 7.
                    // Text 3 plays once and pays 100 gold through giveCoins. After that, text 4
                    // opens the equipment shop.
                    if (!firstPupaTalk) {
                        textLines = GameUtil.readLines("/txt/1.txt", "UTF-8");
                        textId = 1;
                        firstPupaTalk = true;
                    } else if (!firstVisitDone) {
                        textLines = GameUtil.readLines("/txt/2.txt", "UTF-8");
                        textId = 2;
                    } else if (!secondPupaTalk) {
                        textLines = GameUtil.readLines("/txt/3.txt", "UTF-8");
                        textId = 3;
                        secondPupaTalk = true;
                    } else {
                        textLines = GameUtil.readLines("/txt/4.txt", "UTF-8");
                        textId = 4;
                    }
                    sideFaceImage = GameUtil.loadImage("/game/pupa-mon-face.bin");
                    break;

                // The text choice and the npc lookup happen in handleSearchInfo; only the right
                // portrait is set here.
                case 16:
                    handleSearchInfo();
                    sideFaceImage = GameUtil.loadImage("/game/older-face.bin");
                    break;

                case 18:
                    // Text 13 plays until firstVisitDone. Text 12 plays once and sets
                    // niniTalkDone. After that, text 14 opens the medicine shop.
                    if (!firstVisitDone) {
                        textLines = GameUtil.readLines("/txt/13.txt", "UTF-8");
                        textId = 13;
                    } else if (!niniTalkDone) {
                        textLines = GameUtil.readLines("/txt/12.txt", "UTF-8");
                        textId = 12;
                        niniTalkDone = true;
                    } else {
                        textLines = GameUtil.readLines("/txt/14.txt", "UTF-8");
                        textId = 14;
                    }
                    sideFaceImage = GameUtil.loadImage("/game/nini-face.bin");
                    break;

                // Picks by stage: 0 or below gives 31, 1 gives 32, 2 gives 33. Each of these texts
                // creates a story actor in runEvent when it ends.
                case 20:
                    if (game.hero.storyStage <= 0) {
                        textLines = GameUtil.readLines("/txt/31.txt", "UTF-8");
                        textId = 31;
                    } else if (game.hero.storyStage <= 1) {
                        textLines = GameUtil.readLines("/txt/32.txt", "UTF-8");
                        textId = 32;
                    } else if (game.hero.storyStage <= 2) {
                        textLines = GameUtil.readLines("/txt/33.txt", "UTF-8");
                        textId = 33;
                    }
                    sideFaceImage = GameUtil.loadImage("/game/dalong-face.bin");
                    break;

                // Each negative type maps to one fixed text; most of these texts end in a runEvent
                // action such as a battle, a cutscene or the story actor walking back.
                case -7:
                    textLines = GameUtil.readLines("/txt/46.txt", "UTF-8");
                    textId = 46;
                    break;

                case -6:
                    textLines = GameUtil.readLines("/txt/45.txt", "UTF-8");
                    textId = 45;
                    sideFaceImage = GameUtil.loadImage("/game/dalong-face.bin");
                    break;

                case -5:
                    textLines = GameUtil.readLines("/txt/44.txt", "UTF-8");
                    textId = 44;
                    sideFaceImage = GameUtil.loadImage("/game/dalong-face.bin");
                    break;

                case -4:
                    textLines = GameUtil.readLines("/txt/43.txt", "UTF-8");
                    textId = 43;
                    break;

                case -3:
                    textLines = GameUtil.readLines("/txt/42.txt", "UTF-8");
                    textId = 42;
                    sideFaceImage = GameUtil.loadImage("/game/dalong-face.bin");
                    break;

                case -2:
                    textLines = GameUtil.readLines("/txt/36.txt", "UTF-8");
                    textId = 36;
                    break;

                case -1:
                    textLines = GameUtil.readLines("/txt/34.txt", "UTF-8");
                    textId = 34;
                    sideFaceImage = GameUtil.loadImage("/game/dalong-face.bin");
                    break;

                // Text 52 is the one text whose right portrait paint hides on some pages.
                case -13:
                    textLines = GameUtil.readLines("/txt/52.txt", "UTF-8");
                    textId = 52;
                    sideFaceImage = GameUtil.loadImage("/game/pupa-mon-face.bin");
                    break;

                case -12:
                    textLines = GameUtil.readLines("/txt/51.txt", "UTF-8");
                    textId = 51;
                    break;

                case -11:
                    textLines = GameUtil.readLines("/txt/50.txt", "UTF-8");
                    textId = 50;
                    break;

                case -10:
                    textLines = GameUtil.readLines("/txt/49.txt", "UTF-8");
                    textId = 49;
                    break;

                case -9:
                    textLines = GameUtil.readLines("/txt/47.txt", "UTF-8");
                    textId = 47;
                    break;

                case -8:
                    textLines = GameUtil.readLines("/txt/48.txt", "UTF-8");
                    textId = 48;
                    break;

                // Types 5 to 8 go to the quest handlers, which set npc and may pay rewards while
                // the text is being chosen.
                case 5:
                    handleFindHoney();
                    break;

                case 6:
                    handlePoison();
                    break;

                case 7:
                    handleFoodFlower();
                    break;

                case 8:
                    handleHunter();
                    break;
            }

            // Text always starts at the first page. wrapText also runs applyPageEffects for page 0.
            pageIndex = 0;
            wrapText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Handles "Find honey bees" NPC quest interaction */
    public void handleFindHoney() {
        // Quest NPC of type 5; if none is found, no text is chosen here.
        npc = game.findNpcByType((byte) 5);
        if (npc != null) {
            // A null task means the quest was never given or has been handed in, so the plain text
            // 15 is shown.
            if (npc.task == null) {
                textLines = GameUtil.readLines("/txt/15.txt", "UTF-8");
                textId = 15;
            } else {
                // Linear search of the quest list by name; the first match decides the text and
                // the method returns.
                int i = 0;
                while (i < this.game.questList.size()) {
                    if (((QuestText) this.game.questList.elementAt(i)).questName.equals("寻找蜜蜂")) {
                        // Example: 19 bee kills gives the progress text 17; 20 or more gives text
                        // 18 and 200 experience, paid now while the text is chosen, not when the
                        // dialog ends.
                        if (this.game.hero.beeKills < 20) {
                            this.textLines = GameUtil.readLines("/txt/17.txt", "UTF-8");
                            this.textId = 17;
                        } else {
                            this.textLines = GameUtil.readLines("/txt/18.txt", "UTF-8");
                            this.textId = 18;
                            this.game.hero.addExp(200);
                            // Clearing npc.task makes every later visit show text 15.
                            this.npc.task = null;
                            this.game.questList.removeElementAt(i);
                        }
                        return;
                    }
                    i++;
                }
                // The quest is not in the list yet, so the offer text 16 is shown; applyResult
                // adds npc.task when it ends, and the next visit finds it in the search above.
                this.textLines = GameUtil.readLines("/txt/16.txt", "UTF-8");
                this.textId = 16;
            }
        }
    }

    /** Handles "Find poison spider" NPC quest interaction */
    public void handlePoison() {
        // Same flow as handleFindHoney, but gated on storyStage, with 30 spider kills needed and
        // 800 experience plus item type 16 as the reward.
        this.npc = this.game.findNpcByType((byte) 6);
        if (this.npc != null) {
            // The quest is not offered until storyStage reaches 1, which happens after text 8.
            // Both operands are free of side effects, so | behaves like ||.
            if (npc.task == null | this.game.hero.storyStage < 1) {
                this.textLines = GameUtil.readLines("/txt/19.txt", "UTF-8");
                this.textId = 19;
            } else {
                for (int i = 0; i < this.game.questList.size(); i++) {
                    if (((QuestText) this.game.questList.elementAt(i)).questName.equals("毒蜘蛛")) {
                        if (this.game.hero.spiderKills < 30) {
                            this.textLines = GameUtil.readLines("/txt/21.txt", "UTF-8");
                            this.textId = 21;
                        } else {
                            this.textLines = GameUtil.readLines("/txt/22.txt", "UTF-8");
                            this.textId = 22;
                            this.game.hero.addExp(800);
                            // The reward item is added only when it is not already held, so the
                            // equipment list never gets a second copy.
                            if (!this.game.hasEquip((byte) 16)) {
                                this.game.equipList.addElement(new ItemType((byte) 16));
                            }
                            this.npc.task = null;
                            this.game.questList.removeElementAt(i);
                        }
                        return;
                    }
                }
                // Offer text 20; applyResult adds the quest to the list when this dialog ends.
                this.textLines = GameUtil.readLines("/txt/20.txt", "UTF-8");
                this.textId = 20;
            }
        }
    }

    /** Handles "Find human-eating flower" NPC quest interaction */
    public void handleFoodFlower() {
        // Same flow again, gated at storyStage 2 with 30 flower kills; the reward is 3000 gold and
        // no experience.
        this.npc = this.game.findNpcByType((byte) 7);
        if (this.npc != null) {
            if (npc.task == null | this.game.hero.storyStage < 2) {
                this.textLines = GameUtil.readLines("/txt/23.txt", "UTF-8");
                this.textId = 23;
            } else {
                for (int i = 0; i < this.game.questList.size(); i++) {
                    if (((QuestText) this.game.questList.elementAt(i)).questName.equals("食人花")) {
                        if (this.game.hero.flowerKills < 30) {
                            this.textLines = GameUtil.readLines("/txt/25.txt", "UTF-8");
                            this.textId = 25;
                        } else {
                            this.textLines = GameUtil.readLines("/txt/26.txt", "UTF-8");
                            this.textId = 26;
                            this.game.hero.gold = this.game.hero.gold + 3000;
                            this.npc.task = null;
                            this.game.questList.removeElementAt(i);
                        }
                        return;
                    }
                }
                // Offer text 24; applyResult adds the quest to the list when this dialog ends.
                this.textLines = GameUtil.readLines("/txt/24.txt", "UTF-8");
                this.textId = 24;
            }
        }
    }

    /** Checks if the stage end is triggered */
    private void checkStageEnd() {
        // Dialog types 11 to 14 all load text 38. The state switch to 20 happens only when
        // returnMapIndex is non-zero.
        if (textId == 38 && GameCanvas.returnMapIndex != 0) {
            game.setState(GameCanvas.STATE_RETURN_FROM_SUB_MAP);
        }
    }

    /** Handles "Hunter" NPC quest interaction */
    public void handleHunter() {
        // Same flow, gated at storyStage 3, paying both 10000 experience and 5000 gold.
        this.npc = this.game.findNpcByType((byte) 8);
        if (this.npc != null) {
            if (npc.task == null | this.game.hero.storyStage < 3) {
                this.textLines = GameUtil.readLines("/txt/27.txt", "UTF-8");
                this.textId = 27;
            } else {
                for (int i = 0; i < this.game.questList.size(); i++) {
                    if (((QuestText) this.game.questList.elementAt(i)).questName.equals("猎人")) {
                        // The hand-in needs all five kill counts to be at least 10; any one count below
                        // that gives text 29.
                        if (this.game.hero.bossFlowerKills < 10 | this.game.hero.snakeKingKills < 10 | this.game.hero.pangolinKingKills < 10 | this.game.hero.treeDemonKills < 10 | this.game.hero.bloodWolfKills < 10) {
                            this.textLines = GameUtil.readLines("/txt/29.txt", "UTF-8");
                            this.textId = 29;
                        } else {
                            this.textLines = GameUtil.readLines("/txt/30.txt", "UTF-8");
                            this.textId = 30;
                            this.game.hero.addExp(10000);
                            this.game.hero.gold = this.game.hero.gold + 5000;
                            this.npc.task = null;
                            this.game.questList.removeElementAt(i);
                        }
                        return;
                    }
                }
                // Offer text 28; applyResult adds the quest to the list when this dialog ends.
                this.textLines = GameUtil.readLines("/txt/28.txt", "UTF-8");
                this.textId = 28;
            }
        }
    }

    /** Handles the token search quest chain */
    public void handleSearchInfo() {
        // Quest NPC of type 16, which also receives the face changes in applyPageEffects.
        this.npc = this.game.findNpcByType((byte) 16);
        if (this.npc != null) {
            // firstVisitDone is set as soon as text 7 is chosen, so the texts chosen for dialog
            // types 15 and 18 change from the next talk on.
            if (!firstVisitDone) {
                this.textLines = GameUtil.readLines("/txt/7.txt", "UTF-8");
                this.textId = 7;
                firstVisitDone = true;
            } else if (!niniTalkDone) {
                this.textLines = GameUtil.readLines("/txt/5.txt", "UTF-8");
                this.textId = 5;
            } else if (this.npc.task != null) {
                for (int i = 0; i < this.game.questList.size(); i++) {
                    QuestText quest = (QuestText) this.game.questList.elementAt(i);
                    if (quest.questName.equals("寻找信物1")) {
                        // questDone is set by the events for texts 36, 43 and 50. Finishing a step
                        // removes its quest here, and applyResult then adds the next one.
                        if (this.game.hero.questDone) {
                            this.textLines = GameUtil.readLines("/txt/8.txt", "UTF-8");
                            this.textId = 8;
                            this.game.questList.removeElementAt(i);
                        } else {
                            this.textLines = GameUtil.readLines("/txt/6.txt", "UTF-8");
                            this.textId = 6;
                        }
                        return;
                    } else if (quest.questName.equals("寻找信物2")) {
                        if (this.game.hero.questDone) {
                            this.textLines = GameUtil.readLines("/txt/9.txt", "UTF-8");
                            this.textId = 9;
                            this.game.questList.removeElementAt(i);
                        } else {
                            this.textLines = GameUtil.readLines("/txt/6.txt", "UTF-8");
                            this.textId = 6;
                        }
                        return;
                    } else if (quest.questName.equals("寻找信物3")) {
                        if (this.game.hero.questDone) {
                            this.textLines = GameUtil.readLines("/txt/10.txt", "UTF-8");
                            this.textId = 10;
                            this.game.questList.removeElementAt(i);
                        } else {
                            this.textLines = GameUtil.readLines("/txt/6.txt", "UTF-8");
                            this.textId = 6;
                        }
                        return;
                    } else if (quest.questName.equals("寻找信物4")) {
                        if (this.game.hero.questDone) {
                            this.textLines = GameUtil.readLines("/txt/11.txt", "UTF-8");
                            this.textId = 11;
                            this.game.questList.removeElementAt(i);
                        } else {
                            this.textLines = GameUtil.readLines("/txt/6.txt", "UTF-8");
                            this.textId = 6;
                        }
                        return;
                    }
                }
            } else {
                // After text 11, applyResult clears npc.task, so every later visit reaches this
                // branch and shows text 6.
                this.textLines = GameUtil.readLines("/txt/6.txt", "UTF-8");
                this.textId = 6;
            }
        }
    }

    /** Applies quests or state changed after dialog */
    private void applyResult() {
        // The texts 16, 20, 24 and 28 are the offer lines used when a quest is not in the list
        // yet; 7 to 10 are steps of the token chain. Each of them adds npc.task to the list and
        // opens the character menu on the quest tab (menuCategory 3).
        if (textId == 16 | textId == 20 | textId == 24 | textId == 28 | textId == 7 | textId == 8 | textId == 9 | textId == 10) {
            // The task is added only when an NPC with a task was found; the quest menu opens
            // either way.
            if (this.npc != null && this.npc.task != null) {
                this.game.questList.addElement(this.npc.task);
            }
            this.game.characterMenuOpen = true;
            this.game.categoryCursor = 0;
            this.game.menuCategory = 3;
            // Quest chain: text 7 hands out the current quest and stores the second as the next
            // one; 8 and 9 do the same for the third and fourth and raise storyStage to 1 and 2.
            // Every step clears questDone, so the next quest must be earned again.
            if (textId == 7) {
                // Text 7 leaves storyStage as it is; only texts 8, 9 and 10 raise it.
                this.game.hero.questDone = false;
                if (this.npc != null) {
                    this.npc.task = new QuestText("主线任务", "寻找信物2");
                }
            } else if (textId == 8) {
                this.game.hero.storyStage = 1;
                this.game.hero.questDone = false;
                if (this.npc != null) {
                    this.npc.task = new QuestText("主线任务", "寻找信物3");
                }
            } else if (textId == 9) {
                this.game.hero.storyStage = 2;
                this.game.hero.questDone = false;
                if (this.npc != null) {
                    this.npc.task = new QuestText("主线任务", "寻找信物4");
                }
            } else if (textId == 10) {
                // Text 10 raises storyStage to 3 but keeps npc.task on the step 4 quest it has
                // just added; text 11 later removes that quest from the list and the branch below
                // clears the task.
                this.game.hero.storyStage = 3;
                this.game.hero.questDone = false;
            }
        } else if (textId == 11 & this.npc != null && this.npc.task != null) {
            this.npc.task = null;
        }
    }

    /** Opens the medicine shop (text 14) or the equipment shop (text 4) */
    private void openShop() {
        // Medicine types 0 to 9, each built with a second argument of 1, are appended to the
        // shared listItems and the medicine list is opened.
        if (textId == 14) {
            this.game.listItems.addElement(new Medicine((byte) 0, 1));
            this.game.listItems.addElement(new Medicine((byte) 1, 1));
            this.game.listItems.addElement(new Medicine((byte) 2, 1));
            this.game.listItems.addElement(new Medicine((byte) 3, 1));
            this.game.listItems.addElement(new Medicine((byte) 4, 1));
            this.game.listItems.addElement(new Medicine((byte) 5, 1));
            this.game.listItems.addElement(new Medicine((byte) 6, 1));
            this.game.listItems.addElement(new Medicine((byte) 7, 1));
            this.game.listItems.addElement(new Medicine((byte) 8, 1));
            this.game.listItems.addElement(new Medicine((byte) 9, 1));
            this.game.listOpen = true;
            this.game.listCursor = 0;
            // The panel starts on item 0's description to match listCursor 0; elementAt(0) exists
            // because ten items were just added.
            this.game.textPanel = new ScrollText(((Medicine) this.game.listItems.elementAt(0)).getDescription(), GameCanvas.font, 150, 70);
        } else if (textId == 4) {
            // Shop tiers add up. storyStage 0 lists 4 items plus the 3 always sold, so 7.
            // storyStage 3 lists 16 plus 3, so 19.
            if (this.game.hero.storyStage >= 0) {
                // Tiers are appended in stage order, so earlier tiers stay at the front of the
                // list and each higher stage only adds items after them.
                this.game.listItems.addElement(new ItemType((byte) 4));
                this.game.listItems.addElement(new ItemType((byte) 5));
                this.game.listItems.addElement(new ItemType((byte) 6));
                this.game.listItems.addElement(new ItemType((byte) 0));
            }
            if (this.game.hero.storyStage >= 1) {
                this.game.listItems.addElement(new ItemType((byte) 7));
                this.game.listItems.addElement(new ItemType((byte) 8));
                this.game.listItems.addElement(new ItemType((byte) 9));
                this.game.listItems.addElement(new ItemType((byte) 1));
            }
            if (this.game.hero.storyStage >= 2) {
                this.game.listItems.addElement(new ItemType((byte) 10));
                this.game.listItems.addElement(new ItemType((byte) 11));
                this.game.listItems.addElement(new ItemType((byte) 12));
                this.game.listItems.addElement(new ItemType((byte) 2));
            }
            if (this.game.hero.storyStage >= 3) {
                this.game.listItems.addElement(new ItemType((byte) 13));
                this.game.listItems.addElement(new ItemType((byte) 14));
                this.game.listItems.addElement(new ItemType((byte) 15));
                this.game.listItems.addElement(new ItemType((byte) 3));
            }
            // These three are appended after the tiers at every stage.
            this.game.listItems.addElement(new ItemType((byte) 16));
            this.game.listItems.addElement(new ItemType((byte) 17));
            this.game.listItems.addElement(new ItemType((byte) 18));
            this.game.equipShopOpen = true;
            this.game.listCursor = 0;
            // Unlike the medicine list, the equipment panel starts with the first item's name
            // rather than a description.
            this.game.textPanel = new ScrollText(((ItemType) this.game.listItems.elementAt(0)).getName(), GameCanvas.font, 150, 70);
        }
    }

    /** Gives coins if required */
    private void giveCoins() {
        // Text 3 is only chosen while secondPupaTalk is false, and choosing it sets the flag, so
        // this payment happens once while the flag stays set.
        if (textId == 3) {
            this.game.hero.gold = this.game.hero.gold + 100;
            this.game.messageBar.show("获得100金币");
        }
    }

    /** Executes sub-events based on textId flags */
    private void runEvent() {
        // Only the branch matching textId runs. Texts 42, 45 and 34 read game.storyActor without a
        // null check, so they need the actor that text 31, 32 or 33 created; 43, 46 and 50 drop it
        // again.
        if (textId == 31) {
            // The walk target snaps to the 16-pixel grid one tile below the hero. Example: hero at
            // (37, 50) gives (32, 64).
            this.game.storyActor = new Enemy(this.game, (byte) 1, Enemy.IDLE_RIGHT, 224, 80, (this.game.hero.x / GameCanvas.TILE_SIZE) * GameCanvas.TILE_SIZE, (1 + (this.game.hero.y / GameCanvas.TILE_SIZE)) * GameCanvas.TILE_SIZE);
        } else if (textId == 42) {
            this.game.storyActor.returning = true;
        } else if (textId == 43) {
            // Dropping the story actor and calling gc asks the VM to free its resources before play
            // resumes.
            this.game.storyActor = null;
            System.gc();
            this.game.hero.questDone = true;
            this.game.characterMenuOpen = true;
            this.game.categoryCursor = 0;
            this.game.menuCategory = 3;
        } else if (textId == 32) {
            // Same target rule as for text 31: the hero's column, one row lower.
            this.game.storyActor = new Enemy(this.game, (byte) 2, Enemy.IDLE_RIGHT, 144, 176, (this.game.hero.x / GameCanvas.TILE_SIZE) * GameCanvas.TILE_SIZE, (1 + (this.game.hero.y / GameCanvas.TILE_SIZE)) * GameCanvas.TILE_SIZE);
        } else if (textId == 44) {
            // Stores a cutscene in game.cutscene; text 46 sets it back to null, as text 51 does
            // for the one started by text 35.
            this.game.cutscene = new PagedView(this.game, "/anu/monster/Bear-Come.anu", 0, 128, 20, false, -1);
        } else if (textId == 45) {
            this.game.storyActor.returning = true;
        } else if (textId == 46) {
            this.game.storyActor = null;
            this.game.cutscene = null;
            System.gc();
            this.game.introPending = true;
            this.game.hero.setState(Hero.STATE_WAIT_UP);
            this.game.hero.warpTo(40, 18, (byte) 110);
        } else if (textId == 48) {
            // Texts 48, 49 and 51 each start a battle, of types 52, 53 and 54 in that order.
            this.game.startBattleOfType((byte) 52);
        } else if (textId == 33) {
            // This walk target is one tile left of the hero on the same row. Example: hero at (37, 50)
            // gives (16, 48).
            this.game.storyActor = new Enemy(this.game, (byte) 3, Enemy.IDLE_DOWN, 480, 240, ((this.game.hero.x / GameCanvas.TILE_SIZE) - 1) * GameCanvas.TILE_SIZE, (this.game.hero.y / GameCanvas.TILE_SIZE) * GameCanvas.TILE_SIZE);
        } else if (textId == 49) {
            this.game.startBattleOfType((byte) 53);
        } else if (textId == 34) {
            this.game.storyActor.returning = true;
        } else if (textId == 50) {
            this.game.storyActor = null;
            System.gc();
            this.game.hero.questDone = true;
            this.game.characterMenuOpen = true;
            this.game.categoryCursor = 0;
            this.game.menuCategory = 3;
        } else if (textId == 35) {
            this.game.cutscene = new PagedView(this.game, "/anu/monster/Tiger-Come.anu", 0, 88, 110, false, -1);
        } else if (textId == 51) {
            this.game.cutscene = null;
            System.gc();
            this.game.startBattleOfType((byte) 54);
        } else if (textId == 36) {
            // Text 36 marks the token step done and opens the quest menu without any actor or
            // cutscene cleanup.
            this.game.hero.questDone = true;
            this.game.characterMenuOpen = true;
            this.game.categoryCursor = 0;
            this.game.menuCategory = 3;
        }
    }

    /**
     * Sets the color paint uses for every text line; nothing else in this class sets it, so it is
     * 0 until this is called.
     */
    public void setColor(int i) {
        textColor = i;
    }

    /**
     * Called by the constructor for page 0 and by advance on each page turn.
     */
    public void wrapText() {
        applyPageEffects();
        // Only the current page is wrapped. applyPageEffects runs first, so a page's face
        // changes are in place before it is shown.
        Vector wrapped = GameUtil.wrapText(textLines[pageIndex], font, textWidth, "");
        // The Vector is copied into an array so paint and advance can index lines and read their
        // count directly.
        wrappedLines = new String[wrapped.size()];
        for (int i = 0; i < wrappedLines.length; i++) {
            wrappedLines[i] = (String) wrapped.elementAt(i);
        }
        scrollIndex = 0;
        // The first wrapped line decides the speaker for the whole page: a page whose text begins
        // with this prefix gets faceSide 0 and the left portrait, any other page the right one.
        if (wrappedLines[scrollIndex].startsWith("\u535c\u535c\uff1a")) {
            faceSide = 0;
        } else {
            faceSide = 1;
        }
    }

    /** Sets the faces tied to the current page */
    private void applyPageEffects() {
        // Effects are keyed by page index, and -1 clears a face. Anything still set on
        // the last page is cleared by clearPageEffects.
        if (textId == 1) {
            // Each branch runs when its page is entered: for text 1 the type 15 NPC gets face 1 as
            // page 2 appears and loses it as page 3 appears. Pages that a text does not reach
            // change nothing.
            if (pageIndex == 2) {
                game.findNpcByType((byte) 15).faceIndex = 1;
            } else if (pageIndex == 3) {
                game.findNpcByType((byte) 15).faceIndex = -1;
            } else if (pageIndex == 5) {
                game.hero.faceIndex = 3;
            } else if (pageIndex == 6) {
                game.hero.faceIndex = -1;
            } else if (pageIndex == 7) {
                game.hero.faceIndex = 2;
            } else if (pageIndex == 8) {
                game.hero.faceIndex = -1;
            }
        } else if (textId == 7) {
            if (pageIndex == 3) {
                game.hero.faceIndex = 3;
            } else if (pageIndex == 4) {
                game.hero.faceIndex = -1;
            } else if (pageIndex == 9) {
                game.hero.faceIndex = 1;
            } else if (pageIndex == 10) {
                game.hero.faceIndex = -1;
            } else if (pageIndex == 13) {
                game.hero.faceIndex = 4;
            } else if (pageIndex == 14) {
                game.hero.faceIndex = -1;
            }
        } else if (textId == 12) {
            if (pageIndex == 3) {
                game.hero.faceIndex = 4;
            } else if (pageIndex == 4) {
                game.hero.faceIndex = -1;
                // On page 4 of text 12 the hero's face is cleared and the type 18 NPC's face is
                // set in one step; clearPageEffects resets the NPC's face when the text ends.
                game.findNpcByType((byte) 18).faceIndex = 0;
            }
        } else if (textId == 8) {
            if (pageIndex == 1) {
                game.findNpcByType((byte) 16).faceIndex = 0;
            } else if (pageIndex == 2) {
                game.findNpcByType((byte) 16).faceIndex = -1;
            } else if (pageIndex == 3) {
                game.findNpcByType((byte) 16).faceIndex = 2;
            } else if (pageIndex == 4) {
                game.findNpcByType((byte) 16).faceIndex = -1;
            }
        } else if (textId == 9) {
            if (pageIndex == 3) {
                game.findNpcByType((byte) 16).faceIndex = 0;
            }
        } else if (textId == 32) {
            if (pageIndex == 1) {
                game.hero.faceIndex = 1;
            }
        } else if (textId == 33) {
            if (pageIndex == 2) {
                game.hero.faceIndex = 4;
            } else if (pageIndex == 3) {
                game.hero.faceIndex = -1;
            }
        } else if (textId == 45) {
            // Page 0 is handled because the constructor's wrapText call enters it, so the actor's
            // face is set before the first page is shown.
            if (pageIndex == 0) {
                game.storyActor.faceIndex = 3;
            } else if (pageIndex == 1) {
                game.storyActor.faceIndex = -1;
            } else if (pageIndex == 2) {
                game.storyActor.faceIndex = 1;
            }
        } else if (textId == 49) {
            if (pageIndex == 1) {
                game.hero.faceIndex = 4;
            } else if (pageIndex == 2) {
                game.hero.faceIndex = -1;
            }
        } else if (textId == 10) {
            if (pageIndex == 1) {
                game.findNpcByType((byte) 16).faceIndex = 1;
            } else if (pageIndex == 2) {
                game.findNpcByType((byte) 16).faceIndex = -1;
            } else if (pageIndex == 4) {
                game.hero.faceIndex = 3;
            }
        } else if (textId == 11) {
            if (pageIndex == 2) {
                game.hero.faceIndex = 0;
            } else if (pageIndex == 3) {
                game.hero.faceIndex = -1;
                game.findNpcByType((byte) 16).faceIndex = 2;
            }
        }
    }

    /** Clears faces that the last page of a text leaves set */
    private void clearPageEffects() {
        // These cases undo a face that their last pages can leave set. Example: text 9
        // sets faceIndex 0 on page 3 and never clears it on a later page.
        if (textId == 9) {
            // Texts 1, 7, 8, 33 and 49 need no case here because their last face change already
            // sets -1.
            game.findNpcByType((byte) 16).faceIndex = -1;
        } else if (textId == 10) {
            // Text 10 leaves hero face 3 from page 4, which this resets.
            game.hero.faceIndex = -1;
        } else if (textId == 11) {
            game.findNpcByType((byte) 16).faceIndex = -1;
        } else if (textId == 12) {
            game.findNpcByType((byte) 18).faceIndex = -1;
        } else if (textId == 32) {
            game.hero.faceIndex = -1;
        } else if (textId == 45) {
            // Reads game.storyActor, which must still exist when text 45 ends; runEvent only sets
            // its returning flag afterwards.
            game.storyActor.faceIndex = -1;
        }
    }

    public void advance() {
        // A page scrolls by linesPerPage wrapped lines, then moves to the next page, and only
        // after the last page runs the end hooks. Example: 7 wrapped lines at 3 per page shows
        // lines 0-2, then 3-5 (0 < 4), then 6 (3 < 4), and then turns the page because 6 < 4
        // fails.
        if (scrollIndex < wrappedLines.length - linesPerPage) {
            scrollIndex += linesPerPage;
        } else if (pageIndex < textLines.length - 1) {
            pageIndex++;
            wrapText();
        } else {
            // The order matters. clearPageEffects clears per-page faces first. applyResult
            // must then add the current npc.task to the quest list before it replaces npc.task
            // with the next quest in the chain. finished is set only after every hook has run.
            clearPageEffects();
            applyResult();
            // After clearPageEffects, at most one of the five end hooks acts for any textId, since
            // the textId values they test do not overlap.
            openShop();
            giveCoins();
            runEvent();
            checkStageEnd();
            finished = true;
        }
    }

    public void paint(Graphics g) {
        g.setFont(font);
        g.setColor(textColor);
        // baseY is the top of the box image, which sits flush with the bottom of the screen.
        int baseY = GameConfig.screenHeight - groundImage.getHeight();
        if (faceSide == 0) {
            if (faceImage != null) {
                // Portraits are drawn before the box with their bottom edge 5 pixels below baseY,
                // so the box image covers that strip.
                GraphicsUtil.drawImageClipped(g, faceImage, 0, baseY + 5 - faceImage.getHeight(), faceImage.getWidth(), faceImage.getHeight(), 0, 0);
            }
        } else if (sideFaceImage != null) {
            if (textId == 52) {
                // Text 52 shows no right portrait on pages 0 and 5; on every other page, and for
                // every other text, it is drawn right-aligned at the screen edge.
                if (pageIndex != 0 & pageIndex != 5) {
                    GraphicsUtil.drawImageClipped(g, sideFaceImage, GameConfig.screenWidth - sideFaceImage.getWidth(), baseY + 5 - sideFaceImage.getHeight(), sideFaceImage.getWidth(), sideFaceImage.getHeight(), 0, 0);
                }
            } else {
                GraphicsUtil.drawImageClipped(g, sideFaceImage, GameConfig.screenWidth - sideFaceImage.getWidth(), baseY + 5 - sideFaceImage.getHeight(), sideFaceImage.getWidth(), sideFaceImage.getHeight(), 0, 0);
            }
        }
        GraphicsUtil.drawImageClipped(g, groundImage, 0, baseY, groundImage.getWidth(), groundImage.getHeight(), 0, 0);
        // Draws up to linesPerPage lines from scrollIndex and stops early at the end of the page;
        // with lineHeight 18 the rows sit at baseY + 14, + 32 and + 50, each indented 8 pixels.
        int startLine = scrollIndex;
        int n = 0;
        while (startLine < wrappedLines.length && n < linesPerPage) {
            GraphicsUtil.drawText(g, wrappedLines[startLine], 8, baseY + 14 + n * lineHeight);
            startLine++;
            n++;
        }
    }
}
