/*
 * Plays the opening sequence as one shared screen: an animated sprite drops and lands on black, a
 * second sprite bounces, a title fades in, a music prompt waits for a key, the story text scrolls
 * up, and finally the shared game arrays are created. update advances the byte state and a tick
 * counter, paint draws whatever that state shows, and keyPressed answers the prompt and speeds the
 * scroll. setupNewGame then fills the BattleScreen2 party with two starting characters and their
 * gear, and depends on initGameData having allocated those arrays and the StoryScene2 vectors.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StoryScene implements Screen {
   MainCanvas canvas;
   /**
    * Created lazily by getInstance and kept for the rest of the run.
    */
   static StoryScene instance = null;
   Image spriteSheet;
   public static ItemTable itemTable;
   /**
    * Stage of the sequence: 0 intro animation, 1 music prompt, 2 story scroll, 3 game data setup,
    * 4 and above idle with nothing drawn.
    */
   byte state;
   int[][] frames;
   int scrollX = 0;
   /**
    * Y of the bottom edge of the current sprite frame, since paint draws the frame at scrollY
    * minus its height; the title is also placed relative to it.
    */
   int scrollY = 0;
   /**
    * Landing line for the falling sprite, two thirds down the canvas (a 320 pixel canvas gives
    * 213).
    */
   int targetY = 0;
   /**
    * Set once the landing finishes; from then on frame 8 is drawn with its bottom at dropY.
    */
   boolean hasSplash = false;
   /**
    * Title color channels; colorR stays 0 until the bounce ends, so it also marks that the title
    * is shown and fading.
    */
   int colorR = 0;
   int colorG = 0;
   int colorB = 0;
   int frameIndex = 0;
   /**
    * Bounce amplitude, decremented each bounce tick; each step moves dropY by half of it.
    */
   int velocity = 0;
   int dropY = 0;
   /**
    * Counts updates within the current intro stage and is reset to 1 when one stage hands over to
    * the next.
    */
   int tick = 0;
   int textOffset = 0;
   /**
    * True while a key is held during the story scroll, making it advance 5 pixels per update
    * instead of 1.
    */
   boolean fastScroll = false;

   /**
    * Later calls return the first instance and ignore their canvas argument.
    */
   public static StoryScene getInstance(MainCanvas canvas) {
      if (instance == null) {
         instance = new StoryScene(canvas);
      }

      return instance;
   }

   /**
    * Frees the sprite sheet and frame table; init must run again before state 0 is painted.
    */
   public void dispose() {
      this.spriteSheet = null;
      this.frames = null;
   }

   /**
    * Resets all intro state so the sequence restarts from the falling sprite, creates the static
    * itemTable, and loads the shared MenuScreen images that the prompt and scroll states draw
    * with.
    */
   public void init() {
      this.tick = 0;
      this.state = 0;
      itemTable = new ItemTable();
      // sprite sheet regions: {srcX, srcY, width, height}
      this.frames = new int[][]{
         {0, 0, 15, 29},
         {15, 0, 17, 26},
         {32, 0, 24, 15},
         {32, 15, 29, 16},
         {61, 0, 40, 39},
         {101, 0, 43, 52},
         {0, 31, 33, 31},
         {0, 62, 88, 77},
         {88, 52, 50, 51}
      };
      this.spriteSheet = GameMidlet.loadImage(this.spriteSheet, "/lxs.png");
      this.scrollX = 0;
      this.scrollY = 0;
      this.targetY = this.canvas.getHeight() * 2 / 3;
      this.frameIndex = 0;
      this.hasSplash = false;
      this.velocity = 0;
      this.dropY = 0;
      MenuScreen.imageWindowCorner = GameMidlet.loadResourceImage(MenuScreen.imageWindowCorner, "0.png");
      MenuScreen.imageDialogCorner = GameMidlet.loadResourceImage(MenuScreen.imageDialogCorner, "/1.png");
      MenuScreen.imagePointer = GameMidlet.loadResourceImage(MenuScreen.imagePointer, "/2.png");
      MenuScreen.imageArrow = GameMidlet.loadResourceImage(MenuScreen.imageArrow, "/3.png");
      MenuScreen.imageDigits = GameMidlet.loadResourceImage(MenuScreen.imageDigits, "/num.png");
      MenuScreen.imageSoftKeys = GameMidlet.loadResourceImage(MenuScreen.imageSoftKeys, "/5.png");
      MenuScreen.imageUpArrow = GameMidlet.loadResourceImage(MenuScreen.imageUpArrow, "/upArrow.png");
      MenuScreen.imageSigns = GameMidlet.loadResourceImage(MenuScreen.imageSigns, "/sign.png");
      MenuScreen.imageMark = GameMidlet.loadResourceImage(MenuScreen.imageMark, "/7.png");
   }

   /**
    * Draws one sprite sheet region: the clip limits drawing to width by height at (x, y), and
    * shifting the whole image by (srcX, srcY) puts that region there, e.g. frame 1 {15, 0, 17, 26}
    * at x 100 draws the sheet from x 85. The clip is then reset to the full canvas, which later
    * drawing relies on.
    */
   public void drawClipped(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height) {
      g.setClip(x, y, width, height);
      g.drawImage(image, x - srcX, y - srcY, 0);
      g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
   }

   public void update() {
      switch (this.state) {
         case 0:
            // falling sprite, then landing animation, then bouncing drop, then title fade-in
            if (this.scrollY < this.targetY && this.tick == 0) {
               // The tick == 0 test keeps the fall from restarting after the landing lifts scrollY
               // back above targetY. Within 20 pixels of the target the frame switches to 1; with
               // targetY 213 the sprite steps 0, 10 … 200 (frame 1 from here), 210, 220 and stops.
               if (this.scrollY + 20 >= this.targetY) {
                  this.frameIndex = 1;
               }

               this.scrollY += 10;
            } else if (!this.hasSplash) {
               // Landing: ticks 1-2 show frame 2, 3-5 frame 3, 6-8 frame 4 and 9-11 frame 5, from
               // tick / 3 + 2.
               ++this.tick;
               if (this.tick < 12) {
                  this.frameIndex = this.tick / 3 + 2;
               } else if (this.tick < 15) {
                  if (this.tick == 12) {
                     // On tick 12 the bottom edge is raised by frame 5's height (52) less 20, then
                     // it rises 2 more per tick over ticks 12 to 14 using frame 6.
                     this.scrollY -= this.frames[5][3];
                     this.scrollY += 20;
                  }

                  this.scrollY -= 2;
                  this.frameIndex = 6;
               } else if (this.tick < 16) {
                  // Tick 15 shows frame 7, starts the bounce sprite 10 pixels above the sprite
                  // bottom with velocity 10, and restarts tick at 1 for the next stage.
                  this.frameIndex = 7;
                  --this.scrollY;
                  if (this.tick == 15) {
                     this.hasSplash = true;
                     this.dropY = this.scrollY - 10;
                     this.tick = 1;
                     this.velocity = 10;
                  }
               }
            } else if (this.colorR == 0) {
               // Bounce: tick / 2 % 2 flips direction every two ticks, so from tick 2 dropY moves
               // up 5, up 4, down 4, down 3, up 3 and so on as velocity shrinks; tick 13 ends it
               // by making the title visible at color 1 and resetting tick.
               ++this.tick;
               if (this.tick < 20) {
                  if (this.tick / 2 % 2 == 0) {
                     this.dropY += this.velocity / 2;
                     --this.velocity;
                  } else {
                     this.dropY -= this.velocity / 2;
                     --this.velocity;
                  }

                  if (this.tick == 13) {
                     this.colorR = 1;
                     this.colorB = 1;
                     this.colorG = 1;
                     this.tick = 1;
                  }
               }
            } else if (this.colorR != 255 || this.colorG != 255 || this.colorB != 255) {
               // Fade: each channel rises by 10 and clamps at 255, so starting from 1 it takes 26
               // updates (251, then 261 clamped) to reach white.
               this.colorR += 10;
               this.colorG += 10;
               this.colorB += 10;
               if (this.colorR >= 255) {
                  this.colorR = 255;
               }

               if (this.colorG >= 255) {
                  this.colorG = 255;
               }

               if (this.colorB >= 255) {
                  this.colorB = 255;
               }
            } else {
               // Holds the white title for 9 more updates, since the bounce stage left tick at 1,
               // then moves to the music prompt and wraps the story text to the screen width less
               // the 10 pixel margins that state 2 draws within.
               ++this.tick;
               if (this.tick == 10) {
                  ++this.state;
                  this.textOffset = 0;
                  int wrapWidth = MainCanvas.screenWidth - 20;
                  MainCanvas.wrappedLines = GameMidlet.wrapText("    独孤凡，剑魔独孤求败的后人，天资聪颖。独孤求败天下无敌，只求一败，晚年孤独度过，为后人留下遗言，不许学武，做个平凡之人，故其后人并未学到他的高深武学。然独孤凡自小具有侠义之心，好打抱不平，认为学武的目的是行侠仗义，锄强扶弱，这才是侠之大者。&    此时中原外受强敌威胁，边关战乱不休，内部政治腐败，民不聊生。武林各大门派互争长短，一时江湖大乱……", wrapWidth, MainCanvas.font);
               }
            }
            break;
         // The prompt state waits here until keyPressed advances it; states 4 and above do
         // nothing.
         case 1:
         default:
            break;
         case 2:
            // -1 marks that the last line has scrolled out of view
            if (this.textOffset != -1) {
               // Testing for -1 before adding keeps the end marker set by paint from being
               // incremented away; the state then advances on the following update.
               if (this.fastScroll) {
                  this.textOffset += 5;
               } else {
                  ++this.textOffset;
               }
            } else {
               ++this.state;
            }
            break;
         // Runs once: the game arrays are allocated, the canvas is given pending command 1 and the
         // state moves past every handled case.
         case 3:
            this.initGameData();
            this.canvas.pendingCommand = 1;
            ++this.state;
      }
   }

   public void paint(Graphics g) {
      switch (this.state) {
         case 0:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
            // Frames are centered horizontally; the subtraction binds before >> 1, so a 240 wide
            // canvas and frame 0 (15 wide) give x 112, and the frame's bottom sits at scrollY.
            this.drawClipped(
               g,
               this.spriteSheet,
               this.canvas.getWidth() - this.frames[this.frameIndex][2] >> 1,
               this.scrollY - this.frames[this.frameIndex][3],
               this.frames[this.frameIndex][0],
               this.frames[this.frameIndex][1],
               this.frames[this.frameIndex][2],
               this.frames[this.frameIndex][3]
            );
            if (this.hasSplash) {
               this.drawClipped(
                  g,
                  this.spriteSheet,
                  this.canvas.getWidth() - this.frames[8][2] >> 1,
                  this.dropY - this.frames[8][3],
                  this.frames[8][0],
                  this.frames[8][1],
                  this.frames[8][2],
                  this.frames[8][3]
               );
            }

            // The title appears once colorR leaves 0, two font heights below the sprite bottom, in
            // a gray that brightens with the fade.
            if (this.colorR != 0) {
               g.setColor(this.colorR, this.colorG, this.colorB);
               String title = "青松互动工作室";
               int x = this.canvas.getWidth() - MainCanvas.font.stringWidth(title) >> 1;
               g.drawString(title, x, this.scrollY + MainCanvas.font.getHeight() * 2, 0);
            }

            // Leaves the graphics color white for whatever is drawn afterwards.
            g.setColor(255, 255, 255);
            break;
         case 1:
            g.setColor(0);
            g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            GameMidlet.drawWindow(g, 0, 0, MainCanvas.screenWidth - 1, MainCanvas.screenHeight - 1, (byte)0);
            // The prompt is centered on the assumption that it is 7 characters of charWidth wide;
            // the soft key icons are 14 by 14 frames of imageSoftKeys in the bottom corners,
            // matching the left and right soft keys that keyPressed handles.
            g.drawString(
               "是否开启音乐?", (MainCanvas.screenWidth - MainCanvas.charWidth * 7) / 2, (MainCanvas.screenHeight - MainCanvas.lineHeight) / 2, 0
            );
            GameMidlet.drawSpriteFrame(g, MenuScreen.imageSoftKeys, 0, MainCanvas.screenHeight - 14, 14, 14, 0);
            GameMidlet.drawSpriteFrame(g, MenuScreen.imageSoftKeys, MainCanvas.screenWidth - 14, MainCanvas.screenHeight - 14, 14, 14, 1);
            break;
         case 2:
            g.setColor(0);
            g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            GameMidlet.drawWindow(g, 0, 0, MainCanvas.screenWidth - 1, MainCanvas.screenHeight - 1, (byte)0);
            // Text is clipped to a 10 pixel inner margin and starts at the bottom edge, moving up
            // one pixel per textOffset step with a line pitch of lineHeight + 2.
            g.setClip(10, 10, MainCanvas.screenWidth - 20, MainCanvas.screenHeight - 20);
            int lineCount = MainCanvas.wrappedLines.size();
            int y = MainCanvas.screenHeight - 10 - this.textOffset;
            g.setColor(0);

            for (int i = 0; i < lineCount; i++) {
               // Lines whose top is above the margin are skipped but still advance y; when that
               // happens to the last line, the scroll is marked finished. Drawing stops once the
               // next line would start below the bottom margin, so only lines in view are drawn.
               if (y < 10) {
                  y += MainCanvas.lineHeight + 2;
                  if (i == lineCount - 1) {
                     this.textOffset = -1;
                  }
               } else {
                  g.drawString((String)MainCanvas.wrappedLines.elementAt(i), 10, y, 0);
                  y += MainCanvas.lineHeight + 2;
                  if (y > MainCanvas.screenHeight - 10) {
                     break;
                  }
               }
            }

            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            // Only the left soft key icon is shown while the story scrolls.
            GameMidlet.drawSpriteFrame(g, MenuScreen.imageSoftKeys, 0, MainCanvas.screenHeight - 14, 14, 14, 0);
      }
   }

   /**
    * During the scroll any key speeds it up until released; at the prompt the left soft key turns
    * music on, and the right soft key, fire or 5 turns it off, both moving on to the scroll. Other
    * keys leave the prompt waiting.
    */
   public void keyPressed(int keyCode) {
      if (this.state == 2) {
         this.fastScroll = true;
      } else if (this.state == 1) {
         switch (keyCode) {
            case GameConstants.KEY_SOFT_RIGHT:
            case GameConstants.KEY_FIRE:
            case GameConstants.KEY_5:
               this.canvas.midlet.musicEnabled = false;
               ++this.state;
               break;
            case GameConstants.KEY_SOFT_LEFT:
               this.canvas.midlet.musicEnabled = true;
               ++this.state;
         }
      }
   }

   public void keyReleased(int keyCode) {
      if (this.state == 2) {
         this.fastScroll = false;
      }
   }

   public void onShow() {
   }

   public void onHide() {
   }

   /**
    * Replaces the shared grids with fresh objects: a 10 by 20 grid of slots, 10 history units with
    * depth reset to 0, 30 player units, and empty StoryScene2 vectors. The byte counters stay in
    * range because no bound exceeds 30.
    */
   void initGameData() {
      BattleScreen2.itemSlots = new Slot[10][20];

      for (byte row = 0; row < 10; row++) {
         for (byte col = 0; col < 20; col++) {
            BattleScreen2.itemSlots[row][col] = new Slot();
         }
      }

      BattleScreen2.historyUnits = new BoardData[10];

      for (byte i = 0; i < 10; i++) {
         BattleScreen2.historyUnits[i] = new BoardData();
      }

      BattleScreen2.historyDepth = 0;
      BattleScreen2.playerUnits = new BoardData[30];

      for (byte i = 0; i < 30; i++) {
         BattleScreen2.playerUnits[i] = new BoardData();
      }

      StoryScene2.flagsB = new Vector();
      StoryScene2.flagsA = new Vector();
   }

   /**
    * Starts a new party in place of units 0 and 1, so initGameData must have run first to create
    * playerUnits and the StoryScene2 vectors. A fresh static itemTable is made because
    * updateStatus and the item draws read it, and it is set back to null at the end.
    */
   public static void setupNewGame() {
      StoryScene2.flagsB.removeAllElements();
      StoryScene2.flagsA.removeAllElements();
      BattleScreen2.playerUnits[0] = null;
      BattleScreen2.playerUnits[1] = null;
      BattleScreen2.playerUnits[0] = new BoardData();
      BattleScreen2.playerUnits[1] = new BoardData();
      itemTable = new ItemTable();
      // These slot indices are replaced once the four items are placed below (weapon 0, headgear
      // 1, armor 2, footwear 3).
      BattleScreen2.playerUnits[0].facing = 2;
      BattleScreen2.playerUnits[0].headgearSlot = 0;
      BattleScreen2.playerUnits[0].footwearSlot = 1;
      BattleScreen2.playerUnits[0].armorSlot = 2;
      BattleScreen2.playerUnits[0].weaponSlot = 3;
      BattleScreen2.playerUnits[0].name = "独孤凡";
      BattleScreen2.playerUnits[0].weaponImageIndex = 1;
      BattleScreen2.playerUnits[0].bodyImageIndex = 2;
      BattleScreen2.playerUnits[0].heroImageIndex = 30;
      BattleScreen2.playerUnits[1].facing = 2;
      BattleScreen2.playerUnits[1].bodyImageIndex = 4;
      BattleScreen2.playerUnits[1].heroImageIndex = 22;
      BattleScreen2.playerUnits[1].name = "段誉";
      BattleScreen2.playerUnits[1].gender = 1;
      BattleScreen2.playerUnits[0].gender = 1;
      BattleScreen2.playerCount = 2;
      MainCanvas.money = 3000;
      BattleScreen2.playerUnits[0].state = 0;
      BattleScreen2.playerUnits[1].state = 0;
      // Stats are computed with sect 0 before any gear is drawn.
      BattleScreen2.setUnitStats(BattleScreen2.playerUnits, (byte)0, (byte)0);
      // Each item is drawn from ItemTable by category and a second argument, here 0, then stored
      // with its table durability in equipped state 2; updateStatus then replaces the
      // weaponImageIndex set above with one derived from the weapon's item group.
      int itemId = itemTable.pickRandomItem(2, 0, BattleScreen2.playerUnits[0].gender);
      BattleScreen2.playerUnits[0].slots[0].itemId = itemId;
      BattleScreen2.playerUnits[0].slots[0].durability = (byte)itemTable.getDurability(itemId);
      BattleScreen2.playerUnits[0].slots[0].equipState = 2;
      BattleScreen2.playerUnits[0].weaponSlot = 0;
      updateStatus(BattleScreen2.playerUnits, 0, 0);
      itemId = itemTable.pickRandomItem(5, 0, BattleScreen2.playerUnits[0].gender);
      BattleScreen2.playerUnits[0].slots[1].itemId = itemId;
      BattleScreen2.playerUnits[0].slots[1].durability = (byte)itemTable.getDurability(itemId);
      BattleScreen2.playerUnits[0].slots[1].equipState = 2;
      BattleScreen2.playerUnits[0].headgearSlot = 1;
      itemId = itemTable.pickRandomItem(6, 0, BattleScreen2.playerUnits[0].gender);
      BattleScreen2.playerUnits[0].slots[2].itemId = itemId;
      BattleScreen2.playerUnits[0].slots[2].durability = (byte)itemTable.getDurability(itemId);
      BattleScreen2.playerUnits[0].slots[2].equipState = 2;
      BattleScreen2.playerUnits[0].armorSlot = 2;
      itemId = itemTable.pickRandomItem(7, 0, BattleScreen2.playerUnits[0].gender);
      BattleScreen2.playerUnits[0].slots[3].itemId = itemId;
      BattleScreen2.playerUnits[0].slots[3].durability = (byte)itemTable.getDurability(itemId);
      BattleScreen2.playerUnits[0].slots[3].equipState = 2;
      BattleScreen2.playerUnits[0].footwearSlot = 3;
      // Unit 1 gets sect 5 before its stats and skills are built with arguments 1 and 4; unit 0's
      // stats are then rebuilt after its sect is set to 0.
      BattleScreen2.playerUnits[1].sect = 5;
      BattleScreen2.setUnitStats(BattleScreen2.playerUnits, (byte)1, (byte)4);
      BattleScreen2.initSkills(BattleScreen2.playerUnits, (byte)1, (byte)4);
      BattleScreen2.playerUnits[0].sect = 0;
      BattleScreen2.setUnitStats(BattleScreen2.playerUnits, (byte)0, (byte)0);
      // Unit 1's four items come from categories 4 to 7 with second argument 1 and a fixed
      // durability of 10; the gender passed is unit 0's, which is also 1.
      itemId = itemTable.pickRandomItem(4, 1, BattleScreen2.playerUnits[0].gender);
      BattleScreen2.playerUnits[1].slots[0].itemId = itemId;
      BattleScreen2.playerUnits[1].slots[0].durability = 10;
      BattleScreen2.playerUnits[1].slots[0].equipState = 2;
      BattleScreen2.playerUnits[1].weaponSlot = 0;
      updateStatus(BattleScreen2.playerUnits, 1, 0);
      itemId = itemTable.pickRandomItem(5, 1, BattleScreen2.playerUnits[0].gender);
      BattleScreen2.playerUnits[1].slots[1].itemId = itemId;
      BattleScreen2.playerUnits[1].slots[1].durability = 10;
      BattleScreen2.playerUnits[1].slots[1].equipState = 2;
      BattleScreen2.playerUnits[1].headgearSlot = 1;
      itemId = itemTable.pickRandomItem(6, 1, BattleScreen2.playerUnits[0].gender);
      BattleScreen2.playerUnits[1].slots[2].itemId = itemId;
      BattleScreen2.playerUnits[1].slots[2].durability = 10;
      BattleScreen2.playerUnits[1].slots[2].equipState = 2;
      BattleScreen2.playerUnits[1].armorSlot = 2;
      itemId = itemTable.pickRandomItem(7, 1, BattleScreen2.playerUnits[0].gender);
      BattleScreen2.playerUnits[1].slots[3].itemId = itemId;
      BattleScreen2.playerUnits[1].slots[3].durability = 10;
      BattleScreen2.playerUnits[1].slots[3].equipState = 2;
      BattleScreen2.playerUnits[1].footwearSlot = 3;
      // The final level is 4, since the second assignment overwrites the first.
      BattleScreen2.playerUnits[0].level = 1;
      BattleScreen2.playerUnits[0].trainingPoints = 5;
      BattleScreen2.playerUnits[1].trainingPoints = 10;
      BattleScreen2.playerUnits[0].level = 4;
      // With the table dropped, updateStatus cannot be called for a real slot until itemTable is
      // recreated, as init and this method do.
      itemTable = null;
      // Agility is raised to a floor of 40 after all stat setup.
      if (BattleScreen2.playerUnits[0].baseAgility < 40) {
         BattleScreen2.playerUnits[0].baseAgility = 40;
      }
   }

   // sets the unit's weaponImageIndex from the item group of the given slot; -1 for no slot or groups 0 and 4
   public static void updateStatus(BoardData[] units, int unit, int slot) {
      // Groups map as 1 to 0, 2 to 1 and 3 to 2; a group outside 0 to 4 leaves weaponImageIndex
      // unchanged, because that chain has no else and returns. For example a weapon in group 2
      // yields index 1. itemTable must be non-null here unless slot is -1.
      if (slot == -1 || itemTable.getItemGroup(units[unit].slots[slot].itemId) != 0) {
         if (slot == -1 || itemTable.getItemGroup(units[unit].slots[slot].itemId) != 4) {
            if (slot == -1) {
               units[unit].weaponImageIndex = -1;
            } else if (itemTable.getItemGroup(units[unit].slots[slot].itemId) == 1) {
               units[unit].weaponImageIndex = 0;
            } else if (itemTable.getItemGroup(units[unit].slots[slot].itemId) == 2) {
               units[unit].weaponImageIndex = 1;
            } else if (itemTable.getItemGroup(units[unit].slots[slot].itemId) == 3) {
               units[unit].weaponImageIndex = 2;
            }

            return;
         }
      }

      units[unit].weaponImageIndex = -1;
   }

   /**
    * getInstance stores the single shared instance; calling this directly creates a separate,
    * unshared one.
    */
   public StoryScene(MainCanvas canvas) {
      this.canvas = canvas;
   }
}
