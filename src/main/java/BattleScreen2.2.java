import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen2
  implements Screen
{
  static GameCanvas context;
  SaveManager menu;
  Image backImage;
  Image[] mapImages;
  Graphics graphics;
  Image[] unitImages;
  Image[] bodyImages;
  Image[] weaponImages;
  Image moveIcon;
  Image bombIcon;
  Image iconImage;
  Image menuIcon0;
  Image menuIcon1;
  Image bottomRightImage;
  private boolean dialogShown = false;
  private byte dialogMode;
  private byte dialogCursor;
  private byte saveState;
  private byte soundChoice;
  private boolean autoBattle;
  private boolean drawOverlay;
  private boolean messageMode;
  private int helpIndex;
  public static Unit[] enemyUnits;
  public static byte playerCount;
  public static byte enemyCount;
  public static Unit[] playerUnits;
  public static ItemSlot[][] itemSlots;
  public static byte cursorCol;
  public static byte cursorCol2;
  public static byte cursorRow;
  public static byte cursorRow2;
  int offsetY2;
  int offsetX2;
  public byte actionIndex;
  public byte actionState;
  public byte stepY;
  public byte actionPhase;
  int offsetY;
  int offsetX;
  public static byte[][] mapTerrain;
  public static byte[][] mapCost;
  public static byte[][] mapHeight;
  public static byte[][] mapDefense;
  public byte[][] reachable;
  public static byte[][] occupancy;
  byte[] levelParams;
  byte[] unitImageLoaded;
  byte[] buildingVisible;
  byte[] keyState;
  byte selectedUnit;
  public static int turnCount;
  byte animCounter;
  public static byte musicOn;
  public static byte scrollY;
  byte halfViewCols;
  byte colMargin;
  boolean cursorVisible;
  byte[][] heroPos;
  byte[] heroIds;
  byte[][] attackMap;
  byte[][] heroFrames;
  byte[][] costMap;
  byte[][] partTable;
  Image[] effectImages;
  byte[] imageIds;
  int[][] coordList;
  public static byte bonusA;
  public static byte bonusB;
  public static byte bonusC;
  public static byte bonusF;
  String[] menuLabels;
  int screenWidth;
  int screenHeight;
  ItemTable itemTable;
  BattleState battleStateRef;
  String message;
  boolean messageDirty;
  boolean infoCentered;
  int infoY;
  boolean allUnitsDone;
  boolean infoVisible;
  public Vector bestPath; public Vector currentPath; boolean aiEnabled; boolean dirty; boolean allUnitsReady; boolean allUnitsDone2; boolean ending; boolean loaded;
  byte animFrame = 0;
  boolean hasTip;
  Image iconSheet;

  private void drawBorder(Graphics paramGraphics) {
    if (this.hasTip) {
      paramGraphics.setColor(5077840);
      paramGraphics.drawRect(7, 7, GameCanvas.screenWidth - 14, GameCanvas.screenHeight - 14);
      paramGraphics.drawRect(6, 6, GameCanvas.screenWidth - 12, GameCanvas.screenHeight - 12);

      paramGraphics.setColor(1982500);
      paramGraphics.drawRect(5, 5, GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 10);
      paramGraphics.drawRect(4, 4, GameCanvas.screenWidth - 8, GameCanvas.screenHeight - 8);

      paramGraphics.setColor(1718816);
      paramGraphics.drawRect(3, 3, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 6);
      paramGraphics.drawRect(2, 2, GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 4);

      paramGraphics.setColor(3429430);
      paramGraphics.drawRect(1, 1, GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2);
      paramGraphics.drawRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
  }

  private void drawMessage(Graphics paramGraphics)
  {
    GameMidlet.drawWindow(paramGraphics, 0, (GameCanvas.screenHeight - 20 - GameCanvas.lineHeight) / 2, GameCanvas.screenWidth - 1, GameCanvas.lineHeight + 20, (byte)0);
    paramGraphics.drawString(message, (GameCanvas.screenWidth - GameCanvas.font.stringWidth(message)) / 2, (GameCanvas.screenHeight - GameCanvas.lineHeight) / 2, 0);
  }

  public void dispose()
  {
    if ((context.level >= 2) && (context.level <= 9))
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
      this.battleStateRef = null;

      this.backImage = null;
      this.graphics = null;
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
      this.battleStateRef = null;

      this.backImage = null;
      this.graphics = null;

      this.imageIds = null;
      this.partTable = ((byte[][])null);
      this.coordList = ((int[][])null);
      this.effectImages = null;
      this.keyState = null;
      this.levelParams = null;

      this.unitImageLoaded = null;
      this.buildingVisible = null;
      mapTerrain = (byte[][])null;
      this.mapHeight = ((byte[][])null);
      this.mapCost = ((byte[][])null);
      this.mapDefense = ((byte[][])null);
      this.reachable = ((byte[][])null);
      occupancy = (byte[][])null;
      this.heroPos = ((byte[][])null);
      this.heroIds = null;
      this.attackMap = ((byte[][])null);
      this.heroFrames = ((byte[][])null);
      this.costMap = ((byte[][])null);

      this.moveIcon = null;
      this.bombIcon = null;
      this.iconImage = null;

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
  public void update() {
    this.animCounter = (this.animCounter >= 23 ? 0 : (byte)(this.animCounter + 1));

    if (this.messageDirty) {
      // slide the message in, then wait for a key or a timeout
      if (this.infoY >= GameCanvas.lineHeight + 10) {
        this.infoCentered = true;

        if (this.animFrame < 30)
        {
          this.animFrame = (byte)(this.animFrame + 1);
        }
        if ((this.keyState[18] > 0) || (this.keyState[0] > 0) || (this.keyState[11] > 0) || (this.keyState[1] > 0) || (this.animFrame >= 30))
        {
          this.animFrame = 0;
          this.messageDirty = false;
          this.infoCentered = false;
          this.infoY = -20;
          resetBlockFlags();
        }
      }
      else {
        this.infoY += 7;
        if (this.infoY >= GameCanvas.lineHeight + 10)
        {
          this.infoY = (GameCanvas.lineHeight + 10);
        }
      }
    }
    else if (this.allUnitsDone)
    {
      advanceTurn();
    }
    else if (!this.ending)
    {
      if (!this.allUnitsDone2)
      {
        if (!this.allUnitsReady)
        {
          if (this.drawOverlay)
          {
            updateOverlay();
          }
          else if (this.messageMode)
          {
            updateMessageMode();
          }
          else if (!this.dialogShown)
          {
            updateView();
            updateUnits(playerUnits, playerCount);
            processUnits(enemyUnits, playerUnits, enemyCount);
            checkBattleEnd();
          }
          else
          {
            handleMenuInput();
          }
        }
        else {
          playerUnits[0].alpha = 0;
          finishBattle(true);
          this.allUnitsReady = false;
          this.ending = true;
        }
      }
      else if (this.autoBattle)
      {
        playerUnits[0].alpha = 0;
        endBattle();
        this.autoBattle = false;
        this.allUnitsDone2 = false;
        context.paused = true;
        context.pendingCommand = 9;
        if (context.midlet.running)
        {
          context.resources.stopMusic((byte)1);
        }
      }
      else
      {
        if (MapScreen.battleFlag == 0)
        {
          playerUnits[0].alpha = 0;
          playerUnits[0].left = 1;
          finishBattle(true);
          this.ending = true;
        }
        else
        {
          context.level = 0;
          MapScreen.screenState = 2;
          context.pendingCommand = 1;
          if (context.midlet.running)
          {
            context.resources.stopMusic((byte)1);
          }
        }
        if (MapScreen.battleFlag == 0)
        {
          playerUnits[1].alpha = 50;
          playerCount = (byte)(playerCount - 1);
        }
        this.allUnitsDone2 = false;
      }
    }
    else
    {
      endBattle();
      context.level = 2;
      MapScreen.screenState = 2;
      context.pendingCommand = 9;
      this.ending = true;
      if (context.midlet.running)
      {
        context.resources.stopMusic((byte)1);
      }
    }
  }
  private void handleMenuInput() {
    switch (this.dialogMode) {
    case 0:
      if ((this.keyState[2] > 0) || (this.keyState[8] > 0)) {
        this.dialogCursor = (this.dialogCursor == 0 ? 6 : (byte)(this.dialogCursor - 1));
        resetBlockFlags();
      }
      if ((this.keyState[3] > 0) || (this.keyState[14] > 0)) {
        this.dialogCursor = (this.dialogCursor == 6 ? 0 : (byte)(this.dialogCursor + 1));
        resetBlockFlags();
      }
      if (this.keyState[1] > 0) {
        this.dialogShown = false;
        resetBlockFlags();
      }
      if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
        switch (this.dialogCursor) {
        case 0:
          this.message = "是否结束本回合？";
          this.allUnitsDone = true;
          this.dialogShown = false;
          break;
        case 1:
          this.dialogMode = 5;
          if (context.midlet.running)
            this.soundChoice = 0;
          else
            this.soundChoice = 1;
          break;
        case 2:
          this.menu = new SaveManager();
          if (this.menu.getType() == 0) {
            this.menu.startSavedGame();
            this.message = "保存完毕";
            this.messageDirty = true;
          } else {
            this.message = "存储将覆盖以前的纪录";
            this.dialogMode = 2;
          }
          this.menu = null;
          break;
        case 3:
          this.menu = new SaveManager();
          this.saveState = (byte)this.menu.getType();
          if (this.saveState == 0) {
            this.message = "没有纪录";
            this.messageDirty = true;
          } else {
            this.message = "是否读取进度？";
            this.dialogMode = 3;
          }
          this.menu = null;
          break;
        case 4:
            helpIndex = 0;
            context.title = "游戏控制:&上键 2键:方向上&下键 8键:方向下&左键 4键:方向左&右键 6键:方向右&中键 5键:确定&右软键:取消/购买菜单&* 键:切换未移动的角色";
            String title = context.title;
          context.pendingList = GameMidlet.wrapText(title, 146, GameCanvas.font);
          this.dialogMode = 7;
          break;
        case 5:
          if (MapScreen.battleFlag == 0) {
            this.message = "剧情战斗无法撤退";
            this.messageDirty = true;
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

        resetBlockFlags();
      }
      break;
    case 1:
      if (this.keyState[1] > 0) {
        this.dialogCursor = 0;
        this.dialogMode = 0;
        resetBlockFlags();
      }
      if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
        this.allUnitsDone = true;
        this.dialogShown = false;
        resetBlockFlags();
      }
      break;
    case 2:
      if (this.keyState[1] > 0) {
        this.dialogCursor = 2;
        this.dialogMode = 0;
        resetBlockFlags();
      }
      if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
        this.menu = new SaveManager();
        this.menu.startSavedGame();
        this.message = "保存完毕";
        this.messageDirty = true;
        this.menu = null;
        this.dialogCursor = 2;
        this.dialogMode = 0;
        resetBlockFlags();
      }
      break;
    case 3:
      if (this.keyState[1] > 0) {
        this.dialogCursor = 2;
        this.dialogMode = 0;
        resetBlockFlags();
      }
      if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
        this.menu = new SaveManager();
        if (this.saveState == 2) {
          this.menu.loadAll();
          initGame();
          this.message = "读取完毕";
          this.messageDirty = true;
          this.menu = null;
          this.dialogCursor = 3;
          this.dialogMode = 0;
        } else {
          this.menu.loadPlayer();
          context.paused = true;
          context.pendingCommand = 9;
          if (context.midlet.running)
            context.resources.stopMusic((byte)1);
        }
        this.menu = null;
        resetBlockFlags();
      }
      break;
    case 4:
      if (this.keyState[1] > 0) {
        this.dialogCursor = 5;
        this.dialogMode = 0;
        resetBlockFlags();
      }
      if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
        context.pendingCommand = 1;
        if (context.midlet.running) {
          context.resources.stopMusic((byte)1);
        }
        resetBlockFlags();
      }
      break;
    case 5:
      if ((this.keyState[2] > 0) || (this.keyState[8] > 0)) {
        this.soundChoice = ((byte)(this.soundChoice == 0 ? 1 : 0));
        resetBlockFlags();
      }
      if ((this.keyState[3] > 0) || (this.keyState[14] > 0)) {
        this.soundChoice = ((byte)(this.soundChoice == 0 ? 1 : 0));
        resetBlockFlags();
      }
      if (this.keyState[1] > 0) {
        this.dialogMode = 0;
        resetBlockFlags();
      }
      if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
        switch (this.soundChoice) {
        case 0:
          context.midlet.running = true;
          context.resources.playMusic((byte)1);
          break;
        case 1:
          context.midlet.running = false;
          context.resources.stopMusic((byte)1);
        }

        this.dialogMode = 0;
        resetBlockFlags();
      }
      break;
    case 6:
      if (this.keyState[1] > 0) {
        this.dialogCursor = 0;
        this.dialogMode = 0;
        resetBlockFlags();
      }
      if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
        this.autoBattle = true;
        this.dialogShown = false;
        resetBlockFlags();
      }
      break;
    case 7:
      if ((this.keyState[2] > 0) || (this.keyState[8] > 0)) {
        if (context.pendingList != null) {
          this.helpIndex += 1;
          if (this.helpIndex >= context.pendingList.size()) {
            this.helpIndex = 0;
          }
        }
        resetBlockFlags();
      }
      if ((this.keyState[3] > 0) || (this.keyState[14] > 0)) {
        if (context.pendingList != null) {
          this.helpIndex -= 1;
          if (this.helpIndex < 0) {
            this.helpIndex = (context.pendingList.size() - 1);
          }
        }
        resetBlockFlags();
      }
      if (this.keyState[1] > 0) {
        this.dialogMode = 0;
        context.pendingList = null;
        context.title = "";
        resetBlockFlags();
      }
      if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
        if (context.pendingList != null) {
          this.helpIndex -= 1;
          if (this.helpIndex < 0) {
            this.helpIndex = (context.pendingList.size() - 1);
          }
        }
        resetBlockFlags();
      }
      break;
    }
  }

  private void initGame()
  {
    updateHud(2);

    ending = false;

    this.imageIds = new byte[10];
    this.partTable = new byte[30][9];
    this.coordList = new int[30][2];
    this.effectImages = new Image[20];

    updateHud(4);

    screenWidth = GameCanvas.screenWidth;
    screenHeight = GameCanvas.screenHeight;
    this.halfViewCols = ((byte)((GameCanvas.screenWidth / 16 - 1) / 2));
    this.colMargin = ((byte)((GameCanvas.screenHeight / 16 - 1) / 2));
    this.offsetX = 0;
    this.offsetY = 0;
    this.actionState = 0;
    this.actionPhase = 0;
    this.stepY = 0;
    this.actionIndex = 0;

    updateHud(6);

    this.mapImages = new Image[19];
    this.keyState = new byte[20];
    this.levelParams = new byte[19];

    this.unitImageLoaded = new byte[33];
    for (byte b1 = 0; b1 < 33; b1 = (byte)(b1 + 1)) {
      this.unitImageLoaded[b1] = -1;
    }
    this.buildingVisible = new byte[8];
    for (byte b1 = 0; b1 < 8; b1 = (byte)(b1 + 1)) {
      this.buildingVisible[b1] = -1;
    }

    this.unitImages = new Image[33];
    this.bodyImages = new Image[8];
    this.weaponImages = new Image[3];

    updateHud(8);

    this.itemTable = new ItemTable();
    this.battleStateRef = new BattleState();

    updateHud(10);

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

    this.cursorCol2 = cursorCol;
    this.cursorRow2 = cursorRow;

    loadMap(new StringBuffer().append("/m/").append(bonusF).append(".dat").toString());

    updateHud(24);

    for (byte b1 = 0; b1 <= 18; b1 = (byte)(b1 + 1)) {
      if (this.levelParams[b1] != -1) {
        this.mapImages[b1] = GameMidlet.loadResourceImage(this.mapImages[b1], new StringBuffer().append("/map").append(b1).append(".png").toString());
      }
    }

    updateHud(26);

    // mark which unit and body images the units on this map need
    for (byte b1 = 0; b1 < playerCount; b1 = (byte)(b1 + 1)) {
      this.unitImageLoaded[playerUnits[b1].length] = 1;
      this.buildingVisible[playerUnits[b1].delay] = 1;
    }
    for (byte b1 = 0; b1 < enemyCount; b1 = (byte)(b1 + 1)) {
      this.unitImageLoaded[enemyUnits[b1].length] = 1;
      this.buildingVisible[enemyUnits[b1].delay] = 1;
    }
    for (byte b1 = 0; b1 < 33; b1 = (byte)(b1 + 1))
    {
      if (this.unitImageLoaded[b1] != -1) {
        this.unitImages[b1] = GameMidlet.loadResourceImage(this.unitImages[b1], new StringBuffer().append("/b/h").append(b1).append(".png").toString());
      }
    }

    updateHud(28);

    for (byte b1 = 0; b1 < 8; b1 = (byte)(b1 + 1)) {
      if (this.buildingVisible[b1] != -1) {
        this.bodyImages[b1] = GameMidlet.loadResourceImage(this.bodyImages[b1], new StringBuffer().append("/b/b").append(b1).append(".png").toString());
      }
    }

    updateHud(30);

    for (byte b1 = 0; b1 < 3; b1 = (byte)(b1 + 1)) {
      this.weaponImages[b1] = GameMidlet.loadResourceImage(this.weaponImages[b1], new StringBuffer().append("/b/w").append(b1).append(".png").toString());
    }

    updateHud(32);

    this.moveIcon = GameMidlet.loadResourceImage(this.moveIcon, "/move.png");

    updateHud(34);

    this.bombIcon = GameMidlet.loadResourceImage(this.bombIcon, "/bomb.png");

    updateHud(36);

    this.iconImage = GameMidlet.loadResourceImage(this.iconImage, "/lose.png");

    updateHud(38);

    this.menuIcon0 = GameMidlet.loadResourceImage(this.menuIcon0, "/m0.png");

    updateHud(40);

    this.menuIcon1 = GameMidlet.loadResourceImage(this.menuIcon1, "/m1.png");

    updateHud(42);

    this.bottomRightImage = GameMidlet.loadResourceImage(this.bottomRightImage, "/m2.png");

    updateHud(44);

    this.iconSheet = GameMidlet.loadImage(this.iconSheet, "/i.png");
    this.actionPhase = 0;
    this.actionState = 0;
    this.stepY = 0;
    this.actionIndex = 0;
    createOffscreenBuffer();

    updateHud(46);

    redrawView(cursorCol, cursorRow);

    updateHud(48);

    this.offsetX2 = 0;
    this.offsetY2 = 0;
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

    this.infoY = -20;
    this.infoVisible = false;
    this.allUnitsDone = false;
    this.bestPath = new Vector();
    this.currentPath = new Vector();
    this.aiEnabled = true;
    this.dirty = false;
    this.allUnitsReady = false;
    this.allUnitsDone2 = false;
    scrollY = 0;
    musicOn = 0;
    this.loaded = false;

    if (context.midlet.running) {
      context.resources.playMusic((byte)1);
    }

    updateHud(52);
    for (byte b1 = 54; b1 <= 124; b1 = (byte)(b1 + 2)) {
      updateHud(b1);
    }

    context.setScreenTen();

    context.score = 0;
  }

  private void finishBattle(boolean paramBoolean)
  {
    if (paramBoolean) {
      if (bonusA != -1) {
        int gold = rollLootGold();
        context.selectedIndex += gold;
        this.message = new StringBuffer().append("获得 ").append(gold).append(" 两").toString();
      }
      else if (bonusB != -1) {
        int i = pickRandomIndex((byte)0);
        this.message = new StringBuffer().append("获得 ").append(this.itemTable.getItemName(i)).toString();

        // put the item into the first free slot of its group
        for (byte b1 = 0; b1 < 20; b1 = (byte)(b1 + 1)) {
          if (itemSlots[this.itemTable.getOpcodeGroup(i)][b1].itemId == -1) {
            itemSlots[this.itemTable.getOpcodeGroup(i)][b1].itemId = i;
            itemSlots[this.itemTable.getOpcodeGroup(i)][b1].level = ((byte)this.itemTable.getJumpCost(i));
            itemSlots[this.itemTable.getOpcodeGroup(i)][b1].flags = 0;
            this.messageDirty = true;
            break;
          }
        }
      }
      else if (bonusC != -1) {
        int i = pickRandomIndex((byte)1);
        this.message = new StringBuffer().append("获得 ").append(this.itemTable.getItemName(i)).toString();

        for (byte b1 = 0; b1 < 20; b1 = (byte)(b1 + 1)) {
          if (itemSlots[this.itemTable.getOpcodeGroup(i)][b1].itemId == -1) {
            itemSlots[this.itemTable.getOpcodeGroup(i)][b1].itemId = i;
            itemSlots[this.itemTable.getOpcodeGroup(i)][b1].level = ((byte)this.itemTable.getJumpCost(i));
            itemSlots[this.itemTable.getOpcodeGroup(i)][b1].flags = 0;
            this.messageDirty = true;
            break;
          }
        }
      } else {
        int gold = rollLootGold();
        context.selectedIndex += gold;
        this.message = new StringBuffer().append("获得 ").append(gold).append(" 两").toString();
      }
    }
    else {
      this.message = "游戏结束";
    }

    this.messageDirty = true;
  }

  private void checkBattleEnd()
  {
    if (this.allUnitsDone2) {
      if (MapScreen.battleFlag == 0) {
        this.message = "战败";
      } else if (this.autoBattle) {
        this.message = "全体撤退";
      } else {
        this.message = "游戏结束";
      }
      this.messageDirty = true;
    } else if (this.allUnitsReady) {
      this.message = "获胜";
      this.messageDirty = true;
    }
  }

  private void advanceTurn() {
    if ((this.keyState[0] > 0) || (this.keyState[18] > 0) || (this.keyState[11] > 0)) {
      turnCount += 1;
      // odd turn counts belong to the enemy side
      if (turnCount % 2 == 1)
        this.message = new StringBuffer().append("敌方第 ").append(turnCount / 2 + 1).append(" 回合").toString();
      else {
        this.message = new StringBuffer().append("我方第 ").append(turnCount / 2 + 1).append(" 回合").toString();
      }
      this.messageDirty = true;
      this.allUnitsDone = false;

      for (byte b1 = 0; b1 < playerCount; b1 = (byte)(b1 + 1)) {
        if (playerUnits[b1].alpha == 14) {
          playerUnits[b1].alpha = 0;
        }
      }
      resetBlockFlags();
    }
    if (this.keyState[1] > 0) {
      this.allUnitsDone = false;
      resetBlockFlags();
    }
  }
}
