import javax.microedition.lcdui.Image;

public class BattleScreen2 implements Screen {
    static MainCanvas mainCanvas;
    byte prevX;
    byte prevY;
    byte menuIndex;
    public byte actionIndex;
    public byte actionState;
    public byte stepY;
    public byte actionPhase;
    int offsetY;
    int offsetX;
    byte menuRow;
    byte hoverCol;
    byte actionCode;
    public static byte[][] occupancy;
    public byte[][] reachable;
    byte[] keyState;
    byte selectedUnit;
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
    SkillData battleStateRef;
    byte animTicks;
    int attackPower;
    int attackRoll;
    int confirmSel;
    int armor;
    int counterDamage;
    boolean criticalHit;
    byte counterA;
    byte counterB;
    byte counterC;
    byte counterE;
    byte counterF;
    byte counterD;
    byte counterG;
    byte counterH;

    private byte dialogMode;
    private boolean autoBattle;
    private byte lastKey;
    private boolean drawOverlay;

    public static BoardData[] enemyUnits;
    public static byte playerCount;
    public static byte enemyCount;
    public static byte cursorCol;
    public static byte cursorRow;
    public static byte mapCols;
    public static byte mapRows;
    String message;
    boolean messageDirty;
    boolean allUnitsDone;
    byte animFrame = 0;
    int comboPower = 0;
    private boolean busy;
    boolean allUnitsReady;
    private boolean actionDone;
    public static boolean running;
    private boolean dialogShown = false;
    boolean allUnitsDone2;
    private boolean drawMessage;
    private boolean drawStatus;
    private byte dialogUnit;

