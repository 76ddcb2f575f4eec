/*
 * Tests the shop pages by running the real game in the emulator and pressing keys as a player
 * would. The game is started once, and the game, shop, battle screen and item table are shared by
 * every test. Before each test the game data is reset to the opening party. Each test sets up
 * units, bag or money, opens a page, sends keys and paints after each batch, then checks the
 * changed unit slots, money or message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** ShopScreen's pages, driven through MainCanvas as the game opens them (screen 11). */
public class ShopScreenTest {
    /**
     * These are negative phone key codes handed to Emulator.key; the tests move up, down and left
     * and confirm with FIRE.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5;
    static MainCanvas game;
    static ShopScreen shop;
    static BattleScreen2 battle;
    /**
     * The tests read prices, durability and groups from this one table and pass it to the bag and
     * pool helpers.
     */
    static ItemTable table = new ItemTable();

    @BeforeClass
    public static void startGame() throws Exception {
        game = ((GameMidlet) Emulator.start("GameMidlet")).canvas;
        shop = ShopScreen.getInstance(game);
        battle = BattleScreen2.getInstance(game);
    }

    /** The opening party: 独孤凡 (school 0, no skills, 4 items worn) and 段誉 (school 5, 16 skills at 9, 4 items worn), 3000 两. */
    @Before
    public void newGame() {
        // The tests change the party, money and bags in place, so every test starts again from
        // fresh game data.
        StoryScene.getInstance(game).initGameData();
        StoryScene.setupNewGame();
    }

    /** Opens a page as the battle (modes 4-9) or the map (mode 1) does, and waits for the game thread to show it. */
    static void open(int mode, int unit) throws Exception {
        // The unit is set before the command is raised, so the page opens already showing that
        // member.
        ShopScreen.memberIndex = (byte) unit;
        game.screenMode = (byte) mode;
        game.pendingCommand = 11;
        // The game thread handles the command and sets pendingCommand to -1. The wait ends only
        // when that is done and the shop is the current screen, or after 5000 ms.
        Emulator.await(() -> game.pendingCommand == -1 && game.currentScreen == shop, 5000);
        paint();
    }

    /**
     * The keys are sent in order and the page is painted once at the end, so a paint error after
     * the last key fails the test.
     */
    static void keys(int... codes) throws Exception {
        for (int c : codes) {
            Emulator.key(c);
        }
        paint();
    }

    /** Paints the page as it stands: a paint failure fails the test. */
    static void paint() throws Exception {
        Emulator.sync();
        // The page is drawn on a 176×208 image, not on the device screen.
        shop.paint(Image.createImage(176, 208).getGraphics());
    }

    static BoardData unit(int i) {
        // This returns the live array entry, so the test sees the changes the page makes.
        return BattleScreen2.playerUnits[i];
    }

    @Test
    public void statusShowsTheUnit() throws Exception {
        open(4, 1);
        assertSame(shop, game.currentScreen);
        assertEquals(11, game.screenId);
        assertTrue(Emulator.screen() != null);
    }

