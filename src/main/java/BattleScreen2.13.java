import javax.microedition.lcdui.Graphics;

public class BattleScreen2 implements Screen {
    static MainCanvas context;
    SaveStorage menu;
    public static BoardData[] enemyUnits;
    public static byte playerCount;
    public static byte enemyCount;
    public static BoardData[] playerUnits;
    public static BoardData[] historyUnits;
    public static byte historyDepth;
    byte[] keyState;
    byte selectedUnit;
    byte busyA;
    byte busyB;
    byte busyC;
    byte burnTurns;
    ItemTable itemTable;
    SkillData battleStateRef;
    String message;
    boolean messageDirty;

    // 菜单选项：0经验翻倍 1兑换银两 2敌人生命降为1 3全体生命内力全满
    private byte lastKey;
    private boolean confirmReward;
    private boolean drawMessage;
    private boolean drawStatus;
    private byte drawLevel;

    // 按两点坐标差写入四个方向的偏移量
    private void storeMoveDelta(byte param1, byte param2, byte param3, byte param4) {
        byte b1 = (byte)(param1 - param3);
        byte b2 = (byte)(param2 - param4);
        if (b1 > 0) {
            busyC = b1;
        } else {
            burnTurns = (byte)-b1;
        }
        if (b2 > 0) {
            busyA = b2;
        } else {
            busyB = (byte)-b2;
        }
    }

    // 计算攻击力
    int calcAttack(BoardData[] param1, byte param2) {
        byte b1;
        int i = 0;
        int j = 0;
        if (param1[param2].bonus != -1) {
            i = 0 + itemTable.getOpcodeWidth(param1[param2].slots[param1[param2].bonus].itemId) + itemTable.getNullCheckCost(param1[param2].slots[param1[param2].bonus].itemId);
        }
        if (param1[param2].index != -1) {
            i = i + itemTable.getOpcodeWidth(param1[param2].slots[param1[param2].index].itemId) + itemTable.getNullCheckCost(param1[param2].slots[param1[param2].index].itemId);
        }
        if (param1[param2].width != -1) {
            i = i + itemTable.getOpcodeWidth(param1[param2].slots[param1[param2].width].itemId) + itemTable.getNullCheckCost(param1[param2].slots[param1[param2].width].itemId);
        }
        if (param1[param2].keyState != -1) {
            i = i + itemTable.getOpcodeWidth(param1[param2].slots[param1[param2].keyState].itemId) + itemTable.getNullCheckCost(param1[param2].slots[param1[param2].keyState].itemId);
        }
        for (b1 = 10; b1 <= 15; b1++) {
            if (param1[param2].cells[b1][0] != -1)
                j += battleStateRef.getLevelB(param1[param2].cells[b1][0]) * param1[param2].cells[b1][1];
        }
        i = i + calcAgility(param1, param2) + calcEvasion(param1, param2);
        return i + i * j / 100;
    }

    // 计算防御力
    int calcDefense(BoardData[] param1, byte param2) {
        byte b1;
        int i = 0;
        int j = 0;
        if (param1[param2].bonus != -1)
            i += itemTable.getOpcodeStackSize(param1[param2].slots[param1[param2].bonus].itemId);
        if (param1[param2].index != -1)
            i += itemTable.getOpcodeStackSize(param1[param2].slots[param1[param2].index].itemId);
        if (param1[param2].width != -1)
            i += itemTable.getOpcodeStackSize(param1[param2].slots[param1[param2].width].itemId);
        if (param1[param2].keyState != -1)
            i += itemTable.getOpcodeStackSize(param1[param2].slots[param1[param2].keyState].itemId);
        for (b1 = 10; b1 <= 15; b1++) {
            if (param1[param2].cells[b1][0] != -1)
                j += battleStateRef.isFlagC(param1[param2].cells[b1][0]) * param1[param2].cells[b1][1];
        }
        i = i + calcMagicDefense(param1, param2) + calcEvasion(param1, param2) / 20;
        return i + i * j / 100;
    }