    void updateUnits(BoardData[] units, byte count) {
        for (byte b1 = 0; b1 < count; b1++) {
            if (turnCount % 2 == 0) {
                switch (units[b1].alpha) {
                    case 0:
                        if (((cursorRow != units[b1].mask) || (cursorCol != units[b1].limit))
                                || (((keyState[18] <= 0) && (keyState[11] <= 0))
                                || (selectedUnit != -1))) {

                        } else {
                            units[b1].alpha = 1;
                            hoverCol = 0;
                            menuRow = 0;
                            units[b1].gridState = 0;
                            selectedUnit = b1;
                            computeReachable(selectedUnit, units);
                            inMoveMode = false;
                            resetBlockFlags();
                            cursorVisible = false;
                        }
                        break;
                    case 1:
                        switch (units[b1].gridState) {
                            case 0:
                                if ((busyA == 0) && (busyB == 0) && (busyC == 0) && (burnTurns == 0)) {
                                    cursorVisible = false;
                                    if (keyState[1] > 0) {
                                        if (!inMoveMode) {
                                            units[b1].alpha = 0;
                                            selectedUnit = -1;
                                            cursorVisible = true;
                                        } else {
                                            units[b1].alpha = 1;
                                            inMoveMode = false;
                                            cursorVisible = true;
                                            if (prevX != units[b1].mask || prevY != units[b1].limit) {
                                                occupancy[prevX][prevY] = occupancy[units[b1].mask][units[b1].limit];
                                                occupancy[units[b1].mask][units[b1].limit] = -1;
                                                storeMoveDelta(prevX, prevY, units[b1].mask, units[b1].limit);
                                                units[b1].mask = prevX;
                                                units[b1].limit = prevY;
                                                units[b1].depth = menuIndex;
                                            }
                                            computeReachable(b1, units);
                                        }
                                        resetBlockFlags();
                                    }
                                    if (!inMoveMode) {
                                        if ((keyState[2] > 0) || (keyState[8] > 0)) {
                                            if (menuRow == 0) {
                                                if (hoverCol == 0) {
                                                    menuRow = 4;
                                                    hoverCol = 4;
                                                } else {
                                                    hoverCol--;
                                                }
                                            } else {
                                                menuRow--;
                                            }
                                            resetBlockFlags();
                                        }
                                        if ((keyState[3] > 0) || (keyState[14] > 0)) {
                                            if (menuRow == 4) {
                                                if (hoverCol == 4) {
                                                    menuRow = 0;
                                                    hoverCol = 0;
                                                } else {
                                                    hoverCol++;
                                                }
                                            } else {
                                                menuRow++;
                                            }
                                            resetBlockFlags();
                                        }
                                    } else {
                                        if ((keyState[2] > 0) || (keyState[8] > 0)) {
                                            if (menuRow == 1) {
                                                if (hoverCol == 0) {
                                                    menuRow = 4;
                                                    hoverCol = 4;
                                                } else {
                                                    hoverCol--;
                                                }
                                            } else {
                                                menuRow--;
                                            }
                                            resetBlockFlags();
                                        }
                                        if ((keyState[3] > 0) || (keyState[14] > 0)) {
                                            if (menuRow == 4) {
                                                if (hoverCol == 4) {
                                                    menuRow = 1;
                                                    hoverCol = 0;
                                                } else {
                                                    hoverCol++;
                                                }
                                            } else {
                                                menuRow++;
                                            }
                                            resetBlockFlags();
                                        }
                                    }
                                    if (((keyState[18] > 0) || (keyState[0] > 0)) || (keyState[11] > 0)) {
                                        switch (menuRow + hoverCol) {
                                            case 0://移动
                                                prevX = units[b1].mask;
                                                prevY = units[b1].limit;
                                                menuIndex = units[b1].depth;
                                                units[b1].alpha = 3;
                                                actionCode = 0;
                                                menuRow = 0;
                                                actionPhase = 0;
                                                actionState = 0;
                                                stepY = 0;
                                                actionIndex = 0;
                                                offsetX = 0;
                                                offsetY = 0;
                                                break;
                                            case 1://攻击
                                                units[b1].alpha = 5;
                                                busy = false;
                                                markReachable(b1, (byte) 0, units);
                                                comboPower = 0;
                                                break;
                                            case 2://技能
                                                units[b1].alpha = 4;
                                                busy = true;
                                                menuRow = 0;
                                                actionCode = 0;
                                                comboPower = 0;
                                                break;
                                            case 3:
                                                mainCanvas.level = 4;
                                                running = false;
                                                mainCanvas.pendingCommand = 11;
                                                BattleMenu.cursorIndex2 = b1;
                                                break;
                                            case 4:
                                                actionCode = 0;
                                                units[b1].gridState = 1;
                                                break;
                                            case 5:
                                                actionCode = 0;
                                                units[b1].gridState = 1;
                                                break;
                                            case 6:
                                                BattleMenu.cursorIndex2 = b1;
                                                mainCanvas.level = 9;
                                                running = false;
                                                mainCanvas.pendingCommand = 11;
                                                BattleMenu.cursorIndex2 = b1;
                                                break;
                                            case 7://待命
                                                units[b1].alpha = 14;
                                                selectedUnit = -1;
                                                cursorVisible = true;
                                                break;
                                            case 8:
                                                dialogUnit = b1;
                                                message = new StringBuffer().
                                                        append("随机获得一件 ").append(units[b1].label).
                                                        append(" 专用极品装备，").append(MainCanvas.upgradePrompt).toString();
                                                StoryScene2.confirmState = -1;
                                                drawOverlay = true;
                                                lastKey = 5;
                                                break;
                                        }
                                        resetBlockFlags();
                                    }
                                }
                                break;
                            case 1:
                                if ((keyState[2] > 0) || (keyState[8] > 0) || (keyState[3] > 0) || (keyState[14] > 0)) {
                                    if (actionCode == 0) {
                                        actionCode = 1;
                                    } else {
                                        actionCode = 0;
                                    }
                                    resetBlockFlags();
                                }
                                if (((keyState[18] > 0) || (keyState[0] > 0)) || (keyState[11] > 0)) {
                                    switch (menuRow + hoverCol) {
                                        case 4:
                                            if (actionCode == 0) {
                                                mainCanvas.level = 5;
                                                running = false;
                                                mainCanvas.pendingCommand = 11;
                                            } else {
                                                mainCanvas.level = 6;
                                                running = false;
                                                mainCanvas.pendingCommand = 11;
                                            }
                                            break;
                                        case 5:
                                            if (actionCode == 0) {
                                                mainCanvas.level = 7;
                                                running = false;
                                                mainCanvas.pendingCommand = 11;
                                            } else {
                                                mainCanvas.level = 8;
                                                running = false;
                                                mainCanvas.pendingCommand = 11;
                                            }
                                    }
                                    BattleMenu.cursorIndex2 = b1;
                                    resetBlockFlags();
                                }
                                if (keyState[1] > 0) {
                                    units[b1].gridState = 0;
                                    resetBlockFlags();
                                }
                                break;
                        }
                        break;
                    case 2:
                        if (keyState[1] > 0) {
                            units[b1].alpha = 0;
                            selectedUnit = -1;
                            resetBlockFlags();
                        }
                        if (((keyState[18] > 0) || (keyState[11] > 0))) {
                            if ((reachable[cursorRow][cursorCol] == 1) && ((occupancy[cursorRow][cursorCol] < 0) || ((units[b1].mask == cursorRow) && (units[b1].limit == cursorCol)))) {
                                units[b1].alpha = 3;
                                occupancy[cursorRow][cursorCol] = occupancy[units[b1].mask][units[b1].limit];
                                if ((units[b1].mask != cursorRow) || (units[b1].limit != cursorCol)) {
                                    occupancy[units[b1].mask][units[b1].limit] = -1;
                                }
                                prevX = units[b1].mask;
                                prevY = units[b1].limit;
                            }
                            resetBlockFlags();
                        }
                        break;
                    case 3:
                        if (keyState[1] > 0) {
                            units[b1].alpha = 1;
                            inMoveMode = false;
                            units[b1].mask = prevX;
                            units[b1].limit = prevY;
                            units[b1].depth = menuIndex;
                            resetBlockFlags();
                        }
                        // first press turns the unit, further presses step one cell
                        if ((keyState[2] > 0) || (keyState[8] > 0)) {
                            if (units[b1].depth != 0 && busyA == 0 && burnTurns == 0 && busyC == 0 && busyB == 0) {
                                units[b1].depth = 0;
                            } else if ((reachable[units[b1].mask][units[b1].limit - 1] != -1) && (busyA < 1) && (burnTurns == 0) && (busyC == 0) && (busyB == 0)) {
                                busyA++;
                            }
                        } else if ((keyState[3] > 0) || (keyState[14] > 0)) {
                            if (units[b1].depth != 2 && busyA == 0 && burnTurns == 0 && busyC == 0 && busyB == 0) {
                                units[b1].depth = 2;
                            } else if ((reachable[units[b1].mask][units[b1].limit + 1] != -1) && (busyB < 1) && (burnTurns == 0) && (busyA == 0) && (busyC == 0)) {
                                busyB++;
                            }
                        } else if ((keyState[4] > 0) || (keyState[10] > 0)) {
                            if (units[b1].depth != 3 && busyA == 0 && burnTurns == 0 && busyC == 0 && busyB == 0) {
                                units[b1].depth = 3;
                            } else if ((reachable[units[b1].mask - 1][units[b1].limit] != -1) && (busyC < 1) && (burnTurns == 0) && (busyA == 0) && (busyB == 0)) {
                                busyC++;
                            }
                        } else if ((keyState[5] > 0) || (keyState[12] > 0)) {
                            if (units[b1].depth != 1 && busyA == 0 && burnTurns == 0 && busyC == 0 && busyB == 0) {
                                units[b1].depth = 1;
                            } else if ((reachable[units[b1].mask + 1][units[b1].limit] != -1) && (burnTurns < 1) && (busyC == 0) && (busyB == 0) && (busyA == 0)) {
                                burnTurns++;
                            }
                        }
                        if (((((busyB == 0) && (burnTurns == 0)) && (busyC == 0)) && (busyA > 0)) && (actionIndex < 4)) {
                            offsetX -= 4;
                            actionIndex++;
                        } else if (((((busyB == 0) && (burnTurns == 0)) && (busyC == 0)) && (busyA > 0)) && (actionIndex >= 4)) {
                            actionIndex = 0;
                            units[b1].limit--;
                            busyA--;
                            offsetX = 0;
                        }

                        if (((((busyA == 0) && (burnTurns == 0)) && (busyC == 0)) && (busyB > 0)) && (actionState < 4)) {
                            offsetX += 4;
                            actionState++;
                        } else if (((((busyA == 0) && (burnTurns == 0)) && (busyC == 0)) && (busyB > 0)) && (actionState >= 4)) {
                            actionState = 0;
                            units[b1].limit++;
                            busyB--;
                            offsetX = 0;
                        }

                        if (((((busyA == 0) && (busyB == 0)) && (busyC == 0)) && (burnTurns > 0)) && (stepY < 4)) {
                            offsetY += 4;
                            stepY++;
                        } else if (((((busyA == 0) && (busyB == 0)) && (busyC == 0)) && (burnTurns > 0)) && (stepY >= 4)) {
                            stepY = 0;
                            units[b1].mask++;
                            burnTurns--;
                            offsetY = 0;
                        }

                        if (((((busyA == 0) && (busyB == 0)) && (burnTurns == 0)) && (busyC > 0)) && (actionPhase < 4)) {
                            offsetY -= 4;
                            actionPhase++;
                        } else if (((((busyA == 0) && (busyB == 0)) && (burnTurns == 0)) && (busyC > 0)) && (actionPhase >= 4)) {
                            actionPhase = 0;
                            units[b1].mask--;
                            busyC--;
                            offsetY = 0;
                        }

                        if (((((busyA == 0) && (busyB == 0)) && (burnTurns == 0)) && (busyC == 0)) && (((keyState[18] > 0) || (keyState[0] > 0)) || (keyState[11] > 0))) {
                            //格子为空或为自身所在
                            if ((occupancy[units[b1].mask][units[b1].limit] == -1) || (occupancy[units[b1].mask][units[b1].limit] == b1)) {
                                units[b1].alpha = 1;
                                inMoveMode = true;
                                menuRow = 1;
                                if (occupancy[units[b1].mask][units[b1].limit] != b1) {
                                    occupancy[units[b1].mask][units[b1].limit] = occupancy[prevX][prevY];
                                    occupancy[prevX][prevY] = -1;
                                }
                                storeMoveDelta(units[b1].mask, units[b1].limit, prevX, prevY);
                                cursorVisible = true;
                                resetBlockFlags();
                            }
                        }
                        break;
                    case 4://技能
                        if (keyState[1] > 0) {
                            units[b1].alpha = 1;
                            menuRow = 1;
                            computeReachable(b1, units);
                            resetBlockFlags();
                        } else if ((keyState[2] > 0) || (keyState[8] > 0)) {
                            if (actionCode == 0) {
                                if (menuRow == 0) {
                                    actionCode = 4;
                                    menuRow = 5;
                                } else {
                                    menuRow--;
                                }
                            } else {
                                actionCode--;
                            }
                            resetBlockFlags();
                        } else if ((keyState[3] > 0) || (keyState[14] > 0)) {
                            if (actionCode == 4) {
                                if (menuRow == 5) {
                                    actionCode = 0;
                                    menuRow = 0;
                                } else {
                                    menuRow++;
                                }
                            } else {
                                actionCode++;
                            }
                            resetBlockFlags();
                        } else if ((keyState[18] > 0) || (keyState[0] > 0) || (keyState[11] > 0)) {
                            if (units[b1].cells[menuRow + actionCode][0] != -1) {
                                if (battleStateRef.getManaCost(units[b1].cells[menuRow + actionCode][0]) * units[b1].cells[menuRow + actionCode][1] <= units[b1].zoom) {
                                    units[b1].alpha = 5;
                                    markReachable(b1, units[b1].cells[menuRow + actionCode][0], units);
                                } else {
                                    messageDirty = true;
                                    message = "内力不足";
                                }
                            }
                            resetBlockFlags();
                        }
                        break;
                    case 5:
                        if (keyState[1] > 0) {
                            if (busy) {
                                units[b1].alpha = 4;
                            } else {
                                units[b1].alpha = 1;
                            }
                            computeReachable(b1, units);
                            resetBlockFlags();
                        } else if ((keyState[2] > 0) || (keyState[8] > 0)) {
                            units[b1].depth = 0;
                            if (busy) {
                                markReachable(b1, units[b1].cells[menuRow + actionCode][0], units);
                            } else {
                                markReachable(b1, (byte) 0, units);
                            }
                            resetBlockFlags();
                        } else if ((keyState[3] > 0) || (keyState[14] > 0)) {
                            units[b1].depth = 2;
                            if (busy) {
                                markReachable(b1, units[b1].cells[menuRow + actionCode][0], units);
                            } else {
                                markReachable(b1, (byte) 0, units);
                            }
                            resetBlockFlags();
                        } else if ((keyState[4] > 0) || (keyState[10] > 0)) {
                            units[b1].depth = 3;
                            if (busy) {
                                markReachable(b1, units[b1].cells[menuRow + actionCode][0], units);
                            } else {
                                markReachable(b1, (byte) 0, units);
                            }
                            resetBlockFlags();
                        } else if ((keyState[5] > 0) || (keyState[12] > 0)) {
                            units[b1].depth = 1;
                            if (busy) {
                                markReachable(b1, units[b1].cells[menuRow + actionCode][0], units);
                            } else {
                                markReachable(b1, (byte) 0, units);
                            }
                            resetBlockFlags();
                        } else if ((keyState[18] > 0) || (keyState[0] > 0) || (keyState[11] > 0)) {

                            if (busy) {
                                if (units[b1].cells[menuRow + actionCode][0] != -1) {
                                    units[b1].alpha = 6;
                                    loadLevel(units[b1].cells[menuRow + actionCode][0]);
                                    units[b1].zoom -= battleStateRef.getManaCost(units[b1].cells[menuRow + actionCode][0]) * units[b1].cells[menuRow + actionCode][1];
                                }
                            } else {
                                if (units[b1].bonus == -1) {
                                    loadLevel((byte) 120);
                                } else if ((itemTable.getOpcodeGroup(units[b1].equipment[units[b1].bonus].itemId) == 3) || (itemTable.getOpcodeGroup(units[b1].equipment[units[b1].bonus].itemId) == 4)) {
                                    loadLevel((byte) 120);
                                } else {
                                    loadLevel((byte) 121);
                                }
                                units[b1].alpha = 6;
                                busy = false;
                            }

                            confirmSel = calcItemBonus(units, b1);
                            if (randomInRange(0, 100, 0) < confirmSel) {
                                actionTimer = -10;
                                criticalHit = true;
                            } else {
                                criticalHit = false;
                            }
                            resetBlockFlags();
                        }
                        break;
                    case 6:
                        if (actionTimer < 0) {
                            actionTimer++;
                            break;
                        }
                        if (actionTimer >= actionDuration) {
                            actionTimer = 0;
                            units[b1].alpha = 7;
                            break;
                        }
                        advanceAnimation();
                        break;
                    case 7:
                        if (actionTimer == 0) {
                            units[b1].finished = false;
                            // skills 37 to 40 heal own units instead of hitting enemies
                            if (busy && units[b1].cells[menuRow + actionCode][0] >= 37 && units[b1].cells[menuRow + actionCode][0] <= 40) {
                                if (units[b1].cells[menuRow + actionCode][0] == 40) {
                                    criticalHit = true;
                                } else {
                                    criticalHit = false;
                                }
                                attackPower = battleStateRef.getHealAmount(units[b1].cells[menuRow + actionCode][0]) * units[b1].cells[menuRow + actionCode][1];
                            } else {
                                if (criticalHit) {
                                    attackPower = calcAttack(units, b1) * 2;
                                } else {
                                    attackPower = calcAttack(units, b1);
                                }
                                if (busy) {
                                    attackPower += battleStateRef.getDamageBonus(units[b1].cells[menuRow + actionCode][0]) * units[b1].cells[menuRow + actionCode][1];
                                }
                                if (busy) {
                                    attackRoll = calcHitRate(units, b1) + battleStateRef.getHitBonus(units[b1].cells[menuRow + actionCode][0]) * units[b1].cells[menuRow + actionCode][1];
                                } else {
                                    attackRoll = calcHitRate(units, b1);
                                }
                            }
                            for (byte b3 = 0; b3 < mapRows; b3++) {
                                for (byte b4 = 0; b4 < mapCols; b4++) {
                                    if (busy && units[b1].cells[menuRow + actionCode][0] >= 37 && units[b1].cells[menuRow + actionCode][0] <= 40) {
                                        if (reachable[b3][b4] == 1 && occupancy[b3][b4] < 30 && occupancy[b3][b4] >= 0
                                                && (units[occupancy[b3][b4]].alpha == 0 || units[occupancy[b3][b4]].alpha == 14)) {
                                            units[occupancy[b3][b4]].savedState = units[occupancy[b3][b4]].alpha;
                                            units[occupancy[b3][b4]].alpha = 25;
                                        }
                                    } else if (reachable[b3][b4] == 1 && occupancy[b3][b4] >= 30 && enemyUnits[occupancy[b3][b4] - 30].alpha == 0) {
                                        enemyUnits[occupancy[b3][b4] - 30].alpha = 20;
                                    }
                                }
                            }
                        }
                        if (actionTimer < 50) {
                            actionTimer++;
                            if (actionTimer > 15 && !units[b1].finished && actionTimer < 44) {
                                actionTimer = 45;
                            }
                            break;
                        }
                        units[b1].alpha = 8;
                        if (units[b1].level <= 10) {
                            comboPower *= 3;
                        }
                        if (MainCanvas.doubleExp) {
                            comboPower *= 2;
                        }
                        if (comboPower > 99) {
                            animTicks = 99;
                        } else {
                            animTicks = (byte) comboPower;
                        }
                        actionDone = false;
                        break;
                    case 8:
                        if (animTicks > 0) {
                            if (animTicks > 5) {
                                animTicks -= 5;
                                units[b1].exp += 5;
                            } else {
                                animTicks--;
                                units[b1].exp++;
                            }
                            if (units[b1].exp >= 100) {
                                actionDone = true;
                                units[b1].exp = 0;
                            }
                            break;
                        }
                        if (animFrame == 0) {
                            for (byte b3 = 0; b3 < imageCount; b3++) {
                                if (effectImages[b3] != null) {
                                    effectImages[b3] = null;
                                }
                            }
                        }
                        if (actionDone) {
                            if (animFrame < 30) {
                                animFrame++;
                                break;
                            }
                            animFrame = 0;
                            units[b1].alpha = 9;
                            actionTimer = 0;
                            counterH = 0;
                            counterG = 0;
                            counterF = 0;
                            counterE = 0;
                            counterD = 0;
                            counterC = 0;
                            counterB = 0;
                            counterA = 0;
                            break;
                        }
                        if (animFrame < 30) {
                            animFrame++;
                            break;
                        }
                        animFrame = 0;
                        units[b1].alpha = 13;
                        break;
                    case 9:
                        if (actionTimer < 90) {
                            actionTimer++;
                        }
                        if (actionTimer >= 60 && (keyState[0] > 0 || keyState[1] > 0 || keyState[18] > 0 || keyState[11] > 0 || actionTimer >= 85)) {
                            units[b1].alpha = 13;
                            resetBlockFlags();
                        }
                        if (actionTimer == 10) {
                            units[b1].level++;
                            rollLevelUpGains(units, b1);
                            units[b1].strength += counterA;
                            units[b1].agility += counterB;
                            units[b1].intellect += counterC;
                            units[b1].stamina += counterE;
                            units[b1].spirit += counterF;
                            units[b1].charm += counterD;
                            units[b1].luck += counterG;
                            units[b1].insight += counterH;
                        }
                        break;
                    case 10:
                        handleItemUse(units, selectedUnit);
                        break;
                    case 11:
                        handleEquip(units, selectedUnit);
                        break;
                    case 12:
                        handleUnequip(units, selectedUnit);
                        break;
                    case 13:
                        finishAction(units, selectedUnit);
                        cursorVisible = true;
                        selectedUnit = -1;
                        break;
                    case 25:
                        if (actionTimer == 1) {
                            if (criticalHit) {
                                attackPower = calcMaxHp(units, b1) * attackPower / 100;
                            }
                            if (units[b1].left + attackPower > calcMaxHp(units, b1)) {
                                units[b1].left = calcMaxHp(units, b1);
                            } else {
                                units[b1].left += attackPower;
                            }
                            comboPower += 10;
                        }
                        if (actionTimer >= 20) {
                            units[b1].alpha = units[b1].savedState;
                        }
                        break;
                }
            } else {
                switch (units[b1].alpha) {
                    case 20:
                        if (actionTimer == 1) {
                            armor = calcDefense(units, b1);
                            counterDamage = calcSkillDamage(units, b1);
                            if (criticalHit) {
                                units[b1].active = true;
                            } else if ((attackRoll - counterDamage) > 0) {
                                if (randomInRange(0, 100, 0) < (attackRoll - counterDamage)) {
                                    units[b1].active = true;
                                } else {
                                    units[b1].active = false;
                                }
                            } else {
                                units[b1].active = false;
                            }
                            if (units[b1].active) {
                                if (attackPower > armor) {
                                    if ((attackPower - armor) > units[b1].left) {
                                        units[b1].left = 0;
                                        units[b1].finished = true;
                                    } else {
                                        units[b1].left -= (attackPower - armor);
                                    }
                                } else {
                                    units[b1].left--;
                                }
                            }
                        }

                        if ((actionTimer < 1) || (actionTimer > 6) || !units[b1].active) {
                            units[b1].tone = 0;
                        } else if (actionTimer % 2 == 1) {
                            units[b1].tone = 1;
                        } else {
                            units[b1].tone = -1;
                        }
                        if (actionTimer >= 20) {
                            if (units[b1].left == 0) {
                                if (actionTimer < 40) {
                                    if (animCounter % 4 < 2) {
                                        units[b1].started = true;
                                    } else {
                                        units[b1].started = false;
                                    }
                                } else if (actionTimer < 50) {
                                    units[b1].started = !units[b1].started;
                                } else if (StoryScene2.battleFlag == 0) {
                                    units[b1].started = true;
                                    units[b1].alpha = 50;
                                    clearOccupancy(b1);
                                } else {
                                    if (!drawOverlay) {
                                        units[b1].alpha = 22;
                                        dialogUnit = b1;
                                        message = new StringBuffer().
                                                append("原地复活 ").append(units[b1].label).
                                                append(MainCanvas.upgradePrompt).toString();
                                        StoryScene2.confirmState = -1;
                                        drawOverlay = true;
                                        lastKey = 4;
                                    }
                                }
                            } else {
                                units[b1].started = true;
                                units[b1].alpha = 21;
                                units[b1].gridState = 0;
                            }
                        }
                        break;
                    case 21:
                        switch (units[b1].gridState) {
                            case 0:
                                wearWeapon(units, b1);
                                units[b1].gridState = 1;
                                break;
                            case 1:
                                wearArmor(units, b1);
                                units[b1].gridState = 2;
                                break;
                            case 2:
                                wearAccessory(units, b1);
                                units[b1].gridState = 0;
                                units[b1].alpha = 0;
                                break;
                        }
                        break;
                    case 22:
                        if (drawStatus) {
                            units[b1].started = true;
                            units[b1].alpha = 21;
                            units[b1].gridState = 0;
                        } else {
                            units[b1].started = true;
                            units[b1].alpha = 50;
                            clearOccupancy(b1);
                        }
                        break;
                }
            }
        }
        if (turnCount % 2 == 0) {
            allUnitsDone = true;
            allUnitsDone2 = true;
            for (byte b1 = 0; b1 < playerCount; b1++) {
                if (units[b1].alpha != 14//待命
                        && units[b1].alpha != 50
                        && units[b1].alpha != 99) {
                    allUnitsDone = false;
                }
                if (units[b1].alpha != 50) {
                    allUnitsDone2 = false;
                }
            }
            allUnitsReady = true;
            for (byte b2 = 0; b2 < enemyCount; b2++) {
                if (enemyUnits[b2].alpha != 50) {
                    allUnitsReady = false;
                }
            }
            if (selectedUnit != -1) {
                allUnitsReady = false;
            }
            if (autoBattle) {
                allUnitsDone2 = true;
            }
            if (allUnitsDone) {
                turnCount++;
                if (turnCount % 2 == 1) {
                    message = new StringBuffer().append("敌方第 ").append(turnCount / 2 + 1).append(" 回合").toString();
                } else {
                    message = new StringBuffer().append("我方第 ").append(turnCount / 2 + 1).append(" 回合").toString();
                }
                messageDirty = true;
                allUnitsDone = false;
                for (byte b3 = 0; b3 < playerCount; b3++) {
                    if (units[b3].alpha == 14) {//待命
                        units[b3].alpha = 0;
                    }
                }
            }
        }
        if ((keyState[0] > 0) && (selectedUnit == -1)
                && burnTurns == 0 && busyA == 0 && busyC == 0 && busyB == 0) {
            dialogShown = true;
            dialogMode = 0;
            resetBlockFlags();
        }
        if ((keyState[1] > 0) && (selectedUnit == -1)
                && burnTurns == 0 && busyA == 0 && busyC == 0 && busyB == 0) {
            drawMessage = true;
            lastKey = 0;
            resetBlockFlags();
        }
    }
}
