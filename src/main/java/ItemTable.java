/*
 * Answers every item query from one integer id: a name from an array indexed by the id, and
 * bonuses, price, durability, restore amounts and gender or color tags from switch tables keyed on
 * the same id. Ids form nine contiguous groups (0–14, 15–32, 33–62, 63–92, 93–122, 123–149,
 * 150–179, 180–203, 204 up), which getItemGroup reports and pickRandomItem draws from after
 * narrowing to a tier band. getItemColor and getItemGrade single out the last band of groups 0 to
 * 7, and getItemGrade also reads getPrice. No fields are kept, so each method depends only on its
 * arguments, and only pickRandomItem can vary between calls.
 */
import java.util.Random;

// 物品属性表：按物品编号查询名称与各项属性；未列出的编号返回默认值
public class ItemTable {
    // ==================== 物品名称表 (0-226) ====================
    public String getItemName(int id) {
        // An id of -1 gets an empty name instead of being used as an index; -1 is also the one id
        // getItemGroup maps to group -1.
        if (id == -1) return "";
        // The array holds 227 names, so positions 0 to 226 line up with the ids the other tables
        // use. The array is built again on every call.
        String[] names = {
            "金钱镖","飞刀","蝴蝶镖","穿云针","铁菱","飞鱼镖","铁莲子","打你家玻璃","小李飞刀","夺魂",
            "射影","回龙","连环","霹雳","千一","柳叶刀","鬼头刀","雁翎刀","狼牙刀","断梦",
            "劈咒","九环大刀","别离","忘情","冷月","金背大刀","炼狱","邪火佛陀","天决百刃","削金锯",
            "屠龙","龙镶","斩魔","短剑","长剑","白雪剑","龙泉","古纹","龙渊","靛绝",
            "凝血","玄铁大剑","软剑","禅纹","青光","火麒麟","赤炼","佛光","黑蜈蚣","诛仙",
            "天音","两仪慧心剑","七星分月剑","天罡","君临","真武","金蛇","倚天","纯钧","巨阙",
            "干将","莫邪","湛卢","竹棍","铁头棒","拐子棍","浑铁棍","铁环杖","蛟龙棍","降魔杵",
            "罗汉铲","碧水杖","蟠龙棒","金刚翻海杖","月亮铲","翡翠镶金棒","铁箍雕龙杖","擎天蟠龙杖","金刚杵","箍金玉尺",
            "天王惩恶杖","雷公锤","破云","阎罗","夜叉搅海棍","佛戒","月碎","龙头杖","打狗棒","惑神",
            "禅悟","界尺","若摩","棉布手套","夹铁手套","蓝丝手套","镶边拳套","红皮手套",
            "武者拳套","铁拳套","铁爪手","侠客手套","捣玉","玄铁手套","刨山","麒麟手套",
            "将军铁手","拂花手","天王手套","天蝉手套","捞月","佛手","黑蛛","玄毒","摧心饮血",
            "天神护手","紫堇","捉魔","浑金","撕风","承命","噩梦","乾坤","布巾","竹笠",
            "山贼头巾","方巾","豪杰头巾","学士头冠","凤翎盔","龙吟","智者","征战","玉簪",
            "镶金翠簪","玉女","凤鸣","荷花","紫心冠","凤翔","翠心莲花","清心","浊尘",
            "狻猊","修罗","幽咒","冥虚","神喻","惊魂","禹皇","布衣","书生服","短打背心",
            "紫红袍","武生劲装","三清道袍","天蚕短衣","天师道袍","英雄锦","白龙甲",
            "霓裳女衣","天香彩衣","巨灵神甲","气概鳞甲","七彩皂罗袍","白磷巾帼甲","吞火麒麟甲",
            "镏金护体甲","嗜血","失魂","蚩尤","日月同辉","野蛮护甲","罗刹","光芒",
            "勇气","龙魁","八荒","社稷","帝王","草履","布鞋","千层底","蓝绸靴","牛皮靴",
            "绿林快靴","白影","赤兽皮靴","紫电","摩云履","驭风","银丝履","士卒战靴","百战",
            "神行","陨铁淬胫","天将金靴","快步","神佑","踏州","及星","掠云","绝影","笑仙",
            "狗不理","腊肉","金疮药","大还丹","阎王敌","甘露水","仙滴水","聚功丹","气合单",
            "凝元丹","九花玉露丸","千年灵芝","十补琼酿","太上向心丹","烧刀子","玉饮葡萄酒","二锅头",
            "女儿红","醉生梦死","三叶草","山苓","清心花","碧玉再造丸"
        };
        // The id is used directly as the array index, so any id below -1 or above 226 throws
        // ArrayIndexOutOfBoundsException; callers must pass -1 or an id from 0 to 226.
        return names[id];
    }

