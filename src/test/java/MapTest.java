/*
 * Drives the map screen through the emulator with one game per test class. Before each test,
 * newGame rebuilds the new-game party, resets story progress and the formation flags, and switches
 * to the map. Tests then press keys and read the map's cursor, list and message fields. Others set
 * the static fields that winBattle writes and re-enter the map to check what follows a win. All of
 * this is static state shared across tests, so each test relies on newGame to put it back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The map (screen 9), entered as MenuScreen's 新游戏 and BattleScreen2 enter it. */
public class MapTest {
    static MainCanvas game;
    static StoryScene2 map;

    @BeforeClass
    public static void startGame() throws Exception {
        game = ((GameMidlet) Emulator.start("GameMidlet")).canvas;
        map = StoryScene2.getInstance(game);
        // Runs once for the class, before any setupNewGame call that newGame makes.
        StoryScene.getInstance(game).initGameData();
    }

    /** 新游戏: the first two members, the story battle pending, then the map. */
    @Before
    public void newGame() throws Exception {
        StoryScene.setupNewGame();
        // 153 is the value MenuTest expects a menu 新游戏 to leave in nextEvent, so each test starts
        // from the same story point.
        StoryScene2.nextEvent = 153;
        // winBattle sets screenMode to 2 and a formation win sets a flag; both are reset here so
        // one test's win does not carry into the next.
        game.screenMode = -1;
        java.util.Arrays.fill(MainCanvas.formationsCleared, (byte) 0);
        toMap();
    }

    static void toMap() throws Exception {
        // Setting pendingCommand asks the canvas to switch screens; the wait ends once the canvas
        // has taken the command, which it shows by changing the value.
        game.pendingCommand = 9;
        Emulator.await(() -> game.pendingCommand != 9, 5000);
    }

    static void awaitScreen(int id) throws Exception {
        // Both conditions are needed: pendingCommand -1 shows no switch is still queued, and
        // screenId shows which screen it landed on.
        Emulator.await(() -> game.pendingCommand == -1 && game.screenId == id, 15000);
    }

    /** What BattleScreen2 hands over after a won battle. */
    static void winBattle(int battle) throws Exception {
        // Sets the same fields a won battle leaves behind, then re-enters the map so it reacts as
        // it would after a real battle.
        StoryScene2.battleIndex = (byte) battle;
        game.screenMode = 2;
        StoryScene2.screenState = 2;
        toMap();
    }

    @Test
    public void newGameOffersOnlyTheStoryBattle() throws Exception {
        // Fire opens the battle list, and down leaves the cursor on 0 because the new game offers
        // only that one battle.
        Emulator.key(-5);
        assertTrue(map.battleList);
        Emulator.key(-2);
        assertEquals(0, map.cursor);
        Emulator.key(-5);
        awaitScreen(10);
        assertEquals(0, StoryScene2.battleIndex);
        assertEquals(0, StoryScene2.leaveMode);
        assertTrue(BattleScreen2.enemyCount > 0);
        assertEquals("独孤凡", BattleScreen2.playerUnits[0].name);
    }

    @Test
    public void wonStoryBattleOpensTheTaskAndSectBattles() throws Exception {
        // Winning battle 0 advances nextEvent from 153 to 154. The list now opens on entry 1, and
        // up from there reaches 10, which starts with leaveMode 1 instead of 0.
        winBattle(0);
        assertEquals(154, StoryScene2.nextEvent);
        Emulator.key(-5);
        assertEquals(1, map.cursor);
        Emulator.key(-1);
        assertEquals(10, map.cursor);
        Emulator.key(-5);
        awaitScreen(10);
        assertEquals(10, StoryScene2.battleIndex);
        assertEquals(1, StoryScene2.leaveMode);
    }

    @Test
    public void wonSectFormationSetsItsFlagAndSavesIt() throws Exception {
        // Battle 5 is expected to set formation flag 1 and only that one. Clearing the flag in
        // memory before loadStage proves the 1 read back comes from the saved stage.
        winBattle(5);
        assertEquals(1, MainCanvas.formationsCleared[1]);
        MainCanvas.formationsCleared[1] = 0;
        new SaveStorage().loadStage();
        assertEquals(1, MainCanvas.formationsCleared[1]);
        assertEquals(0, MainCanvas.formationsCleared[0]);
    }

    @Test
    public void saveWritesTheMapRecord() throws Exception {
        // Two downs and fire pick the save entry; SaveTest shows record type 1 is the map record.
        // A second fire dismisses the message, leaving it null.
        Emulator.key(-2);
        Emulator.key(-2);
        Emulator.key(-5);
        assertEquals("保存完毕", map.message);
        assertEquals(1, new SaveStorage().getType());
        Emulator.key(-5);
        assertEquals(null, map.message);
    }

    @Test
    public void recruitOpensThePartyScreenFromTheMap() throws Exception {
        // One down and fire leave the map for screen 11 with screenMode 1.
        Emulator.key(-2);
        Emulator.key(-5);
        awaitScreen(11);
        assertEquals(1, game.screenMode);
    }

    @Test
    public void backToTitleGoesToTheMenu() throws Exception {
        Emulator.key(-1);
        Emulator.key(-5);
        awaitScreen(1);
        assertSame(MenuScreen.getInstance(game), game.currentScreen);
    }

    @Test
    public void allSevenFormationsPlayTheEnding() throws Exception {
        // Battles 4 through 9 each return to the map (screen 9); battle 10, the seventh, leads
        // instead to screen 8, where the credits text starts with the first end line.
        for (int battle = 4; battle < 10; battle++) {
            winBattle(battle);
            assertEquals(9, game.screenId);
        }
        winBattle(10);
        awaitScreen(8);
        CreditsScreen credits = CreditsScreen.getInstance(game);
        assertTrue(game.screenText.startsWith((String) credits.endLines.elementAt(0)));
        // Fire is pressed only once the credits have scrolled, after which the game returns to the
        // menu (screen 1).
        Emulator.await(() -> credits.scrollOffset > 5, 2000);
        Emulator.key(-5);
        awaitScreen(1);
    }
}
