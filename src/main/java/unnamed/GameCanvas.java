/*
 * Runs the whole game on one canvas as a byte-coded state machine. update reads at most one key
 * per call and turns it into flag or state changes, tick does the timed or loading work of the
 * current state, and render draws it through drawState. Loading states finish all their work
 * inside a single tick, calling advanceLoading to repaint the progress bar on the spot, and
 * setState clears loadProgress when one of them is left. Map layers live in static arrays read
 * from resource streams, while NPCs and props come from pooled ItemChains. saveGame and loadGame
 * move every field through RecordStream in one fixed order that both must keep, and screen images
 * are loaded lazily and nulled, followed by System.gc, when their screen is left.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.AlertBox;
import app.game.BaseCanvas;
import app.game.FixedMath;
import app.game.GameConfig;
import app.game.GameUtil;
import app.game.GraphicsUtil;
import app.game.ItemChain;
import app.game.MidiPlayer;
import app.game.RecordStream;
import app.game.ScrollText;
import app.game.Sprite;
import app.game.Stopwatch;
import app.net.SmsGateway;

/**
 * Input comes from the inherited key queue in super.keys. advanceLoading uses the inherited
 * repaint and serviceRepaints so the progress bar is painted while a loading tick is still
 * running.
 */
public class GameCanvas extends BaseCanvas {
    /**
     * Intro layers are loaded together by loadTitleImages and nulled together by
     * releaseTitleImages. drawIntroScene reuses all of them except the cloud as the main-menu
     * backdrop, so the menu needs them loaded too.
     */
    private Image bgImage, mountainImage, grassImage;
    private Image maleImage, femaleImage, titleImage;

    /**
     * These are fixed drawing rows for the male sprite, mountain, cloud and female sprite. During
     * the intro only the x positions and the title's y change.
     */
    private short maleY = 110;
    /**
     * The male slides in from the right edge until maleX is 7, and the female slides in from just
     * off the left edge until femaleX is 107. updateIntro waits for both exact values before the
     * title starts to fall.
     */
    private short maleTargetX = 7;
    private short femaleTargetX = 107;
    private short mountainY = 78;
    /**
     * titleY falls from just above the screen and is clamped to 27 when it gets there, which also
     * sets titleLanded.
     */
    private short titleTargetY = 27;
    /**
     * This is the title's resting x. The bob in updateIntro steps titleX away from this value and
     * back, so it must equal the value resetIntro assigns.
     */
    private short titleStartX = -2;
    private short cloudY = 50;
    private short titleX = -1;
    /**
     * Counts the return steps of the title bob. The bob ends when the count reaches 2, and the
     * count is reset to 0 for the next intro.
     */
    private short bobCounter;
    private short femaleY = 117;
    private boolean titleLanded, titleBobDone;
    private short femaleX;
    /**
     * Per-frame movement in pixels. maleSpeed is negative because adding it moves the male left,
     * and the last 3 pixels of each slide use steps of 1 instead.
     */
    private short femaleSpeed = 10;
    private short maleSpeed = -10;
    private short titleFallSpeed = 10;
    private short cloudSpeed = 15;
    private short maleX;
    private Image cloudImage;
    /**
     * The cloud starts at the right screen edge and moves only once the title has landed. Its
     * right edge passing x 0 is what ends the intro.
     */
    private short cloudX;
    private short titleY;

    /**
     * Drops only the intro layers; releaseTitleAssets calls this and also nulls the menu sheets
     * before System.gc. After this, drawIntroScene and drawIntroWithCloud need loadTitleImages
     * again before they can draw.
     */
    private void releaseTitleImages() {
        bgImage = null;
        mountainImage = null;
        grassImage = null;
        maleImage = null;
        femaleImage = null;
        titleImage = null;
        cloudImage = null;
    }