    // ==================== 属性方法 ====================
    public int getAttackBonus(int id) {
        // Attack comes mostly from weapon ids 0 to 122. In group 0 the value rises with the id,
        // from 3 at id 0 to 60 at id 14. A few later ids, such as 146, 166 and 203, also add
        // attack.
        switch (id) {
            case 0: case 15: case 63: return 3;
            case 1: case 166: return 5;
            case 2: case 17: case 147: case 146: case 149: case 203: case 168: case 174: return 10;
            case 3: case 18: return 15;
            case 4: case 19: return 22;
            case 5: case 20: case 74: case 44: case 104: return 25;
            case 6: case 21: case 49: case 112: case 109: case 79: return 30;
            case 7: case 22: return 34;
            case 8: case 23: return 36;
            case 9: case 24: case 26: return 37;
            case 10: case 25: return 40;
            case 11: case 55: case 115: case 85: return 43;
            case 12: case 27: return 45;
            case 13: case 28: return 55;
            case 14: case 29: case 87: case 117: case 57: return 60;
            case 16: case 64: case 65: case 96: case 95: return 6;
            // 75 goes to several top-band ids across groups 1 to 4, such as 30 to 32, 59 to 62 and
            // 119 to 120; only the next line's ids go higher.
            case 30: case 31: case 32: case 120: case 119: case 62: case 61: case 60: case 59: case 90: case 89: return 75;
            case 33: case 93: return 2;
            case 34: case 94: return 4;
            case 35: case 36: return 7;
            case 37: case 67: case 97: case 169: return 12;
            case 38: case 39: case 68: case 98: return 14;
            case 40: case 70: case 72: case 100: case 102: case 42: return 17;
            case 41: case 101: case 71: case 176: return 18;
            case 43: case 73: case 103: return 21;
            case 45: case 46: case 47: case 75: case 76: case 77: case 105: case 106: case 107: return 24;
            case 48: case 51: case 52: case 78: case 81: case 82: case 108: case 111: return 28;
            case 50: case 80: case 110: return 33;
            case 53: case 83: case 113: return 35;
            case 54: case 114: case 84: return 39;
            case 56: case 86: case 116: return 50;
            case 58: case 118: case 88: return 68;
            case 66: return 9;
            case 69: case 99: return 11;
            // 85 is the largest attack value in the table, shared by ids 91, 92, 121 and 122.
            case 91: case 92: case 121: case 122: return 85;
            default: return 0;
        }
    }

    /**
     * Defense is spread mainly over ids 123 and up, and the largest value is 100, for ids 178 and
     * 179. Some weapon ids add a small amount too, e.g. 41 and 65 give 3 and 59 gives 15.
     */
    public int getDefenseBonus(int id) {
        switch (id) {
            case 41: case 65: case 180: case 95: case 66: case 133: return 3;
            case 47: case 94: case 123: return 2;
            case 59: case 91: case 188: case 128: return 15;
            case 77: case 150: case 78: case 115: case 181: case 96: case 134: return 5;
            case 85: case 103: case 135: case 125: return 7;
            case 99: case 106: case 185: return 10;
            case 117: case 118: return 8;
            case 119: case 184: case 154: case 153: return 14;
            case 124: return 4;
            case 126: return 11;
            case 127: case 183: case 136: return 12;
            case 129: return 18;
            case 130: case 138: case 156: return 20;
            case 131: return 16;
            case 132: return 23;
            case 137: case 155: case 186: return 17;
            case 139: return 24;
            case 140: return 27;
            case 141: case 194: return 32;
            case 143: case 142: return 38;
            case 193: case 145: case 168: case 198: case 144: case 199: return 45;
            case 165: case 147: case 146: return 55;
            case 202: case 203: case 149: case 148: return 60;
            case 182: case 151: case 152: return 9;
            case 157: case 187: return 22;
            case 158: return 33;
            case 159: return 39;
            case 161: case 160: case 197: return 40;
            case 162: case 195: return 48;
            case 200: case 201: case 163: case 196: case 166: case 164: case 169: return 50;
            case 167: return 62;
            case 170: return 65;
            case 171: return 74;
            case 173: case 172: return 75;
            case 174: case 175: return 90;
            case 176: case 177: return 95;
            case 179: case 178: return 100;
            case 189: case 190: return 26;
            case 191: return 29;
            case 192: return 35;
            default: return 0;
        }
    }

