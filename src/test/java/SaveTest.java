/*
 * Checks that SaveStorage writes the game's static state into record stores and reads it back.
 * Each test fills the statics with distinct values, saves, then clears them with initGameData and
 * explicit zeroing. It then loads through a new SaveStorage and compares. Units are compared as
 * "name=value" strings built by reflection over SAVED, plus their skill pairs and item slots.
 * Record type 1 is the map record and type 2 the battle record. Experience and cleared formations
 * have their own save and load calls.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.Test;

/** SaveStorage's record stores, written and read back as the game calls them. */
public class SaveTest {
    static MainCanvas game;

    /** What writeUnit keeps of a unit (state only when 14 or 50). */
    static final String[] SAVED = {"hp", "baseMaxHp", "mp", "baseMaxMp", "baseStrength", "baseConstitution", "baseAgility", "baseInsight", "experience", "trainingPoints",
        "level", "moveRange", "facing", "headgearSlot", "footwearSlot", "armorSlot", "weaponSlot", "state", "stateStep", "savedState", "page", "boardCol",
        "boardRow", "bodyImageIndex", "heroImageIndex", "weaponImageIndex", "gender", "sect", "name"};

    @BeforeClass
    public static void startGame() throws Exception {
        game = ((GameMidlet) Emulator.start("GameMidlet")).canvas;
        StoryScene.getInstance(game).initGameData();
    }

    /** A party as 新游戏 makes it, with a value in every saved field that no other field holds. */
    static BoardData[] party() throws Exception {
        // One counter runs across both units, so no two saved fields share a value. Ints get 300
        // plus the counter and bytes the counter, so with hp first it gets 301 and the next field
        // 302 or 2. Fields of other types, such as name, keep their new-game values.
        StoryScene.setupNewGame();
        BoardData[] units = {BattleScreen2.playerUnits[0], BattleScreen2.playerUnits[1]};
        int value = 1;
        for (BoardData unit : units) {
            for (String name : SAVED) {
                Field f = BoardData.class.getDeclaredField(name);
                if (f.getType() == int.class) {
                    f.setInt(unit, 300 + value++);
                } else if (f.getType() == byte.class) {
                    f.setByte(unit, (byte) value++);
                }
            }
            // state 14 is one of the two values writeUnit keeps state for; skill row 3 gets a
            // non-default pair to check skill saving.
            unit.state = 14;
            unit.skills[3][0] = 50;
            unit.skills[3][1] = 7;
        }
        return units;
    }

    static String[] fields(BoardData unit) throws Exception {
        String[] values = new String[SAVED.length + 32];
        for (int i = 0; i < SAVED.length; i++) {
            // Pairing each value with its field name makes a failed assertArrayEquals show which
            // field differs.
            values[i] = SAVED[i] + "=" + BoardData.class.getDeclaredField(SAVED[i]).get(unit);
        }
        for (int i = 0; i < 16; i++) {
            // Skills are compared as 16 "level/value" style pairs of skills[i][0] and
            // skills[i][1], and then 10 item slots as id/durability/equipState.
            values[SAVED.length + i] = unit.skills[i][0] + "/" + unit.skills[i][1];
        }
        for (int i = 0; i < 10; i++) {
            values[SAVED.length + 16 + i] = unit.slots[i].itemId + "/" + unit.slots[i].durability + "/" + unit.slots[i].equipState;
        }
        return values;
    }

    @Test
    public void mapRecordBringsBackPartyStoreRevivalListStoryAndMoney() throws Exception {
        BoardData[] units = party();
        String[] first = fields(units[0]);
        String[] second = fields(units[1]);
        // Slot 2,0 gets item 40 with durability 17 and slot 2,1 item 41. After loading, 2,0 must
        // come back with equipState 0 and 2,2 must stay empty (-1).
        BattleScreen2.itemSlots[2][0].itemId = 40;
        BattleScreen2.itemSlots[2][0].durability = 17;
        BattleScreen2.itemSlots[2][1].itemId = 41;
        BattleScreen2.historyDepth = 1;
        BattleScreen2.historyUnits[0].name = "阿朱";
        BattleScreen2.historyUnits[0].baseMaxHp = 120;
        // The flag lists hold strings, including "-1", and must come back in order, as their
        // toString checks.
        StoryScene2.flagsA.addElement("7");
        StoryScene2.flagsB.addElement("12");
        StoryScene2.flagsB.addElement("-1");
        StoryScene2.cityId = 4;
        MainCanvas.money = 4321;
        new SaveStorage().saveMapGame();

        // initGameData clears the party and lists; cityId and money are zeroed explicitly so only
        // the load can restore 4 and 4321.
        StoryScene.getInstance(game).initGameData();
        StoryScene2.cityId = 0;
        MainCanvas.money = 0;
        SaveStorage storage = new SaveStorage();
        assertEquals(1, storage.getType());
        storage.loadPlayer();

        assertEquals(2, BattleScreen2.playerCount);
        assertArrayEquals(first, fields(BattleScreen2.playerUnits[0]));
        assertArrayEquals(second, fields(BattleScreen2.playerUnits[1]));
        assertEquals(40, BattleScreen2.itemSlots[2][0].itemId);
        assertEquals(17, BattleScreen2.itemSlots[2][0].durability);
        assertEquals(0, BattleScreen2.itemSlots[2][0].equipState);
        assertEquals(-1, BattleScreen2.itemSlots[2][2].itemId);
        assertEquals(1, BattleScreen2.historyDepth);
        assertEquals("阿朱", BattleScreen2.historyUnits[0].name);
        assertEquals(120, BattleScreen2.historyUnits[0].baseMaxHp);
        assertEquals("[7]", StoryScene2.flagsA.toString());
        assertEquals("[12, -1]", StoryScene2.flagsB.toString());
        assertEquals(4, StoryScene2.cityId);
        assertEquals(4321, MainCanvas.money);

        // A fresh instance must still see a map record, and saving again leaves one in place.
        storage = new SaveStorage();
        assertEquals(1, storage.getType());
        storage.saveMapGame();
    }

