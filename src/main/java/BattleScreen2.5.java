import java.util.Vector;
import javax.microedition.lcdui.Image;

public class BattleScreen2 implements Screen {

    public static final byte MAX_ENEMY_COUNT = 30;    //敌人最大数量
    public static final int COMBO_LEVEL1 = 40;
    public static final int COMBO_LEVEL2 = 20;
    public static final int COMBO_LEVEL3 = 5;
    public static final int COMBO_LEVEL4 = 2;
    public static final byte MOVE_UP = 0;        //上
    public static final byte MOVE_LEFT = 1;        //左
    public static final byte MOVE_RIGHT = 2;        //右
    public static final byte MOVE_DOWN = 3;        //下
    public static final byte MOVE_HIDE = 50;        //消失

    public static byte enemyCount;
    public static BoardData[] playerUnits;
    public static byte cursorCol;//光标纵坐标
    public static byte cursorRow;//光标横坐标
    public static byte cursorRow2;
    public static byte mapCols;
    public static byte mapRows;
    byte prevX;
    byte prevY;
    public byte actionIndex;
    public byte actionState;
    public byte stepY;
    public byte actionPhase;
    int offsetY;
    int offsetX;
    byte menuRow;
    byte actionCode;
    byte actionArg;
    public static byte[][] occupancy;
    public byte[][] reachable;
    byte[] keyState;
    byte selectedUnit;					//当前行动角色序号
    public static int turnCount;
    byte animCounter;
    byte busyA;
    byte busyB;
    byte busyC;
    byte burnTurns;
    boolean inMoveMode;
    boolean cursorVisible;
    byte actionTimer;
    byte actionDuration;
    byte imageCount;
    Image[] effectImages;
    ItemTable itemTable;
    BattleState battleStateRef;
    int attackPower;
    int attackRoll;
    int confirmSel;
    int armor;
    int counterDamage;
    boolean criticalHit;
    String message;
    boolean messageDirty;
    boolean infoCentered;
    byte lastTargetX;
    byte lastTargetY;
    public static int effectSlot;
    public static int fontHeight;
    boolean allUnitsDone;
    int bestCost;
    int pathCost;
    public byte bestDepth;
    public byte moveDirY;
    public Vector bestPath;
    public Vector currentPath;
    boolean pathFound;
    int dirX;
    int dirY;
    private boolean busy;
    boolean allUnitsReady;
    private byte animPhase;
    int comboPower = 0;