    // 计算气血上限
    int calcHp(BoardData[] param1, byte param2) {
        byte b1;
        int i = 0;
        int j = 0;
        int k = 0;
        if (param1[param2].bonus != -1)
            i += itemTable.getBranchOffset(param1[param2].slots[param1[param2].bonus].itemId);
        if (param1[param2].index != -1)
            i += itemTable.getBranchOffset(param1[param2].slots[param1[param2].index].itemId);
        if (param1[param2].width != -1)
            i += itemTable.getBranchOffset(param1[param2].slots[param1[param2].width].itemId);
        if (param1[param2].keyState != -1)
            i += itemTable.getBranchOffset(param1[param2].slots[param1[param2].keyState].itemId);
        for (b1 = 10; b1 <= 15; b1++) {
            if (param1[param2].cells[b1][0] != -1) {
                j += battleStateRef.getLevelD(param1[param2].cells[b1][0]) * param1[param2].cells[b1][1];
                k += battleStateRef.isFlagA(param1[param2].cells[b1][0]) * param1[param2].cells[b1][1];
            }
        }
        return param1[param2].top + i + j + (param1[param2].top + i + j) * k / 100;
    }

    // 计算内力上限
    int calcMp(BoardData[] param1, byte param2) {
        byte b1;
        int i = 0;
        int j = 0;
        int k = 0;
        if (param1[param2].bonus != -1)
            i += itemTable.getAllocSize(param1[param2].slots[param1[param2].bonus].itemId);
        if (param1[param2].index != -1)
            i += itemTable.getAllocSize(param1[param2].slots[param1[param2].index].itemId);
        if (param1[param2].width != -1)
            i += itemTable.getAllocSize(param1[param2].slots[param1[param2].width].itemId);
        if (param1[param2].keyState != -1)
            i += itemTable.getAllocSize(param1[param2].slots[param1[param2].keyState].itemId);
        for (b1 = 10; b1 <= 15; b1++) {
            if (param1[param2].cells[b1][0] != -1) {
                j += battleStateRef.getLevelE(param1[param2].cells[b1][0]) * param1[param2].cells[b1][1];
                k += battleStateRef.isFlagB(param1[param2].cells[b1][0]) * param1[param2].cells[b1][1];
            }
        }
        return param1[param2].rowCount + i + j + (param1[param2].rowCount + i + j) * k / 100;
    }

    // 计算敏捷
    int calcAgility(BoardData[] param1, byte param2) {
        byte b1;
        int i = 0;
        int j = 0;
        if (param1[param2].bonus != -1)
            i += itemTable.getNullCheckCost(param1[param2].slots[param1[param2].bonus].itemId);
        if (param1[param2].index != -1)
            i += itemTable.getNullCheckCost(param1[param2].slots[param1[param2].index].itemId);
        if (param1[param2].width != -1)
            i += itemTable.getNullCheckCost(param1[param2].slots[param1[param2].width].itemId);
        if (param1[param2].keyState != -1)
            i += itemTable.getNullCheckCost(param1[param2].slots[param1[param2].keyState].itemId);
        for (b1 = 10; b1 <= 15; b1++) {
            if (param1[param2].cells[b1][0] != -1)
                j += battleStateRef.isFlagE(param1[param2].cells[b1][0]) * param1[param2].cells[b1][1];
        }
        return param1[param2].nextState + i + j;
    }

    // 计算法防（只含技能加成）
    int calcMagicDefense(BoardData[] param1, byte param2) {
        byte b1;
        int i = 0;
        for (b1 = 10; b1 <= 15; b1++) {
            if (param1[param2].cells[b1][0] != -1)
                i += battleStateRef.isFlagG(param1[param2].cells[b1][0]) * param1[param2].cells[b1][1];
        }
        return param1[param2].offset + i;
    }

    // 计算力量
    int calcPower(BoardData[] param1, byte param2) {
        byte b1;
        int i = 0;
        int j = 0;
        if (param1[param2].bonus != -1)
            i += itemTable.getOpcodeFlags(param1[param2].slots[param1[param2].bonus].itemId);
        if (param1[param2].index != -1)
            i += itemTable.getOpcodeFlags(param1[param2].slots[param1[param2].index].itemId);
        if (param1[param2].width != -1)
            i += itemTable.getOpcodeFlags(param1[param2].slots[param1[param2].width].itemId);
        if (param1[param2].keyState != -1)
            i += itemTable.getOpcodeFlags(param1[param2].slots[param1[param2].keyState].itemId);
        for (b1 = 10; b1 <= 15; b1++) {
            if (param1[param2].cells[b1][0] != -1)
                j += battleStateRef.isFlagF(param1[param2].cells[b1][0]) * param1[param2].cells[b1][1];
        }
        return param1[param2].mode + i + j;
    }