    /**
     * Only ids 12 to 122 give hit, and most values are 1 to 5. Ids 12, 13, 14 and 60 stand out
     * with 15, 18, 20 and 10.
     */
    public int getHitBonus(int id) {
        switch (id) {
            case 21: case 17: case 35: case 97: return 1;
            case 45: case 46: case 71: case 22: case 73: case 47: case 54: case 40: case 72: case 38: case 100: case 104: case 110: return 2;
            case 50: case 107: case 102: case 80: case 77: case 31: case 83: case 26: return 3;
            case 117: case 118: case 116: case 27: return 4;
            case 30: case 88: case 122: case 121: case 92: return 5;
            case 12: return 15;
            case 13: return 18;
            case 14: return 20;
            case 60: return 10;
            default: return 0;
        }
    }

    /**
     * Max-HP bonuses run from 5 to 25 and reach ids in every equipment group, 0 to 7. The top
     * value, 25, goes to ids 111, 132, 149, 177, 178 and 202.
     */
    public int getMaxHpBonus(int id) {
        switch (id) {
            case 36: case 5: case 72: case 67: case 69: case 101: case 48: case 125: case 102: return 5;
            case 43: case 55: case 199: case 23: return 8;
            case 152: case 39: case 53: case 75: case 158: case 139: case 28: case 141: case 32: case 127: case 189: case 136: case 173: case 175: case 195: case 146: case 122: case 84: return 10;
            case 149: case 132: case 177: case 178: case 111: case 202: return 25;
            case 160: case 82: case 105: case 163: case 170: case 31: case 144: case 201: case 157: case 172: case 179: case 90: case 196: return 15;
            case 51: case 154: return 7;
            case 108: case 61: case 58: case 171: case 148: case 147: case 142: case 198: case 130: case 129: case 162: case 165: return 20;
            case 192: return 18;
            case 200: return 12;
            case 159: return 17;
            default: return 0;
        }
    }

    /**
     * Max-MP bonuses run up to 35, which only id 131 gets. The 30 tier is ids 89, 120, 178 and
     * 179.
     */
    public int getMaxMpBonus(int id) {
        switch (id) {
            case 20: case 199: case 42: case 55: return 8;
            case 138: case 141: case 146: case 160: case 139: case 153: case 84: case 122: case 46: case 151: case 24: case 26: case 76: case 128: case 132: case 137: case 172: case 195: return 10;
            case 164: case 191: case 143: case 177: case 203: case 148: case 87: case 121: case 161: case 109: case 30: case 62: case 173: return 20;
            case 49: case 155: case 81: case 163: case 90: case 171: case 119: case 190: case 201: case 156: case 170: case 32: case 144: return 15;
            case 40: case 68: case 126: case 135: case 101: case 69: case 98: case 48: return 5;
            case 52: return 7;
            case 178: case 89: case 179: case 120: return 30;
            case 200: return 12;
            case 57: return 18;
            case 131: return 35;
            case 175: return 25;
            default: return 0;
        }
    }

    /**
     * Strength bonuses go only to ids between 152 and 179, all inside group 6, and top out at 20
     * for id 176.
     */
    public int getStrengthBonus(int id) {
        switch (id) {
            case 152: case 171: return 5;
            case 154: return 7;
            case 158: case 172: return 10;
            case 173: case 161: return 8;
            case 167: return 7;
            case 170: return 15;
            case 174: return 17;
            case 179: return 18;
            case 176: return 20;
            default: return 0;
        }
    }

    /**
     * Agility comes mostly from ids 185 to 203 in group 7, plus ids 42 and 56. The highest value,
     * 25, belongs to ids 200 and 202.
     */
    public int getAgilityBonus(int id) {
        switch (id) {
            case 42: return 2;
            case 197: return 22;
            case 201: return 18;
            case 200: case 202: return 25;
            case 185: return 5;
            case 56: return 4;
            case 194: case 199: case 203: return 20;
            case 190: case 198: return 8;
            case 188: return 10;
            case 189: return 13;
            case 191: return 15;
            default: return 0;
        }
    }