    void processUnits(BoardData[] units, BoardData[] enemies, byte unitCount) {
        for (byte i = 0; i < unitCount; i++) {
            if (turnCount % 2 == 1) {
                // 敌方回合
                switch (units[i].alpha) {
                    case -2:
                        if (busyA == 0 && burnTurns == 0 && busyB == 0 && busyC == 0) {
                            if (hasTargetInRange(i, 7)) {
                                engageTargets(i, units, enemies);
                            }
                            units[i].alpha = 1;
                            lastTargetY = 0;
                            lastTargetX = 0;
                        }
                        break;

                    case 0:
                        if (selectedUnit == -1 && busyA == 0 && busyB == 0 && busyC == 0 && burnTurns == 0) {
                            selectedUnit = (byte) (i + MAX_ENEMY_COUNT);
                            if (hasTargetInRange(i, 7)) {
                                computeReachable(i, units);
                                if (units[i].mask != cursorRow || units[i].limit != cursorCol) {
                                    storeMoveDelta(units[i].mask, units[i].limit, cursorRow, cursorCol);
                                }
                                units[i].alpha = -2;
                            } else {
                                units[i].alpha = 14;
                                selectedUnit = -1;
                            }
                        }
                        break;

                    case 1:
                        // 计算路径并开始移动
                        if (busyA == 0 && burnTurns == 0 && busyB == 0 && busyC == 0) {
                            planPath(units, i);
                            units[i].alpha = 2;

                            occupancy[cursorRow][cursorCol] = occupancy[units[i].mask][units[i].limit];
                            if ((units[i].mask != cursorRow) || (units[i].limit != cursorCol)) {
                                occupancy[units[i].mask][units[i].limit] = -1;
                            }

                            dirY = 0;
                            dirX = 0;
                            prevX = units[i].mask;
                            prevY = units[i].limit;
                            units[i].mask = cursorRow;
                            units[i].limit = cursorCol;

                            actionPhase = 0;
                            actionState = 0;
                            stepY = 0;
                            actionIndex = 0;
                            offsetX = 0;
                            offsetY = 0;
                            bestDepth = 0;
                        }
                        break;

                    case 2:
                        // 沿路径逐格移动
                        if (dirX == 0 && dirY == 0) {
                            if (bestDepth < bestPath.size() && (units[i].mask != prevX || units[i].limit != prevY)) {
                                switch (Integer.parseInt(bestPath.elementAt(bestDepth).toString())) {
                                    case MOVE_UP:
                                        units[i].depth = 0;
                                        --dirX;
                                        break;
                                    case MOVE_LEFT:
                                        units[i].depth = 1;
                                        ++dirY;
                                        break;
                                    case MOVE_RIGHT:
                                        units[i].depth = 2;
                                        ++dirX;
                                        break;
                                    case MOVE_DOWN:
                                        units[i].depth = 3;
                                        --dirY;
                                        break;
                                    default:
                                        break;
                                }
                                bestDepth++;
                            } else {
                                if (units[i].paused) {
                                    units[i].alpha = 5;
                                } else {
                                    units[i].alpha = 14;
                                    selectedUnit = -1;
                                }
                                if (bestPath != null) {
                                    bestPath.removeAllElements();
                                }
                            }
                        }
                        // 每格分4步移动
                        if (dirX > 0) {
                            if (actionState < 4) {
                                offsetX += 4;
                                actionState++;
                            } else {
                                actionState = 0;
                                dirX--;
                            }
                        } else if (dirY > 0) {
                            if (stepY < 4) {
                                offsetY += 4;
                                stepY++;
                            } else {
                                stepY = 0;
                                dirY--;
                            }
                        } else if (dirX < 0) {
                            if (actionIndex < 4) {
                                offsetX -= 4;
                                actionIndex++;
                            } else {
                                actionIndex = 0;
                                dirX++;
                            }
                        } else if (dirY < 0) {
                            if (actionPhase < 4) {
                                offsetY -= 4;
                                actionPhase++;
                            } else {
                                actionPhase = 0;
                                dirY++;
                            }
                        }
                        break;

                    case 5:
                        // 选择技能并准备攻击，120/121 表示不使用技能
                        animPhase = chooseTarget(units, i);
                        if (animPhase != 120 && animPhase != 121) {
                            units[i].zoom -= battleStateRef.getSkillLevel(units[i].cells[animPhase][0]) * units[i].cells[animPhase][1];
                            if (units[i].zoom < 0) {
                                units[i].zoom = 0;
                            }
                        }

                        units[i].depth = units[i].rank;
                        if (animPhase != 120 && animPhase != 121) {
                            markReachable(i, units[i].cells[animPhase][0], units);
                            loadLevel(units[i].cells[animPhase][0]);
                            busy = true;
                        } else {
                            markReachable(i, (byte) 0, units);
                            loadLevel(animPhase);
                            busy = false;
                        }
                        units[i].alpha = 6;

                        confirmSel = calcItemBonus(units, i);
                        if (randomInRange(0, 100, 0) < confirmSel) {
                            actionTimer = -10;
                            criticalHit = true;
                        } else {
                            criticalHit = false;
                        }
                        break;

                    case 6:
                        // 攻击动画
                        if (actionTimer < 0) {
                            actionTimer++;
                        } else {
                            if (actionTimer >= actionDuration) {
                                actionTimer = 0;
                                units[i].alpha = 7;
                            } else {
                                advanceFrame();
                            }
                        }
                        break;

                    case 7:
                        if (actionTimer == 0) {
                            units[i].finished = false;
                            if (criticalHit)
                                attackPower = calcAttack(units, i) * 2;
                            else
                                attackPower = calcAttack(units, i);

                            if (busy) {
                                attackPower += battleStateRef.getWeightByType(units[i].cells[animPhase][0]) * units[i].cells[animPhase][1];
                            }

                            if (busy) {
                                attackRoll = calcCritDamage(units, i) + battleStateRef.getCategory(units[i].cells[animPhase][0]) * units[i].cells[animPhase][1];
                            } else {
                                attackRoll = calcCritDamage(units, i);
                            }

                            // 攻击范围内待命的对方单位进入受击状态
                            for (byte row = 0; row < mapRows; row++) {
                                for (byte col = 0; col < mapCols; col++) {
                                    if (reachable[row][col] == 1 && occupancy[row][col] >= 0 && occupancy[row][col] < MAX_ENEMY_COUNT) {
                                        if (enemies[occupancy[row][col]].alpha == 0) {
                                            enemies[occupancy[row][col]].alpha = 20;
                                        }
                                    }
                                }
                            }
                        }

                        if (actionTimer < 50) {
                            actionTimer++;
                            if (actionTimer > 15 && !units[i].finished && actionTimer < 44)
                                actionTimer = 45;
                        } else {
                            units[i].alpha = 13;
                        }
                        break;

                    case 13:
                        for (byte m = 0; m < imageCount; m++) {
                            if (effectImages[m] != null)
                                effectImages[m] = null;
                        }

                        wearOtherItem(units, (byte) (selectedUnit - MAX_ENEMY_COUNT));

                        cursorVisible = true;
                        selectedUnit = -1;
                        break;

                    default:
                        break;
                }
            } else {
                // 我方回合
                switch (units[i].alpha) {
                    case 0:
                        if (cursorRow == units[i].mask && cursorCol == units[i].limit && (keyState[18] > 0 || keyState[11] > 0) && selectedUnit == -1) {
                            units[i].alpha = 15;
                            selectedUnit = (byte) (i + MAX_ENEMY_COUNT);
                            computeReachable(i, units);
                            inMoveMode = false;
                            resetBlockFlags();
                            cursorVisible = false;
                            menuRow = 0;
                        }
                        break;

                    case 3:
                        if (keyState[1] > 0) {
                            menuRow = 0;
                            units[i].alpha = 15;
                            resetBlockFlags();
                        }
                        break;

                    case 10:
                        if (keyState[1] > 0) {
                            units[i].alpha = 15;
                            resetBlockFlags();
                        }

                        if (keyState[2] > 0 || keyState[8] > 0) {
                            if (actionCode == 0)
                                actionCode = 11;
                            else
                                actionCode--;
                            resetBlockFlags();
                        }

                        if (keyState[3] > 0 || keyState[14] > 0) {
                            if (actionCode == 11)
                                actionCode = 0;
                            else
                                actionCode++;
                            resetBlockFlags();
                        }
                        break;

                    case 11:
                        if (keyState[1] > 0) {
                            menuRow = 2;
                            units[i].alpha = 15;
                            resetBlockFlags();
                        }

                        if (keyState[2] > 0 || keyState[8] > 0) {
                            if (actionCode == 0) {
                                if (menuRow == 0) {
                                    menuRow = 6;
                                    actionCode = 3;
                                } else {
                                    menuRow--;
                                }
                            } else {
                                actionCode--;
                            }
                            resetBlockFlags();
                        }

                        if (keyState[3] > 0 || keyState[14] > 0) {
                            if (actionCode == 3) {
                                if (menuRow == 6) {
                                    menuRow = 0;
                                    actionCode = 0;
                                } else {
                                    menuRow++;
                                }
                            } else {
                                actionCode++;
                            }
                            resetBlockFlags();
                        }
                        break;

                    case 15:
                        // 单位指令菜单
                        if (keyState[1] > 0) {
                            units[i].alpha = 0;
                            selectedUnit = -1;
                            cursorVisible = true;
                            resetBlockFlags();
                        }

                        if (keyState[2] > 0 || keyState[8] > 0) {
                            if (menuRow > 0)
                                menuRow--;
                            else
                                menuRow = 3;
                            resetBlockFlags();
                        }
                        if (keyState[3] > 0 || keyState[14] > 0) {
                            if (menuRow < 3)
                                menuRow++;
                            else
                                menuRow = 0;
                            resetBlockFlags();
                        }

                        if (keyState[18] > 0 || keyState[0] > 0 || keyState[11] > 0) {
                            switch (menuRow) {
                                case 0:
                                    units[i].alpha = 3;
                                    break;

                                case 1:
                                    units[i].alpha = 10;
                                    actionCode = 0;
                                    break;

                                case 2:
                                    actionCode = 0;
                                    menuRow = 0;
                                    units[i].alpha = 11;
                                    break;

                                case 3:
                                    units[i].alpha = 0;
                                    selectedUnit = -1;
                                    cursorVisible = true;
                                    break;

                                default:
                                    break;
                            }
                            resetBlockFlags();
                        }
                        break;

                    case 20:
                        // 受击判定与连击得分
                        if (actionTimer == 1) {
                            armor = calcDefense(units, i);
                            counterDamage = calcSkillDamage(units, i);

                            if (criticalHit) {
                                units[i].active = true;
                            } else if ((attackRoll - counterDamage) > 0) {
                                if (randomInRange(0, 100, 0) < attackRoll - counterDamage) {
                                    units[i].active = true;
                                } else {
                                    units[i].active = false;
                                }
                            } else {
                                units[i].active = false;
                            }

                            if (units[i].active) {
                                if (attackPower > armor) {
                                    if ((attackPower - armor) > units[i].left) {
                                        units[i].left = 0;
                                        units[i].finished = true;

                                        if (units[i].speed >= playerUnits[selectedUnit].speed) {
                                            comboPower += COMBO_LEVEL1;
                                        } else if (units[i].speed >= playerUnits[selectedUnit].speed - 5) {
                                            comboPower += COMBO_LEVEL2;
                                        } else if (units[i].speed >= playerUnits[selectedUnit].speed - 15) {
                                            comboPower += COMBO_LEVEL3;
                                        } else {
                                            comboPower += COMBO_LEVEL4;
                                        }

                                    } else {
                                        units[i].left -= (attackPower - armor);
                                        if (units[i].speed >= playerUnits[selectedUnit].speed) {
                                            comboPower += 25;
                                        } else if (units[i].speed >= playerUnits[selectedUnit].speed - 5) {
                                            comboPower += 10;
                                        } else if (units[i].speed >= playerUnits[selectedUnit].speed - 15) {
                                            comboPower += COMBO_LEVEL3;
                                        } else {
                                            comboPower += COMBO_LEVEL4;
                                        }
                                    }
                                } else {
                                    units[i].left--;
                                    comboPower += COMBO_LEVEL3;
                                }
                            } else {
                                comboPower += COMBO_LEVEL3;
                            }
                        }

                        // 受击抖动
                        if (actionTimer >= 1 && actionTimer <= 6 && units[i].active) {
                            if ((actionTimer % 2) == 1) {
                                units[i].tone = 1;
                            } else {
                                units[i].tone = -1;
                            }
                        } else {
                            units[i].tone = 0;
                        }

                        if (actionTimer >= 20) {
                            if (units[i].left == 0) {
                                if (actionTimer < 40) {
                                    if (animCounter % 4 < 2)
                                        units[i].started = true;
                                    else
                                        units[i].started = false;
                                } else if (actionTimer < 50) {
                                    units[i].started = !units[i].started;
                                } else {
                                    units[i].started = true;
                                    units[i].alpha = MOVE_HIDE;
                                    clearOccupancy((byte) (i + MAX_ENEMY_COUNT));
                                }
                            } else {
                                units[i].started = true;
                                units[i].alpha = 21;
                                units[i].gridState = 0;
                            }
                        }
                        break;

                    case 21:
                        switch (units[i].gridState) {
                            case 0:
                                wearWeapon(units, i);
                                units[i].gridState = 1;
                                continue;
                            case 1:
                                wearArmor(units, i);
                                units[i].gridState = 2;
                                continue;
                            case 2:
                                wearAccessory(units, i);
                                units[i].gridState = 0;
                                units[i].alpha = 0;
                                continue;
                            default:
                                continue;
                        }

                    default:
                        break;
                }
            }
        }

        // 敌方单位全部行动完毕后切换回合
        if (turnCount % 2 == 1) {
            allUnitsDone = true;
            allUnitsReady = true;
            for (byte i = 0; i < enemyCount; i++) {
                if (units[i].alpha != 14 && units[i].alpha != MOVE_HIDE) {
                    allUnitsDone = false;
                }
                if (units[i].alpha != MOVE_HIDE) {
                    allUnitsReady = false;
                }
            }

            if (allUnitsDone) {
                turnCount++;
                if (turnCount % 2 == 1) {
                    message = "敌方第 " + (turnCount / 2 + 1) + " 回合";
                } else {
                    message = "我方第 " + (turnCount / 2 + 1) + " 回合";
                }
                messageDirty = true;
                allUnitsDone = false;
                for (byte i = 0; i < enemyCount; i++) {
                    if (units[i].alpha == 14) {
                        units[i].alpha = 0;
                    }
                }
            }
        }
    }

