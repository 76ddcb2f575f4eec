/*
 * Drives the game. The constructor measures the screen and font to work out a tile grid and
 * text-wrapping sizes, reads saved progress, and starts a thread. That thread's run loop repaints,
 * applies at most one queued screen change and calls update on the current Screen about every 40
 * ms. Painting, key events and show/hide notifications all go to whichever Screen is current.
 * Changes queued through pendingCommand happen on the loop thread and dispose the old screen
 * before initialising the new one. The public show and set methods switch at once on the caller's
 * thread.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends FullCanvas implements Runnable {
    public static boolean registered = false;
    public static byte[] formationsCleared = {0, 0, 0, 0, 0, 0, 0};
    public static int timeout = 2000;
    public static String regCode = "10600000";
    public static String serverKey = "SERVICE_ID_PLACEHOLDER";
    public static Vector wrappedLines;
    public static String upgradePrompt = "还有机会获得顶级装备，需发送1条短信，1元/条(不含通讯费)，是否支付？";
    /**
     * Target length of one loop pass in milliseconds; run sleeps only for whatever part of it the
     * frame did not use.
     */
    int frameDelay = 40;
    GameMidlet midlet;
    public long lastTime = 0;
    public byte stage = 1;
    private boolean running = true;
    Screen currentScreen;
    public static Font font;
    public byte screenId;
    public Thread gameThread;
    /**
     * -1 means no queued command; processPending acts on any other value once and then resets it
     * to -1.
     */
    public byte pendingCommand = -1;
    public String screenText = "";
    public SoundPlayer sounds;
    public String message = "";
    public String text = "";
    public static int charWidth = 0;
    public static int lineHeight = 0;
    public static int charsPerLine = 0;
    public static int maxTextWidth;
    public static int screenWidth;
    public static int screenHeight;
    public static byte columnCount;
    public static byte rowCount;
    public static int offsetX;
    int tickCount;
    int counter;
    public static boolean resumeSavedBattle;
    public static byte menuIndex;
    public static int money;
    public int loadProgress;
    public byte screenMode;
    SaveStorage loader;

    public MainCanvas(GameMidlet midlet) {
        BattleScreen2.context = this;
        this.midlet = midlet;
        sounds = SoundPlayer.getInstance(this);
        loadInitialScreen();
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        gameThread = new Thread(this);
        gameThread.start();
        screenWidth = getWidth();
        screenHeight = getHeight();
        maxTextWidth = screenWidth - 20;
        // Rounds the count of 16-pixel tiles down to an even number and adds three, so the result
        // is always odd: height 208 gives 13 tiles, (13-1)/2*2+3 = 15 rows.
        rowCount = (byte) (((screenHeight / 16 - 1) / 2) * 2 + 3);
        columnCount = (byte) (((screenWidth / 16 - 1) / 2) * 2 + 3);
        // Both sides match only when the tile count across is odd (176 px: 11/2 == 10/2 == 5),
        // giving no offset. An even count such as 8 (128 px) gives 4 against 3, so the grid is
        // shifted by half a tile.
        if (screenWidth / 16 / 2 == (screenWidth / 16 - 1) / 2) {
            offsetX = 0;
        } else {
            offsetX = 8;
        }
        // The width of one CJK glyph sets how many characters fit on a line: at 176 px wide,
        // maxTextWidth is 156, and a 12 px glyph gives 13 per line.
        charWidth = font.stringWidth("字");
        lineHeight = font.getHeight();
        if (charWidth != 0) {
            charsPerLine = maxTextWidth / charWidth;
        } else {
            charsPerLine = maxTextWidth / font.stringWidth("AA");
        }
        loader = new SaveStorage();
        // A saved value of exactly 1 sets the registered flag; any other value clears it.
        if (loader.loadExp() == 1) {
            registered = true;
        } else {
            registered = false;
        }
        loader.loadStage();
        // The loader is only needed during construction and is dropped once exp and stage have
        // been read.
        loader = null;
    }

    protected void paint(Graphics g) {
        g.setFont(font);
        currentScreen.paint(g);
    }

    public void run() {
        long startTime = 0;
        long duration = 0;
        // The loop ends at the next check after pause clears running; the frame already in
        // progress still finishes.
        while (running) {
            startTime = System.currentTimeMillis();
            repaint();
            // Blocks until the queued paint has been delivered, so this frame is drawn before
            // processPending changes any state.
            serviceRepaints();
            processPending();
            duration = System.currentTimeMillis() - startTime;
            // A frame that took 40 ms or longer skips the sleep, and the next pass starts at once;
            // an interrupted sleep is ignored.
            if (duration < frameDelay) {
                try {
                    Thread.sleep(frameDelay - duration);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private void processPending() {
        // Switches queued here run between frames on the loop thread. Value 2 and any value not
        // listed are simply cleared.
        if (pendingCommand != -1) {
            switch (pendingCommand) {
                case 0:
                    restartCurrentScreen();
                    break;
                case 1:
                    showScreenOne();
                    break;
                case 3:
                    showScreenThree();
                    break;
                case 4:
                    showScreenFour();
                    break;
                case 5:
                    showScreenFive();
                    break;
                case 6:
                    showScreenSix();
                    break;
                case 7:
                    showScreenSeven();
                    break;
                case 8:
                    showScreenEight();
                    break;
                case 9:
                    showScreenNine();
                    break;
                case 10:
                    showScreenTen();
                    break;
                case 11:
                    showScreenEleven();
                    break;
            }
            pendingCommand = -1;
        }
        // Runs on every tick, after any switch, so a newly initialised screen gets its first
        // update in the same tick.
        currentScreen.update();
    }

    protected void keyPressed(int keyCode) {
        currentScreen.keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        currentScreen.keyReleased(keyCode);
    }

    /**
     * Disposes and then re-initialises the same screen instance, leaving screenId unchanged.
     */
    private void restartCurrentScreen() {
        if (currentScreen != null) {
            currentScreen.dispose();
        }
        currentScreen.init();
    }

    private void loadInitialScreen() {
        currentScreen = StoryScene.getInstance(this);
        currentScreen.init();
    }

    /**
     * Each showScreen method here runs in the same order: dispose the outgoing screen, set
     * screenId, fetch the target screen's instance, then init it. screenId is already current when
     * init runs.
     */
    private void showScreenOne() {
        if (currentScreen != null) {
            currentScreen.dispose();
        }
        screenId = 1;
        currentScreen = MenuScreen.getInstance(this);
        currentScreen.init();
    }

    private void showScreenNine() {
        if (currentScreen != null) {
            currentScreen.dispose();
        }
        screenId = 9;
        currentScreen = StoryScene2.getInstance(this);
        currentScreen.init();
    }

    private void showScreenTen() {
        if (currentScreen != null) {
            currentScreen.dispose();
        }
        screenId = 10;
        currentScreen = BattleScreen2.getInstance(this);
        currentScreen.init();
    }

    private void showScreenEleven() {
        if (currentScreen != null) {
            currentScreen.dispose();
        }
        screenId = 11;
        currentScreen = ShopScreen.getInstance(this);
        currentScreen.init();
    }

    private void showScreenThree() {
        if (currentScreen != null) {
            currentScreen.dispose();
        }
        screenId = 3;
        currentScreen = TextScene.getInstance(this);
        currentScreen.init();
    }

    private void showScreenSeven() {
        if (currentScreen != null) {
            currentScreen.dispose();
        }
        screenId = 7;
        currentScreen = CreditsScreen.getInstance(this);
        currentScreen.init();
    }

    /**
     * Ids 7 and 8 load the same CreditsScreen instance and differ only in screenId.
     */
    private void showScreenEight() {
        if (currentScreen != null) {
            currentScreen.dispose();
        }
        screenId = 8;
        currentScreen = CreditsScreen.getInstance(this);
        currentScreen.init();
    }

    /**
     * The previous screen is not disposed here. The new one is initialised, painted once
     * synchronously, then disposed at once while it stays as currentScreen.
     */
    public void showScreenTwo() {
        screenId = 2;
        currentScreen = TextScene.getInstance(this);
        currentScreen.init();
        repaint();
        serviceRepaints();
        currentScreen.dispose();
    }

    /**
     * Swaps the current screen without calling dispose on the old one or init on the new one;
     * neither step happens here.
     */
    public void setScreenNine() {
        screenId = 9;
        currentScreen = StoryScene2.getInstance(this);
    }

    public void setScreenEleven() {
        screenId = 11;
        currentScreen = ShopScreen.getInstance(this);
    }

    public void setScreenTen() {
        screenId = 10;
        currentScreen = BattleScreen2.getInstance(this);
    }

    /**
     * Hands the display to the settings form and leaves currentScreen as it is, so showNotify
     * later calls onShow on that same screen.
     */
    public void showScreenFour() {
        screenId = 4;
        SettingsForms instance = SettingsForms.getInstance(this);
        instance.show();
        midlet.display.setCurrent(instance.form);
    }

    /**
     * Same as showScreenFour apart from screenId 6.
     */
    public void showScreenSix() {
        screenId = 6;
        SettingsForms instance = SettingsForms.getInstance(this);
        instance.show();
        midlet.display.setCurrent(instance.form);
    }

    public void showScreenFive() {
        if (currentScreen != null) {
            currentScreen.dispose();
        }
        screenId = 5;
        currentScreen = TextScene.getInstance(this);
        currentScreen.init();
    }

    public void resume() {
        running = true;
        // If pause was called but the loop has not exited yet, the old thread is still alive and
        // keeps running. A new thread is started only once the old one has finished.
        if (!gameThread.isAlive()) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    public void pause() {
        running = false;
    }

    /**
     * Stops the loop first; any exception from notifyDestroyed or destroyApp is ignored.
     */
    public void exitGame() {
        pause();
        try {
            midlet.notifyDestroyed();
            midlet.destroyApp(true);
        } catch (Exception e) {
        }
    }

    /**
     * Visibility changes go to whichever screen is current at that moment.
     */
    protected void showNotify() {
        currentScreen.onShow();
    }

    protected void hideNotify() {
        currentScreen.onHide();
    }
}