    /**
     * Insight goes only to ids between 126 and 149, all in group 5, and the maximum is 20 at id
     * 145.
     */
    public int getInsightBonus(int id) {
        switch (id) {
            case 142: case 143: case 146: return 10;
            case 128: case 135: case 126: return 2;
            case 129: case 136: return 3;
            case 147: case 140: return 12;
            case 130: case 131: case 137: case 138: return 5;
            case 141: return 7;
            case 144: return 15;
            case 145: return 20;
            case 149: case 148: return 18;
            default: return 0;
        }
    }

    /**
     * getItemGrade reads these prices: any price above 2000 lifts an id outside the top bands to
     * grade 1. Consumables 204 to 226 cost between 50 and 1500, and the dearest ids, 178 and 179,
     * cost 9500.
     */
    public int getPrice(int id) {
        switch (id) {
            case 180: case 15: case 33: case 93: case 123: case 63: case 0: case 223: case 210: case 205: return 100;
            case 224: case 211: case 206: case 34: case 16: case 1: return 200;
            case 2: case 17: return 380;
            case 18: case 3: return 500;
            case 19: case 4: return 750;
            case 20: case 5: case 152: return 900;
            case 6: case 21: return 1550;
            case 7: case 22: return 2000;
            case 23: case 8: case 139: case 158: return 2100;
            case 9: case 24: return 3800;
            case 10: case 25: return 4100;
            case 26: case 11: return 4380;
            case 29: case 12: case 118: case 58: case 88: return 5200;
            case 13: return 6500;
            case 14: case 30: case 31: case 32: case 59: case 60: case 61: case 62: case 89: case 120: case 119: case 90: return 7000;
            case 168: case 169: case 27: return 4850;
            case 170: case 28: return 5100;
            case 65: case 35: case 182: case 125: case 95: return 350;
            case 36: return 450;
            case 97: case 67: case 184: case 127: case 37: return 580;
            case 98: case 185: case 128: case 38: case 68: return 600;
            case 220: case 99: case 69: case 129: case 186: case 151: case 136: case 39: return 700;
            case 70: case 187: case 100: case 40: case 130: return 820;
            case 131: case 41: case 188: case 71: case 101: return 1100;
            case 132: case 189: case 72: case 42: case 102: case 154: return 1300;
            case 214: case 216: case 215: case 217: case 43: case 218: case 219: case 222: case 226: case 73: case 103: case 190: return 1500;
            case 191: case 44: case 155: case 74: case 104: return 1600;
            case 192: case 105: case 75: case 45: return 1750;
            case 193: case 46: case 76: case 106: return 1880;
            case 47: case 194: case 107: case 77: return 1950;
            case 48: case 108: case 78: case 195: return 2200;
            case 196: case 49: case 109: case 79: return 2450;
            case 140: case 110: case 50: case 80: case 197: return 2600;
            case 141: case 142: case 51: case 112: case 82: case 52: case 81: case 111: return 2850;
            case 160: case 53: return 3000;
            case 199: case 198: case 54: case 84: case 114: return 3300;
            case 85: case 55: case 115: return 3550;
            case 56: case 116: case 86: case 163: return 3800;
            case 57: case 117: case 87: return 5000;
            case 64: case 94: case 124: case 181: return 230;
            case 66: case 96: case 126: case 183: return 420;
            case 83: case 113: case 143: return 3100;
            case 91: case 92: case 121: case 122: case 176: case 177: return 8000;
            case 133: return 180;
            case 134: return 250;
            case 225: case 207: case 212: case 150: case 135: return 400;
            case 153: case 137: return 1200;
            case 157: case 138: return 1800;
            case 145: case 144: return 4800;
            case 146: case 147: return 5500;
            case 148: case 149: case 172: case 173: return 6000;
            case 156: return 1700;
            case 159: return 2500;
            case 161: case 162: return 3200;
            case 164: return 3900;
            case 167: case 165: return 4200;
            case 201: case 200: case 166: return 4000;
            case 171: return 5300;
            case 174: case 175: return 7500;
            case 178: case 179: return 9500;
            case 202: case 203: return 4500;
            case 204: case 209: return 50;
            case 208: case 213: case 221: return 1000;
            // An id not in any list, such as -1, costs 0, so getItemGrade gives it grade 0 unless
            // it sits in a top band.
            default: return 0;
        }
    }