    byte chooseTarget(BoardData[] units, byte index) {
        int x = 0;
        byte y = -1;
        byte amn[] = new byte[10];
        byte i;

        if (units[index].zoom > 0) {
            // 随机选择一个可用技能
            for (byte slot = 0; slot < 10; ++slot) {
                if (units[index].cells[slot][0] != -1 && units[index].cells[slot][0] != 37 && units[index].cells[slot][0] != 38 && units[index].cells[slot][0] != 39 && units[index].cells[slot][0] != 40)
                    amn[++y] = slot;
            }

            i = amn[randomInRange(0, y, x)];
        } else {
            if (units[index].bonus == -1) {
                i = 120;
            } else if (itemTable.getOpcodeGroup(units[index].slots[units[index].bonus].itemId) != 3 &&
                    itemTable.getOpcodeGroup(units[index].slots[units[index].bonus].itemId) != 4) {
                i = 121;
            } else {
                i = 120;
            }
        }
        return i;
    }

    private void planPath(BoardData[] units, byte index) {
        if (reachable[cursorRow][cursorCol] == 1 && occupancy[cursorRow][cursorCol] != index) {
            if (!(lastTargetX == cursorCol && lastTargetY == cursorRow2)) {
                lastTargetX = (byte) (cursorRow - 0);
                lastTargetY = (byte) (cursorCol - 0);
                if (bestPath != null)
                    bestPath.removeAllElements();
                if (currentPath != null)
                    currentPath.removeAllElements();
                pathFound = false;
                bestDepth = 100;
                bestCost = 1000;
                for (byte i = MOVE_UP; i <= MOVE_DOWN; i++) {
                    moveDirY = 0;
                    pathCost = 0;

                    searchPath((int) units[index].mask, (int) units[index].limit, (int) units[index].direction, (int) i);
                }
            }
        }
    }

