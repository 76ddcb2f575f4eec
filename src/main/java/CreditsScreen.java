/*
 * Shows one of two scrolling text screens, picked by game.screenId: 7 for the intro and 8 for the
 * ending, each with its own picture above the wrapped game.screenText. init loads the picture and
 * lines for the current id and resets the shared scrollOffset. update then raises the offset by
 * one per call, and paint draws the lines rising from the bottom of a text band. Once the last
 * line passes the top, paint sets the offset to -1, and the next update sets game.pendingCommand
 * to 1. dispose drops only the current screen's picture and lines.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CreditsScreen implements Screen
{
    MainCanvas game;
    /**
     * Created by the first getInstance call; the aGame passed on later calls is not used.
     */
    static CreditsScreen instance = null;

    Image introImage;
    Vector introLines;
    /**
     * Pixels scrolled since the last load, shared by both screens, which is why each load resets
     * it to 0.
     */
    int scrollOffset = 0;

    Image endImage;
    Vector endLines;

    public static CreditsScreen getInstance(MainCanvas aGame)
    {
        if(instance == null)
        {
            instance = new CreditsScreen(aGame);
        }

        return instance;
    }

    public CreditsScreen(MainCanvas aGame)
    {
        game = aGame;
    }

    public void dispose()
    {
        switch(game.screenId)
        {
        case 8:
            unloadEndResources();
            break;
        case 7:
            unloadIntroResources();
            break;
        }
    }

    void unloadEndResources()
    {
        endImage = null;
        endLines = null;
    }

    void unloadIntroResources()
    {
        introImage = null;
        introLines = null;
    }

    public void init()
    {
        switch(game.screenId)
        {
        case 8:
            loadEndResources();
            break;
        case 7:
            loadIntroResources();
            break;
        }
    }

    void loadEndResources()
    {
        endImage = game.midlet.loadResourceImage(endImage, "/congratuation.png");
        // Lines are wrapped to 140 pixels (176 - 36), which leaves 18 pixels on each side of text
        // drawn at x 18.
        endLines = game.midlet.wrapText(game.screenText, GameConstants.SCREEN_WIDTH - 36, game.font);
        scrollOffset = 0;
    }

    void loadIntroResources()
    {
        introImage = game.midlet.loadResourceImage(introImage, "/gameintro.png");
        introLines = game.midlet.wrapText(game.screenText, GameConstants.SCREEN_WIDTH - 36, game.font);
        scrollOffset = 0;
    }

    public void update()
    {
        switch(game.screenId)
        {
        case 8:
            advanceEnd();
            break;
        case 7:
            advanceIntro();
            break;
        }
    }

    void advanceEnd()
    {
        // The ending scrolls with the same counter and finish rule as the intro.
        advanceIntro();
    }

    void advanceIntro()
    {
        // a scroll offset of -1 marks that the whole text has scrolled past
        if(scrollOffset != -1)
        {
            scrollOffset++;
            return;
        }
        // Reached on the first update after paint or a key has set -1. While the screen stays,
        // each further update sets the command again, because the offset stays -1.
        game.pendingCommand = 1;
    }

    public void paint(Graphics g)
    {
        switch(game.screenId)
        {
        case 8:
            paintEnd(g);
            break;
        case 7:
            paintIntro(g);
            break;
        }
    }

    void paintEnd(Graphics g)
    {
        int oldColor = g.getColor();
        int layoutY;
        int layoutX;
        int step;
        int lineCount;

        g.setColor(0);
        g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);

        g.drawImage(endImage, 35, 30, Graphics.LEFT | Graphics.TOP);

        lineCount = endLines.size();
        layoutX = 18;
        // Line i sits at 190 - scrollOffset + 15 * i, so the text rises one pixel per update. For
        // example, at scrollOffset 30 the lines at 160, 175 and 190 are drawn, and the loop stops
        // when y reaches 205.
        layoutY = 190 - scrollOffset;
        step = 15;

        g.setColor(0xffffff);
        // Text is clipped to the band from y 90 to y 190, so a line placed at y 190 is not yet
        // visible.
        g.setClip(30, 90, GameConstants.SCREEN_WIDTH, 100);
        for(int i = 0; i < lineCount; i++)
        {
            // lines above the visible area are skipped; once the last one is there, scrolling ends
            if(layoutY < 70)
            {
                layoutY += step;
                // With n lines, the last one drops below 70 once scrollOffset exceeds 120 + 15 *
                // (n - 1). For four lines that is 166, so the screen lasts that many updates. With
                // no lines the loop never runs and never sets -1.
                if(i == lineCount - 1)
                {
                    scrollOffset = -1;
                }
                continue;
            }

            g.drawString((String)endLines.elementAt(i), layoutX, layoutY, Graphics.LEFT | Graphics.TOP);
            layoutY += step;
            if(layoutY > 190)
            {
                break;
            }
        }

        g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        g.setColor(oldColor);
    }

    void paintIntro(Graphics g)
    {
        int oldColor = g.getColor();
        int layoutY;
        int layoutX;
        int step;
        int lineCount;

        g.setColor(0);
        g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);

        g.drawImage(introImage, 35, 30, Graphics.LEFT | Graphics.TOP);

        lineCount = introLines.size();
        layoutX = 18;
        // Same layout and finish rule as paintEnd, using the intro picture and lines.
        layoutY = 190 - scrollOffset;
        step = 15;

        g.setColor(0xffffff);
        g.setClip(30, 90, GameConstants.SCREEN_WIDTH, 100);
        for(int i = 0; i < lineCount; i++)
        {
            // lines above the visible area are skipped; once the last one is there, scrolling ends
            if(layoutY < 70)
            {
                layoutY += step;
                if(i == lineCount - 1)
                {
                    scrollOffset = -1;
                }
                continue;
            }

            g.drawString((String)introLines.elementAt(i), layoutX, layoutY, Graphics.LEFT | Graphics.TOP);
            layoutY += step;
            if(layoutY > 190)
            {
                break;
            }
        }

        g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        g.setColor(oldColor);
    }

    public void keyPressed(int keyCode)
    {
        switch(game.screenId)
        {
        case 8:
            stopScrolling(keyCode);
            break;
        case 7:
            finishIntro(keyCode);
            break;
        }
    }

    void stopScrolling(int keyCode)
    {
        // Any key on the ending jumps to the finished state, so the next update issues the
        // command; keyCode is not checked.
        scrollOffset = -1;
    }

    void finishIntro(int keyCode)
    {
        // Any key on the intro issues the command at once, without waiting for the text to finish
        // scrolling.
        game.pendingCommand = 1;
    }

    public void keyReleased(int keyCode)
    {
    }

    public void onShow()
    {
    }

    public void onHide()
    {
    }
}
