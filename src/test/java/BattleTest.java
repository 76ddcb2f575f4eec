/*
 * Plays BattleScreen2 in an emulator with real key codes and checks scrolling, movement, attacks,
 * skills, the party pages, enemy turns, victory and defeat, the system menu and the purchase
 * windows. startGame boots the midlet once and loads the game data, and newGame resets the party
 * before each test. fight goes through the map to start a level, keys waits after each press until
 * the battle's busy counters settle, and place and hidden set up or read battle state directly.
 * All tests share one game, so each starts from the map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** BattleScreen2 (screen 10), started from the map's 出战 on the shipped levels, played with the phone's keys. */
public class BattleTest {
    /**
     * Negative codes stand for arrows and soft keys; 42 is the character code of '*'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42;
    static MainCanvas game;
    static BattleScreen2 battle;

    @BeforeClass
    public static void startGame() throws Exception {
        game = ((GameMidlet) Emulator.start("GameMidlet")).canvas;
        battle = BattleScreen2.getInstance(game);
        StoryScene.getInstance(game).initGameData();
    }

    @Before
    public void newGame() {
        StoryScene.setupNewGame();
        // Any value other than 153 opens the full battle list; the victory test then expects the
        // story win to raise it to 155.
        StoryScene2.nextEvent = 154;
    }

    /** The map's 出战 on a level; returns once the battle shows and its first turn message is gone. */
    static void fight(int level) throws Exception {
        game.pendingCommand = 9;
        awaitScreen(9);
        battle.busyA = battle.busyB = battle.busyC = battle.burnTurns = 0; // the last test left its battle mid-move
        StoryScene2.getInstance(game).startBattle((byte) level);
        awaitScreen(10);
        Emulator.await(() -> !battle.messageShown, 5000);
    }

    static void awaitScreen(int id) throws Exception {
        // pendingCommand -1 shows the canvas has taken the command, so screenId is the screen
        // actually open.
        Emulator.await(() -> game.pendingCommand == -1 && game.screenId == id, 15000);
    }