    @Test
    public void battleRecordAddsEnemiesViewCursorRewardsTurnAndStory() throws Exception {
        BoardData[] units = party();
        String[] mine = fields(units[1]);
        // Enemy 1 gets state 50, the other value writeUnit keeps state for. Enemy 0 only needs its
        // name back.
        BattleScreen2.enemyCount = 2;
        BattleScreen2.enemyUnits = new BoardData[] {new BoardData(), new BoardData()};
        BattleScreen2.enemyUnits[1].name = "鸠摩智";
        BattleScreen2.enemyUnits[1].hp = 77;
        BattleScreen2.enemyUnits[1].boardCol = 9;
        BattleScreen2.enemyUnits[1].state = 50;
        BattleScreen2.enemyUnits[0].name = "家丁";
        String[] enemy = fields(BattleScreen2.enemyUnits[1]);
        BattleScreen2.cursorOffsetY = -48;
        BattleScreen2.cursorOffsetX = 32;
        BattleScreen2.originX = 96;
        BattleScreen2.originY = 112;
        BattleScreen2.cursorY = 5;
        BattleScreen2.cursorX = 6;
        // rewardGold and bonusC stay -1 through the reset, but bonusB and mapId are zeroed, so the
        // load must bring back 1 for both.
        BattleScreen2.rewardGold = -1;
        BattleScreen2.bonusB = 1;
        BattleScreen2.bonusC = -1;
        BattleScreen2.mapId = 1;
        BattleScreen2.turnCount = 7;
        StoryScene2.battlesWon = 3;
        StoryScene2.nextEvent = 154;
        StoryScene2.battleIndex = 6;
        new SaveStorage().saveBattleGame();

        StoryScene.getInstance(game).initGameData();
        // Nulling enemyUnits means loadAll must build the enemy array itself, not fill an existing
        // one.
        BattleScreen2.enemyUnits = null;
        BattleScreen2.cursorOffsetY = BattleScreen2.cursorOffsetX = BattleScreen2.originX = BattleScreen2.originY = 0;
        BattleScreen2.cursorY = BattleScreen2.cursorX = BattleScreen2.bonusB = BattleScreen2.mapId = 0;
        BattleScreen2.turnCount = StoryScene2.battlesWon = StoryScene2.nextEvent = StoryScene2.battleIndex = 0;
        SaveStorage storage = new SaveStorage();
        // Type 2 marks a battle record; loadAll reads the party along with enemies, view, cursor,
        // rewards, turn and story.
        assertEquals(2, storage.getType());
        storage.loadAll();

        assertArrayEquals(mine, fields(BattleScreen2.playerUnits[1]));
        assertEquals(2, BattleScreen2.enemyCount);
        assertEquals("家丁", BattleScreen2.enemyUnits[0].name);
        assertArrayEquals(enemy, fields(BattleScreen2.enemyUnits[1]));
        assertEquals(-48, BattleScreen2.cursorOffsetY);
        assertEquals(32, BattleScreen2.cursorOffsetX);
        assertEquals(96, BattleScreen2.originX);
        assertEquals(112, BattleScreen2.originY);
        assertEquals(5, BattleScreen2.cursorY);
        assertEquals(6, BattleScreen2.cursorX);
        assertArrayEquals(new byte[] {-1, 1, -1, 1}, new byte[] {BattleScreen2.rewardGold, BattleScreen2.bonusB, BattleScreen2.bonusC, BattleScreen2.mapId});
        assertEquals(7, BattleScreen2.turnCount);
        assertEquals(3, StoryScene2.battlesWon);
        assertEquals(154, StoryScene2.nextEvent);
        assertEquals(6, StoryScene2.battleIndex);
    }

    @Test
    public void doubleExperienceAndBeatenFormationsAreReadBackAtStart() throws Exception {
        SaveStorage storage = new SaveStorage();
        // No experience record reads as 0 here; after saveExp a new instance reads 1.
        assertEquals(0, storage.loadExp());
        storage.saveExp();
        assertEquals(1, new SaveStorage().loadExp());
        MainCanvas.formationsCleared[2] = 1;
        // Flags 2 and 6 are saved, and after zeroing all seven and loading, only those two come
        // back set.
        MainCanvas.formationsCleared[6] = 1;
        new SaveStorage().saveStage();
        java.util.Arrays.fill(MainCanvas.formationsCleared, (byte) 0);
        new SaveStorage().loadStage();
        assertArrayEquals(new byte[] {0, 0, 1, 0, 0, 0, 1}, MainCanvas.formationsCleared);
        // Constructing a second GameMidlet is expected to give a canvas and leave
        // MainCanvas.registered set.
        assertTrue(new GameMidlet().canvas != null && MainCanvas.registered);
    }
}
