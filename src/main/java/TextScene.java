/*
 * Serves three canvas screens from one shared instance, choosing by canvas.screenId: 2 shows a
 * loading tip with a progress bar, 3 a ten-row ranking table, and 5 a scrollable page of
 * canvas.screenText. init, paint, keyPressed and dispose all dispatch on that id, so it must stay
 * the same from init to dispose for the right data to be loaded and released. Any other id does
 * nothing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextScene implements Screen {
   MainCanvas canvas;
   static TextScene instance = null;
   String[] names;
   int[] scores;
   /**
    * Wrapped text lines for both the loading tip and the text page.
    */
   Vector lines;
   /**
    * Index of the first of up to 10 visible lines.
    */
   int scrollIndex = 0;
   Image image;

   /**
    * Later calls return the first instance and ignore their canvas argument.
    */
   public static TextScene getInstance(MainCanvas canvas) {
      if (instance == null) {
         instance = new TextScene(canvas);
      }

      return instance;
   }

   public void dispose() {
      switch (this.canvas.screenId) {
         case 2:
            this.releaseImages();
            break;
         case 3:
            this.clearRankings();
            break;
         case 5:
            this.clearText();
      }
   }

   /**
    * Keeps the image and tip unless loadProgress is exactly 124, so disposing at any other
    * progress value leaves them loaded.
    */
   private void releaseImages() {
      if (this.canvas.loadProgress == 124) {
         this.image = null;
         this.lines = null;
      }
   }

   /**
    * Also clears the shared screenText so the next text page starts from new content.
    */
   void clearText() {
      this.lines = null;
      this.canvas.screenText = "";
   }

   void clearRankings() {
      this.names = null;
      this.scores = null;
   }

   public void init() {
      switch (this.canvas.screenId) {
         case 2:
            this.initLoading();
            break;
         case 3:
            this.initRanking();
            break;
         case 5:
            this.initText();
      }
   }

   /**
    * Loads the image and picks a tip only when loadProgress is exactly 2; at other values the
    * previous image and lines are kept.
    */
   void initLoading() {
      if (this.canvas.loadProgress == 2) {
         this.image = GameMidlet.loadResourceImage(this.image, "/loading.png");
         String text = this.getRandomTip();
         int wrapWidth = MainCanvas.screenWidth - 30;
         this.lines = GameMidlet.wrapText(text, wrapWidth, MainCanvas.font);
         this.scrollIndex = 0;
      }
   }

   /**
    * Returns one of ten entries at the index given by BattleScreen2.randomInRange(0, 9, 0).
    */
   String getRandomTip() {
      String[] tips = new String[]{
         "复活人物功能可以复活最近死亡的十名队员",
         "接到任务进入战斗后可以选择撤退来取消当前任务",
         "内功的效果可以叠加",
         "购买好的装备需要放在行囊里面装备才可以发挥效果",
         "当身上没有装备物品时购买装备系统会自动装备",
         "在地图上可以招募队员扩充自己的实力！",
         "武功的效果不可以叠加",
         "挑战各大门派阵法将有机会获得极品装备",
         "",
         ""
      };
      return tips[BattleScreen2.randomInRange(0, 9, 0)];
   }

   /**
    * Wraps to screenWidth - 30, leaving room for the 18 pixel left offset that paintText uses, and
    * shows from the first line.
    */
   void initText() {
      int wrapWidth = MainCanvas.screenWidth - 30;
      this.lines = GameMidlet.wrapText(this.canvas.screenText, wrapWidth, MainCanvas.font);
      this.scrollIndex = 0;
   }

   void initRanking() {
   }

   public void update() {
   }

   public void paint(Graphics g) {
      switch (this.canvas.screenId) {
         case 2:
            this.paintLoading(g);
            break;
         case 3:
            this.paintRanking(g);
            break;
         case 5:
            this.paintText(g);
      }
   }

   void paintText(Graphics g) {
      int color = g.getColor();
      GameMidlet.drawWindow(g, 0, 0, MainCanvas.screenWidth - 1, MainCanvas.screenHeight - 1, (byte)0);
      if (this.lines != null) {
         int y = 20;

         for (int i = 0; i < 10 && this.scrollIndex + i < this.lines.size(); i++) {
            g.drawString((String)this.lines.elementAt(this.scrollIndex + i), 18, y, 0);
            y += MainCanvas.lineHeight + 2;
         }
      }

      g.setColor(color);
      GameMidlet.drawSpriteFrame(g, MenuScreen.imageSoftKeys, 0, MainCanvas.screenHeight - 14, 14, 14, 0);
      GameMidlet.drawSpriteFrame(g, MenuScreen.imageSoftKeys, MainCanvas.screenWidth - 14, MainCanvas.screenHeight - 14, 14, 14, 1);
   }

   /**
    * Draws ten rows 18 pixels apart from y 10, with rank, name and score columns at x 5, 30 and
    * 110, so names and scores must each hold at least ten entries. The button at y 185 carries the
    * confirm label that rankingKey answers to.
    */
   void paintRanking(Graphics g) {
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
      g.setColor(16763904);
      int y = 10;

      for (int i = 0; i < 10; i++) {
         GameMidlet.drawShadowText(g, "" + (i + 1) + " .", 16763904, 5, y);
         GameMidlet.drawShadowText(g, this.names[i], 16763904, 30, y);
         GameMidlet.drawShadowText(g, String.valueOf(this.scores[i]), 16763904, 110, y);
         y += 18;
      }

      GameMidlet.drawButton(g, 0, 185, 40, 20, 9716290, 16755501);
      GameMidlet.drawShadowText(g, "确定", 13260, 10, 190);
   }

   /**
    * Uses the same tip layout as paintText but on a plain filled background.
    */
   void paintLoading(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      g.setColor(16777215);
      if (this.lines != null) {
         int y = 20;

         for (int i = 0; i < 10 && this.scrollIndex + i < this.lines.size(); i++) {
            g.drawString((String)this.lines.elementAt(this.scrollIndex + i), 18, y, 0);
            y += MainCanvas.lineHeight + 2;
         }
      }

      // progress bar behind the loading image, its width is the current progress
      g.setColor(16724736);
      // Bar and image share the same left edge and top, two thirds down the screen, so the image
      // drawn next lies over the bar.
      g.fillRect(
         (MainCanvas.screenWidth - this.image.getWidth()) / 2, MainCanvas.screenHeight * 2 / 3, this.canvas.loadProgress, this.image.getHeight()
      );
      g.drawImage(this.image, (MainCanvas.screenWidth - this.image.getWidth()) / 2, MainCanvas.screenHeight * 2 / 3, 0);
   }

   /**
    * The loading screen (id 2) takes no keys.
    */
   public void keyPressed(int keyCode) {
      switch (this.canvas.screenId) {
         case 3:
            this.rankingKey(keyCode);
            break;
         case 5:
            this.textKey(keyCode);
      }
   }

   /**
    * Confirm keys ask the canvas for pending command 1. Down and up move one line and wrap at
    * either end: with 12 lines, down from 11 gives 0 and up from 0 gives 11. Nothing moves while
    * lines is null.
    */
   void textKey(int keyCode) {
      switch (keyCode) {
         case GameConstants.KEY_SOFT_LEFT:
         case GameConstants.KEY_FIRE:
         case GameConstants.KEY_5:
            this.canvas.pendingCommand = 1;
            break;
         case GameConstants.KEY_DOWN:
            if (this.lines != null) {
               this.scrollIndex++;
               if (this.scrollIndex >= this.lines.size()) {
                  this.scrollIndex = 0;
               }
            }
            break;
         case GameConstants.KEY_UP:
            if (this.lines != null) {
               this.scrollIndex--;
               if (this.scrollIndex < 0) {
                  this.scrollIndex = this.lines.size() - 1;
               }
            }
      }
   }

   /**
    * Only the confirm keys respond; anything else is ignored.
    */
   void rankingKey(int keyCode) {
      switch (keyCode) {
         case GameConstants.KEY_SOFT_LEFT:
         case GameConstants.KEY_FIRE:
         case GameConstants.KEY_5:
            this.canvas.pendingCommand = 1;
      }
   }

   public void keyReleased(int keyCode) {
   }

   public void onShow() {
   }

   public void onHide() {
   }

   public TextScene(MainCanvas canvas) {
      this.canvas = canvas;
   }
}