    /** Each key pressed once, waiting for the cursor or unit it moves to reach its cell. */
    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            Emulator.key(code);
            Emulator.await(() -> battle.busyA == 0 && battle.busyB == 0 && battle.busyC == 0 && battle.burnTurns == 0, 2000);
        }
    }

    static BoardData player(int i) {
        return BattleScreen2.playerUnits[i];
    }

    static BoardData enemy(int i) {
        return BattleScreen2.enemyUnits[i];
    }

    /** Moves an enemy onto a free cell, as its own move would. */
    static void place(BoardData unit, int index, int x, int y) {
        BattleScreen2.occupancy[unit.boardCol][unit.boardRow] = -1;
        unit.boardCol = (byte) x;
        unit.boardRow = (byte) y;
        BattleScreen2.occupancy[x][y] = (byte) index;
    }

    /** A unit menu entry by its index (移动 0 … 装备 8), from the top of the menu. */
    static void menu(int entry) throws Exception {
        for (int i = 0; i < entry; i++) {
            keys(DOWN);
        }
        keys(FIRE);
    }

    @Test
    public void cursorMovesAndTheViewScrollsUntilTheMapEdge() throws Exception {
        fight(0);
        assertEquals(9, BattleScreen2.cursorX);
        int unitX = battle.toScreenX(player(0).boardCol);
        keys(RIGHT, DOWN);
        assertEquals(10, BattleScreen2.cursorX);
        assertEquals(10, BattleScreen2.cursorY);
        assertEquals(unitX - 16, battle.toScreenX(player(0).boardCol));
        keys(RIGHT, RIGHT, RIGHT, RIGHT);
        int cursorOffsetX = BattleScreen2.cursorOffsetX;
        unitX = battle.toScreenX(player(0).boardCol);
        keys(RIGHT, RIGHT);
        assertEquals(16, BattleScreen2.cursorX);
        assertEquals(cursorOffsetX + 32, BattleScreen2.cursorOffsetX);
        assertEquals(unitX, battle.toScreenX(player(0).boardCol));
    }

    @Test
    public void moveStaysWithinTheReachableCellsThenWait() throws Exception {
        fight(0);
        keys(FIRE);
        assertEquals(1, player(0).state);
        menu(0);
        assertEquals(3, player(0).state);
        keys(RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(-1, battle.reachable[12][9]);
        assertEquals(11, player(0).boardCol);
        keys(FIRE);
        assertEquals(1, player(0).state);
        assertEquals(0, BattleScreen2.occupancy[11][9]);
        assertEquals(-1, BattleScreen2.occupancy[9][9]);
        assertEquals(11, BattleScreen2.cursorX);
        menu(6);
        assertEquals(14, player(0).state);
        assertEquals(-1, battle.selectedUnit);
    }

    @Test
    public void attackHitsWearsTheWeaponAndKillsForExperience() throws Exception {
        fight(0);
        BoardData target = enemy(1);
        place(target, 31, 10, 9);
        target.hp = 1;
        player(0).baseAgility = 100;
        int weapon = player(0).slots[player(0).weaponSlot].durability;
        keys(FIRE);
        menu(1);
        assertEquals(5, player(0).state);
        keys(RIGHT);
        assertEquals(1, battle.reachable[10][9]);
        keys(FIRE);
        Emulator.await(() -> target.state == 50, 10000);
        assertEquals(0, target.hp);
        assertEquals(-1, BattleScreen2.occupancy[10][9]);
        Emulator.await(() -> player(0).state == 14, 10000);
        assertTrue(player(0).experience > 0);
        assertEquals(weapon - 1, player(0).slots[player(0).weaponSlot].durability);
    }

    @Test
    public void formationMapIsWiderThanTallAndBothSidesHitAndWearOwnItems() throws Exception {
        fight(4);
        assertEquals(20, BattleScreen2.mapCols);
        assertEquals(16, BattleScreen2.mapRows);
        BoardData target = enemy(0);
        place(target, 30, 10, 9);
        target.hp = 999;
        target.slots[1].durability = 1; // its head item breaks at this hit
        int armour = target.slots[2].itemId;
        int[] mine = new int[10];
        for (int i = 0; i < 10; i++) {
            mine[i] = player(0).slots[i].itemId;
        }
        player(0).baseAgility = 100;
        keys(FIRE);
        menu(1);
        keys(RIGHT, FIRE);
        Emulator.await(() -> target.headgearSlot == -1 && target.state == 0, 10000);
        assertEquals(armour, target.slots[1].itemId);
        assertEquals(1, target.armorSlot);
        for (int i = 0; i < 10; i++) {
            assertEquals(mine[i], player(0).slots[i].itemId);
        }
        Emulator.await(() -> player(0).state == 14, 10000);
        player(0).hp = player(1).hp = 999; // the formation's enemies hit hard
        system(0);
        keys(FIRE);
        Emulator.await(() -> BattleScreen2.turnCount == 2, 30000);
    }

    @Test
    public void enoughExperienceRaisesTheLevel() throws Exception {
        fight(0);
        place(enemy(1), 31, 10, 9);
        player(0).baseAgility = 100;
        player(0).experience = 99;
        int levelBefore = player(0).level;
        int life = player(0).baseMaxHp;
        keys(FIRE);
        menu(1);
        keys(RIGHT, FIRE);
        Emulator.await(() -> player(0).state == 9, 10000);
        Emulator.await(() -> player(0).level == levelBefore + 1, 2000);
        assertTrue(player(0).experience < 99);
        Emulator.await(() -> player(0).state == 14, 10000);
        assertTrue(player(0).baseMaxHp >= life);
    }

    @Test
    public void skillCostsManaAndHitsTheEnemy() throws Exception {
        fight(0);
        BoardData duan = player(1);
        place(enemy(1), 31, 10, 8);
        enemy(1).hp = 1;
        duan.baseAgility = 100;
        int skill = duan.skills[0][0];
        int cost = new SkillData().getManaCost(skill) * duan.skills[0][1];
        int mana = duan.mp;
        keys(UP, FIRE);
        menu(2);
        assertEquals(4, duan.state);
        keys(FIRE);
        assertEquals(5, duan.state);
        keys(RIGHT, FIRE);
        assertEquals(mana - cost, duan.mp);
        Emulator.await(() -> enemy(1).state == 50, 10000);
    }

    @Test
    public void skillWithoutManaIsRefused() throws Exception {
        fight(0);
        player(1).mp = 0;
        keys(UP, FIRE);
        menu(2);
        keys(FIRE);
        assertEquals(4, player(1).state);
        assertEquals("内力不足", battle.message);
    }

    @Test
    public void statusItemsSkillsAndShopOpenThePartyScreenAndComeBack() throws Exception {
        int[][] pages = {{3, -1, 4}, {4, 0, 5}, {4, 1, 6}, {5, 0, 7}, {5, 1, 8}, {6, -1, 9}};
        fight(0);
        for (int[] page : pages) {
            keys(FIRE);
            menu(page[0]);
            if (page[1] == 1) {
                keys(DOWN);
            }
            if (page[1] >= 0) {
                keys(FIRE);
            }
            awaitScreen(11);
            assertEquals(page[2], game.screenMode);
            assertEquals(0, ShopScreen.memberIndex);
            keys(SOFT_RIGHT);
            awaitScreen(10);
            assertTrue(BattleScreen2.running);
            assertEquals(1, player(0).state);
            while (player(0).state != 0) {
                keys(SOFT_RIGHT);
            }
        }
    }

    @Test
    public void starJumpsToTheNextUnitThatHasNotMoved() throws Exception {
        fight(0);
        keys(STAR);
        assertEquals(player(1).boardCol, BattleScreen2.cursorX);
        assertEquals(player(1).boardRow, BattleScreen2.cursorY);
        keys(FIRE);
        assertEquals(1, battle.selectedUnit);
    }

    @Test
    public void endingTheTurnLetsTheEnemiesMoveAndAttack() throws Exception {
        fight(0);
        place(enemy(0), 30, 10, 9);
        for (int slot = 1; slot < 10; slot++) {
            enemy(0).skills[slot][0] = -1; // one usable skill left
        }
        player(0).hp = player(1).hp = 999; // none falls to the skill
        int[] armour = {player(0).slots[1].durability, player(0).slots[2].durability, player(0).slots[3].durability, player(1).slots[2].durability};
        int[] start = {enemy(1).boardCol, enemy(1).boardRow, enemy(2).boardCol, enemy(2).boardRow};
        keys(SOFT_LEFT, FIRE);
        assertEquals("是否结束本回合？", battle.message);
        keys(FIRE);
        assertEquals(1, BattleScreen2.turnCount);
        assertEquals("敌方第 1 回合", battle.message);
        Emulator.await(() -> BattleScreen2.turnCount == 2, 30000);
        assertEquals("我方第 2 回合", battle.message);
        assertTrue(enemy(1).boardCol != start[0] || enemy(1).boardRow != start[1] || enemy(2).boardCol != start[2] || enemy(2).boardRow != start[3]);
        // whoever the enemy hit or missed wears head, body and feet
        if (player(1).slots[2].durability == armour[3]) {
            assertEquals(armour[0] - 1, player(0).slots[1].durability);
            assertEquals(armour[1] - 1, player(0).slots[2].durability);
            assertEquals(armour[2] - 1, player(0).slots[3].durability);
        } else {
            assertEquals(armour[3] - 1, player(1).slots[2].durability);
        }
    }

    @Test
    public void victoryPaysTheRewardAndReturnsToTheMap() throws Exception {
        MainCanvas.money = 0;
        fight(0);
        enemy(0).state = 50;
        enemy(2).state = 50;
        BoardData last = enemy(1);
        place(last, 31, 10, 9);
        last.hp = 1;
        player(0).baseAgility = 100;
        keys(FIRE);
        menu(1);
        keys(RIGHT, FIRE);
        Emulator.await(() -> battle.message.startsWith("获胜"), 15000);
        Emulator.await(() -> battle.message.startsWith("获得 "), 5000);
        assertEquals("获得 " + MainCanvas.money + " 两", battle.message);
        awaitScreen(9);
        assertEquals(155, StoryScene2.nextEvent);
        assertEquals(2, BattleScreen2.playerCount);
    }

    @Test
    public void lostStoryBattleGoesOnWithoutDuanYuButOtherDefeatsEndTheGame() throws Exception {
        fight(0);
        player(0).state = 50;
        player(1).state = 50;
        Emulator.await(() -> battle.message.startsWith("获得 "), 5000);
        awaitScreen(9);
        assertEquals(1, BattleScreen2.playerCount);
        assertEquals(1, player(0).hp);

        fight(1);
        for (int i = 0; i < BattleScreen2.playerCount; i++) {
            player(i).state = 50;
        }
        Emulator.await(() -> "游戏结束".equals(battle.message), 5000);
        awaitScreen(1);
    }

    /**
     * Reads a private battle field by reflection and turns a boolean into 1 or 0.
     */
    static int hidden(String name) throws Exception {
        java.lang.reflect.Field f = BattleScreen2.class.getDeclaredField(name);
        f.setAccessible(true);
        Object value = f.get(battle);
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
    }

    /** Opens the system menu (left soft key) unless it is open, and takes an entry: 结束回合 0 … 返回标题 6. */
    static void system(int entry) throws Exception {
        if (hidden("dialogShown") == 0) {
            keys(SOFT_LEFT);
        }
        for (int i = 0; i < 7 && hidden("dialogCursor") != entry; i++) {
            keys(DOWN);
        }
        assertEquals(entry, hidden("dialogCursor"));
        keys(FIRE);
    }

    /** Lets a message window slide in and go. */
    static void awaitMessage(String text) throws Exception {
        Emulator.await(() -> battle.messageShown && text.equals(battle.message), 5000);
        Emulator.await(() -> !battle.messageShown, 5000);
    }

    @Test
    public void systemMenuSavesTheBattleAndReadsItBack() throws Exception {
        fight(1);
        keys(FIRE);
        menu(0);
        keys(RIGHT, FIRE);
        menu(6);
        system(2);
        awaitMessage("保存完毕");
        assertEquals(2, new SaveStorage().getType());
        int place = player(0).boardCol;
        int life = enemy(0).hp;
        enemy(0).hp = 1;
        keys(SOFT_RIGHT);
        system(3);
        assertEquals("是否读取进度？", battle.message);
        keys(FIRE);
        awaitMessage("读取完毕");
        assertEquals(place, player(0).boardCol);
        assertEquals(14, player(0).state);
        assertEquals(life, enemy(0).hp);
        assertEquals(place, BattleScreen2.cursorX);
        keys(SOFT_RIGHT);
        system(2);
        assertEquals("存储将覆盖以前的纪录", battle.message);
        keys(FIRE);
        awaitMessage("保存完毕");
    }

    @Test
    public void systemMenuSoundHelpRetreatAndTitle() throws Exception {
        game.midlet.musicEnabled = true;
        fight(0);
        javax.microedition.media.Player music = Emulator.await(() -> game.sounds.player, 2000);
        assertEquals(javax.microedition.media.Player.STARTED, music.getState());
        system(1);
        keys(DOWN, FIRE);
        assertFalse(game.midlet.musicEnabled);
        assertEquals(javax.microedition.media.Player.CLOSED, music.getState());
        system(4);
        assertEquals(7, hidden("dialogMode"));
        assertEquals("游戏控制:", MainCanvas.wrappedLines.elementAt(0));
        keys(SOFT_RIGHT);
        assertEquals(null, MainCanvas.wrappedLines);
        system(5);
        awaitMessage("剧情战斗无法撤退");

        fight(1);
        system(5);
        assertEquals("是否撤退？（无法获得奖励）", battle.message);
        keys(FIRE);
        awaitScreen(9);
        assertEquals(2, BattleScreen2.playerCount);
        assertFalse(MainCanvas.resumeSavedBattle);

        fight(1);
        system(6);
        keys(FIRE);
        awaitScreen(1);
    }

    /** Confirms the purchase on screen: the send fails in the emulator, which has no sms connection. */
    static void confirmPurchase(String offer) throws Exception {
        Emulator.await(() -> hidden("confirmReward") == 1 && StoryScene2.confirmState == 0, 2000);
        assertTrue(battle.message.startsWith(offer));
        assertTrue(MainCanvas.wrappedLines.size() > 1);
        // Painting once into a 176 by 208 image runs the drawing of the open purchase window.
        battle.paint(javax.microedition.lcdui.Image.createImage(176, 208).getGraphics());
        keys(FIRE);
        awaitMessage("发送失败");
        assertEquals(0, hidden("confirmReward"));
    }

    @Test
    public void purchasesAnswerUnpaidAndGrantNothing() throws Exception {
        fight(0);
        MainCanvas.registered = false;
        int money = MainCanvas.money;
        player(0).hp = 5;
        int enemyLife = enemy(0).hp;
        int carried = player(0).slots[4].itemId;
        keys(SOFT_RIGHT);
        assertEquals(1, hidden("drawMessage"));
        String[] offers = {"所有队员永久获得双倍经验", "兑换2000银两", "地图上所有敌方人员生命降为1", "地图上所有我方人员生命、内力全满"};
        for (int i = 0; i < offers.length; i++) {
            keys(FIRE);
            confirmPurchase(offers[i]);
            keys(DOWN);
        }
        keys(SOFT_RIGHT);
        assertEquals(0, hidden("drawMessage"));
        keys(FIRE);
        menu(8);
        confirmPurchase("随机获得一件 独孤凡 专用极品装备");
        assertFalse(MainCanvas.registered);
        assertEquals(0, new SaveStorage().loadExp());
        assertEquals(money, MainCanvas.money);
        assertEquals(5, player(0).hp);
        assertEquals(enemyLife, enemy(0).hp);
        assertEquals(carried, player(0).slots[4].itemId);
        assertEquals(-1, BattleScreen2.itemSlots[0][0].itemId);
    }

    @Test
    public void doubleExperienceBoughtBeforeIsNotOfferedAgain() throws Exception {
        fight(0);
        MainCanvas.registered = true;
        keys(SOFT_RIGHT, FIRE);
        awaitMessage("双倍经验已开启");
        assertEquals(0, hidden("confirmReward"));
        MainCanvas.registered = false;
        keys(SOFT_RIGHT);
    }
}
