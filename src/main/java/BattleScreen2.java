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
    Graphics graphics;
    Image[] unitImages;
    Image[] bodyImages;
    Image[] weaponImages;
    Image moveIcon;
    Image[] iconImages;
    Image bombIcon;
    Image iconImage;
    Image menuIcon0;
    Image menuIcon1;
    Image bottomRightImage;

    public static BoardData[] enemyUnits;
    public static byte playerCount;
    public static byte enemyCount;
    public static BoardData[] playerUnits;
    public static BoardData[] allUnits;
    public static byte historyDepth;
    public static Slot[][] itemSlots;
    public static int offsetYPixels;
    public static int offsetXPixels;
    public static int originX;
    public static int originY;
    public static byte cursorCol;
    public static byte cursorCol2;
    public static byte cursorRow;
    public static byte cursorRow2;
    public static byte mapRows;
    public static byte mapCols;
    int offsetY2;
    int offsetX2;
    byte moveStepX;
    byte moveStepY;
    byte moveState;
    public byte actionIndex;
    public byte actionState;
    public byte stepY;
    public byte actionPhase;
    int frameTick;
    int offsetY;
    int offsetX;
    byte targetCol;
    byte targetRow;
    byte targetIndex;
    byte targetSide;
    public static byte[][] mapTerrain;
    public static byte[][] mapObjects;
    public static byte[][] mapHeight;
    public static byte[][] mapMarks;
    public byte[][] reachMap;

    byte[] levelParams;
    byte[] unitImageLoaded;
    byte[] buildingVisible;

    Image iconSheet;
    private boolean dialogShown = false;
    public static byte[][] occupancy;
    byte[] keyState;
    byte selectedUnit;
	public static int turnCount;
    byte unitSpriteRow;
    byte animCounter;
    public static byte musicOn;
    public static byte scrollY;
    byte busyA;
    byte busyB;
    byte busyC;
    byte burnTurns;
    byte halfViewCols;
    byte colMargin;
    boolean inMoveMode;
    boolean cursorVisible;
    byte[][] heroPos;
    byte[] posTable;
    byte[][] attackMap;
    byte[][] heroFrames;
    byte[][] costMap;
    byte[][] partTable;
    byte actionTimer;
    byte actionDuration;
    byte imageCount;
    byte cursorBlink;
    byte lastSel;
    int menuWidth;
    int menuHeight;
    Image[] effectImages;
    byte[] imageIds;
    int[][] coordList;
    byte coordCount;
    public static byte bonusA;
    public static byte bonusB;
    public static byte bonusC;
    byte bonusD;
    byte bonusE;
    public static byte bonusF;
    String[] menuLabels;
    String[] statNames = {"生命", "内力", "攻击", "防御", "怒击", "命中", "躲闪", "等级", "经验", "力道", "体质",
                          "身法", "悟性", "轻功", "修炼"};
    String[] commandNames = {"行动", "状态", "行囊", "返回"};
    int screenWidth;
    int screenHeight;
    ItemTable itemTable;
    SkillData battleStateRef;
    byte animTicks;
    int attackPower;
    int attackRoll;
    int confirmSel;
    int armor;
    int counterDamage;
    boolean criticalHit;
    byte counterA;
    byte counterB;
    byte counterC;
    byte counterE;
    byte counterD;
    byte counterF;
    byte counterG;  
    byte counterH; 
    byte keyRepeat;   
    String message;
    boolean messageDirty;
    boolean infoCentered;

    byte lastTargetX;
    byte lastTargetY;
    int infoY;
    public static int fontHeight;
    public static int effectSlot;
    boolean allUnitsDone;
    boolean gameOver;
    public int viewOffset;
    int bestCost;
    int pathCost;
    public byte bestDepth;
    public byte moveDirY;
    public Vector bestPath;
    public Vector currentPath;
    boolean pathFound;
    int dirX;
    int dirY;
    private boolean busy;
    boolean aiEnabled;
    boolean dirty;
    boolean allUnitsReady;
    boolean allUnitsDone2;
    boolean ending;
    private byte animPhase;
    boolean loaded;
    public static boolean running;
    byte animFrame = 0;
	int comboPower = 0;
	private boolean actionDone;
    
	boolean hasTip;

    public BattleScreen2(MainCanvas mainCanvas) {
        BattleScreen2.context = mainCanvas;
    }
	
	 private byte dialogMode;
    private byte dialogCursor;
    private byte loadResult;
    private byte soundCursor;
    private boolean autoBattle;
    private boolean drawOverlay;
    private boolean menuOpen;
    private boolean confirmShown;
    private byte confirmCursor;
    private int helpIndex;
    
    public static BattleScreen2 getInstance(MainCanvas mainCanvas) {
        if (instance == null) {
            instance = new BattleScreen2(mainCanvas);
        }
        return instance;
    }

    public void onHide() {
    }

    // Reports loading progress while the battle is being set up.
    void updateHud(int value) {
        if (running) {
            BattleScreen2.context.score = value;
            BattleScreen2.context.showScreenTwo();
        }
    }

    private byte actionIndex2;
    
	public void init() {
			
        if (MainCanvas.paused) {
            autoBattle = false;
			initGame();
            running = false;
            MainCanvas.paused = false;
            loaded = false;
			this.dialogCursor = (byte) 0;
			this.dialogMode= (byte) 0;
        } else if (running) {
            autoBattle = false;
            dialogShown = false;
            updateHud(2);
            this.ending = false;
            imageIds = new byte[10];
            partTable = new byte[0x1e][0x09];
            coordList = new int[0x1e][0x02];
            effectImages = new Image[20];
            updateHud(4);
            screenWidth = MainCanvas.screenWidth;
            screenHeight = MainCanvas.screenHeight;
            halfViewCols = (byte) ((MainCanvas.screenWidth / 0x10 - 1) / 2);
            colMargin = (byte) ((MainCanvas.screenHeight / 0x10 - 1) / 2);
            offsetX = 0x00;
            offsetY = 0x00;
            actionState = 0x00;
            actionPhase = 0x00;
            stepY = 0x00;
            actionIndex = 0x00;
            updateHud(6);
            mapImages = new Image[0x13];
            keyState = new byte[20];
            levelParams = new byte[0x13];
            unitImageLoaded = new byte[33];
            for (byte index9 = 0x00; index9 < 0x21; index9++) {
                unitImageLoaded[index9] = -1;
            }
            buildingVisible = new byte[8];
            for (byte index10 = 0x00; index10 < 0x08; index10++) {
                buildingVisible[index10] = -1;
            }
            unitImages = new Image[33];
            bodyImages = new Image[8];
            weaponImages = new Image[0x03];
            updateHud(8);
            itemTable = new ItemTable();
            battleStateRef = new SkillData();
            updateHud(10);
            loadLevel();
            updateHud(12);
            loadPosTable();
            updateHud(14);
            loadHeroTables();
            updateHud(16);
            loadWeaponTables();
            updateHud(18);
            loadHeroFrames();
            updateHud(20);
            loadHeroWeaponFrames();
            updateHud(22);
            loadMap(new StringBuffer().append("/m/").append(bonusF).append(".dat").toString());
            updateHud(24);
            for (byte index = 0x00; index <= 0x12; index++) {
                if (levelParams[index] != -1) {
                    mapImages[index] = GameMidlet.loadResourceImage(mapImages[index], new StringBuffer().append("/map").append(index).append(".png").toString());
                }
            }
            updateHud(26);
            for (byte index2 = 0x00; index2 <= playerCount; index2++) {
                unitImageLoaded[playerUnits[index2].length] = 1;
                buildingVisible[playerUnits[index2].delay] = 1;
            }
            for (byte index3 = 0x00; index3 < 0x21; index3++) {
                if (unitImageLoaded[index3] != -1) {
                    unitImages[index3] = GameMidlet.loadResourceImage(unitImages[index3], new StringBuffer().append("/b/h").append(index3).append(".png").toString());
                }
            }
            updateHud(28);
            for (byte index4 = 0x00; index4 < 0x08; index4++) {
                if (buildingVisible[index4] != -1) {
                    bodyImages[index4] = GameMidlet.loadResourceImage(bodyImages[index4], new StringBuffer().append("/b/b").append(index4).append(".png").toString());
                }
            }
            updateHud(30);
            for (byte index5 = 0x00; index5 < 0x03; index5++) {
                weaponImages[index5] = GameMidlet.loadResourceImage(weaponImages[index5], new StringBuffer().append("/b/w").append(index5).append(".png").toString());
            }
            updateHud(32);
            moveIcon = GameMidlet.loadResourceImage(moveIcon, "/move.png");
            updateHud(34);
            bombIcon = GameMidlet.loadResourceImage(bombIcon, "/bomb.png");
            updateHud(36);
            iconImage = GameMidlet.loadResourceImage(iconImage, "/lose.png");
            updateHud(38);
            menuIcon0 = GameMidlet.loadResourceImage(menuIcon0, "/m0.png");
            updateHud(40);
            menuIcon1 = GameMidlet.loadResourceImage(menuIcon1, "/m1.png");
            updateHud(42);
            bottomRightImage = GameMidlet.loadResourceImage(bottomRightImage, "/m2.png");
            updateHud(44);
            iconSheet = GameMidlet.loadImage(iconSheet, "/i.png");
            refreshUnitStats();
            this.actionPhase = 0x00;
            this.actionState = 0x00;
            this.stepY = 0x00;
            this.actionIndex = 0x00;
            updateView();
            createOffscreenBuffer();
            updateHud(46);
            redrawView(this.cursorCol, this.cursorRow);
            updateHud(48);
            this.offsetX2 = 0x00;
            this.offsetY2 = 0x00;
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
            updateHud(50);
            turnCount = 0;
            infoY = -20;
            gameOver = false;
            allUnitsDone = false;
            this.bestPath = new Vector();
            this.currentPath = new Vector();
            this.aiEnabled = true;
            this.dirty = false;
            this.allUnitsReady = false;
            this.allUnitsDone2 = false;
            this.scrollY = (byte) 0x00;
            this.musicOn = (byte) 0x00;
            this.loaded = false;
            if (BattleScreen2.context.midlet.running) {
                BattleScreen2.context.resources.play((byte) 0x01);
            }
            updateHud(52);
            for (byte index8 = 0x36; index8 <= 0x7c; index8 += 2) {
                updateHud(index8);
            }
            BattleScreen2.context.setScreenTen();
            BattleScreen2.context.score = 0x00;
            this.messageDirty = true;
            this.message = new StringBuffer().append("我方第 ").append((turnCount / 2) + 1).append(" 回合").toString();
        } else if ((BattleScreen2.context.level >= 2) && (BattleScreen2.context.level <= 9)) {
            autoBattle = false;
            dialogShown = false;
             mapImages = new Image[19];
            unitImages = new Image[33];
            bodyImages = new Image[8];
            weaponImages = new Image[3];
            for (byte mapIndex = 0; mapIndex <= 18; mapIndex++) {
                if (levelParams[mapIndex] != -1) {
                    mapImages[mapIndex] = GameMidlet.loadResourceImage(mapImages[mapIndex],
                            new StringBuffer().append("/map").append(mapIndex).append(".png").toString());
                }
            }
            for (byte unitIndex = 0; unitIndex < 33; unitIndex++) {
                if (unitImageLoaded[unitIndex] != -1) {
                    unitImages[unitIndex] = GameMidlet.loadResourceImage(unitImages[unitIndex],
                            new StringBuffer().append("/b/h").append(unitIndex).append(".png").toString());
                }
            }
            for (byte bodyIndex = 0; bodyIndex < 8; bodyIndex++) {
                if (buildingVisible[bodyIndex] != -1) {
                    bodyImages[bodyIndex] = GameMidlet.loadResourceImage(bodyImages[bodyIndex],
                            new StringBuffer().append("/b/b").append(bodyIndex).append(".png").toString());
                }
            }
            for (byte weaponIndex = 0; weaponIndex < 3; weaponIndex++) {
                weaponImages[weaponIndex] = GameMidlet.loadResourceImage(weaponImages[weaponIndex],
                        new StringBuffer().append("/b/w").append(weaponIndex).append(".png").toString());
            }
            itemTable = new ItemTable();
            battleStateRef = new SkillData();
            createOffscreenBuffer();
            redrawView(cursorCol, cursorRow);
            scrollY = 0x00;
            musicOn = 0x00;
            running = true;
        }
    }

    private void refreshUnitStats() {
        for (byte playerIndex = 0x00; playerIndex < playerCount; playerIndex++) {
            playerUnits[playerIndex].maxHp = calcHp(playerUnits, playerIndex);
            playerUnits[playerIndex].maxMp = calcMp(playerUnits, playerIndex);
        }
        for (byte enemyIndex = 0x00; enemyIndex < enemyCount; enemyIndex++) {
            enemyUnits[enemyIndex].maxHp = calcHp(enemyUnits, enemyIndex);
            enemyUnits[enemyIndex].maxMp = calcMp(enemyUnits, enemyIndex);
        }
    }

    void updateView() {
        cursorCol = bonusD;
        cursorRow = bonusE;
        cursorCol2 = bonusD;
        cursorRow2 = bonusE;
        originX = 0x10 * (halfViewCols + 1);
        originY = 0x10 * (colMargin + 1);
        if (cursorRow <= halfViewCols) {
            offsetXPixels = 0x10 * ((cursorRow - 0x02) - halfViewCols);
        } else if (cursorRow > ((mapCols - halfViewCols) - 0x02)) {
            offsetXPixels = 0x10 * (cursorRow - ((mapCols - halfViewCols) - 0x01));
        } else {
            offsetXPixels = -16;
        }
        if (cursorCol <= colMargin) {
            offsetYPixels = 0x10 * ((cursorCol - 0x02) - colMargin);
        } else if (cursorCol > ((mapRows - colMargin) - 0x02)) {
            offsetYPixels = 0x10 * (cursorCol - ((mapRows - colMargin) - 0x01));
        } else {
            offsetYPixels = -16;
        }
    }

   public void keyPressed2(int keyCode) {
        switch (keyCode) {
            case -6: {
                keyState[0] = 1;
                break;
            }
            case 50: {
                keyState[8] = 1;
                break;
            }
            case 54: {
                keyState[12] = 1;
                break;
            }
            case 56: {
                keyState[14] = 1;
                break;
            }
            case -7: {
                keyState[1] = 1;
                break;
            }
            case 48: {
                keyState[6] = 1;
                break;
            }
            case 51: {
                keyState[9] = 1;
                break;
            }
            case -4: {
                keyState[5] = 1;
                break;
            }
            case 53: {
                keyState[11] = 1;
                break;
            }
            case 57: {
                keyState[15] = 1;
                break;
            }
            case 49: {
                keyState[7] = 1;
                break;
            }
            case 42: {
                keyState[16] = 1;
                break;
            }
            case 55: {
                keyState[13] = 1;
                break;
            }
            case -5: {
                keyState[18] = 1;
                break;
            }
            case 35: {
                keyState[17] = 1;
                break;
            }
            case 52: {
                keyState[10] = 1;
                break;
            }
            case -1: {
                keyState[2] = 1;
                break;
            }
            case -3: {
                keyState[4] = 1;
                break;
            }
            case -2: {
                keyState[3] = 1;
                break;
            }
        }
    }

   public void keyReleased2(int keyCode) {
        switch (keyCode) {
            case -6: {
                keyState[0] = -1;
                break;
            }
            case 50: {
                keyState[8] = -1;
                break;
            }
            case 54: {
                keyState[12] = -1;
                break;
            }
            case 56: {
                keyState[14] = -1;
                break;
            }
            case -7: {
                keyState[1] = -1;
                break;
            }
            case 48: {
                keyState[6] = -1;
                break;
            }
            case 51: {
                keyState[9] = -1;
                break;
            }
            case -4: {
                keyState[5] = -1;
                break;
            }
            case 53: {
                keyState[11] = -1;
                break;
            }
            case 57: {
                keyState[15] = -1;
                break;
            }
            case 49: {
                keyState[7] = -1;
                break;
            }
            case 42: {
                keyState[16] = -1;
                break;
            }
            case 55: {
                keyState[13] = -1;
                break;
            }
            case -5: {
                keyState[18] = -1;
                break;
            }
            case 35: {
                keyState[17] = -1;
                break;
            }
            case 52: {
                keyState[10] = -1;
                break;
            }
            case -1: {
                keyState[2] = -1;
                break;
            }
            case -3: {
                keyState[4] = -1;
                break;
            }
            case -2: {
                keyState[3] = -1;
                break;
            }
        }
    }

  

   public void paint2(Graphics graphics) {
        hasTip = true;
        paintMap(graphics);
        if ((cursorVisible) && (turnCount % 2 == 0)) {
            if (occupancy[cursorRow][cursorCol] != -1) {
                drawIconState(graphics, ((originX + offsetXPixels) + MainCanvas.offsetX) - 2, (originY + offsetYPixels) - 19, 0);
            }
        }
        drawUnits(graphics, playerUnits, enemyUnits);
        if (selectedUnit == -1) {
            if (occupancy[cursorRow][cursorCol] != -1) {
             if (occupancy[cursorRow][cursorCol] < 30) {
                    drawStatusPanel(graphics, playerUnits, occupancy[cursorRow][cursorCol]);
                } else {
                    drawStatusPanel(graphics, enemyUnits, (byte) (occupancy[cursorRow][cursorCol] - 30));
                }
            }
        }
        if ((cursorVisible) && (turnCount % 2 == 0)) {
            drawCursor(graphics);
        }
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
        if (menuOpen) {
            drawMenu(graphics);
        }
		 if (drawOverlay) {
                    StoryScene2.paintConfirm(graphics);
                }
				if (messageDirty) {
            GameMidlet.drawWindow(graphics, 0, (MainCanvas.screenHeight - (infoY + 10)) / 2, MainCanvas.screenWidth - 1, infoY + 10, (byte) 0);
            if (infoCentered) {
  
            graphics.drawString(message, (MainCanvas.screenWidth - MainCanvas.font.stringWidth(message)) / 2, (MainCanvas.screenHeight - MainCanvas.lineHeight) / 2, 0);
			}
        }
        GameMidlet.drawSpriteFrame(graphics, WorldScene.imageShadow, 0, MainCanvas.screenHeight - 14, 14, 14, 0);
        if (!messageDirty) {
            GameMidlet.drawSpriteFrame(graphics, WorldScene.imageShadow, MainCanvas.screenWidth - 14, MainCanvas.screenHeight - 14, 14, 14, 1);
        }
    }
  
  
  private void drawDialog(Graphics graphics) {
        int width2;
        int posX;
        int posY;
        int lineY;
        if (dialogMode == 7) {
            GameMidlet.drawWindow(graphics, 0, 0, MainCanvas.screenWidth - 1, MainCanvas.screenHeight, (byte) 0);
            if (MainCanvas.pendingList != null) {
                byte lineIndex = 10;
                lineY = 20;
                int lineOffset = 0;
                while (lineOffset < lineIndex && helpIndex + lineOffset < MainCanvas.pendingList.size()) {
                    graphics.drawString((String) MainCanvas.pendingList.elementAt(helpIndex + lineOffset), 18, lineY, 0);
                    lineY += MainCanvas.lineHeight + 1;
                    lineOffset++;
                }
            }
            GameMidlet.drawSpriteFrame(graphics, WorldScene.imageShadow, 0, MainCanvas.screenHeight - 14, 14, 14, 0);
            GameMidlet.drawSpriteFrame(graphics, WorldScene.imageShadow, MainCanvas.screenWidth - 14, MainCanvas.screenHeight - 14, 14, 14, 1);
        } else {
            width2 = 20 + MainCanvas.charWidth * 4;
            posX = 25 + MainCanvas.lineHeight * 7;
            posY = (MainCanvas.screenWidth - width2) / 2;
            lineY = (MainCanvas.screenHeight - posX) / 2;
            GameMidlet.drawWindow(graphics, posY, lineY, width2, posX, (byte) 0);
            graphics.drawString("结束回合", posY + 11, lineY + 11, 0);
            graphics.drawString("声音设置", posY + 11, lineY + 12 + MainCanvas.lineHeight, 0);
            graphics.drawString("保存进度", posY + 11, lineY + 13 + MainCanvas.lineHeight * 2, 0);
            graphics.drawString("读取进度", posY + 11, lineY + 14 + MainCanvas.lineHeight * 3, 0);
            graphics.drawString("游戏帮助", posY + 11, lineY + 15 + MainCanvas.lineHeight * 4, 0);
            graphics.drawString("全体撤退", posY + 11, lineY + 16 + MainCanvas.lineHeight * 5, 0);
            graphics.drawString("返回标题", posY + 11, lineY + 17 + MainCanvas.lineHeight * 6, 0);
            graphics.setColor(16777215);
            switch (dialogCursor) {
                case 0:
                    graphics.drawString("结束回合", posY + 9, lineY + 9, 0);
                    break;
                case 1:
                    graphics.drawString("声音设置", posY + 9, lineY + 10 + MainCanvas.lineHeight, 0);
                    break;
                case 2:
                    graphics.drawString("保存进度", posY + 9, lineY + 11 + MainCanvas.lineHeight * 2, 0);
                    break;
                case 3:
                    graphics.drawString("读取进度", posY + 9, lineY + 12 + MainCanvas.lineHeight * 3, 0);
                    break;
                case 4:
                    graphics.drawString("游戏帮助", posY + 9, lineY + 13 + MainCanvas.lineHeight * 4, 0);
                    break;
                case 5:
                    graphics.drawString("全体撤退", posY + 9, lineY + 14 + MainCanvas.lineHeight * 5, 0);
                    break;
                case 6:
                    graphics.drawString("返回标题", posY + 9, lineY + 15 + MainCanvas.lineHeight * 6, 0);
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

    private void drawSoundMenu(Graphics graphics) {
        int width2 = 20 + MainCanvas.charWidth * 4;
        int height = 22 + MainCanvas.lineHeight * 3;
        int posX = (MainCanvas.screenWidth - width2) / 2;
        int posY = (MainCanvas.screenHeight - height) / 2;
        GameMidlet.drawWindow(graphics, posX, posY, width2, height, (byte) 0);
        graphics.drawString("开", (MainCanvas.screenWidth - MainCanvas.charWidth) / 2 + 1, posY + 11 + (MainCanvas.lineHeight + 1), 0);
        graphics.drawString("关", (MainCanvas.screenWidth - MainCanvas.charWidth) / 2 + 1, posY + 11 + (MainCanvas.lineHeight + 1) * 2, 0);
        graphics.setColor(16777215);
        graphics.drawString("声音", (MainCanvas.screenWidth - MainCanvas.charWidth * 2) / 2, posY + 10, 0);
        if (soundCursor == 0) {
            graphics.drawString("开", (MainCanvas.screenWidth - MainCanvas.charWidth) / 2 - 1, posY + 9 + (MainCanvas.lineHeight + 1), 0);
        } else {
            graphics.drawString("关", (MainCanvas.screenWidth - MainCanvas.charWidth) / 2 - 1, posY + 9 + (MainCanvas.lineHeight + 1) * 2, 0);
        }
    }   


    private void drawIconState(Graphics g, int x, int y, int type) {
        switch (type) {
            case 0:
                drawImageRegion(g, this.iconSheet, x + 3, y + 26, 14, 3, 0, -34);
                return;
            case 1:
                drawImageRegion(g, this.iconSheet, x + 1, y + 1, 18, 34, 0, 0);
                return;
            case 2:
                drawImageRegion(g, this.iconSheet, x, y, 20, 36, -18, 0);
                return;
            default:
                return;
        }
    } 
	   private void drawInfoBar(Graphics graphics) {
        if (hasTip) {
            graphics.setColor(8297351);
            graphics.fillRect(-5, (MainCanvas.screenHeight - (MainCanvas.lineHeight + 7)) + 0, MainCanvas.screenWidth + 10, 30);
            graphics.setColor(5077840);
            graphics.drawRect(-5, (MainCanvas.screenHeight - (MainCanvas.lineHeight + 7)) + 0, MainCanvas.screenWidth + 10, 30);
            graphics.setColor(1982500);
            graphics.drawRect(-5, (MainCanvas.screenHeight - (MainCanvas.lineHeight + 8)) + 0, MainCanvas.screenWidth + 10, 30);
            graphics.setColor(1718816);
            graphics.drawRect(-5, (MainCanvas.screenHeight - (MainCanvas.lineHeight + 9)) + 0, MainCanvas.screenWidth + 10, 30);
            graphics.setColor(3429430);
            graphics.drawRect(-5, (MainCanvas.screenHeight - (MainCanvas.lineHeight + 10)) + 0, MainCanvas.screenWidth + 10, 30);
            GameMidlet.drawTransformedImage(graphics, this.bottomRightImage, 0, ((MainCanvas.screenHeight - (MainCanvas.lineHeight + 8)) - this.bottomRightImage.getHeight()) + 0, (byte) 1);
            graphics.drawImage(this.bottomRightImage, MainCanvas.screenWidth - this.bottomRightImage.getWidth(), ((MainCanvas.screenHeight - (MainCanvas.lineHeight + 8)) - this.bottomRightImage.getHeight()) + 0, 0);
			
		
            if (mapHeight[cursorRow][cursorCol] == 99) {
                drawTile(graphics, 20, (MainCanvas.screenHeight - MainCanvas.lineHeight) - 4, mapTerrain[cursorRow][cursorCol], cursorRow, cursorCol);
            } else {
                drawOverlayTile(graphics, 20, (MainCanvas.screenHeight - MainCanvas.lineHeight) - 4, mapHeight[cursorRow][cursorCol], cursorRow, cursorCol);
            }
            graphics.setColor(0);
			
            if (getMoveCost(cursorRow, cursorCol) <= 1) {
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
	
  }