    @Test
    public void bagEquipsStoresAndUses() throws Exception {
        // Slots 0-3 hold the four worn items, so each item added here takes the next free slot.
        ShopScreen.addItemToBag(table, 40, (byte) 1); // slot 4: a sword, carried
        ShopScreen.addItemToBag(table, 204, (byte) 1); // slot 5: 狗不理, 生命 +20
        int oldWeapon = unit(1).slots[0].itemId;
        open(5, 1);
        keys(DOWN, DOWN, DOWN, DOWN, FIRE, FIRE, FIRE); // slot 4 → 装备 → 确认
        // Here 2 marks an item as worn and 0 as only carried. Equipping the sword takes off the
        // old weapon and moves weaponSlot to slot 4.
        assertEquals(2, unit(1).slots[4].equipState);
        assertEquals(0, unit(1).slots[0].equipState);
        assertEquals(4, unit(1).weaponSlot);

        keys(UP, UP, UP, UP, FIRE, DOWN, FIRE, FIRE); // slot 0 → 仓库 → 确认
        int group = table.getItemGroup(oldWeapon);
        // A stored item goes into the first slot of its group's row in itemSlots.
        assertEquals(oldWeapon, BattleScreen2.itemSlots[group][0].itemId);
        assertEquals(40, unit(1).slots[3].itemId); // the bag closed up
        // Taking slot 0 out moves the later items down by one, so the worn sword goes from 4 to 3
        // and weaponSlot follows it.
        assertEquals(3, unit(1).weaponSlot);

        unit(1).hp = 1;
        keys(DOWN, DOWN, DOWN, DOWN, FIRE, FIRE, FIRE); // slot 4 (狗不理) → 使用 → 确认
        // The item gives 20 life, so life goes from 1 to 21.
        assertEquals(21, unit(1).hp);
        // Using the item takes one point off its durability, and it stays in the bag.
        assertEquals(table.getDurability(204) - 1, unit(1).slots[4].durability);
        assertEquals("生命+20", shop.message);

        ShopScreen.addItemToBag(table, 216, (byte) 0); // slot 4: 体格 +1
        unit(0).baseStrength = 110; // 力道 is past its cap, 体格 is not
        unit(0).baseConstitution = 30;
        open(5, 0);
        keys(DOWN, DOWN, DOWN, DOWN, FIRE, FIRE, FIRE);
        assertEquals(31, unit(0).baseConstitution);
        assertEquals("体格+1", shop.message);
    }

    @Test
    public void randomPickReachesEachEndOfItsRange() {
        java.util.Set<Integer> seen = new java.util.TreeSet<>();
        for (int i = 0; i < 300; i++) {
            seen.add(table.pickRandomItem(0, 3, 0));
        }
        assertEquals("[12, 13, 14]", seen.toString());
    }

    @Test
    public void storeGivesAnItemToTheUnit() throws Exception {
        assertTrue(ShopScreen.addItemToPool(table, 205));
        open(6, 0);
        keys(LEFT, FIRE, FIRE); // group 8 → 取出 → 确认
        assertEquals(205, unit(0).slots[4].itemId);
        assertEquals(table.getDurability(205), unit(0).slots[4].durability);
        // An itemId of -1 marks the pool slot as empty again.
        assertEquals(-1, BattleScreen2.itemSlots[8][0].itemId);
    }

    @Test
    public void skillIsRaisedWithCultivation() throws Exception {
        open(7, 1);
        int level = unit(1).skills[0][1];
        keys(FIRE, FIRE);
        // Each FIRE, FIRE pair raises the chosen skill by one level.
        assertEquals(level + 1, unit(1).skills[0][1]);
        assertEquals(9, unit(1).trainingPoints);
        // Setting the level to 10 puts the second skill at the cap, so the page must refuse to
        // raise it.
        unit(1).skills[1][1] = 10;
        keys(FIRE, DOWN, FIRE); // close the message; a tenth level rises no more
        assertEquals(10, unit(1).skills[1][1]);
        assertEquals("已达十层", shop.message);
    }

    @Test
    public void skillIsLearnedForMoney() throws Exception {
        open(8, 0);
        keys(FIRE, FIRE);
        // After buying, slot 0 of the skill table holds the skill id 0 at level 1.
        assertEquals(0, unit(0).skills[0][0]);
        assertEquals(1, unit(0).skills[0][1]);
        // The money goes down by exactly the price that SkillData gives for skill 0.
        assertEquals(3000 - new SkillData().getPrice(0), MainCanvas.money);
        MainCanvas.money = 100;
        keys(FIRE, DOWN, FIRE, FIRE);
        // With only 100 left the purchase is refused: skill 1 stays empty (-1) and no money is
        // taken.
        assertEquals(-1, unit(0).skills[1][0]);
        assertEquals(100, MainCanvas.money);
    }

