/*
 * Walks the title start-up, the main menu and each entry it opens through the emulator, in one
 * game for the whole class. Test names start with letters and run in that order, because each test
 * leaves its state to the next. a watches the first start-up, b and h flip the music setting, and
 * z ends the MIDlet. toMenu returns to the menu through pendingCommand and moves the cursor with
 * keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Alphabetical order is needed here: a must see the very first start-up, and z must run last
 * because nothing runs after the MIDlet ends.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static MainCanvas canvas;
    static MenuScreen menu;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start("GameMidlet");
        // The canvas comes from BattleScreen2.context once the game has set it, not from the
        // MIDlet's field.
        canvas = Emulator.await(() -> BattleScreen2.context, 5000);
        menu = MenuScreen.getInstance(canvas);
    }

    /** Back to the main menu, its entry animation skipped by a key, the cursor on the given entry. */
    static void toMenu(int entry) throws Exception {
        // Command 1 returns to the menu. Fire is pressed until introPhase reaches 3, which skips
        // the entry animation, and then down until the cursor reaches the entry. This works for
        // any entry 0 to 5 because the cursor wraps (see c).
        canvas.pendingCommand = 1;
        Emulator.await(() -> canvas.pendingCommand == -1, 5000);
        while (menu.introPhase != 3) {
            Emulator.key(-5);
        }
        while (menu.cursor != entry) {
            Emulator.key(-2);
        }
    }

    @Test
    public void a_startAsksForMusicThenScrollsTheIntroIntoTheMenu() throws Exception {
        StoryScene start = StoryScene.getInstance(canvas);
        // In state 1 the scene asks about music, and the left soft key (-6) answers with music on,
        // moving to state 2.
        Emulator.await(() -> start.state == 1, 20000);
        Emulator.key(-6);
        assertTrue(canvas.midlet.musicEnabled);
        assertEquals(2, start.state);
        Emulator.await(() -> start.textOffset > 3, 2000);
        // Key 53 is '5'. Held down, it must speed the scroll to at least 15 steps in 200 ms. It is
        // released only after the menu (screen 1) appears.
        Emulator.press(53);
        int slow = start.textOffset;
        Thread.sleep(200);
        assertTrue(start.textOffset - slow >= 15);
        Emulator.await(() -> canvas.screenId == 1, 20000);
        Emulator.release(53);
        assertSame(menu, canvas.currentScreen);
        // The wait ends once the music player exists; the item slots are expected to be loaded by
        // then as well.
        Emulator.await(() -> canvas.sounds.player, 2000);
        assertNotNull(BattleScreen2.itemSlots);
        assertEquals(Player.STARTED, canvas.sounds.player.getState());
    }

    @Test
    public void b_musicQuestionAnsweredWithFireTurnsMusicOff() throws Exception {
        StoryScene start = StoryScene.getInstance(canvas);
        // Calls keyPressed on the test thread with the state forced back to 1. Afterwards the test
        // turns music back on and moves the scene to state 4 so later tests start from the menu as
        // a did.
        start.state = 1;
        start.keyPressed(-5);
        assertFalse(canvas.midlet.musicEnabled);
        assertEquals(2, start.state);
        canvas.midlet.musicEnabled = true;
        start.state = 4;
    }

    @Test
    public void c_menuCursorWrapsBothWays() throws Exception {
        toMenu(0);
        // Up from entry 0 wraps to 5, the last entry; key 54 ('6') moves down and wraps from 5
        // back to 0.
        Emulator.key(-1);
        assertEquals(5, menu.cursor);
        Emulator.key(54);
        assertEquals(0, menu.cursor);
    }

    @Test
    public void d_newGameMakesTheFirstTwoMembersAndGoesToTheMap() throws Exception {
        toMenu(0);
        Player music = canvas.sounds.player;
        // Key 53 ('5') selects like fire. Leaving the menu must close the player that was playing,
        // and the new game must start with two members, event 153 and 3000 money.
        Emulator.key(53);
        Emulator.await(() -> canvas.screenId == 9, 5000);
        assertSame(StoryScene2.getInstance(canvas), canvas.currentScreen);
        assertEquals(Player.CLOSED, music.getState());
        assertEquals(2, BattleScreen2.playerCount);
        assertEquals("独孤凡", BattleScreen2.playerUnits[0].name);
        assertEquals("段誉", BattleScreen2.playerUnits[1].name);
        assertEquals(153, StoryScene2.nextEvent);
        assertEquals(3000, MainCanvas.money);
    }

    @Test
    public void e_continueWithoutRecordSaysSoUntilAKey() throws Exception {
        toMenu(1);
        // With no save record, selecting continue stays on screen 1 and shows a notice. Any key,
        // here 56 ('8'), clears it without moving the cursor.
        Emulator.key(-5);
        assertEquals(1, canvas.screenId);
        assertTrue(noRecordShown());
        Emulator.key(56);
        assertFalse(noRecordShown());
        assertEquals(1, menu.cursor);
    }

    static boolean noRecordShown() throws Exception {
        // showNoRecord is private, so it is read by reflection.
        java.lang.reflect.Field field = MenuScreen.class.getDeclaredField("showNoRecord");
        field.setAccessible(true);
        return field.getBoolean(menu);
    }

    @Test
    public void f_aboutShowsTheWrappedTextThatScrollsAndFireGoesBack() throws Exception {
        toMenu(2);
        Emulator.key(-5);
        Emulator.await(() -> canvas.screenId == 5, 5000);
        TextScene text = TextScene.getInstance(canvas);
        assertSame(text, canvas.currentScreen);
        assertEquals("游戏开发商", text.lines.elementAt(0));
        Emulator.key(-2);
        assertEquals(1, text.scrollIndex);
        Emulator.key(-1);
        Emulator.key(-1);
        assertEquals(text.lines.size() - 1, text.scrollIndex);
        Emulator.key(-5);
        Emulator.await(() -> canvas.screenId == 1, 5000);
        // Coming back from the text screen is expected to leave screenText empty.
        assertEquals("", canvas.screenText);
    }

    @Test
    public void g_helpListsTheKeys() throws Exception {
        toMenu(3);
        Emulator.key(53);
        Emulator.await(() -> canvas.screenId == 5, 5000);
        assertEquals("游戏控制:", TextScene.getInstance(canvas).lines.elementAt(0));
        // The left soft key leaves the help text, as fire leaves the about text.
        Emulator.key(-6);
        Emulator.await(() -> canvas.screenId == 1, 5000);
    }

    @Test
    public void h_settingsFormAppliesTheSoundChoiceOnlyWhenConfirmed() throws Exception {
        toMenu(4);
        Emulator.key(-5);
        // The form instance and its display are awaited because they appear on another thread
        // after fire.
        SettingsForms settings = Emulator.await(() -> SettingsForms.instance, 5000);
        Emulator.await(() -> canvas.midlet.display.getCurrent() == settings.form, 5000);
        assertEquals(0, settings.soundChoice.getSelectedIndex());
        settings.soundChoice.setSelectedIndex(1, true);
        // Back must discard the changed choice, so music stays on and the display returns to the
        // canvas.
        settings.commandAction(settings.backCommand, settings.form);
        assertTrue(canvas.midlet.musicEnabled);
        Emulator.await(() -> canvas.screenId == 1, 5000);
        assertSame(canvas, canvas.midlet.display.getCurrent());

        toMenu(4);
        Emulator.key(-5);
        SettingsForms again = Emulator.await(() -> SettingsForms.instance, 5000);
        again.soundChoice.setSelectedIndex(1, true);
        // OK applies choice 1, turning music off. Test i depends on that.
        again.commandAction(again.okCommand, again.form);
        assertFalse(canvas.midlet.musicEnabled);
        Emulator.await(() -> canvas.screenId == 1, 5000);
    }

    @Test
    public void i_musicPlaysOnlyWhileItIsOn() throws Exception {
        canvas.midlet.musicEnabled = false;
        toMenu(0);
        // A menu entered with music off keeps the old player. Turning music on and re-entering
        // must start a different, running player.
        Player before = canvas.sounds.player;
        canvas.midlet.musicEnabled = true;
        toMenu(0);
        assertEquals(Player.STARTED, canvas.sounds.player.getState());
        assertTrue(before != canvas.sounds.player);
    }

    @Test
    public void z_exitEndsTheMidlet() throws Exception {
        toMenu(5);
        Thread game = canvas.gameThread;
        // Called directly, with no sync afterwards. Exit is expected to end the game thread within
        // 2 s.
        canvas.keyPressed(-5);
        game.join(2000);
        assertFalse(game.isAlive());
    }
}