    // 计算闪避
    int calcEvasion(BoardData[] param1, byte param2) {
        byte b1;
        int i = 0;
        int j = 0;
        if (param1[param2].bonus != -1)
            i += itemTable.getOpcodeArgCount(param1[param2].slots[param1[param2].bonus].itemId);
        if (param1[param2].index != -1)
            i += itemTable.getOpcodeArgCount(param1[param2].slots[param1[param2].index].itemId);
        if (param1[param2].width != -1)
            i += itemTable.getOpcodeArgCount(param1[param2].slots[param1[param2].width].itemId);
        if (param1[param2].keyState != -1)
            i += itemTable.getOpcodeArgCount(param1[param2].slots[param1[param2].keyState].itemId);
        for (b1 = 10; b1 <= 15; b1++) {
            if (param1[param2].cells[b1][0] != -1)
                j += battleStateRef.isFlagH(param1[param2].cells[b1][0]) * param1[param2].cells[b1][1];
        }
        return param1[param2].volume + i + j;
    }

    // 计算必杀攻击力
    int calcCritDamage(BoardData[] param1, byte param2) {
        byte b1;
        int i = 0;
        int j = 0;
        int k = 0;
        if (param1[param2].bonus != -1)
            i += itemTable.getLoadSlotCount(param1[param2].slots[param1[param2].bonus].itemId);
        if (param1[param2].index != -1)
            i += itemTable.getLoadSlotCount(param1[param2].slots[param1[param2].index].itemId);
        if (param1[param2].width != -1)
            i += itemTable.getLoadSlotCount(param1[param2].slots[param1[param2].width].itemId);
        if (param1[param2].keyState != -1)
            i += itemTable.getLoadSlotCount(param1[param2].slots[param1[param2].keyState].itemId);
        for (b1 = 10; b1 <= 15; b1++) {
            if (param1[param2].cells[b1][0] != -1) {
                j += battleStateRef.isFlagF(param1[param2].cells[b1][0]) * param1[param2].cells[b1][1];
                k += battleStateRef.isFlagD(param1[param2].cells[b1][0]) * param1[param2].cells[b1][1];
            }
        }
        int m = calcPower(param1, param2);
        int n = calcAgility(param1, param2);
        int i1 = calcEvasion(param1, param2);
        int i2 = i + m * 2 + m / 2 + n / 5 + i1 / 5 + j;
        return i2 + i2 * k / 100;
    }

    // 计算法术攻击力
    int calcSkillDamage(BoardData[] param1, byte param2) {
        byte b1;
        int i = 0;
        int j = 0;
        int k = 0;
        if (param1[param2].bonus != -1)
            i += itemTable.getOpcodeFlags(param1[param2].slots[param1[param2].bonus].itemId);
        if (param1[param2].index != -1)
            i += itemTable.getOpcodeFlags(param1[param2].slots[param1[param2].index].itemId);
        if (param1[param2].width != -1)
            i += itemTable.getOpcodeFlags(param1[param2].slots[param1[param2].width].itemId);
        if (param1[param2].keyState != -1)
            i += itemTable.getOpcodeFlags(param1[param2].slots[param1[param2].keyState].itemId);
        for (b1 = 10; b1 <= 15; b1++) {
            if (param1[param2].cells[b1][0] != -1) {
                j += battleStateRef.isFlagF(param1[param2].cells[b1][0]) * param1[param2].cells[b1][1];
                k += battleStateRef.getLevelC(param1[param2].cells[b1][0]) * param1[param2].cells[b1][1];
            }
        }
        int m = calcPower(param1, param2);
        int n = i + m / 2 + j;
        return n + n * k / 100;
    }

    // 计算道具效果加成
    int calcItemBonus(BoardData[] param1, byte param2) {
        int i = 0;
        if (param1[param2].bonus != -1)
            i += itemTable.getOpcodeLevel(param1[param2].slots[param1[param2].bonus].itemId);
        if (param1[param2].index != -1)
            i += itemTable.getOpcodeLevel(param1[param2].slots[param1[param2].index].itemId);
        if (param1[param2].width != -1)
            i += itemTable.getOpcodeLevel(param1[param2].slots[param1[param2].width].itemId);
        if (param1[param2].keyState != -1)
            i += itemTable.getOpcodeLevel(param1[param2].slots[param1[param2].keyState].itemId);
        int j = calcEvasion(param1, param2);
        return i + j / 10;
    }