    /**
     * Equipment durability rises with tier, from 20 for the first ids of each group up to 45.
     * Consumables last only 1 to 5, and the single-stat ids 214 to 219, 222 and 226 last 1.
     * Several case lists return the same value and could be read as one.
     */
    public int getDurability(int id) {
        switch (id) {
            case 0: case 1: case 2: case 15: case 16: case 17: case 33: case 34: case 35: case 63: case 64: case 65: case 93: case 94: case 95: case 123: case 124: case 125: case 133: case 134: case 150: case 151: case 152: case 180: case 181: case 182: return 20;
            case 3: case 4: case 18: case 19: case 36: case 37: case 66: case 67: case 96: case 97: case 126: case 127: case 153: case 154: case 183: case 184: return 25;
            case 5: case 6: case 20: case 21: case 38: case 39: case 68: case 69: case 98: case 99: case 128: case 129: case 155: case 156: case 185: case 186: return 25;
            case 7: case 22: case 40: case 70: case 100: case 130: case 136: case 137: case 157: case 187: return 30;
            case 8: case 9: case 23: case 24: case 41: case 42: case 43: case 44: case 45: case 46: case 71: case 72: case 73: case 74: case 75: case 76: case 101: case 102: case 103: case 104: case 105: case 106: case 131: case 132: case 139: case 158: case 159: case 160: case 161: case 162: case 163: case 188: case 189: case 190: case 191: case 192: case 193: return 35;
            case 10: case 25: case 47: case 48: case 49: case 50: case 77: case 78: case 79: case 80: case 107: case 108: case 109: case 110: case 140: case 164: case 165: case 166: case 167: case 194: case 195: case 196: case 197: return 35;
            case 11: case 12: case 26: case 27: case 51: case 52: case 53: case 54: case 81: case 82: case 83: case 84: case 111: case 112: case 113: case 114: case 144: case 145: case 146: case 147: case 148: case 149: case 168: case 169: case 170: case 171: case 198: case 199: case 200: case 201: return 40;
            case 13: case 14: case 28: case 29: case 55: case 56: case 85: case 86: case 115: case 116: case 172: case 173: case 202: case 203: return 45;
            case 30: case 31: case 32: case 57: case 58: case 59: case 60: case 61: case 62: case 87: case 88: case 89: case 90: case 91: case 92: case 117: case 118: case 119: case 120: case 121: case 122: case 174: case 175: case 176: case 177: case 178: case 179: return 45;
            case 135: return 25;
            case 138: return 30;
            case 141: case 142: case 143: return 40;
            case 204: case 205: case 206: case 209: case 210: case 211: case 223: case 224: return 5;
            case 207: case 212: case 225: return 4;
            case 208: case 213: case 214: case 215: case 216: case 217: case 218: case 219: case 222: case 226: return 1;
            case 220: return 3;
            case 221: return 2;
            default: return 0;
        }
    }

    /**
     * The ranges are checked in order and do not overlap, so each id from 0 to 229 lands in
     * exactly one group. The -1 test can sit after them because every range starts at 0 or above.
     */
    public int getItemGroup(int id) {
        if (id >= 0 && id <= 14) return 0;
        if (id >= 15 && id <= 32) return 1;
        if (id >= 33 && id <= 62) return 2;
        if (id >= 63 && id <= 92) return 3;
        if (id >= 93 && id <= 122) return 4;
        if (id >= 123 && id <= 149) return 5;
        if (id >= 150 && id <= 179) return 6;
        if (id >= 180 && id <= 203) return 7;
        // Group 8 runs from 204 to 229; pickRandomItem draws group 8 from 204 to 226, inside this
        // range.
        if (id >= 204 && id <= 229) return 8;
        if (id == -1) return -1;
        // Any other id, e.g. -5 or 300, falls through to 0 and cannot be told apart from a real
        // group-0 id by this result alone.
        return 0;
    }