    void handleMenu(BoardData[] units, byte index) {
        switch (units[index].gridState) {
            case 0: {
                // 物品列表
                if (keyState[1] > 0) {
                    units[index].alpha = 1;
                    menuRow = 4;
                    resetBlockFlags();
                }

                if (keyState[2] > 0 || keyState[8] > 0) {
                    if (actionCode == 0) {
                        if (menuRow == 0) {
                            menuRow = 6;
                            actionCode = 3;
                        } else
                            menuRow--;
                    } else
                        actionCode--;
                    resetBlockFlags();
                }

                if (keyState[3] > 0 || keyState[14] > 0) {
                    if (actionCode == 3) {
                        if (menuRow == 6) {
                            menuRow = 0;
                            actionCode = 0;
                        } else
                            menuRow++;
                    } else
                        actionCode++;
                    resetBlockFlags();
                }

                if ((keyState[0] > 0 || keyState[18] > 0 || keyState[11] > 0) && units[index].slots[actionCode + menuRow].itemId != -1) {
                    units[index].gridState = 1;
                    actionArg = 0;
                    resetBlockFlags();
                }
            }
            break;

            case 1: {
                // 物品操作子菜单：使用/装备/卸下、放入行囊、丢弃、返回
                if (keyState[1] > 0) {
                    units[index].gridState = 0;
                    resetBlockFlags();
                }

                if (keyState[2] > 0 || keyState[8] > 0) {
                    if (actionArg == 0)
                        actionArg = 3;
                    else
                        actionArg--;
                    resetBlockFlags();
                }

                if (keyState[3] > 0 || keyState[14] > 0) {
                    if (actionArg == 3)
                        actionArg = 0;
                    else
                        actionArg++;
                    resetBlockFlags();
                }

                if (keyState[0] > 0 || keyState[18] > 0 || keyState[11] > 0) {

                    switch (actionArg) {
                        case 0:
                            if (itemTable.getOpcodeGroup(units[index].slots[actionCode + menuRow].itemId) == 8) {
                                message = "是否使用 " + itemTable.getItemName(units[index].slots[actionCode + menuRow].itemId);
                                units[index].gridState = 2;
                            } else if (units[index].slots[actionCode + menuRow].flags == 2) {
                                message = "是否卸下 " + itemTable.getItemName(units[index].slots[actionCode + menuRow].itemId);
                                units[index].gridState = 2;
                            } else if (units[index].slots[actionCode + menuRow].flags == 0) {
                                message = "是否装备 " + itemTable.getItemName(units[index].slots[actionCode + menuRow].itemId);
                                units[index].gridState = 2;
                            }
                            break;

                        case 1:
                            if (units[index].slots[actionCode + menuRow].flags != 2) {
                                message = itemTable.getItemName(units[index].slots[actionCode + menuRow].itemId) + " 是否放入行囊";
                                units[index].gridState = 2;
                            }
                            break;

                        case 2:
                            if (units[index].slots[actionCode + menuRow].flags != 2) {
                                message = "是否丢弃 " + itemTable.getItemName(units[index].slots[actionCode + menuRow].itemId);
                                units[index].gridState = 2;
                            }
                            break;

                        case 3:
                            units[index].gridState = 0;
                            break;

                        default:
                            break;
                    }

                    resetBlockFlags();
                }
            }
            break;

            case 2: {
                // 确认执行
                if (keyState[0] > 0 || keyState[18] > 0 || keyState[11] > 0) {
                    switch (actionArg) {
                        case 0:
                            if (itemTable.getOpcodeGroup(units[index].slots[actionCode + menuRow].itemId) == 8) {
                                units[index].alpha = 12;
                                units[index].gridState = 0;
                                effectSlot = units[index].slots[actionCode + menuRow].itemId;
                                fontHeight = actionCode + menuRow;
                                units[index].slots[actionCode + menuRow].level--;
                            } else if (units[index].slots[actionCode + menuRow].flags == 2) {
                                useItem(units, index, (byte) (actionCode + menuRow));
                                units[index].gridState = 0;
                            } else if (units[index].slots[actionCode + menuRow].flags == 0) {
                                assignSlot(units, index, (byte) (actionCode + menuRow));
                                units[index].gridState = 0;
                            }
                            break;

                        case 1:
                            if (insertItem(index, (byte) (actionCode + menuRow))) {
                                units[index].gridState = 0;
                                menuRow = 0;
                                actionCode = 0;
                            } else {
                                message = "仓库已满";
                                messageDirty = true;
                                infoCentered = false;
                                units[index].gridState = 1;
                            }
                            break;

                        case 2:
                            removeItem(index, (byte) (actionCode + menuRow));
                            units[index].gridState = 0;
                            menuRow = 0;
                            actionCode = 0;
                            break;

                        default:
                            break;
                    }

                    resetBlockFlags();
                }

                if (keyState[1] > 0) {
                    units[index].gridState = 1;
                    resetBlockFlags();
                }
            }
            break;

            default:
                break;
        }
    }

    boolean useItem(BoardData[] units, byte index, byte slot) {
        if (itemTable.getBranchOffset(units[index].slots[slot].itemId) > 0) {
            units[index].left -= itemTable.getBranchOffset(units[index].slots[slot].itemId);
        }

        if (itemTable.getAllocSize(units[index].slots[slot].itemId) > 0) {
            units[index].zoom -= itemTable.getAllocSize(units[index].slots[slot].itemId);
        }

        if (units[index].left <= 0) {
            units[index].left = 1;
        }

        if (units[index].zoom <= 0) {
            units[index].zoom = 1;
        }

        units[index].slots[slot].flags = 0;

        if (itemTable.getOpcodeGroup(units[index].slots[slot].itemId) == 5)
            units[index].keyState = -1;
        else if (itemTable.getOpcodeGroup(units[index].slots[slot].itemId) == 6)
            units[index].index = -1;
        else if (itemTable.getOpcodeGroup(units[index].slots[slot].itemId) == 7)
            units[index].width = -1;
        else {
            units[index].bonus = -1;
            updateSlotStatus(units, index, units[index].bonus);
        }
        return true;
    }
}