    // 随机银两数量，以100为单位
    int rollLootGold() {
        int i = randomInRange(0, 10, 0);
        return i * 100;
    }

    // 随机选取类别不同于给定值的道具编号
    int pickRandomIndex(byte param1) {
        int i = randomInRange(0, 226, 0);
        while (itemTable.getOpcodeCategory(i) == param1)
            i = randomInRange(0, 226, 0);
        return i;
    }

    // 刷新队员气血；状态为50的队员记入历史并移出队伍
    void refreshAllMembers() {
        for (byte b1 = 1; b1 < playerCount; b1++) {
            if (playerUnits[b1].alpha != 50) {
                playerUnits[b1].left = calcHp(playerUnits, b1);
                continue;
            }
            if (StoryScene2.leaveMode != 0) {
                pushState(b1);
                BattleScreen.removeFromParty(b1);
            }
        }
    }

    // 将队员数据压入历史记录（最多10条）
    boolean pushState(byte param1) {
        byte b1;
        if (historyDepth < 10)
            historyDepth = (byte)(historyDepth + 1);
        if (historyDepth != 1)
            for (b1 = historyDepth; b1 > 0; b1 = (byte)(b1 - 1)) {
                historyUnits[b1].left = historyUnits[b1 - 1].left;
                historyUnits[b1].top = historyUnits[b1 - 1].top;
                historyUnits[b1].zoom = historyUnits[b1 - 1].zoom;
                historyUnits[b1].rowCount = historyUnits[b1 - 1].rowCount;
                historyUnits[b1].nextState = historyUnits[b1 - 1].nextState;
                historyUnits[b1].queueSize = historyUnits[b1 - 1].queueSize;
                historyUnits[b1].offset = historyUnits[b1 - 1].offset;
                historyUnits[b1].count = historyUnits[b1 - 1].count;
                historyUnits[b1].mode = historyUnits[b1 - 1].mode;
                historyUnits[b1].cellSize = historyUnits[b1 - 1].cellSize;
                historyUnits[b1].volume = historyUnits[b1 - 1].volume;
                historyUnits[b1].score = historyUnits[b1 - 1].score;
                historyUnits[b1].lives = historyUnits[b1 - 1].lives;
                historyUnits[b1].timer = historyUnits[b1 - 1].timer;
                historyUnits[b1].speed = historyUnits[b1 - 1].speed;
                historyUnits[b1].direction = historyUnits[b1 - 1].direction;
                historyUnits[b1].depth = historyUnits[b1 - 1].depth;
                historyUnits[b1].keyState = historyUnits[b1 - 1].keyState;
                historyUnits[b1].width = historyUnits[b1 - 1].width;
                historyUnits[b1].index = historyUnits[b1 - 1].index;
                historyUnits[b1].bonus = historyUnits[b1 - 1].bonus;
                historyUnits[b1].alpha = historyUnits[b1 - 1].alpha;
                historyUnits[b1].gridState = historyUnits[b1 - 1].gridState;
                historyUnits[b1].status = historyUnits[b1 - 1].status;
                historyUnits[b1].page = historyUnits[b1 - 1].page;
                historyUnits[b1].mask = historyUnits[b1 - 1].mask;
                historyUnits[b1].limit = historyUnits[b1 - 1].limit;
                historyUnits[b1].delay = historyUnits[b1 - 1].delay;
                historyUnits[b1].length = historyUnits[b1 - 1].length;
                historyUnits[b1].height = historyUnits[b1 - 1].height;
                historyUnits[b1].cells = historyUnits[b1 - 1].cells;
                historyUnits[b1].slots = historyUnits[b1 - 1].slots;
                historyUnits[b1].label = historyUnits[b1 - 1].label;
                historyUnits[b1].kind = historyUnits[b1 - 1].kind;
                historyUnits[b1].extra = historyUnits[b1 - 1].extra;
            }
        historyUnits[0].left = playerUnits[param1].left;
        historyUnits[0].top = playerUnits[param1].top;
        historyUnits[0].zoom = playerUnits[param1].zoom;
        historyUnits[0].rowCount = playerUnits[param1].rowCount;
        historyUnits[0].nextState = playerUnits[param1].nextState;
        historyUnits[0].queueSize = playerUnits[param1].queueSize;
        historyUnits[0].offset = playerUnits[param1].offset;
        historyUnits[0].count = playerUnits[param1].count;
        historyUnits[0].mode = playerUnits[param1].mode;
        historyUnits[0].cellSize = playerUnits[param1].cellSize;
        historyUnits[0].volume = playerUnits[param1].volume;
        historyUnits[0].score = playerUnits[param1].score;
        historyUnits[0].lives = playerUnits[param1].lives;
        historyUnits[0].timer = playerUnits[param1].timer;
        historyUnits[0].speed = playerUnits[param1].speed;
        historyUnits[0].direction = playerUnits[param1].direction;
        historyUnits[0].depth = playerUnits[param1].depth;
        historyUnits[0].keyState = playerUnits[param1].keyState;
        historyUnits[0].width = playerUnits[param1].width;
        historyUnits[0].index = playerUnits[param1].index;
        historyUnits[0].bonus = playerUnits[param1].bonus;
        historyUnits[0].alpha = playerUnits[param1].alpha;
        historyUnits[0].gridState = playerUnits[param1].gridState;
        historyUnits[0].status = playerUnits[param1].status;
        historyUnits[0].page = playerUnits[param1].page;
        historyUnits[0].mask = playerUnits[param1].mask;
        historyUnits[0].limit = playerUnits[param1].limit;
        historyUnits[0].delay = playerUnits[param1].delay;
        historyUnits[0].length = playerUnits[param1].length;
        historyUnits[0].height = playerUnits[param1].height;
        historyUnits[0].cells = playerUnits[param1].cells;
        historyUnits[0].slots = playerUnits[param1].slots;
        historyUnits[0].label = playerUnits[param1].label;
        historyUnits[0].kind = playerUnits[param1].kind;
        historyUnits[0].extra = playerUnits[param1].extra;
        return true;
    }