    /**
     * Returns an item's slot number inside its group. Slots do not always follow id order: 36 maps
     * to 4 while 37 maps to 3, and in group 1 id 29 maps to 17 while 30 maps to 14. The same slot
     * number repeats across groups, e.g. ids 0, 15, 33 and 204 all return 0.
     */
    public int getItemIdInCategory(int id) {
        switch (id) {
            case 0: case 15: case 33: case 63: case 93: case 123: case 150: case 180: case 204: return 0;
            case 1: case 16: case 34: case 64: case 94: case 124: case 151: case 181: case 205: return 1;
            case 2: case 17: case 35: case 65: case 95: case 125: case 152: case 182: case 206: return 2;
            case 3: case 18: case 37: case 66: case 96: case 126: case 153: case 183: case 207: return 3;
            case 4: case 19: case 36: case 67: case 97: case 127: case 154: case 184: case 208: return 4;
            case 5: case 20: case 38: case 68: case 98: case 128: case 155: case 185: case 223: return 5;
            case 6: case 21: case 39: case 69: case 99: case 129: case 156: case 186: case 224: return 6;
            case 7: case 22: case 40: case 70: case 100: case 130: case 157: case 187: case 225: return 7;
            case 8: case 23: case 41: case 71: case 101: case 131: case 158: case 188: case 226: return 8;
            case 9: case 24: case 42: case 72: case 102: case 133: case 159: case 189: case 209: return 9;
            case 10: case 25: case 43: case 73: case 103: case 134: case 160: case 190: case 210: return 10;
            case 11: case 26: case 44: case 74: case 104: case 135: case 161: case 191: case 211: return 11;
            case 12: case 27: case 45: case 75: case 105: case 136: case 162: case 192: case 212: return 12;
            case 13: case 28: case 46: case 76: case 106: case 137: case 163: case 193: case 213: return 13;
            case 14: case 30: case 47: case 77: case 107: case 138: case 164: case 194: case 218: return 14;
            case 29: case 49: case 80: case 110: case 141: case 167: case 197: case 221: return 17;
            case 58: case 139: case 78: case 31: case 108: case 165: case 195: case 219: return 15;
            case 32: case 48: case 79: case 109: case 140: case 166: case 196: case 220: return 16;
            case 50: case 81: case 111: case 142: case 168: case 198: case 214: return 18;
            case 51: case 82: case 112: case 143: case 169: case 199: case 215: return 19;
            case 52: case 83: case 113: case 144: case 170: case 200: case 216: return 20;
            case 53: case 84: case 114: case 145: case 171: case 201: case 217: return 21;
            case 54: case 85: case 115: case 146: case 172: case 202: case 227: return 22;
            case 55: case 86: case 116: case 147: case 173: case 203: case 228: return 23;
            case 56: case 87: case 117: case 148: case 174: case 229: return 24;
            case 57: case 88: case 118: case 149: case 175: case 222: return 25;
            case 59: case 89: case 119: case 132: case 176: return 26;
            case 60: case 90: case 120: case 177: return 27;
            case 61: case 91: case 121: case 178: return 28;
            case 62: case 92: case 122: case 179: return 29;
            // Unlisted ids, including -1, also get slot 0.
            default: return 0;
        }
    }

    /**
     * Tags an id with gender 1 or 2, or -1 when untagged; only ids in groups 5 and 6 carry a tag.
     * pickRandomItem does not call this, but its group-6 exclusions line up with these tags.
     */
    public int getItemGender(int id) {
        switch (id) {
            case 123: case 125: case 126: case 127: case 128: case 129: case 130: case 131: case 132: case 151: case 154: case 157: case 158: case 162: case 166: case 172: return 1;
            case 133: case 134: case 135: case 136: case 137: case 138: case 139: case 140: case 161: case 164: case 165: case 173: return 2;
            default: return -1;
        }
    }

    /**
     * The first test covers the top band of each group 0 to 7, the same ranges pickRandomItem uses
     * for its last tier and getItemGrade rates 2. Those ids get 9636572, and consumables 204 to
     * 226 get 16776960.
     */
    public int getItemColor(int id) {
        if ((id >= 12 && id <= 14) || (id >= 30 && id <= 32) || (id >= 87 && id <= 92) || (id >= 57 && id <= 62) || (id >= 144 && id <= 149) || (id >= 117 && id <= 122) || (id >= 198 && id <= 203) || (id >= 174 && id <= 179)) return 9636572;
        if (id >= 204 && id <= 226) return 16776960;
        if (id >= 30 && id <= 32) return 15730961;
        // Every other id, including -1 and all lower-tier equipment, gets 589827.
        return 589827;
    }

    /**
     * Critical bonuses run from 1 to 25, and id 14 is the only one with 25. Every id in the top
     * bands of groups 0 to 7 gets at least 2, e.g. 198 gets 2 and 13 gets 20.
     */
    public int getCriticalBonus(int id) {
        switch (id) {
            case 8: case 47: case 83: case 84: case 112: case 113: case 144: case 145: case 200: case 201: case 203: return 3;
            case 10: case 27: case 51: case 52: case 114: case 115: case 146: case 147: case 166: case 167: case 170: case 171: case 202: return 5;
            case 11: case 57: case 59: case 86: case 88: case 89: case 90: case 91: case 119: case 148: case 149: case 175: case 176: case 179: return 10;
            case 12: case 31: case 32: case 61: case 62: case 92: case 120: case 121: case 122: case 178: return 15;
            case 13: case 30: case 60: return 20;
            case 14: return 25;
            case 26: case 56: case 58: case 87: case 117: case 118: case 174: case 177: return 8;
            case 28: case 172: case 173: return 9;
            case 29: return 12;
            case 45: case 81: case 82: case 111: case 141: case 142: case 143: case 198: case 199: return 2;
            case 55: case 168: case 169: return 7;
            case 85: case 116: return 6;
            case 197: return 1;
            default: return 0;
        }
    }

