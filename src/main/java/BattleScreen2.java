import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen2 implements Screen {

    static BattleScreen2 instance = null;

    static MainCanvas context;

    SaveStorage saveStorage;

    Image[] mapImages2;

    Image backImage;

    Image[] mapImages;

    Graphics backGraphics;

    Image[] unitImages;

    Image[] bodyImages;

    Image[] weaponImages;

    Image moveIcon;

    Image[] iconImages;

    Image bombIcon;

    Image missImage;

    Image menuIcon0;

    Image menuIcon1;

    Image bottomRightImage;


    /**
     * Indexed 0 to enemyCount-1. On the board an enemy appears as its index + FIRST_ENEMY_ID.
     */
    public static BoardData[] enemyUnits;

    public static byte playerCount;

    public static byte enemyCount;

    public static BoardData[] playerUnits;


    /**
     * Number of entries in historyUnits, at most 10.
     */
    public static byte historyDepth;

    /**
     * Shared pool by item group, 20 entries per group. itemId -1 marks an empty entry.
     */
    public static Slot[][] itemSlots;

    /**
     * Pixel offset of the cursor sprite from originX/originY. It is -16 while the view follows the
     * cursor.
     */
    public static int cursorOffsetY;

    public static int cursorOffsetX;

    /**
     * 16*(halfViewCols+1): with halfViewCols 5 this is 96.
     */
    public static int originX;

    public static int originY;

    /**
     * Cursor row, kept within 1 to mapRows-2. prevCursorY lags it until updateView has redrawn the
     * view.
     */
    public static byte cursorY;

    public static byte prevCursorY;

    public static byte cursorX;

    public static byte prevCursorX;

    public static byte mapRows;

    public static byte mapCols;

    /**
     * Glide of the map during one scroll step, in 8-pixel steps. It is reset when the step
     * completes.
     */
    int scrollOffsetY;

    int scrollOffsetX;

    byte moveStepX;

    byte moveStepY;

    byte moveState;

    /**
     * actionIndex, actionState, stepY and actionPhase count the sub-steps of the current step, one
     * per direction. The cursor, walking player units and walking enemies all share them.
     */
    public byte actionIndex;

    public byte actionState;

    public byte stepY;

    public byte actionPhase;

    int frameTick;

    /**
     * Pixel offset of a walking unit, added by toScreenX and toScreenY.
     */
    int offsetY;

    int offsetX;

    byte targetCol;

    byte targetRow;

    byte targetIndex;

    byte targetSide;

    /**
     * Indexed [column][row]. Frame 99 is an empty cell.
     */
    public static byte[][] mapTerrain;

    public static byte[][] mapObjects;

    /**
     * 99 means the cell has no overlay.
     */
    public static byte[][] mapOverlay;

    public static byte[][] mapMarks;

    public byte[][] reachMap;


    /**
     * One flag per /mapN.png sheet (19 in all). -1 means the sheet is not loaded.
     */
    byte[] mapImageUsed;

    byte[] unitImageNeeded;

    byte[] bodyImageNeeded;


    Image iconSheet;

    private boolean dialogShown = false;

    /**
     * Per cell: -1 empty, 0-29 a player index, 30 and up an enemy index + 30.
     */
    public static byte[][] occupancy;

    byte[] keyState;

    /**
     * -1 when nothing is selected; otherwise a player index or an enemy index + 30.
     */
    byte selectedUnit;

	/**
	 * Even values are the player's side and odd values the enemy's. The round number is
	 * turnCount/2+1.
	 */
	public static int turnCount;

    byte unitSpriteRow;

    byte animCounter;

    /**
     * Buffer column and row of the ring's seam, which hold the leftmost column and topmost row
     * shown.
     */
    public static byte scrollX;

    public static byte scrollY;

    /**
     * Pending steps. For the cursor: busyA down, busyB up, busyC right, burnTurns left. For a
     * player unit walking in state 3: busyA up, busyB down, busyC left, burnTurns right.
     */
    byte busyA;

    byte busyB;

    byte busyC;

    byte burnTurns;

    byte halfViewCols;

    byte halfViewRows;

    boolean hasMoved;

    boolean cursorVisible;

    byte[][] heroPos;

    byte[] bodyPos;

    byte[][] weaponPos;

    byte[][] heroFrames;

    byte[][] weaponFrames;

    byte[][] partTable;

    /**
     * Tick counter shared by the current action and its targets. Negative values are the
     * critical-hit delay.
     */
    byte actionTimer;

    byte actionDuration;

    byte imageCount;

    byte partCount;

    byte lastSel;

    int menuWidth;

    int menuHeight;

    Image[] effectImages;

    byte[] imageIds;

    /**
     * Current position of each effect part, moved by advanceFrame.
     */
    int[][] coordList;

    byte effectCellOffset;

    /**
     * -1 when absent. The three reward bytes from the level file choose the reward kind in
     * finishBattle.
     */
    public static byte rewardGold;

    public static byte bonusB;

    public static byte bonusC;

    byte cursorStartY;

    byte cursorStartX;

    public static byte mapId;

    String[] menuLabels;

    String[] statNames = {"生命", "内力", "攻击", "防御", "怒击", "命中", "躲闪", "等级", "经验", "力道", "体质",
                          "身法", "悟性", "轻功", "修炼"};

    String[] commandNames = {"行动", "状态", "行囊", "返回"};

    int screenWidth;

    int screenHeight;

    ItemTable itemTable;

    SkillData skillTable;

    /**
     * Experience still to add, at most 99.
     */
    byte pendingExp;

    int attackPower;

    int hitChance;

    int critChance;

    int armor;

    int dodgeChance;

    boolean criticalHit;

    byte hpGain;

    byte mpGain;

    byte strengthGain;

    byte constitutionGain;

    byte insightGain;

    byte agilityGain;

    byte lightnessGain;
  
    byte trainingGain;
 
    byte keyRepeat;
   
    String message;

    boolean messageShown;

    boolean messageOpen;


    byte lastTargetX;

    byte lastTargetY;

    int messageHeight;

    public static int usedItemId;

    public static int usedItemSlot;

    boolean allUnitsDone;

    boolean gameOver;

    public int viewOffset;

    int bestCost;

    int pathCost;

    public byte bestDepth;

    public byte searchDepth;

    /**
     * Direction digits as strings: 0 up, 1 right, 2 down, 3 left.
     */
    public Vector bestPath;

    public Vector currentPath;

    boolean pathFound; // 路径搜索用标记，表示已经搜索到一条路线

    int pathStepsY;

    int pathStepsX;

    private boolean usingSkill;

    boolean aiEnabled;

    boolean dirty;

    boolean allEnemiesGone;

    boolean allPlayersGone;

    boolean ending;

    /**
     * Skill slot 0-9, or 120/121 for a plain attack.
     */
    private byte enemySkillSlot;

    boolean loaded;

    public static boolean running;

    /**
     * Counts up to 30 for the message timeout and for the pauses after experience.
     */
    byte animFrame = 0;

	int expGain = 0;

	private boolean leveledUp;

    
	boolean hasTip;

	
	 private byte dialogMode;

    private byte dialogCursor;

    private byte loadResult;


    private boolean retreating;

    private boolean confirmReward;


    private boolean confirmShown;

    private byte confirmCursor;

    private int helpIndex;


    private byte actionIndex2;

  SaveStorage storage;

  private byte saveType;

  private byte soundChoice;


  public static byte[][] mapTerrainImage;

  public static byte[][] mapOverlayImage;

  /**
   * 1 for cells marked by computeReachable or markAttackArea, -1 otherwise. Move range, attack
   * area and path search all share it.
   */
  public byte[][] reachable;

  byte[] heroIds;

  boolean infoVisible;


    byte prevX;

    byte prevY;

    byte prevFacing;

    byte menuRow;

    byte menuScroll;

    byte actionCode;

    /**
     * Choice in the four-option menu (0-3). Also 4 for a revive and 5 for equipment, read by
     * runStateMachine.
     */
    private byte lastKey;

    /**
     * Set while the four-option menu is open.
     */
    private boolean drawMessage;

    /**
     * Result of the last confirm flow: true after StoryScene2.sendSmsCode reported success,
     * cleared on cancel.
     */
    private boolean drawStatus;



    public static final byte FIRST_ENEMY_ID = 30;    //敌方单位编号从此开始
    /**
     * Experience for defeating an enemy at or above the attacker's level (TIER1), up to 5 below
     * (TIER2), up to 15 below (TIER3), or further below (TIER4).
     */
    public static final int EXP_TIER1 = 40;

    public static final int EXP_TIER2 = 20;

    public static final int EXP_TIER3 = 5;

    public static final int EXP_TIER4 = 2;

    public static final byte DIR_UP = 0;        //上
    public static final byte DIR_RIGHT = 1;        //右
    public static final byte DIR_DOWN = 2;        //下
    public static final byte DIR_LEFT = 3;        //左
    public static final byte STATE_GONE = 50;        //消失

    byte itemActionCursor;

    static final int WINDOW_INNER = 20;

    static final int COLOR_WHITE = 16777215;

    static final int COLOR_DARK_GREEN = 3429430;

    static final int COLOR_GRAY = 6710886;

    static final int COLOR_BLACK = 0;

    static final byte CHARS_2 = 2;

    static final byte CHARS_3 = 3;

    static final byte CHARS_5 = 5;

    static final byte CHARS_8 = 8;

    /**
     * Up to 10 dismissed members, newest first.
     */
    public static BoardData[] historyUnits;


    /**
     * Player index for a revive or equipment reward.
     */
    private byte drawLevel;


    public BattleScreen2(MainCanvas mainCanvas) {
        BattleScreen2.context = mainCanvas;
    }

    
    /**
     * Returns the single shared instance, creating it on first use. Later calls ignore the
     * argument.
     */
    public static BattleScreen2 getInstance(MainCanvas mainCanvas) {
        if (instance == null) {
            instance = new BattleScreen2(mainCanvas);
        }
        return instance;
    }


    public void onHide() {
    }


    // Reports loading progress while the battle is being set up.
    void showLoadingProgress(int value) {
        // Does nothing unless running is set.
        if (running) {
            BattleScreen2.context.loadProgress = value;
            BattleScreen2.context.showScreenTwo();
        }
    }

    
	/**
	 * Three entry paths. Resuming a saved battle uses initGame, without loadLevel. Starting a new
	 * battle requires running. Returning from a sub-screen (screenMode 2-9) reloads only what
	 * dispose released.
	 */
	public void init() {
			
        if (MainCanvas.resumeSavedBattle) {
            retreating = false;
			initGame();
            running = false;
            MainCanvas.resumeSavedBattle = false;
            loaded = false;
			this.dialogCursor = 0;
			this.dialogMode= 0;
        } else if (running) {
            retreating = false;
            dialogShown = false;
            showLoadingProgress(2);
            this.ending = false;
            // These sizes bound the effect files: at most 10 image ids and 30 parts of 9 bytes
            // each.
            imageIds = new byte[10];
            partTable = new byte[0x1e][0x09];
            coordList = new int[0x1e][0x02];
            effectImages = new Image[20];
            showLoadingProgress(4);
            screenWidth = MainCanvas.screenWidth;
            screenHeight = MainCanvas.screenHeight;
            // Visible cells on each side of the centre. A 176-pixel-wide screen holds 11 columns,
            // so halfViewCols is 5.
            halfViewCols = (byte) ((MainCanvas.screenWidth / 0x10 - 1) / 2);
            halfViewRows = (byte) ((MainCanvas.screenHeight / 0x10 - 1) / 2);
            offsetX = 0x00;
            offsetY = 0x00;
            actionState = 0x00;
            actionPhase = 0x00;
            stepY = 0x00;
            actionIndex = 0x00;
            showLoadingProgress(6);
            mapImages = new Image[0x13];
            keyState = new byte[20];
            mapImageUsed = new byte[0x13];
            // -1 marks an image as not needed; only flagged images are loaded below.
            unitImageNeeded = new byte[33];
            for (byte index9 = 0x00; index9 < 0x21; index9++) {
                unitImageNeeded[index9] = -1;
            }
            bodyImageNeeded = new byte[8];
            for (byte index10 = 0x00; index10 < 0x08; index10++) {
                bodyImageNeeded[index10] = -1;
            }
            unitImages = new Image[33];
            bodyImages = new Image[8];
            weaponImages = new Image[0x03];
            showLoadingProgress(8);
            itemTable = new ItemTable();
            skillTable = new SkillData();
            showLoadingProgress(10);
            // loadLevel must come first. It places the player units, creates the enemies, flags
            // their images and reads mapId. loadMap then fills occupancy from those positions.
            loadLevel();
            showLoadingProgress(12);
            loadPosTable();
            showLoadingProgress(14);
            loadHeroTables();
            showLoadingProgress(16);
            loadWeaponTables();
            showLoadingProgress(18);
            loadHeroFrames();
            showLoadingProgress(20);
            loadHeroWeaponFrames();
            showLoadingProgress(22);
            loadMap(new StringBuffer().append("/m/").append(mapId).append(".dat").toString());
            showLoadingProgress(24);
            for (byte index = 0x00; index <= 0x12; index++) {
                if (mapImageUsed[index] != -1) {
                    mapImages[index] = GameMidlet.loadResourceImage(mapImages[index], new StringBuffer().append("/map").append(index).append(".png").toString());
                }
            }
            showLoadingProgress(26);
            // Players are flagged here; loadLevel has already flagged the enemies.
            for (byte index2 = 0x00; index2 < playerCount; index2++) {
                unitImageNeeded[playerUnits[index2].heroImageIndex] = 1;
                bodyImageNeeded[playerUnits[index2].bodyImageIndex] = 1;
            }
            for (byte index3 = 0x00; index3 < 0x21; index3++) {
                if (unitImageNeeded[index3] != -1) {
                    unitImages[index3] = GameMidlet.loadResourceImage(unitImages[index3], new StringBuffer().append("/b/h").append(index3).append(".png").toString());
                }
            }
            showLoadingProgress(28);
            for (byte index4 = 0x00; index4 < 0x08; index4++) {
                if (bodyImageNeeded[index4] != -1) {
                    bodyImages[index4] = GameMidlet.loadResourceImage(bodyImages[index4], new StringBuffer().append("/b/b").append(index4).append(".png").toString());
                }
            }
            showLoadingProgress(30);
            for (byte index5 = 0x00; index5 < 0x03; index5++) {
                weaponImages[index5] = GameMidlet.loadResourceImage(weaponImages[index5], new StringBuffer().append("/b/w").append(index5).append(".png").toString());
            }
            showLoadingProgress(32);
            moveIcon = GameMidlet.loadResourceImage(moveIcon, "/move.png");
            showLoadingProgress(34);
            bombIcon = GameMidlet.loadResourceImage(bombIcon, "/bomb.png");
            showLoadingProgress(36);
            missImage = GameMidlet.loadResourceImage(missImage, "/lose.png");
            showLoadingProgress(38);
            menuIcon0 = GameMidlet.loadResourceImage(menuIcon0, "/m0.png");
            showLoadingProgress(40);
            menuIcon1 = GameMidlet.loadResourceImage(menuIcon1, "/m1.png");
            showLoadingProgress(42);
            bottomRightImage = GameMidlet.loadResourceImage(bottomRightImage, "/m2.png");
            showLoadingProgress(44);
            iconSheet = GameMidlet.loadImage(iconSheet, "/i.png");
            // Units start the battle at full hp and mp.
            refreshUnitStats();
            this.actionPhase = 0x00;
            this.actionState = 0x00;
            this.stepY = 0x00;
            this.actionIndex = 0x00;
            resetView();
            createOffscreenBuffer();
            showLoadingProgress(46);
            redrawView(this.cursorY, this.cursorX);
            showLoadingProgress(48);
            this.scrollOffsetX = 0x00;
            this.scrollOffsetY = 0x00;
            this.selectedUnit = -1;
            this.cursorVisible = true;
            this.menuLabels = new String[9];
            this.menuLabels[0] = "移动";
            this.menuLabels[1] = "攻击";
            this.menuLabels[2] = "武功";
            this.menuLabels[3] = "状态";
            this.menuLabels[4] = "物品";
            this.menuLabels[5] = "武学";
            this.menuLabels[6] = "商店";
            this.menuLabels[7] = "待机";
            this.menuLabels[8] = "装备";
            showLoadingProgress(50);
            turnCount = 0;
            messageHeight = -20;
            gameOver = false;
            allUnitsDone = false;
            this.bestPath = new Vector();
            this.currentPath = new Vector();
            this.aiEnabled = true;
            this.dirty = false;
            this.allEnemiesGone = false;
            this.allPlayersGone = false;
            this.scrollY = 0x00;
            this.scrollX = 0x00;
            this.loaded = false;
            if (BattleScreen2.context.midlet.musicEnabled) {
                BattleScreen2.context.sounds.playMusic((byte) 0x01);
            }
            showLoadingProgress(52);
            // Steps the progress bar from 54 to 124 without further loading.
            for (byte index8 = 0x36; index8 <= 0x7c; index8 += 2) {
                showLoadingProgress(index8);
            }
            BattleScreen2.context.setScreenTen();
            BattleScreen2.context.loadProgress = 0x00;
            this.messageShown = true;
            // turnCount 0 is the player's first round.
            this.message = new StringBuffer().append("我方第 ").append((turnCount / 2) + 1).append(" 回合").toString();
        } else if ((BattleScreen2.context.screenMode >= 2) && (BattleScreen2.context.screenMode <= 9)) {
            retreating = false;
            dialogShown = false;
             // The map arrays, units and image flags survive dispose on this path, so only images,
             // tables and the buffer are rebuilt.
             mapImages = new Image[19];
            unitImages = new Image[33];
            bodyImages = new Image[8];
            weaponImages = new Image[3];
            for (byte mapIndex = 0; mapIndex <= 18; mapIndex++) {
                if (mapImageUsed[mapIndex] != -1) {
                    mapImages[mapIndex] = GameMidlet.loadResourceImage(mapImages[mapIndex],
                            new StringBuffer().append("/map").append(mapIndex).append(".png").toString());
                }
            }
            for (byte unitIndex = 0; unitIndex < 33; unitIndex++) {
                if (unitImageNeeded[unitIndex] != -1) {
                    unitImages[unitIndex] = GameMidlet.loadResourceImage(unitImages[unitIndex],
                            new StringBuffer().append("/b/h").append(unitIndex).append(".png").toString());
                }
            }
            for (byte bodyIndex = 0; bodyIndex < 8; bodyIndex++) {
                if (bodyImageNeeded[bodyIndex] != -1) {
                    bodyImages[bodyIndex] = GameMidlet.loadResourceImage(bodyImages[bodyIndex],
                            new StringBuffer().append("/b/b").append(bodyIndex).append(".png").toString());
                }
            }
            for (byte weaponIndex = 0; weaponIndex < 3; weaponIndex++) {
                weaponImages[weaponIndex] = GameMidlet.loadResourceImage(weaponImages[weaponIndex],
                        new StringBuffer().append("/b/w").append(weaponIndex).append(".png").toString());
            }
            itemTable = new ItemTable();
            skillTable = new SkillData();
            createOffscreenBuffer();
            redrawView(cursorY, cursorX);
            scrollY = 0x00;
            scrollX = 0x00;
            running = true;
        }
    }


    /**
     * Sets every unit's hp and mp to its current maximum.
     */
    private void refreshUnitStats() {
        for (byte playerIndex = 0x00; playerIndex < playerCount; playerIndex++) {
            playerUnits[playerIndex].hp = calcMaxHp(playerUnits, playerIndex);
            playerUnits[playerIndex].mp = calcMaxMp(playerUnits, playerIndex);
        }
        for (byte enemyIndex = 0x00; enemyIndex < enemyCount; enemyIndex++) {
            enemyUnits[enemyIndex].hp = calcMaxHp(enemyUnits, enemyIndex);
            enemyUnits[enemyIndex].mp = calcMaxMp(enemyUnits, enemyIndex);
        }
    }


    /**
     * Puts the cursor on the level's start cell and derives cursorOffsetX and cursorOffsetY so the
     * cursor sprite agrees with toScreenX and toScreenY in each zone. Example: halfViewCols 5 and
     * cursorX 3 give cursorOffsetX = 16*((3-2)-5) = -64, and 96 - 64 = 32, which is toScreenX(3).
     */
    void resetView() {
        cursorY = cursorStartY;
        cursorX = cursorStartX;
        prevCursorY = cursorStartY;
        prevCursorX = cursorStartX;
        originX = 0x10 * (halfViewCols + 1);
        originY = 0x10 * (halfViewRows + 1);
        if (cursorX <= halfViewCols) {
            cursorOffsetX = 0x10 * ((cursorX - 0x02) - halfViewCols);
        } else if (cursorX > ((mapCols - halfViewCols) - 0x02)) {
            cursorOffsetX = 0x10 * (cursorX - ((mapCols - halfViewCols) - 0x01));
        } else {
            cursorOffsetX = -16;
        }
        if (cursorY <= halfViewRows) {
            cursorOffsetY = 0x10 * ((cursorY - 0x02) - halfViewRows);
        } else if (cursorY > ((mapRows - halfViewRows) - 0x02)) {
            cursorOffsetY = 0x10 * (cursorY - ((mapRows - halfViewRows) - 0x01));
        } else {
            cursorOffsetY = -16;
        }
    }


   /**
    * Each key has a fixed keyState index: 0 left soft, 1 right soft, 2-5 up, down, left and right,
    * 6-15 digits 0-9, 16 star, 17 pound, 18 fire. A pressed key is 1, and a released or consumed
    * key -1. Handlers test for > 0 and call clearKeyState, so one press acts once.
    */
   public void keyPressed(int keyCode) {
        switch (keyCode) {
            case GameConstants.KEY_SOFT_LEFT: {
                keyState[0] = 1;
                break;
            }
            case GameConstants.KEY_2: {
                keyState[8] = 1;
                break;
            }
            case GameConstants.KEY_6: {
                keyState[12] = 1;
                break;
            }
            case GameConstants.KEY_8: {
                keyState[14] = 1;
                break;
            }
            case GameConstants.KEY_SOFT_RIGHT: {
                keyState[1] = 1;
                break;
            }
            case GameConstants.KEY_0: {
                keyState[6] = 1;
                break;
            }
            case GameConstants.KEY_3: {
                keyState[9] = 1;
                break;
            }
            case GameConstants.KEY_RIGHT: {
                keyState[5] = 1;
                break;
            }
            case GameConstants.KEY_5: {
                keyState[11] = 1;
                break;
            }
            case GameConstants.KEY_9: {
                keyState[15] = 1;
                break;
            }
            case GameConstants.KEY_1: {
                keyState[7] = 1;
                break;
            }
            case GameConstants.KEY_STAR: {
                keyState[16] = 1;
                break;
            }
            case GameConstants.KEY_7: {
                keyState[13] = 1;
                break;
            }
            case GameConstants.KEY_FIRE: {
                keyState[18] = 1;
                break;
            }
            case GameConstants.KEY_POUND: {
                keyState[17] = 1;
                break;
            }
            case GameConstants.KEY_4: {
                keyState[10] = 1;
                break;
            }
            case GameConstants.KEY_UP: {
                keyState[2] = 1;
                break;
            }
            case GameConstants.KEY_LEFT: {
                keyState[4] = 1;
                break;
            }
            case GameConstants.KEY_DOWN: {
                keyState[3] = 1;
                break;
            }
        }
    }


   /**
    * Sets the key's index back to -1.
    */
   public void keyReleased(int keyCode) {
        switch (keyCode) {
            case GameConstants.KEY_SOFT_LEFT: {
                keyState[0] = -1;
                break;
            }
            case GameConstants.KEY_2: {
                keyState[8] = -1;
                break;
            }
            case GameConstants.KEY_6: {
                keyState[12] = -1;
                break;
            }
            case GameConstants.KEY_8: {
                keyState[14] = -1;
                break;
            }
            case GameConstants.KEY_SOFT_RIGHT: {
                keyState[1] = -1;
                break;
            }
            case GameConstants.KEY_0: {
                keyState[6] = -1;
                break;
            }
            case GameConstants.KEY_3: {
                keyState[9] = -1;
                break;
            }
            case GameConstants.KEY_RIGHT: {
                keyState[5] = -1;
                break;
            }
            case GameConstants.KEY_5: {
                keyState[11] = -1;
                break;
            }
            case GameConstants.KEY_9: {
                keyState[15] = -1;
                break;
            }
            case GameConstants.KEY_1: {
                keyState[7] = -1;
                break;
            }
            case GameConstants.KEY_STAR: {
                keyState[16] = -1;
                break;
            }
            case GameConstants.KEY_7: {
                keyState[13] = -1;
                break;
            }
            case GameConstants.KEY_FIRE: {
                keyState[18] = -1;
                break;
            }
            case GameConstants.KEY_POUND: {
                keyState[17] = -1;
                break;
            }
            case GameConstants.KEY_4: {
                keyState[10] = -1;
                break;
            }
            case GameConstants.KEY_UP: {
                keyState[2] = -1;
                break;
            }
            case GameConstants.KEY_LEFT: {
                keyState[4] = -1;
                break;
            }
            case GameConstants.KEY_DOWN: {
                keyState[3] = -1;
                break;
            }
        }
    }


  

   /**
    * Draw order matters: map, the marker under a hovered unit, units, the hovered unit's status,
    * cursor, then the overlays on top.
    */
   public void paint(Graphics graphics) {
        // hasTip is set every frame. drawSkillList clears it, so the border and info bar are
        // skipped while the skill list is open.
        hasTip = true;
        paintMap(graphics);
        // Drawn before the units, so it sits beneath the sprite.
        if ((cursorVisible) && (turnCount % 2 == 0)) {
            if (occupancy[cursorX][cursorY] != -1) {
                drawIconState(graphics, ((originX + cursorOffsetX) + MainCanvas.offsetX) - 2, (originY + cursorOffsetY) - 19, 0);
            }
        }
        drawUnits(graphics, playerUnits, enemyUnits);
        if (selectedUnit == -1) {
            if (occupancy[cursorX][cursorY] != -1) {
             if (occupancy[cursorX][cursorY] < FIRST_ENEMY_ID) {
                    drawStatusPanel(graphics, playerUnits, occupancy[cursorX][cursorY]);
                } else {
                    drawStatusPanel(graphics, enemyUnits, (byte) (occupancy[cursorX][cursorY] - FIRST_ENEMY_ID));
                }
            }
        }
        if ((cursorVisible) && (turnCount % 2 == 0)) {
            drawCursor(graphics);
        }
        // allUnitsDone stays set here only while advanceTurn waits for the end-turn confirmation.
        if ((allUnitsDone) && (turnCount % 2 == 0)) {
            drawMessage(graphics);
        }
        if (MainCanvas.offsetX == 8) {
            drawBorder(graphics);
        }
        drawInfoBar(graphics);
		if (dialogShown) {
				this.drawDialog(graphics);
			}
        if (drawMessage) {
            drawMenu(graphics);
        }
		 if (confirmReward) {
                    StoryScene2.paintConfirm(graphics);
                }
				if (messageShown) {
            GameMidlet.drawWindow(graphics, 0, (MainCanvas.screenHeight - (messageHeight + 10)) / 2, MainCanvas.screenWidth - 1, messageHeight + 10, (byte) 0);
            if (messageOpen) {
  
            graphics.drawString(message, (MainCanvas.screenWidth - MainCanvas.font.stringWidth(message)) / 2, (MainCanvas.screenHeight - MainCanvas.lineHeight) / 2, 0);
			}
        }
        GameMidlet.drawSpriteFrame(graphics, MenuScreen.imageSoftKeys, 0, MainCanvas.screenHeight - 14, 14, 14, 0);
        // The right soft-key icon is hidden while a message is open.
        if (!messageShown) {
            GameMidlet.drawSpriteFrame(graphics, MenuScreen.imageSoftKeys, MainCanvas.screenWidth - 14, MainCanvas.screenHeight - 14, 14, 14, 1);
        }
    }

  
  
  /**
   * dialogMode 7 shows ten lines of help from helpIndex. Every other mode draws the option list
   * and redraws the selected entry in white, 2 pixels up and left. The confirmations add the
   * message box, and mode 5 adds the sound choice.
   */
  private void drawDialog(Graphics graphics) {
        int windowWidth;
        int windowHeight;
        int windowX;
        int lineY;
        if (dialogMode == 7) {
            GameMidlet.drawWindow(graphics, 0, 0, MainCanvas.screenWidth - 1, MainCanvas.screenHeight, (byte) 0);
            if (MainCanvas.wrappedLines != null) {
                byte maxLines = 10;
                lineY = 20;
                int lineOffset = 0;
                while (lineOffset < maxLines && helpIndex + lineOffset < MainCanvas.wrappedLines.size()) {
                    graphics.drawString((String) MainCanvas.wrappedLines.elementAt(helpIndex + lineOffset), 18, lineY, 0);
                    lineY += MainCanvas.lineHeight + 1;
                    lineOffset++;
                }
            }
            GameMidlet.drawSpriteFrame(graphics, MenuScreen.imageSoftKeys, 0, MainCanvas.screenHeight - 14, 14, 14, 0);
            GameMidlet.drawSpriteFrame(graphics, MenuScreen.imageSoftKeys, MainCanvas.screenWidth - 14, MainCanvas.screenHeight - 14, 14, 14, 1);
        } else {
            windowWidth = 20 + MainCanvas.charWidth * 4;
            windowHeight = 25 + MainCanvas.lineHeight * 7;
            windowX = (MainCanvas.screenWidth - windowWidth) / 2;
            lineY = (MainCanvas.screenHeight - windowHeight) / 2;
            GameMidlet.drawWindow(graphics, windowX, lineY, windowWidth, windowHeight, (byte) 0);
            graphics.drawString("结束回合", windowX + 11, lineY + 11, 0);
            graphics.drawString("声音设置", windowX + 11, lineY + 12 + MainCanvas.lineHeight, 0);
            graphics.drawString("保存进度", windowX + 11, lineY + 13 + MainCanvas.lineHeight * 2, 0);
            graphics.drawString("读取进度", windowX + 11, lineY + 14 + MainCanvas.lineHeight * 3, 0);
            graphics.drawString("游戏帮助", windowX + 11, lineY + 15 + MainCanvas.lineHeight * 4, 0);
            graphics.drawString("全体撤退", windowX + 11, lineY + 16 + MainCanvas.lineHeight * 5, 0);
            graphics.drawString("返回标题", windowX + 11, lineY + 17 + MainCanvas.lineHeight * 6, 0);
            graphics.setColor(COLOR_WHITE);
            switch (dialogCursor) {
                case 0:
                    graphics.drawString("结束回合", windowX + 9, lineY + 9, 0);
                    break;
                case 1:
                    graphics.drawString("声音设置", windowX + 9, lineY + 10 + MainCanvas.lineHeight, 0);
                    break;
                case 2:
                    graphics.drawString("保存进度", windowX + 9, lineY + 11 + MainCanvas.lineHeight * 2, 0);
                    break;
                case 3:
                    graphics.drawString("读取进度", windowX + 9, lineY + 12 + MainCanvas.lineHeight * 3, 0);
                    break;
                case 4:
                    graphics.drawString("游戏帮助", windowX + 9, lineY + 13 + MainCanvas.lineHeight * 4, 0);
                    break;
                case 5:
                    graphics.drawString("全体撤退", windowX + 9, lineY + 14 + MainCanvas.lineHeight * 5, 0);
                    break;
                case 6:
                    graphics.drawString("返回标题", windowX + 9, lineY + 15 + MainCanvas.lineHeight * 6, 0);
                    break;
            }
            if (dialogMode != 0 && dialogMode != 5) {
                GameMidlet.drawWindow(graphics, 0, (MainCanvas.screenHeight - 20 - MainCanvas.lineHeight) / 2, MainCanvas.screenWidth - 1, 20 + MainCanvas.lineHeight, (byte) 0);
             graphics.drawString(message, (MainCanvas.screenWidth - MainCanvas.font.stringWidth(message)) / 2,  (MainCanvas.screenHeight - MainCanvas.lineHeight) / 2, 0);
			}
            if (dialogMode == 5) {
                drawSoundMenu(graphics);
            }
        }
    }


    /**
     * soundChoice 0 highlights on, 1 off.
     */
    private void drawSoundMenu(Graphics graphics) {
        int width2 = 20 + MainCanvas.charWidth * 4;
        int height = 22 + MainCanvas.lineHeight * 3;
        int posX = (MainCanvas.screenWidth - width2) / 2;
        int posY = (MainCanvas.screenHeight - height) / 2;
        GameMidlet.drawWindow(graphics, posX, posY, width2, height, (byte) 0);
        graphics.drawString("开", (MainCanvas.screenWidth - MainCanvas.charWidth) / 2 + 1, posY + 11 + (MainCanvas.lineHeight + 1), 0);
        graphics.drawString("关", (MainCanvas.screenWidth - MainCanvas.charWidth) / 2 + 1, posY + 11 + (MainCanvas.lineHeight + 1) * 2, 0);
        graphics.setColor(COLOR_WHITE);
        graphics.drawString("声音", (MainCanvas.screenWidth - MainCanvas.charWidth * 2) / 2, posY + 10, 0);
        if (soundChoice == 0) {
            graphics.drawString("开", (MainCanvas.screenWidth - MainCanvas.charWidth) / 2 - 1, posY + 9 + (MainCanvas.lineHeight + 1), 0);
        } else {
            graphics.drawString("关", (MainCanvas.screenWidth - MainCanvas.charWidth) / 2 - 1, posY + 9 + (MainCanvas.lineHeight + 1) * 2, 0);
        }
    }
   


    /**
     * Cuts one of three pieces out of iconSheet. Type 0 is a 14×3 strip. Types 1 and 2 are the two
     * cursor frames that alternate over a unit.
     */
    private void drawIconState(Graphics g, int x, int y, int type) {
        switch (type) {
            case 0:
                drawClipped(g, this.iconSheet, x + 3, y + 26, 14, 3, 0, -34);
                return;
            case 1:
                drawClipped(g, this.iconSheet, x + 1, y + 1, 18, 34, 0, 0);
                return;
            case 2:
                drawClipped(g, this.iconSheet, x, y, 20, 36, -18, 0);
                return;
            default:
                return;
        }
    }
 
	   /**
	    * Shows the tile under the cursor with its move cost. Cost 1 is labelled 平地 -1, and
	    * anything higher (1000) 障碍物 -99.
	    */
	   private void drawInfoBar(Graphics graphics) {
        if (hasTip) {
            graphics.setColor(8297351);
            graphics.fillRect(-5, MainCanvas.screenHeight - (MainCanvas.lineHeight + 7), MainCanvas.screenWidth + 10, 30);
            graphics.setColor(5077840);
            graphics.drawRect(-5, MainCanvas.screenHeight - (MainCanvas.lineHeight + 7), MainCanvas.screenWidth + 10, 30);
            graphics.setColor(1982500);
            graphics.drawRect(-5, MainCanvas.screenHeight - (MainCanvas.lineHeight + 8), MainCanvas.screenWidth + 10, 30);
            graphics.setColor(1718816);
            graphics.drawRect(-5, MainCanvas.screenHeight - (MainCanvas.lineHeight + 9), MainCanvas.screenWidth + 10, 30);
            graphics.setColor(COLOR_DARK_GREEN);
            graphics.drawRect(-5, MainCanvas.screenHeight - (MainCanvas.lineHeight + 10), MainCanvas.screenWidth + 10, 30);
            GameMidlet.drawTransformedImage(graphics, this.bottomRightImage, 0, (MainCanvas.screenHeight - (MainCanvas.lineHeight + 8)) - this.bottomRightImage.getHeight(), (byte) 1);
            graphics.drawImage(this.bottomRightImage, MainCanvas.screenWidth - this.bottomRightImage.getWidth(), (MainCanvas.screenHeight - (MainCanvas.lineHeight + 8)) - this.bottomRightImage.getHeight(), 0);
			
		
            if (mapOverlay[cursorX][cursorY] == 99) {
                drawTile(graphics, 20, (MainCanvas.screenHeight - MainCanvas.lineHeight) - 4, mapTerrain[cursorX][cursorY], cursorX, cursorY);
            } else {
                drawOverlayTile(graphics, 20, (MainCanvas.screenHeight - MainCanvas.lineHeight) - 4, mapOverlay[cursorX][cursorY], cursorX, cursorY);
            }
            graphics.setColor(COLOR_BLACK);
			
            if (getMoveCost(cursorX, cursorY) <= 1) {
                graphics.drawString("平地", 40, (MainCanvas.screenHeight - MainCanvas.lineHeight) - 5, 0);
                graphics.drawString("移动", MainCanvas.screenWidth / 2, (MainCanvas.screenHeight - MainCanvas.lineHeight) - 5, 0);
                graphics.setColor(16766976);
                graphics.drawString("-1", (MainCanvas.screenWidth / 2) + MainCanvas.charWidth * 2, (MainCanvas.screenHeight - MainCanvas.lineHeight) - 5, 0);
            } else {
                graphics.drawString("障碍物", 40, (MainCanvas.screenHeight - MainCanvas.lineHeight) - 5, 0);
                graphics.drawString("移动", MainCanvas.screenWidth / 2, (MainCanvas.screenHeight - MainCanvas.lineHeight) - 5, 0);
                graphics.setColor(16766976);
                graphics.drawString("-99", (MainCanvas.screenWidth / 2) + MainCanvas.charWidth * 2, (MainCanvas.screenHeight - MainCanvas.lineHeight) - 5, 0);
            }
        }
    }


  private void drawBorder(Graphics g) {
    if (this.hasTip) {
      g.setColor(5077840);
      g.drawRect(7, 7, MainCanvas.screenWidth - 14, MainCanvas.screenHeight - 14);
      g.drawRect(6, 6, MainCanvas.screenWidth - 12, MainCanvas.screenHeight - 12);

      g.setColor(1982500);
      g.drawRect(5, 5, MainCanvas.screenWidth - 10, MainCanvas.screenHeight - 10);
      g.drawRect(4, 4, MainCanvas.screenWidth - 8, MainCanvas.screenHeight - 8);

      g.setColor(1718816);
      g.drawRect(3, 3, MainCanvas.screenWidth - 6, MainCanvas.screenHeight - 6);
      g.drawRect(2, 2, MainCanvas.screenWidth - 4, MainCanvas.screenHeight - 4);

      g.setColor(COLOR_DARK_GREEN);
      g.drawRect(1, 1, MainCanvas.screenWidth - 2, MainCanvas.screenHeight - 2);
      g.drawRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }
  }


  private void drawMessage(Graphics g)
  {
    GameMidlet.drawWindow(g, 0, (MainCanvas.screenHeight - 20 - MainCanvas.lineHeight) / 2, MainCanvas.screenWidth - 1, MainCanvas.lineHeight + 20, (byte)0);
    g.drawString(message, (MainCanvas.screenWidth - MainCanvas.font.stringWidth(message)) / 2, (MainCanvas.screenHeight - MainCanvas.lineHeight) / 2, 0);
  }


  /**
   * Leaving for a sub-screen (screenMode 2-9) keeps the map, units and flags so init can redraw.
   * Any other exit releases everything, including the static map arrays and enemyUnits.
   */
  public void dispose()
  {
    if ((context.screenMode >= 2) && (context.screenMode <= 9))
    {
      for (int i = 0; i <= 18; i++)
      {
        this.mapImages[i] = null;
      }
      this.mapImages = null;

      for (int i = 0; i < 33; i++)
      {
        this.unitImages[i] = null;
      }

      for (int i = 0; i < 8; i++)
      {
        this.bodyImages[i] = null;
      }

      for (int i = 0; i < 3; i++)
      {
        this.weaponImages[i] = null;
      }
      this.unitImages = null;
      this.bodyImages = null;
      this.weaponImages = null;
      this.itemTable = null;
      this.skillTable = null;

      this.backImage = null;
      this.backGraphics = null;
    }
    else
    {
      this.iconSheet = null;

      for (int i = 0; i <= 18; i++)
      {
        this.mapImages[i] = null;
      }
      this.mapImages = null;

      for (int i = 0; i < 33; i++)
      {
        this.unitImages[i] = null;
      }

      for (int i = 0; i < 8; i++)
      {
        this.bodyImages[i] = null;
      }

      for (int i = 0; i < 3; i++)
      {
        this.weaponImages[i] = null;
      }
      this.unitImages = null;
      this.bodyImages = null;
      this.weaponImages = null;
      this.itemTable = null;
      this.skillTable = null;

      this.backImage = null;
      this.backGraphics = null;

      this.imageIds = null;
      this.partTable = null;
      this.coordList = null;
      this.effectImages = null;
      this.keyState = null;
      this.mapImageUsed = null;

      this.unitImageNeeded = null;
      this.bodyImageNeeded = null;
      mapTerrain = null;
      this.mapOverlay = null;
      this.mapTerrainImage = null;
      this.mapOverlayImage = null;
      this.reachable = null;
      occupancy = null;
      this.heroPos = null;
      this.heroIds = null;
      this.weaponPos = null;
      this.heroFrames = null;
      this.weaponFrames = null;

      this.moveIcon = null;
      this.bombIcon = null;
      this.missImage = null;

      this.menuIcon0 = null;
      this.menuIcon1 = null;
      this.bottomRightImage = null;

      for (int i = 0; i < enemyCount; i++)
      {
        enemyUnits[i] = null;
      }
      enemyUnits = null;

      this.menuLabels = null;
      this.bestPath = null;
      this.currentPath = null;
    }
    System.gc();
  }


  public void onShow() {
  }

  /**
   * One game tick. While a message is shown nothing else runs. Otherwise update handles, in order:
   * the end-turn confirmation, the endings, the confirm flow, the four-option menu, normal play,
   * or the options dialog.
   */
  public void update() {
    // animCounter cycles 0-23 and drives all blinking: period 6 for pointers and cursor, 4 for the
    // death blink.
    this.animCounter = (this.animCounter >= 23 ? 0 : (byte)(this.animCounter + 1));

    if (this.messageShown) {
      // slide the message in, then wait for a key or a timeout
      if (this.messageHeight >= MainCanvas.lineHeight + 10) {
        this.messageOpen = true;

        if (this.animFrame < 30)
        {
          this.animFrame = (byte)(this.animFrame + 1);
        }
        if ((this.keyState[18] > 0) || (this.keyState[0] > 0) || (this.keyState[11] > 0) || (this.keyState[1] > 0) || (this.animFrame >= 30))
        {
          this.animFrame = 0;
          this.messageShown = false;
          this.messageOpen = false;
          this.messageHeight = -20;
          clearKeyState();
        }
      }
      else {
        // The box grows 7 pixels per tick from -20. With lineHeight 12 it reaches 22 in six ticks,
        // then stays open for up to 30 ticks or until a key is pressed.
        this.messageHeight += 7;
        if (this.messageHeight >= MainCanvas.lineHeight + 10)
        {
          this.messageHeight = (MainCanvas.lineHeight + 10);
        }
      }
    }
    else if (this.allUnitsDone)
    {
      advanceTurn();
    }
    else if (!this.ending)
    {
      if (!this.allPlayersGone)
      {
        if (!this.allEnemiesGone)
        {
          // While the confirm flow runs, units do not update, so a revive or reward finishes
          // before play resumes.
          if (this.confirmReward)
          {
            runStateMachine();
          }
          else if (this.drawMessage)
          {
            handleInput();
          }
          else if (!this.dialogShown)
          {
            updateView();
            updatePlayerUnits(playerUnits, playerCount);
            updateEnemyUnits(enemyUnits, playerUnits, enemyCount);
            checkBattleEnd();
          }
          else
          {
            handleMenuInput();
          }
        }
        else {
          // Victory. The reward comes with the message, and ending makes the first tick after it
          // leave the battle.
          playerUnits[0].state = 0;
          finishBattle(true);
          this.allEnemiesGone = false;
          this.ending = true;
        }
      }
      else if (this.retreating)
      {
        // Retreat: members are healed or dismissed, and no reward is given.
        playerUnits[0].state = 0;
        healOrDismissMembers();
        this.retreating = false;
        this.allPlayersGone = false;
        context.resumeSavedBattle = true;
        context.pendingCommand = 9;
        if (context.midlet.musicEnabled)
        {
          context.sounds.stopMusic((byte)1);
        }
      }
      else
      {
        // Defeat. In the story battle (battleIndex 0) the leader survives with 1 hp and the reward
        // is still given, while member 1 is marked gone and dropped from the count. Otherwise
        // pendingCommand 1 is sent, the same command as the return-to-title option.
        if (StoryScene2.battleIndex == 0)
        {
          playerUnits[0].state = 0;
          playerUnits[0].hp = 1;
          finishBattle(true);
          this.ending = true;
        }
        else
        {
          context.screenMode = 0;
          StoryScene2.screenState = 2;
          context.pendingCommand = 1;
          if (context.midlet.musicEnabled)
          {
            context.sounds.stopMusic((byte)1);
          }
        }
        if (StoryScene2.battleIndex == 0)
        {
          playerUnits[1].state = STATE_GONE;
          playerCount = (byte)(playerCount - 1);
        }
        this.allPlayersGone = false;
      }
    }
    else
    {
      // Runs once the ending message has closed.
      healOrDismissMembers();
      context.screenMode = 2;
      StoryScene2.screenState = 2;
      context.pendingCommand = 9;
      this.ending = true;
      if (context.midlet.musicEnabled)
      {
        context.sounds.stopMusic((byte)1);
      }
    }
  }

  /**
   * Options dialog. dialogMode 0 is the seven-item list, and dialogCursor wraps 0-6. Modes 2 (save
   * overwrite), 3 (load), 4 (return to title) and 6 (retreat) are confirmations. Mode 5 is the
   * sound choice and 7 the help text. Mode 1 ends the turn on confirm.
   */
  private void handleMenuInput() {
    switch (this.dialogMode) {
    case 0:
      if ((this.keyState[2] > 0) || (this.keyState[8] > 0)) {
        this.dialogCursor = (this.dialogCursor == 0 ? 6 : (byte)(this.dialogCursor - 1));
        clearKeyState();
      }
      if ((this.keyState[3] > 0) || (this.keyState[14] > 0)) {
        this.dialogCursor = (this.dialogCursor == 6 ? 0 : (byte)(this.dialogCursor + 1));
        clearKeyState();
      }
      if (this.keyState[1] > 0) {
        this.dialogShown = false;
        clearKeyState();
      }
      if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
        switch (this.dialogCursor) {
        case 0:
          this.message = "是否结束本回合？";
          // allUnitsDone makes update run advanceTurn, which asks for confirmation with this
          // message.
          this.allUnitsDone = true;
          this.dialogShown = false;
          break;
        case 1:
          this.dialogMode = 5;
          if (context.midlet.musicEnabled)
            this.soundChoice = 0;
          else
            this.soundChoice = 1;
          break;
        case 2:
          this.storage = new SaveStorage();
          // getType 0 means no save exists, so the first save needs no confirmation.
          if (this.storage.getType() == 0) {
            this.storage.saveBattleGame();
            this.message = "保存完毕";
            this.messageShown = true;
          } else {
            this.message = "存储将覆盖以前的纪录";
            this.dialogMode = 2;
          }
          this.storage = null;
          break;
        case 3:
          this.storage = new SaveStorage();
          this.saveType = (byte)this.storage.getType();
          if (this.saveType == 0) {
            this.message = "没有纪录";
            this.messageShown = true;
          } else {
            this.message = "是否读取进度？";
            this.dialogMode = 3;
          }
          this.storage = null;
          break;
        case 4:
            helpIndex = 0;
            context.screenText = "游戏控制:&上键 2键:方向上&下键 8键:方向下&左键 4键:方向左&右键 6键:方向右&中键 5键:确定&右软键:取消/购买菜单&* 键:切换未移动的角色";
          context.wrappedLines = GameMidlet.wrapText(context.screenText, 146, MainCanvas.font);
          this.dialogMode = 7;
          break;
        case 5:
          if (StoryScene2.battleIndex == 0) {
            this.message = "剧情战斗无法撤退";
            this.messageShown = true;
          } else {
            this.message = "是否撤退？（无法获得奖励）";
            this.dialogMode = 6;
          }
          break;
        case 6:
          this.message = "是否返回标题？";
          this.dialogMode = 4;
          break;
        }

        clearKeyState();
      }
      break;
    case 1:
      if (this.keyState[1] > 0) {
        this.dialogCursor = 0;
        this.dialogMode = 0;
        clearKeyState();
      }
      if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
        this.allUnitsDone = true;
        this.dialogShown = false;
        clearKeyState();
      }
      break;
    case 2:
      if (this.keyState[1] > 0) {
        this.dialogCursor = 2;
        this.dialogMode = 0;
        clearKeyState();
      }
      if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
        this.storage = new SaveStorage();
        this.storage.saveBattleGame();
        this.message = "保存完毕";
        this.messageShown = true;
        this.storage = null;
        this.dialogCursor = 2;
        this.dialogMode = 0;
        clearKeyState();
      }
      break;
    case 3:
      if (this.keyState[1] > 0) {
        this.dialogCursor = 2;
        this.dialogMode = 0;
        clearKeyState();
      }
      if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
        this.storage = new SaveStorage();
        // saveType 2 loads everything and rebuilds this battle with initGame. Any other type loads
        // only the player data and leaves the battle.
        if (this.saveType == 2) {
          this.storage.loadAll();
          initGame();
          this.message = "读取完毕";
          this.messageShown = true;
          this.storage = null;
          this.dialogCursor = 3;
          this.dialogMode = 0;
        } else {
          this.storage.loadPlayer();
          context.resumeSavedBattle = true;
          context.pendingCommand = 9;
          if (context.midlet.musicEnabled)
            context.sounds.stopMusic((byte)1);
        }
        this.storage = null;
        clearKeyState();
      }
      break;
    case 4:
      if (this.keyState[1] > 0) {
        this.dialogCursor = 5;
        this.dialogMode = 0;
        clearKeyState();
      }
      if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
        context.pendingCommand = 1;
        if (context.midlet.musicEnabled) {
          context.sounds.stopMusic((byte)1);
        }
        clearKeyState();
      }
      break;
    case 5:
      if ((this.keyState[2] > 0) || (this.keyState[8] > 0)) {
        this.soundChoice = ((byte)(this.soundChoice == 0 ? 1 : 0));
        clearKeyState();
      }
      if ((this.keyState[3] > 0) || (this.keyState[14] > 0)) {
        this.soundChoice = ((byte)(this.soundChoice == 0 ? 1 : 0));
        clearKeyState();
      }
      if (this.keyState[1] > 0) {
        this.dialogMode = 0;
        clearKeyState();
      }
      if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
        switch (this.soundChoice) {
        case 0:
          context.midlet.musicEnabled = true;
          context.sounds.playMusic((byte)1);
          break;
        case 1:
          context.midlet.musicEnabled = false;
          context.sounds.stopMusic((byte)1);
        }

        this.dialogMode = 0;
        clearKeyState();
      }
      break;
    case 6:
      if (this.keyState[1] > 0) {
        this.dialogCursor = 0;
        this.dialogMode = 0;
        clearKeyState();
      }
      if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
        this.retreating = true;
        this.dialogShown = false;
        clearKeyState();
      }
      break;
    case 7:
      // helpIndex is the first line shown and wraps at both ends of the wrapped text.
      if ((this.keyState[2] > 0) || (this.keyState[8] > 0)) {
        if (context.wrappedLines != null) {
          this.helpIndex += 1;
          if (this.helpIndex >= context.wrappedLines.size()) {
            this.helpIndex = 0;
          }
        }
        clearKeyState();
      }
      if ((this.keyState[3] > 0) || (this.keyState[14] > 0)) {
        if (context.wrappedLines != null) {
          this.helpIndex -= 1;
          if (this.helpIndex < 0) {
            this.helpIndex = (context.wrappedLines.size() - 1);
          }
        }
        clearKeyState();
      }
      if (this.keyState[1] > 0) {
        this.dialogMode = 0;
        context.wrappedLines = null;
        context.screenText = "";
        clearKeyState();
      }
      if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
        if (context.wrappedLines != null) {
          this.helpIndex -= 1;
          if (this.helpIndex < 0) {
            this.helpIndex = (context.wrappedLines.size() - 1);
          }
        }
        clearKeyState();
      }
      break;
    }
  }


  /**
   * Rebuilds the battle from loaded data. It matches a new battle except that loadLevel is
   * skipped, because positions, enemies and mapId come from the save. hp and mp are not refilled.
   */
  private void initGame()
  {
    showLoadingProgress(2);

    ending = false;

    this.imageIds = new byte[10];
    this.partTable = new byte[30][9];
    this.coordList = new int[30][2];
    this.effectImages = new Image[20];

    showLoadingProgress(4);

    screenWidth = MainCanvas.screenWidth;
    screenHeight = MainCanvas.screenHeight;
    this.halfViewCols = ((byte)((MainCanvas.screenWidth / 16 - 1) / 2));
    this.halfViewRows = ((byte)((MainCanvas.screenHeight / 16 - 1) / 2));
    this.offsetX = 0;
    this.offsetY = 0;
    this.actionState = 0;
    this.actionPhase = 0;
    this.stepY = 0;
    this.actionIndex = 0;

    showLoadingProgress(6);

    this.mapImages = new Image[19];
    this.keyState = new byte[20];
    this.mapImageUsed = new byte[19];

    this.unitImageNeeded = new byte[33];
    for (byte index = 0; index < 33; index = (byte)(index + 1)) {
      this.unitImageNeeded[index] = -1;
    }
    this.bodyImageNeeded = new byte[8];
    for (byte index = 0; index < 8; index = (byte)(index + 1)) {
      this.bodyImageNeeded[index] = -1;
    }

    this.unitImages = new Image[33];
    this.bodyImages = new Image[8];
    this.weaponImages = new Image[3];

    showLoadingProgress(8);

    this.itemTable = new ItemTable();
    this.skillTable = new SkillData();

    showLoadingProgress(10);

    showLoadingProgress(12);
    loadPosTable();
    showLoadingProgress(14);
    loadHeroTables();
    showLoadingProgress(16);
    loadWeaponTables();
    showLoadingProgress(18);
    loadHeroFrames();
    showLoadingProgress(20);
    loadHeroWeaponFrames();
    showLoadingProgress(22);

    // prevCursor matches the loaded cursor, so the first updateView sees no movement.
    this.prevCursorY = cursorY;
    this.prevCursorX = cursorX;

    loadMap(new StringBuffer().append("/m/").append(mapId).append(".dat").toString());

    showLoadingProgress(24);

    for (byte index = 0; index <= 18; index = (byte)(index + 1)) {
      if (this.mapImageUsed[index] != -1) {
        this.mapImages[index] = GameMidlet.loadResourceImage(this.mapImages[index], new StringBuffer().append("/map").append(index).append(".png").toString());
      }
    }

    showLoadingProgress(26);

    // mark which unit and body images the units on this map need
    for (byte index = 0; index < playerCount; index = (byte)(index + 1)) {
      this.unitImageNeeded[playerUnits[index].heroImageIndex] = 1;
      this.bodyImageNeeded[playerUnits[index].bodyImageIndex] = 1;
    }
    // Enemies are flagged here too, because loadLevel, which would flag them, does not run.
    for (byte index = 0; index < enemyCount; index = (byte)(index + 1)) {
      this.unitImageNeeded[enemyUnits[index].heroImageIndex] = 1;
      this.bodyImageNeeded[enemyUnits[index].bodyImageIndex] = 1;
    }
    for (byte index = 0; index < 33; index = (byte)(index + 1))
    {
      if (this.unitImageNeeded[index] != -1) {
        this.unitImages[index] = GameMidlet.loadResourceImage(this.unitImages[index], new StringBuffer().append("/b/h").append(index).append(".png").toString());
      }
    }

    showLoadingProgress(28);

    for (byte index = 0; index < 8; index = (byte)(index + 1)) {
      if (this.bodyImageNeeded[index] != -1) {
        this.bodyImages[index] = GameMidlet.loadResourceImage(this.bodyImages[index], new StringBuffer().append("/b/b").append(index).append(".png").toString());
      }
    }

    showLoadingProgress(30);

    for (byte index = 0; index < 3; index = (byte)(index + 1)) {
      this.weaponImages[index] = GameMidlet.loadResourceImage(this.weaponImages[index], new StringBuffer().append("/b/w").append(index).append(".png").toString());
    }

    showLoadingProgress(32);

    this.moveIcon = GameMidlet.loadResourceImage(this.moveIcon, "/move.png");

    showLoadingProgress(34);

    this.bombIcon = GameMidlet.loadResourceImage(this.bombIcon, "/bomb.png");

    showLoadingProgress(36);

    this.missImage = GameMidlet.loadResourceImage(this.missImage, "/lose.png");

    showLoadingProgress(38);

    this.menuIcon0 = GameMidlet.loadResourceImage(this.menuIcon0, "/m0.png");

    showLoadingProgress(40);

    this.menuIcon1 = GameMidlet.loadResourceImage(this.menuIcon1, "/m1.png");

    showLoadingProgress(42);

    this.bottomRightImage = GameMidlet.loadResourceImage(this.bottomRightImage, "/m2.png");

    showLoadingProgress(44);

    this.iconSheet = GameMidlet.loadImage(this.iconSheet, "/i.png");
    this.actionPhase = 0;
    this.actionState = 0;
    this.stepY = 0;
    this.actionIndex = 0;
    createOffscreenBuffer();

    showLoadingProgress(46);

    redrawView(cursorY, cursorX);

    showLoadingProgress(48);

    this.scrollOffsetX = 0;
    this.scrollOffsetY = 0;
    this.selectedUnit = -1;

    this.cursorVisible = true;
    this.menuLabels = new String[9];
    this.menuLabels[0] = "移动";
    this.menuLabels[1] = "攻击";
    this.menuLabels[2] = "武功";
    this.menuLabels[3] = "状态";
    this.menuLabels[4] = "物品";
    this.menuLabels[5] = "武学";
    this.menuLabels[6] = "商店";
    this.menuLabels[7] = "待机";
    this.menuLabels[8] = "装备";

    showLoadingProgress(50);

    this.messageHeight = -20;
    this.infoVisible = false;
    this.allUnitsDone = false;
    this.bestPath = new Vector();
    this.currentPath = new Vector();
    this.aiEnabled = true;
    this.dirty = false;
    this.allEnemiesGone = false;
    this.allPlayersGone = false;
    scrollY = 0;
    scrollX = 0;
    this.loaded = false;

    if (context.midlet.musicEnabled) {
      context.sounds.playMusic((byte)1);
    }

    showLoadingProgress(52);
    for (byte index = 54; index <= 124; index = (byte)(index + 2)) {
      showLoadingProgress(index);
    }

    context.setScreenTen();

    context.loadProgress = 0;
  }


  /**
   * Shows the battle result. On a win, the level's reward bytes choose the kind. rewardGold other
   * than -1 gives gold. Otherwise bonusB gives an item whose grade is not 0, or else bonusC one
   * whose grade is not 1. With none set, gold is given. The gold amount is random (0-900); the
   * value of rewardGold is not used.
   */
  private void finishBattle(boolean won)
  {
    if (won) {
      if (rewardGold != -1) {
        int gold = rollLootGold();
        context.money += gold;
        this.message = new StringBuffer().append("获得 ").append(gold).append(" 两").toString();
      }
      else if (bonusB != -1) {
        int itemId = pickRandomItemId((byte)0);
        this.message = new StringBuffer().append("获得 ").append(this.itemTable.getItemName(itemId)).toString();

        // put the item into the first free slot of its group
        for (byte slotIndex = 0; slotIndex < 20; slotIndex = (byte)(slotIndex + 1)) {
          // If all 20 entries of the item's group are taken, the item is not stored, though the
          // message still names it.
          if (itemSlots[this.itemTable.getItemGroup(itemId)][slotIndex].itemId == -1) {
            itemSlots[this.itemTable.getItemGroup(itemId)][slotIndex].itemId = itemId;
            itemSlots[this.itemTable.getItemGroup(itemId)][slotIndex].durability = ((byte)this.itemTable.getDurability(itemId));
            itemSlots[this.itemTable.getItemGroup(itemId)][slotIndex].equipState = 0;
            this.messageShown = true;
            break;
          }
        }
      }
      else if (bonusC != -1) {
        int itemId = pickRandomItemId((byte)1);
        this.message = new StringBuffer().append("获得 ").append(this.itemTable.getItemName(itemId)).toString();

        for (byte slotIndex = 0; slotIndex < 20; slotIndex = (byte)(slotIndex + 1)) {
          if (itemSlots[this.itemTable.getItemGroup(itemId)][slotIndex].itemId == -1) {
            itemSlots[this.itemTable.getItemGroup(itemId)][slotIndex].itemId = itemId;
            itemSlots[this.itemTable.getItemGroup(itemId)][slotIndex].durability = ((byte)this.itemTable.getDurability(itemId));
            itemSlots[this.itemTable.getItemGroup(itemId)][slotIndex].equipState = 0;
            this.messageShown = true;
            break;
          }
        }
      } else {
        int gold = rollLootGold();
        context.money += gold;
        this.message = new StringBuffer().append("获得 ").append(gold).append(" 两").toString();
      }
    }
    else {
      this.message = "游戏结束";
    }

    this.messageShown = true;
  }


  /**
   * Only sets the closing message. update acts on the ending on a later tick, after the message
   * has closed.
   */
  private void checkBattleEnd()
  {
    if (this.allPlayersGone) {
      if (StoryScene2.battleIndex == 0) {
        this.message = "战败";
      } else if (this.retreating) {
        this.message = "全体撤退";
      } else {
        this.message = "游戏结束";
      }
      this.messageShown = true;
    } else if (this.allEnemiesGone) {
      this.message = "获胜";
      this.messageShown = true;
    }
  }


  /**
   * Reached only after the end-turn option, while its confirmation is shown. Confirm passes the
   * turn and returns finished player units to idle; cancel keeps the turn. turnCount/2+1 is the
   * round, so turnCount 4 announces our round 3.
   */
  private void advanceTurn() {
    if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
      turnCount += 1;
      // odd turn counts belong to the enemy side
      if (turnCount % 2 == 1)
        this.message = new StringBuffer().append("敌方第 ").append(turnCount / 2 + 1).append(" 回合").toString();
      else {
        this.message = new StringBuffer().append("我方第 ").append(turnCount / 2 + 1).append(" 回合").toString();
      }
      this.messageShown = true;
      this.allUnitsDone = false;

      for (byte unitIndex = 0; unitIndex < playerCount; unitIndex = (byte)(unitIndex + 1)) {
        if (playerUnits[unitIndex].state == 14) {
          playerUnits[unitIndex].state = 0;
        }
      }
      clearKeyState();
    }
    if (this.keyState[1] > 0) {
      this.allUnitsDone = false;
      clearKeyState();
    }
  }


    /**
     * Runs every tick for the player array. On the player's turn (even turnCount) it drives each
     * unit through its action states. On the enemy's turn it only resolves attacks on player units
     * (states 20, 21, 22). States used: 0 idle, 1 command menu, 2 choosing a target cell, 3
     * walking, 4 skill list, 5 aiming, 6 effect animation, 7 applying the action, 8 experience, 9
     * level-up, 10 stats, 11 items, 12 consumable, 13 weapon wear, 14 finished for the turn, 20
     * being hit, 21 armour wear, 22 revive pending, 25 being healed, 50 gone.
     */
    void updatePlayerUnits(BoardData[] units, byte count) {
        for (byte unitIndex = 0; unitIndex < count; unitIndex++) {
            if (turnCount % 2 == 0) {
                switch (units[unitIndex].state) {
                    case 0:
                        // Selects only the unit under the cursor, and only while no other unit is
                        // selected.
                        if (((cursorX != units[unitIndex].boardCol) || (cursorY != units[unitIndex].boardRow))
                                || (((keyState[18] <= 0) && (keyState[11] <= 0))
                                || (selectedUnit != -1))) {

                        } else {
                            units[unitIndex].state = 1;
                            menuScroll = 0;
                            menuRow = 0;
                            units[unitIndex].stateStep = 0;
                            // selectedUnit is set before computeReachable because getMoveCost
                            // reads it to decide which side's units block.
                            selectedUnit = unitIndex;
                            computeReachable(selectedUnit, units);
                            hasMoved = false;
                            clearKeyState();
                            cursorVisible = false;
                        }
                        break;
                    case 1:
                        switch (units[unitIndex].stateStep) {
                            case 0:
                                // Input waits until the cursor has finished gliding.
                                if ((busyA == 0) && (busyB == 0) && (busyC == 0) && (burnTurns == 0)) {
                                    cursorVisible = false;
                                    if (keyState[1] > 0) {
                                        if (!hasMoved) {
                                            units[unitIndex].state = 0;
                                            selectedUnit = -1;
                                            cursorVisible = true;
                                        } else {
                                            // Undoes a finished move. Occupancy and position go
                                            // back to where the move started, and storeMoveDelta
                                            // sends the cursor back with the unit.
                                            units[unitIndex].state = 1;
                                            hasMoved = false;
                                            cursorVisible = true;
                                            if (prevX != units[unitIndex].boardCol || prevY != units[unitIndex].boardRow) {
                                                occupancy[prevX][prevY] = occupancy[units[unitIndex].boardCol][units[unitIndex].boardRow];
                                                occupancy[units[unitIndex].boardCol][units[unitIndex].boardRow] = -1;
                                                storeMoveDelta(prevX, prevY, units[unitIndex].boardCol, units[unitIndex].boardRow);
                                                units[unitIndex].boardCol = prevX;
                                                units[unitIndex].boardRow = prevY;
                                                units[unitIndex].facing = prevFacing;
                                            }
                                            computeReachable(unitIndex, units);
                                        }
                                        clearKeyState();
                                    }
                                    // Nine commands are reached through a five-row window. menuRow
                                    // is the visible row (0-4), menuScroll the window offset
                                    // (0-4), and their sum the command index. Up from the top
                                    // wraps to row 4 with scroll 4, which is command 8.
                                    if (!hasMoved) {
                                        if ((keyState[2] > 0) || (keyState[8] > 0)) {
                                            if (menuRow == 0) {
                                                if (menuScroll == 0) {
                                                    menuRow = 4;
                                                    menuScroll = 4;
                                                } else {
                                                    menuScroll--;
                                                }
                                            } else {
                                                menuRow--;
                                            }
                                            clearKeyState();
                                        }
                                        if ((keyState[3] > 0) || (keyState[14] > 0)) {
                                            if (menuRow == 4) {
                                                if (menuScroll == 4) {
                                                    menuRow = 0;
                                                    menuScroll = 0;
                                                } else {
                                                    menuScroll++;
                                                }
                                            } else {
                                                menuRow++;
                                            }
                                            clearKeyState();
                                        }
                                    } else {
                                        // After a move the lowest row is 1, so Move (row 0 with
                                        // scroll 0) cannot be picked again.
                                        if ((keyState[2] > 0) || (keyState[8] > 0)) {
                                            if (menuRow == 1) {
                                                if (menuScroll == 0) {
                                                    menuRow = 4;
                                                    menuScroll = 4;
                                                } else {
                                                    menuScroll--;
                                                }
                                            } else {
                                                menuRow--;
                                            }
                                            clearKeyState();
                                        }
                                        if ((keyState[3] > 0) || (keyState[14] > 0)) {
                                            if (menuRow == 4) {
                                                if (menuScroll == 4) {
                                                    menuRow = 1;
                                                    menuScroll = 0;
                                                } else {
                                                    menuScroll++;
                                                }
                                            } else {
                                                menuRow++;
                                            }
                                            clearKeyState();
                                        }
                                    }
                                    if (((keyState[18] > 0) || (keyState[0] > 0)) || (keyState[11] > 0)) {
                                        switch (menuRow + menuScroll) {
                                            case 0://移动
                                                prevX = units[unitIndex].boardCol;
                                                prevY = units[unitIndex].boardRow;
                                                prevFacing = units[unitIndex].facing;
                                                units[unitIndex].state = 3;
                                                actionCode = 0;
                                                menuRow = 0;
                                                actionPhase = 0;
                                                actionState = 0;
                                                stepY = 0;
                                                actionIndex = 0;
                                                offsetX = 0;
                                                offsetY = 0;
                                                break;
                                            case 1://攻击
                                                units[unitIndex].state = 5;
                                                usingSkill = false;
                                                markAttackArea(unitIndex, (byte) 0, units);
                                                expGain = 0;
                                                break;
                                            case 2://技能
                                                units[unitIndex].state = 4;
                                                usingSkill = true;
                                                menuRow = 0;
                                                actionCode = 0;
                                                expGain = 0;
                                                break;
                                            // Opens another screen and stops this one. screenMode
                                            // 4 is inside 2..9, so dispose keeps the battle and
                                            // init reloads only the images on return.
                                            case 3:
                                                context.screenMode = 4;
                                                running = false;
                                                context.pendingCommand = 11;
                                                ShopScreen.memberIndex = unitIndex;
                                                break;
                                            // Commands 4 and 5 open a two-choice submenu
                                            // (stateStep 1). actionCode selects the choice.
                                            case 4:
                                                actionCode = 0;
                                                units[unitIndex].stateStep = 1;
                                                break;
                                            case 5:
                                                actionCode = 0;
                                                units[unitIndex].stateStep = 1;
                                                break;
                                            case 6:
                                                // ShopScreen.memberIndex tells the opened screen
                                                // which unit it serves.
                                                ShopScreen.memberIndex = unitIndex;
                                                context.screenMode = 9;
                                                running = false;
                                                context.pendingCommand = 11;
                                                ShopScreen.memberIndex = unitIndex;
                                                break;
                                            case 7://待命
                                                units[unitIndex].state = 14;
                                                selectedUnit = -1;
                                                cursorVisible = true;
                                                break;
                                            case 8:
                                                // drawLevel records the unit for the reward. lastKey
                                                // 5 tells runStateMachine to grant it a random piece
                                                // of equipment. While confirmReward is set, update
                                                // runs the confirm flow instead of the units.
                                                drawLevel = unitIndex;
                                                message = new StringBuffer().
                                                        append("随机获得一件 ").append(units[unitIndex].name).
                                                        append(" 专用极品装备，").append(MainCanvas.upgradePrompt).toString();
                                                StoryScene2.confirmState = -1;
                                                confirmReward = true;
                                                lastKey = 5;
                                                break;
                                        }
                                        clearKeyState();
                                    }
                                }
                                break;
                            case 1:
                                // Any vertical key toggles between the two choices.
                                if ((keyState[2] > 0) || (keyState[8] > 0) || (keyState[3] > 0) || (keyState[14] > 0)) {
                                    if (actionCode == 0) {
                                        actionCode = 1;
                                    } else {
                                        actionCode = 0;
                                    }
                                    clearKeyState();
                                }
                                if (((keyState[18] > 0) || (keyState[0] > 0)) || (keyState[11] > 0)) {
                                    switch (menuRow + menuScroll) {
                                        // Command 4 opens screenMode 5 or 6 (bag or warehouse) and
                                        // command 5 opens screenMode 7 or 8, by actionCode.
                                        case 4:
                                            if (actionCode == 0) {
                                                context.screenMode = 5;
                                                running = false;
                                                context.pendingCommand = 11;
                                            } else {
                                                context.screenMode = 6;
                                                running = false;
                                                context.pendingCommand = 11;
                                            }
                                            break;
                                        case 5:
                                            if (actionCode == 0) {
                                                context.screenMode = 7;
                                                running = false;
                                                context.pendingCommand = 11;
                                            } else {
                                                context.screenMode = 8;
                                                running = false;
                                                context.pendingCommand = 11;
                                            }
                                    }
                                    ShopScreen.memberIndex = unitIndex;
                                    clearKeyState();
                                }
                                if (keyState[1] > 0) {
                                    units[unitIndex].stateStep = 0;
                                    clearKeyState();
                                }
                                break;
                        }
                        break;
                    case 2:
                        if (keyState[1] > 0) {
                            units[unitIndex].state = 0;
                            selectedUnit = -1;
                            clearKeyState();
                        }
                        if (((keyState[18] > 0) || (keyState[11] > 0))) {
                            // The target must be marked reachable and either be empty or be the
                            // unit's own cell. The occupancy entry moves at once, and state 3 then
                            // walks the unit there.
                            if ((reachable[cursorX][cursorY] == 1) && ((occupancy[cursorX][cursorY] < 0) || ((units[unitIndex].boardCol == cursorX) && (units[unitIndex].boardRow == cursorY)))) {
                                units[unitIndex].state = 3;
                                occupancy[cursorX][cursorY] = occupancy[units[unitIndex].boardCol][units[unitIndex].boardRow];
                                if ((units[unitIndex].boardCol != cursorX) || (units[unitIndex].boardRow != cursorY)) {
                                    occupancy[units[unitIndex].boardCol][units[unitIndex].boardRow] = -1;
                                }
                                prevX = units[unitIndex].boardCol;
                                prevY = units[unitIndex].boardRow;
                            }
                            clearKeyState();
                        }
                        break;
                    case 3:
                        // Cancel restores the position and facing saved when Move was chosen.
                        // Occupancy is only written on confirmation, so nothing else needs
                        // undoing.
                        if (keyState[1] > 0) {
                            units[unitIndex].state = 1;
                            hasMoved = false;
                            units[unitIndex].boardCol = prevX;
                            units[unitIndex].boardRow = prevY;
                            units[unitIndex].facing = prevFacing;
                            clearKeyState();
                        }
                        // first press turns the unit, further presses step one cell
                        if ((keyState[2] > 0) || (keyState[8] > 0)) {
                            // The cursor is hidden while this unit walks, so updateMovement does
                            // not run and these counters mean unit steps here: busyA row-1, busyB
                            // row+1, busyC column-1, burnTurns column+1. One step is queued at a
                            // time, and only onto a reachable cell. The first press only turns the
                            // unit. Direction keys are not cleared, so holding one keeps walking.
                            if (units[unitIndex].facing != 0 && busyA == 0 && burnTurns == 0 && busyC == 0 && busyB == 0) {
                                units[unitIndex].facing = 0;
                            } else if ((reachable[units[unitIndex].boardCol][units[unitIndex].boardRow - 1] != -1) && (busyA < 1) && (burnTurns == 0) && (busyC == 0) && (busyB == 0)) {
                                busyA++;
                            }
                        } else if ((keyState[3] > 0) || (keyState[14] > 0)) {
                            if (units[unitIndex].facing != 2 && busyA == 0 && burnTurns == 0 && busyC == 0 && busyB == 0) {
                                units[unitIndex].facing = 2;
                            } else if ((reachable[units[unitIndex].boardCol][units[unitIndex].boardRow + 1] != -1) && (busyB < 1) && (burnTurns == 0) && (busyA == 0) && (busyC == 0)) {
                                busyB++;
                            }
                        } else if ((keyState[4] > 0) || (keyState[10] > 0)) {
                            if (units[unitIndex].facing != 3 && busyA == 0 && burnTurns == 0 && busyC == 0 && busyB == 0) {
                                units[unitIndex].facing = 3;
                            } else if ((reachable[units[unitIndex].boardCol - 1][units[unitIndex].boardRow] != -1) && (busyC < 1) && (burnTurns == 0) && (busyA == 0) && (busyB == 0)) {
                                busyC++;
                            }
                        } else if ((keyState[5] > 0) || (keyState[12] > 0)) {
                            if (units[unitIndex].facing != 1 && busyA == 0 && burnTurns == 0 && busyC == 0 && busyB == 0) {
                                units[unitIndex].facing = 1;
                            } else if ((reachable[units[unitIndex].boardCol + 1][units[unitIndex].boardRow] != -1) && (burnTurns < 1) && (busyC == 0) && (busyB == 0) && (busyA == 0)) {
                                burnTurns++;
                            }
                        }
                        // Each cell takes five ticks: four 4-pixel offset steps, then the board
                        // position changes and the offset returns to 0. Each direction has its own
                        // sub-step counter.
                        if (((((busyB == 0) && (burnTurns == 0)) && (busyC == 0)) && (busyA > 0)) && (actionIndex < 4)) {
                            offsetX -= 4;
                            actionIndex++;
                        } else if (((((busyB == 0) && (burnTurns == 0)) && (busyC == 0)) && (busyA > 0)) && (actionIndex >= 4)) {
                            actionIndex = 0;
                            units[unitIndex].boardRow--;
                            busyA--;
                            offsetX = 0;
                        }

                        if (((((busyA == 0) && (burnTurns == 0)) && (busyC == 0)) && (busyB > 0)) && (actionState < 4)) {
                            offsetX += 4;
                            actionState++;
                        } else if (((((busyA == 0) && (burnTurns == 0)) && (busyC == 0)) && (busyB > 0)) && (actionState >= 4)) {
                            actionState = 0;
                            units[unitIndex].boardRow++;
                            busyB--;
                            offsetX = 0;
                        }

                        if (((((busyA == 0) && (busyB == 0)) && (busyC == 0)) && (burnTurns > 0)) && (stepY < 4)) {
                            offsetY += 4;
                            stepY++;
                        } else if (((((busyA == 0) && (busyB == 0)) && (busyC == 0)) && (burnTurns > 0)) && (stepY >= 4)) {
                            stepY = 0;
                            units[unitIndex].boardCol++;
                            burnTurns--;
                            offsetY = 0;
                        }

                        if (((((busyA == 0) && (busyB == 0)) && (burnTurns == 0)) && (busyC > 0)) && (actionPhase < 4)) {
                            offsetY -= 4;
                            actionPhase++;
                        } else if (((((busyA == 0) && (busyB == 0)) && (burnTurns == 0)) && (busyC > 0)) && (actionPhase >= 4)) {
                            actionPhase = 0;
                            units[unitIndex].boardCol--;
                            busyC--;
                            offsetY = 0;
                        }

                        // Confirmation is accepted only when no step is pending, and only on an
                        // empty cell or the unit's own cell. On another unit's cell nothing
                        // happens and walking continues.
                        if (((((busyA == 0) && (busyB == 0)) && (burnTurns == 0)) && (busyC == 0)) && (((keyState[18] > 0) || (keyState[0] > 0)) || (keyState[11] > 0))) {
                            //格子为空或为自身所在
                            if ((occupancy[units[unitIndex].boardCol][units[unitIndex].boardRow] == -1) || (occupancy[units[unitIndex].boardCol][units[unitIndex].boardRow] == unitIndex)) {
                                units[unitIndex].state = 1;
                                hasMoved = true;
                                menuRow = 1;
                                // Occupancy moves from the start cell to the new one.
                                // storeMoveDelta then makes the cursor glide to the unit, and
                                // menuRow 1 puts the pointer on Attack.
                                if (occupancy[units[unitIndex].boardCol][units[unitIndex].boardRow] != unitIndex) {
                                    occupancy[units[unitIndex].boardCol][units[unitIndex].boardRow] = occupancy[prevX][prevY];
                                    occupancy[prevX][prevY] = -1;
                                }
                                storeMoveDelta(units[unitIndex].boardCol, units[unitIndex].boardRow, prevX, prevY);
                                cursorVisible = true;
                                clearKeyState();
                            }
                        }
                        break;
                    case 4://技能
                        // The skill list shows slots 0-9 through a five-row window. actionCode is
                        // the visible row (0-4) and menuRow the window offset (0-5), the reverse
                        // of the command menu. Slots 10-15 hold passive skills that only the calc
                        // methods read.
                        if (keyState[1] > 0) {
                            units[unitIndex].state = 1;
                            menuRow = 1;
                            computeReachable(unitIndex, units);
                            clearKeyState();
                        } else if ((keyState[2] > 0) || (keyState[8] > 0)) {
                            if (actionCode == 0) {
                                if (menuRow == 0) {
                                    actionCode = 4;
                                    menuRow = 5;
                                } else {
                                    menuRow--;
                                }
                            } else {
                                actionCode--;
                            }
                            clearKeyState();
                        } else if ((keyState[3] > 0) || (keyState[14] > 0)) {
                            if (actionCode == 4) {
                                if (menuRow == 5) {
                                    actionCode = 0;
                                    menuRow = 0;
                                } else {
                                    menuRow++;
                                }
                            } else {
                                actionCode++;
                            }
                            clearKeyState();
                        } else if ((keyState[18] > 0) || (keyState[0] > 0) || (keyState[11] > 0)) {
                            // The mana cost scales with the skill's level: cost 8 at level 3 needs
                            // 24 mp.
                            if (units[unitIndex].skills[menuRow + actionCode][0] != -1) {
                                if (skillTable.getManaCost(units[unitIndex].skills[menuRow + actionCode][0]) * units[unitIndex].skills[menuRow + actionCode][1] <= units[unitIndex].mp) {
                                    units[unitIndex].state = 5;
                                    markAttackArea(unitIndex, units[unitIndex].skills[menuRow + actionCode][0], units);
                                } else {
                                    messageShown = true;
                                    message = "内力不足";
                                }
                            }
                            clearKeyState();
                        }
                        break;
                    case 5:
                        // Cancel returns to the skill list or the command menu. Each direction key
                        // turns the unit and marks the area again for the new facing.
                        if (keyState[1] > 0) {
                            if (usingSkill) {
                                units[unitIndex].state = 4;
                            } else {
                                units[unitIndex].state = 1;
                            }
                            computeReachable(unitIndex, units);
                            clearKeyState();
                        } else if ((keyState[2] > 0) || (keyState[8] > 0)) {
                            units[unitIndex].facing = 0;
                            if (usingSkill) {
                                markAttackArea(unitIndex, units[unitIndex].skills[menuRow + actionCode][0], units);
                            } else {
                                markAttackArea(unitIndex, (byte) 0, units);
                            }
                            clearKeyState();
                        } else if ((keyState[3] > 0) || (keyState[14] > 0)) {
                            units[unitIndex].facing = 2;
                            if (usingSkill) {
                                markAttackArea(unitIndex, units[unitIndex].skills[menuRow + actionCode][0], units);
                            } else {
                                markAttackArea(unitIndex, (byte) 0, units);
                            }
                            clearKeyState();
                        } else if ((keyState[4] > 0) || (keyState[10] > 0)) {
                            units[unitIndex].facing = 3;
                            if (usingSkill) {
                                markAttackArea(unitIndex, units[unitIndex].skills[menuRow + actionCode][0], units);
                            } else {
                                markAttackArea(unitIndex, (byte) 0, units);
                            }
                            clearKeyState();
                        } else if ((keyState[5] > 0) || (keyState[12] > 0)) {
                            units[unitIndex].facing = 1;
                            if (usingSkill) {
                                markAttackArea(unitIndex, units[unitIndex].skills[menuRow + actionCode][0], units);
                            } else {
                                markAttackArea(unitIndex, (byte) 0, units);
                            }
                            clearKeyState();
                        } else if ((keyState[18] > 0) || (keyState[0] > 0) || (keyState[11] > 0)) {

                            // Mana is paid on confirmation. Plain attacks load effect 120 when
                            // unarmed or holding a group 3 or 4 weapon, and effect 121 for other
                            // weapons.
                            if (usingSkill) {
                                if (units[unitIndex].skills[menuRow + actionCode][0] != -1) {
                                    units[unitIndex].state = 6;
                                    loadSkillEffect(units[unitIndex].skills[menuRow + actionCode][0]);
                                    units[unitIndex].mp -= skillTable.getManaCost(units[unitIndex].skills[menuRow + actionCode][0]) * units[unitIndex].skills[menuRow + actionCode][1];
                                }
                            } else {
                                if (units[unitIndex].weaponSlot == -1) {
                                    loadSkillEffect((byte) 120);
                                } else if ((itemTable.getItemGroup(units[unitIndex].slots[units[unitIndex].weaponSlot].itemId) == 3) || (itemTable.getItemGroup(units[unitIndex].slots[units[unitIndex].weaponSlot].itemId) == 4)) {
                                    loadSkillEffect((byte) 120);
                                } else {
                                    loadSkillEffect((byte) 121);
                                }
                                units[unitIndex].state = 6;
                                usingSkill = false;
                            }

                            // This runs after loadSkillEffect, which resets actionTimer to 0. A
                            // critical roll (percent below calcCriticalChance) then starts the
                            // timer at -10. State 6 counts up to 0 first, and drawUnit shows the
                            // bomb icon from -9 to -4.
                            critChance = calcCriticalChance(units, unitIndex);
                            if (randomInRange(0, 100, 0) < critChance) {
                                actionTimer = -10;
                                criticalHit = true;
                            } else {
                                criticalHit = false;
                            }
                            clearKeyState();
                        }
                        break;
                    case 6:
                        // advanceFrame also advances actionTimer. Once the timer reaches the
                        // duration from the effect file, the action resolves in state 7.
                        if (actionTimer < 0) {
                            actionTimer++;
                            break;
                        }
                        if (actionTimer >= actionDuration) {
                            actionTimer = 0;
                            units[unitIndex].state = 7;
                            break;
                        }
                        advanceFrame();
                        break;
                    case 7:
                        // At timer 0 the attack values are fixed, and every target in the marked
                        // area is switched to a hit or heal state. Targets read attackPower,
                        // hitChance and criticalHit when the timer is 1.
                        if (actionTimer == 0) {
                            units[unitIndex].knockedOut = false;
                            // skills 37 to 40 heal own units instead of hitting enemies
                            if (usingSkill && units[unitIndex].skills[menuRow + actionCode][0] >= 37 && units[unitIndex].skills[menuRow + actionCode][0] <= 40) {
                                // For skill 40 criticalHit is reused to mean the heal is a
                                // percentage of max hp (see state 25).
                                if (units[unitIndex].skills[menuRow + actionCode][0] == 40) {
                                    criticalHit = true;
                                } else {
                                    criticalHit = false;
                                }
                                attackPower = skillTable.getHealAmount(units[unitIndex].skills[menuRow + actionCode][0]) * units[unitIndex].skills[menuRow + actionCode][1];
                            } else {
                                // Example: attack 60 doubled by a critical to 120, plus a skill
                                // bonus of 10 at level 3, gives 150.
                                if (criticalHit) {
                                    attackPower = calcAttack(units, unitIndex) * 2;
                                } else {
                                    attackPower = calcAttack(units, unitIndex);
                                }
                                if (usingSkill) {
                                    attackPower += skillTable.getDamageBonus(units[unitIndex].skills[menuRow + actionCode][0]) * units[unitIndex].skills[menuRow + actionCode][1];
                                }
                                if (usingSkill) {
                                    hitChance = calcHitRate(units, unitIndex) + skillTable.getHitBonus(units[unitIndex].skills[menuRow + actionCode][0]) * units[unitIndex].skills[menuRow + actionCode][1];
                                } else {
                                    hitChance = calcHitRate(units, unitIndex);
                                }
                            }
                            // Heals switch idle or finished own units (0 or 14) to 25 and remember
                            // their state. Attacks switch idle enemies to 20. Enemies are resolved
                            // in updateEnemyUnits, which update calls after this method in the
                            // same tick.
                            for (byte b3 = 0; b3 < mapCols; b3++) {
                                for (byte b4 = 0; b4 < mapRows; b4++) {
                                    if (usingSkill && units[unitIndex].skills[menuRow + actionCode][0] >= 37 && units[unitIndex].skills[menuRow + actionCode][0] <= 40) {
                                        if (reachable[b3][b4] == 1 && occupancy[b3][b4] < FIRST_ENEMY_ID && occupancy[b3][b4] >= 0
                                                && (units[occupancy[b3][b4]].state == 0 || units[occupancy[b3][b4]].state == 14)) {
                                            units[occupancy[b3][b4]].savedState = units[occupancy[b3][b4]].state;
                                            units[occupancy[b3][b4]].state = 25;
                                        }
                                    } else if (reachable[b3][b4] == 1 && occupancy[b3][b4] >= FIRST_ENEMY_ID && enemyUnits[occupancy[b3][b4] - FIRST_ENEMY_ID].state == 0) {
                                        enemyUnits[occupancy[b3][b4] - FIRST_ENEMY_ID].state = 20;
                                    }
                                }
                            }
                        }
                        // The timer runs to 50 to leave room for the death blink between ticks 20
                        // and 50. Unless this unit's knockedOut flag is set, the timer jumps from
                        // 16 to 45.
                        if (actionTimer < 50) {
                            actionTimer++;
                            if (actionTimer > 15 && !units[unitIndex].knockedOut && actionTimer < 44) {
                                actionTimer = 45;
                            }
                            break;
                        }
                        units[unitIndex].state = 8;
                        // Experience for the action is tripled at level 10 or below, doubled again
                        // when MainCanvas.registered is set, and capped at 99. Example: a kill
                        // worth 40 at level 8 becomes 120, which the cap cuts to 99.
                        if (units[unitIndex].level <= 10) {
                            expGain *= 3;
                        }
                        if (MainCanvas.registered) {
                            expGain *= 2;
                        }
                        if (expGain > 99) {
                            pendingExp = 99;
                        } else {
                            pendingExp = (byte) expGain;
                        }
                        leveledUp = false;
                        break;
                    case 8:
                        // Drains pendingExp into experience at 5 per tick, or 1 per tick once 5 or
                        // fewer remain. Reaching 100 sets leveledUp and resets experience to 0,
                        // dropping the excess: 97 plus 5 gives 0, not 2. Since pendingExp is at
                        // most 99, one action gives at most one level.
                        if (pendingExp > 0) {
                            if (pendingExp > 5) {
                                pendingExp -= 5;
                                units[unitIndex].experience += 5;
                            } else {
                                pendingExp--;
                                units[unitIndex].experience++;
                            }
                            if (units[unitIndex].experience >= 100) {
                                leveledUp = true;
                                units[unitIndex].experience = 0;
                            }
                            break;
                        }
                        // Effect images are released once the drain is done, while animFrame is
                        // still 0.
                        if (animFrame == 0) {
                            for (byte b3 = 0; b3 < imageCount; b3++) {
                                if (effectImages[b3] != null) {
                                    effectImages[b3] = null;
                                }
                            }
                        }
                        // A 30-tick pause follows, then the level-up screen (9) or, without a
                        // level-up, weapon wear (13).
                        if (leveledUp) {
                            if (animFrame < 30) {
                                animFrame++;
                                break;
                            }
                            animFrame = 0;
                            units[unitIndex].state = 9;
                            actionTimer = 0;
                            trainingGain = 0;
                            lightnessGain = 0;
                            agilityGain = 0;
                            constitutionGain = 0;
                            insightGain = 0;
                            strengthGain = 0;
                            mpGain = 0;
                            hpGain = 0;
                            break;
                        }
                        if (animFrame < 30) {
                            animFrame++;
                            break;
                        }
                        animFrame = 0;
                        units[unitIndex].state = 13;
                        break;
                    case 9:
                        // Gains are rolled and applied at tick 10. The screen can be closed with a
                        // key from tick 60 and closes by itself at 85.
                        if (actionTimer < 90) {
                            actionTimer++;
                        }
                        if (actionTimer >= 60 && (keyState[0] > 0 || keyState[1] > 0 || keyState[18] > 0 || keyState[11] > 0 || actionTimer >= 85)) {
                            units[unitIndex].state = 13;
                            clearKeyState();
                        }
                        // The gain fields were zeroed on entering this state, because
                        // rollLevelUpGains adds to them. The level is raised before the roll, so
                        // the level checks there see the new level.
                        if (actionTimer == 10) {
                            units[unitIndex].level++;
                            rollLevelUpGains(units, unitIndex);
                            units[unitIndex].baseMaxHp += hpGain;
                            units[unitIndex].baseMaxMp += mpGain;
                            units[unitIndex].baseStrength += strengthGain;
                            units[unitIndex].baseConstitution += constitutionGain;
                            units[unitIndex].baseAgility += agilityGain;
                            units[unitIndex].baseInsight += insightGain;
                            units[unitIndex].moveRange += lightnessGain;
                            units[unitIndex].trainingPoints += trainingGain;
                        }
                        break;
                    case 10:
                        handleStatsMenu(units, selectedUnit);
                        break;
                    case 11:
                        handleItemMenu(units, selectedUnit);
                        break;
                    case 12:
                        useConsumable(units, selectedUnit);
                        break;
                    case 13:
                        wearWeapon(units, selectedUnit);
                        cursorVisible = true;
                        selectedUnit = -1;
                        break;
                    // Skill 40 heals a percentage of max hp: amount 10 at level 3 is 30%, which is
                    // 150 on a 500 max. Healing stops at max hp, and expGain grows by 10 for each
                    // unit healed.
                    case 25:
                        if (actionTimer == 1) {
                            if (criticalHit) {
                                attackPower = calcMaxHp(units, unitIndex) * attackPower / 100;
                            }
                            if (units[unitIndex].hp + attackPower > calcMaxHp(units, unitIndex)) {
                                units[unitIndex].hp = calcMaxHp(units, unitIndex);
                            } else {
                                units[unitIndex].hp += attackPower;
                            }
                            expGain += 10;
                        }
                        // Returns the unit to the state saved when the heal started.
                        if (actionTimer >= 20) {
                            units[unitIndex].state = units[unitIndex].savedState;
                        }
                        break;
                }
            } else {
                // On the enemy's turn player units only react to attacks.
                switch (units[unitIndex].state) {
                    case 20:
                        // Resolved once, at timer 1. A critical always hits. Otherwise the chance
                        // is hitChance minus dodge in percent, so 70 against 25 hits 45% of the
                        // time. Damage is attackPower minus defence, at least 1. If it exceeds hp,
                        // hp becomes 0 and knockedOut is set. Example: 80 against defence 30 deals
                        // 50.
                        if (actionTimer == 1) {
                            armor = calcDefense(units, unitIndex);
                            dodgeChance = calcDodge(units, unitIndex);
                            if (criticalHit) {
                                units[unitIndex].wasHit = true;
                            } else if ((hitChance - dodgeChance) > 0) {
                                if (randomInRange(0, 100, 0) < (hitChance - dodgeChance)) {
                                    units[unitIndex].wasHit = true;
                                } else {
                                    units[unitIndex].wasHit = false;
                                }
                            } else {
                                units[unitIndex].wasHit = false;
                            }
                            if (units[unitIndex].wasHit) {
                                if (attackPower > armor) {
                                    if ((attackPower - armor) > units[unitIndex].hp) {
                                        units[unitIndex].hp = 0;
                                        units[unitIndex].knockedOut = true;
                                    } else {
                                        units[unitIndex].hp -= (attackPower - armor);
                                    }
                                } else {
                                    units[unitIndex].hp--;
                                }
                            }
                        }

                        // A hit unit shakes left and right on ticks 1-6.
                        if ((actionTimer < 1) || (actionTimer > 6) || !units[unitIndex].wasHit) {
                            units[unitIndex].shakeOffset = 0;
                        } else if (actionTimer % 2 == 1) {
                            units[unitIndex].shakeOffset = 1;
                        } else {
                            units[unitIndex].shakeOffset = -1;
                        }
                        // From tick 20 a survivor goes to armour wear (21). A defeated unit blinks
                        // until tick 50. In the story battle (battleIndex 0) it is then removed;
                        // otherwise a revive is offered through the confirm flow.
                        if (actionTimer >= 20) {
                            if (units[unitIndex].hp == 0) {
                                if (actionTimer < 40) {
                                    if (animCounter % 4 < 2) {
                                        units[unitIndex].visible = true;
                                    } else {
                                        units[unitIndex].visible = false;
                                    }
                                } else if (actionTimer < 50) {
                                    units[unitIndex].visible = !units[unitIndex].visible;
                                } else if (StoryScene2.battleIndex == 0) {
                                    units[unitIndex].visible = true;
                                    units[unitIndex].state = STATE_GONE;
                                    clearOccupancy(unitIndex);
                                } else {
                                    // lastKey 4 makes runStateMachine revive the unit held in
                                    // drawLevel. confirmReward pauses unit updates until the flow
                                    // ends.
                                    if (!confirmReward) {
                                        units[unitIndex].state = 22;
                                        drawLevel = unitIndex;
                                        message = new StringBuffer().
                                                append("原地复活 ").append(units[unitIndex].name).
                                                append(MainCanvas.upgradePrompt).toString();
                                        StoryScene2.confirmState = -1;
                                        confirmReward = true;
                                        lastKey = 4;
                                    }
                                }
                            } else {
                                units[unitIndex].visible = true;
                                units[unitIndex].state = 21;
                                units[unitIndex].stateStep = 0;
                            }
                        }
                        break;
                    case 21:
                        // Each hit taken wears headgear, armour and footwear by one point, one
                        // item per tick. The unit is then idle again.
                        switch (units[unitIndex].stateStep) {
                            case 0:
                                wearHeadgear(units, unitIndex);
                                units[unitIndex].stateStep = 1;
                                break;
                            case 1:
                                wearArmor(units, unitIndex);
                                units[unitIndex].stateStep = 2;
                                break;
                            case 2:
                                wearFootwear(units, unitIndex);
                                units[unitIndex].stateStep = 0;
                                units[unitIndex].state = 0;
                                break;
                        }
                        break;
                    // Runs once the confirm flow has ended. A granted revive has already set state
                    // 0. A cancelled or failed flow leaves drawStatus false, so the unit is
                    // removed.
                    case 22:
                        if (drawStatus) {
                            units[unitIndex].visible = true;
                            units[unitIndex].state = 21;
                            units[unitIndex].stateStep = 0;
                        } else {
                            units[unitIndex].visible = true;
                            units[unitIndex].state = STATE_GONE;
                            clearOccupancy(unitIndex);
                        }
                        break;
                }
            }
        }
        // End-of-tick checks on the player's turn. The turn is done when every unit is finished
        // (14), gone (50) or in state 99. The battle is lost when all units are gone or a retreat
        // was chosen. It is won when all enemies are gone and no unit is still selected, so a kill
        // animation finishes first.
        if (turnCount % 2 == 0) {
            allUnitsDone = true;
            allPlayersGone = true;
            for (byte unitIndex = 0; unitIndex < playerCount; unitIndex++) {
                if (units[unitIndex].state != 14//待命
                        && units[unitIndex].state != STATE_GONE
                        && units[unitIndex].state != 99) {
                    allUnitsDone = false;
                }
                if (units[unitIndex].state != STATE_GONE) {
                    allPlayersGone = false;
                }
            }
            allEnemiesGone = true;
            for (byte enemyIndex = 0; enemyIndex < enemyCount; enemyIndex++) {
                if (enemyUnits[enemyIndex].state != STATE_GONE) {
                    allEnemiesGone = false;
                }
            }
            if (selectedUnit != -1) {
                allEnemiesGone = false;
            }
            if (retreating) {
                allPlayersGone = true;
            }
            // The turn passes to the enemy by itself, and finished units return to idle for the
            // next round.
            if (allUnitsDone) {
                turnCount++;
                if (turnCount % 2 == 1) {
                    message = new StringBuffer().append("敌方第 ").append(turnCount / 2 + 1).append(" 回合").toString();
                } else {
                    message = new StringBuffer().append("我方第 ").append(turnCount / 2 + 1).append(" 回合").toString();
                }
                messageShown = true;
                allUnitsDone = false;
                for (byte b3 = 0; b3 < playerCount; b3++) {
                    if (units[b3].state == 14) {//待命
                        units[b3].state = 0;
                    }
                }
            }
        }
        // The soft keys open the options dialog (left) or the four-option menu (right). This works
        // only when no unit is selected and the cursor is not gliding.
        if ((keyState[0] > 0) && (selectedUnit == -1)
                && burnTurns == 0 && busyA == 0 && busyC == 0 && busyB == 0) {
            dialogShown = true;
            dialogMode = 0;
            clearKeyState();
        }
        if ((keyState[1] > 0) && (selectedUnit == -1)
                && burnTurns == 0 && busyA == 0 && busyC == 0 && busyB == 0) {
            drawMessage = true;
            lastKey = 0;
            clearKeyState();
        }
    }


    // Wears the equipped item down; once it breaks, the next unused item of the same kind is equipped.
    private void wearHeadgear(BoardData[] units, byte unitIndex) {

        // A point of durability is lost per hit taken.
        if (units[unitIndex].headgearSlot != -1) {
            units[unitIndex].slots[units[unitIndex].headgearSlot].durability--;
            if (units[unitIndex].slots[units[unitIndex].headgearSlot].durability <= 0) {
                message = new StringBuffer().append(itemTable.getItemName(units[unitIndex].slots[units[unitIndex].headgearSlot].itemId)).append(" 损坏").toString();
                // removeItem shifts later slots up and fixes the other pointers. headgearSlot is
                // cleared afterwards, because removeItem does not touch the removed slot's
                // pointer.
                removeItem(units, unitIndex, units[unitIndex].headgearSlot);
                units[unitIndex].headgearSlot = -1;
                updateWeaponSprite(units, unitIndex, units[unitIndex].weaponSlot);
                byte itemIndex = 0;
                // Takes the first unequipped headgear (group 5) among slots 0-9, if there is one.
                while (itemIndex < 10) {
                    if (itemTable.getItemGroup(units[unitIndex].slots[itemIndex].itemId) == 5
                            && units[unitIndex].slots[itemIndex].equipState == 0) {
                        units[unitIndex].slots[itemIndex].equipState = 2;
                        units[unitIndex].headgearSlot = itemIndex;
                        break;
                    }
                    ++itemIndex;
                }
                messageShown = true;
            }
        }
    }


    /**
     * Same as wearHeadgear, for armour (group 6).
     */
    private void wearArmor(BoardData[] units, byte unitIndex) {

        if (units[unitIndex].armorSlot != -1) {
            units[unitIndex].slots[units[unitIndex].armorSlot].durability--;
            if (units[unitIndex].slots[units[unitIndex].armorSlot].durability <= 0) {
                message = new StringBuffer().append(itemTable.getItemName(units[unitIndex].slots[units[unitIndex].armorSlot].itemId)).append(" 损坏").toString();
                removeItem(units, unitIndex, units[unitIndex].armorSlot);
                units[unitIndex].armorSlot = -1;
                updateWeaponSprite(units, unitIndex, units[unitIndex].weaponSlot);
                byte itemIndex = 0;
                while (itemIndex < 10) {
                    if (itemTable.getItemGroup(units[unitIndex].slots[itemIndex].itemId) == 6
                            && units[unitIndex].slots[itemIndex].equipState == 0) {
                        units[unitIndex].slots[itemIndex].equipState = 2;
                        units[unitIndex].armorSlot = itemIndex;
                        break;
                    }
                    ++itemIndex;
                }
                messageShown = true;
            }
        }
    }


    /**
     * Same as wearHeadgear, for footwear (group 7).
     */
    private void wearFootwear(BoardData[] units, byte unitIndex) {

        if (units[unitIndex].footwearSlot != -1) {
            units[unitIndex].slots[units[unitIndex].footwearSlot].durability--;
            if (units[unitIndex].slots[units[unitIndex].footwearSlot].durability <= 0) {
                message = new StringBuffer().append(itemTable.getItemName(units[unitIndex].slots[units[unitIndex].footwearSlot].itemId)).append(" 损坏").toString();
                removeItem(units, unitIndex, units[unitIndex].footwearSlot);
                units[unitIndex].footwearSlot = -1;
                updateWeaponSprite(units, unitIndex, units[unitIndex].weaponSlot);
                byte itemIndex = 0;
                while (itemIndex < 10) {
                    if (itemTable.getItemGroup(units[unitIndex].slots[itemIndex].itemId) == 7
                            && units[unitIndex].slots[itemIndex].equipState == 0) {
                        units[unitIndex].slots[itemIndex].equipState = 2;
                        units[unitIndex].footwearSlot = itemIndex;
                        break;
                    }
                    ++itemIndex;
                }
                messageShown = true;
            }
        }
    }


    /**
     * Wears the weapon by one point per action and always ends the unit's turn (state 14). A
     * broken weapon is replaced by the first unequipped item of groups 0-4.
     */
    private void wearWeapon(BoardData[] units, byte unitIndex) {
        byte itemGroup;

        if (units[unitIndex].weaponSlot != -1) {
            units[unitIndex].slots[units[unitIndex].weaponSlot].durability--;
            if (units[unitIndex].slots[units[unitIndex].weaponSlot].durability <= 0) {
                message = new StringBuffer().append(itemTable.getItemName(units[unitIndex].slots[units[unitIndex].weaponSlot].itemId)).append(" 损坏").toString();
                removeItem(units, unitIndex, units[unitIndex].weaponSlot);
                messageShown = true;
                units[unitIndex].weaponSlot = -1;
                updateWeaponSprite(units, unitIndex, units[unitIndex].weaponSlot);
                byte itemIndex = 0;
                while (itemIndex < 10) {
                    itemGroup = (byte) itemTable.getItemGroup(units[unitIndex].slots[itemIndex].itemId);
                    if ((itemGroup == 0 || itemGroup == 1 || itemGroup == 2 || itemGroup == 3 || itemGroup == 4)
                            && units[unitIndex].slots[itemIndex].equipState == 0) {
                        units[unitIndex].slots[itemIndex].equipState = 2;
                        units[unitIndex].weaponSlot = itemIndex;
                        break;
                    }
                    ++itemIndex;
                }
                messageShown = true;
            }
        }
        units[unitIndex].state = 14;
    }


    /**
     * Step 0 applies the item and builds the message. Step 1 drops the item once its durability,
     * already lowered when chosen, reaches 0, then moves to state 13. So using an item ends the
     * unit's action and also wears its weapon.
     */
    void useConsumable(BoardData[] units, byte unitIndex) {
        switch (units[unitIndex].stateStep) {
            case 0:
                message = "";
                if (usedItemId != -1) {
                    if (itemTable.getHpRestore(usedItemId) > 0) {
                        // Restores stop at the maximum: hp 180 of 200 with a 50-point potion gains
                        // 20.
                        if (units[unitIndex].hp + itemTable.getHpRestore(usedItemId) >= calcMaxHp(units, unitIndex)) {
                            message = new StringBuffer().append(message).append(" 生命+").append(calcMaxHp(units, unitIndex) - units[unitIndex].hp).toString();
                            units[unitIndex].hp = calcMaxHp(units, unitIndex);
                        } else {
                            message = new StringBuffer().append(message).append(" 生命+").append(itemTable.getHpRestore(usedItemId)).toString();
                            units[unitIndex].hp += itemTable.getHpRestore(usedItemId);
                        }
                    }
                    if (itemTable.getMaxHpGain(usedItemId) > 0) {
                        // A max-hp gain that would reach 999 is refused entirely rather than
                        // trimmed.
                        if (calcMaxHp(units, unitIndex) + itemTable.getMaxHpGain(usedItemId) >= 999) {
                            message = new StringBuffer().append(message).append("生命上限已满").toString();
                        } else {
                            units[unitIndex].baseMaxHp += itemTable.getMaxHpGain(usedItemId);
                            message = new StringBuffer().append(message).append(" 生命上限+").append(itemTable.getMaxHpGain(usedItemId)).toString();
                        }
                    }
                    if (itemTable.getMpRestore(usedItemId) > 0) {
                        if (units[unitIndex].mp + itemTable.getMpRestore(usedItemId) >= calcMaxMp(units, unitIndex)) {
                            message = new StringBuffer().append(message).append(" 内力+").append(calcMaxMp(units, unitIndex) - units[unitIndex].mp).toString();
                            units[unitIndex].mp = calcMaxMp(units, unitIndex);
                        } else {
                            message = new StringBuffer().append(message).append(" 内力+").append(itemTable.getMpRestore(usedItemId)).toString();
                            units[unitIndex].mp += itemTable.getMpRestore(usedItemId);
                        }
                    }
                    if (itemTable.getMaxMpGain(usedItemId) > 0) {
                        if (calcMaxMp(units, unitIndex) + itemTable.getMaxMpGain(usedItemId) >= 999) {
                            message = new StringBuffer().append(message).append("内力上限已满").toString();
                        } else {
                            message = new StringBuffer().append(message).append(" 内力上限+").append(itemTable.getMaxMpGain(usedItemId)).toString();
                            units[unitIndex].baseMaxMp += itemTable.getMaxMpGain(usedItemId);
                        }
                    }
                    // Constitution, agility and insight stop at 100 and strength at 120. A gain
                    // past the cap is trimmed, so agility 95 with +10 gains 5.
                    if (itemTable.getConstitutionGain(usedItemId) > 0) {
                        if (calcConstitution(units, unitIndex) + itemTable.getConstitutionGain(usedItemId) >= 100) {
                            message = new StringBuffer().append(message).append(" 体格+").append(100 - units[unitIndex].baseConstitution).toString();
                            units[unitIndex].baseConstitution += 100 - calcConstitution(units, unitIndex);
                        } else {
                            message = new StringBuffer().append(message).append(" 体格+").append(itemTable.getConstitutionGain(usedItemId)).toString();
                            units[unitIndex].baseConstitution += itemTable.getConstitutionGain(usedItemId);
                        }
                    }
                    if (itemTable.getTrainingGain(usedItemId) > 0) {
                        message = new StringBuffer().append(message).append(" 修炼+").append(itemTable.getTrainingGain(usedItemId)).toString();
                        units[unitIndex].trainingPoints += itemTable.getTrainingGain(usedItemId);
                    }
                    if (itemTable.getAgilityGain(usedItemId) > 0) {
                        if (calcAgility(units, unitIndex) + itemTable.getAgilityGain(usedItemId) >= 100) {
                            message = new StringBuffer().append(message).append(" 身法+").append(100 - units[unitIndex].baseAgility).toString();
                            units[unitIndex].baseAgility += 100 - calcAgility(units, unitIndex);
                        } else {
                            message = new StringBuffer().append(message).append(" 身法+").append(itemTable.getAgilityGain(usedItemId)).toString();
                            units[unitIndex].baseAgility += itemTable.getAgilityGain(usedItemId);
                        }
                    }
                    if (itemTable.getStrengthGain(usedItemId) > 0) {
                        if (calcStrength(units, unitIndex) + itemTable.getStrengthGain(usedItemId) >= 120) {
                            message = new StringBuffer().append(message).append("力道+").append(120 - calcStrength(units, unitIndex)).toString();
                            units[unitIndex].baseStrength += 120 - calcStrength(units, unitIndex);
                        } else {
                            message = new StringBuffer().append(message).append(" 力道+").append(itemTable.getStrengthGain(usedItemId)).toString();
                            units[unitIndex].baseStrength += itemTable.getStrengthGain(usedItemId);
                        }
                    }
                    if (itemTable.getInsightGain(usedItemId) > 0) {
                        if (calcInsight(units, unitIndex) + itemTable.getInsightGain(usedItemId) >= 100) {
                            message = new StringBuffer().append(message).append(" 慧根+").append(100 - units[unitIndex].baseInsight).toString();
                            units[unitIndex].baseInsight += 100 - calcInsight(units, unitIndex);
                        } else {
                            message = new StringBuffer().append(message).append(" 慧根+").append(itemTable.getInsightGain(usedItemId)).toString();
                            units[unitIndex].baseInsight += itemTable.getInsightGain(usedItemId);
                        }
                    }
                }
                units[unitIndex].stateStep = 1;
                messageShown = true;
                break;
            case 1:
                if (units[unitIndex].slots[usedItemSlot].durability <= 0) {
                    message = new StringBuffer().append(itemTable.getItemName(units[unitIndex].slots[usedItemSlot].itemId)).append(" 消失").toString();
                    messageShown = true;
                    removeItem(units, unitIndex, (byte) usedItemSlot);
                }
                units[unitIndex].state = 13;
                units[unitIndex].stateStep = 0;
                break;
            default:
                break;
        }
    }


    /**
     * update passes the enemy array as units and the player array as enemies. On the enemy's turn
     * (odd turnCount) this runs the AI, one enemy at a time. On the player's turn it lets the
     * player inspect enemies and resolves the player's attacks on them.
     */
    void updateEnemyUnits(BoardData[] units, BoardData[] enemies, byte unitCount) {
        for (byte i = 0; i < unitCount; i++) {
            if (turnCount % 2 == 1) {
                // 敌方回合
                switch (units[i].state) {
                    // Waits until the cursor has reached this unit. If a player is still within
                    // range 7, the cursor is then queued toward the chosen cell.
                    case -2:
                        if (busyA == 0 && burnTurns == 0 && busyB == 0 && busyC == 0) {
                            if (hasTargetInRange(i, 7)) {
                                moveTowardTarget(i, units, enemies);
                            }
                            units[i].state = 1;
                            lastTargetY = 0;
                            lastTargetX = 0;
                        }
                        break;

                    case 0:
                        // Only one enemy acts at a time, and selectedUnit holds its id (index +
                        // 30). A unit with no player within a squared distance of 49 just
                        // finishes.
                        if (selectedUnit == -1 && busyA == 0 && busyB == 0 && busyC == 0 && burnTurns == 0) {
                            selectedUnit = (byte) (i + FIRST_ENEMY_ID);
                            if (hasTargetInRange(i, 7)) {
                                computeReachable(i, units);
                                // storeMoveDelta makes the cursor glide to this unit. The AI later
                                // moves the same cursor to its destination.
                                if (units[i].boardCol != cursorX || units[i].boardRow != cursorY) {
                                    storeMoveDelta(units[i].boardCol, units[i].boardRow, cursorX, cursorY);
                                }
                                units[i].state = -2;
                            } else {
                                units[i].state = 14;
                                selectedUnit = -1;
                            }
                        }
                        break;

                    case 1:
                        // 计算路径并开始移动
                        if (busyA == 0 && burnTurns == 0 && busyB == 0 && busyC == 0) {
                            // Plans a path to the cursor cell, then moves the board position and
                            // occupancy there at once. State 2 only animates the sprite from
                            // prevX/prevY.
                            planPath(units, i);
                            units[i].state = 2;

                            occupancy[cursorX][cursorY] = occupancy[units[i].boardCol][units[i].boardRow];
                            if ((units[i].boardCol != cursorX) || (units[i].boardRow != cursorY)) {
                                occupancy[units[i].boardCol][units[i].boardRow] = -1;
                            }

                            pathStepsX = 0;
                            pathStepsY = 0;
                            prevX = units[i].boardCol;
                            prevY = units[i].boardRow;
                            units[i].boardCol = cursorX;
                            units[i].boardRow = cursorY;

                            actionPhase = 0;
                            actionState = 0;
                            stepY = 0;
                            actionIndex = 0;
                            offsetX = 0;
                            offsetY = 0;
                            bestDepth = 0;
                        }
                        break;

                    case 2:
                        // 沿路径逐格移动
                        if (pathStepsY == 0 && pathStepsX == 0) {
                            // bestPath holds direction digits as strings, and bestDepth is reused
                            // as the index of the next step. When the path is used up, or the unit
                            // did not move, the unit attacks if it ended beside its target and
                            // otherwise finishes.
                            if (bestDepth < bestPath.size() && (units[i].boardCol != prevX || units[i].boardRow != prevY)) {
                                switch (Integer.parseInt(bestPath.elementAt(bestDepth).toString())) {
                                    case DIR_UP:
                                        units[i].facing = 0;
                                        --pathStepsY;
                                        break;
                                    case DIR_RIGHT:
                                        units[i].facing = 1;
                                        ++pathStepsX;
                                        break;
                                    case DIR_DOWN:
                                        units[i].facing = 2;
                                        ++pathStepsY;
                                        break;
                                    case DIR_LEFT:
                                        units[i].facing = 3;
                                        --pathStepsX;
                                        break;
                                    default:
                                        break;
                                }
                                bestDepth++;
                            } else {
                                if (units[i].attackAfterMove) {
                                    units[i].state = 5;
                                } else {
                                    units[i].state = 14;
                                    selectedUnit = -1;
                                }
                                if (bestPath != null) {
                                    bestPath.removeAllElements();
                                }
                            }
                        }
                        // 每格分4步移动
                        if (pathStepsY > 0) {
                            // The offsets are not reset between cells, so they add up to the whole
                            // distance from prevX/prevY, where drawUnitWalkingFromStart draws the
                            // sprite. Each cell takes five ticks.
                            if (actionState < 4) {
                                offsetX += 4;
                                actionState++;
                            } else {
                                actionState = 0;
                                pathStepsY--;
                            }
                        } else if (pathStepsX > 0) {
                            if (stepY < 4) {
                                offsetY += 4;
                                stepY++;
                            } else {
                                stepY = 0;
                                pathStepsX--;
                            }
                        } else if (pathStepsY < 0) {
                            if (actionIndex < 4) {
                                offsetX -= 4;
                                actionIndex++;
                            } else {
                                actionIndex = 0;
                                pathStepsY++;
                            }
                        } else if (pathStepsX < 0) {
                            if (actionPhase < 4) {
                                offsetY -= 4;
                                actionPhase++;
                            } else {
                                actionPhase = 0;
                                pathStepsX++;
                            }
                        }
                        break;

                    case 5:
                        // 选择技能并准备攻击，120/121 表示不使用技能
                        enemySkillSlot = chooseSkill(units, i);
                        // Only mp above 0 is checked before choosing. The cost is paid here, and
                        // mp is clamped at 0.
                        if (enemySkillSlot != 120 && enemySkillSlot != 121) {
                            units[i].mp -= skillTable.getManaCost(units[i].skills[enemySkillSlot][0]) * units[i].skills[enemySkillSlot][1];
                            if (units[i].mp < 0) {
                                units[i].mp = 0;
                            }
                        }

                        // Faces the target recorded by moveTowardTarget.
                        units[i].facing = units[i].attackFacing;
                        if (enemySkillSlot != 120 && enemySkillSlot != 121) {
                            markAttackArea(i, units[i].skills[enemySkillSlot][0], units);
                            loadSkillEffect(units[i].skills[enemySkillSlot][0]);
                            usingSkill = true;
                        } else {
                            markAttackArea(i, (byte) 0, units);
                            loadSkillEffect(enemySkillSlot);
                            usingSkill = false;
                        }
                        units[i].state = 6;

                        critChance = calcCriticalChance(units, i);
                        if (randomInRange(0, 100, 0) < critChance) {
                            actionTimer = -10;
                            criticalHit = true;
                        } else {
                            criticalHit = false;
                        }
                        break;

                    case 6:
                        // 攻击动画
                        if (actionTimer < 0) {
                            actionTimer++;
                        } else {
                            if (actionTimer >= actionDuration) {
                                actionTimer = 0;
                                units[i].state = 7;
                            } else {
                                advanceFrame();
                            }
                        }
                        break;

                    case 7:
                        // Same as the player's state 7, but without heals or experience. The
                        // targets are player units in state 0, which resolve in updatePlayerUnits.
                        if (actionTimer == 0) {
                            units[i].knockedOut = false;
                            if (criticalHit)
                                attackPower = calcAttack(units, i) * 2;
                            else
                                attackPower = calcAttack(units, i);

                            if (usingSkill) {
                                attackPower += skillTable.getDamageBonus(units[i].skills[enemySkillSlot][0]) * units[i].skills[enemySkillSlot][1];
                            }

                            if (usingSkill) {
                                hitChance = calcHitRate(units, i) + skillTable.getHitBonus(units[i].skills[enemySkillSlot][0]) * units[i].skills[enemySkillSlot][1];
                            } else {
                                hitChance = calcHitRate(units, i);
                            }

                            // 攻击范围内待命的对方单位进入受击状态
                            for (byte row = 0; row < mapRows; row++) {
                                for (byte col = 0; col < mapCols; col++) {
                                    if (reachable[col][row] == 1 && occupancy[col][row] >= 0 && occupancy[col][row] < FIRST_ENEMY_ID) {
                                        if (enemies[occupancy[col][row]].state == 0) {
                                            enemies[occupancy[col][row]].state = 20;
                                        }
                                    }
                                }
                            }
                        }

                        if (actionTimer < 50) {
                            actionTimer++;
                            if (actionTimer > 15 && !units[i].knockedOut && actionTimer < 44)
                                actionTimer = 45;
                        } else {
                            units[i].state = 13;
                        }
                        break;

                    case 13:
                        for (byte m = 0; m < imageCount; m++) {
                            if (effectImages[m] != null)
                                effectImages[m] = null;
                        }

                        // selectedUnit still holds this unit's id, so subtracting 30 gives i.
                        wearWeapon(units, (byte) (selectedUnit - FIRST_ENEMY_ID));

                        cursorVisible = true;
                        selectedUnit = -1;
                        break;

                    default:
                        break;
                }
            } else {
                // 我方回合
                switch (units[i].state) {
                    // On the player's turn an enemy under the cursor can be selected to view its
                    // move area, stats or items. It takes no action.
                    case 0:
                        if (cursorX == units[i].boardCol && cursorY == units[i].boardRow && (keyState[18] > 0 || keyState[11] > 0) && selectedUnit == -1) {
                            units[i].state = 15;
                            selectedUnit = (byte) (i + FIRST_ENEMY_ID);
                            computeReachable(i, units);
                            hasMoved = false;
                            clearKeyState();
                            cursorVisible = false;
                            menuRow = 0;
                        }
                        break;

                    case 3:
                        if (keyState[1] > 0) {
                            menuRow = 0;
                            units[i].state = 15;
                            clearKeyState();
                        }
                        break;

                    // Stats list: actionCode is the top row of the list, 0 to 11, wrapping at both
                    // ends.
                    case 10:
                        if (keyState[1] > 0) {
                            units[i].state = 15;
                            clearKeyState();
                        }

                        if (keyState[2] > 0 || keyState[8] > 0) {
                            if (actionCode == 0)
                                actionCode = 11;
                            else
                                actionCode--;
                            clearKeyState();
                        }

                        if (keyState[3] > 0 || keyState[14] > 0) {
                            if (actionCode == 11)
                                actionCode = 0;
                            else
                                actionCode++;
                            clearKeyState();
                        }
                        break;

                    case 11:
                        if (keyState[1] > 0) {
                            menuRow = 2;
                            units[i].state = 15;
                            clearKeyState();
                        }

                        // The same item window as handleItemMenu, but without actions.
                        if (keyState[2] > 0 || keyState[8] > 0) {
                            if (actionCode == 0) {
                                if (menuRow == 0) {
                                    menuRow = 6;
                                    actionCode = 3;
                                } else {
                                    menuRow--;
                                }
                            } else {
                                actionCode--;
                            }
                            clearKeyState();
                        }

                        if (keyState[3] > 0 || keyState[14] > 0) {
                            if (actionCode == 3) {
                                if (menuRow == 6) {
                                    menuRow = 0;
                                    actionCode = 0;
                                } else {
                                    menuRow++;
                                }
                            } else {
                                actionCode++;
                            }
                            clearKeyState();
                        }
                        break;

                    case 15:
                        // 单位指令菜单
                        if (keyState[1] > 0) {
                            units[i].state = 0;
                            selectedUnit = -1;
                            cursorVisible = true;
                            clearKeyState();
                        }

                        // Four commands, wrapping 0-3: 0 shows the move area (state 3), 1 stats, 2
                        // items, 3 back.
                        if (keyState[2] > 0 || keyState[8] > 0) {
                            if (menuRow > 0)
                                menuRow--;
                            else
                                menuRow = 3;
                            clearKeyState();
                        }
                        if (keyState[3] > 0 || keyState[14] > 0) {
                            if (menuRow < 3)
                                menuRow++;
                            else
                                menuRow = 0;
                            clearKeyState();
                        }

                        if (keyState[18] > 0 || keyState[0] > 0 || keyState[11] > 0) {
                            switch (menuRow) {
                                case 0:
                                    units[i].state = 3;
                                    break;

                                case 1:
                                    units[i].state = 10;
                                    actionCode = 0;
                                    break;

                                case 2:
                                    actionCode = 0;
                                    menuRow = 0;
                                    units[i].state = 11;
                                    break;

                                case 3:
                                    units[i].state = 0;
                                    selectedUnit = -1;
                                    cursorVisible = true;
                                    break;

                                default:
                                    break;
                            }
                            clearKeyState();
                        }
                        break;

                    case 20:
                        // 受击判定与连击得分
                        if (actionTimer == 1) {
                            // Same hit rule as for player units. The attacker
                            // playerUnits[selectedUnit] earns experience by level gap. A kill of
                            // an enemy at or above its level gives 40, one up to 5 levels below
                            // gives 20, one up to 15 below gives 5, and otherwise 2. A non-lethal
                            // hit gives 25, 10, 5 or 2, and a miss or minimum-damage hit gives 5.
                            // Example: an attacker at level 20 killing a level 17 enemy earns 20.
                            armor = calcDefense(units, i);
                            dodgeChance = calcDodge(units, i);

                            if (criticalHit) {
                                units[i].wasHit = true;
                            } else if ((hitChance - dodgeChance) > 0) {
                                if (randomInRange(0, 100, 0) < hitChance - dodgeChance) {
                                    units[i].wasHit = true;
                                } else {
                                    units[i].wasHit = false;
                                }
                            } else {
                                units[i].wasHit = false;
                            }

                            if (units[i].wasHit) {
                                if (attackPower > armor) {
                                    if ((attackPower - armor) > units[i].hp) {
                                        units[i].hp = 0;
                                        units[i].knockedOut = true;

                                        if (units[i].level >= playerUnits[selectedUnit].level) {
                                            expGain += EXP_TIER1;
                                        } else if (units[i].level >= playerUnits[selectedUnit].level - 5) {
                                            expGain += EXP_TIER2;
                                        } else if (units[i].level >= playerUnits[selectedUnit].level - 15) {
                                            expGain += EXP_TIER3;
                                        } else {
                                            expGain += EXP_TIER4;
                                        }

                                    } else {
                                        units[i].hp -= (attackPower - armor);
                                        if (units[i].level >= playerUnits[selectedUnit].level) {
                                            expGain += 25;
                                        } else if (units[i].level >= playerUnits[selectedUnit].level - 5) {
                                            expGain += 10;
                                        } else if (units[i].level >= playerUnits[selectedUnit].level - 15) {
                                            expGain += EXP_TIER3;
                                        } else {
                                            expGain += EXP_TIER4;
                                        }
                                    }
                                } else {
                                    units[i].hp--;
                                    expGain += EXP_TIER3;
                                }
                            } else {
                                expGain += EXP_TIER3;
                            }
                        }

                        // 受击抖动
                        if (actionTimer >= 1 && actionTimer <= 6 && units[i].wasHit) {
                            if ((actionTimer % 2) == 1) {
                                units[i].shakeOffset = 1;
                            } else {
                                units[i].shakeOffset = -1;
                            }
                        } else {
                            units[i].shakeOffset = 0;
                        }

                        // A defeated enemy blinks until tick 50 and is then removed. Its board id
                        // is index + 30.
                        if (actionTimer >= 20) {
                            if (units[i].hp == 0) {
                                if (actionTimer < 40) {
                                    if (animCounter % 4 < 2)
                                        units[i].visible = true;
                                    else
                                        units[i].visible = false;
                                } else if (actionTimer < 50) {
                                    units[i].visible = !units[i].visible;
                                } else {
                                    units[i].visible = true;
                                    units[i].state = STATE_GONE;
                                    clearOccupancy((byte) (i + FIRST_ENEMY_ID));
                                }
                            } else {
                                units[i].visible = true;
                                units[i].state = 21;
                                units[i].stateStep = 0;
                            }
                        }
                        break;

                    case 21:
                        // continue moves to the next unit. Nothing follows the switch inside the
                        // loop, so it ends the case like break.
                        switch (units[i].stateStep) {
                            case 0:
                                wearHeadgear(units, i);
                                units[i].stateStep = 1;
                                continue;
                            case 1:
                                wearArmor(units, i);
                                units[i].stateStep = 2;
                                continue;
                            case 2:
                                wearFootwear(units, i);
                                units[i].stateStep = 0;
                                units[i].state = 0;
                                continue;
                            default:
                                continue;
                        }

                    default:
                        break;
                }
            }
        }

        // 敌方单位全部行动完毕后切换回合
        if (turnCount % 2 == 1) {
            allUnitsDone = true;
            allEnemiesGone = true;
            for (byte i = 0; i < enemyCount; i++) {
                // The enemy turn ends when every enemy is finished (14) or gone (50).
                if (units[i].state != 14 && units[i].state != STATE_GONE) {
                    allUnitsDone = false;
                }
                if (units[i].state != STATE_GONE) {
                    allEnemiesGone = false;
                }
            }

            if (allUnitsDone) {
                turnCount++;
                if (turnCount % 2 == 1) {
                    message = "敌方第 " + (turnCount / 2 + 1) + " 回合";
                } else {
                    message = "我方第 " + (turnCount / 2 + 1) + " 回合";
                }
                messageShown = true;
                allUnitsDone = false;
                for (byte i = 0; i < enemyCount; i++) {
                    if (units[i].state == 14) {
                        units[i].state = 0;
                    }
                }
            }
        }
    }


    /**
     * When mp is above 0, returns a random skill slot (0-9) among the non-heal skills; ids 37-40
     * are excluded. Otherwise returns 120 (unarmed or a group 3 or 4 weapon) or 121 (other
     * weapons). Those two values are also the effect file ids of a plain attack.
     */
    byte chooseSkill(BoardData[] units, byte index) {
        byte lastUsable = -1;
        byte usableSlots[] = new byte[10];
        byte choice;

        if (units[index].mp > 0) {
            // 随机选择一个可用技能
            for (byte slot = 0; slot < 10; ++slot) {
                if (units[index].skills[slot][0] != -1 && units[index].skills[slot][0] != 37 && units[index].skills[slot][0] != 38 && units[index].skills[slot][0] != 39 && units[index].skills[slot][0] != 40)
                    usableSlots[++lastUsable] = slot;
            }

            // lastUsable is the last filled index, so lastUsable+1 slots are candidates.
            choice = usableSlots[randomInRange(0, lastUsable + 1, 0)];
        } else {
            if (units[index].weaponSlot == -1) {
                choice = 120;
            } else if (itemTable.getItemGroup(units[index].slots[units[index].weaponSlot].itemId) != 3 &&
                    itemTable.getItemGroup(units[index].slots[units[index].weaponSlot].itemId) != 4) {
                choice = 121;
            } else {
                choice = 120;
            }
        }
        return choice;
    }


    /**
     * Depth-first search from the unit to the cursor cell, once per starting direction, keeping
     * the cheapest path in bestPath. bestDepth 100 and bestCost 1000 start as limits no real path
     * reaches.
     */
    private void planPath(BoardData[] units, byte index) {
        if (reachable[cursorX][cursorY] == 1 && occupancy[cursorX][cursorY] != index) {
            if (!(lastTargetX == cursorY && lastTargetY == prevCursorX)) {
                lastTargetX = cursorX;
                lastTargetY = cursorY;
                if (bestPath != null)
                    bestPath.removeAllElements();
                if (currentPath != null)
                    currentPath.removeAllElements();
                pathFound = false;
                bestDepth = 100;
                bestCost = 1000;
                for (byte i = DIR_UP; i <= DIR_LEFT; i++) {
                    searchDepth = 0;
                    pathCost = 0;

                    // searchDepth and pathCost are reset for each start. bestDepth and bestCost
                    // carry over and prune the later searches.
                    searchPath(units[index].boardCol, units[index].boardRow, units[index].moveRange, i);
                }
            }
        }
    }


    /**
     * The slot index is actionCode + menuRow. actionCode is the visible row (0-3) and menuRow the
     * window offset (0-6), covering slots 0-9. Step 0 picks a slot, step 1 picks use/equip, stash,
     * drop or back, and step 2 confirms.
     */
    void handleItemMenu(BoardData[] units, byte index) {
        switch (units[index].stateStep) {
            case 0: {
                // 物品列表
                if (keyState[1] > 0) {
                    units[index].state = 1;
                    menuRow = 4;
                    clearKeyState();
                }

                if (keyState[2] > 0 || keyState[8] > 0) {
                    if (actionCode == 0) {
                        if (menuRow == 0) {
                            menuRow = 6;
                            actionCode = 3;
                        } else
                            menuRow--;
                    } else
                        actionCode--;
                    clearKeyState();
                }

                if (keyState[3] > 0 || keyState[14] > 0) {
                    if (actionCode == 3) {
                        if (menuRow == 6) {
                            menuRow = 0;
                            actionCode = 0;
                        } else
                            menuRow++;
                    } else
                        actionCode++;
                    clearKeyState();
                }

                if ((keyState[0] > 0 || keyState[18] > 0 || keyState[11] > 0) && units[index].slots[actionCode + menuRow].itemId != -1) {
                    units[index].stateStep = 1;
                    itemActionCursor = 0;
                    clearKeyState();
                }
            }
            break;

            case 1: {
                // 物品操作子菜单：使用/装备/卸下、放入行囊、丢弃、返回
                if (keyState[1] > 0) {
                    units[index].stateStep = 0;
                    clearKeyState();
                }

                if (keyState[2] > 0 || keyState[8] > 0) {
                    if (itemActionCursor == 0)
                        itemActionCursor = 3;
                    else
                        itemActionCursor--;
                    clearKeyState();
                }

                if (keyState[3] > 0 || keyState[14] > 0) {
                    if (itemActionCursor == 3)
                        itemActionCursor = 0;
                    else
                        itemActionCursor++;
                    clearKeyState();
                }

                if (keyState[0] > 0 || keyState[18] > 0 || keyState[11] > 0) {

                    switch (itemActionCursor) {
                        case 0:
                            if (itemTable.getItemGroup(units[index].slots[actionCode + menuRow].itemId) == 8) {
                                message = "是否使用 " + itemTable.getItemName(units[index].slots[actionCode + menuRow].itemId);
                                units[index].stateStep = 2;
                            } else if (units[index].slots[actionCode + menuRow].equipState == 2) {
                                message = "是否卸下 " + itemTable.getItemName(units[index].slots[actionCode + menuRow].itemId);
                                units[index].stateStep = 2;
                            } else if (units[index].slots[actionCode + menuRow].equipState == 0) {
                                message = "是否装备 " + itemTable.getItemName(units[index].slots[actionCode + menuRow].itemId);
                                units[index].stateStep = 2;
                            }
                            break;

                        case 1:
                            if (units[index].slots[actionCode + menuRow].equipState != 2) {
                                message = itemTable.getItemName(units[index].slots[actionCode + menuRow].itemId) + " 是否放入行囊";
                                units[index].stateStep = 2;
                            }
                            break;

                        case 2:
                            if (units[index].slots[actionCode + menuRow].equipState != 2) {
                                message = "是否丢弃 " + itemTable.getItemName(units[index].slots[actionCode + menuRow].itemId);
                                units[index].stateStep = 2;
                            }
                            break;

                        case 3:
                            units[index].stateStep = 0;
                            break;

                        default:
                            break;
                    }

                    clearKeyState();
                }
            }
            break;

            case 2: {
                // 确认执行
                if (keyState[0] > 0 || keyState[18] > 0 || keyState[11] > 0) {
                    switch (itemActionCursor) {
                        case 0:
                            if (itemTable.getItemGroup(units[index].slots[actionCode + menuRow].itemId) == 8) {
                                units[index].state = 12;
                                units[index].stateStep = 0;
                                usedItemId = units[index].slots[actionCode + menuRow].itemId;
                                usedItemSlot = actionCode + menuRow;
                                // Durability drops when the item is chosen, and useConsumable
                                // removes the item at 0.
                                units[index].slots[actionCode + menuRow].durability--;
                            } else if (units[index].slots[actionCode + menuRow].equipState == 2) {
                                unequipItem(units, index, (byte) (actionCode + menuRow));
                                units[index].stateStep = 0;
                            } else if (units[index].slots[actionCode + menuRow].equipState == 0) {
                                equipItem(units, index, (byte) (actionCode + menuRow));
                                units[index].stateStep = 0;
                            }
                            break;

                        case 1:
                            // Moves the item to the shared pool. If the pool group is full, the
                            // action menu stays open.
                            if (moveItemToPool(index, (byte) (actionCode + menuRow))) {
                                units[index].stateStep = 0;
                                menuRow = 0;
                                actionCode = 0;
                            } else {
                                message = "仓库已满";
                                messageShown = true;
                                messageOpen = false;
                                units[index].stateStep = 1;
                            }
                            break;

                        case 2:
                            removeItem(units, index, (byte) (actionCode + menuRow));
                            units[index].stateStep = 0;
                            menuRow = 0;
                            actionCode = 0;
                            break;

                        default:
                            break;
                    }

                    clearKeyState();
                }

                if (keyState[1] > 0) {
                    units[index].stateStep = 1;
                    clearKeyState();
                }
            }
            break;

            default:
                break;
        }
    }


    /**
     * Taking an item off lowers current hp and mp by its max bonuses, never below 1. Any group
     * other than 5-7 clears the weapon.
     */
    boolean unequipItem(BoardData[] units, byte index, byte slot) {
        if (itemTable.getMaxHpBonus(units[index].slots[slot].itemId) > 0) {
            units[index].hp -= itemTable.getMaxHpBonus(units[index].slots[slot].itemId);
        }

        if (itemTable.getMaxMpBonus(units[index].slots[slot].itemId) > 0) {
            units[index].mp -= itemTable.getMaxMpBonus(units[index].slots[slot].itemId);
        }

        if (units[index].hp <= 0) {
            units[index].hp = 1;
        }

        if (units[index].mp <= 0) {
            units[index].mp = 1;
        }

        units[index].slots[slot].equipState = 0;

        if (itemTable.getItemGroup(units[index].slots[slot].itemId) == 5)
            units[index].headgearSlot = -1;
        else if (itemTable.getItemGroup(units[index].slots[slot].itemId) == 6)
            units[index].armorSlot = -1;
        else if (itemTable.getItemGroup(units[index].slots[slot].itemId) == 7)
            units[index].footwearSlot = -1;
        else {
            units[index].weaponSlot = -1;
            updateWeaponSprite(units, index, units[index].weaponSlot);
        }
        return true;
    }

    
    /**
     * Equips the slot and unequips whatever held that kind. Groups 5-7 are headgear, armour and
     * footwear; all others count as weapons.
     */
    boolean equipItem(BoardData[] unitList, byte unitIndex, byte slotIndex)
    {
        unitList[unitIndex].slots[slotIndex].equipState=2;
        if (this.itemTable.getItemGroup(unitList[unitIndex].slots[slotIndex].itemId)==5)
        {
            if (unitList[unitIndex].headgearSlot!=-1)
            {
                unitList[unitIndex].slots[unitList[unitIndex].headgearSlot].equipState=0;
            }
            unitList[unitIndex].headgearSlot=slotIndex;
        }
        else
        {
            if (this.itemTable.getItemGroup(unitList[unitIndex].slots[slotIndex].itemId)==6)
            {
                if (unitList[unitIndex].armorSlot!=-1)
                {
                    unitList[unitIndex].slots[unitList[unitIndex].armorSlot].equipState=0;
                }
                unitList[unitIndex].armorSlot=slotIndex;
            }
            else
            {
                if (this.itemTable.getItemGroup(unitList[unitIndex].slots[slotIndex].itemId)==7)
                {
                    if (unitList[unitIndex].footwearSlot!=-1)
                    {
                        unitList[unitIndex].slots[unitList[unitIndex].footwearSlot].equipState=0;
                    }
                    unitList[unitIndex].footwearSlot=slotIndex;
                }
                else
                {
                    if (unitList[unitIndex].weaponSlot!=-1)
                    {
                        unitList[unitIndex].slots[unitList[unitIndex].weaponSlot].equipState=0;
                    }
                    unitList[unitIndex].weaponSlot=slotIndex;
                    updateWeaponSprite(unitList, unitIndex, unitList[unitIndex].weaponSlot);
                }
            }
        }
        return true;
    }

    
    /**
     * Weapon image: group 1 gives 0, group 2 gives 1, group 3 gives 2. No weapon, group 0 or group
     * 4 draw none (-1).
     */
    void updateWeaponSprite(BoardData[] unitList, int unitIndex, int slotIndex)
    {
        if (
                (slotIndex!=-1
                        &&(this.itemTable.getItemGroup(unitList[unitIndex].slots[slotIndex].itemId)==0))
                        ||(slotIndex!=-1
                        &&(this.itemTable.getItemGroup(unitList[unitIndex].slots[slotIndex].itemId)==4))
                        ||(slotIndex==-1)
                )
        {
            unitList[unitIndex].weaponImageIndex=-1;
        }
        else
        {
            if (this.itemTable.getItemGroup(unitList[unitIndex].slots[slotIndex].itemId)==1)
            {
                unitList[unitIndex].weaponImageIndex=0;
            }
            else
            {
                if (this.itemTable.getItemGroup(unitList[unitIndex].slots[slotIndex].itemId)==2)
                {
                    unitList[unitIndex].weaponImageIndex=1;
                }
                else
                {
                    if (this.itemTable.getItemGroup(unitList[unitIndex].slots[slotIndex].itemId)==3)
                    {
                        unitList[unitIndex].weaponImageIndex=2;
                    }
                }
            }
            
        }
        return;
    }

        
    /**
     * Stores the item in the first empty entry of its group in itemSlots (20 per group), keeping
     * its durability and marking it unequipped, then removes it from the unit. Returns false when
     * the group is full.
     */
    boolean moveItemToPool(byte unitIndex, byte slotIndex)
    {
        for (byte i=0; i<20; i++)
            if (itemSlots[this.itemTable.getItemGroup(playerUnits[unitIndex].slots[slotIndex].itemId)][i].itemId==-1)
            {
                itemSlots[this.itemTable.getItemGroup(playerUnits[unitIndex].slots[slotIndex].itemId)][i].itemId = playerUnits[unitIndex].slots[slotIndex].itemId;
                itemSlots[this.itemTable.getItemGroup(playerUnits[unitIndex].slots[slotIndex].itemId)][i].durability = playerUnits[unitIndex].slots[slotIndex].durability;
                itemSlots[this.itemTable.getItemGroup(playerUnits[unitIndex].slots[slotIndex].itemId)][i].equipState = 0;
                this.removeItem(playerUnits, unitIndex, slotIndex);
                return true;
            }
        return false;
    }

    
    /**
     * Shifts the slots after slotIndex up by one, moving the equipment pointers with them, and
     * stops after copying the first empty slot. Example: removing slot 1 of [A,B,C,empty] gives
     * [A,C,empty,empty], and a pointer at 2 becomes 1. The removed slot's own pointer is left for
     * the caller.
     */
    boolean removeItem(BoardData[] unitList, byte unitIndex, byte slotIndex)
    {
        for (byte i=slotIndex; i<10; i++)
        {
            if(i==9)
            {
                unitList[unitIndex].slots[i].itemId=-1;
                unitList[unitIndex].slots[i].durability=0;
                unitList[unitIndex].slots[i].equipState = 0;
                break;
            }
            unitList[unitIndex].slots[i].itemId=unitList[unitIndex].slots[i+1].itemId;
            unitList[unitIndex].slots[i].durability=unitList[unitIndex].slots[i+1].durability;
            unitList[unitIndex].slots[i].equipState=unitList[unitIndex].slots[i+1].equipState;
            if(unitList[unitIndex].weaponSlot==i+1)
            {
                unitList[unitIndex].weaponSlot=i;
            }
            else if(unitList[unitIndex].armorSlot==i+1)
            {
                unitList[unitIndex].armorSlot=i;
            }
            else if(unitList[unitIndex].headgearSlot==i+1)
            {
                unitList[unitIndex].headgearSlot=i;
            }
            else if(unitList[unitIndex].footwearSlot==i+1)
            {
                unitList[unitIndex].footwearSlot=i;
            }
            if(unitList[unitIndex].slots[i].itemId==-1)
                break;
        }
        return true;
    }

    
    /**
     * actionCode is the top row of the 15-stat list shown four at a time. It wraps from 0 to 11.
     */
    void handleStatsMenu(BoardData[] unitList, byte unitIndex)
    {
        if(this.keyState[1]>0)
        {
            unitList[unitIndex].state= 1;
            this.clearKeyState();
        }
        if(this.keyState[2]>0||this.keyState[8]>0)
        {
            if(this.actionCode==0)
            {
                this.actionCode=11;
            }
            else
            {
                this.actionCode--;
            }
            this.clearKeyState();
        }
        if(this.keyState[3]>0||this.keyState[14]>0)
        {
            if(this.actionCode==11)
            {
                this.actionCode=0;
            }
            else
            {
                this.actionCode++;
            }
            this.clearKeyState();
        }
    }

    
    /**
     * AI destination. It picks the nearest player in state 0 by squared distance, then the
     * target's free neighbour closest to this unit, then the reachable free cell closest to that
     * neighbour. The difference is queued on the cursor counters (busyC right, burnTurns left,
     * busyA down, busyB up) for updateMovement. If the unit can stand on the neighbour, it attacks
     * after moving, facing the target.
     */
    void moveTowardTarget(byte selfIdx,BoardData[] selfList,BoardData[] targetList) 
    {
        byte targetIdx=-1;
        int targetDist=999;
        int a=0;
        while(a<this.playerCount)
          {
                a++;
                int dist=(targetList[a-1].boardCol-selfList[selfIdx].boardCol)*(targetList[a-1].boardCol-selfList[selfIdx].boardCol)+(targetList[a-1].boardRow-selfList[selfIdx].boardRow)*(targetList[a-1].boardRow-selfList[selfIdx].boardRow);
                if(targetDist>dist && (this.playerUnits[a-1].state!=-1) && this.playerUnits[a-1].state==0)
                {
                    targetDist=dist;
                    targetIdx=(byte)(a-1);
                }
            }
        if(targetIdx!=-1)
        {
            int stepDist=9999;
            byte bestX=selfList[selfIdx].boardCol, bestY=selfList[selfIdx].boardRow;
            byte destX=targetList[targetIdx].boardCol, destY=targetList[targetIdx].boardRow;
            // pick the free tile next to the target that is closest to this unit
            if(targetList[targetIdx].boardCol-1>0&&occupancy[targetList[targetIdx].boardCol-1][targetList[targetIdx].boardRow]==-1)
            {
                int testStep = ((selfList[selfIdx].boardCol-(targetList[targetIdx].boardCol-1))*(selfList[selfIdx].boardCol-(targetList[targetIdx].boardCol-1))
                        +(selfList[selfIdx].boardRow-targetList[targetIdx].boardRow)*(selfList[selfIdx].boardRow-targetList[targetIdx].boardRow));
                if(testStep<stepDist)
                {
                    stepDist = testStep;
                    destX    = (byte)(targetList[targetIdx].boardCol-1);
                    destY    = targetList[targetIdx].boardRow;
                }
            }
            if(targetList[targetIdx].boardCol+1<this.mapCols&&occupancy[targetList[targetIdx].boardCol+1][targetList[targetIdx].boardRow]==-1)
            {
                int testStep = ((selfList[selfIdx].boardCol-(targetList[targetIdx].boardCol+1))*(selfList[selfIdx].boardCol-(targetList[targetIdx].boardCol+1))
                        +(selfList[selfIdx].boardRow-targetList[targetIdx].boardRow)*(selfList[selfIdx].boardRow-targetList[targetIdx].boardRow));
                if(testStep<stepDist)
                {
                    stepDist = testStep;
                    destX    = (byte)(targetList[targetIdx].boardCol+1);
                    destY    = targetList[targetIdx].boardRow;
                }
            }
            if(targetList[targetIdx].boardRow-1>0&&occupancy[targetList[targetIdx].boardCol][targetList[targetIdx].boardRow-1]==-1)
            {
                int testStep = ((selfList[selfIdx].boardCol-targetList[targetIdx].boardCol)*(selfList[selfIdx].boardCol-targetList[targetIdx].boardCol)
                        +(selfList[selfIdx].boardRow-(targetList[targetIdx].boardRow-1))*(selfList[selfIdx].boardRow-(targetList[targetIdx].boardRow-1)));
                if(testStep<stepDist)
                {
                    stepDist = testStep;
                    destX    = targetList[targetIdx].boardCol;
                    destY    = (byte)(targetList[targetIdx].boardRow-1);
                }
            }
            if(targetList[targetIdx].boardRow+1<this.mapRows&&occupancy[targetList[targetIdx].boardCol][targetList[targetIdx].boardRow+1]==-1)
            {
                int testStep = ((selfList[selfIdx].boardCol-targetList[targetIdx].boardCol)*(selfList[selfIdx].boardCol-targetList[targetIdx].boardCol)
                        +(selfList[selfIdx].boardRow-(targetList[targetIdx].boardRow+1))*(selfList[selfIdx].boardRow-(targetList[targetIdx].boardRow+1)));
                if(testStep<stepDist)
                {
                    testStep = stepDist;
                    destX    = targetList[targetIdx].boardCol;
                    destY    = (byte)(targetList[targetIdx].boardRow+1);
                }
            }
            // then the reachable free tile closest to that destination
            int bestDist = 9999;
            for(byte tx = 0; tx<this.mapCols; tx++)
                for(byte ty = 0; ty<this.mapRows; ty++)
                    if ( this.reachable[tx][ty] == 1&& occupancy[tx][ty]==-1
                            && ((tx-destX)*(tx-destX)+(ty-destY)*(ty-destY)) < bestDist)
                    {
                        bestDist = (tx-destX)*(tx-destX)+(ty-destY)*(ty-destY);
                        bestX    = tx;
                        bestY    = ty;
                    }    
            if((selfList[selfIdx].boardCol-bestX)<0)
            {
                this.busyC+=(-selfList[selfIdx].boardCol+bestX);
            }
            else
            {
                this.burnTurns+=(selfList[selfIdx].boardCol-bestX);
            }
            if((selfList[selfIdx].boardRow-bestY)<0)
            {
                this.busyA+=(-selfList[selfIdx].boardRow+bestY);
            }
            else
            {
                this.busyB+=(selfList[selfIdx].boardRow-bestY);
            }
            
            
            if (bestX==destX && bestY==destY)
            {
                selfList[selfIdx].attackAfterMove = true;
                if(targetList[targetIdx].boardCol>bestX)
                    selfList[selfIdx].attackFacing = 1;
                else if(targetList[targetIdx].boardCol<bestX)
                    selfList[selfIdx].attackFacing = 3;
                else if(targetList[targetIdx].boardRow>bestY)
                    selfList[selfIdx].attackFacing = 2;
                else
                    selfList[selfIdx].attackFacing = 0;
                    
            }
            else
            {
                selfList[selfIdx].attackAfterMove = false;
            }
        }
        else
        {
            selfList[selfIdx].attackAfterMove = false;
        }
    }

    
    /**
     * True when the nearest player not in state -1 or 50 is within range by straight-line
     * distance. With range 7, dx 4 and dy 5 give 41, which is within 49; dx 5 and dy 5 give 50,
     * which is not. If every player is gone, index 0 is checked.
     */
    boolean hasTargetInRange(byte enemyIndex,int range)
    {
        byte targetIdx=0;
        int targetDist=999;
        int a=0;
        while(a<this.playerCount)
         {
                a++;
                int dist=(this.playerUnits[a-1].boardCol-enemyUnits[enemyIndex].boardCol)*(this.playerUnits[a-1].boardCol-enemyUnits[enemyIndex].boardCol)+(this.playerUnits[a-1].boardRow-enemyUnits[enemyIndex].boardRow)*(this.playerUnits[a-1].boardRow-enemyUnits[enemyIndex].boardRow);
                if(targetDist>dist&&(this.playerUnits[a-1].state!=-1)&&(this.playerUnits[a-1].state!=STATE_GONE))
                {
                    targetDist=dist;
                    targetIdx=(byte)(a-1);
                }
            }
        if((((this.playerUnits[targetIdx].boardCol-enemyUnits[enemyIndex].boardCol)*(this.playerUnits[targetIdx].boardCol-enemyUnits[enemyIndex].boardCol)+(this.playerUnits[targetIdx].boardRow-enemyUnits[enemyIndex].boardRow)*(this.playerUnits[targetIdx].boardRow-enemyUnits[enemyIndex].boardRow))<=range*range))
                return true;
        else
            return false;
    }

 
    /**
     * Clears every occupancy entry holding the given id, either a player index or an enemy index +
     * 30.
     */
    void clearOccupancy(byte occupantId)
    {
        for(byte col = 0; col < this.mapCols; col++)
            for(byte row = 0; row < this.mapRows; row++)
                if( occupancy[col][row] == occupantId)
                    occupancy[col][row] = -1;
    }

    
    /**
     * Rolls a percent chance for each gain, rolling again until the value differs from the
     * previous one. actionCode is used as scratch and keeps the last roll. hp and mp gain 5 at 80%
     * while the max is below 995. Strength, insight and agility gain 1 at 75%, and constitution 1
     * at 60%, while below 116. Training gains 1 at 75%. Lightness gains 1 only at levels 30, 60
     * and 90. The gain fields are added to, so they must be zeroed beforehand.
     */
    void rollLevelUpGains(BoardData[] unitList, byte unitIndex)
    {
        byte previousRoll = this.actionCode = (byte)randomInRange(0, 100, this.actionCode);
        if(previousRoll<80&&calcMaxHp(unitList,unitIndex)<995)
            this.hpGain+=5;
        while(previousRoll==this.actionCode)
            this.actionCode=(byte)randomInRange(0, 100, this.actionCode);
        if(this.actionCode<80&&calcMaxMp(unitList,unitIndex)<995)
            this.mpGain+=5;
        previousRoll=this.actionCode;
        while(previousRoll==this.actionCode)
            this.actionCode=(byte)randomInRange(0, 100, this.actionCode);
        if(this.actionCode<75&&calcStrength(unitList,unitIndex)<116)
            this.strengthGain++;
        previousRoll=this.actionCode;
        while(previousRoll==this.actionCode)
            this.actionCode=(byte)randomInRange(0, 100, this.actionCode);
        if(this.actionCode<75&&calcInsight(unitList,unitIndex)<116)
            this.insightGain++;
        previousRoll=this.actionCode;
        while(previousRoll==this.actionCode)
            this.actionCode=(byte)randomInRange(0, 100, this.actionCode);
        if(this.actionCode<60&&calcConstitution(unitList,unitIndex)<116)
            this.constitutionGain++;
        previousRoll=this.actionCode;
        while(previousRoll==this.actionCode)
            this.actionCode=(byte)randomInRange(0, 100, this.actionCode);
        if(this.actionCode<75&&calcAgility(unitList,unitIndex)<116)
            this.agilityGain++;
        previousRoll=this.actionCode;
        while(previousRoll==this.actionCode)
            this.actionCode=(byte)randomInRange(0, 100, this.actionCode);
        
        if(this.actionCode<75)
            this.trainingGain++;
        
        if(unitList[unitIndex].level==30 ||unitList[unitIndex].level==60||unitList[unitIndex].level==90)
            this.lightnessGain++;
        
        return;
    }

    
    void updateView()
    {//si Xb!=Xc||Yb!=Yc (Xc,Yc cursor actual, Xb,Yb cursor antes de ser movido)...
        if(this.cursorVisible)
        {
            updateMovement();
        }
        
        if (cursorY!=prevCursorY || cursorX!=prevCursorX)
        {//redraw view
            scrollView(cursorY, cursorX, prevCursorY, prevCursorX);
            prevCursorY= cursorY;
            prevCursorX= cursorX;
            scrollOffsetX = 0;
            scrollOffsetY = 0;
        }
    }

    
    // draws only the tile strips uncovered by moving from (oldCenterX,oldCenterY) to (centerX,centerY)
    private void scrollView(byte centerY, byte centerX, byte oldCenterY, byte oldCenterX)
    {
        // Directions 4 to 7 are diagonal moves. 0 to 3 match DIR_UP to DIR_LEFT, and -1 means the
        // cell did not change.
        int direction = -1;
        if ((centerX-oldCenterX)<0 && (centerY-oldCenterY)<0)//<.
            direction = 4;
        else if ((centerX-oldCenterX)>0 && (centerY-oldCenterY)<0)//.<
            direction = 5;
        else if ((centerX-oldCenterX)<0 && (centerY-oldCenterY)>0)//>.
            direction = 6;
        else if ((centerX-oldCenterX)>0 && (centerY-oldCenterY)>0)//.>
            direction = 7;
        else
            direction = -1;
        switch(direction)
        {
            case 4:
                // The column strip runs first and shifts scrollX, so the row strip after it lines
                // up with the new seam. The column is drawn around the row held before the
                // vertical step (centerY plus or minus 1).
                drawColumnLeft(this.backGraphics,  centerX,(byte)(centerY + 1) );
                drawRowUp(this.backGraphics,  centerX,centerY );
            break;
	    
            case 5:
                drawColumnRight(this.backGraphics,  centerX,(byte)(centerY + 1) );
                drawRowUp(this.backGraphics,  centerX,centerY );
            break;
	    
            case 6:
                drawColumnLeft(this.backGraphics,  centerX,(byte)(centerY - 1) );
                drawRowDown(this.backGraphics,  centerX,centerY );
            break;
	    
            case 7:
                drawColumnRight(this.backGraphics,  centerX,(byte)(centerY - 1) );
                drawRowDown(this.backGraphics,  centerX,centerY );
            break;
        }
        
        if (direction<4||direction>7)
        {
            if ((centerX-oldCenterX)>0)
            direction=1;
            else if ((centerX-oldCenterX)<0)
            direction=3;
            else if ((centerY-oldCenterY)>0)
            direction=2;
            else if ((centerY-oldCenterY)<0)
            direction=0;
            else
            direction=-1;
            switch(direction)
            {
                case 0:
                    drawRowUp(this.backGraphics,  centerX,centerY );
                break;
                
                case 1:
                    drawColumnRight(this.backGraphics,  centerX,centerY );
                break;
                
                case 2:
                    drawRowDown(this.backGraphics,  centerX,centerY );
                break;
                
                case 3:
                    drawColumnLeft(this.backGraphics,  centerX,centerY );
                break;
            }
        }
    }

    
    /**
     * Writes the map column entering on the right into buffer column scrollX, which held the
     * column leaving on the left, then advances scrollX. The buffer is a ring: buffer column
     * scrollX holds the leftmost map column shown, and buffer row scrollY the topmost.
     */
    private void drawColumnRight(Graphics g, byte centerX, byte centerY)
    {
        int rowsAbove;
        // rowsAbove is how many map rows the buffer's top row lies above centerY. Mid-map it is
        // halfViewRows+1. Near the top the buffer starts at map row 0, and near the bottom it ends
        // at the last map row. Example: halfViewRows 4 and centerY 10 give rowsAbove 5, so the
        // strip starts at map row 5.
        if(centerY > 0 && centerY <= halfViewRows)
            rowsAbove = centerY;
        else if(centerY < this.mapRows && centerY >= this.mapRows - this.halfViewRows - 1)
            rowsAbove = centerY - this.mapRows + MainCanvas.rowCount;
        else
            rowsAbove = this.halfViewRows + 1;
        
        int k = 0;
        // Buffer rows from scrollY down take the map rows in order. The second loop wraps to
        // buffer rows 0 to scrollY-1 for the rest.
        for(byte y = scrollY; y < MainCanvas.rowCount; y++)
        {
            drawTile(g, 16*scrollX, 16*y, this.mapTerrain[centerX+this.halfViewCols+1][centerY-rowsAbove+k], centerX+this.halfViewCols+1, centerY-rowsAbove+k);
            drawOverlayTile(g, 16*scrollX, 16*y, this.mapOverlay[centerX+this.halfViewCols+1][centerY-rowsAbove+k], centerX+this.halfViewCols+1, centerY-rowsAbove+k);
            k++;
        }
        for(byte y = 0; y<scrollY; y++)
        {
            drawTile(g, 16*scrollX, 16*y, this.mapTerrain[centerX+this.halfViewCols+1][centerY-rowsAbove+k], centerX+this.halfViewCols+1, centerY-rowsAbove+k);
            drawOverlayTile(g, 16*scrollX, 16*y, this.mapOverlay[centerX+this.halfViewCols+1][centerY-rowsAbove+k], centerX+this.halfViewCols+1, centerY-rowsAbove+k);
            k++;
        }
        // Wraps from the last buffer column back to 0.
        if(scrollX>MainCanvas.columnCount-2)
            scrollX=0;
        else
            scrollX++;
        return;
    }

    
    /**
     * Writes the map column entering on the left into the buffer column before scrollX. When
     * scrollX is 0 that is the last column. Stepping scrollX back then makes that column the new
     * leftmost.
     */
    private void drawColumnLeft(Graphics g, byte centerX, byte centerY)
    {
        int rowsAbove;
        if(centerY > 0 && centerY <= this.halfViewRows)
            rowsAbove = centerY;
        else if(centerY < this.mapRows && centerY >= this.mapRows - this.halfViewRows - 1)
            rowsAbove = centerY - this.mapRows + MainCanvas.rowCount;
        else
            rowsAbove = this.halfViewRows + 1;
        
        int k = 0;
        for(byte y = scrollY; y < MainCanvas.rowCount; y++)
        {
            if( this.scrollX==0)
            {
                drawTile(g, 16*(MainCanvas.columnCount-1), 16*y, this.mapTerrain[centerX-this.halfViewCols-1][centerY-rowsAbove+k], centerX-this.halfViewCols-1, centerY-rowsAbove+k);
                drawOverlayTile(g, 16*(MainCanvas.columnCount-1), 16*y, this.mapOverlay[centerX-this.halfViewCols-1][centerY-rowsAbove+k], centerX-this.halfViewCols-1, centerY-rowsAbove+k);
            }
            else
            {
                drawTile(g, 16*(scrollX-1), 16*y, this.mapTerrain[centerX-this.halfViewCols-1][centerY-rowsAbove+k], centerX-this.halfViewCols-1, centerY-rowsAbove+k);
                drawOverlayTile(g, 16*(scrollX-1), 16*y, this.mapOverlay[centerX-this.halfViewCols-1][centerY-rowsAbove+k], centerX-this.halfViewCols-1, centerY-rowsAbove+k);
            }
            k++;
        }
        for(byte y = 0; y<scrollY; y++)
        {
            if( this.scrollX==0 )
            {
                drawTile(g, 16*(MainCanvas.columnCount-1), 16*y, this.mapTerrain[centerX-this.halfViewCols-1][centerY-rowsAbove+k], centerX-this.halfViewCols-1, centerY-rowsAbove+k);
                drawOverlayTile(g, 16*(MainCanvas.columnCount-1), 16*y, this.mapOverlay[centerX-this.halfViewCols-1][centerY-rowsAbove+k], centerX-this.halfViewCols-1, centerY-rowsAbove+k);
            }
            else
            {
                drawTile(g, 16*(scrollX-1), 16*y, this.mapTerrain[centerX-this.halfViewCols-1][centerY-rowsAbove+k], centerX-this.halfViewCols-1, centerY-rowsAbove+k);
                drawOverlayTile(g, 16*(scrollX-1), 16*y, this.mapOverlay[centerX-this.halfViewCols-1][centerY-rowsAbove+k], centerX-this.halfViewCols-1, centerY-rowsAbove+k);
            }
            k++;
        }
        if(scrollX<1)
            scrollX=(byte)(MainCanvas.columnCount-1);
        else
            scrollX--;
        return;
    }

    
    /**
     * Writes the map row entering at the top into the buffer row before scrollY, wrapping to the
     * last row when scrollY is 0, then steps scrollY back. colsLeft plays the same role as
     * rowsAbove in the column strips.
     */
    private void drawRowUp(Graphics g, byte centerX, byte centerY)
    {//dibuja solo lo que esta en esa fila
        int colsLeft;
        if(centerX > 0 && centerX <= this.halfViewCols)
            colsLeft = centerX;
        else if(centerX < this.mapCols && centerX >= this.mapCols - halfViewCols - 1)
            colsLeft = centerX - this.mapCols + MainCanvas.columnCount;
        else
            colsLeft = this.halfViewCols + 1;
        
        int k = 0;
        for(byte x = scrollX; x < MainCanvas.columnCount; x++)
        {
            if(scrollY==0)
            {
                drawTile(g,x*16 , (MainCanvas.rowCount-1)*16, this.mapTerrain[centerX-colsLeft+k][centerY-this.halfViewRows-1], centerX-colsLeft+k, centerY-this.halfViewRows-1);
                drawOverlayTile(g,x*16 , (MainCanvas.rowCount-1)*16, this.mapOverlay[centerX-colsLeft+k][centerY-this.halfViewRows-1], centerX-colsLeft+k, centerY-this.halfViewRows-1);
            }
            else
            {
                drawTile(g,x*16 , (scrollY-1)*16, this.mapTerrain[centerX-colsLeft+k][centerY-this.halfViewRows-1], centerX-colsLeft+k, centerY-this.halfViewRows-1);
                drawOverlayTile(g,x*16 , (scrollY-1)*16, this.mapOverlay[centerX-colsLeft+k][centerY-this.halfViewRows-1], centerX-colsLeft+k, centerY-this.halfViewRows-1);
            }
            k++;
        }
        
        for(byte x = 0; x<scrollX; x++)
        {
            if(scrollY==0)
            {
                drawTile(g,x*16 , (MainCanvas.rowCount-1)*16, this.mapTerrain[centerX-colsLeft+k][centerY-this.halfViewRows-1], centerX-colsLeft+k, centerY-this.halfViewRows-1);
                drawOverlayTile(g,x*16 , (MainCanvas.rowCount-1)*16, this.mapOverlay[centerX-colsLeft+k][centerY-this.halfViewRows-1], centerX-colsLeft+k, centerY-this.halfViewRows-1);
            }
            else
            {
                drawTile(g,x*16 , (scrollY-1)*16, this.mapTerrain[centerX-colsLeft+k][centerY-this.halfViewRows-1], centerX-colsLeft+k, centerY-this.halfViewRows-1);
                drawOverlayTile(g,x*16 , (scrollY-1)*16, this.mapOverlay[centerX-colsLeft+k][centerY-this.halfViewRows-1], centerX-colsLeft+k, centerY-this.halfViewRows-1);
            }
            k++;
        }
        if(scrollY<1)
            scrollY=(byte)(MainCanvas.rowCount-1);
        else
            scrollY--;
        return;
    }

    
    /**
     * Writes the map row entering at the bottom into buffer row scrollY, which held the row
     * leaving at the top, then advances scrollY with wrap-around.
     */
    private void drawRowDown(Graphics g, byte centerX, byte centerY)
    {
        int colsLeft;
        if(centerX > 0 && centerX <= this.halfViewCols)
            colsLeft = centerX;
        else if(centerX < this.mapCols && centerX >= this.mapCols - halfViewCols - 1)
            colsLeft = centerX - this.mapCols + MainCanvas.columnCount;
        else
            colsLeft = this.halfViewCols + 1;

        int k=0;
        for(byte x = scrollX; x < MainCanvas.columnCount; x++)
        {
            drawTile(g,x*16 , scrollY*16, this.mapTerrain[centerX-colsLeft+k][centerY+this.halfViewRows+1], centerX-colsLeft+k, centerY+halfViewRows+1);
            drawOverlayTile(g,x*16 , scrollY*16, this.mapOverlay[centerX-colsLeft+k][centerY+this.halfViewRows+1], centerX-colsLeft+k, centerY+halfViewRows+1);
            k++;
        } 
        for(byte x = 0; x<scrollX; x++)
        {
            drawTile(g,x*16 , scrollY*16, this.mapTerrain[centerX-colsLeft+k][centerY+this.halfViewRows+1], centerX-colsLeft+k, centerY+this.halfViewRows+1);
            drawOverlayTile(g,x*16 , scrollY*16, this.mapOverlay[centerX-colsLeft+k][centerY+this.halfViewRows+1], centerX-colsLeft+k, centerY+halfViewRows+1);
            k++;
        }
        if(scrollY>MainCanvas.rowCount-2)
            scrollY=0;
        else
            scrollY++;
        return;
    }

    
    /**
     * Frame 99 marks an empty cell. x_map and y_map pick the sheet through mapTerrainImage. That
     * sheet's flag in mapImageUsed must be set, or the sheet was never loaded.
     */
    private void drawTile(Graphics g, int x, int y, int frame, int x_map, int y_map)
    {
        if(frame!=99)
        {
            GameMidlet.drawSpriteFrame(g, this.mapImages[this.mapTerrainImage[x_map][y_map]], x, y, 16, 16, frame);
        }
        
    }

    
    /**
     * Same as drawTile for the overlay layer, with the sheet taken from mapOverlayImage.
     */
    private void drawOverlayTile(Graphics g, int x, int y, int frame, int x_map, int y_map)
    {
        if(frame!=99)
        {
            GameMidlet.drawSpriteFrame(g, this.mapImages[this.mapOverlayImage[x_map][y_map]], x, y, 16, 16, frame);
        }
    }
 
    
    // redraws the whole visible map around (x,y), clamped to the map borders
    private void redrawView(byte centerY, byte centerX)
    {
        // Clamps the centre so the buffer never reads outside the map. With halfViewRows 4 and
        // mapRows 20 the centre row stays within 5 to 14. The buffer then starts halfViewRows+1
        // rows above the centre, so at the lowest centre it starts at map row 0.
        if(centerY < this.halfViewRows + 1)
            centerY = (byte)(this .halfViewRows+1);
        if(centerY > this.mapRows - this.halfViewRows - 2)
            centerY = (byte)(this.mapRows - this.halfViewRows - 2);
        if(centerX < this.halfViewCols + 1)
            centerX = (byte)(this.halfViewCols + 1);
        if(centerX > this.mapCols - this.halfViewCols - 2)
            centerX = (byte)(this.mapCols - this.halfViewCols - 2);
        
        backGraphics.setClip(0, 0, 16*MainCanvas.columnCount, 16*MainCanvas.rowCount);
        for(byte xs=0;xs<MainCanvas.columnCount;xs++)
            for(byte ys=0;ys< MainCanvas.rowCount;ys++)
            {
                drawTile(backGraphics, 16*xs, 16*ys, this.mapTerrain[centerX-this.halfViewCols+xs-1][centerY-this.halfViewRows+ys-1],centerX-this.halfViewCols+xs-1,centerY-this.halfViewRows+ys-1);
                drawOverlayTile(backGraphics, 16*xs, 16*ys, this.mapOverlay[centerX-this.halfViewCols+xs-1][centerY-this.halfViewRows+ys-1],centerX-this.halfViewCols+xs-1,centerY-this.halfViewRows+ys-1);
                backGraphics.setClip(0, 0, 16*MainCanvas.columnCount, 16*MainCanvas.rowCount);
            }
    }
	
	
	/**
	 * The buffer is a ring with its seam at (scrollX, scrollY), so it is drawn in up to four
	 * clipped pieces that move the seam to the screen edge. Example: columnCount 13 and scrollX 3
	 * draw buffer columns 3 to 12 first, then columns 0 to 2 after them. The -16 shift keeps the
	 * buffer's first column and row off screen. scrollOffsetX and scrollOffsetY add the glide of a
	 * scroll step in progress.
	 */
	void paintMap(Graphics g){
		g.setColor(COLOR_BLACK);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);		
		
		// the background wraps around, so it is drawn in up to four clipped pieces
		if(scrollX==0&&scrollY==0){
			g.drawImage(backImage,-16+scrollOffsetX+MainCanvas.offsetX,-16+ scrollOffsetY, 0);
	    }else if(scrollX==0){
	    	drawTiledImage(g, -16+scrollOffsetX+MainCanvas.offsetX, -16+scrollOffsetY, (MainCanvas.columnCount)*16, (MainCanvas.rowCount-scrollY)*16, 0, -16*scrollY);	  
	    	drawTiledImage(g, -16+scrollOffsetX+MainCanvas.offsetX, -16+scrollOffsetY+(MainCanvas.rowCount-scrollY)*16, (MainCanvas.columnCount)*16, scrollY*16,0,0);
	    }else if(scrollY==0){
	    	drawTiledImage(g, -16+scrollOffsetX+MainCanvas.offsetX, -16+scrollOffsetY, (MainCanvas.columnCount-scrollX)*16, (MainCanvas.rowCount)*16,-16*scrollX,0);
	    	drawTiledImage(g, -16+scrollOffsetX+(MainCanvas.columnCount-scrollX)*16+MainCanvas.offsetX, -16+scrollOffsetY, scrollX*16, (MainCanvas.rowCount)*16,0,0);
	    	}else{	    			    		
	    	drawTiledImage(g, -16+scrollOffsetX+MainCanvas.offsetX, -16+scrollOffsetY, (MainCanvas.columnCount-scrollX)*16, (MainCanvas.rowCount-scrollY)*16, -16*scrollX, -16*scrollY);	  
	    	drawTiledImage(g, -16+scrollOffsetX+(MainCanvas.columnCount-scrollX)*16+MainCanvas.offsetX, -16+scrollOffsetY+(MainCanvas.rowCount-scrollY)*16, scrollX*16, scrollY*16,0,0);
	    	drawTiledImage(g, -16+scrollOffsetX+(MainCanvas.columnCount-scrollX)*16+MainCanvas.offsetX, -16+scrollOffsetY, scrollX*16, (MainCanvas.rowCount-scrollY)*16,0,-16*scrollY);	  
	    	drawTiledImage(g, -16+scrollOffsetX+MainCanvas.offsetX, -16+scrollOffsetY+(MainCanvas.rowCount-scrollY)*16, (MainCanvas.columnCount-scrollX)*16, scrollY*16,-16*scrollX,0);
	    	}		
	}

	  /**
	   * Draws backImage shifted by (offX, offY) inside the clip rectangle, then resets the clip to
	   * the full screen.
	   */
	  private void drawTiledImage(Graphics g, int x, int y, int w, int h, int offX, int offY) {
	        g.setClip(x, y, w, h);
	        g.drawImage(backImage, x + offX, y + offY, 0);
	        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	    }
	
	  
	  /**
	   * While the selected unit walks or picks a cell (states 2 and 3), its reachable cells are
	   * shaded first. Two passes then go over the board row by row, so lower rows overlap upper
	   * ones. The first pass draws idle units; the second draws hit and heal effects and then the
	   * selected unit on top.
	   */
	  private void drawUnits(Graphics g, BoardData[] players, BoardData[] enemies) {					
		  if(selectedUnit!=-1){
			  byte kind;
			  // unit ids from 30 on index the second array
				if(selectedUnit<FIRST_ENEMY_ID){
					kind=players[selectedUnit].state;
				}else{
					kind=enemies[selectedUnit-FIRST_ENEMY_ID].state;}	
				switch(kind){
				case 2:	case 3:	
					for (byte i=0;i<mapCols;i++){
						for (byte j=0;j<mapRows;j++){
			    			if(reachable[i][j]==1){			    																	
								drawCellImage(g, moveIcon, j, i);}
							}	
		    		}															
				break;
			}}
		for(byte j=0;j<mapRows;j++){
			for(byte i=0;i<mapCols;i++){						
				if(occupancy[i][j] >= 0&&occupancy[i][j] != selectedUnit){
					if(occupancy[i][j]>=FIRST_ENEMY_ID){
						drawUnitBase(g, enemies , (byte) (occupancy[i][j]-FIRST_ENEMY_ID));
					}else{			
						drawUnitBase(g, players , occupancy[i][j]);}
					};
		    	}};				
		for(byte j=0;j<mapRows;j++){
			for(byte i=0;i<mapCols;i++){						
				if(occupancy[i][j] >= 0&&occupancy[i][j] != selectedUnit){
					if(occupancy[i][j]>=FIRST_ENEMY_ID){
						drawUnitBars(g, enemies , (byte) (occupancy[i][j]-FIRST_ENEMY_ID));					
					}else{			
						drawUnitBars(g, players , occupancy[i][j]);
					}}else{
						if(occupancy[i][j] == selectedUnit&&selectedUnit!=-1){																
							if(selectedUnit>=FIRST_ENEMY_ID){
								drawUnit(g, enemies , (byte) (selectedUnit-FIRST_ENEMY_ID));
							}else{			
								drawUnit(g, players , selectedUnit);
							}}}	
		    	}};			
	  }
	  
	  /**
	   * Only idle, menu, moving and finished units are drawn here. State 14 adds the finished
	   * mark.
	   */
	  void drawUnitBase(Graphics g, BoardData[] units, byte idx){
		  switch(units[idx].state){
		  case 1:  case -2:  case 2:  case 0:
			  drawUnitStanding(g, units, idx);					
			  break;
				case 14:
					drawUnitStanding(g, units, idx);					
					g.drawImage(MenuScreen.imageMark,toScreenX(units[idx].boardCol)-2+9,toScreenY(units[idx].boardRow)-20+25,0);
				break;	  
		  }
	  }

	  /**
	   * Draws hit (20, 21) and healed (25) units with their hp bar and floating number. A hit unit
	   * blinks through its visible flag.
	   */
	  void drawUnitBars(Graphics g, BoardData[] units, byte idx){		  
		  switch(units[idx].state){			  
			case 20: case 21:
				if(units[idx].visible){
					drawUnitHit(g,  units, idx);}	
				drawHpBarWithDamage(g, units, idx);
				break;
				case 25:
				drawUnitStanding(g, units, idx);					
				drawHpBarWithHeal(g, units, idx);	
				break;		}
	  }

	  /**
	   * The bar is hp*15/max pixels wide, so 60 of 120 gives 7. The number rises one pixel per
	   * tick for the first ten ticks.
	   */
	  void drawHpBarWithHeal(Graphics g, BoardData[] units, byte idx){
		  g.setColor(16711680);
		  g.drawRect(toScreenX(units[idx].boardCol)-2+2, toScreenY(units[idx].boardRow)-20-3, 15, 5);
		  g.fillRect(toScreenX(units[idx].boardCol)-2+2, toScreenY(units[idx].boardRow)-20-3, units[idx].hp*15/calcMaxHp(units, idx), 5);
		  if(actionTimer<10){
		  GameMidlet.drawSign(g, toScreenX(units[idx].boardCol)-2-2, toScreenY(units[idx].boardRow)-20-actionTimer, 0);
		  GameMidlet.drawDigits(g, toScreenX(units[idx].boardCol)-2+5, toScreenY(units[idx].boardRow)-20-actionTimer, attackPower);}		  
	  }

	  /**
	   * The number shown is attackPower minus defence, at least 1, recomputed here. On a kill it
	   * can exceed the hp actually lost. A miss shows missImage instead.
	   */
	  void drawHpBarWithDamage(Graphics g, BoardData[] units, byte idx){
		  g.setColor(16711680);
		  g.drawRect(toScreenX(units[idx].boardCol)-2+2, toScreenY(units[idx].boardRow)-20-3, 15, 5);
		  g.fillRect(toScreenX(units[idx].boardCol)-2+2, toScreenY(units[idx].boardRow)-20-3, units[idx].hp*15/calcMaxHp(units, idx), 5);
		  if(units[idx].wasHit){
			  int damage=0;
			  if(attackPower-calcDefense(units, idx)<=0){
				  damage=1;
			  }else{
				  damage=attackPower-calcDefense(units, idx);
			  }
			  if(actionTimer<10){
			  GameMidlet.drawSign(g, toScreenX(units[idx].boardCol)-2-2, toScreenY(units[idx].boardRow)-20-actionTimer, 1);
			  GameMidlet.drawDigits(g, toScreenX(units[idx].boardCol)-2+5, toScreenY(units[idx].boardRow)-20-actionTimer, damage);};
		  }else{
			  if(actionTimer<10){
			  g.drawImage(missImage,toScreenX(units[idx].boardCol)-2+3 , toScreenY(units[idx].boardRow)-20-actionTimer-5, 0);
		  }}
	  }

	  /**
	   * Bars are 1 + value*50/max pixels, with the value capped at max: 120 of 240 gives 26.
	   */
	  private void drawStatusPanel(Graphics g, BoardData[] units, byte idx) {
		    int nameWidth = MainCanvas.font.stringWidth(units[idx].name)+10;
		    int startX = MainCanvas.screenWidth - (nameWidth + 59), startY = 0;		  		    
		    g.setColor(7573141);
		    g.fillRect(startX+2 , startY+2 , 52, 10);
		    g.fillRect(startX+2 , startY+2+3+9 , 52, 10);
		    g.fillRect(startX+1+55 , startY+2 , nameWidth-2, MainCanvas.lineHeight+8);
		    
		    g.setColor(16724736); 	    
		    int shown= (units[idx].hp>calcMaxHp(units, idx))?calcMaxHp(units, idx):units[idx].hp;
		    g.fillRect(startX+3 , startY+3 , 1+(shown)*50/calcMaxHp(units, idx), 9);		    
		    g.setColor(3381759); 	    
		    shown= (units[idx].mp>calcMaxMp(units, idx))?calcMaxMp(units, idx):units[idx].mp;
		    g.fillRect(startX+3 , startY+15 , 1+(shown)*50/calcMaxMp(units, idx), 9);		    
		    g.setColor(526088); 
		    g.drawRect( startX , startY  , 55, 23+3);
		    g.drawRect( startX+55  , startY  , nameWidth+1, MainCanvas.lineHeight+12);
		    g.drawRect( startX +2     , startY 	 +2 , 52, 10);
		    g.drawRect( startX +2     , startY +12+2 , 52, 10);
		    g.drawRect( startX+1 +55  , startY 	 +2 , nameWidth-2, MainCanvas.lineHeight+8);		    
		    g.setColor(4883523); 		    
		    g.drawRect( startX+1     , startY +1 , 54, 12);
		    g.drawRect( startX+1     , startY +13 , 54, 12);
		    g.drawRect( startX+1 +54  , startY 	 +1 , nameWidth, MainCanvas.lineHeight+10);	
		    
		    GameMidlet.drawDigits(g, startX+4, startY+4, units[idx].hp);
		    GameMidlet.drawSign(g, startX+4+21, startY+4, 2);		    
		    GameMidlet.drawDigits(g, startX+4+28, startY+4, calcMaxHp(units, idx));
		    GameMidlet.drawDigits(g, startX+4, startY+4+12, units[idx].mp);
		    GameMidlet.drawSign(g, startX+4+21, startY+4+12, 2);		    
		    GameMidlet.drawDigits(g, startX+4+28, startY+4+12, calcMaxMp(units, idx));
		    g.setColor(526088); 		    		    
		    g.drawString(units[idx].name, MainCanvas.screenWidth-nameWidth, 5, 0);
		    g.drawImage(menuIcon0,startX,startY,0);
		    GameMidlet.drawTransformedImage(g, menuIcon0, startX+50, startY+21, (byte)3);
		    g.drawImage(menuIcon1,startX+59+nameWidth-menuIcon1.getWidth()-2,startY,0);
		    g.drawImage(bottomRightImage,startX+59+nameWidth-bottomRightImage.getWidth()-2,startY+MainCanvas.lineHeight+13-bottomRightImage.getHeight(),0);		    
		    }

	  /**
	   * Draws the selected unit by state. On the player's turn states 1 and 15 add their command
	   * menu. State 4 adds the skill list. State 6 adds the attack pose, the effect and the
	   * critical bomb (timer -9 to -4).
	   */
	  void drawUnit(Graphics g, BoardData[] units, byte idx){
		  switch(units[idx].state){		  
		case 1:
			drawUnitStanding(g, units, idx);			
			if(turnCount%2==0){
				drawCommandMenu(g, units, idx);}
			drawStatusPanel(g, units, idx);
			break;
		case 15:
			drawUnitStanding(g, units, idx);			
			if(turnCount%2==0){
				drawEnemyCommandMenu(g, units, idx);
			}
			drawStatusPanel(g, units, idx);
			break;
			case 0:  case-2:	
				drawUnitStanding(g, units, idx);				
				break;							
			case 2:				
				drawUnitWalkingFromStart(g, units, idx);
				break;
			case 3: 
				if(busyA==0&&burnTurns==0&&busyC==0&&busyB==0){							
					drawUnitStanding(g, units, idx);
				}else{
					drawUnitWalking(g, units, idx);
				}									
				break;			
				case 7: 				
					drawUnitStanding(g, units, idx);								
					break;																
					case 14:
						drawUnitStanding(g, units, idx);					
						g.drawImage(MenuScreen.imageMark,toScreenX(units[idx].boardCol)-2+9,toScreenY(units[idx].boardRow)-20+20,0);
					break;
					case 5: 
						for (byte i=0;i<mapCols;i++){
							for (byte j=0;j<mapRows;j++){
				    			if(reachable[i][j]==1){			    																	
									drawCellImage(g, moveIcon, j, i);}
								}	
			    		}					
						drawUnitStanding(g, units, idx);
						break;
						case 4:													
							drawUnitStanding(g, units, idx);
							drawSkillList(g, units, idx);
							break;
							case 6:	
								drawUnitAttacking(g, units, idx, actionTimer);
								drawSkillEffect(g, units, idx);
								if(actionTimer>=-9&&actionTimer<=-7){	
									GameMidlet.drawSpriteFrame(g, bombIcon, toScreenX(units[idx].boardCol)-2-2, toScreenY(units[idx].boardRow)-20+5, 24, 24, 0);							
								}
								if(actionTimer>=-6&&actionTimer<=-4){								
									GameMidlet.drawSpriteFrame(g, bombIcon, toScreenX(units[idx].boardCol)-2-2, toScreenY(units[idx].boardRow)-20+5, 24, 24,1);																	
								}
								break;									
						case 8:
									drawUnitStanding(g, units, idx);
									drawExpBar(g, units, idx);
									break;
									case 9:
										drawUnitStanding(g, units, idx);
										drawLevelInfo(g, units, idx);
										break;
										case 10:
											drawUnitStanding(g, units, idx);
											drawStatsMenu(g, units, idx);
											break;
						case 11:
							drawUnitStanding(g, units, idx);
							drawItemMenu(g, units, idx);
							break;
							case 12:
								drawUnitStanding(g, units, idx);								
								break;
								case 13:
									drawUnitStanding(g, units, idx);									
									break;		  }
			  }

			  /**
			   * Shows four slots starting at menuRow, with the pointer at actionCode. equipState 2
			   * gets the equipped mark, and 1 is greyed. The action popup greys 行囊 for equipped
			   * items, matching handleItemMenu, which does not stash or drop them.
			   */
			  void drawItemMenu(Graphics g, BoardData[] units, byte idx){
				  int menuWidth = 20 + MainCanvas.charWidth * 7;
				    int menuHeight = 24 + MainCanvas.lineHeight * 5;
				    int startX = (MainCanvas.screenWidth - menuWidth) / 2;
				    int startY = (MainCanvas.screenHeight - menuHeight) / 2;
				    				    
				    GameMidlet.drawWindow(g, startX, startY, menuWidth, menuHeight, (byte) 0);
				    g.drawString(units[idx].name,(MainCanvas.screenWidth-MainCanvas.font.stringWidth(units[idx].name))/2,startY+8,0);				    
				    for (byte i=0;i<4;i++) {
				      if(units[idx].slots[i+menuRow].itemId==-1) {
				       g.drawString("空", startX+15, startY+10+(MainCanvas.lineHeight+1)*(i+1), 0);
				      }else{
				    	  if(units[idx].slots[i+menuRow].equipState==1){
				    		  g.setColor(COLOR_GRAY);
				    	  }else{
				    		  g.setColor(COLOR_DARK_GREEN);
				    	  }			    				    				   
				       g.drawString(itemTable.getItemName(units[idx].slots[i+menuRow].itemId), startX+15, startY+10+(MainCanvas.lineHeight+1)*(i+1), 0);
				       if(units[idx].slots[i+menuRow].equipState==2){				    		
				       g.drawImage(MenuScreen.imageMark, startX+12, startY+13+(MainCanvas.lineHeight+1)*(i+1), 0);}
				       GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*6, startY+13+(MainCanvas.lineHeight+1)*(i+1), units[idx].slots[i+menuRow].durability);}
				      }
				    if(units[idx].stateStep==0){
					    if((animCounter%6)<3){
					    	GameMidlet.drawTransformedImage(g, MenuScreen.imagePointer, startX+2, startY+10+(MainCanvas.lineHeight+1)*(actionCode+1), (byte)0);
					    }else{
					    	GameMidlet.drawTransformedImage(g, MenuScreen.imagePointer, startX+4, startY+10+(MainCanvas.lineHeight+1)*(actionCode+1), (byte)0);
						};
					}else{
					    GameMidlet.drawTransformedImage(g, MenuScreen.imagePointer, startX+4, startY+10+(MainCanvas.lineHeight+1)*(actionCode+1), (byte)0);};			    
				    ShopScreen.drawScrollBar(g, startX + menuWidth - 8, startY + 10+(MainCanvas.lineHeight+1) , MainCanvas.lineHeight*4+3, actionCode+menuRow, 10);
				    if(units[idx].stateStep==1||units[idx].stateStep==2){
				    	    GameMidlet.drawWindow(g, 0, 0, 20 + MainCanvas.charWidth * 2, 23 + MainCanvas.lineHeight * 4, (byte) 0);				    			
					    if(itemTable.getItemGroup(units[idx].slots[actionCode+menuRow].itemId)==8){
						    g.drawString("使用", 10, 10, 0);
					    }else if(units[idx].slots[actionCode+menuRow].equipState==2){
						    g.drawString("卸下", 10, 10, 0);
					    }else if(units[idx].slots[actionCode+menuRow].equipState==0){
						    g.drawString("装备", 10, 10, 0);}
					    else if(units[idx].slots[actionCode+menuRow].equipState==1){
					    	g.setColor(COLOR_GRAY);
						    g.drawString("装备", 10, 10, 0);
					    };
					    if(units[idx].slots[actionCode+menuRow].equipState==2){
					    	g.setColor(COLOR_GRAY);
					    }else{
					    	g.setColor(COLOR_DARK_GREEN);
					    }
					    g.drawString("行囊", 10, 11+MainCanvas.lineHeight, 0);
					    g.drawString("丢弃", 10, 12+MainCanvas.lineHeight*2, 0);
					    g.setColor(COLOR_DARK_GREEN);
					    g.drawString("返回", 10, 13+MainCanvas.lineHeight*3, 0);
					    if(units[idx].stateStep==1){
					    if((animCounter%6)<3){
					    	GameMidlet.drawTransformedImage(g, MenuScreen.imagePointer, 2, 10+(MainCanvas.lineHeight+1)*itemActionCursor, (byte)0);
					    }else{
					    	GameMidlet.drawTransformedImage(g, MenuScreen.imagePointer, 4, 10+(MainCanvas.lineHeight+1)*itemActionCursor, (byte)0);
						}}	
					    if(units[idx].stateStep==2){
					    	 GameMidlet.drawWindow(g, 0, (MainCanvas.screenHeight-20-MainCanvas.lineHeight)/2, MainCanvas.screenWidth-1, 20+MainCanvas.lineHeight, (byte) 0);
					    	 g.drawString(message, (MainCanvas.screenWidth-MainCanvas.font.stringWidth(message))/2, (MainCanvas.screenHeight-MainCanvas.lineHeight)/2, 0);
				    };};
			  }

			  void drawStatsMenu(Graphics g, BoardData[] units, byte idx){
				  int menuWidth = 20 + MainCanvas.charWidth * 7;
				    int menuHeight = 24 + MainCanvas.lineHeight * 5;
				    int startX = (MainCanvas.screenWidth - menuWidth) / 2;
				    int startY = (MainCanvas.screenHeight - menuHeight) / 2;
				    
				    GameMidlet.drawWindow(g, startX, startY, menuWidth, menuHeight, (byte) 0);
				    g.drawString(units[idx].name,(MainCanvas.screenWidth-MainCanvas.font.stringWidth(units[idx].name))/2,startY+8,0);
				    for (byte i=0;i<4;i++) {
				      g.drawString(statNames[i+actionCode], startX+10, startY+10+(MainCanvas.lineHeight+1)*(i+1), 0);
				      if(i+actionCode==0){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), units[idx].hp);
				      GameMidlet.drawSign(g, startX+10+MainCanvas.charWidth*3+21, startY+13+(MainCanvas.lineHeight+1)*(i+1), 2);
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3+28, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcMaxHp(units, idx));
				      }else if(i+actionCode==1){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), units[idx].mp);
				      GameMidlet.drawSign(g, startX+10+MainCanvas.charWidth*3+21, startY+13+(MainCanvas.lineHeight+1)*(i+1), 2);				    	  
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3+28, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcMaxMp(units, idx));
				      }else if(i+actionCode==2){
					  GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcAttack(units, idx));					 
				      }else if(i+actionCode==3){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcDefense(units, idx));
				      }else if(i+actionCode==4){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcCriticalChance(units, idx));		   				     
				      }else if(i+actionCode==5){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcHitRate(units, idx));
				      }else if(i+actionCode==6){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcDodge(units, idx));	
				      }else if(i+actionCode==7){
						  GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), units[idx].level);
					 }else if(i+actionCode==8){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), units[idx].experience);
				      GameMidlet.drawSign(g, startX+10+MainCanvas.charWidth*3+21, startY+13+(MainCanvas.lineHeight+1)*(i+1), 2);
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3+28, startY+13+(MainCanvas.lineHeight+1)*(i+1), 100);			    	  
				      }else if(i+actionCode==9){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcStrength(units, idx));  
				      }else if(i+actionCode==10){				 
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcConstitution(units, idx));	
				      }else if(i+actionCode==11){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcAgility(units, idx));	
				      }else if(i+actionCode==12){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), calcInsight(units, idx));	
				      }else if(i+actionCode==13){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), units[idx].moveRange);			    	  
				      }else if(i+actionCode==14){
				      GameMidlet.drawDigits(g, startX+10+MainCanvas.charWidth*3, startY+13+(MainCanvas.lineHeight+1)*(i+1), units[idx].trainingPoints);
				      }				     				      }				   
				    ShopScreen.drawScrollBar(g, startX + menuWidth - 8, startY + 10+(MainCanvas.lineHeight+1) , MainCanvas.lineHeight*4+3, actionCode, 12);				    
				  }



    /**
     * Blinking arrows mark the stats that rose. The level is raised at tick 10 of state 9, so
     * before then the title reads one level lower.
     */
    void drawLevelInfo(Graphics g, BoardData[] units, byte idx) {
        int infoWidth = 10 * MainCanvas.charWidth + 20;
        int infoHeight = 5 * MainCanvas.lineHeight + 22 + 4;
        int wx = (MainCanvas.screenWidth - infoWidth) / 2;
        int wy = (MainCanvas.screenHeight - infoHeight) / 2;
        GameMidlet.drawWindow(g, wx, wy, infoWidth, infoHeight, (byte) 0);

        String title = "\u7B49\u7EA7 " + (units[idx].level - 1) + " - \u7B49\u7EA7 " + units[idx].level;
        int titleOffset = (MainCanvas.screenWidth - MainCanvas.font.stringWidth(title)) / 2;
        g.setColor(COLOR_DARK_GREEN);
        g.drawString(title, titleOffset + 2, wy + 2 + 10, Graphics.TOP | Graphics.LEFT);
        g.setColor(COLOR_WHITE);
        g.drawString(title, titleOffset, wy + 10, Graphics.TOP | Graphics.LEFT);

        g.setColor(COLOR_DARK_GREEN);
        g.drawString("\u751F\u547D", wx + 10, wy + 10 + (MainCanvas.lineHeight + 1) + 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u5185\u529B", wx + 10 + CHARS_5 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) + 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u529B\u9053", wx + 10, wy + 10 + (MainCanvas.lineHeight + 1) * 2 + 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u4F53\u683C", wx + 10 + CHARS_5 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 2 + 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u8EAB\u6CD5", wx + 10, wy + 10 + (MainCanvas.lineHeight + 1) * 3 + 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u6167\u6839", wx + 10 + CHARS_5 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 3 + 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u4FEE\u70BC", wx + 10, wy + 10 + (MainCanvas.lineHeight + 1) * 4 + 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u8F7B\u529F", wx + 10 + CHARS_5 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 4 + 4, Graphics.TOP | Graphics.LEFT);

        GameMidlet.drawDigits(g, wx + 15 + CHARS_2 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) + 6, calcMaxHp(units, idx));
        GameMidlet.drawDigits(g, wx + 15 + CHARS_5 * MainCanvas.charWidth + CHARS_2 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) + 6, calcMaxMp(units, idx));
        GameMidlet.drawDigits(g, wx + 15 + CHARS_2 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 2 + 6, calcStrength(units, idx));
        GameMidlet.drawDigits(g, wx + 15 + CHARS_5 * MainCanvas.charWidth + CHARS_2 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 2 + 6, calcConstitution(units, idx));
        GameMidlet.drawDigits(g, wx + 15 + CHARS_2 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 3 + 6, calcAgility(units, idx));
        GameMidlet.drawDigits(g, wx + 15 + CHARS_5 * MainCanvas.charWidth + CHARS_2 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 3 + 6, calcInsight(units, idx));
        GameMidlet.drawDigits(g, wx + 15 + CHARS_2 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 4 + 6, units[idx].trainingPoints);
        GameMidlet.drawDigits(g, wx + 15 + CHARS_5 * MainCanvas.charWidth + CHARS_2 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 4 + 6, units[idx].moveRange);

        if (hpGain > 0) {
            drawBlinkMark(g, wx + 23 + CHARS_3 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) + 4);
        }
        if (mpGain > 0) {
            drawBlinkMark(g, wx + 23 + CHARS_8 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) + 4);
        }
        if (strengthGain > 0) {
            drawBlinkMark(g, wx + 23 + CHARS_3 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 2 + 4);
        }
        if (constitutionGain > 0) {
            drawBlinkMark(g, wx + 23 + CHARS_8 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 2 + 4);
        }
        if (agilityGain > 0) {
            drawBlinkMark(g, wx + 23 + CHARS_3 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 3 + 4);
        }
        if (insightGain > 0) {
            drawBlinkMark(g, wx + 23 + CHARS_8 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 3 + 4);
        }
        if (trainingGain > 0) {
            drawBlinkMark(g, wx + 23 + CHARS_3 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 4 + 4);
        }
        if (lightnessGain > 0) {
            drawBlinkMark(g, wx + 23 + CHARS_8 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 4 + 4);
        }
    }


    void drawBlinkMark(Graphics g, int x, int y) {
        // Alternates between two frames every three ticks
        if (animCounter % 6 < 3) {
            GameMidlet.drawSpriteFrame(g, MenuScreen.imageUpArrow, x, y, 7, 9, 0);
        } else {
            GameMidlet.drawSpriteFrame(g, MenuScreen.imageUpArrow, x, y, 7, 9, 1);
        }
    }


    /**
     * Experience 0-99 is drawn as its pixel width inside a 100-pixel bar.
     */
    void drawExpBar(Graphics g, BoardData[] units, byte idx) {
        int barWidth = 100 + WINDOW_INNER;
        int barHeight = 25 + MainCanvas.lineHeight + 10;
        int bx = (MainCanvas.screenWidth - barWidth) / 2;
        int by = (MainCanvas.screenHeight - barHeight) / 2;
        GameMidlet.drawWindow(g, bx, by, barWidth, barHeight, (byte) 0);
        g.setColor(COLOR_DARK_GREEN);
        g.drawString("\u7ECF\u9A8C", (MainCanvas.screenWidth - CHARS_2 * MainCanvas.charWidth) / 2 + 2, by + 2 + 5, Graphics.TOP | Graphics.LEFT);
        g.setColor(COLOR_WHITE);
        g.drawString("\u7ECF\u9A8C", (MainCanvas.screenWidth - CHARS_2 * MainCanvas.charWidth) / 2, by + 5, Graphics.TOP | Graphics.LEFT);
        g.setColor(COLOR_DARK_GREEN);
        g.fillRoundRect(bx + 10, by + 10 + MainCanvas.lineHeight + 10, 100, CHARS_5, 0, 0);
        g.setColor(COLOR_WHITE);
        g.fillRoundRect(bx + 10, by + 10 + 1 + MainCanvas.lineHeight + 10, units[idx].experience, CHARS_3, 0, 0);
    }


    /**
     * Clears hasTip, so paint skips the info bar and border while this list is shown.
     */
    void drawSkillList(Graphics g, BoardData[] units, byte idx) {
        int lx = 0;
        int ly = 0;
        int listWidth = CHARS_8 * MainCanvas.charWidth + 30;
        int listHeight = 5 * MainCanvas.lineHeight + 10 + 10;
        hasTip = false;
        GameMidlet.drawWindow(g, lx, ly, listWidth, listHeight, (byte) 0);

        for (byte row = menuRow; row <= menuRow + 4; row = (byte)(row + 1)) {
            if (units[idx].skills[row][0] != -1) {
                if (actionCode + menuRow == row) {
                    g.setColor(COLOR_WHITE);
                } else {
                    g.setColor(COLOR_BLACK);
                }
                g.drawString(GameMidlet.getSkillName(units[idx].skills[row][0]), lx + 10 + 10, ly + (row - menuRow) * (MainCanvas.lineHeight + 2) + 7, Graphics.TOP | Graphics.LEFT);
                g.drawString(units[idx].skills[row][1] + "\u5C42", lx + 6 * MainCanvas.charWidth + 15, ly + (row - menuRow) * (MainCanvas.lineHeight + 2) + 7, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(COLOR_BLACK);
                g.drawString("\u672A\u4E60\u5F97", lx + 10 + 10, ly + (row - menuRow) * (MainCanvas.lineHeight + 2) + 7, Graphics.TOP | Graphics.LEFT);
            }
        }

        ShopScreen.drawScrollBar(g, lx + listWidth - 10, ly + 10, listHeight - 10 - 10, actionCode + menuRow, 10);
        if (animCounter % 6 < 3) {
            GameMidlet.drawTransformedImage(g, MenuScreen.imagePointer, lx + 10 - 5, 10 + actionCode * (MainCanvas.lineHeight + 2) - 3, (byte) 0);
        } else {
            GameMidlet.drawTransformedImage(g, MenuScreen.imagePointer, lx + 10 - 3, 10 + actionCode * (MainCanvas.lineHeight + 2) - 3, (byte) 0);
        }
        drawSkillDetail(g, units, idx);
    }


    /**
     * Skills 37-39 heal a flat amount and 40 a percentage, both scaled by level. Other skills show
     * their damage bonus.
     */
    private void drawSkillDetail(Graphics g, BoardData[] units, byte idx) {
        int detailWidth = MainCanvas.screenWidth - 1;
        int detailHeight = 3 + MainCanvas.lineHeight * 2 + 8;
        int dx = 0;
        int dy = MainCanvas.screenHeight - detailHeight;
        GameMidlet.drawWindow(g, dx, dy, detailWidth, detailHeight, (byte) 0);
        g.setColor(COLOR_BLACK);
        if (units[idx].skills[actionCode + menuRow][0] == -1) {
            g.drawString("\u672A\u4E60\u5F97 ", 5, 6 + dy + 3, Graphics.TOP | Graphics.LEFT);
        } else {
            if (units[idx].skills[actionCode + menuRow][0] >= 37 && units[idx].skills[actionCode + menuRow][0] <= 39) {
                g.drawString("\u6062\u590D\u751F\u547D " + skillTable.getHealAmount(units[idx].skills[actionCode + menuRow][0]) * units[idx].skills[actionCode + menuRow][1], 5, dy + 5, Graphics.TOP | Graphics.LEFT);
            } else if (units[idx].skills[actionCode + menuRow][0] == 40) {
                g.drawString("\u6062\u590D\u751F\u547D " + skillTable.getHealAmount(units[idx].skills[actionCode + menuRow][0]) * units[idx].skills[actionCode + menuRow][1] + "%", 5, dy + 5, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString("\u9644\u52A0\u4F24\u5BB3 " + skillTable.getDamageBonus(units[idx].skills[actionCode + menuRow][0]) * units[idx].skills[actionCode + menuRow][1], 5, dy + 5, Graphics.TOP | Graphics.LEFT);
            }
            if (skillTable.getHitBonus(units[idx].skills[actionCode + menuRow][0]) > 0) {
                g.drawString("\u9644\u52A0\u547D\u4E2D " + skillTable.getHitBonus(units[idx].skills[actionCode + menuRow][0]) * units[idx].skills[actionCode + menuRow][1], MainCanvas.screenWidth / 2 + 5, dy + 5, Graphics.TOP | Graphics.LEFT);
            }
            g.drawString("\u6D88\u8017\u5185\u529B " + skillTable.getManaCost(units[idx].skills[actionCode + menuRow][0]) * units[idx].skills[actionCode + menuRow][1], 5, dy + 6 + MainCanvas.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }


    void drawEnemyCommandMenu(Graphics g, BoardData[] units, byte idx) {
        int tx = 0;
        int ty = MainCanvas.screenHeight - MainCanvas.lineHeight * 4 - 30 - 20;
        GameMidlet.drawWindow(g, tx, ty, CHARS_2 * MainCanvas.charWidth + 30, MainCanvas.lineHeight * 4 + 10 + 10, (byte) 0);

        for (byte i = 0; i <= 3; i++) {
            if (menuRow == i) {
                g.setColor(COLOR_WHITE);
            } else {
                g.setColor(COLOR_DARK_GREEN);
            }
            g.drawString(commandNames[i], tx + 10 + 5, ty + 5 + i * (MainCanvas.lineHeight + 2), Graphics.TOP | Graphics.LEFT);
        }

        if (animCounter % 6 < 3) {
            GameMidlet.drawTransformedImage(g, MenuScreen.imagePointer, tx + -1 + 5, ty + 5 + menuRow * (MainCanvas.lineHeight + 2), (byte) 0);
        } else {
            GameMidlet.drawTransformedImage(g, MenuScreen.imagePointer, tx + 1 + 5, ty + 5 + menuRow * (MainCanvas.lineHeight + 2), (byte) 0);
        }
    }


    /**
     * stateStep 0 draws five of the nine commands from menuScroll, greying Move after a move.
     * stateStep 1 draws the two-choice submenu of command 4 or 5.
     */
    void drawCommandMenu(Graphics g, BoardData[] units, byte idx) {
        if (units[idx].stateStep == 0) {
            int px = 0;
            int py = MainCanvas.screenHeight - MainCanvas.lineHeight * 5 - 30 - 20;
            GameMidlet.drawWindow(g, px, py, CHARS_2 * MainCanvas.charWidth + 32, MainCanvas.lineHeight * 5 + 10 + 10, (byte) 0);

            for (byte i = 0; i < 5; i++) {
                if (menuRow == i) {
                    g.setColor(COLOR_WHITE);
                } else {
                    g.setColor(COLOR_DARK_GREEN);
                }
                if (hasMoved && i == 0 && menuScroll == 0) {
                    g.setColor(COLOR_GRAY);
                }
                g.drawString(menuLabels[i + menuScroll], px + 10 + 5, py + 5 + i * (MainCanvas.lineHeight + 2), Graphics.TOP | Graphics.LEFT);
            }

            ShopScreen.drawScrollBar(g, CHARS_2 * MainCanvas.charWidth + 23, py + 10, MainCanvas.lineHeight * 5, menuRow + menuScroll, 9);
            if (animCounter % 6 < 3) {
                GameMidlet.drawTransformedImage(g, MenuScreen.imagePointer, px + -1 + 5, py + 5 + menuRow * (MainCanvas.lineHeight + 2), (byte) 0);
            } else {
                GameMidlet.drawTransformedImage(g, MenuScreen.imagePointer, px + 1 + 5, py + 5 + menuRow * (MainCanvas.lineHeight + 2), (byte) 0);
            }
        } else {
            int px = 0;
            int py = MainCanvas.screenHeight - MainCanvas.lineHeight * 5 - 30 - 20;
            GameMidlet.drawWindow(g, px, py, CHARS_2 * MainCanvas.charWidth + 30, MainCanvas.lineHeight * 2 + 10 + 10, (byte) 0);

            if (menuRow + menuScroll == 4) {
                if (actionCode == 0) {
                    g.setColor(COLOR_WHITE);
                } else {
                    g.setColor(COLOR_DARK_GREEN);
                }
                g.drawString("\u884C\u56CA", px + 10 + 5, py + 5 + 5, Graphics.TOP | Graphics.LEFT);
                if (actionCode == 1) {
                    g.setColor(COLOR_WHITE);
                } else {
                    g.setColor(COLOR_DARK_GREEN);
                }
                g.drawString("\u4ED3\u5E93", px + 10 + 5, py + 11 + MainCanvas.lineHeight, Graphics.TOP | Graphics.LEFT);
            } else {
                if (actionCode == 0) {
                    g.setColor(COLOR_WHITE);
                } else {
                    g.setColor(COLOR_DARK_GREEN);
                }
                g.drawString("\u63D0\u5347", px + 10 + 5, py + 5 + 5, Graphics.TOP | Graphics.LEFT);
                if (actionCode == 1) {
                    g.setColor(COLOR_WHITE);
                } else {
                    g.setColor(COLOR_DARK_GREEN);
                }
                g.drawString("\u5B66\u4E60", px + 10 + 5, py + 11 + MainCanvas.lineHeight, Graphics.TOP | Graphics.LEFT);
            }

            if (animCounter % 6 < 3) {
                GameMidlet.drawTransformedImage(g, MenuScreen.imagePointer, px + -1 + 5, py + 5 + actionCode * (MainCanvas.lineHeight + 2), (byte) 0);
            } else {
                GameMidlet.drawTransformedImage(g, MenuScreen.imagePointer, px + 1 + 5, py + 5 + actionCode * (MainCanvas.lineHeight + 2), (byte) 0);
            }
        }
    }


    private void drawCellImage(Graphics g, Image tile, byte row, byte col) {
        int ny = toScreenY(row);
        int nx = toScreenX(col);
        // Skip tiles that lie well outside the visible screen
        if (ny > -20 && ny < MainCanvas.screenHeight + 20 && nx > -20 && nx < MainCanvas.screenWidth + 20) {
            g.drawImage(tile, nx, ny, Graphics.TOP | Graphics.LEFT);
        }
    }


    /**
     * Attack poses by facing (0 up, 1 right, 2 down, 3 left): wind-up before tick 5, strike up to
     * tick 10, then standing.
     */
    void drawUnitAttacking(Graphics g, BoardData[] units, byte idx, byte step) {
        int spriteId = 0;
        switch (units[idx].facing) {
            case 0:
                if (step < 5) {
                    spriteId = 14;
                } else if (step > 10) {
                    spriteId = 3;
                } else {
                    spriteId = 15;
                }
                break;
            case 1:
                if (step < 5) {
                    spriteId = 18;
                } else if (step > 10) {
                    spriteId = 9;
                } else {
                    spriteId = 19;
                }
                break;
            case 2:
                if (step < 5) {
                    spriteId = 12;
                } else if (step > 10) {
                    spriteId = 0;
                } else {
                    spriteId = 13;
                }
                break;
            case 3:
                if (step < 5) {
                    spriteId = 16;
                } else if (step > 10) {
                    spriteId = 6;
                } else {
                    spriteId = 17;
                }
                break;
            default:
                break;
        }
        drawCharacter(g, toScreenX(units[idx].boardCol) - 2, toScreenY(units[idx].boardRow) - 20, units[idx].bodyImageIndex, (byte) spriteId, units[idx].heroImageIndex, units[idx].weaponImageIndex);
    }


    void drawUnitHit(Graphics g, BoardData[] units, byte idx) {
        int spriteId = 0;
        switch (units[idx].facing) {
            case 0:
                spriteId = 3;
                break;
            case 1:
                spriteId = 9;
                break;
            case 2:
                spriteId = 0;
                break;
            case 3:
                spriteId = 6;
                break;
        }
        drawCharacter(g, toScreenX(units[idx].boardCol) - 2 + units[idx].shakeOffset, toScreenY(units[idx].boardRow) - 20, units[idx].bodyImageIndex, (byte) spriteId, units[idx].heroImageIndex, units[idx].weaponImageIndex);
    }


    /**
     * Standing pose per facing: 0 gives 3, 1 gives 9, 2 gives 0, 3 gives 6. The walking frames sit
     * around each standing pose: down 0-2, up 3-5, left 6-8, right 9-11.
     */
    void drawUnitStanding(Graphics g, BoardData[] units, byte idx) {
        int spriteId = 0;
        switch (units[idx].facing) {
            case 0:
                spriteId = 3;
                break;
            case 1:
                spriteId = 9;
                break;
            case 2:
                spriteId = 0;
                break;
            case 3:
                spriteId = 6;
                break;
        }
        drawCharacter(g, toScreenX(units[idx].boardCol) - 2, toScreenY(units[idx].boardRow) - 20, units[idx].bodyImageIndex, (byte) spriteId, units[idx].heroImageIndex, units[idx].weaponImageIndex);
    }


    /**
     * Draws at the move's start cell (prevX, prevY). The accumulated offsets carry the sprite
     * along the path.
     */
    void drawUnitWalkingFromStart(Graphics g, BoardData[] units, byte idx) {
        int spriteId = 0;
        switch (units[idx].facing) {
            case 0:
                if (actionIndex == 1) {
                    spriteId = 4;
                } else if (actionIndex == 2) {
                    spriteId = 3;
                } else {
                    spriteId = 5;
                }
                break;
            case 1:
                if (stepY == 1) {
                    spriteId = 10;
                } else if (stepY == 2) {
                    spriteId = 9;
                } else {
                    spriteId = 11;
                }
                break;
            case 2:
                if (actionState == 1) {
                    spriteId = 1;
                } else if (actionState == 2) {
                    spriteId = 0;
                } else {
                    spriteId = 2;
                }
                break;
            case 3:
                if (actionPhase == 1) {
                    spriteId = 7;
                } else if (actionPhase == 2) {
                    spriteId = 6;
                } else {
                    spriteId = 8;
                }
                break;
        }
        drawCharacter(g, toScreenX(prevX) - 2 + scrollOffsetX, toScreenY(prevY) - 20 + scrollOffsetY, units[idx].bodyImageIndex, (byte) spriteId, units[idx].heroImageIndex, units[idx].weaponImageIndex);
    }


    /**
     * The sub-step counter of the current direction picks the walking frame.
     */
    void drawUnitWalking(Graphics g, BoardData[] units, byte idx) {
        int spriteId = 0;
        switch (units[idx].facing) {
            case 0:
                if (actionIndex == 1) {
                    spriteId = 4;
                } else if (actionIndex == 2) {
                    spriteId = 3;
                } else {
                    spriteId = 5;
                }
                break;
            case 1:
                if (stepY == 1) {
                    spriteId = 10;
                } else if (stepY == 2) {
                    spriteId = 9;
                } else {
                    spriteId = 11;
                }
                break;
            case 2:
                if (actionState == 1) {
                    spriteId = 1;
                } else if (actionState == 2) {
                    spriteId = 0;
                } else {
                    spriteId = 2;
                }
                break;
            case 3:
                if (actionPhase == 1) {
                    spriteId = 7;
                } else if (actionPhase == 2) {
                    spriteId = 6;
                } else {
                    spriteId = 8;
                }
                break;
        }
        drawCharacter(g, toScreenX(units[idx].boardCol) - 2 + scrollOffsetX, toScreenY(units[idx].boardRow) - 20 + scrollOffsetY, units[idx].bodyImageIndex, (byte) spriteId, units[idx].heroImageIndex, units[idx].weaponImageIndex);
    }


    // Maps a board row to a screen y, keeping the view clamped at the map edges
    int toScreenY(byte boardRow) {
        // The three branches match the cursor zones in updateMovement. Near the top the view is
        // pinned to the first map rows, near the bottom to the last ones, and in between it
        // follows cursorY.
        if (cursorY <= halfViewRows + 1) {
            return originY + (boardRow - halfViewRows - 2) * 16 + offsetY + MainCanvas.offsetX;
        } else if (cursorY >= mapRows - halfViewRows - 1) {
            return originY + (boardRow - (mapRows - halfViewRows - 1)) * 16 + offsetY + MainCanvas.offsetX;
        }
        return originY + (boardRow - cursorY - 1) * 16 + offsetY + MainCanvas.offsetX;
    }


    // Maps a board column to a screen x, keeping the view clamped at the map edges
    int toScreenX(byte boardCol) {
        // Example: halfViewCols 5 gives originX 96. With cursorX 10 mid-map, column 10 maps to 96
        // + (10-10-1)*16 = 80, the same x that resetView gives the cursor through cursorOffsetX
        // -16. At the left edge column 1 maps to 96 + (1-7)*16 = 0, so column 0 lies just off
        // screen.
        if (cursorX <= halfViewCols + 1) {
            return originX + (boardCol - halfViewCols - 2) * 16 + offsetX;
        } else if (cursorX >= mapCols - halfViewCols - 1) {
            return originX + (boardCol - (mapCols - halfViewCols - 1)) * 16 + offsetX;
        }
        return originX + (boardCol - cursorX - 1) * 16 + offsetX;
    }

	/**
	 * Drains the four step counters to glide the cursor one cell at a time. On the player side a
	 * direction key queues one step only when no step is pending. Direction keys are not cleared
	 * here, so a held key keeps stepping, one cell every three ticks. On the enemy side keys are
	 * ignored, but counters filled by the AI are still drained. That is how the AI moves the
	 * visible cursor.
	 */
	private void updateMovement() {
		if((keyState[3]>0||keyState[14]>0)&&turnCount%2==0 ){
			if(busyA<1&&busyC==0&&burnTurns==0&&busyB==0){//一次只能按一个方向键
				busyA++;
			}
		}else if((keyState[2]>0||keyState[8]>0)&&turnCount%2==0){
			if(busyB<1&&busyC==0&&burnTurns==0&&busyA==0){
				busyB++;
			}
		}else if((keyState[5]>0||keyState[12]>0)&&turnCount%2==0){
			if(busyC<1&&busyA==0&&burnTurns==0&&busyB==0){
				busyC++;
			}
		}else if((keyState[4]>0||keyState[10]>0)&&turnCount%2==0){
			if(burnTurns<1&&busyC==0&&busyA==0&&busyB==0){
				burnTurns++;
			}
		}
		else if(keyState[16]>0&&turnCount%2==0){
			// 光标跳到下一个在场的我方角色
			for(int i=occupancy[cursorX][cursorY],j=0;j<playerCount;){
				// Starts after the index under the cursor. An empty cell (-1) or an enemy id (30
				// and up) wraps to 0. j counts the units skipped, so the loop ends after one full
				// pass when no player unit is idle.
				i++;
				if(i>=playerCount)i=0;
				if(playerUnits[i].state!=0) {
					j++; continue;
				}
				// The whole distance is queued at once. The counters are then drained one cell per
				// three ticks.
				if(playerUnits[i].boardRow-cursorY>0){
					busyA+=playerUnits[i].boardRow-cursorY;
				}else{
					busyB+=cursorY-playerUnits[i].boardRow;
				}
				if(playerUnits[i].boardCol-cursorX>0){
					busyC+=playerUnits[i].boardCol-cursorX;
				}else{
					burnTurns+=cursorX-playerUnits[i].boardCol;
				}
				break;
			}
			clearKeyState();// 重置按键状态
		}
		//主地图可平滑移动地图实现的基础
		//busyA busyB busyC burnTurns 可用来判断主地图平滑移动的趋势
		if(actionState==0&&busyA>0){// 光标行号加一
			// A row step takes three ticks: two 8-pixel shifts, then the row changes. Near the
			// bottom and top edges the cursor sprite itself moves (cursorOffsetY). Between them
			// the map scrolls under a fixed cursor (scrollOffsetY).
			if(cursorY>=mapRows-halfViewRows-2&&cursorY<mapRows-2){
				if(actionIndex<2){
					cursorOffsetY+=8;
					actionIndex++;
				}else{
					actionIndex=0;
					cursorY++;
					// In the edge zones prevCursorY is set after the change, so updateView sees no
					// movement and the buffer is not redrawn.
					prevCursorY=cursorY;
					busyA--;
				}
			}else if(cursorY<mapRows-halfViewRows-2&&cursorY>halfViewRows){
				if(actionIndex<2){
					scrollOffsetY-=8;
					actionIndex++;
				}else{
					actionIndex=0;
					// Here prevCursorY keeps the old row. updateView then sees the change, draws
					// the newly exposed row and resets scrollOffsetY.
					prevCursorY=cursorY;
					cursorY++;
					busyA--;
				}
			}else if(cursorY>0&&cursorY<=halfViewRows){
				if(actionIndex<2){
					cursorOffsetY+=8;
					actionIndex++;
				}else{
					actionIndex=0;
					cursorY++;
					prevCursorY=cursorY;
					busyA--;
				}
			}else{
				// At the map edge the queued step is dropped. Moving down never takes the cursor
				// past row mapRows-2, and moving up never below row 1.
				busyA--;
			}
		}
		if(actionIndex==0&&busyB>0){// 光标行号减一
			// Mirror of the downward case. It waits for actionIndex to be 0, so only one vertical
			// step runs at a time.
			if(cursorY>mapRows-halfViewRows-2&&cursorY<mapRows-1){
				if(actionState<2){
					cursorOffsetY-=8;
					actionState++;
				}else{
					actionState=0;
					cursorY--;
					prevCursorY=cursorY;
					busyB--;
				}
			}else if(cursorY>halfViewRows+1){
				if(actionState<2){
					scrollOffsetY+=8;
					actionState++;
				}else{
					actionState=0;
					prevCursorY=cursorY;
					cursorY--;
					busyB--;
				}
			}else if(cursorY>1){
				if(actionState<2){
					cursorOffsetY-=8;
					actionState++;
				}else{
					actionState=0;
					cursorY--;
					prevCursorY=cursorY;
					busyB--;
				}
			}else{
				busyB--;
			}
		}
		//横向移动
		
		if(stepY==0&&busyC>0){// 光标列号加一
			// Same three zones for columns. The cursor never goes past column mapCols-2 to the
			// right or below column 1 to the left.
			if(cursorX<mapCols-2&&cursorX>=mapCols-halfViewCols-2){
				if(actionPhase<2){
					cursorOffsetX+=8;
					actionPhase++;
				}else{
					actionPhase=0;
					cursorX++;
					prevCursorX=cursorX;
					busyC--;
				}
			}else if(cursorX<mapCols-halfViewCols-1&&cursorX>halfViewCols){
				if(actionPhase<2){
					scrollOffsetX-=8;
					actionPhase++;
				}else{
					actionPhase=0;
					// prevCursorX is set before the increment, so updateView redraws the column
					// entering the view.
					prevCursorX=cursorX;
					cursorX++;
					busyC--;
				}
			}else if(cursorX>0&&cursorX<=halfViewCols){
				if(actionPhase<2){
					cursorOffsetX+=8;
					actionPhase++;
				}else{
					actionPhase=0;
					cursorX++;
					prevCursorX=cursorX;
					busyC--;
				}
			}else{
				busyC--;
			}
		}
		if(actionPhase==0&&burnTurns>0){// 光标列号减一
			if(cursorX>mapCols-halfViewCols-2&&cursorX<mapCols){
				if(stepY<2){
					cursorOffsetX-=8;
					stepY++;
				}else{
					stepY=0;
					cursorX--;
					prevCursorX=cursorX;
					burnTurns--;
				}
			}else if(cursorX>halfViewCols+1){
				if(stepY<2){
					scrollOffsetX+=8;
					stepY++;
				}else{
					stepY=0;
					prevCursorX=cursorX;
					cursorX--;
					burnTurns--;
				}
			}else if(cursorX>1){
				if(stepY<2){
					cursorOffsetX-=8;
					stepY++;
				}else{
					stepY=0;
					cursorX--;
					prevCursorX=cursorX;
					burnTurns--;
				}
			}else{
				burnTurns--;
			}
		}
	}


	/**
	 * Clears all twenty entries, not only the key just handled, so a second key pressed in the
	 * same tick is dropped.
	 */
	public void clearKeyState() {
		// 清空按键状态
		for (byte i = 0; i <= 19; i++)
			keyState[i] = -1;
	}


	/**
	 * Map file: columns, rows, then four layers of cols×rows bytes stored column by column
	 * (terrain frame, terrain sheet, overlay frame, overlay sheet). 19 flags follow, telling which
	 * /mapN.png sheets to load. Read errors are only printed, leaving the arrays partly filled.
	 */
	public void loadMap(String name) {
		try {
			InputStream in = this.getClass().getResourceAsStream(name);
			mapCols = (byte) in.read();
			mapRows = (byte) in.read();

			mapTerrain = new byte[mapCols][mapRows];
			mapOverlay = new byte[mapCols][mapRows];
			mapTerrainImage = new byte[mapCols][mapRows];
			mapOverlayImage = new byte[mapCols][mapRows];
			reachable = new byte[mapCols][mapRows];
			occupancy = new byte[mapCols][mapRows];

			for (byte i = 0; i < mapCols; i++) {
				for (byte j = 0; j < mapRows; j++) {
					// (byte)255 is -1, the empty marker.
					occupancy[i][j] = (byte) 255;
				}
			}
			
	// Idle or finished players take their index, and idle enemies take index + 30. Their positions
	// must already be set by loadLevel or the save.
	for (byte i = 0; i < playerCount; i++) {
				//使用 state来存储部队的状态
				if(playerUnits[i].state==0||playerUnits[i].state==14){
				occupancy[playerUnits[i].boardCol][playerUnits[i].boardRow] = i;
				}
			}
			for (byte i = 0; i < enemyCount; i++) {
				//使用 state来存储部队的状态
				if(enemyUnits[i].state==0){
			occupancy[enemyUnits[i].boardCol][enemyUnits[i].boardRow] = (byte) (FIRST_ENEMY_ID + i);
				}	
			}
			
			for(int i=0;i<mapCols;i++) {
				for(int j=0;j<mapRows;j++) {
					 mapTerrain[i][j]=(byte)in.read();
				}
			}
			for(int i=0;i<mapCols;i++) {
				for(int j=0;j<mapRows;j++) {
					 mapTerrainImage[i][j]=(byte)in.read();
				}
			}
			for(int i=0;i<mapCols;i++) {
				for(int j=0;j<mapRows;j++) {
					 mapOverlay[i][j]=(byte)in.read();
				}
			}
			for(int i=0;i<mapCols;i++) {
				for(int j=0;j<mapRows;j++) {
					 mapOverlayImage[i][j]=(byte)in.read();
				}
			}
			for (byte i = 0; i <= 18; i++)
				// 地图参数
				mapImageUsed[i] = (byte) in.read();
			
			in.close();
		} catch (Exception e) {
			System.out.println("io exception");
		}
	}


	/**
	 * bodyPos holds five bytes for each of the 20 poses.
	 */
	void loadPosTable() {
		bodyPos = new byte[100];
		try {
			InputStream in = this.getClass().getResourceAsStream("/b/b.pos");
			for (byte i = 0; i < 100; i++)
				bodyPos[i] = (byte) in.read();
			in.close();
		} catch (Exception e) {
			System.out.println("io exception");
		}
	}


	/**
	 * heroPos holds four parts of four bytes per hero image.
	 */
	void loadHeroTables() {
		heroPos = new byte[33][16];
		//加载人物坐标表
		for (byte i = 0; i < 33; i++)
			try {
				InputStream in = this.getClass().getResourceAsStream(
						"/b/h" + i + ".pos");
				for (byte j = 0; j < 16; j++)
					heroPos[i][j] = (byte) in.read();
				in.close();
			} catch (Exception e) {
				System.out.println("io exception");
			}
	}


	/**
	 * weaponPos holds ten cells of four bytes per weapon image.
	 */
	void loadWeaponTables() {
		weaponPos = new byte[3][40];
		//加载武器
		for (byte i = 0; i < 3; i++)
			try {
				InputStream in = this.getClass().getResourceAsStream(
						"/b/w" + i + ".pos");
				for (byte j = 0; j < 40; j++)
					weaponPos[i][j] = (byte) in.read();
				in.close();
			} catch (Exception e) {
				System.out.println("io exception");
			}
	}


	/**
	 * heroFrames holds three bytes (x, y, part) for each of 20 poses. Only 60 of the 61 bytes are
	 * read.
	 */
	void loadHeroFrames() {
		heroFrames = new byte[33][61];
		//加载小人帧
		for (byte i = 0; i < 33; i++)
			try {
				InputStream in = this.getClass().getResourceAsStream(
						"/b/hh" + i + ".pos");
				for (byte j = 0; j < 60; j++)
					heroFrames[i][j] = (byte) in.read();
				in.close();
			} catch (Exception e) {
				System.out.println("io exception");
			}
	}


	/**
	 * weaponFrames holds two bytes (x, y) for each of 20 poses.
	 */
	void loadHeroWeaponFrames() {
		weaponFrames = new byte[3][40];
		//加載小人武器帧
		for (byte i = 0; i < 3; i++)
			try {
				InputStream in = this.getClass().getResourceAsStream(
						"/b/hw" + i + ".pos");
				for (byte j = 0; j < 40; j++)
					weaponFrames[i][j] = (byte) in.read();
				in.close();
			} catch (Exception e) {
				System.out.println("io exception");
			}
	}


	/**
	 * Level file /a/b<battleIndex>.dat starts with a count of player positions. Three bytes
	 * (column, row, facing) follow for each player unit in state 0, in order. Then comes the enemy
	 * count and, per enemy: column, row, facing, sect, gender, name id, weapon group and grade,
	 * headgear, armour and footwear grades, hero image, body image, stat tier and skill tier. It
	 * ends with the three reward bytes, the cursor start row and column, and mapId.
	 */
	void loadLevel() {
		int itemId=0;
		try {
			InputStream in = this.getClass().getResourceAsStream(
					"/a/b" +StoryScene2.battleIndex + ".dat");
			
			byte count =0;      // 在场的我方英雄个数
			byte positionCount = (byte) in.read(); // 文件中记录的我方位置个数
			for (byte i = 0; i < playerCount; i++) {
				// 玩家部队（仅在场上、地图中的）定位
				if (playerUnits[i].state == 0) {
					count++;
					playerUnits[i].boardCol = (byte) in.read(); 
					playerUnits[i].boardRow = (byte) in.read(); 
					playerUnits[i].facing = (byte) in.read(); 
				}
			}
			// Surplus player positions are skipped. The file needs at least one position per idle
			// player, or the enemy section is read as positions.
			if (count < positionCount) {
				// 跳过多余的位置记录
				for (byte i = count; i < positionCount; i++) {
					in.read();
					in.read();
					in.read();
				}
			}
			enemyCount = (byte) in.read();
			// enemyUnits has one spare entry.
			enemyUnits = new BoardData[enemyCount+1];
			for (byte i = 0; i < enemyCount; i++) {
				// 敌人部队信息
				enemyUnits[i] = new BoardData();
				enemyUnits[i].boardCol = (byte) in.read(); 	
                enemyUnits[i].boardRow = (byte) in.read(); 	
				enemyUnits[i].facing = (byte) in.read(); 	
				enemyUnits[i].sect = (byte) in.read(); 	
				enemyUnits[i].gender = (byte) in.read(); 	
				enemyUnits[i].name = this.getCharacterName((byte) in.read()); 	
							
				itemId = itemTable.pickRandomItem(in.read(),in.read(), enemyUnits[i].gender);
				// Slot 0 is always the weapon, 1 headgear, 2 armour, 3 footwear.
				enemyUnits[i].slots[0].itemId = itemId;
				enemyUnits[i].slots[0].durability = (byte) itemTable.getDurability(itemId); 	 
				enemyUnits[i].slots[0].equipState = 2;  
				enemyUnits[i].weaponSlot = 0;
				updateWeaponSprite(enemyUnits, i, 0);

				// In battles 1-3 the headgear and footwear bytes are read and dropped, so those
				// enemies wear only a weapon and armour.
				if (StoryScene2.battleIndex < 4 && StoryScene2.battleIndex != 0) { 
					in.read();
				} else {
					itemId =itemTable.pickRandomItem(
							5,in.read(), enemyUnits[i].gender); 
					enemyUnits[i].slots[1].itemId = itemId;
					enemyUnits[i].slots[1].durability = (byte) itemTable.getDurability(itemId);	
					enemyUnits[i].slots[1].equipState =2;	 
					enemyUnits[i].headgearSlot = 1;
				}
				
				itemId =itemTable.pickRandomItem(
						6,in.read(), enemyUnits[i].gender);
				enemyUnits[i].slots[2].itemId = itemId; 
				enemyUnits[i].slots[2].durability = (byte) itemTable.getDurability(itemId);
				enemyUnits[i].slots[2].equipState = 2;	 
				enemyUnits[i].armorSlot = 2;
				
				if (StoryScene2.battleIndex < 4 && StoryScene2.battleIndex != 0) { 
					in.read();
				} else {
					itemId =itemTable.pickRandomItem(
							7,in.read(), enemyUnits[i].gender);
					enemyUnits[i].slots[3].itemId = itemId;
					enemyUnits[i].slots[3].durability = (byte) itemTable.getDurability(itemId);	
					enemyUnits[i].slots[3].equipState = 2;
					enemyUnits[i].footwearSlot = 3;
				}
				enemyUnits[i].heroImageIndex = (byte) in.read();        // 人物图像ID
				enemyUnits[i].bodyImageIndex = (byte) in.read();
				unitImageNeeded[enemyUnits[i].heroImageIndex] = 1;		// 载入图象标志
				bodyImageNeeded[enemyUnits[i].bodyImageIndex] = 1;
                setUnitStats(enemyUnits, i, (byte)in.read());   
                initSkills(enemyUnits, i, (byte)in.read());
			}

			rewardGold = (byte) in.read(); 	
			bonusB = (byte) in.read(); 	
			bonusC = (byte) in.read(); 	
			cursorStartY = (byte) in.read(); 
			cursorStartX = (byte) in.read(); 
			 mapId = (byte) in.read(); 
			in.close();
		} catch (Exception e) {
			System.out.println("io exception");
		}
	}


	   /**
	    * characterId must be 0-41.
	    */
	   private String getCharacterName(byte characterId) {
	        String[] names = new String[]{"帮凶", "鸠摩智", "家丁", "钱亦多", "山贼", "莫香香", "武僧", "玄难", "哲罗星", "夺命书生", "响马", "恶徒", "黑须虎", "沈青刚", "恶丐", "田伯光", "剑宗", "封不平", "桃根仙", "桃干仙", "桃叶仙", "桃枝仙", "桃花仙", "桃实仙", "曾长乐", "武士", "唐然", "唐花", "唐言", "唐刚", "唐十三", "唐杰", "金钱帮", "霹雳堂", "雷铜", "峨嵋高手", "武当高手", "少林高手", "丐帮高手", "华山高手", "天龙高手", "唐门高手"};
	        return names[characterId];
	    }

	
	/**
	 * The buffer covers columnCount × rowCount tiles. redrawView and the strip methods fill it,
	 * and paintMap shows it.
	 */
	private void createOffscreenBuffer() {
		backImage = Image.createImage(16 * MainCanvas.columnCount, 16
				* MainCanvas.rowCount);
		backGraphics = backImage.getGraphics();
	}


	/**
	 * Over a unit the cursor alternates between two iconSheet frames every three ticks. Over an
	 * empty cell it is a green square switching between 15 and 12 pixels.
	 */
	void drawCursor(Graphics g) {
		if (occupancy[cursorX][cursorY] != (byte) 255) {
			// 角色
			if ((animCounter % 6) < 3) {
				drawIconState(g, originX + cursorOffsetX + MainCanvas.offsetX - 2, originY + cursorOffsetY - 19,
						1);
			}else{
				drawIconState(g, originX + cursorOffsetX + MainCanvas.offsetX- 2, originY + cursorOffsetY -
						19, 2);
			}
		} else { // 非角色
			g.setColor(0xff00);
			if ((animCounter % 6) < 3) {
				g.drawRect(originX + cursorOffsetX + MainCanvas.offsetX, originY + cursorOffsetY, 15,
						15);
			} else {
				g.drawRect(originX + cursorOffsetX + 1 + MainCanvas.offsetX, originY + cursorOffsetY
						+ 1, 12, 12);
			}
		}
	}

	
	
	 /**
	  * Flood-fills reachable from (x, y) with movePoints left, spending getMoveCost per step.
	  * Blocked cells cost 1000, so they are never entered. cameFrom is a bit for the side arrived
	  * from (1 from above, 2 from below, 4 from the left, 8 from the right), and that neighbour is
	  * skipped. arr is the same array as reachable.
	  */
	 public void markReachable(byte[][] arr, int x, int y, int movePoints,
			   int cameFrom) {
			  // A visited cell holds 1, so it is expanded again only when reached with 2 or more
			  // points left.
			  if (movePoints <=arr[x][y])// 剩余移动力不超过已记录值时不再扩展
			   return;
			  arr[x ][y ] = 1;
			  if (cameFrom != 1) {// 上走
			   int pointsLeft = movePoints -
			     getMoveCost(x , y - 1);
			   if (pointsLeft >= 0) {
			    reachable[x ][y - 1] = 1;
			    markReachable(arr, x , y - 1, pointsLeft, 2);
			   }
			  }
			  if (cameFrom != 2) {// 下走
			   int pointsLeft = movePoints -
			     getMoveCost(x , y + 1);
			   if (pointsLeft >= 0) {
			    reachable[x ][y + 1] = 1;
			    markReachable(arr, x , y + 1, pointsLeft, 1);
			   }
			  }
			  if (cameFrom != 4) {// 左走
			   int pointsLeft = movePoints -
			     getMoveCost(x - 1, y );
			   if (pointsLeft >= 0) {
			    reachable[x - 1][y ] = 1;
			    markReachable(arr, x - 1, y , pointsLeft, 8);
			   }
			  }
			  if (cameFrom != 8) {// 右走
			   int pointsLeft = movePoints -
			     getMoveCost(x + 1, y);
			   if (pointsLeft >= 0) {
			    reachable[x + 1][y ] = 1;
			    markReachable(arr, x + 1, y , pointsLeft, 4);
			   }
			  }
			 }


		 /**
		  * Each step costs getMoveCost points; a path of n steps reaches depth n+1, since the
		  * start cell counts.
		  */
		 void searchPath(int sx, int sy, int movePoints, int cameFrom) {
			  // 深度优先遍历，找出耗费最小的路线
			  searchDepth++;
			  // reachable must already hold this unit's move area from computeReachable. Cells
			  // outside it end the branch.
			  if (reachable[sx][sy] == -1 || movePoints < 0) return;
			  // Prunes branches deeper or costlier than the best path found so far.
			  if (searchDepth > bestDepth || pathCost > bestCost) return;
			  // The target is lastTargetX/lastTargetY, set by planPath from the cursor.
			  if (sx == lastTargetX && sy == lastTargetY) {
			   // 找到一条已达到目标的路线
			   bestCost = pathCost;
			   bestDepth = searchDepth;
			   pathFound = true;
			   if (bestPath != null) bestPath.removeAllElements();
			   for (byte i = 0; i < currentPath.size(); i++) {
			    bestPath.addElement(currentPath.elementAt(i));
			   }
			   return;
			  }
			  int pointsLeft;
			  // cameFrom is the reverse of the step just taken (0 up, 1 right, 2 down, 3 left), so
			  // the search never steps straight back. Each step is pushed as a digit string and
			  // popped after the call. The caller also undoes the call's depth increment, because
			  // every exit of the callee leaves searchDepth raised by one.
			  if (cameFrom != 0) { // 上走
			   pointsLeft = movePoints - getMoveCost(sx, sy - 1);
			   if (pointsLeft >= 0) {
			    pathCost += getMoveCost(sx, sy - 1);
			    currentPath.addElement("0");
			    searchPath(sx, sy - 1, pointsLeft, 2);
			    currentPath.removeElementAt(currentPath.size() - 1);
			    pathCost -= getMoveCost(sx, sy - 1);
			    searchDepth--;
			   }
			  }
			  if (cameFrom != 2) { // 下走
			   pointsLeft = movePoints - getMoveCost(sx, sy + 1);
			   if (pointsLeft >= 0) {
			    pathCost += getMoveCost(sx, sy + 1);
			    currentPath.addElement("2");
			    searchPath(sx, sy + 1, pointsLeft, 0);
			    currentPath.removeElementAt(currentPath.size() - 1);
			    pathCost -= getMoveCost(sx, sy + 1);
			    searchDepth--;
			   }
			  }
			  if (cameFrom != 3) { // 左走
			   pointsLeft = movePoints - getMoveCost(sx - 1, sy);
			   if (pointsLeft >= 0) {
			    pathCost += getMoveCost(sx - 1, sy);
			    currentPath.addElement("3");
			    searchPath(sx - 1, sy, pointsLeft, 1);
			    currentPath.removeElementAt(currentPath.size() - 1);
			    pathCost -= getMoveCost(sx - 1, sy);
			    searchDepth--;
			   }
			  }
			  if (cameFrom != 1) { // 右走
			   pointsLeft = movePoints - getMoveCost(sx + 1, sy);
			   if (pointsLeft >= 0) {
			    pathCost += getMoveCost(sx + 1, sy);
			    currentPath.addElement("1");
			    searchPath(sx + 1, sy, pointsLeft, 3);
			    currentPath.removeElementAt(currentPath.size() - 1);
			    pathCost -= getMoveCost(sx + 1, sy);
			    searchDepth--;
			   }
			  }
			 }


	/**
	 * Clears reachable to -1, then floods from the unit's cell four times, each time skipping a
	 * different first direction. selectedUnit must already name the moving unit, because
	 * getMoveCost blocks cells by side.
	 */
	void computeReachable(byte unitIndex, BoardData[] units) {
		 
		for (byte i = 0; i < mapCols; i++) {
			for (byte j = 0; j < mapRows; j++) {
				this.reachable[i][j] = -1;
			}
		}
		markReachable(reachable, units[unitIndex].boardCol, units[unitIndex].boardRow,  units[unitIndex].moveRange, 1);//分别加了4次代表4个方向 
		markReachable(reachable, units[unitIndex].boardCol, units[unitIndex].boardRow,  units[unitIndex].moveRange, 2);
		markReachable(reachable, units[unitIndex].boardCol, units[unitIndex].boardRow,  units[unitIndex].moveRange, 4);
		markReachable(reachable, units[unitIndex].boardCol, units[unitIndex].boardRow,  units[unitIndex].moveRange, 8);
	}


	// 返回进入该格的移动消耗，不可通行时为1000
	public int getMoveCost(int x, int y){
		// Anything outside the map costs 1000, so searches never leave the board.
		if(x<0||y<0||x>=mapCols||y>=mapRows) return 1000;
		int cost = 1;
		// On a cell with an overlay (anything but 99), only the listed frames of the listed
		// overlay sheets can be entered. Every other overlay blocks.
		if(mapOverlay[x][y]!=99){
			byte tile= mapOverlay[x][y];
			if(mapOverlayImage[x][y]==10&&tile>=42&&tile<=47){
				cost=1;
			}else if(mapOverlayImage[x][y]==2&&(tile==2||tile==3||tile==7||tile==8)){
				cost=1;
			}else if(mapOverlayImage[x][y]==3&&(tile==12||tile==13||tile==7||tile==8)){
				cost=1;
			}else if(mapOverlayImage[x][y]==4&&(tile==2||tile==3||tile==6||tile==7)){
				cost=1;
			}else if(mapOverlayImage[x][y]==5&&(tile==3||tile==4||tile==0||tile==1)){
				cost=1;
			}else if(mapOverlayImage[x][y]==6&&(tile==1||tile==2||tile==4||tile==5)){
				cost=1;
			}else if(mapOverlayImage[x][y]==7&&(tile==1||tile==2||tile==5||tile==6)){
				cost=1;
			}else if(mapOverlayImage[x][y]==8&&tile>=0&&tile<=7){
				cost=1;
			}else if(mapOverlayImage[x][y]==9&&(tile==5||tile==6||tile==9||tile==10)){
				cost=1;
			}else if(mapOverlayImage[x][y]==11&&(tile==0||tile==1||tile==7||tile==8)){
				cost=1;
			}else if(mapOverlayImage[x][y]==12&&(tile==10||tile==11||tile==14||tile==15)){
				cost=1;
			}else if(mapOverlayImage[x][y]==13&&(tile==4||tile==5||tile==10||tile==11)){
				cost=1;
			}else if(mapOverlayImage[x][y]==16&&(tile==1||tile==2||tile==8||tile==9||tile==15||tile==16)){
				cost=1;
			} else cost=1000;
		}else{
			byte terrain=mapTerrain[x][y];
			// Units of the other side block, own units do not. When selectedUnit is a player index
			// or -1, any occupant id at or above playerCount blocks. Otherwise player ids 0 to
			// playerCount-1 block.
			if(selectedUnit<playerCount){
				if(occupancy[x][y]>=playerCount){
					cost=1000;
					return cost;
				}
			}else{
				if(occupancy[x][y]<playerCount&&occupancy[x][y]>=0){cost=1000;return cost;}
			}
			// On terrain sheet 0 the listed frames block.
			if(mapTerrainImage[x][y]==0&&(terrain==5||terrain==6||terrain==23||terrain==28
					||terrain==31||terrain==36||terrain==38||terrain==39)) {
				cost=1000;
				return cost;
			}
			
			cost=1;
		}
		return cost;
	}

    // Clipped and rotated draw helpers
    public static void drawClipped(Graphics g, Image img, int x, int y, int w, int h, int dx, int dy) {
        // The clip is reset to the full screen afterwards, so a clip set by the caller is lost.
        g.setClip(x, y, w, h);
        g.drawImage(img, x + dx, y + dy, 0);
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }


    public static void drawRotatedClipped(Graphics g, Image img, int x, int y, int w, int h, int dx, int dy, int transform) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.setClip(x, y, w, h);
        dg.drawImage(img, x + dx, y + dy, 0, transform);
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }


    // Unit cell
    void drawUnitPart(Graphics g, int x, int y, byte unit, byte part) {
        // heroPos holds four parts of four bytes each (width, height, source x, source y). Part 3
        // is mirrored.
        switch (part) {
            case 0: drawClipped(g, unitImages[unit], x, y, heroPos[unit][0], heroPos[unit][1], heroPos[unit][2], heroPos[unit][3]); break;
            case 1: drawClipped(g, unitImages[unit], x, y, heroPos[unit][4], heroPos[unit][5], heroPos[unit][6], heroPos[unit][7]); break;
            case 2: drawClipped(g, unitImages[unit], x, y, heroPos[unit][8], heroPos[unit][9], heroPos[unit][10], heroPos[unit][11]); break;
            case 3: drawRotatedClipped(g, unitImages[unit], x, y, heroPos[unit][12], heroPos[unit][13], heroPos[unit][14], heroPos[unit][15], DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }


    // Weapon cell
    void drawWeaponPart(Graphics g, int x, int y, byte weapon, byte pose) {
        // weaponPos holds ten cells of four bytes. Poses 0-2 and 6-8 share the first cell, and 3-5
        // and 9-11 the second. Poses 12-19 have one cell each, with 18 and 19 mirrored.
        switch (pose) {
            case 0: case 1: case 2: case 6: case 7: case 8:
                drawClipped(g, weaponImages[weapon], x, y, weaponPos[weapon][0], weaponPos[weapon][1], weaponPos[weapon][2], weaponPos[weapon][3]); break;
            case 3: case 4: case 5: case 9: case 10: case 11:
                drawClipped(g, weaponImages[weapon], x, y, weaponPos[weapon][4], weaponPos[weapon][5], weaponPos[weapon][6], weaponPos[weapon][7]); break;
            case 12: drawClipped(g, weaponImages[weapon], x, y, weaponPos[weapon][8], weaponPos[weapon][9], weaponPos[weapon][10], weaponPos[weapon][11]); break;
            case 13: drawClipped(g, weaponImages[weapon], x, y, weaponPos[weapon][12], weaponPos[weapon][13], weaponPos[weapon][14], weaponPos[weapon][15]); break;
            case 14: drawClipped(g, weaponImages[weapon], x, y, weaponPos[weapon][16], weaponPos[weapon][17], weaponPos[weapon][18], weaponPos[weapon][19]); break;
            case 15: drawClipped(g, weaponImages[weapon], x, y, weaponPos[weapon][20], weaponPos[weapon][21], weaponPos[weapon][22], weaponPos[weapon][23]); break;
            case 16: drawClipped(g, weaponImages[weapon], x, y, weaponPos[weapon][24], weaponPos[weapon][25], weaponPos[weapon][26], weaponPos[weapon][27]); break;
            case 17: drawClipped(g, weaponImages[weapon], x, y, weaponPos[weapon][28], weaponPos[weapon][29], weaponPos[weapon][30], weaponPos[weapon][31]); break;
            case 18: drawRotatedClipped(g, weaponImages[weapon], x, y, weaponPos[weapon][32], weaponPos[weapon][33], weaponPos[weapon][34], weaponPos[weapon][35], DirectGraphics.FLIP_HORIZONTAL); break;
            case 19: drawRotatedClipped(g, weaponImages[weapon], x, y, weaponPos[weapon][36], weaponPos[weapon][37], weaponPos[weapon][38], weaponPos[weapon][39], DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }


    // Body image cell; poses 9-11, 18 and 19 are mirrored
    void drawBodyPart(Graphics g, int x, int y, byte body, byte pose) {
        switch (pose) {
            case 9: case 10: case 11: case 18: case 19:
                // bodyPos has five bytes per pose, 20 poses in 100 bytes: width, height, two bytes
                // summed into the source x, and source y.
                drawRotatedClipped(g, bodyImages[body], x, y, bodyPos[pose * 5], bodyPos[pose * 5 + 1], bodyPos[pose * 5 + 2] + bodyPos[pose * 5 + 3], bodyPos[pose * 5 + 4], DirectGraphics.FLIP_HORIZONTAL);
                break;
            default:
                drawClipped(g, bodyImages[body], x, y, bodyPos[pose * 5], bodyPos[pose * 5 + 1], bodyPos[pose * 5 + 2] + bodyPos[pose * 5 + 3], bodyPos[pose * 5 + 4]);
                break;
        }
    }


    // Full hero combination; the weapon is drawn behind or in front depending on the pose
    void drawCharacter(Graphics g, int x, int y, byte body, byte pose, byte hero, byte weapon) {
        // The two weapon tests are exact opposites, so the weapon is drawn exactly once. It goes
        // behind the body for poses 14 and 15, and for weapon 2 in poses 0-2; otherwise it goes in
        // front. heroFrames has three bytes per pose: x, y and the part to draw.
        if (weapon != -1 && (pose == 14 || pose == 15 || (weapon == 2 && (pose == 0 || pose == 1 || pose == 2)))) {
            drawWeaponPart(g, x + weaponFrames[weapon][pose * 2], y + weaponFrames[weapon][pose * 2 + 1], weapon, pose);
        }
        if (pose == 12) {
            drawBodyPart(g, x, y + 15, body, pose);
        } else if (pose == 13) {
            drawBodyPart(g, x + 3, y + 15, body, pose);
        } else {
            drawBodyPart(g, x + 3, y + 15, body, pose);
        }
        drawUnitPart(g, x + heroFrames[hero][pose * 3], y + heroFrames[hero][pose * 3 + 1], hero, heroFrames[hero][pose * 3 + 2]);
        if (weapon != -1 && (pose != 14 && pose != 15 && (weapon != 2 || (pose != 0 && pose != 1 && pose != 2)))) {
            drawWeaponPart(g, x + weaponFrames[weapon][pose * 2], y + weaponFrames[weapon][pose * 2 + 1], weapon, pose);
        }
    }


    /**
     * Each drawKindN routine cuts the frames of effect images whose id is N from one sheet, some
     * mirrored or rotated.
     */
    void drawKind0Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 21, 19, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 20, 22, -21, 0); break;
            case 2: drawClipped(g, img, x, y, 18, 18, -41, 0); break;
        }
    }


    void drawKind1Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 10, 10, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 6, 6, -10, -2); break;
            case 2: drawClipped(g, img, x, y, 6, 6, -16, -2); break;
        }
    }


    void drawKind2Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 10, 10, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 16, 16, -10, 0); break;
        }
    }


    void drawKind3Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 13, 11, 0, -2); break;
            case 1: drawClipped(g, img, x, y, 17, 15, -13, 0); break;
            case 2: drawClipped(g, img, x, y, 21, 15, -30, 0); break;
        }
    }


    void drawKind4Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 6, 22, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 10, 24, -6, 0); break;
            case 2: drawClipped(g, img, x, y, 13, 26, -16, 0); break;
        }
    }


    void drawKind5Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 14, 14, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 14, 14, -14, 0); break;
        }
    }


    void drawKind6Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 22, 14, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 20, 14, -22, 0); break;
            case 2: drawClipped(g, img, x, y, 20, 14, -42, 0); break;
        }
    }


    void drawKind7Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 22, 22, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 22, 22, -22, 0); break;
        }
    }


    void drawKind8Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 17, 17, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 12, 12, -17, 0); break;
            case 2: drawRotatedClipped(g, img, x, y, 17, 17, -12, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 3: drawRotatedClipped(g, img, x, y, 12, 12, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }


    void drawKind9Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 9, 13, 0, -19); break;
            case 1: drawClipped(g, img, x, y, 9, 22, -9, -10); break;
            case 2: drawClipped(g, img, x, y, 9, 32, -18, 0); break;
        }
    }


    void drawKind10Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 19, 19, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 5, 29, -19, 0); break;
            case 2: drawRotatedClipped(g, img, x, y, 19, 19, -5, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 3: drawRotatedClipped(g, img, x, y, 29, 5, 0, -19, DirectGraphics.ROTATE_270); break;
            case 4: drawRotatedClipped(g, img, x, y, 19, 19, -5, -10, DirectGraphics.ROTATE_180); break;
            case 5: drawRotatedClipped(g, img, x, y, 5, 29, 0, 0, DirectGraphics.ROTATE_180); break;
            case 6: drawRotatedClipped(g, img, x, y, 19, 19, 0, -5, DirectGraphics.ROTATE_90); break;
            case 7: drawRotatedClipped(g, img, x, y, 29, 5, 0, 0, DirectGraphics.ROTATE_90); break;
        }
    }


    void drawKind11Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 24, 6, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 44, 6, -24, 0); break;
            case 2: drawClipped(g, img, x, y, 61, 6, -68, 0); break;
            case 3: drawRotatedClipped(g, img, x, y, 24, 6, -105, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 4: drawRotatedClipped(g, img, x, y, 44, 6, -61, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 5: drawRotatedClipped(g, img, x, y, 61, 6, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }


    void drawKind12Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 22, 9, 0, -1); break;
            case 1: drawClipped(g, img, x, y, 38, 10, -22, 0); break;
            case 2: drawClipped(g, img, x, y, 46, 7, -61, -3); break;
        }
    }


    void drawKind13Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 10, 9, 0, -5); break;
            case 1: drawClipped(g, img, x, y, 16, 15, -10, -2); break;
            case 2: drawClipped(g, img, x, y, 18, 19, -26, 0); break;
        }
    }


    void drawKind14Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 7, 6, 0, -2); break;
            case 1: drawClipped(g, img, x, y, 10, 9, -7, 0); break;
            case 2: drawClipped(g, img, x, y, 8, 7, -17, -2); break;
            case 3: drawClipped(g, img, x, y, 6, 6, -25, -2); break;
            case 4: drawClipped(g, img, x, y, 4, 3, -31, -4); break;
        }
    }


    void drawKind15Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: g.drawImage(img, x, y, 0); break;
            case 1: drawRotatedClipped(g, img, x, y, 28, 18, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }


    void drawKind16Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 19, 18, -7, 0); break;
            case 1: drawRotatedClipped(g, img, x, y, 2, 26, -1, 0, DirectGraphics.ROTATE_270); break;
            case 2: drawRotatedClipped(g, img, x, y, 18, 19, -3, -7, DirectGraphics.ROTATE_270); break;
            case 3: drawRotatedClipped(g, img, x, y, 23, 10, -2, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 4: drawClipped(g, img, x, y, 26, 2, 0, -18); break;
            case 5: drawClipped(g, img, x, y, 23, 10, -26, 0); break;
            case 6: drawRotatedClipped(g, img, x, y, 10, 23, 0, -2, DirectGraphics.ROTATE_90); break;
            case 7: drawRotatedClipped(g, img, x, y, 10, 23, -11, -26, DirectGraphics.ROTATE_270); break;
        }
    }


    void drawKind17Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 6, 27, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 4, 28, -6, 0); break;
            case 2: drawClipped(g, img, x, y, 4, 26, -10, 0); break;
        }
    }


    void drawKind18Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: g.drawImage(img, x, y, 0); break;
            case 1: drawRotatedClipped(g, img, x, y, 25, 33, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }


    void drawKind19Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 33, 33, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 33, 33, -33, 0); break;
            case 2: drawClipped(g, img, x, y, 31, 31, -67, 0); break;
            case 3: drawClipped(g, img, x, y, 33, 33, -99, 0); break;
        }
    }


    void drawKind20Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 20, 24, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 25, 42, -20, 0); break;
            case 2: drawClipped(g, img, x, y, 21, 53, -45, 0); break;
            case 3: drawClipped(g, img, x, y, 29, 37, -66, 0); break;
        }
    }


    void drawKind21Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 26, 22, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 37, 27, -26, 0); break;
            case 2: drawClipped(g, img, x, y, 30, 27, -63, 0); break;
            case 3: drawClipped(g, img, x, y, 23, 22, -93, 0); break;
            case 4: drawRotatedClipped(g, img, x, y, 26, 22, -90, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 5: drawRotatedClipped(g, img, x, y, 37, 27, -53, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 6: drawRotatedClipped(g, img, x, y, 30, 27, -23, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 7: drawRotatedClipped(g, img, x, y, 23, 22, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }


    void drawKind22Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 21, 32, 0, -10); break;
            case 1: drawClipped(g, img, x, y, 23, 36, -23, -5); break;
            case 2: drawClipped(g, img, x, y, 21, 42, -47, 0); break;
            case 3: drawClipped(g, img, x, y, 11, 21, -74, -19); break;
        }
    }


    void drawKind23Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 18, 20, 0, -5); break;
            case 1: drawClipped(g, img, x, y, 29, 30, -18, 0); break;
            case 2: drawClipped(g, img, x, y, 23, 28, -47, -1); break;
        }
    }


    void drawKind24Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 21, 24, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 29, 33, -21, 0); break;
            case 2: drawClipped(g, img, x, y, 29, 28, -52, 0); break;
            case 3: drawClipped(g, img, x, y, 31, 25, -82, 0); break;
        }
    }


    void drawKind25Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 21, 7, 0, -11); break;
            case 1: drawClipped(g, img, x, y, 34, 16, -21, -6); break;
            case 2: drawClipped(g, img, x, y, 43, 28, -55, 0); break;
        }
    }


    void drawKind26Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 46, 29, 0, -1); break;
            case 1: drawClipped(g, img, x, y, 40, 41, -6, -41); break;
            case 2: drawClipped(g, img, x, y, 49, 82, -46, 0); break;
        }
    }


    void drawKind27Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: g.drawImage(img, x, y, 0); break;
            case 1: drawRotatedClipped(g, img, x, y, 37, 24, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 2: drawRotatedClipped(g, img, x, y, 24, 37, 0, 0, DirectGraphics.ROTATE_90); break;
        }
    }


    void drawKind28Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 9, 63, 0, -1); break;
            case 1: drawClipped(g, img, x, y, 16, 64, -9, 0); break;
            case 2: drawClipped(g, img, x, y, 16, 43, -25, -21); break;
        }
    }


    void drawKind29Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 24, 96, 0, -9); break;
            case 1: drawClipped(g, img, x, y, 43, 105, -24, 0); break;
        }
    }


    void drawKind30Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 54, 29, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 46, 22, -54, 0); break;
            case 2: drawClipped(g, img, x, y, 32, 16, -100, 0); break;
        }
    }


    void drawKind31Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 51, 27, 0, 0); break;
            case 1: drawRotatedClipped(g, img, x, y, 27, 51, -27, 0, DirectGraphics.ROTATE_270); break;
            case 2: drawClipped(g, img, x, y, 42, 21, -51, 0); break;
            case 3: drawClipped(g, img, x, y, 40, 21, -51, -21); break;
            case 4: drawClipped(g, img, x, y, 51, 27, 0, -27); break;
            case 5: drawRotatedClipped(g, img, x, y, 27, 51, -27, -42, DirectGraphics.ROTATE_90); break;
            case 6: drawRotatedClipped(g, img, x, y, 42, 21, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 7: drawRotatedClipped(g, img, x, y, 40, 21, -2, -21, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }


    void drawKind32Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 18, 47, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 19, 34, -18, 0); break;
            case 2: drawClipped(g, img, x, y, 18, 47, -19, 0); break;
            case 3: drawClipped(g, img, x, y, 19, 34, 0, 0); break;
        }
    }


    void drawKind33Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 40, 20, 0, -5); break;
            case 1: drawClipped(g, img, x, y, 56, 31, -40, 0); break;
            case 2: drawRotatedClipped(g, img, x, y, 40, 20, -56, -5, DirectGraphics.FLIP_HORIZONTAL); break;
            case 3: drawRotatedClipped(g, img, x, y, 56, 31, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }

    void drawKind34Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 30, 10, 0, -5); break;
            case 1:
                drawClipped(g, img, x, y, 25, 14, -30, -3); break;
            case 2:
                drawClipped(g, img, x, y, 17, 20, -55, 0); break;
            case 3:
                drawClipped(g, img, x, y, 25, 15, -72, -2); break;
            case 4:
                drawClipped(g, img, x, y, 36, 9, -97, -5); break;
            case 5:
                drawClipped(g, img, x, y, 15, 13, -133, -3); break;
            case 6:
                drawClipped(g, img, x, y, 10, 11, -148, -4); break;
        }
    }


    void drawKind35Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 24, 24, 0, 0); break;
            case 1:
                drawClipped(g, img, x, y, 23, 28, -24, 0); break;
            case 2:
                drawClipped(g, img, x, y, 16, 22, -47, 0); break;
            case 3:
                drawClipped(g, img, x, y, 14, 19, -63, 0); break;
        }
    }


    void drawKind36Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 39, 46, 0, 0); break;
            case 1:
                drawClipped(g, img, x, y, 8, 16, -40, 0); break;
            case 2:
                drawClipped(g, img, x, y, 11, 26, -39, -16); break;
            case 3:
                drawClipped(g, img, x, y, 12, 36, -50, 0); break;
            case 4:
                drawRotatedClipped(g, img, x, y, 39, 46, -23, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 5:
                drawRotatedClipped(g, img, x, y, 8, 16, -14, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 6:
                drawRotatedClipped(g, img, x, y, 11, 26, -12, -16, DirectGraphics.FLIP_HORIZONTAL); break;
            case 7:
                drawRotatedClipped(g, img, x, y, 12, 36, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }


    void drawKind37Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 16, 33, 0, -10); break;
            case 1:
                drawClipped(g, img, x, y, 23, 40, -16, -7); break;
            case 2:
                drawClipped(g, img, x, y, 33, 53, -39, 0); break;
            case 3:
                drawClipped(g, img, x, y, 15, 43, -72, -5); break;
            case 4:
                drawRotatedClipped(g, img, x, y, 16, 33, -71, -10, DirectGraphics.FLIP_HORIZONTAL); break;
            case 5:
                drawRotatedClipped(g, img, x, y, 23, 40, -48, -7, DirectGraphics.FLIP_HORIZONTAL); break;
            case 6:
                drawRotatedClipped(g, img, x, y, 33, 53, -15, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 7:
                drawRotatedClipped(g, img, x, y, 15, 43, -5, 0, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }


    void drawKind38Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 48, 15, -8, 0); break;
            case 1:
                drawClipped(g, img, x, y, 56, 13, 0, -15); break;
        }
    }


    void drawKind39Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 10, 15, 0, -15); break;
            case 1:
                drawClipped(g, img, x, y, 18, 29, -11, -2); break;
            case 2:
                drawClipped(g, img, x, y, 21, 31, -30, 0); break;
            case 3:
                drawClipped(g, img, x, y, 11, 13, -52, -17); break;
        }
    }


    void drawKind40Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 67, 15, 0, 0); break;
            case 1:
                drawClipped(g, img, x, y, 64, 18, -3, -15); break;
            case 2:
                drawClipped(g, img, x, y, 67, 15, 0, 0); break;
            case 3:
                drawClipped(g, img, x, y, 64, 18, 0, -15); break;
        }
    }


    void drawKind41Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 19, 19, 0, 0); break;
            case 1:
                drawClipped(g, img, x, y, 29, 29, -19, 0); break;
            case 2:
                drawClipped(g, img, x, y, 40, 40, -49, 0); break;
        }
    }


    void drawKind42Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 20, 20, 0, 0); break;
            case 1:
                drawClipped(g, img, x, y, 32, 32, -20, 0); break;
            case 2:
                drawClipped(g, img, x, y, 49, 49, -52, 0); break;
        }
    }


    void drawPlainImage(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                g.drawImage(img, x, y, 0); break;
            case 1:
                drawRotatedClipped(g, img, x, y, img.getWidth(), img.getHeight(), 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }


    void drawKind49Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 39, 16, 0, -4); break;
            case 1:
                drawClipped(g, img, x, y, 38, 19, -39, -2); break;
            case 2:
                drawClipped(g, img, x, y, 41, 18, -77, -3); break;
            case 3:
                drawClipped(g, img, x, y, 38, 23, -118, 0); break;
            case 4:
                drawClipped(g, img, x, y, 34, 22, -156, -1); break;
        }
    }


    void drawKind50Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 39, 14, 0, -5); break;
            case 1:
                drawClipped(g, img, x, y, 48, 19, -39, 0); break;
        }
    }


    void drawKind51Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 42, 24, 0, 0); break;
            case 1:
                drawClipped(g, img, x, y, 45, 24, 42, 0); break;
            case 2:
                drawRotatedClipped(g, img, x, y, 42, 24, -45, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 3:
                drawRotatedClipped(g, img, x, y, 45, 24, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }


    void drawKind52Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 27, 36, -1, -1); break;
            case 1:
                drawClipped(g, img, x, y, 31, 38, -28, 0); break;
            case 2:
                drawClipped(g, img, x, y, 35, 37, -59, -1); break;
            case 3:
                drawClipped(g, img, x, y, 30, 30, -94, -4); break;
        }
    }


    void drawKind53Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 29, 31, 0, 0); break;
            case 1:
                drawClipped(g, img, x, y, 31, 31, -29, 0); break;
            case 2:
                drawClipped(g, img, x, y, 34, 31, -60, 0); break;
        }
    }


    void drawKind54Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 24, 8, 0, -8); break;
            case 1:
                drawClipped(g, img, x, y, 24, 16, -25, 0); break;
            case 2:
                drawClipped(g, img, x, y, 24, 16, -50, 0); break;
            case 3:
                drawClipped(g, img, x, y, 23, 11, -75, -5); break;
        }
    }


    void drawKind55Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 20, 10, 0, 0); break;
            case 1:
                drawClipped(g, img, x, y, 41, 18, -20, 0); break;
            case 2:
                drawClipped(g, img, x, y, 45, 20, -61, 0); break;
            case 3:
                drawClipped(g, img, x, y, 22, 23, -106, 0); break;
            case 4:
                drawRotatedClipped(g, img, x, y, 20, 10, -108, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 5:
                drawRotatedClipped(g, img, x, y, 41, 18, -67, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 6:
                drawRotatedClipped(g, img, x, y, 45, 20, -22, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 7:
                drawRotatedClipped(g, img, x, y, 22, 23, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }


    void drawKind56Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 11, 18, 0, -31); break;
            case 1:
                drawClipped(g, img, x, y, 38, 36, -11, -3); break;
            case 2:
                drawClipped(g, img, x, y, 43, 32, -49, -7); break;
            case 3:
                drawClipped(g, img, x, y, 36, 39, -92, 0); break;
        }
    }


    void drawKind57Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 24, 63, 0, 0); break;
            case 1:
                drawClipped(g, img, x, y, 26, 70, -24, 0); break;
            case 2:
                drawClipped(g, img, x, y, 26, 52, -50, -18); break;
        }
    }


    void drawKind58Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 52, 56, 0, -3); break;
            case 1:
                drawClipped(g, img, x, y, 54, 59, -52, 0); break;
        }
    }


    void drawKind59Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 32, 25, 0, -12); break;
            case 1:
                drawClipped(g, img, x, y, 38, 31, -32, -6); break;
            case 2:
                drawClipped(g, img, x, y, 40, 36, -70, -1); break;
            case 3:
                drawClipped(g, img, x, y, 45, 37, -110, 0); break;
        }
    }


    void drawKind60Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 33, 32, 0, -1); break;
            case 1:
                drawClipped(g, img, x, y, 29, 22, -33, -6); break;
            case 2:
                drawClipped(g, img, x, y, 24, 24, -62, -5); break;
            case 3:
                drawClipped(g, img, x, y, 34, 34, -86, 0); break;
        }
    }


    void drawKind62Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 53, 50, 0, 0); break;
            case 1:
                drawClipped(g, img, x, y, 55, 55, -53, 0); break;
        }
    }


    void drawKind63Frame(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0:
                drawClipped(g, img, x, y, 83, 86, 0, 0); break;
            case 1:
                drawClipped(g, img, x, y, 95, 74, -83, 0); break;
            case 2:
                drawClipped(g, img, x, y, 82, 90, -178, 0); break;
            case 3:
                drawClipped(g, img, x, y, 103, 81, -260, 0); break;
        }
    }


    /**
     * Anchors the effect effectCellOffset cells ahead of the unit in its facing, shifted by -66
     * and -84. Each active part is then drawn by the layout routine picked by the image's id in
     * imageIds, not by its slot.
     */
    void drawSkillEffect(Graphics g, BoardData[] units, byte index) {
        int effectY = 0;

        int effectX = 0;

        switch (units[index].facing) {
            case 0:
                effectY = toScreenY((byte) (units[index].boardRow - effectCellOffset)) - 84;
                effectX = toScreenX(units[index].boardCol) - 66;
                break;
            case 1:
                effectY = toScreenY(units[index].boardRow) - 84;
                effectX = toScreenX((byte) (units[index].boardCol + effectCellOffset)) - 66;
                break;
            case 2:
                effectY = toScreenY((byte) (units[index].boardRow + effectCellOffset)) - 84;
                effectX = toScreenX(units[index].boardCol) - 66;
                break;
            case 3:
                effectY = toScreenY(units[index].boardRow) - 84;
                effectX = toScreenX((byte) (units[index].boardCol - effectCellOffset)) - 66;
                break;
        }
        for (byte i = 0; i < partCount; i++) {
            // parts of mode 0/1 show only between their start and end time; modes 2/3 stay once started
            if (actionTimer >= partTable[i][4] && actionTimer < partTable[i][5] && (partTable[i][8] == 0 || partTable[i][8] == 1) || actionTimer >= partTable[i][4] && (partTable[i][8] == 2 || partTable[i][8] == 3)) {
                switch (imageIds[partTable[i][0]]) {
                    case 0:
                        drawKind0Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 2:
                        drawKind2Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 4:
                        drawKind4Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 5:
                        drawKind5Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 6:
                        drawKind6Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 7:
                        drawKind7Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 8:
                        drawKind8Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 9:
                        drawKind9Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 10:
                        drawKind10Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 11:
                        drawKind11Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 12:
                        drawKind12Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 13:
                        drawKind13Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 15:
                        drawKind15Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 16:
                        drawKind16Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 17:
                        drawKind17Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 18:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 61:
                    case 64:
                        drawPlainImage(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 19:
                        drawKind19Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 20:
                        drawKind20Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 21:
                        drawKind21Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 22:
                        drawKind22Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 23:
                        drawKind23Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 24:
                        drawKind24Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 26:
                        drawKind26Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 27:
                        drawKind27Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 28:
                        drawKind28Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 30:
                        drawKind30Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 31:
                        drawKind31Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 32:
                        drawKind32Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 33:
                        drawKind33Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 34:
                        drawKind34Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 35:
                        drawKind35Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 36:
                        drawKind36Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 37:
                        drawKind37Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 38:
                        drawKind38Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 40:
                        drawKind40Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 41:
                        drawKind41Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 42:
                        drawKind42Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 43:
                        drawPlainImage(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 49:
                        drawKind49Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 50:
                        drawKind50Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 52:
                        drawKind52Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 54:
                        drawKind54Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 55:
                        drawKind55Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 56:
                        drawKind56Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 57:
                        drawKind57Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 58:
                        drawKind58Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 59:
                        drawKind59Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 60:
                        drawKind60Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 62:
                        drawKind62Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                    case 63:
                        drawKind63Frame(g, effectImages[partTable[i][0]], effectX + coordList[i][0], effectY + coordList[i][1], partTable[i][1]); break;
                }
            }
        }
    }


	// Moves each part by its step while the timer is inside the part's active window.
	void advanceFrame() {
		for (byte i = 0; i < partCount; i++) {
			// Skips parts outside their window. Modes 0 and 1 act between the start tick (byte 4)
			// and end tick (byte 5); modes 2 and 3 act from the start onward. Modes 1 and 3 wait 6
			// ticks before moving. Modes 2 and 3 stop moving at the end but stay drawn.
			if ((actionTimer < partTable[i][4]
					|| actionTimer >= partTable[i][5]
					|| (partTable[i][8] != 0 && partTable[i][8] != 1))
					&& (actionTimer < partTable[i][4]
					|| (partTable[i][8] != 2 && partTable[i][8] != 3))) {
				continue;
			}
			switch (partTable[i][8]) {
			case 0:
				coordList[i][0] += partTable[i][6];
				coordList[i][1] += partTable[i][7];
				break;
			case 1:
				if (actionTimer > partTable[i][4] + 6) {
					coordList[i][0] += partTable[i][6];
					coordList[i][1] += partTable[i][7];
				}
				break;
			case 2:
				if (actionTimer < partTable[i][5]) {
					coordList[i][0] += partTable[i][6];
					coordList[i][1] += partTable[i][7];
				}
				break;
			case 3:
				if (actionTimer > partTable[i][4] + 6
						&& actionTimer < partTable[i][5]) {
					coordList[i][0] += partTable[i][6];
					coordList[i][1] += partTable[i][7];
				}
				break;
			}
		}
		// actionTimer advances here, so state 6 must not advance it again.
		actionTimer++;
	}


	/**
	 * Effect file /k/<id>.pos contains the image count and ids, then the part count, then nine
	 * bytes per part: image slot, frame, start x, start y, start tick, end tick, x step, y step
	 * and mode. The duration and cell offset follow. Limits are 10 images and 30 parts. The start
	 * position is copied to coordList, since advanceFrame moves it.
	 */
	void loadSkillEffect(byte effectId) {
		try {
			InputStream inputStream = getClass()
					.getResourceAsStream(
							"/k/" + effectId + ".pos");
			imageCount = (byte) inputStream.read();
			for (byte b = 0; b < imageCount; b++)
				imageIds[b] = (byte) inputStream.read();
			partCount = (byte) inputStream.read();
			for (byte partIndex = 0; partIndex < partCount; partIndex++) {
				for (byte attribute = 0; attribute < 9; attribute++) {
					partTable[partIndex][attribute] = (byte) inputStream.read();
					if (attribute == 2)
						coordList[partIndex][0] = partTable[partIndex][attribute];
					if (attribute == 3)
						coordList[partIndex][1] = partTable[partIndex][attribute];
				}
			}
			actionDuration = (byte) inputStream.read();
			effectCellOffset = (byte) inputStream.read();
			inputStream.close();
		} catch (Exception e) {
			System.out.println("io exception");
		}
		loadEffectImages();
		// The timer restarts at 0, so a critical delay has to be set after this call.
		actionTimer = 0;
	}


	void loadEffectImages() {
		// Loads /k/<imageId>.png into each slot. States 8 and 13 release them.
		for (byte b = 0; b < imageCount; b++) {
			effectImages[b] = null;
			effectImages[b] = GameMidlet.loadResourceImage(
					effectImages[b], "/k/" + imageIds[b] + ".png");
		}
	}


	// Marks the cells a unit can reach, by the move class and the unit's facing.
	void markAttackArea(byte index, byte skillId, BoardData[] units) {
		// Shapes from getAttackShape: 0 the cell ahead, 1 all eight neighbours, 2 the three cells
		// across the front, 3 three cells in a line ahead, 4 the cell two ahead. The low-side
		// tests use > 0, so row 0 and column 0 are never marked; the cursor never reaches them
		// either.
		for (byte col = 0; col < mapCols; col++) {
			for (byte row = 0; row < mapRows; row++) {
				reachable[col][row] = -1;
			}
		}
		switch (getAttackShape(skillId)) {
		case 0:
			switch (units[index].facing) {
			case 0:
				if (units[index].boardRow - 1 > 0)
					reachable[units[index].boardCol][units[index].boardRow - 1] = 1;
				break;
			case 1:
				if (units[index].boardCol + 1 < mapCols)
					reachable[units[index].boardCol + 1][units[index].boardRow] = 1;
				break;
			case 2:
				if (units[index].boardRow + 1 < mapRows)
					reachable[units[index].boardCol][units[index].boardRow + 1] = 1;
				break;
			case 3:
				if (units[index].boardCol - 1 > 0)
					reachable[units[index].boardCol - 1][units[index].boardRow] = 1;
				break;
			}
			break;
		case 1:
			if (units[index].boardRow - 1 > 0) {
				reachable[units[index].boardCol][units[index].boardRow - 1] = 1;
				if (units[index].boardCol - 1 > 0)
					reachable[units[index].boardCol - 1][units[index].boardRow - 1] = 1;
				if (units[index].boardCol + 1 < mapCols)
					reachable[units[index].boardCol + 1][units[index].boardRow - 1] = 1;
			}
			if (units[index].boardRow + 1 < mapRows) {
				reachable[units[index].boardCol][units[index].boardRow + 1] = 1;
				if (units[index].boardCol - 1 > 0)
					reachable[units[index].boardCol - 1][units[index].boardRow + 1] = 1;
				if (units[index].boardCol + 1 < mapCols)
					reachable[units[index].boardCol + 1][units[index].boardRow + 1] = 1;
			}
			if (units[index].boardCol - 1 > 0)
				reachable[units[index].boardCol - 1][units[index].boardRow] = 1;
			if (units[index].boardCol + 1 < mapCols)
				reachable[units[index].boardCol + 1][units[index].boardRow] = 1;
			break;
		case 2:
			switch (units[index].facing) {
			case 0:
				if (units[index].boardRow - 1 > 0) {
					reachable[units[index].boardCol][units[index].boardRow - 1] = 1;
					if (units[index].boardCol - 1 > 0)
						reachable[units[index].boardCol - 1][units[index].boardRow - 1] = 1;
					if (units[index].boardCol + 1 < mapCols)
						reachable[units[index].boardCol + 1][units[index].boardRow - 1] = 1;
				}
				break;
			case 1:
				if (units[index].boardCol + 1 < mapCols) {
					reachable[units[index].boardCol + 1][units[index].boardRow] = 1;
					if (units[index].boardRow - 1 > 0)
						reachable[units[index].boardCol + 1][units[index].boardRow - 1] = 1;
					if (units[index].boardRow + 1 < mapRows)
						reachable[units[index].boardCol + 1][units[index].boardRow + 1] = 1;
				}
				break;
			case 2:
				if (units[index].boardRow + 1 < mapRows) {
					reachable[units[index].boardCol][units[index].boardRow + 1] = 1;
					if (units[index].boardCol - 1 > 0)
						reachable[units[index].boardCol - 1][units[index].boardRow + 1] = 1;
					if (units[index].boardCol + 1 < mapCols)
						reachable[units[index].boardCol + 1][units[index].boardRow + 1] = 1;
				}
				break;
			case 3:
				if (units[index].boardCol - 1 > 0) {
					reachable[units[index].boardCol - 1][units[index].boardRow] = 1;
					if (units[index].boardRow - 1 > 0)
						reachable[units[index].boardCol - 1][units[index].boardRow - 1] = 1;
					if (units[index].boardRow + 1 < mapRows)
						reachable[units[index].boardCol - 1][units[index].boardRow + 1] = 1;
				}
				break;
			}
			break;
		case 3:
			switch (units[index].facing) {
			case 0:
				if (units[index].boardRow - 1 > 0)
					reachable[units[index].boardCol][units[index].boardRow - 1] = 1;
				if (units[index].boardRow - 2 > 0)
					reachable[units[index].boardCol][units[index].boardRow - 2] = 1;
				if (units[index].boardRow - 3 > 0)
					reachable[units[index].boardCol][units[index].boardRow - 3] = 1;
				break;
			case 1:
				if (units[index].boardCol + 1 < mapCols)
					reachable[units[index].boardCol + 1][units[index].boardRow] = 1;
				if (units[index].boardCol + 2 < mapCols)
					reachable[units[index].boardCol + 2][units[index].boardRow] = 1;
				if (units[index].boardCol + 3 < mapCols)
					reachable[units[index].boardCol + 3][units[index].boardRow] = 1;
				break;
			case 2:
				if (units[index].boardRow + 1 < mapRows)
					reachable[units[index].boardCol][units[index].boardRow + 1] = 1;
				if (units[index].boardRow + 2 < mapRows)
					reachable[units[index].boardCol][units[index].boardRow + 2] = 1;
				if (units[index].boardRow + 3 < mapRows)
					reachable[units[index].boardCol][units[index].boardRow + 3] = 1;
				break;
			case 3:
				if (units[index].boardCol - 1 > 0)
					reachable[units[index].boardCol - 1][units[index].boardRow] = 1;
				if (units[index].boardCol - 2 > 0)
					reachable[units[index].boardCol - 2][units[index].boardRow] = 1;
				if (units[index].boardCol - 3 > 0)
					reachable[units[index].boardCol - 3][units[index].boardRow] = 1;
				break;
			}
			break;
		case 4:
			switch (units[index].facing) {
			case 0:
				if (units[index].boardRow - 2 > 0)
					reachable[units[index].boardCol][units[index].boardRow - 2] = 1;
				break;
			case 1:
				if (units[index].boardCol + 2 < mapCols)
					reachable[units[index].boardCol + 2][units[index].boardRow] = 1;
				break;
			case 2:
				if (units[index].boardRow + 2 < mapRows)
					reachable[units[index].boardCol][units[index].boardRow + 2] = 1;
				break;
			case 3:
				if (units[index].boardCol - 2 > 0)
					reachable[units[index].boardCol - 2][units[index].boardRow] = 1;
				break;
			}
			break;
		}
	}


	/**
	 * Unlisted ids use shape 0. Plain attacks pass 0, which falls in that group.
	 */
	int getAttackShape(byte skillId) {
		byte shape = 0;
		switch (skillId) {
		case 0:
		case 2:
		case 3:
		case 5:
		case 16:
		case 17:
		case 18:
		case 19:
		case 21:
		case 22:
		case 23:
		case 25:
		case 32:
		case 33:
		case 34:
		case 37:
		case 38:
		case 40:
		case 41:
		case 48:
		case 49:
		case 51:
		case 53:
		case 54:
		case 56:
		case 64:
		case 66:
		case 67:
		case 69:
		case 70:
		case 72:
		case 73:
		case 80:
		case 83:
		case 85:
		case 86:
		case 87:
		case 88:
		case 89:
		case 97:
		case 98:
		case 101:
		case 102:
		case 104:
		case 105:
			shape = 0;
			break;
		case 1:
		case 4:
		case 8:
		case 9:
		case 20:
		case 24:
		case 35:
		case 36:
		case 39:
		case 50:
		case 52:
		case 57:
		case 68:
		case 84:
		case 99:
		case 100:
			shape = 1;
			break;
		case 6:
		case 65:
		case 96:
		case 103:
			shape = 2;
			break;
		case 7:
		case 71:
			shape = 3;
			break;
		case 55:
		case 81:
		case 82:
			shape = 4;
			break;
		}
		return shape;
	}


	/**
	 * Fills an enemy's skill slots by tier. Each skill id is sect*16 + slot, and each level is
	 * random in the tier's range. Tier 0: slots 0 and 5 at levels 1-3. Tier 1: slots 0, 1, 5, 6
	 * and 10 at 3-5. Tier 2: slots 0-2, 5-7 and 10-12 at 5-7. Tier 3: slots 0-3, 5-8 and 10-14 at
	 * 7-8. Any higher tier: all sixteen slots at level 9. Slots 10-15 feed the passive bonuses in
	 * the calc methods.
	 */
	public static void initSkills(BoardData[] boardData, byte index,
			byte skillTier) {
		byte lastLevel = 0;
		switch (skillTier) {
		case 0:
			boardData[index].skills[0][0] = (byte) (boardData[index].sect * 16);
			boardData[index].skills[0][1] = (byte) randomInRange(1, 4,
					boardData[index].skills[0][0]);
			boardData[index].skills[5][0] = (byte) (boardData[index].sect * 16 + 5);
			boardData[index].skills[5][1] = (byte) randomInRange(1, 4,
					boardData[index].skills[0][1]);
			break;

		case 1:
			boardData[index].skills[0][0] = (byte) (boardData[index].sect * 16);
			boardData[index].skills[0][1] = (byte) randomInRange(3, 6,
					boardData[index].skills[0][0]);
			boardData[index].skills[1][0] = (byte) (boardData[index].sect * 16 + 1);
			boardData[index].skills[1][1] = (byte) randomInRange(3, 6,
					boardData[index].skills[1][0]);
			boardData[index].skills[5][0] = (byte) (boardData[index].sect * 16 + 5);
			boardData[index].skills[5][1] = (byte) randomInRange(3, 6,
					boardData[index].skills[1][1]);
			boardData[index].skills[6][0] = (byte) (boardData[index].sect * 16 + 6);
			boardData[index].skills[6][1] = (byte) randomInRange(3, 6,
					boardData[index].skills[5][1]);
			boardData[index].skills[10][0] = (byte) (boardData[index].sect * 16 + 10);
			boardData[index].skills[10][1] = (byte) randomInRange(3, 6,
					boardData[index].skills[6][1]);
			break;

		case 2:
			for (byte skillSlot = 0; skillSlot <= 2; skillSlot++) {
				boardData[index].skills[skillSlot][0] = (byte) (boardData[index].sect * 16 + skillSlot);
				lastLevel = boardData[index].skills[skillSlot][1] = (byte) randomInRange(5,
						8, lastLevel);
			}
			for (byte skillSlot = 5; skillSlot <= 7; skillSlot++) {
				boardData[index].skills[skillSlot][0] = (byte) (boardData[index].sect * 16 + skillSlot);
				lastLevel = boardData[index].skills[skillSlot][1] = (byte) randomInRange(5,
						8, lastLevel);
			}
			for (byte skillSlot = 10; skillSlot <= 12; skillSlot++) {
				boardData[index].skills[skillSlot][0] = (byte) (boardData[index].sect * 16 + skillSlot);
				lastLevel = boardData[index].skills[skillSlot][1] = (byte) randomInRange(5,
						8, lastLevel);
			}
			break;

		case 3:
			for (byte skillSlot = 0; skillSlot <= 3; skillSlot++) {
				boardData[index].skills[skillSlot][0] = (byte) (boardData[index].sect * 16 + skillSlot);
				lastLevel = boardData[index].skills[skillSlot][1] = (byte) randomInRange(7,
						9, lastLevel);
			}
			for (byte skillSlot = 5; skillSlot <= 8; skillSlot++) {
				boardData[index].skills[skillSlot][0] = (byte) (boardData[index].sect * 16 + skillSlot);
				lastLevel = boardData[index].skills[skillSlot][1] = (byte) randomInRange(7,
						9, lastLevel);
			}
			for (byte skillSlot = 10; skillSlot <= 14; skillSlot++) {
				boardData[index].skills[skillSlot][0] = (byte) (boardData[index].sect * 16 + skillSlot);
				lastLevel = boardData[index].skills[skillSlot][1] = (byte) randomInRange(7,
						9, lastLevel);
			}
			break;

		default:
			for (byte skillSlot = 0; skillSlot <= 4; skillSlot++) {
				boardData[index].skills[skillSlot][0] = (byte) (boardData[index].sect * 16 + skillSlot);
				lastLevel = boardData[index].skills[skillSlot][1] = (byte) randomInRange(9,
						10, lastLevel);
			}
			for (byte skillSlot = 5; skillSlot <= 9; skillSlot++) {
				boardData[index].skills[skillSlot][0] = (byte) (boardData[index].sect * 16 + skillSlot);
				lastLevel = boardData[index].skills[skillSlot][1] = (byte) randomInRange(9,
						10, lastLevel);
			}
			for (byte skillSlot = 10; skillSlot <= 15; skillSlot++) {
				boardData[index].skills[skillSlot][0] = (byte) (boardData[index].sect * 16 + skillSlot);
				lastLevel = boardData[index].skills[skillSlot][1] = (byte) randomInRange(9,
						10, lastLevel);
			}
			break;
		}
	}


	/**
	 * Rolls an enemy's level and base stats by tier. In tiers 1-9 the level lies between tier*10
	 * and tier*10+8; tier 0 gives 1-8. hp and mp are rolled and copied to the base maxima. Move
	 * range is 3 for tiers 0-4, 4 for 5-7 and 5 for 8-9. Any other tier gives the fixed maximum:
	 * level 99, strength 120, the other stats 100, 999 hp and mp, move 6.
	 */
	public static void setUnitStats(BoardData[] boardData, byte index, byte statTier) {
		switch (statTier) {
		case 0:
			boardData[index].level = (byte) randomInRange(1, 9, 0);
			boardData[index].baseStrength = (byte) randomInRange(2, 12,
					boardData[index].level);
			boardData[index].baseConstitution = (byte) randomInRange(1, 6,
					boardData[index].mp);
			boardData[index].baseAgility = (byte) randomInRange(20, 35,
					boardData[index].baseConstitution);
			boardData[index].baseInsight = (byte) randomInRange(10, 20,
					boardData[index].baseAgility);
			boardData[index].hp = randomInRange(100, 120,
					boardData[index].baseInsight);
			boardData[index].baseMaxHp = boardData[index].hp;
			boardData[index].mp = randomInRange(20, 60,
					boardData[index].hp);
			boardData[index].baseMaxMp = boardData[index].mp;
			boardData[index].moveRange = 3;
			break;

		case 1:
			boardData[index].level = (byte) randomInRange(10, 19, 0);
			boardData[index].baseStrength = (byte) randomInRange(10, 24,
					boardData[index].level);
			boardData[index].baseConstitution = (byte) randomInRange(4, 12,
					boardData[index].mp);
			boardData[index].baseAgility = (byte) randomInRange(20, 35,
					boardData[index].baseConstitution);
			boardData[index].baseInsight = (byte) randomInRange(15, 30,
					boardData[index].baseAgility);
			boardData[index].hp = randomInRange(120, 140,
					boardData[index].baseInsight);
			boardData[index].baseMaxHp = boardData[index].hp;
			boardData[index].mp = randomInRange(50, 100,
					boardData[index].hp);
			boardData[index].baseMaxMp = boardData[index].mp;
			boardData[index].moveRange = 3;
			break;

		case 2:
			boardData[index].level = (byte) randomInRange(20, 29, 0);
			boardData[index].baseStrength = (byte) randomInRange(20, 36,
					boardData[index].level);
			boardData[index].baseConstitution = (byte) randomInRange(8, 18,
					boardData[index].mp);
			boardData[index].baseAgility = (byte) randomInRange(20, 35,
					boardData[index].baseConstitution);
			boardData[index].baseInsight = (byte) randomInRange(25, 40,
					boardData[index].baseAgility);
			boardData[index].hp = randomInRange(140, 200,
					boardData[index].baseInsight);
			boardData[index].baseMaxHp = boardData[index].hp;
			boardData[index].mp = randomInRange(80, 160,
					boardData[index].hp);
			boardData[index].baseMaxMp = boardData[index].mp;
			boardData[index].moveRange = 3;
			break;

		case 3:
			boardData[index].level = (byte) randomInRange(30, 39, 0);
			boardData[index].baseStrength = (byte) randomInRange(30, 48,
					boardData[index].level);
			boardData[index].baseConstitution = (byte) randomInRange(14, 24,
					boardData[index].mp);
			boardData[index].baseAgility = (byte) randomInRange(30, 60,
					boardData[index].baseConstitution);
			boardData[index].baseInsight = (byte) randomInRange(35, 50,
					boardData[index].baseAgility);
			boardData[index].hp = randomInRange(200, 250,
					boardData[index].baseInsight);
			boardData[index].baseMaxHp = boardData[index].hp;
			boardData[index].mp = randomInRange(140, 220,
					boardData[index].hp);
			boardData[index].baseMaxMp = boardData[index].mp;
			boardData[index].moveRange = 3;
			break;

		case 4:
			boardData[index].level = (byte) randomInRange(40, 49, 0);
			boardData[index].baseStrength = (byte) randomInRange(40, 60,
					boardData[index].level);
			boardData[index].baseConstitution = (byte) randomInRange(19, 30,
					boardData[index].mp);
			boardData[index].baseAgility = (byte) randomInRange(30, 60,
					boardData[index].baseConstitution);
			boardData[index].baseInsight = (byte) randomInRange(45, 60,
					boardData[index].baseAgility);
			boardData[index].hp = randomInRange(250, 300,
					boardData[index].baseInsight);
			boardData[index].baseMaxHp = boardData[index].hp;
			boardData[index].mp = randomInRange(200, 280,
					boardData[index].hp);
			boardData[index].baseMaxMp = boardData[index].mp;
			boardData[index].moveRange = 3;
			break;

		case 5:
			boardData[index].level = (byte) randomInRange(50, 59, 0);
			boardData[index].baseStrength = (byte) randomInRange(50, 72,
					boardData[index].level);
			boardData[index].baseConstitution = (byte) randomInRange(24, 36,
					boardData[index].mp);
			boardData[index].baseAgility = (byte) randomInRange(30, 60,
					boardData[index].baseConstitution);
			boardData[index].baseInsight = (byte) randomInRange(55, 70,
					boardData[index].baseAgility);
			boardData[index].hp = randomInRange(310, 360,
					boardData[index].baseInsight);
			boardData[index].baseMaxHp = boardData[index].hp;
			boardData[index].mp = randomInRange(260, 340,
					boardData[index].hp);
			boardData[index].baseMaxMp = boardData[index].mp;
			boardData[index].moveRange = 4;
			break;

		case 6:
			boardData[index].level = (byte) randomInRange(60, 69, 0);
			boardData[index].baseStrength = (byte) randomInRange(60, 84,
					boardData[index].level);
			boardData[index].baseConstitution = (byte) randomInRange(29, 42,
					boardData[index].mp);
			boardData[index].baseAgility = (byte) randomInRange(40, 85,
					boardData[index].baseConstitution);
			boardData[index].baseInsight = (byte) randomInRange(65, 80,
					boardData[index].baseAgility);
			boardData[index].hp = randomInRange(340, 420,
					boardData[index].baseInsight);
			boardData[index].baseMaxHp = boardData[index].hp;
			boardData[index].mp = randomInRange(320, 400,
					boardData[index].hp);
			boardData[index].baseMaxMp = boardData[index].mp;
			boardData[index].moveRange = 4;
			break;

		case 7:
			boardData[index].level = (byte) randomInRange(70, 79, 0);
			boardData[index].baseStrength = (byte) randomInRange(70, 96,
					boardData[index].level);
			boardData[index].baseConstitution = (byte) randomInRange(34, 48,
					boardData[index].mp);
			boardData[index].baseAgility = (byte) randomInRange(40, 85,
					boardData[index].baseConstitution);
			boardData[index].baseInsight = (byte) randomInRange(75, 90,
					boardData[index].baseAgility);
			boardData[index].hp = randomInRange(410, 480,
					boardData[index].baseInsight);
			boardData[index].baseMaxHp = boardData[index].hp;
			boardData[index].mp = randomInRange(380, 450,
					boardData[index].hp);
			boardData[index].baseMaxMp = boardData[index].mp;
			boardData[index].moveRange = 4;
			break;

		case 8:
			boardData[index].level = (byte) randomInRange(80, 89, 0);
			boardData[index].baseStrength = (byte) randomInRange(80, 108,
					boardData[index].level);
			boardData[index].baseConstitution = (byte) randomInRange(39, 54,
					boardData[index].mp);
			boardData[index].baseAgility = (byte) randomInRange(40, 85,
					boardData[index].baseConstitution);
			boardData[index].baseInsight = (byte) randomInRange(85, 100,
					boardData[index].baseAgility);
			boardData[index].hp = randomInRange(470, 540,
					boardData[index].baseInsight);
			boardData[index].baseMaxHp = boardData[index].hp;
			boardData[index].mp = randomInRange(420, 520,
					boardData[index].hp);
			boardData[index].baseMaxMp = boardData[index].mp;
			boardData[index].moveRange = 5;
			break;

		case 9:
			boardData[index].level = (byte) randomInRange(90, 99, 0);
			boardData[index].baseStrength = (byte) randomInRange(90, 120,
					boardData[index].level);
			boardData[index].baseConstitution = (byte) randomInRange(50, 60,
					boardData[index].mp);
			boardData[index].baseAgility = (byte) randomInRange(60, 100,
					boardData[index].baseConstitution);
			boardData[index].baseInsight = (byte) randomInRange(95, 100,
					boardData[index].baseAgility);
			boardData[index].hp = randomInRange(530, 600,
					boardData[index].baseInsight);
			boardData[index].baseMaxHp = boardData[index].hp;
			boardData[index].mp = randomInRange(500, 580,
					boardData[index].hp);
			boardData[index].baseMaxMp = boardData[index].mp;
			boardData[index].moveRange = 5;
			break;

		default:
			boardData[index].level = 99;
			boardData[index].baseStrength = 120;
			boardData[index].baseConstitution = 100;
			boardData[index].baseAgility = 100;
			boardData[index].baseInsight = 100;
			boardData[index].hp = 999;
			boardData[index].baseMaxHp = 999;
			boardData[index].mp = 999;
			boardData[index].baseMaxMp = 999;
			boardData[index].moveRange = 6;
			break;
		}
	}


	static Random random = new Random();

	// Returns a value in [min, maxExclusive); the third argument is ignored.
	public static int randomInRange(int min, int maxExclusive, int dummy) {
		// maxExclusive must be greater than min. randomInRange(0, 1, x) always returns 0.
		return Math.abs(random.nextInt()) % (maxExclusive - min) + min;
	}


    // 按两点坐标差写入四个方向的偏移量
    private void storeMoveDelta(byte toX, byte toY, byte fromX, byte fromY) {
        // Sets, rather than adds to, the cursor counters, so updateMovement glides the cursor from
        // the second point to the first. Example: to (5,3) from (2,7) gives busyC 3 and busyB 4. A
        // zero delta sets the leftward or upward counter to 0.
        byte deltaX = (byte)(toX - fromX);
        byte deltaY = (byte)(toY - fromY);
        if (deltaX > 0) {
            busyC = deltaX;
        } else {
            burnTurns = (byte)-deltaX;
        }
        if (deltaY > 0) {
            busyA = deltaY;
        } else {
            busyB = (byte)-deltaY;
        }
    }


    // 计算攻击力
    int calcAttack(BoardData[] units, byte unitIndex) {
        byte skillSlot;
        int base = 0;
        int skillPercent = 0;
        if (units[unitIndex].weaponSlot != -1) {
            base = itemTable.getAttackBonus(units[unitIndex].slots[units[unitIndex].weaponSlot].itemId) + itemTable.getStrengthBonus(units[unitIndex].slots[units[unitIndex].weaponSlot].itemId);
        }
        if (units[unitIndex].armorSlot != -1) {
            base = base + itemTable.getAttackBonus(units[unitIndex].slots[units[unitIndex].armorSlot].itemId) + itemTable.getStrengthBonus(units[unitIndex].slots[units[unitIndex].armorSlot].itemId);
        }
        if (units[unitIndex].footwearSlot != -1) {
            base = base + itemTable.getAttackBonus(units[unitIndex].slots[units[unitIndex].footwearSlot].itemId) + itemTable.getStrengthBonus(units[unitIndex].slots[units[unitIndex].footwearSlot].itemId);
        }
        if (units[unitIndex].headgearSlot != -1) {
            base = base + itemTable.getAttackBonus(units[unitIndex].slots[units[unitIndex].headgearSlot].itemId) + itemTable.getStrengthBonus(units[unitIndex].slots[units[unitIndex].headgearSlot].itemId);
        }
        for (skillSlot = 10; skillSlot <= 15; skillSlot++) {
            if (units[unitIndex].skills[skillSlot][0] != -1)
                skillPercent += skillTable.getAttackPercent(units[unitIndex].skills[skillSlot][0]) * units[unitIndex].skills[skillSlot][1];
        }
        // Attack is the equipment attack and strength bonuses plus strength and insight, raised by
        // the passive percentage: 50 with +20% gives 60.
        base = base + calcStrength(units, unitIndex) + calcInsight(units, unitIndex);
        return base + base * skillPercent / 100;
    }


    // 计算防御力
    int calcDefense(BoardData[] units, byte unitIndex) {
        byte skillSlot;
        int base = 0;
        int skillPercent = 0;
        if (units[unitIndex].weaponSlot != -1)
            base += itemTable.getDefenseBonus(units[unitIndex].slots[units[unitIndex].weaponSlot].itemId);
        if (units[unitIndex].armorSlot != -1)
            base += itemTable.getDefenseBonus(units[unitIndex].slots[units[unitIndex].armorSlot].itemId);
        if (units[unitIndex].footwearSlot != -1)
            base += itemTable.getDefenseBonus(units[unitIndex].slots[units[unitIndex].footwearSlot].itemId);
        if (units[unitIndex].headgearSlot != -1)
            base += itemTable.getDefenseBonus(units[unitIndex].slots[units[unitIndex].headgearSlot].itemId);
        for (skillSlot = 10; skillSlot <= 15; skillSlot++) {
            if (units[unitIndex].skills[skillSlot][0] != -1)
                skillPercent += skillTable.getDefensePercent(units[unitIndex].skills[skillSlot][0]) * units[unitIndex].skills[skillSlot][1];
        }
        // Defence is equipment defence plus constitution plus insight/20, raised by the passive
        // percentage. Example: 10 + 20 + 40/20 = 32, and +25% gives 40.
        base = base + calcConstitution(units, unitIndex) + calcInsight(units, unitIndex) / 20;
        return base + base * skillPercent / 100;
    }


    // 计算气血上限
    int calcMaxHp(BoardData[] units, byte unitIndex) {
        byte skillSlot;
        int equipBonus = 0;
        int skillBonus = 0;
        int skillPercent = 0;
        if (units[unitIndex].weaponSlot != -1)
            equipBonus += itemTable.getMaxHpBonus(units[unitIndex].slots[units[unitIndex].weaponSlot].itemId);
        if (units[unitIndex].armorSlot != -1)
            equipBonus += itemTable.getMaxHpBonus(units[unitIndex].slots[units[unitIndex].armorSlot].itemId);
        if (units[unitIndex].footwearSlot != -1)
            equipBonus += itemTable.getMaxHpBonus(units[unitIndex].slots[units[unitIndex].footwearSlot].itemId);
        if (units[unitIndex].headgearSlot != -1)
            equipBonus += itemTable.getMaxHpBonus(units[unitIndex].slots[units[unitIndex].headgearSlot].itemId);
        for (skillSlot = 10; skillSlot <= 15; skillSlot++) {
            if (units[unitIndex].skills[skillSlot][0] != -1) {
                skillBonus += skillTable.getMaxHpBonus(units[unitIndex].skills[skillSlot][0]) * units[unitIndex].skills[skillSlot][1];
                skillPercent += skillTable.getMaxHpPercent(units[unitIndex].skills[skillSlot][0]) * units[unitIndex].skills[skillSlot][1];
            }
        }
        // Example: base 200 + equipment 30 + passive 20 = 250, and +10% gives 275.
        return units[unitIndex].baseMaxHp + equipBonus + skillBonus + (units[unitIndex].baseMaxHp + equipBonus + skillBonus) * skillPercent / 100;
    }


    // 计算内力上限
    int calcMaxMp(BoardData[] units, byte unitIndex) {
        byte skillSlot;
        int equipBonus = 0;
        int skillBonus = 0;
        int skillPercent = 0;
        if (units[unitIndex].weaponSlot != -1)
            equipBonus += itemTable.getMaxMpBonus(units[unitIndex].slots[units[unitIndex].weaponSlot].itemId);
        if (units[unitIndex].armorSlot != -1)
            equipBonus += itemTable.getMaxMpBonus(units[unitIndex].slots[units[unitIndex].armorSlot].itemId);
        if (units[unitIndex].footwearSlot != -1)
            equipBonus += itemTable.getMaxMpBonus(units[unitIndex].slots[units[unitIndex].footwearSlot].itemId);
        if (units[unitIndex].headgearSlot != -1)
            equipBonus += itemTable.getMaxMpBonus(units[unitIndex].slots[units[unitIndex].headgearSlot].itemId);
        for (skillSlot = 10; skillSlot <= 15; skillSlot++) {
            if (units[unitIndex].skills[skillSlot][0] != -1) {
                skillBonus += skillTable.getMaxMpBonus(units[unitIndex].skills[skillSlot][0]) * units[unitIndex].skills[skillSlot][1];
                skillPercent += skillTable.getMaxMpPercent(units[unitIndex].skills[skillSlot][0]) * units[unitIndex].skills[skillSlot][1];
            }
        }
        // Same rule as calcMaxHp, applied to mp.
        return units[unitIndex].baseMaxMp + equipBonus + skillBonus + (units[unitIndex].baseMaxMp + equipBonus + skillBonus) * skillPercent / 100;
    }


    // 计算力道
    int calcStrength(BoardData[] units, byte unitIndex) {
        byte skillSlot;
        int equipBonus = 0;
        int skillBonus = 0;
        if (units[unitIndex].weaponSlot != -1)
            equipBonus += itemTable.getStrengthBonus(units[unitIndex].slots[units[unitIndex].weaponSlot].itemId);
        if (units[unitIndex].armorSlot != -1)
            equipBonus += itemTable.getStrengthBonus(units[unitIndex].slots[units[unitIndex].armorSlot].itemId);
        if (units[unitIndex].footwearSlot != -1)
            equipBonus += itemTable.getStrengthBonus(units[unitIndex].slots[units[unitIndex].footwearSlot].itemId);
        if (units[unitIndex].headgearSlot != -1)
            equipBonus += itemTable.getStrengthBonus(units[unitIndex].slots[units[unitIndex].headgearSlot].itemId);
        for (skillSlot = 10; skillSlot <= 15; skillSlot++) {
            if (units[unitIndex].skills[skillSlot][0] != -1)
                skillBonus += skillTable.getStrengthBonus(units[unitIndex].skills[skillSlot][0]) * units[unitIndex].skills[skillSlot][1];
        }
        // Strength has no percentage bonus.
        return units[unitIndex].baseStrength + equipBonus + skillBonus;
    }


    // 计算体质（只含技能加成）
    int calcConstitution(BoardData[] units, byte unitIndex) {
        byte skillSlot;
        int skillBonus = 0;
        for (skillSlot = 10; skillSlot <= 15; skillSlot++) {
            if (units[unitIndex].skills[skillSlot][0] != -1)
                skillBonus += skillTable.getConstitutionBonus(units[unitIndex].skills[skillSlot][0]) * units[unitIndex].skills[skillSlot][1];
        }
        return units[unitIndex].baseConstitution + skillBonus;
    }


    // 计算身法
    int calcAgility(BoardData[] units, byte unitIndex) {
        byte skillSlot;
        int equipBonus = 0;
        int skillBonus = 0;
        if (units[unitIndex].weaponSlot != -1)
            equipBonus += itemTable.getAgilityBonus(units[unitIndex].slots[units[unitIndex].weaponSlot].itemId);
        if (units[unitIndex].armorSlot != -1)
            equipBonus += itemTable.getAgilityBonus(units[unitIndex].slots[units[unitIndex].armorSlot].itemId);
        if (units[unitIndex].footwearSlot != -1)
            equipBonus += itemTable.getAgilityBonus(units[unitIndex].slots[units[unitIndex].footwearSlot].itemId);
        if (units[unitIndex].headgearSlot != -1)
            equipBonus += itemTable.getAgilityBonus(units[unitIndex].slots[units[unitIndex].headgearSlot].itemId);
        for (skillSlot = 10; skillSlot <= 15; skillSlot++) {
            if (units[unitIndex].skills[skillSlot][0] != -1)
                skillBonus += skillTable.getAgilityBonus(units[unitIndex].skills[skillSlot][0]) * units[unitIndex].skills[skillSlot][1];
        }
        return units[unitIndex].baseAgility + equipBonus + skillBonus;
    }


    // 计算悟性
    int calcInsight(BoardData[] units, byte unitIndex) {
        byte skillSlot;
        int equipBonus = 0;
        int skillBonus = 0;
        if (units[unitIndex].weaponSlot != -1)
            equipBonus += itemTable.getInsightBonus(units[unitIndex].slots[units[unitIndex].weaponSlot].itemId);
        if (units[unitIndex].armorSlot != -1)
            equipBonus += itemTable.getInsightBonus(units[unitIndex].slots[units[unitIndex].armorSlot].itemId);
        if (units[unitIndex].footwearSlot != -1)
            equipBonus += itemTable.getInsightBonus(units[unitIndex].slots[units[unitIndex].footwearSlot].itemId);
        if (units[unitIndex].headgearSlot != -1)
            equipBonus += itemTable.getInsightBonus(units[unitIndex].slots[units[unitIndex].headgearSlot].itemId);
        for (skillSlot = 10; skillSlot <= 15; skillSlot++) {
            if (units[unitIndex].skills[skillSlot][0] != -1)
                skillBonus += skillTable.getInsightBonus(units[unitIndex].skills[skillSlot][0]) * units[unitIndex].skills[skillSlot][1];
        }
        return units[unitIndex].baseInsight + equipBonus + skillBonus;
    }


    // 计算命中
    int calcHitRate(BoardData[] units, byte unitIndex) {
        byte skillSlot;
        int equipBonus = 0;
        int skillBonus = 0;
        int skillPercent = 0;
        if (units[unitIndex].weaponSlot != -1)
            equipBonus += itemTable.getHitBonus(units[unitIndex].slots[units[unitIndex].weaponSlot].itemId);
        if (units[unitIndex].armorSlot != -1)
            equipBonus += itemTable.getHitBonus(units[unitIndex].slots[units[unitIndex].armorSlot].itemId);
        if (units[unitIndex].footwearSlot != -1)
            equipBonus += itemTable.getHitBonus(units[unitIndex].slots[units[unitIndex].footwearSlot].itemId);
        if (units[unitIndex].headgearSlot != -1)
            equipBonus += itemTable.getHitBonus(units[unitIndex].slots[units[unitIndex].headgearSlot].itemId);
        for (skillSlot = 10; skillSlot <= 15; skillSlot++) {
            if (units[unitIndex].skills[skillSlot][0] != -1) {
                skillBonus += skillTable.getAgilityBonus(units[unitIndex].skills[skillSlot][0]) * units[unitIndex].skills[skillSlot][1];
                skillPercent += skillTable.getHitPercent(units[unitIndex].skills[skillSlot][0]) * units[unitIndex].skills[skillSlot][1];
            }
        }
        int agility = calcAgility(units, unitIndex);
        int strength = calcStrength(units, unitIndex);
        int insight = calcInsight(units, unitIndex);
        // Hit is equipment hit + 2.5 × agility (integer halves) + strength/5 + insight/5 + the
        // passive agility bonus. Agility 30, strength 40 and insight 20 give 75 + 8 + 4 = 87
        // before the percentage.
        int base = equipBonus + agility * 2 + agility / 2 + strength / 5 + insight / 5 + skillBonus;
        return base + base * skillPercent / 100;
    }


    // 计算躲闪
    int calcDodge(BoardData[] units, byte unitIndex) {
        byte skillSlot;
        int equipBonus = 0;
        int skillBonus = 0;
        int skillPercent = 0;
        if (units[unitIndex].weaponSlot != -1)
            equipBonus += itemTable.getAgilityBonus(units[unitIndex].slots[units[unitIndex].weaponSlot].itemId);
        if (units[unitIndex].armorSlot != -1)
            equipBonus += itemTable.getAgilityBonus(units[unitIndex].slots[units[unitIndex].armorSlot].itemId);
        if (units[unitIndex].footwearSlot != -1)
            equipBonus += itemTable.getAgilityBonus(units[unitIndex].slots[units[unitIndex].footwearSlot].itemId);
        if (units[unitIndex].headgearSlot != -1)
            equipBonus += itemTable.getAgilityBonus(units[unitIndex].slots[units[unitIndex].headgearSlot].itemId);
        for (skillSlot = 10; skillSlot <= 15; skillSlot++) {
            if (units[unitIndex].skills[skillSlot][0] != -1) {
                skillBonus += skillTable.getAgilityBonus(units[unitIndex].skills[skillSlot][0]) * units[unitIndex].skills[skillSlot][1];
                skillPercent += skillTable.getDodgePercent(units[unitIndex].skills[skillSlot][0]) * units[unitIndex].skills[skillSlot][1];
            }
        }
        int agility = calcAgility(units, unitIndex);
        // Dodge is the equipment agility bonus + agility/2 + the passive agility bonus, then the
        // percentage. Hit and dodge are subtracted directly as percent points in the hit roll.
        int base = equipBonus + agility / 2 + skillBonus;
        return base + base * skillPercent / 100;
    }


    // 计算怒击几率
    int calcCriticalChance(BoardData[] units, byte unitIndex) {
        int equipBonus = 0;
        if (units[unitIndex].weaponSlot != -1)
            equipBonus += itemTable.getCriticalBonus(units[unitIndex].slots[units[unitIndex].weaponSlot].itemId);
        if (units[unitIndex].armorSlot != -1)
            equipBonus += itemTable.getCriticalBonus(units[unitIndex].slots[units[unitIndex].armorSlot].itemId);
        if (units[unitIndex].footwearSlot != -1)
            equipBonus += itemTable.getCriticalBonus(units[unitIndex].slots[units[unitIndex].footwearSlot].itemId);
        if (units[unitIndex].headgearSlot != -1)
            equipBonus += itemTable.getCriticalBonus(units[unitIndex].slots[units[unitIndex].headgearSlot].itemId);
        int insight = calcInsight(units, unitIndex);
        // A percent chance. Insight 45 adds 4.
        return equipBonus + insight / 10;
    }


    // 随机银两数量，以100为单位
    int rollLootGold() {
        // 0 to 900, in steps of 100.
        int i = randomInRange(0, 10, 0);
        return i * 100;
    }


    // 随机选取类别不同于给定值的道具编号
    int pickRandomItemId(byte excludedCategory) {
        // Item ids run 0-225. The roll repeats until the item's grade differs from
        // excludedCategory.
        int itemId = randomInRange(0, 226, 0);
        while (itemTable.getItemGrade(itemId) == excludedCategory)
            itemId = randomInRange(0, 226, 0);
        return itemId;
    }


    // 刷新队员气血；状态为50的队员记入历史并移出队伍
    void healOrDismissMembers() {
        // Starts at 1, so the leader (index 0) is left as it is.
        for (byte memberIndex = 1; memberIndex < playerCount; memberIndex++) {
            if (playerUnits[memberIndex].state != STATE_GONE) {
                playerUnits[memberIndex].hp = calcMaxHp(playerUnits, memberIndex);
                continue;
            }
            if (StoryScene2.leaveMode != 0) {
                pushToHistory(memberIndex);
                ShopScreen.removeFromParty(memberIndex);
                // Steps back so the same index is checked again after the party changes.
                memberIndex--;
            }
        }
    }


    // 将队员数据压入历史记录（最多10条）
    boolean pushToHistory(byte memberIndex) {
        byte historyIndex;
        // The newest entry is at 0. Older entries move down one place, and the oldest is dropped
        // once ten are kept. skills and slots are array references, so the history entry shares
        // them with the member.
        if (historyDepth < 10)
            historyDepth = (byte)(historyDepth + 1);
        if (historyDepth != 1)
            for (historyIndex = (byte)(historyDepth - 1); historyIndex > 0; historyIndex = (byte)(historyIndex - 1)) {
                historyUnits[historyIndex].hp = historyUnits[historyIndex - 1].hp;
                historyUnits[historyIndex].baseMaxHp = historyUnits[historyIndex - 1].baseMaxHp;
                historyUnits[historyIndex].mp = historyUnits[historyIndex - 1].mp;
                historyUnits[historyIndex].baseMaxMp = historyUnits[historyIndex - 1].baseMaxMp;
                historyUnits[historyIndex].baseStrength = historyUnits[historyIndex - 1].baseStrength;
                historyUnits[historyIndex].queueSize = historyUnits[historyIndex - 1].queueSize;
                historyUnits[historyIndex].baseConstitution = historyUnits[historyIndex - 1].baseConstitution;
                historyUnits[historyIndex].count = historyUnits[historyIndex - 1].count;
                historyUnits[historyIndex].baseAgility = historyUnits[historyIndex - 1].baseAgility;
                historyUnits[historyIndex].cellSize = historyUnits[historyIndex - 1].cellSize;
                historyUnits[historyIndex].baseInsight = historyUnits[historyIndex - 1].baseInsight;
                historyUnits[historyIndex].score = historyUnits[historyIndex - 1].score;
                historyUnits[historyIndex].experience = historyUnits[historyIndex - 1].experience;
                historyUnits[historyIndex].trainingPoints = historyUnits[historyIndex - 1].trainingPoints;
                historyUnits[historyIndex].level = historyUnits[historyIndex - 1].level;
                historyUnits[historyIndex].moveRange = historyUnits[historyIndex - 1].moveRange;
                historyUnits[historyIndex].facing = historyUnits[historyIndex - 1].facing;
                historyUnits[historyIndex].headgearSlot = historyUnits[historyIndex - 1].headgearSlot;
                historyUnits[historyIndex].footwearSlot = historyUnits[historyIndex - 1].footwearSlot;
                historyUnits[historyIndex].armorSlot = historyUnits[historyIndex - 1].armorSlot;
                historyUnits[historyIndex].weaponSlot = historyUnits[historyIndex - 1].weaponSlot;
                historyUnits[historyIndex].state = historyUnits[historyIndex - 1].state;
                historyUnits[historyIndex].stateStep = historyUnits[historyIndex - 1].stateStep;
                historyUnits[historyIndex].savedState = historyUnits[historyIndex - 1].savedState;
                historyUnits[historyIndex].page = historyUnits[historyIndex - 1].page;
                historyUnits[historyIndex].boardCol = historyUnits[historyIndex - 1].boardCol;
                historyUnits[historyIndex].boardRow = historyUnits[historyIndex - 1].boardRow;
                historyUnits[historyIndex].bodyImageIndex = historyUnits[historyIndex - 1].bodyImageIndex;
                historyUnits[historyIndex].heroImageIndex = historyUnits[historyIndex - 1].heroImageIndex;
                historyUnits[historyIndex].weaponImageIndex = historyUnits[historyIndex - 1].weaponImageIndex;
                historyUnits[historyIndex].skills = historyUnits[historyIndex - 1].skills;
                historyUnits[historyIndex].slots = historyUnits[historyIndex - 1].slots;
                historyUnits[historyIndex].name = historyUnits[historyIndex - 1].name;
                historyUnits[historyIndex].gender = historyUnits[historyIndex - 1].gender;
                historyUnits[historyIndex].sect = historyUnits[historyIndex - 1].sect;
            }
        historyUnits[0].hp = playerUnits[memberIndex].hp;
        historyUnits[0].baseMaxHp = playerUnits[memberIndex].baseMaxHp;
        historyUnits[0].mp = playerUnits[memberIndex].mp;
        historyUnits[0].baseMaxMp = playerUnits[memberIndex].baseMaxMp;
        historyUnits[0].baseStrength = playerUnits[memberIndex].baseStrength;
        historyUnits[0].queueSize = playerUnits[memberIndex].queueSize;
        historyUnits[0].baseConstitution = playerUnits[memberIndex].baseConstitution;
        historyUnits[0].count = playerUnits[memberIndex].count;
        historyUnits[0].baseAgility = playerUnits[memberIndex].baseAgility;
        historyUnits[0].cellSize = playerUnits[memberIndex].cellSize;
        historyUnits[0].baseInsight = playerUnits[memberIndex].baseInsight;
        historyUnits[0].score = playerUnits[memberIndex].score;
        historyUnits[0].experience = playerUnits[memberIndex].experience;
        historyUnits[0].trainingPoints = playerUnits[memberIndex].trainingPoints;
        historyUnits[0].level = playerUnits[memberIndex].level;
        historyUnits[0].moveRange = playerUnits[memberIndex].moveRange;
        historyUnits[0].facing = playerUnits[memberIndex].facing;
        historyUnits[0].headgearSlot = playerUnits[memberIndex].headgearSlot;
        historyUnits[0].footwearSlot = playerUnits[memberIndex].footwearSlot;
        historyUnits[0].armorSlot = playerUnits[memberIndex].armorSlot;
        historyUnits[0].weaponSlot = playerUnits[memberIndex].weaponSlot;
        historyUnits[0].state = playerUnits[memberIndex].state;
        historyUnits[0].stateStep = playerUnits[memberIndex].stateStep;
        historyUnits[0].savedState = playerUnits[memberIndex].savedState;
        historyUnits[0].page = playerUnits[memberIndex].page;
        historyUnits[0].boardCol = playerUnits[memberIndex].boardCol;
        historyUnits[0].boardRow = playerUnits[memberIndex].boardRow;
        historyUnits[0].bodyImageIndex = playerUnits[memberIndex].bodyImageIndex;
        historyUnits[0].heroImageIndex = playerUnits[memberIndex].heroImageIndex;
        historyUnits[0].weaponImageIndex = playerUnits[memberIndex].weaponImageIndex;
        historyUnits[0].skills = playerUnits[memberIndex].skills;
        historyUnits[0].slots = playerUnits[memberIndex].slots;
        historyUnits[0].name = playerUnits[memberIndex].name;
        historyUnits[0].gender = playerUnits[memberIndex].gender;
        historyUnits[0].sect = playerUnits[memberIndex].sect;
        return true;
    }


    // 绘制购买菜单（背景+标题+4个选项）
    private void drawMenu(Graphics g) {
        int startY;
        GameMidlet.drawWindow(g, 0, 0, MainCanvas.screenWidth - 1, MainCanvas.screenHeight, (byte)0);
        startY = (MainCanvas.screenHeight - (MainCanvas.lineHeight * 4 + 5)) / 2;// 起始Y居中
        ShopScreen.drawTitleBanner(g, 5, 5);// 绘制标题
        if (lastKey == 0) {
            g.setColor(16777215);// 选中白色
        } else {
            g.setColor(0);// 未选中黑色
        }
        g.drawString("经验翻倍", (MainCanvas.screenWidth - MainCanvas.charWidth * 4) / 2, startY, 0);// 选项1
        if (lastKey == 1) {
            g.setColor(16777215);
        } else {
            g.setColor(0);
        }
        g.drawString("兑换银两", (MainCanvas.screenWidth - MainCanvas.charWidth * 4) / 2, startY + 1 + MainCanvas.lineHeight, 0);// 选项2
        if (lastKey == 2) {
            g.setColor(16777215);
        } else {
            g.setColor(0);
        }
        g.drawString("敌人生命降为1", (MainCanvas.screenWidth - MainCanvas.charWidth * 6) / 2, startY + 2 + MainCanvas.lineHeight * 2, 0);// 选项3
        if (lastKey == 3) {
            g.setColor(16777215);
        } else {
            g.setColor(0);
        }
        g.drawString("全体生命、内力全满", (MainCanvas.screenWidth - MainCanvas.charWidth * 9) / 2, startY + 3 + MainCanvas.lineHeight * 3, 0);// 选项4
    }


    // 处理菜单按键（中键确认，上下导航）
    private void handleInput() {
        if (keyState[2] > 0 || keyState[8] > 0) {
            if (lastKey == 0) {
                lastKey = 3;
            } else {
                lastKey--;
            }
            clearKeyState();
        }
        if (keyState[3] > 0 || keyState[14] > 0) {
            if (lastKey == 3) {
                lastKey = 0;
            } else {
                lastKey++;
            }
            clearKeyState();
        }
        // Each option sets its prompt and starts the confirm flow at -1. lastKey keeps the choice
        // for runStateMachine.
        if (keyState[0] > 0 || keyState[18] > 0 || keyState[11] > 0) {
            switch (lastKey) {
                case 0:
                    if (MainCanvas.registered) {
                        message = "双倍经验已开启";
                        messageShown = true;
                    } else {
                        message = "所有队员永久获得双倍经验，" + MainCanvas.upgradePrompt;
                        StoryScene2.confirmState = -1;
                        confirmReward = true;
                    }
                    break;
                case 1:
                    message = "兑换2000银两，" + MainCanvas.upgradePrompt;
                    StoryScene2.confirmState = -1;
                    confirmReward = true;
                    break;
                case 2:
                    message = "地图上所有敌方人员生命降为1，" + MainCanvas.upgradePrompt;
                    StoryScene2.confirmState = -1;
                    confirmReward = true;
                    break;
                case 3:
                    message = "地图上所有我方人员生命、内力全满，" + MainCanvas.upgradePrompt;
                    StoryScene2.confirmState = -1;
                    confirmReward = true;
                    break;
            }
            clearKeyState();
        }
        if (keyState[1] > 0) {
            drawMessage = false;
            clearKeyState();
        }
    }


    // 执行购买状态机（-1准备提示 0等待确认 1发送短信 2发放奖励 3随机赠品并存档）
    private void runStateMachine() {
        switch (StoryScene2.confirmState) {
            case -1:
                // Wraps the message to the screen width minus 30 for StoryScene2.paintConfirm.
                MainCanvas.wrappedLines = GameMidlet.wrapText(message, MainCanvas.screenWidth - 30, MainCanvas.font);// 换行文本
                StoryScene2.confirmState = 0;
                break;
            case 0:
                // Cancel clears drawStatus, which state 22 reads to decide whether a revive
                // happened.
                if (keyState[1] > 0) {
                    confirmReward = false;
                    drawStatus = false;
                    clearKeyState();
                }
                if (keyState[0] > 0 || keyState[18] > 0 || keyState[11] > 0) {
                    StoryScene2.confirmState = 1;
                    clearKeyState();
                }
                break;
            case 1:
                drawStatus = false;
                drawStatus = StoryScene2.sendSmsCode(MainCanvas.regCode, MainCanvas.serverKey);
                if (drawStatus) {
                    message = "site.example破解";
                } else {
                    message = "发送失败";
                }
                messageShown = true;
                if (drawStatus) {
                    StoryScene2.confirmState = 2;
                } else {
                    confirmReward = false;
                    StoryScene2.confirmState = -1;
                }
                break;
            case 2:
                byte b2;
                // lastKey picks the reward: 0-3 the four menu options, 4 a revive of drawLevel, 5
                // equipment for the selected unit.
                switch (lastKey) {
                    case 0:
                        MainCanvas.registered = true;// 标记双倍经验
                        storage = new SaveStorage();
                        storage.saveExp();
                        storage = null;
                        message = "开启经验加倍";
                        break;
                    case 1:
                        MainCanvas.money += MainCanvas.timeout;// 增加银两
                        message = "银两+ " + MainCanvas.timeout;
                        break;
                    case 2:
                        for (b2 = 0; b2 < enemyCount; b2++) {
                            enemyUnits[b2].hp = 1;
                        }
                        message = "所有敌人生命降为1";
                        break;
                    case 3:
                        for (b2 = 0; b2 < playerCount; b2++) {
                            if (playerUnits[b2].state == 0 || playerUnits[b2].state == 14) {
                                playerUnits[b2].hp = calcMaxHp(playerUnits, b2);
                                playerUnits[b2].mp = calcMaxMp(playerUnits, b2);
                            }
                        }
                        message = "所有队员生命内力全满";
                        break;
                    case 4:
                        playerUnits[drawLevel].hp = calcMaxHp(playerUnits, drawLevel);
                        playerUnits[drawLevel].state = 0;
                        message = playerUnits[drawLevel].name + " 复活";
                        break;
                    case 5:
                        int itemId = itemTable.pickRandomItem(randomInRange(5, 7, 0), 2, playerUnits[selectedUnit].gender);
                        if (ShopScreen.addItemToBag(itemTable, itemId, selectedUnit)) {
                            message = "获得极品装备 " + itemTable.getItemName(itemId);
                            messageShown = true;
                        }
                        break;
                }
                messageShown = true;
                StoryScene2.confirmState = 3;
                break;
            case 3:
                // randomInRange(0, 1, 0) is always 0, so both later arguments are 0.
                int bonusItem = itemTable.pickRandomItem(randomInRange(0, 8, 0), randomInRange(0, 1, 0), randomInRange(0, 1, 0));
                if (ShopScreen.addItemToPool(itemTable, bonusItem)) {
                    message = "运气不错获得 " + itemTable.getItemName(bonusItem);
                    messageShown = true;
                }
                confirmReward = false;
                StoryScene2.confirmState = -1;
                storage = new SaveStorage();
                storage.savePlayer();
                storage = null;
                break;
            default:
                break;
        }
    }
}