    @Test
    public void purchaseIsBoughtAndRefused() throws Exception {
        battle.unequipItem(BattleScreen2.playerUnits, (byte) 0, (byte) 1); // take off the head item
        open(9, 0);
        keys(FIRE, FIRE); // 金钱镖, 100 两: carried, a weapon is worn
        assertEquals(0, unit(0).slots[4].itemId);
        assertEquals(0, unit(0).slots[4].equipState);
        // That is 3000 minus the 100 this item costs.
        assertEquals(2900, MainCanvas.money);

        keys(FIRE, LEFT, LEFT, LEFT, LEFT, FIRE, FIRE); // group 5, 布巾: nothing on the head, so it is worn
        assertEquals(123, unit(0).slots[5].itemId);
        assertEquals(5, unit(0).headgearSlot);
        assertEquals(2, unit(0).slots[5].equipState);

        MainCanvas.money = 50;
        keys(FIRE, FIRE);
        assertEquals("银两不足", shop.message);
        // The refused item is not put in the bag, so slot 6 stays empty.
        assertEquals(-1, unit(0).slots[6].itemId);
        assertEquals(50, MainCanvas.money);
    }

    @Test
    public void recruitIsNamedInTheForm() throws Exception {
        open(1, 0);
        keys(FIRE); // 招募
        // The recruit page leaves the shop for screen 6. The test waits until the name form is the
        // current display before it types into the form.
        SettingsForms form = Emulator.await(() -> game.screenId == 6 && SettingsForms.instance != null
                && game.midlet.display.getCurrent() == SettingsForms.instance.form ? SettingsForms.instance : null, 5000);
        form.nameField.setString("张三");
        // This presses OK on the form the way the device would.
        form.commandAction(form.okCommand, form.form);
        // The recruit has joined once there are three members and the shop menu is back in state
        // 2.
        Emulator.await(() -> BattleScreen2.playerCount == 3 && ShopScreen.menuState == 2, 5000);
        paint();
        BoardData b = unit(2);
        assertEquals("张三", b.name);
        assertEquals(1, b.gender);
        assertEquals(0, b.state);
        // The new member's first skill is the first skill of their sect, at sect × 16.
        assertEquals(b.sect * 16, b.skills[0][0]);
        assertEquals(battle.calcMaxHp(BattleScreen2.playerUnits, (byte) 2), b.hp);
        // The page then shows the new member.
        assertEquals(2, ShopScreen.memberIndex);
    }

    @Test
    public void fallenMemberIsRevived() throws Exception {
        unit(1).hp = 0;
        // State 50 with no life marks a fallen member.
        unit(1).state = 50;
        battle.pushToHistory((byte) 1); // as the battle's end does
        ShopScreen.removeFromParty((byte) 1);
        assertEquals(1, BattleScreen2.playerCount);
        open(1, 0);
        keys(DOWN, FIRE, FIRE, FIRE); // 复活 → 段誉 → 确认
        assertEquals(2, BattleScreen2.playerCount);
        assertEquals("段誉", unit(1).name);
        assertEquals(0, unit(1).state);
        assertEquals(battle.calcMaxHp(BattleScreen2.playerUnits, (byte) 1), unit(1).hp);
        // Reviving the member takes them off the history again.
        assertEquals(0, BattleScreen2.historyDepth);
    }

    @Test
    public void helpersFillAndClose() {
        int added = 0;
        while (ShopScreen.addItemToBag(table, 0, (byte) 0)) {
            added++;
        }
        // With 4 worn items in slots 0-3, unit 0's bag takes 6 more, 10 slots in all.
        assertEquals(6, added); // 4 slots were worn
        for (int i = 0; i < 20; i++) {
            // Items 150 and 151 share a group that holds 20, so the 21st add fails while item
            // 180's group still has room.
            assertTrue(ShopScreen.addItemToPool(table, 150));
        }
        assertFalse(ShopScreen.addItemToPool(table, 151));
        assertTrue(ShopScreen.addItemToPool(table, 180)); // another group has room

        BattleScreen2.playerUnits[2].name = "甲";
        BattleScreen2.playerCount = 3;
        ShopScreen.removeFromParty((byte) 0);
        assertEquals(2, BattleScreen2.playerCount);
        assertEquals("段誉", unit(0).name);
        assertEquals("甲", unit(1).name);
        // Removing unit 0 moves the later members up by one place and clears the last one.
        assertNull(unit(2).name);
    }
}