    /**
     * Only consumable ids restore HP. Ids 204 to 208 rise in steps (20, 50, 100, 200, 999), and
     * ids 220 to 225 restore the same amount of MP in getMpRestore.
     */
    public int getHpRestore(int id) {
        switch (id) {
            case 204: return 20;
            case 205: return 50;
            case 206: return 100;
            case 207: case 220: return 200;
            case 208: case 222: return 999;
            case 221: return 400;
            case 223: return 20;
            case 224: return 50;
            case 225: return 100;
            default: return 0;
        }
    }

    // ==================== 按类别与档次随机抽取物品编号 ====================
    public int pickRandomItem(int group, int tier, int gender) {
        // start and end are inclusive id bounds. If group is outside 0 to 8 they stay 0, so the
        // band size is 1, x % 1 is 0 and the method returns id 0.
        int start = 0, end = 0;

        // Tiers 0, 1 and 2 select specific bands. Any other tier value, including 3 or a negative
        // number, takes the last band. Groups 5, 6 and 7 have only three bands, so tier 2 already
        // reaches their last one, and group 8 ignores tier.
        switch (group) {
            case 0:
                if (tier == 0) { start = 0; end = 3; }
                else if (tier == 1) { start = 4; end = 7; }
                else if (tier == 2) { start = 8; end = 11; }
                else { start = 12; end = 14; }
                break;
            case 1:
                if (tier == 0) { start = 15; end = 18; }
                else if (tier == 1) { start = 19; end = 23; }
                else if (tier == 2) { start = 24; end = 29; }
                else { start = 30; end = 32; }
                break;
            case 2:
                if (tier == 0) { start = 33; end = 39; }
                else if (tier == 1) { start = 40; end = 52; }
                else if (tier == 2) { start = 53; end = 56; }
                else { start = 57; end = 62; }
                break;
            case 3:
                if (tier == 0) { start = 63; end = 69; }
                else if (tier == 1) { start = 70; end = 79; }
                else if (tier == 2) { start = 80; end = 86; }
                else { start = 87; end = 92; }
                break;
            case 4:
                if (tier == 0) { start = 93; end = 99; }
                else if (tier == 1) { start = 100; end = 109; }
                else if (tier == 2) { start = 110; end = 116; }
                else { start = 117; end = 122; }
                break;
            case 5:
                // In group 5 gender only matters for tiers 0 and 1. Gender 1 gets 123 to 132 or
                // 141 to 143. Any other value, including -1 and 0, gets 133 to 138 or 139 to 143.
                // All genders share 144 to 149.
                if (tier == 0) {
                    if (gender == 1) { start = 123; end = 132; }
                    else { start = 133; end = 138; }
                } else if (tier == 1) {
                    if (gender == 1) { start = 141; end = 143; }
                    else { start = 139; end = 143; }
                } else {
                    start = 144; end = 149;
                }
                break;
            case 6:
                if (tier == 0) { start = 150; end = 157; }
                else if (tier == 1) { start = 158; end = 173; }
                else { start = 174; end = 179; }
                break;
            case 7:
                if (tier == 0) { start = 180; end = 194; }
                else if (tier == 1) { start = 195; end = 197; }
                else { start = 198; end = 203; }
                break;
            case 8:
                start = 204; end = 226;
                break;
            default:
                break;
        }

        // A new, unseeded Random is made on each call, so nothing is shared between calls and a
        // sequence of draws cannot be replayed.
        Random rnd = new Random();
        // The random int is reduced modulo the band size (end - start + 1) and then shifted by
        // start. For group 2, tier 1 the band is 40 to 52, size 13, so a value of 100 gives 100 %
        // 13 = 9 and id 49.
        int itemId = Math.abs(rnd.nextInt()) % (end - start + 1) + start;

        // 类别 6 中按 variant 排除部分编号，重新抽取
        if (group == 6) {
            // Group 6 rejects ids tagged for the other gender and redraws from the same band until
            // an allowed id comes up. Each band keeps some allowed ids, so the loop has an id it
            // can stop on.
            if (gender == 1) {
                if (tier == 1) {
                    // Of these ids, getItemGender tags 161, 164, 165 and 173 as 2, and 160 is
                    // excluded as well; 11 of the 16 ids from 158 to 173 remain.
                    while (itemId == 160 || itemId == 161 || itemId == 164 || itemId == 165 || itemId == 173) {
                        itemId = Math.abs(rnd.nextInt()) % (end - start + 1) + start;
                    }
                }
            } else {
                if (tier == 0) {
                    // 151, 154 and 157 are exactly the ids in 150 to 157 that getItemGender tags
                    // 1, so 5 of the 8 ids remain. Gender 1 in tier 0 draws from the whole band.
                    while (itemId == 151 || itemId == 154 || itemId == 157) {
                        itemId = Math.abs(rnd.nextInt()) % (end - start + 1) + start;
                    }
                } else if (tier == 1) {
                    // 158, 162, 166 and 172 are the ids in 158 to 173 that getItemGender tags 1,
                    // so 12 of 16 remain. Tiers above 1 have no exclusions for either gender.
                    while (itemId == 158 || itemId == 162 || itemId == 166 || itemId == 172) {
                        itemId = Math.abs(rnd.nextInt()) % (end - start + 1) + start;
                    }
                }
            }
        }

        // Each band chosen above lies inside getItemGroup's range for the same group, so the drawn
        // id maps back to the requested group 0 to 8.
        return itemId;
    }