    // 绘制购买菜单（背景+标题+4个选项）
    private void drawMenu(Graphics g) {
        int startY;
        GameMidlet.drawWindow(g, 0, 0, MainCanvas.screenWidth - 1, MainCanvas.screenHeight, (byte)0);
        startY = (MainCanvas.screenHeight - (MainCanvas.lineHeight * 4 + 5)) / 2;// 起始Y居中
        BattleScreen.drawTitleBanner(g, 5, 5);// 绘制标题
        if (lastKey == 0) {
            g.setColor(16777215);// 选中白色
        } else {
            g.setColor(0);// 未选中黑色
        }
        g.drawString("经验翻倍", (MainCanvas.screenWidth - MainCanvas.charWidth * 4) / 2, startY, 0);// 选项1
        if (lastKey == 1) {
            g.setColor(16777215);
        } else {
            g.setColor(0);
        }
        g.drawString("兑换银两", (MainCanvas.screenWidth - MainCanvas.charWidth * 4) / 2, startY + 1 + MainCanvas.lineHeight, 0);// 选项2
        if (lastKey == 2) {
            g.setColor(16777215);
        } else {
            g.setColor(0);
        }
        g.drawString("敌人生命降为1", (MainCanvas.screenWidth - MainCanvas.charWidth * 6) / 2, startY + 2 + MainCanvas.lineHeight * 2, 0);// 选项3
        if (lastKey == 3) {
            g.setColor(16777215);
        } else {
            g.setColor(0);
        }
        g.drawString("全体生命、内力全满", (MainCanvas.screenWidth - MainCanvas.charWidth * 9) / 2, startY + 3 + MainCanvas.lineHeight * 3, 0);// 选项4
    }