    /**
     * Each intro image is loaded only while its field is null. Calling this after a partial
     * release reloads just the missing ones, and repeated calls load nothing. One try covers all
     * seven loads, so an IOException leaves the failing image and every later one null, and is
     * only printed.
     */
    private void loadTitleImages() {
        try {
            if (bgImage == null)
                bgImage = Image.createImage("/ani/bg.png");
            if (mountainImage == null)
                mountainImage = Image.createImage("/ani/mountain.png");
            if (grassImage == null)
                grassImage = Image.createImage("/ani/grass.png");
            if (maleImage == null)
                maleImage = Image.createImage("/ani/male.png");
            if (femaleImage == null)
                femaleImage = Image.createImage("/ani/female.png");
            if (titleImage == null)
                titleImage = Image.createImage("/ani/title.png");
            if (cloudImage == null)
                cloudImage = Image.createImage("/ani/cloud0.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after the images load, since it reads their sizes. The female's right edge sits at
     * x 0, the male and cloud start at the right screen edge, and the title's bottom edge sits at
     * y 0. Example: with a 40-px-wide female, femaleX becomes -40.
     */
    private void resetIntro() {
        loadTitleImages();
        femaleX = (short) -femaleImage.getWidth();
        maleX = GameConfig.screenWidth;
        cloudX = GameConfig.screenWidth;
        titleY = (short) -titleImage.getHeight();
        titleLanded = false;
        titleBobDone = false;
        titleX = titleStartX;
    }

    /**
     * Advances the intro by one frame, in three phases. First both actors slide to their targets.
     * Then the title falls and bobs while the cloud drifts left. Once the cloud has left the
     * screen, the title menu is prepared and STATE_MENU is entered. tick calls this once per frame
     * while in STATE_INTRO.
     */
    private void updateIntro() {
        // 云是否已飘出屏幕
        boolean cloudPassed = false;
        // The phase test needs exact equality. The clamps in the else branch make both positions
        // land exactly on 107 and 7 instead of overshooting.
        if (femaleX == femaleTargetX && maleX == maleTargetX) {
            if (!titleLanded) {
                // Example with a 50-px-tall title: titleY goes -50, -40, and so on up to 20, then
                // 30 is clamped to 27 and titleLanded is set.
                titleY += titleFallSpeed;
                if (titleY >= titleTargetY) {
                    titleY = titleTargetY;
                    titleLanded = true;
                }
            } else {
                // The bob alternates. At rest (titleX is -2), the title jumps 2 px up and left to
                // -4. On the next frame it returns to -2 and bobCounter counts one. Two such round
                // trips end the bob with the title back at (-2, 27).
                if (!titleBobDone) {
                    if (titleX == titleStartX) {
                        titleX -= 2;
                        titleY -= 2;
                    } else {
                        titleX += 2;
                        titleY += 2;
                        if (++bobCounter >= 2) {
                            bobCounter = 0;
                            titleBobDone = true;
                        }
                    }
                }
                // The cloud keeps moving while any part of it is on screen, including during the
                // bob. It moves 15 px per frame, so its right edge can pass 0 by several pixels
                // before the check sees it.
                if (cloudX + cloudImage.getWidth() > 0) {
                    cloudX -= cloudSpeed;

                    // 判断云是否飘出去了
                    if (cloudX + cloudImage.getWidth() <= 0) {
                        // This is set only on the frame when the cloud's right edge first reaches
                        // 0 or below, so the switch to the menu happens once.
                        cloudPassed = true;
                    }
                }
            }
        } else {
            // Fast then slow approach: the female moves 10 px per frame up to 104, clamped if a
            // step overshoots, then 1 px per frame to 107. Example from -40: -30 and so on up to
            // 100, then 110 is clamped to 104, then 105, 106 and 107.
            if (femaleX < femaleTargetX - 3) {
                femaleX += femaleSpeed;
                if (femaleX > femaleTargetX - 3) {
                    femaleX = (short) (femaleTargetX - 3);
                }
            } else if (femaleX < femaleTargetX) {
                femaleX += 1;
            }
            // The male mirrors this from the right: 10 px per frame down to 10, clamped if a step
            // goes below it, then 1 px per frame to 7.
            if (maleX > maleTargetX + 3) {
                maleX += maleSpeed;
                if (maleX < maleTargetX + 3) {
                    maleX = (short) (maleTargetX + 3);
                }
            } else if (maleX > maleTargetX) {
                maleX -= 1;
            }
        }
        // Runs once, on the frame the cloud leaves. prepareTitle loads the menu sheets and starts
        // the title music before the state changes, because drawMainMenu draws nothing while
        // titleSheet is null. If recordStore.exists() throws, listCursor keeps its previous value.
        if (cloudPassed) {
            prepareTitle();
            try {
                // 有存档时光标停在"读取"，否则停在"开始"
                if (recordStore.exists()) {
                    listCursor = 0;
                } else {
                    listCursor = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setState(STATE_MENU);
        }
    }

    /**
     * Draws back to front: background, mountain, both actors, grass anchored to the screen bottom,
     * then the title last so it covers everything. drawMainMenu uses this cloudless version as its
     * backdrop.
     */
    private void drawIntroScene(Graphics g) {
        g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(mountainImage, 0, mountainY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(femaleImage, femaleX, femaleY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(maleImage, maleX, maleY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(grassImage, 0, GameConfig.screenHeight - grassImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawImage(titleImage, titleX, titleY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Same layers as drawIntroScene plus the cloud. The cloud is drawn right after the background,
     * so the mountain and everything drawn later cover it.
     */
    private void drawIntroWithCloud(Graphics g) {
        g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(cloudImage, cloudX, cloudY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(mountainImage, 0, mountainY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(femaleImage, femaleX, femaleY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(maleImage, maleX, maleY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(grassImage, 0, GameConfig.screenHeight - grassImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawImage(titleImage, titleX, titleY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 统一管理所有状态常量
     */
    public static final byte STATE_DIALOG = -128;
    /**
     * STATE_DIALOG (-128) lies outside this 0..21 run. In the shown code it is entered only by
     * assigning state directly together with previousState, and it is left the same way in tick.
     * So setState never sees it, and the dialog never touches loadProgress.
     */
    public static final byte STATE_IDLE = 0;
    /**
     * drawState has a case only for STATE_LOGO, where it draws logo frame 2. update and tick have
     * no case for STATE_IDLE, STATE_SPLASH or STATE_LOGO.
     */
    public static final byte STATE_SPLASH = 1;
    public static final byte STATE_LOGO = 2;
    public static final byte STATE_INTRO = 3;
    public static final byte STATE_MENU = 4;
    /**
     * Ten of these are loading states: LOADING_TITLE, LOADING_MAP, LOAD_SCENE, BATTLE_START,
     * FIXED_BATTLE_START, LOAD_GAME, LOADING_SUCCESS, ENTER_SUB_MAP, RETURN_FROM_SUB_MAP and
     * RESTORE_MAP. Each finishes its work in one tick and moves on. drawState shows the progress
     * bar for all of them, and setState zeroes loadProgress when one is left.
     */
    public static final byte STATE_LOADING_TITLE = 5;
    public static final byte STATE_SOUND_SETTINGS = 6;
    public static final byte STATE_HELP = 7;
    public static final byte STATE_CONTACT = 8;
    public static final byte STATE_LOADING_MAP = 9;
    public static final byte STATE_PLAYING = 10;
    public static final byte STATE_LOAD_SCENE = 11;
    public static final byte STATE_BATTLE = 12;
    public static final byte STATE_BATTLE_START = 13;
    public static final byte STATE_FIXED_BATTLE_START = 14;
    public static final byte STATE_GAME_OVER = 15;
    public static final byte STATE_LOAD_GAME = 16;
    public static final byte STATE_SUCCESS = 17;
    public static final byte STATE_LOADING_SUCCESS = 18;
    public static final byte STATE_ENTER_SUB_MAP = 19;
    public static final byte STATE_RETURN_FROM_SUB_MAP = 20;
    public static final byte STATE_RESTORE_MAP = 21;

    // 地图瓦块边长
    public static final byte TILE_SIZE = 16;
    public static final int SMALL_STEP = 5;
    public static final int LARGE_STEP = 8;

    /**
     * 全局变量
     */
    public pupaClan_midlet midlet;
    /**
     * The current state. Change it through setState so that loadProgress is reset when a loading
     * state is left; the only exception is the payment dialog, which is assigned directly.
     */
    public byte state;
    // 全局使用字体
    public static Font font = GameConfig.defaultFont;
    // 消息提示框
    public AlertBox messageBar;
    // 游戏计时器
    public Stopwatch timer;
    // 音乐播放
    public MidiPlayer soundPlayer;
    // 计费弹框
    public PaymentPanel paymentPanel;
    /**
     * The state to return to when the payment dialog closes. It is written just before state is
     * set to STATE_DIALOG.
     */
    public byte previousState;
    /**
     * Set by update from the soft keys and cleared by tick when it handles them, so a press takes
     * effect at the next tick.
     */
    private boolean dialogConfirmed, dialogCancelled;
    private String okText = "确定";
    private String cancelText = "取消";
    /**
     * Width of the widest purchase option, cached once by the constructor so drawShop can draw
     * highlight bars of equal width.
     */
    private short optionWidth;
    private String shopTitle = "商店";
    /**
     * Cursor in the purchase menu, 0 or 1, clamped without wrapping. After a completed payment,
     * tick reads it to give 1000 gold for 0 or set mapSafe for 1.
     */
    private byte mainMenuIndex;
    public SmsGateway smsSender;
    public int counter;
    /**
     * Two options whose indexes double as mainMenuIndex values; paymentPanel.select receives the
     * index plus 2.
     */
    public final String[] purchaseOptions = {"购买金币", "购买隐身符"};
    public final String refillOffer;
    public final String reviveOffer;
    /**
     * Five tabs indexed by menuCategory. Only tabs 2, 3 and 4 open a sub-list, while drawPanels
     * draws a body for every tab.
     */
    public final String[] menuTabs;
    /**
     * Five entries whose order matches the categoryCursor cases in the system tab: save, load,
     * sound, back to title and exit.
     */
    public final String[] systemMenu;

    // 地图图块数据
    public static int[][] terrainLayer;
    /**
     * Object codes per tile, in the same shape as terrainLayer. Code 1 places the hero, and
     * Sprite.isPropType and Sprite.isNpcType pick out props and NPCs.
     */
    public static int[][] mapCodeData;
    /**
     * Selects both data files, /secondMap/data<n>.bin and /mapCode/data<n>.bin. resetGame starts
     * it at 1, and saves store it.
     */
    public static int mapIndex;
    public static int mapRows;
    public static int mapCols;
    /**
     * Rows and columns times 16, set whenever a map header is read. Example: a 20-row, 30-column
     * map is 320 px high and 480 px wide.
     */
    public static int mapPixelHeight;
    public static int mapPixelWidth;
    /**
     * These two counts are only reset, saved and restored in this class.
     */
    public static int expDiscountCount;
    public static int statBonusCount;
    // 进入副本前的位置
    public static int returnMapIndex;
    public static int returnHeroState;
    public static int returnTileX;
    public static int returnTileY;
    /**
     * hasPurchasedItem blocks info action 5. mapSafe is set by the second paid purchase and
     * cleared by every loadMapData, so it lasts until the next map load through that path.
     */
    public static boolean hasPurchasedItem;
    public static boolean mapSafe;
    // 恢复地图时使用的位置
    public static int restoreMapIndex;
    public static int restoreDirection;
    public static int restoreTileX;
    public static int restoreTileY;

    /**
     * One cursor shared by the title menu, the medicine and equipment shop lists (where it is also
     * the first row drawn) and the use-item confirm (0 confirm, 1 cancel). Values carry over
     * between these screens unless one of them sets it.
     */
    public byte listCursor;
    /**
     * Panel flags for STATE_PLAYING. update checks them in a fixed order: popup, info, purchase
     * menu, sound, task detail, amount input, medicine list, equipment list, use item, category
     * list, then the map itself. The first one that is set takes the key.
     */
    public boolean listOpen;
    public boolean amountInputOpen;
    public int purchaseCount;
    public boolean equipShopOpen;
    public boolean characterMenuOpen;
    public boolean categoryOpen;
    public boolean useItemMode;
    public boolean soundPanelOpen;
    public boolean taskDetailOpen;
    /**
     * The selected tab of the character menu, 0 to 4, with wrap-around.
     */
    public byte menuCategory;
    /**
     * The row within the open tab. In the item tab it is also the first row drawn.
     */
    public byte categoryCursor;
    /**
     * PagedView of /anu/Shop.anu, created when the purchase menu opens. While it is non-null,
     * drawShopSign also draws the full-screen purchase menu.
     */
    public PagedView shopPanel;
    public boolean menuOpen;
    /**
     * The action offered on page 0 of the info panel. Confirming checks actions 4, 5 and 6 and may
     * show a message instead of continuing.
     */
    public int mapAction;
    /**
     * Info panel flag and its page, which left or right toggles between 0 and 1. Confirming page 1
     * switches to the purchase menu.
     */
    public boolean infoOpen;
    public int infoPageIndex;
    /**
     * Confirm overlay drawn inside the battle item panel. confirmCursor 0 puts the cursor on 确定;
     * any other value puts it on 取消.
     */
    public boolean confirmVisible;
    public int confirmCursor;
    public Hero hero;
    /**
     * Npc objects are created up front and handed out through npcList, with pop to take one and
     * push to return it. The pool size comes from Sprite.getNpcPoolSize.
     */
    public Npc[] npcPool;
    public ItemChain npcList;
    /**
     * Save storage named pupaClan. Its exists() result decides whether loading is offered.
     */
    RecordStream recordStore;
    /**
     * The open dialog text. While non-null it takes keys first in STATE_PLAYING and stops the hero
     * from updating. It is cleared once it reports finished.
     */
    DialogText popup;
    /**
     * Element types: QuestText, Medicine, ItemType and String map names, while listItems holds the
     * current shop list. resetGame and loadGame replace each with a new Vector.
     */
    Vector questList;
    Vector inventory;
    Vector equipList;
    Vector visitedMaps;
    Vector listItems;
    /**
     * One ScrollText slot reused for help, contact, shop descriptions, task detail and the info
     * panel. Each use builds a new panel with its own size.
     */
    ScrollText textPanel;
    /**
     * While non-null, tick moves it forward one page per frame until its last page and then fires
     * the one-time map events. It also keeps the hero still.
     */
    public PagedView cutscene;
    /**
     * One-shot flags for the 中级别场景B and 高级别场景D events. They are saved, so each event fires once
     * per game.
     */
    boolean midEventFired;
    public boolean highEventFired;
    /**
     * Set after beating enemy type 52.
     */
    public boolean rewarded;
    /**
     * When set, the next STATE_LOADING_MAP opens dialog -9 after loading and then clears the flag.
     */
    public boolean introPending;
    /**
     * Progress from 0 to 100 for drawLoadingBar. advanceLoading adds to it and clamps it at 100.
     */
    int loadProgress;
    /**
     * Enemy type for STATE_FIXED_BATTLE_START, set by startBattleOfType before the state changes.
     */
    byte fixedEnemyType;
    /**
     * A random 5000 to 8000 ms delay drawn by resetEncounter, which also zeroes
     * hero.elapsedMillis. It is saved and restored with the game.
     */
    long encounterDelay;
    final int boxWidth;
    final int boxY;
    final int boxLeft;
    final int boxTop;
    final int boxLineHeight;
    // 开场黑边动画
    public boolean letterbox;
    public int letterboxOffset;
    public int letterboxHeight;
    /**
     * How far the level-up icon has risen, in pixels. It goes up by one per drawn frame, to at
     * most 5.
     */
    byte rewardStep;
    /**
     * Start of the battle-result animation. drawBattleResult compares currentTime against it for
     * every timed step.
     */
    public long resultStartTime;
    public long currentTime;

    /**
     * Builds the helpers, then the fixed layout values, then the message bar style.
     * computeOptionWidth uses the static font. resetIntro loads the intro images and places the
     * actors, so it runs just before STATE_INTRO; since state starts at 0, setState accepts the
     * change.
     */
    public GameCanvas(pupaClan_midlet midlet) {
        refillOffer = "祝福你卜卜，让你的生命、精力全满，1元/次，不含通信费";
        reviveOffer = "真是不幸，被怪物打败了，卜卜站起来，继续你的旅程，1元/次，不含通信费";
        menuTabs = new String[]{"状态", "装备", "物品", "任务", "系统"};
        systemMenu = new String[]{"存档", "读取", "声音设置", "返回主菜单", "退出游戏"};
        soundPlayer = new MidiPlayer();
        messageBar = new AlertBox();
        timer = new Stopwatch();
        recordStore = new RecordStream("pupaClan");
        boxWidth = 126;
        boxY = 212;
        boxLeft = 57;
        boxTop = 54;
        boxLineHeight = 27;
        this.midlet = midlet;
        soundPlayer.setVolume(100);
        messageBar.setFont(font);
        messageBar.setColor(195, 105, 18);
        computeOptionWidth();
        paymentPanel = new PaymentPanel(midlet, GameConfig.screenWidth, GameConfig.screenHeight);
        // Started here; prepareTitle and the title load restart it later.
        timer.start();
        resetIntro();
        setState(STATE_INTRO);
    }

    /**
     * 商店购买菜单
     */
    public void drawShop(Graphics g) {
        // Draws a full-screen white purchase menu: a centred title, each option centred on its own
        // row with the selected one in white on a black bar, and the soft-key labels in the bottom
        // corners. It sets a full-screen clip first because it is drawn on top of the map.
        int margin = 5;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0);
        // The shift binds more loosely than the minus, so this computes (screenWidth - textWidth)
        // / 2. Example: a 240-px screen and a 24-px title give x 108.
        g.drawString(shopTitle, GameConfig.screenWidth - font.stringWidth(shopTitle) >> 1, 10, Graphics.TOP | Graphics.LEFT);
        // Rows start at y 60 and step down by the font height plus 10.
        int y = 60;
        for (int i = 0; i < purchaseOptions.length; i++) {
            if (mainMenuIndex == i) {
                g.setColor(0);
                // The bar is as wide as the widest option, so both highlights are the same size.
                g.fillRect(GameConfig.screenWidth - optionWidth >> 1, y, optionWidth, font.getHeight());
                g.setColor(0xFFFFFF);
                g.drawString(purchaseOptions[i], GameConfig.screenWidth - font.stringWidth(purchaseOptions[i]) >> 1, y, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0);
                g.drawString(purchaseOptions[i], GameConfig.screenWidth - font.stringWidth(purchaseOptions[i]) >> 1, y, Graphics.TOP | Graphics.LEFT);
            }
            y += font.getHeight() + 10;
        }
        g.setColor(0);
        // okText sits 5 px in from the bottom-left corner, and cancelText is right-aligned 5 px
        // from the bottom-right corner.
        g.drawString(okText, margin, GameConfig.screenHeight - font.getHeight() - margin, Graphics.TOP | Graphics.LEFT);
        g.drawString(cancelText, GameConfig.screenWidth - font.stringWidth(cancelText) - margin, GameConfig.screenHeight - font.getHeight() - margin, Graphics.TOP | Graphics.LEFT);
    }

    // 计算购买选项的最大宽度
    private void computeOptionWidth() {
        int width = 0;
        for (int i = 0; i < purchaseOptions.length; i++) {
            if (width < font.stringWidth(purchaseOptions[i])) {
                width = font.stringWidth(purchaseOptions[i]);
            }
        }
        optionWidth = (short) width;
    }

    /**
     * 设置状态
     */
    public void setState(byte newState) {
        // A request for the current state is ignored, so a loading state's progress is never reset
        // mid-load. When a loading state is left, loadProgress goes back to 0 so the next bar
        // starts empty; the | operators simply evaluate every comparison. Example: LOADING_MAP to
        // PLAYING clears it, while PLAYING to BATTLE_START does not.
        if (state != newState) {
            // 离开加载类状态时清零进度
            if (state == STATE_LOADING_MAP
                    | state == STATE_LOAD_GAME
                    | state == STATE_BATTLE_START
                    | state == STATE_FIXED_BATTLE_START
                    | state == STATE_LOAD_SCENE
                    | state == STATE_LOADING_SUCCESS
                    | state == STATE_LOADING_TITLE
                    | state == STATE_ENTER_SUB_MAP
                    | state == STATE_RETURN_FROM_SUB_MAP
                    | state == STATE_RESTORE_MAP) {
                loadProgress = 0;
            }
            state = newState;
        }
    }

    /**
     * 按键码
     */
    private static final int KEY_UP = 10;
    /**
     * Action keys use codes 10 to 16 so they never collide with digit keys, which arrive as 0 to
     * 9. Most handlers also accept digits 2, 4, 5, 6 and 8 as up, left, fire, right and down, the
     * same keys the help text lists.
     */
    private static final int KEY_DOWN = 11;
    private static final int KEY_LEFT = 12;
    private static final int KEY_RIGHT = 13;
    private static final int KEY_FIRE = 14;
    private static final int KEY_SOFT_LEFT = 15;
    private static final int KEY_SOFT_RIGHT = 16;

    /**
     * 游戏主逻辑
     */
    public static int keyCode;

    /**
     * Input for the current state is handled here, and tick does the work. No key is read while
     * the message bar is showing or SmsGateway.sending is set. Only one key is taken per call, and
     * clearKeys throws away anything else queued, so presses that come in between updates are
     * lost.
     */
    public void update() {
        if (!messageBar.visible & !SmsGateway.sending) {
            keyCode = super.keys.pollKey();
            super.keys.clearKeys();
            switch (state) {
                // The soft keys only raise flags, and tick acts on them, so a confirm or cancel
                // takes effect one tick after the press. Keys 8 and 2 scroll the payment text like
                // the direction keys.
                case STATE_DIALOG: {
                    // 确认
                    if (keyCode == KEY_SOFT_LEFT) {
                        dialogConfirmed = true;
                        // 取消
                    } else if (keyCode == KEY_SOFT_RIGHT) {
                        dialogCancelled = true;
                        // 滚动按键
                    } else if (keyCode == KEY_DOWN | keyCode == 8) {
                        paymentPanel.scrollDown();
                    } else if (keyCode == KEY_UP | keyCode == 2) {
                        paymentPanel.scrollUp();
                    }
                    break;
                }
                case STATE_MENU: {
                    // listCursor indexes the six title options: 0 load, 1 start, 2 sound settings
                    // (STATE_SOUND_SETTINGS, drawn by drawSoundSettings), 3 help, 4 contact, 5 exit.
                    if (keyCode == KEY_SOFT_LEFT | keyCode == KEY_FIRE | keyCode == 5) {
                        switch (listCursor) {
                            case 0: {
                                try {
                                    // The title images are released before STATE_LOAD_GAME reads the
                                    // save.
                                    releaseTitleAssets();
                                    setState(STATE_LOAD_GAME);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            // New game: paymentPanel option 0 must be complete. If it is not, the
                            // dialog opens over the menu. Paying returns to the menu, where start
                            // must be pressed again, and cancelling that payment exits the
                            // application through tick.
                            case 1: {
                                paymentPanel.select(0);
                                if (!paymentPanel.isComplete()) {
                                    // 弹框模式
                                    previousState = state;
                                    state = STATE_DIALOG;
                                    break;
                                }

                                // 直接进入游戏
                                releaseTitleAssets();
                                resetGame();
                                setState(STATE_LOADING_MAP);
                                break;
                            }
                            case 2: {
                                setState(STATE_SOUND_SETTINGS);
                                break;
                            }
                            case 3: {
                                // Help text is wrapped to the screen width minus 16 px and the
                                // height minus 10 px. drawState draws it at (8, 5) over
                                // groundImage.
                                textPanel = new ScrollText("游戏故事：\n在原始森林的深处，有一个小小的部落，里面住着一群可爱的原始人。他们以打猎，种田，畜养，抓鱼为生。过着世外桃源，舒服悠哉的日子。\n部落中有个规定，每5年就要举行一次部落首领选举，只要部落中年满一定岁数的人都可报名参加。内容为通过部落长老设立的考验，第一个完成的人就可当上部落首领，享受部落人的供奉。\n我们的主角卜卜是一个懒懒散散的人，每天不是抓鱼，吃饭，睡觉就是捣乱。今年是首领选举的一年，卜卜的妈妈实在看不惯他的样子了，逼着他参加。无奈，卜卜只能拿起平时捣乱的唯一武器，去长老处报名了。\n操作方法：\n2键：往上移动\n4键：往左移动\n5键：确定\n6键：往右移动\n8键：往下移动\n左软键：弹出菜单\n右软键：返回\n", font, GameConfig.screenWidth - 16, GameConfig.screenHeight - 10);
                                textPanel.setColor(0, 0, 0);
                                setState(STATE_HELP);
                                break;
                            }
                            case 4: {
                                // The contact panel uses the same size and colour as help, and
                                // shares its scroll keys and exit key.
                                textPanel = new ScrollText("客服电话：\n4000000000\n", font, GameConfig.screenWidth - 16, GameConfig.screenHeight - 10);
                                textPanel.setColor(0, 0, 0);
                                setState(STATE_CONTACT);
                                break;
                            }
                            case 5: {
                                midlet.exit();
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    } else if (keyCode == KEY_LEFT | keyCode == 4) {
                        try {
                            listCursor--;
                            // 检查是否存在存档数据
                            if (recordStore.exists())
                            // 如果存在，让"读取"也可以选中
                            {
                                if (listCursor < 0) listCursor = 5;
                            } else
                            // 如果没有，就不可以选中"读取"
                            {
                                if (listCursor < 1) listCursor = 5;
                            }
                            // Both flags are set. tick clears optionHighlighted first and
                            // optionPressed on a later tick, so each move shows the highlighted
                            // frame and then the pressed frame.
                            optionHighlighted = true;
                            optionPressed = true;
                        } catch (Exception e) {
                        }
                    } else if (keyCode == KEY_RIGHT | keyCode == 6) {
                        try {
                            listCursor++;
                            // 检查是否存在存档数据
                            if (recordStore.exists())
                            // 如果存在，让"读取"也可以选中
                            {
                                if (listCursor > 5) listCursor = 0;
                            } else
                            // 如果没有，就不可以选中"读取"
                            {
                                if (listCursor > 5) listCursor = 1;
                            }
                            optionHighlighted = true;
                            optionPressed = true;
                        } catch (Exception e) {
                        }
                    }
                    break;
                }
                case STATE_SOUND_SETTINGS:
                    // Toggling restarts the current track from soundPlayer.resourcePath, so
                    // turning sound back on resumes the title music. Soft right returns to the
                    // menu.
                    if (keyCode == KEY_SOFT_LEFT | keyCode == KEY_FIRE | keyCode == 5) {
                        toggleMusic(soundPlayer.resourcePath);
                    } else if (keyCode == KEY_SOFT_RIGHT) {
                        setState(STATE_MENU);
                    }
                    break;
                case STATE_HELP:
                case STATE_CONTACT:
                    // Up and down scroll the shared textPanel, and only soft right leaves.
                    if (keyCode == KEY_UP | keyCode == 2) {
                        textPanel.scrollUp();
                    } else if (keyCode == KEY_DOWN | keyCode == 8) {
                        textPanel.scrollDown();
                    } else if (keyCode == KEY_SOFT_RIGHT) {
                        setState(STATE_MENU);
                    }
                    break;
                case STATE_PLAYING: {
                    // During the opening letterbox every key is dropped, since the queue was
                    // already cleared above.
                    if (letterbox) return;
                    // 通用对话优先级最高
                    if (popup != null) {
                        // Fire or 5 advances the dialog. Once the dialog reports finished it is
                        // removed; if its textId is 11, the state first switches to the success
                        // loading state.
                        if (keyCode == KEY_FIRE | keyCode == 5) {
                            popup.advance();
                        }
                        if (popup.finished) {
                            if (popup.textId == 11) {
                                enterSuccessState();
                            }
                            popup = null;
                        }
                        break;
                    }
                    // 功能框处理
                    if (infoOpen) {
                        // Confirming page 0 checks the chosen action and returns with a message
                        // when it cannot apply: action 4 on 主场景, action 5 once hasPurchasedItem is
                        // set, and action 6 on 主场景 or while mapSafe is set.
                        if (keyCode == KEY_SOFT_LEFT | keyCode == KEY_FIRE | keyCode == 5) {
                            switch (infoPageIndex) {
                                case 0: {
                                    switch (mapAction) {
                                        case 4: {
                                            if (mapName.equals("主场景")) {
                                                messageBar.show("你已经在部落!");
                                                return;
                                            }
                                            break;
                                        }
                                        case 5: {
                                            if (hasPurchasedItem) {
                                                messageBar.show("你已经购买过!");
                                                return;
                                            }
                                            break;
                                        }
                                        case 6: {
                                            if (mapName.equals("主场景")) {
                                                messageBar.show("部落是安全的!");
                                                return;
                                            }
                                            if (mapSafe) {
                                                messageBar.show("本张地图安全!");
                                                return;
                                            }
                                            break;
                                        }
                                        default: {
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    infoOpen = false;
                                    menuOpen = true;
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        } else if (keyCode == KEY_SOFT_RIGHT) {
                            infoOpen = false;
                            // 打开购买菜单
                            menuOpen = true;
                        } else if (keyCode == KEY_LEFT | keyCode == KEY_RIGHT | keyCode == 4 | keyCode == 6) {
                            // Left or right toggles the page between 0 and 1, and up and down
                            // scroll the info text.
                            if (infoPageIndex == 0) {
                                infoPageIndex = 1;
                            } else {
                                infoPageIndex = 0;
                            }
                        } else if (keyCode == KEY_UP | keyCode == 2) {
                            textPanel.scrollUp();
                        } else if (keyCode == KEY_DOWN | keyCode == 8) {
                            textPanel.scrollDown();
                        }
                        break;
                    }
                    // 购买菜单
                    if (menuOpen) {
                        // Up and down clamp at 0 and 1. Confirm opens the payment dialog for
                        // option mainMenuIndex + 2, and tick grants the reward only if the payment
                        // completes. Soft right closes the menu and drops shopPanel, so drawShop
                        // is no longer drawn.
                        if (keyCode == KEY_UP | keyCode == 2) {
                            mainMenuIndex--;
                            if (mainMenuIndex < 0) mainMenuIndex = 0;
                        } else if (keyCode == KEY_DOWN | keyCode == 8) {
                            mainMenuIndex++;
                            if (mainMenuIndex > purchaseOptions.length - 1)
                                mainMenuIndex = (byte) (purchaseOptions.length - 1);
                        } else if (keyCode == KEY_SOFT_LEFT | keyCode == KEY_FIRE | keyCode == 5) {
                            previousState = state;
                            state = STATE_DIALOG;
                            paymentPanel.select(mainMenuIndex + 2);
                        } else if (keyCode == KEY_SOFT_RIGHT) {
                            menuOpen = false;
                            shopPanel = null;
                            System.gc();
                        }
                        break;
                    }
                    // 音乐开关
                    if (soundPanelOpen) {
                        // Left and right both toggle sound, so either key flips it.
                        if (keyCode == KEY_SOFT_RIGHT) {
                            soundPanelOpen = false;
                        } else if (keyCode == KEY_LEFT | keyCode == 4) {
                            toggleMusic(soundPlayer.resourcePath);
                        } else if (keyCode == KEY_RIGHT | keyCode == 6) {
                            toggleMusic(soundPlayer.resourcePath);
                        }
                        break;
                    }
                    // 任务详情
                    if (taskDetailOpen) {
                        if (keyCode == KEY_SOFT_RIGHT) {
                            taskDetailOpen = false;
                        } else if (keyCode == KEY_UP | keyCode == 2) {
                            textPanel.scrollUp();
                        } else if (keyCode == KEY_DOWN | keyCode == 8) {
                            textPanel.scrollDown();
                        }
                        break;
                    }

                    // 购买数量输入
                    if (amountInputOpen) {
                        // Only soft left and fire confirm here, because 5 is read as a digit
                        // below. The amount must be 1 to 99, and the gold must cover the price
                        // times the amount. Any failure shows a message and leaves the gold
                        // unchanged.
                        if (keyCode == KEY_SOFT_LEFT | keyCode == KEY_FIRE) {
                            if (listCursor < listItems.size()) {
                                if (purchaseCount <= 0) {
                                    messageBar.show("输入数为0");
                                    return;
                                }
                                Medicine med = (Medicine) listItems.elementAt(listCursor);

                                // Example: a price of 30 and an amount of 3 need at least 90 gold,
                                // and the 90 is taken only after the stack checks pass.
                                if (hero.gold >= med.getPrice() * purchaseCount) {
                                    boolean found = false;
                                    // An existing stack of the same type grows instead of a row
                                    // being added. If the new total would pass Medicine.MAX_STACK,
                                    // nothing is bought and the input closes.
                                    for (int i = 0; i < inventory.size(); i++) {
                                        Medicine m = (Medicine) inventory.elementAt(i);
                                        if (m.getType() == med.getType()) {
                                            if (m.getCount() + purchaseCount > Medicine.MAX_STACK) {
                                                messageBar.show("超过最大携带数");
                                                amountInputOpen = false;
                                                return;
                                            }
                                            m.setCount(m.getCount() + purchaseCount);
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        // A new type adds the list's own Medicine object to the
                                        // inventory, with its count set to the amount.
                                        med.setCount(purchaseCount);
                                        inventory.addElement(med);
                                    }
                                    hero.gold -= med.getPrice() * purchaseCount;
                                    messageBar.show("购买成功");
                                    amountInputOpen = false;
                                } else {
                                    messageBar.show("金币不足");
                                    amountInputOpen = false;
                                }
                            }
                        } else if (keyCode == KEY_SOFT_RIGHT) {
                            // Soft right deletes the last digit, so 12 becomes 1 and then 0. At 0,
                            // a further press closes the input.
                            if (purchaseCount <= 0) {
                                amountInputOpen = false;
                                return;
                            }
                            purchaseCount /= 10;
                        } else if (keyCode >= 0 & keyCode <= 9) {
                            // Digits are appended: 1 then 2 gives 12, and a third digit 5 would
                            // give 125, which is capped at 99.
                            purchaseCount = purchaseCount * 10 + keyCode;
                            if (purchaseCount > 99) purchaseCount = 99;
                        }
                        break;
                    }

                    // 药品购买列表
                    if (listOpen) {
                        // Confirm opens the amount input starting at 1. Soft right empties the
                        // list, closes it and drops uiImage, so drawPanels loads the image again
                        // next time.
                        if (keyCode == KEY_SOFT_LEFT | keyCode == KEY_FIRE | keyCode == 5) {
                            amountInputOpen = true;
                            purchaseCount = 1;
                        } else if (keyCode == KEY_SOFT_RIGHT) {
                            if (listItems.size() > 0) listItems.removeAllElements();
                            listOpen = false;
                            if (uiImage != null) {
                                uiImage = null;
                                System.gc();
                            }
                        } else if (keyCode == KEY_UP | keyCode == 2) {
                            if (!amountInputOpen) {
                                // Moving the cursor rebuilds the 150 by 70 description panel for
                                // the new row. Because drawPanels starts the visible rows at
                                // listCursor, the selected item is always drawn on the top row.
                                listCursor--;
                                if (listCursor < 0) listCursor = 0;
                                textPanel = new ScrollText(((Medicine) listItems.elementAt(listCursor)).getDescription(), font, 150, 70);
                            }
                        } else if ((keyCode == KEY_DOWN | keyCode == 8) && !amountInputOpen) {
                            listCursor++;
                            if (listCursor > listItems.size() - 1) listCursor = (byte) (listItems.size() - 1);
                            textPanel = new ScrollText(((Medicine) listItems.elementAt(listCursor)).getDescription(), font, 150, 70);
                        }
                        break;
                    }
                    // 装备购买列表
                    if (equipShopOpen) {
                        // Buying equipment checks gold first, then refuses a type that is already
                        // owned. Otherwise an owned item in the same slot is dropped when the slot
                        // is 3 or 1, the slots drawPanels uses for the attack and defence bonuses.
                        // Then the price is paid and the item is added.
                        if (keyCode == KEY_SOFT_LEFT | keyCode == KEY_FIRE | keyCode == 5) {
                            if (listCursor < listItems.size()) {
                                ItemType item = (ItemType) listItems.elementAt(listCursor);
                                if (hero.gold >= item.getPrice()) {
                                    // 避免购买相同装备
                                    for (int j = 0; j < equipList.size(); j++) {
                                        ItemType equip = (ItemType) equipList.elementAt(j);
                                        if (equip.getType() == item.getType()) {
                                            messageBar.show("已有相同装备");
                                            return;
                                        }
                                        // 丢弃同部位的旧装备
                                        if ((item.getSlot() == 3 | item.getSlot() == 1) && item.getSlot() == equip.getSlot()) {
                                            equipList.removeElementAt(j);
                                        }
                                    }
                                    hero.gold -= item.getPrice();
                                    equipList.addElement(item);
                                    messageBar.show("购买成功");
                                } else {
                                    messageBar.show("金币不足");
                                }
                            }
                        } else if (keyCode == KEY_SOFT_RIGHT) {
                            if (listItems.size() > 0) listItems.removeAllElements();
                            equipShopOpen = false;
                            if (uiImage != null) {
                                uiImage = null;
                                System.gc();
                            }
                        } else if (keyCode == KEY_UP | keyCode == 2) {
                            // Same cursor rules as the medicine list, but the panel shows ItemType
                            // descriptions.
                            listCursor--;
                            if (listCursor < 0) listCursor = 0;
                            textPanel = new ScrollText(((ItemType) listItems.elementAt(listCursor)).getDescription(), font, 150, 70);
                        } else if (keyCode == KEY_DOWN | keyCode == 8) {
                            listCursor++;
                            if (listCursor > listItems.size() - 1) listCursor = (byte) (listItems.size() - 1);
                            textPanel = new ScrollText(((ItemType) listItems.elementAt(listCursor)).getDescription(), font, 150, 70);
                        }
                        break;
                    }

                    // 使用物品确认
                    if (useItemMode) {
                        // listCursor 0 uses the selected inventory item and 1 cancels; left and
                        // right move between them.
                        if (keyCode == KEY_SOFT_LEFT | keyCode == KEY_FIRE | keyCode == 5) {
                            switch (listCursor) {
                                case 0: {
                                    Medicine item = (Medicine) inventory.elementAt(categoryCursor);
                                    // The item is taken before its effect applies: a stack loses
                                    // one unit and a single item is removed. If the inventory
                                    // becomes empty, the category list closes; otherwise
                                    // categoryCursor steps back one row, clamped at 0. Example:
                                    // removing row 2 of three leaves the cursor on row 1.
                                    if (item.getCount() > 1) {
                                        item.setCount(item.getCount() - 1);
                                    } else {
                                        inventory.removeElementAt(categoryCursor);
                                        if (inventory.size() == 0) {
                                            categoryOpen = false;
                                        } else {
                                            categoryCursor--;
                                            if (categoryCursor < 0) categoryCursor = 0;
                                        }
                                    }
                                    // 恢复生命和精力
                                    if (item.isRecovery()) {
                                        // The local item reference still holds the heal values
                                        // even after the item was removed from the inventory
                                        // above.
                                        hero.healHp(item.getHealHp());
                                    } else if (item.isEssence()) {
                                        hero.healMp(item.getHealMp());
                                    }
                                    useItemMode = false;
                                    messageBar.show("服用成功");
                                    break;
                                }
                                case 1: {
                                    useItemMode = false;
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        } else if (keyCode == KEY_SOFT_RIGHT) {
                            useItemMode = false;
                        } else if (keyCode == KEY_LEFT | keyCode == 4) {
                            listCursor--;
                            if (listCursor < 0) listCursor = 0;
                        } else if (keyCode == KEY_RIGHT | keyCode == 6) {
                            listCursor++;
                            if (listCursor > 1) listCursor = 1;
                        }
                        break;
                    }
                    // 分类菜单
                    if (categoryOpen) {
                        // Confirm inside a tab: items (tab 2) allow only
                        // Medicine.CATEGORY_RESTORE, quests (tab 3) open a detail panel, and
                        // system (tab 4) runs the entry under categoryCursor.
                        if (keyCode == KEY_SOFT_LEFT | keyCode == KEY_FIRE | keyCode == 5) {
                            switch (menuCategory) {
                                case 2: {
                                    if (((Medicine) inventory.elementAt(categoryCursor)).getCategory() == Medicine.CATEGORY_RESTORE) {
                                        // Opens the use confirm with the cursor on confirm. Items
                                        // of any other category get the 不能使用 message instead.
                                        if (!useItemMode) {
                                            listCursor = 0;
                                            useItemMode = true;
                                        }
                                        break;
                                    }
                                    messageBar.show("不能使用");
                                    break;
                                }
                                case 3: {
                                    // Each named quest lists its own kill counts and adds the
                                    // hand-in hint once the thresholds are reached: 20 bees, 30
                                    // spiders, 30 flowers, or 10 of each of the five monsters for
                                    // "猎人". Any other quest uses hero.questDone for the hint.
                                    if (!taskDetailOpen) {
                                        QuestText task = (QuestText) questList.elementAt(categoryCursor);
                                        String detail;
                                        if (task.questName.equals("寻找蜜蜂")) {
                                            detail = "任务类型:" + task.questType + "\n任务名称:" + task.questName + "\n任务描述:\n" + task.description + "\n任务状态:" + "\n杀死蜜蜂数量:" + hero.beeKills + (hero.beeKills >= 20 ? "\n提示:恭喜任务完成,请去蓉蓉处交结任务!" : "");
                                        } else if (task.questName.equals("毒蜘蛛")) {
                                            detail = "任务类型:" + task.questType + "\n任务名称:" + task.questName + "\n任务描述:\n" + task.description + "\n任务状态:" + "\n杀死毒蜘蛛数量:" + hero.spiderKills + (hero.spiderKills >= 30 ? "\n提示:恭喜任务完成,请去强强处交结任务!" : "");
                                        } else if (task.questName.equals("食人花")) {
                                            detail = "任务类型:" + task.questType + "\n任务名称:" + task.questName + "\n任务描述:\n" + task.description + "\n任务状态:" + "\n杀死食人花数量:" + hero.flowerKills + (hero.flowerKills >= 30 ? "\n提示:恭喜任务完成,请去杰杰处交结任务!" : "");
                                        } else if (task.questName.equals("猎人")) {
                                            detail = "任务类型:" + task.questType + "\n任务名称:" + task.questName + "\n任务描述:\n" + task.description + "\n任务状态:" + "\n杀死霸王花数量:" + hero.bossFlowerKills + "\n杀死眼睛蛇王数量:" + hero.snakeKingKills + "\n杀死穿山甲王数量:" + hero.pangolinKingKills + "\n杀死千年树妖数量:" + hero.treeDemonKills + "\n杀死血狼数量:" + hero.bloodWolfKills + ((hero.bossFlowerKills >= 10 & hero.snakeKingKills >= 10 & hero.pangolinKingKills >= 10 & hero.treeDemonKills >= 10 & hero.bloodWolfKills >= 10) ? "\n提示:恭喜任务完成,请去大爷处交结任务!" : "");
                                        } else {
                                            detail = "任务类型:" + task.questType + "\n任务名称:" + task.questName + "\n任务描述:\n" + task.description + (hero.questDone ? "\n提示:恭喜任务完成,请去长老处交结任务!" : "");
                                        }
                                        // The detail text is wrapped to 111 by 80 px, and
                                        // drawPanels draws it inside the task box.
                                        textPanel = new ScrollText(detail, font, 111, 80);
                                        taskDetailOpen = true;
                                    }
                                    break;
                                }
                                case 4: {
                                    switch (categoryCursor) {
                                        case 0: {
                                            try {
                                                // saveGame prints and then rethrows any exception,
                                                // which is what lets the failure message appear
                                                // here.
                                                saveGame();
                                                messageBar.show("存档成功");
                                            } catch (Exception e) {
                                                messageBar.show("存档失败");
                                                e.printStackTrace();
                                            }
                                            break;
                                        }

                                        case 1: {
                                            // Loading from the menu is refused when there is no
                                            // save. Otherwise the map and menus are released, and
                                            // STATE_LOAD_GAME rebuilds everything from the save on
                                            // the next tick. An exception from exists() is
                                            // swallowed with no message.
                                            try {
                                                // 检查是否存在存档数据
                                                if (recordStore.exists()) {
                                                    unloadMap();
                                                    characterMenuOpen = false;
                                                    categoryOpen = false;
                                                    if (uiImage != null) {
                                                        uiImage = null;
                                                        System.gc();
                                                    }
                                                    setState(STATE_LOAD_GAME);
                                                } else
                                                // 如果没有存档数据
                                                {
                                                    messageBar.show("没有存档");
                                                }
                                            } catch (Exception e) {
                                            }
                                            break;
                                        }

                                        case 2: {
                                            // 打开音乐开关对话框
                                            if (!soundPanelOpen) soundPanelOpen = true;
                                            break;
                                        }

                                        case 3: {
                                            // Returning to the title releases the map and menus,
                                            // then STATE_LOADING_TITLE reloads the title assets.
                                            // The game fields stay in memory until resetGame or
                                            // loadGame replaces them.
                                            unloadMap();
                                            characterMenuOpen = false;
                                            categoryOpen = false;
                                            if (uiImage != null) {
                                                uiImage = null;
                                                System.gc();
                                            }
                                            setState(STATE_LOADING_TITLE);
                                            break;
                                        }

                                        case 4: {
                                            midlet.exit();
                                            break;
                                        }

                                        default: {
                                            break;
                                        }
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        } else if (keyCode == KEY_SOFT_RIGHT) {
                            // Soft right closes the tab and resets its cursor to 0.
                            categoryCursor = 0;
                            categoryOpen = false;
                        } else if (keyCode == KEY_UP | keyCode == 2) {
                            // In the item tab, up clamps at 0 and down clamps at the last item. In
                            // the quest and system tabs, both directions wrap around.
                            switch (menuCategory) {
                                case 2: {
                                    categoryCursor--;
                                    if (categoryCursor < 0) categoryCursor = 0;
                                    break;
                                }
                                case 3: {
                                    categoryCursor--;
                                    if (categoryCursor < 0) categoryCursor = (byte) (questList.size() - 1);
                                    break;
                                }
                                case 4: {
                                    categoryCursor--;
                                    if (categoryCursor < 0) categoryCursor = (byte) (systemMenu.length - 1);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        } else if (keyCode == KEY_DOWN | keyCode == 8) {
                            switch (menuCategory) {
                                case 2: {
                                    categoryCursor++;
                                    if (categoryCursor > inventory.size() - 1)
                                        categoryCursor = (byte) (inventory.size() - 1);
                                    break;
                                }
                                case 3: {
                                    categoryCursor++;
                                    if (categoryCursor > questList.size() - 1) categoryCursor = 0;
                                    break;
                                }
                                case 4: {
                                    categoryCursor++;
                                    if (categoryCursor > systemMenu.length - 1) categoryCursor = 0;
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // 主地图
                    if (!characterMenuOpen & storyActor == null & cutscene == null) {
                        // This block runs only when there is no character menu, story actor or
                        // cutscene. Soft left opens the character menu on its first row, and soft
                        // right opens the purchase menu, creating shopPanel if needed. With a
                        // story actor or cutscene present and the character menu closed, neither
                        // this block nor the next runs, so keys do nothing.
                        if (keyCode == KEY_SOFT_LEFT & !menuOpen) {
                            characterMenuOpen = true;
                            categoryCursor = 0;
                            return;
                        }
                        if (!menuOpen && keyCode == KEY_SOFT_RIGHT) {
                            if (shopPanel == null) {
                                shopPanel = new PagedView(this, "/anu/Shop.anu", 2, 98, 135, false, 0);
                            }
                            menuOpen = true;
                            return;
                        }
                        break;
                    }
                    // 角色菜单
                    if (characterMenuOpen) {
                        if (keyCode == KEY_SOFT_RIGHT) {
                            characterMenuOpen = false;
                            if (uiImage != null) {
                                uiImage = null;
                                System.gc();
                            }
                        } else if (keyCode == KEY_UP | keyCode == 2) {
                            // Up and down wrap the tab over 0 to 4. Confirm opens the item or
                            // quest list only when it has entries and the system list always; tabs
                            // 0 and 1 have no list.
                            menuCategory--;
                            if (menuCategory < 0) menuCategory = (byte) (menuTabs.length - 1);
                        } else if (keyCode == KEY_DOWN | keyCode == 8) {
                            menuCategory++;
                            if (menuCategory > menuTabs.length - 1) menuCategory = 0;
                        } else if (keyCode == KEY_SOFT_LEFT | keyCode == KEY_FIRE | keyCode == 5) {
                            switch (menuCategory) {
                                case 2: {
                                    if (inventory.size() > 0) {
                                        categoryOpen = true;
                                        categoryCursor = 0;
                                    }
                                    break;
                                }
                                case 3: {
                                    if (questList.size() > 0) {
                                        categoryOpen = true;
                                        categoryCursor = 0;
                                    }
                                    break;
                                }
                                case 4: {
                                    categoryOpen = true;
                                    categoryCursor = 0;
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                case STATE_BATTLE: {
                    // Soft right closes whichever panel is open, checked in the order attack,
                    // defend, item, escape.
                    if (keyCode == KEY_SOFT_RIGHT) {
                        if (attackOpen) {
                            attackOpen = false;
                        } else if (defendOpen) {
                            defendOpen = false;
                        } else if (itemOpen) {
                            itemOpen = false;
                        } else if (escapeOpen) {
                            escapeOpen = false;
                        }
                    } else if (keyCode == KEY_LEFT | keyCode == 4) {
                        // Left and right pick command 0 to 3 with wrap-around (attack, defend,
                        // item, escape), but only while no panel is open.
                        if (!attackOpen & !defendOpen & !itemOpen & !escapeOpen) {
                            battleMenuIndex--;
                            if (battleMenuIndex < 0) battleMenuIndex = 3;
                        }
                    } else if (keyCode == KEY_RIGHT | keyCode == 6) {
                        if (!attackOpen & !defendOpen & !itemOpen & !escapeOpen) {
                            battleMenuIndex++;
                            if (battleMenuIndex > 3) battleMenuIndex = 0;
                        }
                    } else if (keyCode == KEY_UP | keyCode == 2) {
                        // Up clamps at 0 in the attack and item lists.
                        if (attackOpen | itemOpen) {
                            battleSubIndex--;
                            if (battleSubIndex < 0) battleSubIndex = 0;
                        }
                    } else if (keyCode == KEY_DOWN | keyCode == 8) {
                        if (attackOpen) {
                            // Skills unlock by level: below 10 only row 0, from 10 rows 0 and 1,
                            // and from 25 rows 0 to 2. Paralysis forces row 0. Example: at level
                            // 12, pressing down twice stays on row 1.
                            battleSubIndex++;
                            // 按等级开放技能
                            if (hero.level >= 25) {
                                if (battleSubIndex > 2) battleSubIndex = 2;
                            } else if (hero.level >= 10) {
                                if (battleSubIndex > 1) battleSubIndex = 1;
                            } else {
                                if (battleSubIndex > 0) battleSubIndex = 0;
                            }
                            if (battleHero.paralyzed) battleSubIndex = 0;
                        } else if (itemOpen) {
                            battleSubIndex++;
                            // The item list clamps at its last entry.
                            if (battleSubIndex > inventory.size() - 1) battleSubIndex = (byte) (inventory.size() - 1);
                        }
                    } else if (keyCode == KEY_SOFT_LEFT | keyCode == KEY_FIRE | keyCode == 5) {
                        // A command opens only if the battle is not over, no panel is open and
                        // battleHero.monsterTurn is clear. delayBattleAction sets it, so this
                        // blocks the command bar during an action delay.
                        if (!battleEnded & !attackOpen & !defendOpen & !itemOpen & !escapeOpen & !battleHero.monsterTurn) {
                            switch (battleMenuIndex) {
                                case 0: {
                                    // Attack is refused outright while the hero is confused.
                                    if (battleHero.confused) return;
                                    // The attack panel opens only while the battle pose is 0, 8
                                    // or 9, and never while the hero is confused.
                                    if (battleHero.getPose() == Pet.STATE_REST |
                                            battleHero.getPose() == Pet.STATE_POISONED |
                                            battleHero.getPose() == Pet.STATE_PARALYZED) {
                                        battleSubIndex = 0;
                                        attackOpen = true;
                                    }
                                    break;
                                }
                                case 1: {
                                    defendOpen = true;
                                    break;
                                }
                                case 2: {
                                    if (inventory.size() > 0) {
                                        battleSubIndex = 0;
                                        itemOpen = true;
                                    } else {
                                        messageBar.show("没有道具");
                                    }
                                    break;
                                }
                                case 3: {
                                    escapeOpen = true;
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        } else if (attackOpen) {
                            // When battleHero.checkDrain() returns true, the key is used up with
                            // no action. The same guard comes before defend, item and escape.
                            if (battleHero.checkDrain()) return;
                            switch (battleSubIndex) {
                                case 0: {
                                    battleHero.setState(Pet.STATE_ATTACK);
                                    attackOpen = false;
                                    break;
                                }
                                case 1: {
                                    // Power strike needs 13 MP and rage needs 41. This only checks
                                    // the amount and sets the Pet state; the panel stays open when
                                    // MP is short.
                                    if (hero.currentMp >= 13) {
                                        battleHero.setState(Pet.STATE_POWER_STRIKE);
                                        attackOpen = false;
                                    } else {
                                        messageBar.show("精力不够");
                                    }
                                    break;
                                }
                                case 2: {
                                    if (hero.currentMp >= 41) {
                                        battleHero.setState(Pet.STATE_RAGE);
                                        attackOpen = false;
                                    } else {
                                        messageBar.show("精力不够");
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        } else if (defendOpen) {
                            if (battleHero.checkDrain()) return;
                            // Defend sets the flag and starts a 500 ms action delay, which keeps
                            // the command bar closed.
                            battleHero.defending = true;
                            delayBattleAction(500L);
                            defendOpen = false;
                        } else if (itemOpen) {
                            if (battleHero.checkDrain()) return;
                            // battleSubIndex is the inventory index, since the list starts drawing
                            // at that item.
                            Medicine item = (Medicine) inventory.elementAt(battleSubIndex);
                            // 恢复生命和精力
                            if (item.isRecovery()) {
                                hero.healHp(item.getHealHp());
                            } else if (item.isEssence()) {
                                hero.healMp(item.getHealMp());
                            } else {
                                // 解除异常状态
                                switch (item.getType()) {
                                    // Each cure clears its status, resets that status's turn
                                    // counter and returns the pose to STATE_REST. The universal
                                    // item clears only the first status it finds, in the order
                                    // poison, confusion, paralysis.
                                    case Medicine.TYPE_ANTIDOTE:
                                        if (battleHero.poisoned) {
                                            battleHero.poisoned = false;
                                            battleHero.poisonTurns = 0;
                                            battleHero.setState(Pet.STATE_REST);
                                        }
                                        break;
                                    case Medicine.TYPE_CLEAR_MIND:
                                        if (battleHero.confused) {
                                            battleHero.confused = false;
                                            battleHero.confusionTurns = 0;
                                            battleHero.setState(Pet.STATE_REST);
                                        }
                                        break;
                                    case Medicine.TYPE_ANTI_NUMB:
                                        if (battleHero.paralyzed) {
                                            battleHero.paralyzed = false;
                                            battleHero.paralysisTurns = 0;
                                            battleHero.setState(Pet.STATE_REST);
                                        }
                                        break;
                                    case Medicine.TYPE_UNIVERSAL:
                                        if (battleHero.poisoned) {
                                            battleHero.poisoned = false;
                                            battleHero.poisonTurns = 0;
                                            battleHero.setState(Pet.STATE_REST);
                                        } else if (battleHero.confused) {
                                            battleHero.confused = false;
                                            battleHero.confusionTurns = 0;
                                            battleHero.setState(Pet.STATE_REST);
                                        } else if (battleHero.paralyzed) {
                                            battleHero.paralyzed = false;
                                            battleHero.paralysisTurns = 0;
                                            battleHero.setState(Pet.STATE_REST);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Using an item costs a 1000 ms delay, and one unit is taken whether
                            // or not it had any effect.
                            delayBattleAction(1000L);
                            itemOpen = false;
                            messageBar.show("服用成功");
                            if (item.getCount() > 1) {
                                item.setCount(item.getCount() - 1);
                            } else {
                                inventory.removeElementAt(battleSubIndex);
                            }
                        } else if (escapeOpen) {
                            // Escape is refused against boss types. Otherwise failure depends on
                            // the two levels: a hero of higher level fails on a draw below 2, an
                            // equal one below 5, and a lower one below 7. Because & and | do not
                            // short-circuit, all three draws run, but only the clause whose level
                            // test is true can fail. A failed escape costs a 1000 ms delay; a
                            // successful one returns to the map.
                            if (!Sprite.isBossType(enemy.type)) {
                                if (battleHero.checkDrain()) return;
                                escapeOpen = false;
                                // 按双方等级决定逃跑失败的几率
                                boolean failed = (hero.level > enemy.level & GameUtil.randomInt(0, 10) < 2) | (hero.level == enemy.level & GameUtil.randomInt(0, 10) < 5) | (hero.level < enemy.level & GameUtil.randomInt(0, 10) < 7);
                                if (failed) {
                                    messageBar.show("逃跑失败");
                                    delayBattleAction(1000L);
                                    return;
                                }
                                enterMap();
                            } else {
                                messageBar.show("不能逃跑");
                            }
                        }
                    }
                    break;
                }
                case STATE_SUCCESS:
                    // After the ending dialog finishes, the success image is released and the
                    // title is reloaded.
                    if (popup != null) {
                        if (keyCode == KEY_FIRE | keyCode == 5) {
                            popup.advance();
                        }
                        if (popup.finished) {
                            popup = null;
                            releaseSuccess();
                            setState(STATE_LOADING_TITLE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 音乐开关
     */
    private void toggleMusic(String resource) {
        // Turning sound on replays the given resource in a loop from the start; turning it off
        // stops playback.
        soundPlayer.enabled = !soundPlayer.enabled;
        if (soundPlayer.enabled) {
            soundPlayer.play(resource, MidiPlayer.LOOP_FOREVER);
        } else {
            soundPlayer.stop();
        }
    }

    /**
     * 游戏状态机控制
     */
    public void tick() {
        // Per-state work: loading states finish here in one call, and the other states advance by
        // one frame.
        switch (state) {
            case STATE_DIALOG: {
                // 确认键
                if (dialogConfirmed) {
                    dialogConfirmed = false;
                    // advance returning true ends the dialog. If the dialog came from the purchase
                    // menu, index 0 adds 1000 gold and index 1 sets mapSafe, and then the menu
                    // closes. A new-game payment just returns to the title menu.
                    if (paymentPanel.advance()) {
                        if (menuOpen) {
                            if (mainMenuIndex == 0) {
                                hero.gold += 1000;
                            } else if (mainMenuIndex == 1) {
                                mapSafe = true;
                            }
                            menuOpen = false;
                            shopPanel = null;
                        }
                        state = previousState;
                    }
                    // 取消键
                } else if (dialogCancelled) {
                    dialogCancelled = false;
                    // Cancel acts only while the panel is prompting. Cancelling the new-game
                    // payment (option 0) before it is complete exits the application; any other
                    // cancel returns to previousState.
                    if (paymentPanel.isPrompting()) {
                        if (paymentPanel.selected == 0 && !paymentPanel.isComplete()) {
                            midlet.exit();
                        }
                        state = previousState;
                    }
                }
                break;
            }
            case STATE_INTRO: {
                updateIntro();
                break;
            }
            // 主菜单
            case STATE_MENU: {
                // The press animation is cleared one flag per tick, with a 100 ms sleep before
                // each, so the highlighted frame and then the pressed frame each stay visible.
                if (optionHighlighted) {
                    GameUtil.sleep(100L);
                    optionHighlighted = false;
                } else if (optionPressed) {
                    GameUtil.sleep(100L);
                    optionPressed = false;
                }
                break;
            }
            // 主菜单加载资源
            case STATE_LOADING_TITLE: {
                // Same loads as prepareTitle, with progress steps 20+15+20+10+10+10 = 85, so the
                // bar reaches 85 before the menu appears. The cursor is put on start (1) even when
                // a save exists.
                loadTitleImages();
                if (titleSheet == null) {
                    titleSheet = GameUtil.loadImage("/title/title.bin");
                }
                advanceLoading(20);
                if (groundImage == null) {
                    groundImage = GameUtil.loadImage("/title/ground.bin");
                }
                advanceLoading(15);
                if (soundIcon == null) {
                    soundIcon = GameUtil.loadImage("/title/yinyue.bin");
                }
                advanceLoading(20);
                timer.start();
                advanceLoading(10);
                soundPlayer.play("/sound/title.mid", MidiPlayer.LOOP_FOREVER);
                advanceLoading(10);
                listCursor = 1;
                advanceLoading(10);
                setState(STATE_MENU);
                break;
            }
            // 地图加载
            case STATE_LOADING_MAP: {
                // loadMapData paints its own progress; when both layers are read it adds
                // 25+20+15+25+15 = 100. A pending intro dialog is opened only after the state has
                // become PLAYING.
                loadMapData(mapIndex);
                setState(STATE_PLAYING);
                if (introPending) {
                    popup = new DialogText(this, (byte) -9, GameConfig.screenWidth - 20, 50, font);
                    popup.setColor(0);
                    introPending = false;
                }
                break;
            }
            // 地图状态
            case STATE_PLAYING: {
                // During the opening letterbox nothing on the map advances. Otherwise NPCs update
                // whenever terrain is loaded, even while a menu is open, and the hero waits until
                // no panel, dialog, story actor or cutscene is present.
                if (letterbox) return;
                // 没有界面打开时才更新主角
                if (!characterMenuOpen & !menuOpen & !infoOpen & !listOpen & !equipShopOpen & popup == null & storyActor == null & cutscene == null) {
                    hero.update();
                }
                if (terrainLayer != null) updateNpcs();
                if (storyActor != null) {
                    storyActor.update();
                }
                if (cutscene != null) {
                    // A cutscene moves forward one page per tick. On its last page the one-time
                    // events run: dialog -6 on 中级别场景B, or on 高级别场景D the hero is set to
                    // STATE_WAIT_UP and dialog -12 opens. The cutscene itself is not cleared here.
                    if (!cutscene.isAtLastPage()) {
                        cutscene.advance();
                        break;
                    }
                    if (!midEventFired & mapName.equals("中级别场景B")) {
                        popup = new DialogText(this, (byte) -6, GameConfig.screenWidth - 20, 50, font);
                        popup.setColor(0);
                        midEventFired = true;
                        break;
                    }
                    if (!highEventFired & mapName.equals("高级别场景D")) {
                        hero.setState(Hero.STATE_WAIT_UP);
                        popup = new DialogText(this, (byte) -12, GameConfig.screenWidth - 20, 50, font);
                        popup.setColor(0);
                        highEventFired = true;
                    }
                }
                break;
            }
            // 战斗结束返回地图
            case STATE_LOAD_SCENE: {
                // Returning from battle reuses terrainLayer and mapCodeData, which unloadMap
                // leaves in place, so only the tile sheet and scene table are rebuilt. The steps
                // 15+40+25+20 add up to 100, and the music is chosen again by the same map-name
                // groups that loadMap uses.
                unloadBattleAssets();
                advanceLoading(15);
                loadMap();
                advanceLoading(40);
                resetEncounter();
                advanceLoading(25);
                if (mapName.equals("中高级别场景A") | mapName.equals("中高级别场景B") | mapName.equals("中高级别场景C")) {
                    soundPlayer.play("/sound/title.mid", MidiPlayer.LOOP_FOREVER);
                } else if (mapName.equals("主场景") | mapName.equals("低级别场景A") | mapName.equals("低级别场景B") | mapName.equals("低级别场景C")) {
                    soundPlayer.play("/sound/game1.mid", MidiPlayer.LOOP_FOREVER);
                } else {
                    soundPlayer.play("/sound/game2.mid", MidiPlayer.LOOP_FOREVER);
                }
                advanceLoading(20);
                setState(STATE_PLAYING);
                break;
            }
            // 战斗动画
            case STATE_BATTLE: {
                // Both sides animate each tick; drawBattle finishes the battle once battleEnded is
                // set.
                if (battleHero != null) {
                    battleHero.update();
                }
                if (enemy != null) {
                    enemy.update();
                }
                break;
            }
            // 随机遇敌进入战斗
            case STATE_BATTLE_START: {
                // Random encounter. mapName still names the map being left, and it picks both the
                // battle background and the enemy pool. The hero Pet is placed at (20, 238), every
                // command panel closes, and the steps 15+35+25+25 reach 100.
                unloadMap();
                advanceLoading(15);
                loadBattleAssets();
                advanceLoading(35);
                battleHero = new Pet(this, (byte) 2, 20, 238);
                advanceLoading(25);
                spawnEnemy();
                advanceLoading(25);
                battleEnded = false;
                attackOpen = false;
                defendOpen = false;
                itemOpen = false;
                escapeOpen = false;
                setState(STATE_BATTLE);
                break;
            }
            // 指定敌人进入战斗
            case STATE_FIXED_BATTLE_START: {
                // Same as the random encounter, but the enemy type is fixedEnemyType from
                // startBattleOfType.
                unloadMap();
                advanceLoading(15);
                loadBattleAssets();
                advanceLoading(35);
                battleHero = new Pet(this, (byte) 2, 20, 238);
                advanceLoading(25);
                spawnEnemyOfType(fixedEnemyType);
                advanceLoading(25);
                battleEnded = false;
                attackOpen = false;
                defendOpen = false;
                itemOpen = false;
                escapeOpen = false;
                setState(STATE_BATTLE);
                break;
            }
            // 战斗失败
            case STATE_GAME_OVER: {
                // Waits 3000 ms from the timer restart in startGameOver, then frees the image and
                // reloads the title.
                if (timer.hasElapsed(3000L)) {
                    releaseGameOver();
                    setState(STATE_LOADING_TITLE);
                }
                break;
            }
            // 读档
            case STATE_LOAD_GAME: {
                // loadGame paints its own progress, and its steps add up to exactly 100.
                loadGame();
                setState(STATE_PLAYING);
                break;
            }
            // 胜利界面资源加载及音效
            case STATE_LOADING_SUCCESS: {
                // The steps 25+35+20+20 add up to 100. Ending dialog -13 is created before
                // STATE_SUCCESS, so update has a popup to advance.
                unloadMap();
                advanceLoading(25);
                startSuccess();
                advanceLoading(35);
                popup = new DialogText(this, (byte) -13, GameConfig.screenWidth - 20, 50, font);
                advanceLoading(20);
                popup.setColor(0);
                advanceLoading(20);
                setState(STATE_SUCCESS);
                break;
            }
            // 进入副本
            case STATE_ENTER_SUB_MAP: {
                // Each of these three sub-map transitions loads in one call and paints its own
                // progress, 100 in total.
                enterSubMap();
                setState(STATE_PLAYING);
                break;
            }
            // 副本返回地图
            case STATE_RETURN_FROM_SUB_MAP: {
                returnFromSubMap();
                setState(STATE_PLAYING);
                break;
            }
            // 恢复地图
            case STATE_RESTORE_MAP: {
                restoreMap();
                setState(STATE_PLAYING);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Walks npcList from getCursor along getNext, the same walk that drawNpcs, checkNpcNearby and
     * saveGame use.
     */
    private void updateNpcs() {
        for (Sprite npc = npcList.getCursor(); npc != null; npc = npc.getNext()) {
            npc.update();
        }
    }

    /**
     * Centres the camera on the hero and clamps it to the map. Horizontally the left clamp runs
     * first, so a map narrower than the screen gets a negative cameraX; vertically the top clamp
     * runs last, so a short map gets 0. Example: on a 240-px screen with 30 columns (480 px), hero
     * x 400 gives 280, clamped to 240. With 10 columns (160 px), cameraX becomes -80.
     */
    public void updateCamera() {
        // 镜头追踪
        cameraX = hero.getX() - (GameConfig.screenWidth >> 1);
        // 镜头边界检测
        if (cameraX < 0) cameraX = 0;
        if (cameraX + GameConfig.screenWidth > mapCols * TILE_SIZE) {
            cameraX = mapCols * TILE_SIZE - GameConfig.screenWidth;
        }
        cameraY = hero.getY() - (GameConfig.screenHeight >> 1);
        if (cameraY + GameConfig.screenHeight > mapRows * TILE_SIZE) {
            cameraY = mapRows * TILE_SIZE - GameConfig.screenHeight;
        }
        if (cameraY < 0) cameraY = 0;
    }

    /**
     * 游戏渲染逻辑
     */
    public void render(Graphics g) {
        drawState(g, state);
    }

    /**
     * Three lazily loaded logo frames, /logo/logo0.bin to /logo/logo2.bin; releaseLogos nulls
     * them.
     */
    private Image[] logoImages = new Image[3];

    /**
     * Clears the screen to white, loads frame frameIndex on first use and draws it centred.
     * frameIndex must be 0, 1 or 2.
     */
    private void drawLogo(Graphics g, byte frameIndex) {
        GraphicsUtil.fillScreen(g, 0xFFFFFF);
        if (logoImages[frameIndex] == null) {
            logoImages[frameIndex] = GameUtil.loadImage("/logo/logo" + frameIndex + ".bin");
        }
        g.drawImage(logoImages[frameIndex], GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Sets the shared font, draws the current state's screen, and paints the message bar last so
     * it lies above every state.
     */
    public void drawState(Graphics g, byte state) {
        g.setFont(font);
        switch (state) {
            case STATE_DIALOG: {
                paymentPanel.paint(g, GameConfig.screenWidth, GameConfig.screenHeight);
                break;
            }
            case STATE_LOGO: {
                drawLogo(g, (byte) 2);
                break;
            }
            case STATE_INTRO: {
                drawIntroWithCloud(g);
                break;
            }
            case STATE_MENU: {
                drawMainMenu(g, listCursor);
                break;
            }
            case STATE_LOADING_TITLE:
            case STATE_LOADING_MAP:
            case STATE_LOAD_SCENE:
            case STATE_BATTLE_START:
            case STATE_FIXED_BATTLE_START:
            case STATE_LOAD_GAME:
            case STATE_LOADING_SUCCESS:
            case STATE_ENTER_SUB_MAP:
            case STATE_RETURN_FROM_SUB_MAP:
            case STATE_RESTORE_MAP: {
                drawLoadingBar(g);
                break;
            }
            case STATE_SOUND_SETTINGS: {
                drawSoundSettings(g);
                break;
            }
            case STATE_HELP:
            case STATE_CONTACT: {
                // Help and contact reuse the title's groundImage, so the title assets must still
                // be loaded. The full-screen clip is set again before the text is drawn.
                GraphicsUtil.drawImageClipped(g, groundImage, 0, 0, groundImage.getWidth(), groundImage.getHeight(), 0, 0);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                textPanel.draw(g, 8, 5);
                break;
            }
            case STATE_PLAYING: {
                drawWorld(g);
                break;
            }
            case STATE_BATTLE: {
                drawBattle(g);
                break;
            }
            case STATE_GAME_OVER: {
                drawGameOver(g);
                break;
            }
            case STATE_SUCCESS: {
                drawSuccess(g);
                break;
            }
            default: {
                break;
            }
        }
        messageBar.paint(g);
    }

    private void releaseLogos() {
        for (int i = 0; i < logoImages.length; i++) {
            if (logoImages[i] != null) logoImages[i] = null;
        }
        System.gc();
    }

    /**
     * Loads what drawMainMenu and the sound and help screens need (intro images, titleSheet,
     * groundImage and soundIcon), restarts the shared timer and starts the looping title music.
     * Only missing images are loaded.
     */
    private void prepareTitle() {
        loadTitleImages();
        timer.start();
        if (titleSheet == null) {
            titleSheet = GameUtil.loadImage("/title/title.bin");
        }
        if (groundImage == null) {
            groundImage = GameUtil.loadImage("/title/ground.bin");
        }
        if (soundIcon == null) {
            soundIcon = GameUtil.loadImage("/title/yinyue.bin");
        }
        soundPlayer.play("/sound/title.mid", MidiPlayer.LOOP_FOREVER);
    }

    /**
     * Frees every title-screen image. After this, STATE_LOADING_TITLE or prepareTitle must run
     * before the menu can be drawn again.
     */
    private void releaseTitleAssets() {
        releaseTitleImages();
        titleSheet = null;
        groundImage = null;
        soundIcon = null;
        System.gc();
    }

    /**
     * Rebuilds the tile sheet and scene table for mapName. mapImage is nulled first, so the null
     * checks below always load a fresh sheet. Example: 中级别场景E uses /game/map/2-1d.bin with table
     * B, and any name not listed, such as 高级别场景A, falls to /game/map/3.bin with table D. itemImage
     * loads once and is kept.
     */
    private void loadMap() {
        mapImage = null;
        SceneConfig.clearSceneTable();
        if (mapName.equals("主场景") | mapName.equals("低级别场景A") | mapName.equals("低级别场景B") | mapName.equals("低级别场景C")
                | mapName.equals("中级别场景A") | mapName.equals("中级别场景B")) {
            if (mapImage == null) mapImage = GameUtil.loadImage("/game/map/1.bin");
            SceneConfig.initSceneTableA();
        } else if (mapName.equals("中级别场景C") | mapName.equals("中级别场景E") | mapName.equals("高级别场景B")) {
            if (mapImage == null) mapImage = GameUtil.loadImage("/game/map/2-1d.bin");
            SceneConfig.initSceneTableB();
        } else if (mapName.equals("中级别场景D") | mapName.equals("中级别场景F") | mapName.equals("高级别场景C")) {
            if (mapImage == null) mapImage = GameUtil.loadImage("/game/map/2d.bin");
            SceneConfig.initSceneTableC();
        } else {
            if (mapImage == null) mapImage = GameUtil.loadImage("/game/map/3.bin");
            SceneConfig.initSceneTableD();
        }
        if (itemImage == null) {
            itemImage = GameUtil.loadImage("/game/thing.bin");
        }
        // Music groups: the three 中高级别 maps play the title tune, 主场景 and the three 低级别 maps play
        // game1, and every other map plays game2.
        if (mapName.equals("中高级别场景A") | mapName.equals("中高级别场景B") | mapName.equals("中高级别场景C")) {
            soundPlayer.play("/sound/title.mid", MidiPlayer.LOOP_FOREVER);
        } else if (mapName.equals("主场景") | mapName.equals("低级别场景A") | mapName.equals("低级别场景B") | mapName.equals("低级别场景C")) {
            soundPlayer.play("/sound/game1.mid", MidiPlayer.LOOP_FOREVER);
        } else {
            soundPlayer.play("/sound/game2.mid", MidiPlayer.LOOP_FOREVER);
        }
    }

    /**
     * Frees only the tile sheet and scene table. terrainLayer, mapCodeData and all sprites stay,
     * which is why returning from a battle needs no data reload.
     */
    private void unloadMap() {
        mapImage = null;
        SceneConfig.clearSceneTable();
        System.gc();
    }

    /**
     * The background is picked by mapName group, but each branch loads only when battleGround is
     * null, so this relies on unloadBattleAssets having cleared the previous background.
     */
    private void loadBattleAssets() {
        // 创建背景
        if (mapName.equals("低级别场景A") | mapName.equals("低级别场景B") | mapName.equals("低级别场景C")) {
            if (battleGround == null) battleGround = GameUtil.loadImage("/battle/ground/ground1.bin");
        } else if (mapName.equals("中高级别场景A") | mapName.equals("中高级别场景B") | mapName.equals("中高级别场景C")) {
            if (battleGround == null) battleGround = GameUtil.loadImage("/battle/ground/ground2.bin");
        } else if (mapName.equals("中级别场景C") | mapName.equals("中级别场景D") | mapName.equals("中级别场景E") | mapName.equals("中级别场景F")
                | mapName.equals("高级别场景B") | mapName.equals("高级别场景C")) {
            if (battleGround == null) battleGround = GameUtil.loadImage("/battle/ground/ground4.bin");
        } else if (battleGround == null) {
            battleGround = GameUtil.loadImage("/battle/ground/ground3.bin");
        }
        // The three UI sheets are the same for every battle. drawBattle draws nothing until all
        // four images are present.
        if (battleUpdateImage == null) battleUpdateImage = GameUtil.loadImage("/battle/update.bin");
        if (heroUiImage == null) heroUiImage = GameUtil.loadImage("/battle/hero-ui.bin");
        if (monsterUiImage == null) monsterUiImage = GameUtil.loadImage("/battle/monster-ui.bin");
        soundPlayer.play("/sound/battle.mid", MidiPlayer.LOOP_FOREVER);
    }

    /**
     * Also drops both combatants, so nothing from the finished battle is drawn or updated
     * afterwards.
     */
    private void unloadBattleAssets() {
        // 释放背景
        battleGround = null;
        battleUpdateImage = null;
        heroUiImage = null;
        monsterUiImage = null;
        battleHero = null;
        enemy = null;
        System.gc();
    }

    /**
     * Restarting the shared timer starts the 3000 ms game-over wait in tick. The defeat tune plays
     * once.
     */
    private void startGameOver() {
        timer.start();
        if (gameOverImage == null) {
            gameOverImage = GameUtil.loadImage("/fail/gameover.bin");
        }
        soundPlayer.play("/sound/battlefail.mid", MidiPlayer.LOOP_ONCE);
    }

    private void releaseGameOver() {
        gameOverImage = null;
        System.gc();
    }

    /**
     * Loads the success image once and plays the success tune once; releaseSuccess drops the
     * image.
     */
    private void startSuccess() {
        if (successImage == null) {
            successImage = GameUtil.loadImage("/success/success.bin");
        }
        soundPlayer.play("/sound/success.mid", MidiPlayer.LOOP_ONCE);
    }

    private void releaseSuccess() {
        successImage = null;
        System.gc();
    }

    // 按地图随机刷出敌人
    private void spawnEnemy() {
        // Picks the enemy type from the current map's pool through GameUtil.randomPickPair or
        // randomPickTriple. A map that is not listed, such as 主场景, keeps type 30. Types 41 and 45
        // are placed 10 px higher, at (160, 218).
        int targetX = 160;
        int targetY = 228;
        byte enemyType = 30;
        if (mapName.equals("低级别场景A")) {
            enemyType = (byte) GameUtil.randomPickPair(30, 31);
        } else if (mapName.equals("低级别场景B")) {
            enemyType = (byte) GameUtil.randomPickTriple(30, 31, 32);
        } else if (mapName.equals("低级别场景C")) {
            enemyType = (byte) GameUtil.randomPickPair(32, 33);
        } else if (mapName.equals("中级别场景A")) {
            enemyType = (byte) GameUtil.randomPickTriple(34, 35, 36);
        } else if (mapName.equals("中级别场景B")) {
            enemyType = (byte) GameUtil.randomPickTriple(35, 36, 37);
        } else if (mapName.equals("中级别场景C")) {
            enemyType = (byte) GameUtil.randomPickTriple(37, 38, 39);
        } else if (mapName.equals("中级别场景D")) {
            enemyType = (byte) GameUtil.randomPickTriple(35, 38, 39);
        } else if (mapName.equals("中级别场景E")) {
            enemyType = (byte) GameUtil.randomPickTriple(35, 38, 39);
        } else if (mapName.equals("中级别场景F")) {
            enemyType = (byte) GameUtil.randomPickTriple(35, 38, 39);
        } else if (mapName.equals("中高级别场景A")) {
            enemyType = (byte) GameUtil.randomPickTriple(40, 41, 42);
        } else if (mapName.equals("中高级别场景B")) {
            enemyType = (byte) GameUtil.randomPickTriple(42, 43, 44);
        } else if (mapName.equals("中高级别场景C")) {
            enemyType = (byte) GameUtil.randomPickTriple(44, 45, 46);
        } else if (mapName.equals("高级别场景A")) {
            enemyType = (byte) GameUtil.randomPickTriple(47, 48, 49);
        } else if (mapName.equals("高级别场景B")) {
            enemyType = (byte) GameUtil.randomPickTriple(48, 49, 50);
        } else if (mapName.equals("高级别场景C")) {
            enemyType = (byte) GameUtil.randomPickTriple(48, 49, 51);
        } else if (mapName.equals("高级别场景D")) {
            enemyType = (byte) GameUtil.randomPickTriple(49, 50, 51);
        }
        if (enemyType == 41 | enemyType == 45) {
            targetX = 160;
            targetY = 218;
        }
        enemy = new Monster(this, enemyType, targetX, targetY);
    }

    /**
     * Fixed enemies use the default spot (160, 228), except type 53, which is 5 px lower, and type
     * 54, which is 20 px left and 10 px lower.
     */
    private void spawnEnemyOfType(byte type) {
        int targetX = 160;
        int targetY = 228;
        if (type == 53) {
            targetX = 160;
            targetY = 233;
        } else if (type == 54) {
            targetX = 140;
            targetY = 238;
        }
        enemy = new Monster(this, type, targetX, targetY);
    }

    /**
     * 初始化游戏状态
     */
    private void resetGame() {
        // poolSize is the pool size a load rebuilds (36 here, one less per freeProp) and liveCount
        // the number of live props. saveGame writes both.
        PropSprite.poolSize = 36;
        propPool = new PropSprite[PropSprite.poolSize];
        for (int i = 0; i < propPool.length; i++) {
            propPool[i] = new PropSprite();
        }
        propList = new ItemChain(propPool);
        npcPool = new Npc[Sprite.getNpcPoolSize()];
        for (int i = 0; i < npcPool.length; i++) {
            npcPool[i] = new Npc();
        }
        npcList = new ItemChain(npcPool);
        Npc.liveCount = 0;
        PropSprite.liveCount = 0;
        expDiscountCount = 0;
        statBonusCount = 0;
        hasPurchasedItem = false;
        mapSafe = false;
        returnMapIndex = 0;
        returnHeroState = 0;
        returnTileX = 0;
        returnTileY = 0;
        // A new game starts on map 1 with the opening letterbox: the map is drawn 140 px down
        // between 60-px bars, and drawWorld animates both values to 0.
        mapIndex = 1;
        letterbox = true;
        letterboxOffset = 140;
        letterboxHeight = 60;
        midEventFired = false;
        highEventFired = false;
        rewarded = false;
        introPending = false;
        listOpen = false;
        amountInputOpen = false;
        equipShopOpen = false;
        characterMenuOpen = false;
        categoryOpen = false;
        soundPanelOpen = false;
        useItemMode = false;
        menuCategory = 0;
        categoryCursor = 0;
        // Fresh vectors and cleared dialog flags come first; clearMapLayers then makes loadMapData
        // read the map files again.
        questList = new Vector();
        inventory = new Vector();
        equipList = new Vector();
        listItems = new Vector();
        visitedMaps = new Vector();
        DialogText.firstVisitDone = false;
        DialogText.firstPupaTalk = false;
        DialogText.secondPupaTalk = false;
        DialogText.niniTalkDone = false;
        clearMapLayers();
    }

    /**
     * 清空场景数据
     */
    public static void clearMapLayers() {
        // After both layers are nulled, the next loadMapData reads both files, and drawWorld and
        // tick skip terrain in the meantime.
        terrainLayer = null;
        mapCodeData = null;
    }

    // 主角被击败
    public void onPlayerDefeated() {
        // Ends any story actor or cutscene and frees the battle. startGameOver then restarts the
        // timer that STATE_GAME_OVER waits on.
        if (storyActor != null) {
            storyActor = null;
        }
        if (cutscene != null) {
            cutscene = null;
        }
        unloadBattleAssets();
        startGameOver();
        setState(STATE_GAME_OVER);
    }

    // 主角胜利
    public void enterSuccessState() {
        // Only switches state; the success screen loads on the next tick.
        setState(STATE_LOADING_SUCCESS);
    }

    /**
     * 统一地图数据解析：读取尺寸并换算像素
     *
     * @param resourceName 资源路径，如 "/secondMap/data1.bin"
     * @return 已定位到地图数据起始位置的输入流
     */
    private DataInputStream openMapStream(String resourceName) throws IOException {
        // Also overwrites mapName, mapRows and mapCols with the file's header. The caller reads
        // mapRows times mapCols ints in row-major order and closes the stream. Since both layer
        // files are opened this way, each array is sized by its own file's header.
        DataInputStream dis = GameUtil.openDataStream(resourceName);
        mapName = dis.readUTF();
        mapRows = dis.readInt();
        mapCols = dis.readInt();
        mapPixelHeight = mapRows * TILE_SIZE;
        mapPixelWidth = mapCols * TILE_SIZE;
        return dis;
    }

    /**
     * 推进加载进度并重绘进度条
     */
    private void advanceLoading(int step) {
        // Calling repaint and then serviceRepaints paints the bar before the loading tick
        // continues. That is what moves the bar during a load that finishes inside one tick.
        loadProgress = loadProgress + step;
        if (loadProgress > 100) loadProgress = 100;
        repaint();
        serviceRepaints();
    }

    // 加载数据
    private void loadMapData(int index) {
        // Loads whichever layers are missing, spawns sprites from the object codes, then sets up
        // the tile sheet, encounter timer, visited list and camera. A layer that is already loaded
        // is kept and its file is not read, so mapName changes only when at least one layer is
        // read. Any exception is printed and the remaining steps are skipped.
        try {
            // 地图瓦块数据加载
            if (terrainLayer == null) {
                DataInputStream dis = openMapStream("/secondMap/data" + index + ".bin");
                terrainLayer = new int[mapRows][mapCols];
                for (int row = 0; row < mapRows; row++) {
                    for (int col = 0; col < mapCols; col++) {
                        terrainLayer[row][col] = dis.readInt();
                    }
                }
                dis.close();
                advanceLoading(25);
            }
            // 地图代码数据加载
            if (mapCodeData == null) {
                DataInputStream dis = openMapStream("/mapCode/data" + index + ".bin");
                mapCodeData = new int[mapRows][mapCols];
                for (int row = 0; row < mapRows; row++) {
                    for (int col = 0; col < mapCols; col++) {
                        mapCodeData[row][col] = dis.readInt();
                    }
                }
                dis.close();
                advanceLoading(20);
            }
            // 按地图代码生成主角、地图物件和NPC（已访问过的地图不再生成）
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    // The hero is created from code 1 only while "主场景" is not yet in visitedMaps;
                    // later loads keep the hero object already present. Props and NPCs spawn
                    // only on a map's first visit, because mapName is added to visitedMaps after
                    // this loop.
                    if (mapCodeData[row][col] == 1 & !visitedMaps.contains("主场景")) {
                        hero = new Hero(this, (byte) 1, col * TILE_SIZE, row * TILE_SIZE);
                    } else if (Sprite.isPropType(mapCodeData[row][col]) & !visitedMaps.contains(mapName)) {
                        // liveCount is raised as each prop is placed; saveGame later writes this
                        // count and one record per prop.
                        PropSprite.liveCount++;
                        allocProp().init(this, (byte) mapCodeData[row][col], col * TILE_SIZE, row * TILE_SIZE, mapName);
                    } else if (Sprite.isNpcType(mapCodeData[row][col]) & !visitedMaps.contains(mapName)) {
                        Npc.liveCount++;
                        allocNpc().setup(this, (byte) mapCodeData[row][col], col * TILE_SIZE, row * TILE_SIZE);
                        // 赋予NPC具体任务
                        switch (mapCodeData[row][col]) {
                            // Quest-giving NPC types get their QuestText here. findNpcByType
                            // returns the first NPC of that type, which is the one just set up
                            // only when no earlier NPC shares the type.
                            case 5: {
                                findNpcByType((byte) 5).task = new QuestText("支线任务", "寻找蜜蜂");
                                break;
                            }
                            case 6: {
                                findNpcByType((byte) 6).task = new QuestText("支线任务", "毒蜘蛛");
                                break;
                            }
                            case 7: {
                                findNpcByType((byte) 7).task = new QuestText("支线任务", "食人花");
                                break;
                            }
                            case 8: {
                                findNpcByType((byte) 8).task = new QuestText("支线任务", "猎人");
                                break;
                            }
                            case 16: {
                                findNpcByType((byte) 16).task = new QuestText("主线任务", "寻找信物1");
                                break;
                            }

                            default: {
                                break;
                            }
                        }
                    }
                }
            }
            advanceLoading(15);
            loadMap();
            advanceLoading(25);
            resetEncounter();
            // 记录已访问地图
            if (!visitedMaps.contains(mapName)) {
                visitedMaps.addElement(mapName);
            }
            // 回到部落时恢复主角
            if (mapName.equals("主场景")) {
                // Arriving on 主场景 refills HP and MP.
                hero.healHp(hero.maxHp);
                hero.healMp(hero.maxMp);
            }
            // mapSafe lasts only until the next map load through this method.
            mapSafe = false;
            // 设置镜头初始位置
            advanceLoading(15);
            // The camera is placed last because it needs the hero and the new map size.
            updateCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 重新随机下一次遇敌时间
    private void resetEncounter() {
        // Draws a new encounter delay of 5000 to 8000 ms and restarts the hero's walking time from
        // 0, so hero must already exist.
        encounterDelay = GameUtil.randomLong(5000L, 8000L);
        hero.elapsedMillis = 0L;
    }

    // 进入战斗
    public void startBattle() {
        // Only changes state; unloading the map and loading the battle happen on the next tick.
        setState(STATE_BATTLE_START);
    }

    // 指定敌人类型直接进入战斗
    public void startBattleOfType(byte type) {
        fixedEnemyType = type;
        setState(STATE_FIXED_BATTLE_START);
    }

    private void enterMap() {
        // Leaving a battle always goes through STATE_LOAD_SCENE, which frees the battle and
        // rebuilds the map view.
        setState(STATE_LOAD_SCENE);
    }

    /**
     * 标题界面素材
     */
    // 音乐开关图
    private Image soundIcon;
    // 标题按钮图集
    private Image titleSheet;
    // 标题背景
    private Image groundImage;
    /**
     * Arrow frame counter. Only its value mod 3 is used, giving an outward bounce of 0 to 2 px,
     * and drawMainMenu advances it every 100 ms.
     */
    private int animFrame;
    /**
     * A two-step press animation: update sets both flags on each cursor move, and tick clears them
     * one per tick.
     */
    private boolean optionHighlighted, optionPressed;

    /**
     * Draws nothing until titleSheet is loaded. Over the intro scene it draws an 86 by 23 frame
     * centred near the bottom and two arrows beside it. The label for option comes from sheet row
     * 58 + 16 * option: column 0 normally, column 68 while highlighted, or a 63 by 6 bar from row
     * 157 while pressed. Example: option 2 reads row 90.
     */
    private void drawMainMenu(Graphics g, byte option) {
        if (titleSheet == null) return;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawIntroScene(g);
        int x = (GameConfig.screenWidth >> 1) - 43;
        int y = GameConfig.screenHeight - 60;
        GraphicsUtil.drawImageClipped(g, titleSheet, x, y, 86, 23, 0, 0);
        g.setColor(0xFFFFFF);
        // 箭头动画
        if (timer.hasElapsed(100L)) {
            // Restarting the shared timer every 100 ms drives the arrows, so the timer keeps being
            // reset for as long as this screen is shown.
            animFrame++;
            timer.start();
        }
        // The left arrow moves left and the right arrow moves right by animFrame % 3, so they
        // bounce 0, 1 and 2 px outward.
        GraphicsUtil.drawImageClipped(g, titleSheet, x - 15 - animFrame % 3, y + 5, 10, 15, 86, 0);
        GraphicsUtil.drawImageClipped(g, titleSheet, x + 86 + 5 + animFrame % 3, y + 5, 10, 15, 96, 0);
        if (optionHighlighted) {
            GraphicsUtil.drawImageClipped(g, titleSheet, x + 9, y + 2, 68, 16, 68, 58 + 16 * option);
        } else if (optionPressed) {
            GraphicsUtil.drawImageClipped(g, titleSheet, x + 9, y + 7, 63, 6, 0, 157);
        } else {
            GraphicsUtil.drawImageClipped(g, titleSheet, x + 9, y + 2, 68, 16, 0, 58 + 16 * option);
        }
    }

    // 小号数字
    private void drawSmallNumber(Graphics g, int x, int y, int num) {
        // Draws each decimal digit as a 5 by 8 glyph from /game/number.bin, digit d at source x
        // 5*d, moving 5 px right per digit. Example: 120 draws source x 5, 10 and 0 at x, x+5 and
        // x+10.
        StringBuffer sb = new StringBuffer(num + "");
        for (int i = 0; i < sb.length(); ++i) {
            int d = sb.charAt(i) - '0';
            GraphicsUtil.drawImageClipped(g, GameUtil.getCachedImage("/game/number.bin"), x + i * 5, y, 5, 8, d * 5, 0);
        }
    }

    /**
     * Matches the 5-px-per-character step of drawSmallNumber.
     */
    public int smallNumberWidth(int num) {
        return String.valueOf(num).length() * 5;
    }

    // 大号
    private void drawBigDigit(Graphics g, int x, int y, int num) {
        // num must be a single digit from 0 to 9, since each digit is a separate cached image;
        // callers split larger numbers into digits.
        g.drawImage(GameUtil.getCachedImage("/battle/bigNumber" + num + ".bin"), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 30 px per character, the step used between big digits.
     */
    public int bigNumberWidth(int num) {
        return String.valueOf(num).length() * 30;
    }

    // 按字号绘制数字
    private void drawSizedNumber(Graphics g, int x, int y, int num, int tier) {
        // The tier picks a glyph row in /battle/ziti.bin. Tiers 0 and 1 are 7 by 8 at rows 0 and
        // 8, tiers 2 and 3 are 11 by 10 at rows 16 and 26, tier 4 is 12 by 14 at row 36, and tiers
        // 5 and 6 are 9 by 10 at rows 50 and 60. Any other tier gives zero-size glyphs. Digit d is
        // read at source x d times the glyph width.
        int w = 0;
        int h = 0;
        int srcY = 0;
        switch (tier) {
            case 0:
            case 1: {
                w = 7;
                h = 8;
                srcY = tier * h;
                break;
            }
            case 2:
            case 3: {
                w = 11;
                h = 10;
                srcY = 16 + (tier - 2) * h;
                break;
            }
            case 4: {
                w = 12;
                h = 14;
                srcY = 36;
                break;
            }
            case 5: {
                w = 9;
                h = 10;
                srcY = 50;
                break;
            }
            case 6: {
                w = 9;
                h = 10;
                srcY = 60;
                break;
            }
            default: {
                break;
            }
        }
        StringBuffer sb = new StringBuffer(num + "");
        for (int i = 0; i < sb.length(); ++i) {
            int d = sb.charAt(i) - '0';
            GraphicsUtil.drawImageClipped(g, GameUtil.getCachedImage("/battle/ziti.bin"), x + i * w, y, w, h, d * w, srcY);
        }
    }

    /**
     * Character count times glyph width for tiers 0 to 4; any other tier, including 5 and 6, gives
     * 0. The shown callers use tiers 0, 1 and 4 for right-aligning and centring.
     */
    public int sizedNumberWidth(int num, int tier) {
        StringBuffer sb = new StringBuffer(num + "");
        int w = 0;
        switch (tier) {
            case 0:
            case 1: {
                w = 7;
                break;
            }
            case 2:
            case 3: {
                w = 11;
                break;
            }
            case 4: {
                w = 12;
                break;
            }
            default: {
                break;
            }
        }
        return sb.length() * w;
    }

    // 加载进度条
    private void drawLoadingBar(Graphics g) {
        // Fills the screen black, draws the centred background, then draws the bar cropped to
        // loadProgress percent of its width and shifted 5 px right of centre. Example: a 120-px
        // bar at 45 shows 54 px.
        GraphicsUtil.fillScreen(g, 0x000000);
        // 背景图
        GraphicsUtil.drawCentered(g, GameUtil.getCachedImage("/game/progress-ground.bin"));
        // 进度条
        GraphicsUtil.drawImageClipped(g, GameUtil.getCachedImage("/game/progress.bin"), (GameConfig.screenWidth >> 1) - (GameUtil.getCachedImage("/game/progress.bin").getWidth() >> 1) + 5, (GameConfig.screenHeight >> 1) - (GameUtil.getCachedImage("/game/progress.bin").getHeight() >> 1), loadProgress * GameUtil.getCachedImage("/game/progress.bin").getWidth() / 100, GameUtil.getCachedImage("/game/progress.bin").getHeight(), 0, 0);
    }

    /**
     * 地图界面素材
     */
    private Image mapImage;
    // 菜单/商店界面素材
    private Image uiImage;
    /**
     * Item icons in four equal columns, each width / 4, indexed by equipment slot or medicine
     * category. loadMap loads it once, and it is kept across maps.
     */
    private Image itemImage;
    // 战斗界面素材
    private Image battleGround;
    /**
     * Battle sheets loaded by loadBattleAssets and nulled by unloadBattleAssets. heroUiImage also
     * holds the command icons, panel pieces and cursors.
     */
    private Image heroUiImage;
    private Image monsterUiImage;
    private Image battleUpdateImage;

    /**
     * Draws the map in layers: terrain, props, hero and NPCs in an order chosen by position, story
     * actor, cutscene, dialog, menus and the shop sign, and finally the letterbox bars in screen
     * space. Nothing is drawn until mapImage is loaded, and any exception is printed and ends the
     * frame early.
     */
    private void drawWorld(Graphics g) {
        try {
            // 没加载数据
            if (mapImage == null) return;
            // During the opening the whole scene is shifted down by letterboxOffset. The translate
            // is undone before the bars are drawn, so they stay at the screen edges.
            if (letterbox) g.translate(0, letterboxOffset);
            if (terrainLayer != null) {
                drawTerrain(g, terrainLayer);
            }

            drawProps(g);
            // Paint order decides what overlaps what. With touchingNpc set, hero state 4 puts the
            // hero over the NPCs. Without it, an NPC on the tile directly above the hero is drawn
            // first so the hero covers it.
            if (hero.touchingNpc) {
                if (hero.getState() == Hero.STATE_WAIT_UP) {
                    drawNpcs(g);
                    hero.paint(g);
                } else {
                    hero.paint(g);
                    drawNpcs(g);
                }
            } else {
                checkNpcNearby();
                if (hero.npcAbove) {
                    drawNpcs(g);
                    hero.paint(g);
                } else {
                    hero.paint(g);
                    drawNpcs(g);
                }
            }
            if (storyActor != null) {
                storyActor.paint(g);
            }
            if (cutscene != null) {
                cutscene.paint(g);
            }
            if (popup != null) {
                popup.paint(g);
            }
            drawPanels(g);
            // 商店提示
            drawShopSign(g);
            if (letterbox) {
                g.translate(0, -letterboxOffset);
                g.setColor(0, 0, 0);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // 上下黑边
                g.fillRect(0, 0, GameConfig.screenWidth, letterboxHeight);
                g.fillRect(0, GameConfig.screenHeight - letterboxHeight, GameConfig.screenWidth, letterboxHeight);
                // The opening is animated here, once per drawn frame. The offset falls 3 px per
                // frame from 140 until it passes 0, which takes 47 frames and ends at -1; it is
                // then set to 0, and the bars shrink by 10 px per frame from 60. When the height
                // goes below 0 it is clamped, dialog 15 opens and letterbox ends, which unblocks
                // input.
                if (letterboxOffset > 0) {
                    letterboxOffset -= 3;
                } else {
                    letterboxOffset = 0;
                    letterboxHeight -= 10;

                    if (letterboxHeight < 0) {
                        letterboxHeight = 0;
                        popup = new DialogText(this, (byte) 15, GameConfig.screenWidth - 20, 50, font);
                        popup.setColor(0);
                        letterbox = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制商店入口标识
     */
    private void drawShopSign(Graphics g) {
        // The sign sits in the bottom-right corner on every map frame. While shopPanel exists, the
        // full-screen purchase menu is drawn over everything, including the sign.
        GraphicsUtil.drawImageClipped(g, GameUtil.getCachedImage("/game/shop-sign.bin"),
                GameConfig.screenWidth - GameUtil.getCachedImage("/game/shop-sign.bin").getWidth(),
                GameConfig.screenHeight - GameUtil.getCachedImage("/game/shop-sign.bin").getHeight(),
                GameUtil.getCachedImage("/game/shop-sign.bin").getWidth(), GameUtil.getCachedImage("/game/shop-sign.bin").getHeight(), 0, 0);
        if (shopPanel != null) drawShop(g);
    }

    /**
     * 检查主角正上方是否有NPC，用于决定绘制先后
     */
    private void checkNpcNearby() {
        // Compares tile coordinates and skips NPCs whose sceneName is another map. Example: a hero
        // at (160, 96) is on tile (10, 6); an NPC at (165, 80) is on tile (10, 5), so npcAbove is
        // set and drawWorld draws the NPCs first.
        hero.npcAbove = false;
        for (Npc npc = (Npc) npcList.getCursor(); npc != null; npc = (Npc) npc.getNext()) {
            if (!npc.sceneName.equals(mapName)) continue;
            if (npc.x / TILE_SIZE == hero.x / TILE_SIZE & npc.y / TILE_SIZE == hero.y / TILE_SIZE - 1) {
                hero.npcAbove = true;
                return;
            }
        }
    }

    // 声音设置界面
    private void drawSoundSettings(Graphics g) {
        // soundIcon is split into five equal columns: the first three form the label, column 3 is
        // drawn when sound is on and column 4 when it is off. The four drawn columns are centred
        // with x = screenWidth / 2 - 2 * (width / 5). Example: a 100-px sheet on a 240-px screen
        // starts at x 80 and shows 60 + 20 px.
        GraphicsUtil.drawImageClipped(g, groundImage, 0, 0, groundImage.getWidth(), groundImage.getHeight(), 0, 0);
        int x = (GameConfig.screenWidth >> 1) - (soundIcon.getWidth() / 5 << 1);
        int y = (GameConfig.screenHeight >> 1) - (soundIcon.getHeight() >> 1);
        GraphicsUtil.drawImageClipped(g, soundIcon, x, y, soundIcon.getWidth() / 5 * 3, soundIcon.getHeight(), 0, 0);
        GraphicsUtil.drawImageClipped(g, soundIcon, x + soundIcon.getWidth() / 5 * 3, y, soundIcon.getWidth() / 5, soundIcon.getHeight(), soundIcon.getWidth() / 5 * (soundPlayer.enabled ? 3 : 4), 0);
    }

    /**
     * 地图/怪物/NPC
     */
    public Enemy storyActor;
    // 地图名字
    public String mapName;
    // 地图渲染偏移量
    public static int cameraX;
    /**
     * The camera offsets are static; drawTerrain subtracts them from world positions, and
     * updateCamera sets both.
     */
    public static int cameraY;

    private void drawNpcs(Graphics g) {
        for (Sprite npc = npcList.getCursor(); npc != null; npc = npc.getNext()) {
            npc.paint(g);
        }
    }

    /**
     * Props are drawn after the terrain and before the hero and NPCs, so they always lie
     * underneath them.
     */
    private void drawProps(Graphics g) {
        for (Sprite prop = propList.getCursor(); prop != null; prop = prop.getNext()) {
            prop.paint(g);
        }
    }

    /**
     * 战斗相关
     */
    public Monster enemy;
    // 战斗是否已结束
    boolean battleEnded;
    /**
     * Selects the level-up version of the battle result.
     */
    boolean leveledUp;
    /**
     * battleMenuIndex is the command, 0 to 3. battleSubIndex is the row in the attack or item
     * list, and for items it is also the first row drawn.
     */
    byte battleMenuIndex, battleSubIndex;
    public Pet battleHero;
    /**
     * At most one panel is open at a time, since a command opens only while all four are closed.
     */
    boolean attackOpen, defendOpen, itemOpen, escapeOpen;

    /**
     * Draws nothing until all four battle images are loaded. Once battleEnded is set, the result
     * is drawn each frame; 2500 ms after the shared timer's last restart, the story result is
     * applied and the state changes to STATE_LOAD_SCENE. That state draws the loading bar instead
     * of this, so the step runs only once.
     */
    private void drawBattle(Graphics g) {
        if (battleGround == null | battleUpdateImage == null | heroUiImage == null | monsterUiImage == null) return;
        GraphicsUtil.fillScreen(g, 0x000000);
        drawBattleHud(g);
        if (enemy != null) enemy.paint(g);
        if (battleHero != null) battleHero.paint(g);
        drawBattleMenuBody(g);
        if (battleEnded) {
            drawBattleResult(g);
            if (timer.hasElapsed(2500L)) {
                applyBattleResult();
                enterMap();
            }
        }
    }

    // 特殊敌人战斗后的剧情
    private void applyBattleResult() {
        // Runs just before returning to the map. Type 52 sets rewarded and questDone and opens the
        // character menu on the quest tab. Types 53 and 54 create dialogs -1 and -2, which stay
        // set through STATE_LOAD_SCENE and appear on the map.
        if (enemy.type == 52) {
            rewarded = true;
            hero.questDone = true;
            characterMenuOpen = true;
            categoryCursor = 0;
            menuCategory = 3;
        } else if (enemy.type == 53) {
            popup = new DialogText(this, (byte) -1, GameConfig.screenWidth - 20, 50, font);
            popup.setColor(0);
        } else if (enemy.type == 54) {
            popup = new DialogText(this, (byte) -2, GameConfig.screenWidth - 20, 50, font);
            popup.setColor(0);
        }
    }

    /**
     * 战斗背景与双方状态栏
     */
    private void drawBattleHud(Graphics g) {
        // Draws the background twice side by side, the hero panel with HP, MP, level and bars, and
        // the enemy panel with its bar, name and HP.
        int y = 0;
        // During battle pose 7 (the miracle skill) with animation frame 14 or 16, the background drops
        // 5 px. It is drawn twice side by side to cover the screen width.
        if (battleHero.getPose() == Pet.STATE_MIRACLE &&
                (battleHero.getAnimFrame() == 14 |
                        battleHero.getAnimFrame() == 16)) y = 5;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawImage(battleGround, 0, y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(battleGround, battleGround.getWidth(), y, Graphics.TOP | Graphics.LEFT);

        // Current values are right-aligned to x 47, and maximums start at x 55. Example: an HP of
        // 125 in tier 1 is 21 px wide, so it starts at x 26.
        GraphicsUtil.drawImageClipped(g, heroUiImage, 0, GameConfig.screenHeight - 56, heroUiImage.getWidth(), 56, 0, 0);
        drawSizedNumber(g, 47 - sizedNumberWidth(hero.currentHp, 1), 267, hero.currentHp, 1);
        drawSizedNumber(g, 55, 267, hero.maxHp, 1);
        drawSizedNumber(g, 47 - sizedNumberWidth(hero.currentMp, 0), 283, hero.currentMp, 0);
        drawSizedNumber(g, 55, 283, hero.maxMp, 0);
        // The level is centred on x 57: 35 + 22 minus half its width.
        drawSizedNumber(g, 35 + (22 - (sizedNumberWidth(hero.level, 4) >> 1)), 300, hero.level, 4);
        // Each bar's width comes from FixedMath.divide of the current value by the maximum,
        // multiplied by 78 px; the enemy bar uses 198 px.
        int width = FixedMath.multiply(FixedMath.divide(hero.currentHp, hero.maxHp), 78);
        GraphicsUtil.drawImageClipped(g, heroUiImage, 2, 277, width, 3, 0, 56);
        width = FixedMath.multiply(FixedMath.divide(hero.currentMp, hero.maxMp), 78);
        GraphicsUtil.drawImageClipped(g, heroUiImage, 2, 293, width, 3, 0, 60);

        // 怪物
        int x = (GameConfig.screenWidth >> 1) - (monsterUiImage.getWidth() >> 1);
        GraphicsUtil.drawImageClipped(g, monsterUiImage, x, 0, monsterUiImage.getWidth(), 43, 0, 0);
        width = FixedMath.multiply(FixedMath.divide(enemy.hp, enemy.maxHp), 198);
        GraphicsUtil.drawImageClipped(g, monsterUiImage, x + 3, 17, width, 5, 4, 43);
        // The enemy name is centred on x 190.
        GraphicsUtil.drawText(g, enemy.name, 147 + (43 - (font.stringWidth(enemy.name) >> 1)), 22);
        drawSizedNumber(g, 131 - sizedNumberWidth(enemy.hp, 1), 6, enemy.hp, 1);
        drawSizedNumber(g, 141, 6, enemy.maxHp, 1);
    }

    /**
     * While an SMS is being sent, only a centred notice is drawn. Otherwise the selected command
     * icon is highlighted at x 99, 132, 164 or 198, from source x index * 22 on row 63, then the
     * open panel is drawn. Attack and defend add a second icon variant from row 81.
     */
    private void drawBattleMenuBody(Graphics g) {
        if (SmsGateway.sending) {
            int x = (GameConfig.screenWidth >> 1) - (g.getFont().stringWidth("信息发送中...") >> 1);
            int y = (GameConfig.screenHeight >> 1) - (g.getFont().getHeight() >> 1);
            GraphicsUtil.drawCentered(g, GameUtil.getCachedImage("/game/alert.bin"));
            g.setColor(195, 105, 18);
            GraphicsUtil.drawText(g, "信息发送中...", x, y);
        } else {
            switch (battleMenuIndex) {
                case 0: {
                    GraphicsUtil.drawImageClipped(g, heroUiImage, 99 + battleMenuIndex * 33, 282, 20, 17, battleMenuIndex * 22, 63);
                    break;
                }
                case 1: {
                    GraphicsUtil.drawImageClipped(g, heroUiImage, 132, 282, 20, 17, battleMenuIndex * 22, 63);
                    break;
                }
                case 2: {
                    GraphicsUtil.drawImageClipped(g, heroUiImage, 164, 282, 20, 17, battleMenuIndex * 22, 63);
                    break;
                }
                case 3: {
                    GraphicsUtil.drawImageClipped(g, heroUiImage, 198, 282, 20, 17, battleMenuIndex * 22, 63);
                    break;
                }
                default: {
                    break;
                }
            }
            g.setColor(0, 0, 0);
            // All four skill names are listed 20 px apart and greyed out below levels 10, 25 and
            // 40 respectively. The cursor arrow sits beside row battleSubIndex.
            if (attackOpen) {
                drawAttackPanel(g);
                int x = 85;
                int y = 190;
                GraphicsUtil.drawText(g, "普通攻击", x, y);
                // 未达到等级的技能显示为灰色
                if (hero.level < 10) g.setColor(103, 103, 109);
                else g.setColor(0, 0, 0);
                GraphicsUtil.drawText(g, "全力一击", x, y + 20);
                if (hero.level < 25) g.setColor(103, 103, 109);
                else g.setColor(0, 0, 0);
                GraphicsUtil.drawText(g, "卜卜愤怒", x, y + 40);
                if (hero.level < 40) g.setColor(103, 103, 109);
                else g.setColor(0, 0, 0);
                GraphicsUtil.drawText(g, "部落神迹", x, y + 60);
                GraphicsUtil.drawImageClipped(g, heroUiImage, x - 25, y + battleSubIndex * 20, 20, 13, 172, 57);
            } else if (defendOpen) {
                drawDefendPanel(g);
                GraphicsUtil.drawText(g, "防御", 82 + (46 - (font.stringWidth("防御") >> 1)), 250);
                GraphicsUtil.drawImageClipped(g, heroUiImage, 75, 250, 20, 13, 172, 57);
            } else if (itemOpen) {
                drawItemPanel(g);
                int x = 95;
                int y = 190;
                // Up to four items are listed starting at battleSubIndex, so the selected item is
                // always on the first row, where the cursor is drawn. TYPE_NONE items are shown
                // without a count.
                for (int i = battleSubIndex, count = 0; i < inventory.size() && count <= 3; i++, count++) {
                    Medicine item = (Medicine) inventory.elementAt(i);
                    if (item.getType() == Medicine.TYPE_NONE) {
                        GraphicsUtil.drawText(g, item.getName(), x + 15, y + count * 20);
                    } else {
                        GraphicsUtil.drawText(g, item.getName() + "*" + item.getCount(), x + 15, y + count * 20);
                    }
                }
                GraphicsUtil.drawImageClipped(g, heroUiImage, x - 10, y, 20, 13, 172, 57);
                GraphicsUtil.drawImageClipped(g, heroUiImage, 101, 273, 93, 6, 86, 100);
                GraphicsUtil.drawImageClipped(g, heroUiImage, 125 + battleMenuIndex * 22, 274, 9, 5, 79, 56);
                // The confirm overlay reuses shopPanel and textPanel when they exist. The cursor
                // goes after 确定 when confirmCursor is 0 and at x 183 otherwise.
                if (confirmVisible) {
                    if (shopPanel != null) shopPanel.paint(g);
                    if (textPanel != null) textPanel.draw(g, 57, 54);
                    GraphicsUtil.drawText(g, "确定", 57, 239);
                    GraphicsUtil.drawText(g, "取消", 183 - g.getFont().stringWidth("取消"), 239);
                    if (confirmCursor == 0) {
                        GraphicsUtil.drawImageClipped(g, GameUtil.getCachedImage("/game/shop-cursor.bin"), 57 + g.getFont().stringWidth("确定"), 239, GameUtil.getCachedImage("/game/shop-cursor.bin").getWidth(), GameUtil.getCachedImage("/game/shop-cursor.bin").getHeight(), 0, 0);
                    } else {
                        GraphicsUtil.drawImageClipped(g, GameUtil.getCachedImage("/game/shop-cursor.bin"), 183, 239, GameUtil.getCachedImage("/game/shop-cursor.bin").getWidth(), GameUtil.getCachedImage("/game/shop-cursor.bin").getHeight(), 0, 0);
                    }
                }
            } else if (escapeOpen) {
                drawEscapePanel(g);
                GraphicsUtil.drawText(g, "逃跑", 130 + (46 - (font.stringWidth("逃跑") >> 1)), 250);
                GraphicsUtil.drawImageClipped(g, heroUiImage, 120, 250, 20, 13, 172, 57);
                GraphicsUtil.drawImageClipped(g, heroUiImage, 128, 273, 93, 6, 86, 100);
                GraphicsUtil.drawImageClipped(g, heroUiImage, 138 + battleMenuIndex * 22, 274, 9, 5, 79, 56);
            }
            // 功能栏固定样式
            if (attackOpen | defendOpen) {
                switch (battleMenuIndex) {
                    case 0: {
                        GraphicsUtil.drawImageClipped(g, heroUiImage, 99 + battleMenuIndex * 33, 282, 20, 17, battleMenuIndex * 22, 81);
                        break;
                    }
                    case 1: {
                        GraphicsUtil.drawImageClipped(g, heroUiImage, 132, 282, 20, 17, battleMenuIndex * 22, 81);
                        break;
                    }
                    case 2: {
                        GraphicsUtil.drawImageClipped(g, heroUiImage, 164, 282, 20, 17, battleMenuIndex * 22, 81);
                        break;
                    }
                    case 3: {
                        GraphicsUtil.drawImageClipped(g, heroUiImage, 198, 282, 20, 17, battleMenuIndex * 22, 81);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                GraphicsUtil.drawImageClipped(g, heroUiImage, 81, 273, 93, 6, 86, 100);
                if (attackOpen) {
                    GraphicsUtil.drawImageClipped(g, heroUiImage, 105, 274, 9, 5, 79, 56);
                } else if (defendOpen) {
                    GraphicsUtil.drawImageClipped(g, heroUiImage, 135, 274, 9, 5, 79, 56);
                }
            }
        }
    }

    /**
     * Built from heroUiImage pieces: a 5-px top, seven 12-px middles stepped 11 px apart so each
     * overlaps the previous one by a pixel, and a 4-px bottom at y 269. Example: the last middle
     * starts at 194 + 66 = 260 and ends at 272, and the bottom piece is drawn over its end.
     */
    private void drawAttackPanel(Graphics g) {
        GraphicsUtil.drawImageClipped(g, heroUiImage, 82, 190, 92, 5, 88, 80);
        for (int i = 0; i < 7; i++) {
            GraphicsUtil.drawImageClipped(g, heroUiImage, 82, 194 + i * 11, 92, 12, 88, 85);
        }
        GraphicsUtil.drawImageClipped(g, heroUiImage, 82, 269, 92, 4, 88, 96);
    }

    /**
     * Same pieces starting at y 250, but with two middles and no bottom piece.
     */
    private void drawDefendPanel(Graphics g) {
        GraphicsUtil.drawImageClipped(g, heroUiImage, 82, 250, 92, 5, 88, 80);
        for (int i = 0; i < 2; i++) {
            GraphicsUtil.drawImageClipped(g, heroUiImage, 82, 254 + i * 11, 92, 12, 88, 85);
        }
    }

    /**
     * The attack panel layout, shifted 20 px right.
     */
    private void drawItemPanel(Graphics g) {
        GraphicsUtil.drawImageClipped(g, heroUiImage, 102, 190, 92, 5, 88, 80);
        for (int i = 0; i < 7; i++) {
            GraphicsUtil.drawImageClipped(g, heroUiImage, 102, 194 + i * 11, 92, 12, 88, 85);
        }
        GraphicsUtil.drawImageClipped(g, heroUiImage, 102, 269, 92, 4, 88, 96);
    }

    /**
     * The defend panel layout, shifted to x 130.
     */
    private void drawEscapePanel(Graphics g) {
        GraphicsUtil.drawImageClipped(g, heroUiImage, 130, 250, 92, 5, 88, 80);
        for (int i = 0; i < 2; i++) {
            GraphicsUtil.drawImageClipped(g, heroUiImage, 130, 254 + i * 11, 92, 12, 88, 85);
        }
    }

    // 战斗结算（升级动画、金币、经验）
    private void drawBattleResult(Graphics g) {
        // Animates on the time elapsed since resultStartTime. The base frame pieces appear at
        // once, the full 131 by 109 frame after 200 ms, a level-up banner across the screen after
        // 500 ms, and the rewards after 1000 ms. With a level-up, the level number rolls: the old
        // level from 1100 ms, old above new from 1400 ms, and the new level from 1700 ms, each
        // clipped to a window starting at y + 30.
        currentTime = System.currentTimeMillis();
        int x = (GameConfig.screenWidth >> 1) - 65;
        int y = (GameConfig.screenHeight >> 1) - 54;
        GraphicsUtil.drawImageClipped(g, battleUpdateImage, x, y + 25, 131, 9, 0, 0);
        GraphicsUtil.drawImageClipped(g, battleUpdateImage, x, y + 25 + 9, 131, 30, 0, 26);
        GraphicsUtil.drawImageClipped(g, battleUpdateImage, x, y + 25 + 9 + 30, 131, 19, 0, 99);
        if (currentTime - resultStartTime > 200L) {
            GraphicsUtil.drawImageClipped(g, battleUpdateImage, x, y, 131, 109, 0, 0);
        }
        if (currentTime - resultStartTime > 500L & leveledUp) {
            for (int i = 0; i < 5; ++i) {
                // Banner tiles are 82 px wide. Up to five are drawn, each only if it starts on
                // screen.
                if (i * 82 <= GameConfig.screenWidth) {
                    GraphicsUtil.drawImageClipped(g, battleUpdateImage, i * 82, (GameConfig.screenHeight >> 1) - 25, 82, 50, 131, 0);
                }
            }
        }
        if (currentTime - resultStartTime > 1000L) {
            if (leveledUp) {
                GraphicsUtil.drawImageClipped(g, battleUpdateImage, x + 10, y + 32, 63, 38, 131, 50);
                // 等级数字滚动
                if (currentTime - resultStartTime > 1700L) {
                    g.setClip(x + 10 + 70, y + 30, bigNumberWidth(hero.level), 50);
                    if (hero.level > 9) {
                        // Levels are split into digits by string position, so only one- and
                        // two-digit levels are handled. Example: level 12 draws 1 at x + 80 and 2
                        // thirty px to its right.
                        int tens = Integer.parseInt(String.valueOf(hero.level).substring(0, 1));
                        int ones = Integer.parseInt(String.valueOf(hero.level).substring(1, 2));
                        drawBigDigit(g, x + 10 + 70, y + 30, tens);
                        drawBigDigit(g, x + 10 + 70 + bigNumberWidth(tens), y + 30, ones);
                    } else {
                        drawBigDigit(g, x + 10 + 70, y + 30, hero.level);
                    }
                } else if (currentTime - resultStartTime > 1400L) {
                    g.setClip(x + 10 + 70, y + 30, bigNumberWidth(hero.level), 50);
                    if (hero.level - 1 > 9) {
                        int tens = Integer.parseInt(String.valueOf(hero.level - 1).substring(0, 1));
                        int ones = Integer.parseInt(String.valueOf(hero.level - 1).substring(1, 2));
                        // During the roll the old level is drawn at y + 10 and the new one at y +
                        // 55, so each shows only partly inside the 50-px clip window that starts
                        // at y + 30.
                        drawBigDigit(g, x + 10 + 70, y + 10, tens);
                        drawBigDigit(g, x + 10 + 70 + bigNumberWidth(tens), y + 10, ones);
                    } else {
                        drawBigDigit(g, x + 10 + 70, y + 10, hero.level - 1);
                    }
                    if (hero.level > 9) {
                        int tens = Integer.parseInt(String.valueOf(hero.level).substring(0, 1));
                        int ones = Integer.parseInt(String.valueOf(hero.level).substring(1, 2));
                        drawBigDigit(g, x + 10 + 70, y + 10 + 45, tens);
                        drawBigDigit(g, x + 10 + 70 + bigNumberWidth(tens), y + 10 + 45, ones);
                    } else {
                        drawBigDigit(g, x + 10 + 70, y + 10 + 45, hero.level);
                    }
                } else if (currentTime - resultStartTime > 1100L) {
                    g.setClip(x + 10 + 70, y + 30, bigNumberWidth(hero.level - 1), 50);
                    if (hero.level - 1 > 9) {
                        int tens = Integer.parseInt(String.valueOf(hero.level - 1).substring(0, 1));
                        int ones = Integer.parseInt(String.valueOf(hero.level - 1).substring(1, 2));
                        drawBigDigit(g, x + 10 + 70, y + 30, tens);
                        drawBigDigit(g, x + 10 + 70 + bigNumberWidth(tens), y + 30, ones);
                    } else {
                        drawBigDigit(g, x + 10 + 70, y + 30, hero.level - 1);
                    }
                }
                GraphicsUtil.drawText(g, "获得金币", x + 10, y + 76);
                // Reward numbers use tiers 5 and 6 and are placed after the width of the label,
                // including the colon.
                drawSizedNumber(g, x + 10 + font.stringWidth("获得金币:"), y + 81, enemy.goldReward, 5);
                GraphicsUtil.drawText(g, "获得经验", x + 30, y + 90);
                drawSizedNumber(g, x + 30 + font.stringWidth("获得经验:"), y + 95, enemy.expReward, 6);
                // The icon rises by rewardStep, one pixel per frame, and stops 5 px up.
                GraphicsUtil.drawImageClipped(g, battleUpdateImage, x + 112, y + 82 - rewardStep, 14, 24, 193, 49);
                if (rewardStep < 5) ++rewardStep;
            } else {
                GraphicsUtil.drawText(g, "获得金币:", x + 20, y + 30);
                drawSizedNumber(g, x + 20 + font.stringWidth("获得金币:"), y + 35, enemy.goldReward, 5);
                GraphicsUtil.drawText(g, "获得经验:", x + 20, y + 60);
                drawSizedNumber(g, x + 20 + font.stringWidth("获得经验:"), y + 65, enemy.expReward, 6);
            }
        }
    }

    /**
     * 角色菜单与商店列表
     */
    private void drawPanels(Graphics g) {
        // Returns at once unless the character menu or a shop list is open. uiImage is loaded on
        // first use and nulled by the handlers that close these panels.
        if (!characterMenuOpen & !listOpen & !equipShopOpen) return;
        if (uiImage == null) {
            uiImage = GameUtil.loadImage("/game/ui.bin");
        }
        if (characterMenuOpen) {
            // The 184-px character panel is centred on both axes.
            int x = (GameConfig.screenWidth >> 1) - (uiImage.getWidth() >> 1);
            int y = (GameConfig.screenHeight >> 1) - 92;
            GraphicsUtil.drawImageClipped(g, uiImage, x, y, uiImage.getWidth(), 184, 0, 0);
            g.setColor(195, 105, 18);
            drawSmallNumber(g, x + 120, y + 151, hero.gold);
            // The experience bar is up to 73 px wide, computed with FixedMath from exp over
            // expToNext.
            int width = FixedMath.multiply(FixedMath.divide(hero.exp, hero.expToNext), 73);
            GraphicsUtil.drawImageClipped(g, uiImage, x + 79, y + 171, width, 1, 0, 279);
            // Active-tab marker: a 30 by 22 piece from source x 30 * menuCategory, placed 24 px
            // lower for each tab.
            GraphicsUtil.drawImageClipped(g, uiImage, x + 137, y + 12 + menuCategory * 24, 30, 22, 30 * menuCategory, 183);
            GraphicsUtil.drawText(g, menuTabs[menuCategory], x + 10 + (63 - (font.stringWidth(menuTabs[menuCategory]) >> 1)), y + 10);
            switch (menuCategory) {
                case 0: {
                    GraphicsUtil.drawText(g, "卜卜", x + 20, y + 30);
                    GraphicsUtil.drawText(g, "等级:" + hero.level, x + 60, y + 30);
                    g.drawLine(x + 8, y + 47, 166, y + 47);
                    GraphicsUtil.drawText(g, "生命:", x + 20, y + 48);
                    GraphicsUtil.drawImageClipped(g, uiImage, x + 60, y + 50, 70, 13, 0, uiImage.getHeight() - 14);
                    drawSmallNumber(g, x + 63, y + 52, hero.currentHp);
                    // A 4 by 8 separator piece sits between the current and maximum values,
                    // positioned with smallNumberWidth.
                    GraphicsUtil.drawImageClipped(g, uiImage, x + 63 + smallNumberWidth(hero.currentHp), y + 52, 4, 8, 162, 214);
                    drawSmallNumber(g, x + 63 + smallNumberWidth(hero.currentHp) + 4, y + 52, hero.maxHp);
                    GraphicsUtil.drawText(g, "精力:", x + 20, y + 68);
                    GraphicsUtil.drawImageClipped(g, uiImage, x + 60, y + 70, 70, 13, 0, uiImage.getHeight() - 14);
                    drawSmallNumber(g, x + 63, y + 72, hero.currentMp);
                    GraphicsUtil.drawImageClipped(g, uiImage, x + 63 + smallNumberWidth(hero.currentMp), y + 72, 4, 8, 162, 214);
                    drawSmallNumber(g, x + 63 + smallNumberWidth(hero.currentMp) + 4, y + 72, hero.maxMp);
                    GraphicsUtil.drawText(g, "攻击:", x + 20, y + 88);
                    GraphicsUtil.drawImageClipped(g, uiImage, x + 60, y + 90, 70, 13, 0, uiImage.getHeight() - 14);
                    drawSmallNumber(g, x + 63, y + 92, hero.attack);
                    // 武器加成
                    if (findEquipBySlot((byte) 3) != null) {
                        // Slot 3 equipment adds an attack figure and slot 1 equipment a defence
                        // figure; findEquipBySlot returns the first match.
                        GraphicsUtil.drawText(g, "+", x + 63 + smallNumberWidth(hero.attack), y + 88);
                        drawSmallNumber(g, x + 63 + smallNumberWidth(hero.attack) + font.stringWidth("+"), y + 92, ((ItemType) findEquipBySlot((byte) 3)).getAttack());
                    }
                    GraphicsUtil.drawText(g, "防御:", x + 20, y + 108);
                    GraphicsUtil.drawImageClipped(g, uiImage, x + 60, y + 110, 70, 13, 0, uiImage.getHeight() - 14);
                    drawSmallNumber(g, x + 63, y + 112, hero.defense);
                    // 防具加成
                    if (findEquipBySlot((byte) 1) != null) {
                        GraphicsUtil.drawText(g, "+", x + 63 + smallNumberWidth(hero.defense), y + 108);
                        drawSmallNumber(g, x + 63 + smallNumberWidth(hero.defense) + font.stringWidth("+"), y + 112, ((ItemType) findEquipBySlot((byte) 1)).getDefense());
                    }
                    break;
                }
                case 1: {
                    if (equipList.size() > 0) {
                        for (int i = 0; i < equipList.size(); i++) {
                            ItemType equip = (ItemType) equipList.elementAt(i);
                            // Rows are 20 px apart, and the icon column is chosen by slot.
                            GraphicsUtil.drawImageClipped(g, itemImage, x + 25, y + 30 + i * 20, itemImage.getWidth() >> 2, itemImage.getHeight(), equip.getSlot() * (itemImage.getWidth() >> 2), 0);
                            GraphicsUtil.drawText(g, equip.getName(), x + 45, y + 30 + i * 20);
                        }
                    }
                    break;
                }
                case 2: {
                    if (inventory.size() > 0) {
                        // Four rows are drawn starting at categoryCursor, so the selected item is
                        // always the top row, where the cursor at y + 30 is drawn.
                        for (int i = categoryCursor, row = 0; i < inventory.size() && row <= 3; i++, row++) {
                            Medicine item = (Medicine) inventory.elementAt(i);
                            GraphicsUtil.drawImageClipped(g, itemImage, x + 23, y + 32 + row * 24, itemImage.getWidth() >> 2, itemImage.getHeight(), item.getCategory() * (itemImage.getWidth() >> 2), 0);
                            GraphicsUtil.drawText(g, item.getName(), x + 40, y + 30 + row * 24);
                            GraphicsUtil.drawText(g, "*", x + 40 + font.stringWidth(item.getName()), y + 28 + row * 24);
                            drawSmallNumber(g, x + 40 + font.stringWidth(item.getName() + "*"), y + 32 + row * 24, item.getCount());
                        }
                        // The use dialog is drawn over the list, and the tab's own cursor is
                        // skipped. Its pointer moves 50 px between 确定 and 取消.
                        if (useItemMode) {
                            GraphicsUtil.drawImageClipped(g, uiImage, x + 15, y + 44, 112, 7, 0, 205);
                            GraphicsUtil.drawImageClipped(g, uiImage, x + 15, y + 51, 112, 14, 0, 213);
                            GraphicsUtil.drawImageClipped(g, uiImage, x + 15, y + 64, 112, 18, 0, 213);
                            GraphicsUtil.drawText(g, "确定", x + 30, y + 54);
                            GraphicsUtil.drawText(g, "取消", x + 80, y + 54);
                            GraphicsUtil.drawImageClipped(g, uiImage, x + 55 + listCursor * 50, y + 54, 18, 13, 125, 266);
                            break;
                        }
                        if (categoryOpen) {
                            GraphicsUtil.drawImageClipped(g, uiImage, x + 112, y + 30, 18, 13, 125, 266);
                        }
                    }
                    break;
                }
                case 3: {
                    // Quest names are centred in rows 21 px apart, and the cursor follows
                    // categoryCursor; an open detail box replaces that cursor.
                    for (int i = 0; i < questList.size(); i++) {
                        QuestText task = (QuestText) questList.elementAt(i);
                        GraphicsUtil.drawText(g, task.questName, x + 10 + (64 - (font.stringWidth(task.questName) >> 1)), y + 26 + i * 21);
                    }
                    if (taskDetailOpen) {
                        // Detail box: a 21-px top, five 12-px strips and a 6-px bottom, 87 px in
                        // all, with the text drawn 1 px inside.
                        int boxX = x + 17;
                        int boxYPos = y + 30;
                        GraphicsUtil.drawImageClipped(g, uiImage, boxX, boxYPos, 112, 21, 0, 205);
                        for (int i = 0; i < 5; i++) {
                            GraphicsUtil.drawImageClipped(g, uiImage, boxX, boxYPos + 21 + 12 * i, 112, 12, 0, 212);
                        }
                        GraphicsUtil.drawImageClipped(g, uiImage, boxX, boxYPos + 21 + 60, 112, 6, 0, 224);
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        textPanel.draw(g, boxX + 1, boxYPos + 2);
                        break;
                    }
                    if (categoryOpen) {
                        GraphicsUtil.drawImageClipped(g, uiImage, x + 110, y + 25 + categoryCursor * 21, 18, 13, 125, 266);
                    }
                    break;
                }
                case 4: {
                    for (int i = 0; i < systemMenu.length; i++) {
                        GraphicsUtil.drawText(g, systemMenu[i], x + 10 + (63 - (font.stringWidth(systemMenu[i]) >> 1)), y + 25 + i * 21);
                    }
                    if (soundPanelOpen) {
                        GraphicsUtil.drawImageClipped(g, uiImage, x + 15, y + 55, 112, 26, 0, 205);
                        GraphicsUtil.drawText(g, "开", x + 40, y + 60);
                        GraphicsUtil.drawText(g, "关", x + 90, y + 60);
                        // The pointer sits beside 开 when sound is on and beside 关 when it is off.
                        GraphicsUtil.drawImageClipped(g, uiImage, x + 55 + (soundPlayer.enabled ? 0 : 50), y + 60, 18, 13, 125, 266);
                        break;
                    }
                    if (categoryOpen) {
                        GraphicsUtil.drawImageClipped(g, uiImage, x + 110, y + 25 + categoryCursor * 21, 18, 13, 125, 266);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (listOpen & listItems.size() > 0) {
            // Shop lists use a 142-px panel centred horizontally at y 21, with four 25-px rows
            // starting at listCursor and the description below at y + 145. Prices are drawn at x +
            // 134.
            int x = GameConfig.screenWidth - 142 >> 1;
            int y = 21;
            GraphicsUtil.drawImageClipped(g, uiImage, x, y, 142, 143, 0, 0);
            GraphicsUtil.drawImageClipped(g, uiImage, x + 142, y, 3, 143, 0, 0);
            GraphicsUtil.drawImageClipped(g, uiImage, x - 2, y + 141, 150, 30, 0, 231);
            GraphicsUtil.drawImageClipped(g, uiImage, x - 2, y + 141 + 30, 150, 10, 0, 235);
            GraphicsUtil.drawImageClipped(g, uiImage, x - 2, y + 141 + 30 + 10, 150, 10, 0, 235);
            GraphicsUtil.drawImageClipped(g, uiImage, x - 2, y + 141 + 30 + 20, 150, 10, 0, 235);
            GraphicsUtil.drawImageClipped(g, uiImage, x - 2, y + 141 + 30 + 30, 150, 10, 0, 235);
            GraphicsUtil.drawImageClipped(g, uiImage, x - 2, y + 141 + 30 + 40, 150, 3, 0, 264);
            g.setColor(195, 105, 18);
            GraphicsUtil.drawImageClipped(g, uiImage, x + 10, y + 31, 123, 12, 0, 266);
            GraphicsUtil.drawText(g, "物品", x + 10 + (63 - (font.stringWidth("物品") >> 1)), y + 10);
            for (int i = listCursor, row = 0; i < listItems.size() && row <= 3; i++, row++) {
                Medicine item = (Medicine) listItems.elementAt(i);
                GraphicsUtil.drawImageClipped(g, itemImage, x + 10, y + 32 + 25 * row, itemImage.getWidth() >> 2, itemImage.getHeight(), item.getCategory() * (itemImage.getWidth() >> 2), 0);
                GraphicsUtil.drawText(g, item.getName(), x + 25, y + 30 + 25 * row);
                GraphicsUtil.drawTextAnchored(g, item.getPrice() + "$", x + 134, y + 30 + 25 * row, 16);
            }
            textPanel.draw(g, x, y + 145);
            // The amount alert shows the current purchaseCount over the list.
            if (amountInputOpen) {
                int alertX = (GameConfig.screenWidth >> 1) - (GameUtil.getCachedImage("/game/alert.bin").getWidth() >> 1);
                int alertY = y + 50;
                GraphicsUtil.drawImageClipped(g, GameUtil.getCachedImage("/game/alert.bin"), alertX, alertY, GameUtil.getCachedImage("/game/alert.bin").getWidth(), GameUtil.getCachedImage("/game/alert.bin").getHeight(), 0, 0);
                GraphicsUtil.drawTextVCentered(g, "购买数量:", alertX + 5, alertY, GameUtil.getCachedImage("/game/alert.bin").getHeight());
                GraphicsUtil.drawTextVCentered(g, purchaseCount + "", alertX + 5 + font.stringWidth("购买数量:"), alertY, GameUtil.getCachedImage("/game/alert.bin").getHeight());
            }
        } else if (equipShopOpen & listItems.size() > 0) {
            int x = GameConfig.screenWidth - 142 >> 1;
            int y = 21;
            GraphicsUtil.drawImageClipped(g, uiImage, x, y, 142, 143, 0, 0);
            GraphicsUtil.drawImageClipped(g, uiImage, x + 142, y, 3, 143, 0, 0);
            GraphicsUtil.drawImageClipped(g, uiImage, x - 2, y + 141, 150, 30, 0, 231);
            GraphicsUtil.drawImageClipped(g, uiImage, x - 2, y + 141 + 30, 150, 10, 0, 235);
            GraphicsUtil.drawImageClipped(g, uiImage, x - 2, y + 141 + 30 + 10, 150, 10, 0, 235);
            GraphicsUtil.drawImageClipped(g, uiImage, x - 2, y + 141 + 30 + 20, 150, 10, 0, 235);
            GraphicsUtil.drawImageClipped(g, uiImage, x - 2, y + 141 + 30 + 30, 150, 10, 0, 235);
            GraphicsUtil.drawImageClipped(g, uiImage, x - 2, y + 141 + 30 + 40, 150, 3, 0, 264);
            g.setColor(195, 105, 18);
            GraphicsUtil.drawImageClipped(g, uiImage, x + 10, y + 31, 123, 12, 0, 266);
            GraphicsUtil.drawText(g, "装备", x + 10 + (63 - (font.stringWidth("装备") >> 1)), y + 10);
            for (int i = listCursor, row = 0; i < listItems.size() && row <= 3; i++, row++) {
                ItemType equip = (ItemType) listItems.elementAt(i);
                GraphicsUtil.drawImageClipped(g, itemImage, x + 10, y + 32 + 25 * row, itemImage.getWidth() >> 2, itemImage.getHeight(), equip.getSlot() * (itemImage.getWidth() >> 2), 0);
                GraphicsUtil.drawText(g, equip.getName(), x + 25, y + 30 + 25 * row);
                GraphicsUtil.drawTextAnchored(g, equip.getPrice() + "$", x + 134, y + 30 + 25 * row, 16);
            }
            textPanel.draw(g, x, y + 145);
        }
    }

    /**
     * Returns the first equipped item in that slot, or null; callers cast the result to ItemType.
     */
    public Object findEquipBySlot(byte slot) {
        for (int i = 0; i < equipList.size(); ++i) {
            ItemType equip = (ItemType) equipList.elementAt(i);
            if (equip.getSlot() == slot) {
                return equip;
            }
        }
        return null;
    }

    /**
     * 结局画面素材
     */
    private Image gameOverImage, successImage;

    /**
     * Centred horizontally, with its bottom edge on the screen's middle line.
     */
    private void drawGameOver(Graphics g) {
        if (gameOverImage == null) return;
        GraphicsUtil.fillScreen(g, 0x000000);
        GraphicsUtil.drawImageClipped(g, gameOverImage,
                (GameConfig.screenWidth >> 1) - (gameOverImage.getWidth() >> 1),
                (GameConfig.screenHeight >> 1) - gameOverImage.getHeight(),
                gameOverImage.getWidth(),
                gameOverImage.getHeight(), 0, 0);
    }

    /**
     * The image is centred, with the ending dialog drawn over it.
     */
    private void drawSuccess(Graphics g) {
        if (successImage == null) return;
        GraphicsUtil.drawImageClipped(g, successImage,
                (GameConfig.screenWidth >> 1) - (successImage.getWidth() >> 1),
                (GameConfig.screenHeight >> 1) - (successImage.getHeight() >> 1),
                successImage.getWidth(),
                successImage.getHeight(), 0, 0);
        if (popup != null) popup.paint(g);
    }

    // 绘制屏幕内的地图瓦块（开场动画期间全部绘制）
    private void drawTerrain(Graphics g, int[][] layer) {
        // Draws each tile whose top-left corner, after the camera offset, lies between -20 and the
        // screen size; during the letterbox every tile is drawn. Tiles below 0 are left empty. The
        // loop counters are bytes, so maps need fewer than 128 rows and columns. Example: cameraX
        // 100 puts column 5 at -20, which is drawn, and column 4 at -36, which is skipped.
        for (byte row = 0; row < mapRows; row++) {
            int drawY = row * TILE_SIZE - cameraY;
            for (byte col = 0; col < mapCols; col++) {
                int drawX = col * TILE_SIZE - cameraX;
                if (letterbox || (drawX >= -20 && drawX <= GameConfig.screenWidth && drawY >= -20 && drawY <= GameConfig.screenHeight)) {
                    int tile = layer[row][col];
                    if (tile > -1) {
                        GraphicsUtil.drawImageClipped(g, mapImage, drawX, drawY, TILE_SIZE, TILE_SIZE, tile * TILE_SIZE, 0);
                    }
                }
            }
        }
    }

    /**
     * NPC管理
     */
    public Npc allocNpc() {
        // Takes an Npc from npcList with pop; freeNpc hands one back with push.
        return (Npc) npcList.pop();
    }

    public void freeNpc(Sprite npc) {
        npcList.push(npc);
    }

    /**
     * The next link is read before freeNpc, so the walk does not depend on the freed node's link.
     */
    public void freeAllNpcs() {
        Sprite next;
        for (Sprite current = npcList.getCursor(); current != null; current = next) {
            next = current.getNext();
            freeNpc(current);
        }
    }

    /**
     * Returns the first NPC on the chain with that type, or null.
     */
    public Npc findNpcByType(byte type) {
        for (Npc found = (Npc) npcList.getCursor(); found != null; found = (Npc) found.getNext()) {
            if (found.getType() == type) {
                return found;
            }
        }
        return null;
    }

    /**
     * 地图物件管理
     */
    private PropSprite[] propPool;
    /**
     * Chain over propPool. allocProp takes props from it, and drawProps and saveGame walk it.
     */
    ItemChain propList;

    public PropSprite allocProp() {
        return (PropSprite) propList.pop();
    }

    /**
     * Lowers both liveCount and poolSize, so the next save records a smaller pool and loadGame
     * builds only that many props. Example: a pool of 36 at the start with three props freed gives
     * 33.
     */
    public void freeProp(Sprite prop) {
        PropSprite.liveCount--;
        PropSprite.poolSize--;
        propList.push(prop);
    }

    /**
     * Frees every prop on the chain, lowering both counts by one per prop.
     */
    public void freeAllProps() {
        Sprite next;
        for (Sprite current = propList.getCursor(); current != null; current = next) {
            next = current.getNext();
            freeProp(current);
        }
    }

    /**
     * Matches on getType, unlike findEquipBySlot.
     */
    public boolean hasEquip(byte type) {
        for (int i = 0; i < equipList.size(); i++) {
            if (((ItemType) equipList.elementAt(i)).getType() == type) {
                return true;
            }
        }
        return false;
    }

    // 动作延时
    public void delayBattleAction(long duration) {
        // Both battleHero and enemy must exist. While battleHero.monsterTurn is set, the command
        // bar in update stays closed.
        battleHero.monsterTurn = true;
        battleHero.turnDelay = duration;
        enemy.cooldown.start();
    }

    // 进入副本地图，记录返回位置
    public void enterSubMap() {
        // Saves where to come back to, then loads map 1 with the hero at (272, 320) facing down.
        // The return spot is stored in tiles and as a standing state, so the hero comes back
        // snapped to a tile: x 100 becomes tile 6 and returns as 96. Unlike loadMapData, this
        // spawns no sprites and does not touch visitedMaps, mapSafe or the encounter timer.
        try {
            returnMapIndex = mapIndex;
            int storedState = hero.getState();
            if (storedState == Hero.STATE_WALK_UP) storedState = Hero.STATE_WAIT_UP;
            else if (storedState == Hero.STATE_WALK_DOWN) storedState = Hero.STATE_WAIT_DOWN;
            else if (storedState == Hero.STATE_WALK_LEFT) storedState = Hero.STATE_WAIT_LEFT;
            else if (storedState == Hero.STATE_WALK_RIGHT) storedState = Hero.STATE_WAIT_RIGHT;
            advanceLoading(10);
            returnHeroState = storedState;
            returnTileX = hero.x / TILE_SIZE;
            returnTileY = hero.y / TILE_SIZE;
            unloadMap();
            // Closing the info panel and dropping shopPanel keeps them from appearing over the new
            // map.
            infoOpen = false;
            shopPanel = null;
            System.gc();
            advanceLoading(10);
            mapIndex = 1;
            hero.x = 272;
            hero.y = 320;
            hero.setState(Hero.STATE_WAIT_DOWN);
            advanceLoading(10);
            DataInputStream dis = openMapStream("/secondMap/data" + mapIndex + ".bin");
            terrainLayer = new int[mapRows][mapCols];
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    terrainLayer[row][col] = dis.readInt();
                }
            }
            dis.close();
            advanceLoading(20);
            dis = openMapStream("/mapCode/data" + mapIndex + ".bin");
            mapCodeData = new int[mapRows][mapCols];
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    mapCodeData[row][col] = dis.readInt();
                }
            }
            dis.close();
            advanceLoading(20);
            loadMap();
            advanceLoading(20);
            updateCamera();
            advanceLoading(10);
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 从副本返回原地图
    public void returnFromSubMap() {
        // Puts the hero back at the stored tile in the stored standing state, zeroes the return
        // fields, and reloads both layers for the map that was left.
        try {
            unloadMap();
            advanceLoading(10);
            mapIndex = returnMapIndex;
            hero.x = returnTileX * TILE_SIZE;
            hero.y = returnTileY * TILE_SIZE;
            hero.setState(returnHeroState);
            advanceLoading(10);
            returnMapIndex = 0;
            returnHeroState = 0;
            returnTileX = 0;
            returnTileY = 0;
            advanceLoading(10);
            DataInputStream dis = openMapStream("/secondMap/data" + mapIndex + ".bin");
            terrainLayer = new int[mapRows][mapCols];
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    terrainLayer[row][col] = dis.readInt();
                }
            }
            dis.close();
            advanceLoading(10);
            dis = openMapStream("/mapCode/data" + mapIndex + ".bin");
            mapCodeData = new int[mapRows][mapCols];
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    mapCodeData[row][col] = dis.readInt();
                }
            }
            dis.close();
            advanceLoading(20);
            loadMap();
            advanceLoading(30);
            updateCamera();
            advanceLoading(10);
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 恢复地图并回满主角
    public void restoreMap() {
        try {
            unloadMap();
            advanceLoading(10);
            // Reads the restore fields, which must be set before entering STATE_RESTORE_MAP. HP and
            // MP are refilled after the camera is placed.
            mapIndex = restoreMapIndex;
            hero.x = restoreTileX * TILE_SIZE;
            hero.y = restoreTileY * TILE_SIZE;
            hero.setState(restoreDirection);
            advanceLoading(20);
            DataInputStream dis = openMapStream("/secondMap/data" + mapIndex + ".bin");
            terrainLayer = new int[mapRows][mapCols];
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    terrainLayer[row][col] = dis.readInt();
                }
            }
            dis.close();
            advanceLoading(20);
            dis = openMapStream("/mapCode/data" + mapIndex + ".bin");
            mapCodeData = new int[mapRows][mapCols];
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    mapCodeData[row][col] = dis.readInt();
                }
            }
            dis.close();
            advanceLoading(20);
            loadMap();
            advanceLoading(20);
            updateCamera();
            hero.healHp(hero.maxHp);
            hero.healMp(hero.maxMp);
            advanceLoading(10);
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 读档
    public void loadGame() {
        // Reads every field in exactly the order saveGame writes it, so adding or moving a field
        // in one method needs the same change in the other. The hero, prop pool and NPC pool are
        // rebuilt, then both layers for the saved mapIndex. An exception is printed, and the
        // fields not yet read keep their previous values.
        try {
            recordStore.load();
            expDiscountCount = recordStore.readInt();
            statBonusCount = recordStore.readInt();
            hasPurchasedItem = recordStore.readBoolean();
            mapSafe = recordStore.readBoolean();
            returnMapIndex = recordStore.readInt();
            returnHeroState = recordStore.readInt();
            returnTileX = recordStore.readInt();
            returnTileY = recordStore.readInt();
            mapIndex = recordStore.readInt();
            soundPlayer.setEnabled(recordStore.readBoolean());
            DialogText.firstVisitDone = recordStore.readBoolean();
            DialogText.firstPupaTalk = recordStore.readBoolean();
            DialogText.secondPupaTalk = recordStore.readBoolean();
            DialogText.niniTalkDone = recordStore.readBoolean();
            encounterDelay = recordStore.readLong();
            midEventFired = recordStore.readBoolean();
            highEventFired = recordStore.readBoolean();
            rewarded = recordStore.readBoolean();
            introPending = recordStore.readBoolean();
            advanceLoading(5);
            // 读取任务列表
            questList = new Vector();
            for (int size = recordStore.readInt(); size > 0; size--) {
                questList.addElement(new QuestText(recordStore.readString(), recordStore.readString()));
            }
            advanceLoading(5);
            // 物品数量
            inventory = new Vector();
            for (int size = recordStore.readInt(); size > 0; size--) {
                inventory.addElement(new Medicine(recordStore.readByte(), recordStore.readInt()));
            }
            advanceLoading(5);
            // 已有装备
            equipList = new Vector();
            for (int size = recordStore.readInt(); size > 0; size--) {
                equipList.addElement(new ItemType(recordStore.readByte()));
            }
            advanceLoading(5);
            // 已访问地图
            visitedMaps = new Vector();
            for (int size = recordStore.readInt(); size > 0; size--) {
                visitedMaps.addElement(recordStore.readString());
            }
            listItems = new Vector();
            advanceLoading(5);
            // 玩家位置
            int x = recordStore.readInt() * TILE_SIZE;
            int y = recordStore.readInt() * TILE_SIZE;
            // Saved positions are in tiles, so the hero reappears at the top-left of its tile.
            hero = new Hero(this, (byte) 1, x, y);
            // 玩家属性
            hero.level = recordStore.readInt();
            hero.currentHp = recordStore.readInt();
            hero.maxHp = recordStore.readInt();
            hero.currentMp = recordStore.readInt();
            hero.maxMp = recordStore.readInt();
            hero.attack = recordStore.readInt();
            hero.defense = recordStore.readInt();
            hero.exp = recordStore.readInt();
            hero.expToNext = recordStore.readInt();
            hero.gold = recordStore.readInt();
            // 任务击杀数
            hero.beeKills = recordStore.readInt();
            hero.spiderKills = recordStore.readInt();
            hero.flowerKills = recordStore.readInt();
            hero.bossFlowerKills = recordStore.readInt();
            hero.snakeKingKills = recordStore.readInt();
            hero.pangolinKingKills = recordStore.readInt();
            hero.treeDemonKills = recordStore.readInt();
            hero.bloodWolfKills = recordStore.readInt();
            // The stored state is already a standing one, because saveGame converts walking
            // states.
            hero.setState(recordStore.readInt());
            hero.storyStage = recordStore.readByte();
            hero.questDone = recordStore.readBoolean();
            hero.touchingNpc = recordStore.readBoolean();
            hero.npcAbove = recordStore.readBoolean();
            hero.elapsedMillis = recordStore.readLong();
            advanceLoading(10);
            // 地图物件池
            PropSprite.poolSize = recordStore.readInt();
            // The prop pool is rebuilt at the saved size, which freeProp may have lowered from 36,
            // and exactly liveCount saved props are placed in it.
            propPool = new PropSprite[PropSprite.poolSize];
            for (int i = 0; i < propPool.length; i++) {
                propPool[i] = new PropSprite();
            }
            propList = new ItemChain(propPool);
            PropSprite.liveCount = recordStore.readInt();
            for (int i = 0; i < PropSprite.liveCount; ++i) {
                byte type = recordStore.readByte();
                int propX = recordStore.readInt();
                int propY = recordStore.readInt();
                // The stored string is the prop's mapName, as saveGame wrote it.
                String propMapName = recordStore.readString();
                allocProp().init(this, type, propX, propY, propMapName);
            }
            advanceLoading(10);
            // The NPC pool always uses the full Sprite.getNpcPoolSize. Each saved NPC is set up at
            // its tile, and then its movement fields are copied in.
            npcPool = new Npc[Sprite.getNpcPoolSize()];
            for (int i = 0; i < npcPool.length; i++) {
                npcPool[i] = new Npc();
            }
            npcList = new ItemChain(npcPool);
            Npc.liveCount = recordStore.readInt();
            for (int i = 0; i < Npc.liveCount; ++i) {
                byte type = recordStore.readByte();
                int tileX = recordStore.readInt();
                int tileY = recordStore.readInt();
                // 生成NPC
                allocNpc().setup(this, type, tileX * TILE_SIZE, tileY * TILE_SIZE);
                // findNpcByType returns the first NPC of this type, which is the one just set up
                // only when no earlier NPC shares the type.
                Npc npc = findNpcByType(type);
                npc.stepsLeft = recordStore.readInt();
                npc.idleDelay = recordStore.readLong();
                npc.minX = recordStore.readInt();
                npc.maxX = recordStore.readInt();
                npc.minY = recordStore.readInt();
                npc.maxY = recordStore.readInt();
                npc.paused = recordStore.readBoolean();
                npc.setDirection(recordStore.readInt());
                if (recordStore.readBoolean()) {
                    String questType = recordStore.readString();
                    String name = recordStore.readString();
                    npc.task = new QuestText(questType, name);
                }
            }
            advanceLoading(15);
            // mapName comes from the layer file header, not from the save.
            DataInputStream dis = openMapStream("/secondMap/data" + mapIndex + ".bin");
            terrainLayer = new int[mapRows][mapCols];
            for (int i = 0; i < mapRows; i++) {
                for (int j = 0; j < mapCols; j++) {
                    terrainLayer[i][j] = dis.readInt();
                }
            }
            dis.close();
            advanceLoading(10);
            dis = openMapStream("/mapCode/data" + mapIndex + ".bin");
            mapCodeData = new int[mapRows][mapCols];
            for (int i = 0; i < mapRows; i++) {
                for (int j = 0; j < mapCols; j++) {
                    mapCodeData[i][j] = dis.readInt();
                }
            }
            dis.close();
            advanceLoading(5);
            loadMap();
            advanceLoading(20);
            updateCamera();
            advanceLoading(5);
            recordStore.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 存档
    public void saveGame() throws Exception {
        // Writes the whole game in the order loadGame reads it, then calls save and close.
        // Exceptions are printed and rethrown so the system menu can report the failure.
        try {
            recordStore.beginWrite();
            recordStore.writeInt(expDiscountCount);
            recordStore.writeInt(statBonusCount);
            recordStore.writeBoolean(hasPurchasedItem);
            recordStore.writeBoolean(mapSafe);
            recordStore.writeInt(returnMapIndex);
            recordStore.writeInt(returnHeroState);
            recordStore.writeInt(returnTileX);
            recordStore.writeInt(returnTileY);
            recordStore.writeInt(mapIndex);
            recordStore.writeBoolean(soundPlayer.enabled);
            recordStore.writeBoolean(DialogText.firstVisitDone);
            recordStore.writeBoolean(DialogText.firstPupaTalk);
            recordStore.writeBoolean(DialogText.secondPupaTalk);
            recordStore.writeBoolean(DialogText.niniTalkDone);
            recordStore.writeLong(encounterDelay);
            recordStore.writeBoolean(midEventFired);
            recordStore.writeBoolean(highEventFired);
            recordStore.writeBoolean(rewarded);
            recordStore.writeBoolean(introPending);
            // 写入任务
            recordStore.writeInt(questList.size());
            for (int i = 0; i < questList.size(); ++i) {
                QuestText quest = (QuestText) questList.elementAt(i);
                recordStore.writeString(quest.questType);
                recordStore.writeString(quest.questName);
            }
            // 物品数量
            recordStore.writeInt(inventory.size());
            for (int i = 0; i < inventory.size(); ++i) {
                Medicine medicine = (Medicine) inventory.elementAt(i);
                recordStore.writeByte(medicine.getType());
                recordStore.writeInt(medicine.getCount());
            }
            // 已有装备
            recordStore.writeInt(equipList.size());
            for (int i = 0; i < equipList.size(); ++i) {
                ItemType equip = (ItemType) equipList.elementAt(i);
                recordStore.writeByte(equip.getType());
            }
            // 已访问地图
            recordStore.writeInt(visitedMaps.size());
            for (int i = 0; i < visitedMaps.size(); ++i) {
                recordStore.writeString((String) visitedMaps.elementAt(i));
            }
            // 玩家位置
            recordStore.writeInt(hero.x / TILE_SIZE);
            // Positions are stored as tiles using integer division: x 100 becomes 6 and is
            // restored as 96.
            recordStore.writeInt(hero.y / TILE_SIZE);
            // 玩家属性
            recordStore.writeInt(hero.level);
            recordStore.writeInt(hero.currentHp);
            recordStore.writeInt(hero.maxHp);
            recordStore.writeInt(hero.currentMp);
            recordStore.writeInt(hero.maxMp);
            recordStore.writeInt(hero.attack);
            recordStore.writeInt(hero.defense);
            recordStore.writeInt(hero.exp);
            recordStore.writeInt(hero.expToNext);
            recordStore.writeInt(hero.gold);
            recordStore.writeInt(hero.beeKills);
            recordStore.writeInt(hero.spiderKills);
            recordStore.writeInt(hero.flowerKills);
            recordStore.writeInt(hero.bossFlowerKills);
            recordStore.writeInt(hero.snakeKingKills);
            recordStore.writeInt(hero.pangolinKingKills);
            recordStore.writeInt(hero.treeDemonKills);
            recordStore.writeInt(hero.bloodWolfKills);
            int storedState = hero.getState();
            // Walking states are stored as the matching standing states, so a loaded hero starts
            // still.
            if (storedState == Hero.STATE_WALK_UP) storedState = Hero.STATE_WAIT_UP;
            else if (storedState == Hero.STATE_WALK_DOWN) storedState = Hero.STATE_WAIT_DOWN;
            else if (storedState == Hero.STATE_WALK_LEFT) storedState = Hero.STATE_WAIT_LEFT;
            else if (storedState == Hero.STATE_WALK_RIGHT) storedState = Hero.STATE_WAIT_RIGHT;
            recordStore.writeInt(storedState);
            recordStore.writeByte(hero.storyStage);
            recordStore.writeBoolean(hero.questDone);
            recordStore.writeBoolean(hero.touchingNpc);
            recordStore.writeBoolean(hero.npcAbove);
            recordStore.writeLong(hero.elapsedMillis);
            // 地图物件
            recordStore.writeInt(PropSprite.poolSize);
            recordStore.writeInt(PropSprite.liveCount);
            for (PropSprite prop = (PropSprite) propList.getCursor(); prop != null; prop = (PropSprite) prop.getNext()) {
                recordStore.writeByte(prop.type);
                // Prop positions are written in pixels, while the hero and NPC positions are
                // written in tiles.
                recordStore.writeInt(prop.x);
                recordStore.writeInt(prop.y);
                recordStore.writeString(prop.mapName);
            }
            // NPC
            recordStore.writeInt(Npc.liveCount);
            // The same rule applies to NPCs: the record count must match the chain. Each record
            // ends with a flag saying whether a quest type and name follow.
            for (Npc npc = (Npc) npcList.getCursor(); npc != null; npc = (Npc) npc.getNext()) {
                recordStore.writeByte(npc.type);
                recordStore.writeInt(npc.x / TILE_SIZE);
                recordStore.writeInt(npc.y / TILE_SIZE);
                recordStore.writeInt(npc.stepsLeft);
                recordStore.writeLong(npc.idleDelay);
                recordStore.writeInt(npc.minX);
                recordStore.writeInt(npc.maxX);
                recordStore.writeInt(npc.minY);
                recordStore.writeInt(npc.maxY);
                recordStore.writeBoolean(npc.paused);
                int dir = npc.getDirection();
                // For types that Sprite.isWanderingNpcType accepts, directions 0–3 are stored as 4–7 with
                // the same mapping as the hero state. Other NPC directions are stored unchanged.
                if (Sprite.isWanderingNpcType(npc.type)) {
                    if (dir == Npc.MOVE_UP) dir = Npc.IDLE_UP;
                    else if (dir == Npc.MOVE_DOWN) dir = Npc.IDLE_DOWN;
                    else if (dir == Npc.MOVE_LEFT) dir = Npc.IDLE_LEFT;
                    else if (dir == Npc.MOVE_RIGHT) dir = Npc.IDLE_RIGHT;
                }
                recordStore.writeInt(dir);
                recordStore.writeBoolean(npc.task != null);
                if (npc.task != null) {
                    recordStore.writeString(npc.task.questType);
                    recordStore.writeString(npc.task.questName);
                }
            }
            recordStore.save();
            recordStore.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

}