    /**
     * Grade 2 covers the top band of groups 0 to 7, whatever the price. Otherwise grade 1 needs a
     * getPrice result strictly above 2000, so id 8 at 2100 is grade 1 while id 7 at exactly 2000
     * is grade 0. Changing a price across 2000 therefore changes the grade.
     */
    public int getItemGrade(int id) {
        if ((id >= 12 && id <= 14) || (id >= 30 && id <= 32) || (id >= 57 && id <= 62) || (id >= 87 && id <= 92) || (id >= 117 && id <= 122) || (id >= 144 && id <= 149) || (id >= 174 && id <= 179) || (id >= 198 && id <= 203)) return 2;
        if (getPrice(id) > 2000) return 1;
        return 0;
    }

    // ==================== 单项物品加成 ====================
    public int getMaxHpGain(int id) {
        // Only id 214 has a max-HP gain, of 10. This table is separate from getMaxHpBonus, which
        // gives nothing to any consumable id.
        switch (id) {
            case 214: return 10;
            default: return 0;
        }
    }

    /**
     * Only id 215 has a max-MP gain, of 10, kept apart from the equipment values in getMaxMpBonus.
     */
    public int getMaxMpGain(int id) {
        switch (id) {
            case 215: return 10;
            default: return 0;
        }
    }

    /**
     * Only id 216 gives constitution, by 1; no other method here deals with constitution.
     */
    public int getConstitutionGain(int id) {
        switch (id) {
            case 216: return 1;
            default: return 0;
        }
    }

    /**
     * Only id 217 gives training, by 2.
     */
    public int getTrainingGain(int id) {
        switch (id) {
            case 217: return 2;
            default: return 0;
        }
    }

    /**
     * Only id 218 gives an agility gain, of 2; the equipment values are in getAgilityBonus.
     */
    public int getAgilityGain(int id) {
        switch (id) {
            case 218: return 2;
            default: return 0;
        }
    }

    /**
     * Only id 219 gives a strength gain, of 2; the equipment values are in getStrengthBonus.
     */
    public int getStrengthGain(int id) {
        switch (id) {
            case 219: return 2;
            default: return 0;
        }
    }

    /**
     * Only id 226 gives an insight gain, of 2, and it is the last id that has a name.
     */
    public int getInsightGain(int id) {
        switch (id) {
            case 226: return 2;
            default: return 0;
        }
    }

    /**
     * Ids 209 to 213 restore MP in steps of 20, 50, 100, 200 and 999. Ids 220 to 225 give the same
     * amount here as in getHpRestore, e.g. 222 restores 999 of both.
     */
    public int getMpRestore(int id) {
        switch (id) {
            case 209: return 20;
            case 210: return 50;
            case 211: return 100;
            case 212: return 200;
            case 213: return 999;
            case 220: return 200;
            case 221: return 400;
            case 222: return 999;
            case 223: return 20;
            case 224: return 50;
            case 225: return 100;
            default: return 0;
        }
    }
}