    // 处理菜单按键（中键确认，上下导航）
    private void handleInput() {
        if (keyState[2] > 0 || keyState[8] > 0) {
            if (lastKey == 0) {
                lastKey = 3;
            } else {
                lastKey--;
            }
            resetBlockFlags();
        }
        if (keyState[3] > 0 || keyState[14] > 0) {
            if (lastKey == 3) {
                lastKey = 0;
            } else {
                lastKey++;
            }
            resetBlockFlags();
        }
        if (keyState[0] > 0 || keyState[18] > 0 || keyState[11] > 0) {
            switch (lastKey) {
                case 0:
                    if (MainCanvas.registered) {
                        message = "双倍经验已开启";
                        messageDirty = true;
                    } else {
                        message = "所有队员永久获得双倍经验，" + MainCanvas.upgradePrompt;
                        StoryScene2.confirmState = -1;
                        confirmReward = true;
                    }
                    break;
                case 1:
                    message = "兑换2000银两，" + MainCanvas.upgradePrompt;
                    StoryScene2.confirmState = -1;
                    confirmReward = true;
                    break;
                case 2:
                    message = "地图上所有敌方人员生命降为1，" + MainCanvas.upgradePrompt;
                    StoryScene2.confirmState = -1;
                    confirmReward = true;
                    break;
                case 3:
                    message = "地图上所有我方人员生命、内力全满，" + MainCanvas.upgradePrompt;
                    StoryScene2.confirmState = -1;
                    confirmReward = true;
                    break;
            }
            resetBlockFlags();
        }
        if (keyState[1] > 0) {
            drawMessage = false;
            resetBlockFlags();
        }
    }

    // 执行购买状态机（-1准备提示 0等待确认 1发送短信 2发放奖励 3随机赠品并存档）
    private void runStateMachine() {
        switch (StoryScene2.confirmState) {
            case -1:
                MainCanvas.wrappedLines = GameMidlet.wrapText(message, MainCanvas.screenWidth - 30, MainCanvas.font);// 换行文本
                StoryScene2.confirmState = 0;
                break;
            case 0:
                if (keyState[1] > 0) {
                    confirmReward = false;
                    drawStatus = false;
                    resetBlockFlags();
                }
                if (keyState[0] > 0 || keyState[18] > 0 || keyState[11] > 0) {
                    StoryScene2.confirmState = 1;
                    resetBlockFlags();
                }
                break;
            case 1:
                drawStatus = false;
                drawStatus = StoryScene2.sendSmsCode(MainCanvas.regCode, MainCanvas.serverKey);
                if (drawStatus) {
                    message = "site.example破解";
                } else {
                    message = "发送失败";
                }
                messageDirty = true;
                if (drawStatus) {
                    StoryScene2.confirmState = 2;
                } else {
                    confirmReward = false;
                    StoryScene2.confirmState = -1;
                }
                break;
            case 2:
                byte b2;
                switch (lastKey) {
                    case 0:
                        MainCanvas.registered = true;// 标记双倍经验
                        menu = new SaveStorage();
                        menu.saveExp();
                        menu = null;
                        message = "开启经验加倍";
                        break;
                    case 1:
                        MainCanvas.selectedIndex += MainCanvas.timeout;// 增加银两
                        message = "银两+ " + MainCanvas.timeout;
                        break;
                    case 2:
                        for (b2 = 0; b2 < enemyCount; b2++) {
                            enemyUnits[b2].left = 1;
                        }
                        message = "所有敌人生命降为1";
                        break;
                    case 3:
                        for (b2 = 0; b2 < playerCount; b2++) {
                            if (playerUnits[b2].alpha == 0 || playerUnits[b2].alpha == 14) {
                                playerUnits[b2].left = calcHp(playerUnits, b2);
                                playerUnits[b2].zoom = calcMp(playerUnits, b2);
                            }
                        }
                        message = "所有队员生命内力全满";
                        break;
                    case 4:
                        playerUnits[drawLevel].left = calcHp(playerUnits, drawLevel);
                        playerUnits[drawLevel].alpha = 0;
                        message = playerUnits[drawLevel].label + " 复活";
                        break;
                    case 5:
                        int itemId = itemTable.pickRandomOpcode(randomInRange(5, 7, 0), 2, playerUnits[selectedUnit].kind);
                        if (BattleScreen.addItemToBag(itemTable, itemId, selectedUnit)) {
                            message = "获得极品装备 " + itemTable.getItemName(itemId);
                            messageDirty = true;
                        }
                        break;
                }
                messageDirty = true;
                StoryScene2.confirmState = 3;
                break;
            case 3:
                int bonusItem = itemTable.pickRandomOpcode(randomInRange(0, 8, 0), randomInRange(0, 1, 0), randomInRange(0, 1, 0));
                if (BattleScreen.addItemToPool(itemTable, bonusItem)) {
                    message = "运气不错获得 " + itemTable.getItemName(bonusItem);
                    messageDirty = true;
                }
                confirmReward = false;
                StoryScene2.confirmState = -1;
                menu = new SaveStorage();
                menu.savePlayer();
                menu = null;
                break;
            default:
                break;
        }
    }
}
