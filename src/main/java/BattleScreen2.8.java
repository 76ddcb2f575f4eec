import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen2 implements Screen {
    static final int WINDOW_INNER = 20;
    static final int COLOR_WHITE = 16777215;
    static final int COLOR_BLUE = 3429430;
    static final int COLOR_GRAY = 6710886;
    static final int COLOR_BLACK = 0;

    static MainCanvas context;
    static final byte CHARS_2 = 2;
    static final byte CHARS_3 = 3;
    static final byte CHARS_5 = 5;
    static final byte CHARS_8 = 8;

    int offsetY2;
    int offsetX2;
    byte prevX;
    byte prevY;
    public byte actionIndex;
    public byte actionState;
    public byte stepY;
    public byte actionPhase;
    public static int originX;
    public static int originY;
    int offsetY;
    int offsetX;
    public static byte cursorCol;
    public static byte cursorRow;
    public static byte mapRows;
    public static byte mapCols;
    byte menuRow;
    byte hoverCol;
    byte actionCode;
    byte animCounter;
    byte halfViewCols;
    byte colMargin;
    boolean inMoveMode;
    String[] menuLabels;
    String[] commandNames = {"\u884c\u52A8", "\u72B6\u6001", "\u884C\u56CA", "\u8FD4\u56DE"};
    SkillData battleStateRef;
    byte counterA;
    byte counterB;
    byte counterC;
    byte counterE;
    byte counterF;
    byte counterD;
    byte counterG;
    byte counterH;
    boolean hasTip;


    void drawLevelInfo(Graphics g, BoardData[] board, byte idx) {
        int infoWidth = 10 * MainCanvas.charWidth + 20;
        int infoHeight = 5 * MainCanvas.lineHeight + 22 + 4;
        int wx = (MainCanvas.screenWidth - infoWidth) / 2;
        int wy = (MainCanvas.screenHeight - infoHeight) / 2;
        GameMidlet.drawWindow(g, wx, wy, infoWidth, infoHeight, (byte) 0);

        String title = "\u7B49\u7EA7 " + (board[idx].speed - 1) + " - \u7B49\u7EA7 " + board[idx].speed;
        int titleOffset = (MainCanvas.screenWidth - MainCanvas.font.stringWidth(title)) / 2;
        g.setColor(COLOR_BLUE);
        g.drawString(title, titleOffset + 2, wy + 2 + 10, Graphics.TOP | Graphics.LEFT);
        g.setColor(COLOR_WHITE);
        g.drawString(title, titleOffset, wy + 10, Graphics.TOP | Graphics.LEFT);

        g.setColor(COLOR_BLUE);
        g.drawString("\u751F\u547D", wx + 10, wy + 10 + (MainCanvas.lineHeight + 1) + 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u5185\u529B", wx + 10 + CHARS_5 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) + 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u529B\u9053", wx + 10, wy + 10 + (MainCanvas.lineHeight + 1) * 2 + 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u4F53\u683C", wx + 10 + CHARS_5 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 2 + 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u8EAB\u6CD5", wx + 10, wy + 10 + (MainCanvas.lineHeight + 1) * 3 + 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u6167\u6839", wx + 10 + CHARS_5 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 3 + 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u4FEE\u70BC", wx + 10, wy + 10 + (MainCanvas.lineHeight + 1) * 4 + 4, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u8F7B\u529F", wx + 10 + CHARS_5 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 4 + 4, Graphics.TOP | Graphics.LEFT);

        GameMidlet.drawDigits(g, wx + 15 + CHARS_2 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) + 6, calcHp(board, idx));
        GameMidlet.drawDigits(g, wx + 15 + CHARS_5 * MainCanvas.charWidth + CHARS_2 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) + 6, calcMp(board, idx));
        GameMidlet.drawDigits(g, wx + 15 + CHARS_2 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 2 + 6, calcAgility(board, idx));
        GameMidlet.drawDigits(g, wx + 15 + CHARS_5 * MainCanvas.charWidth + CHARS_2 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 2 + 6, calcMagicDefense(board, idx));
        GameMidlet.drawDigits(g, wx + 15 + CHARS_2 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 3 + 6, calcPower(board, idx));
        GameMidlet.drawDigits(g, wx + 15 + CHARS_5 * MainCanvas.charWidth + CHARS_2 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 3 + 6, calcEvasion(board, idx));
        GameMidlet.drawDigits(g, wx + 15 + CHARS_2 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 4 + 6, board[idx].timer);
        GameMidlet.drawDigits(g, wx + 15 + CHARS_5 * MainCanvas.charWidth + CHARS_2 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 4 + 6, board[idx].direction);

        if (counterA > 0) {
            drawBlinkMark(g, wx + 23 + CHARS_3 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) + 4);
        }
        if (counterB > 0) {
            drawBlinkMark(g, wx + 23 + CHARS_8 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) + 4);
        }
        if (counterC > 0) {
            drawBlinkMark(g, wx + 23 + CHARS_3 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 2 + 4);
        }
        if (counterE > 0) {
            drawBlinkMark(g, wx + 23 + CHARS_8 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 2 + 4);
        }
        if (counterF > 0) {
            drawBlinkMark(g, wx + 23 + CHARS_3 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 3 + 4);
        }
        if (counterD > 0) {
            drawBlinkMark(g, wx + 23 + CHARS_8 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 3 + 4);
        }
        if (counterH > 0) {
            drawBlinkMark(g, wx + 23 + CHARS_3 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 4 + 4);
        }
        if (counterG > 0) {
            drawBlinkMark(g, wx + 23 + CHARS_8 * MainCanvas.charWidth, wy + 10 + (MainCanvas.lineHeight + 1) * 4 + 4);
        }
    }

    void drawBlinkMark(Graphics g, int x, int y) {
        // Alternates between two frames every three ticks
        if (animCounter % 6 < 3) {
            GameMidlet.drawSpriteFrame(g, MenuScreen.imageCursor, x, y, 7, 9, 0);
        } else {
            GameMidlet.drawSpriteFrame(g, MenuScreen.imageCursor, x, y, 7, 9, 1);
        }
    }

    void drawExpBar(Graphics g, BoardData[] board, byte idx) {
        int barWidth = 100 + WINDOW_INNER;
        int barHeight = 25 + MainCanvas.lineHeight + 10;
        int bx = (MainCanvas.screenWidth - barWidth) / 2;
        int by = (MainCanvas.screenHeight - barHeight) / 2;
        GameMidlet.drawWindow(g, bx, by, barWidth, barHeight, (byte) 0);
        g.setColor(COLOR_BLUE);
        g.drawString("\u7ECF\u9A8C", (MainCanvas.screenWidth - CHARS_2 * MainCanvas.charWidth) / 2 + 2, by + 2 + 5, Graphics.TOP | Graphics.LEFT);
        g.setColor(COLOR_WHITE);
        g.drawString("\u7ECF\u9A8C", (MainCanvas.screenWidth - CHARS_2 * MainCanvas.charWidth) / 2, by + 5, Graphics.TOP | Graphics.LEFT);
        g.setColor(COLOR_BLUE);
        g.fillRoundRect(bx + 10, by + 10 + MainCanvas.lineHeight + 10, 100, CHARS_5, 0, 0);
        g.setColor(COLOR_WHITE);
        g.fillRoundRect(bx + 10, by + 10 + 1 + MainCanvas.lineHeight + 10, board[idx].lives, CHARS_3, 0, 0);
    }

    void drawSkillList(Graphics g, BoardData[] board, byte idx) {
        int lx = 0;
        int ly = 0;
        int listWidth = CHARS_8 * MainCanvas.charWidth + 30;
        int listHeight = 5 * MainCanvas.lineHeight + 10 + 10;
        hasTip = false;
        GameMidlet.drawWindow(g, lx, ly, listWidth, listHeight, (byte) 0);

        for (byte row = menuRow; row <= menuRow + 4; row = (byte)(row + 1)) {
            if (board[idx].cells[row][0] != -1) {
                if (actionCode + menuRow == row) {
                    g.setColor(COLOR_WHITE);
                } else {
                    g.setColor(COLOR_BLACK);
                }
                g.drawString(GameMidlet.getSkillName(board[idx].cells[row][0]), lx + 10 + 10, ly + (row - menuRow) * (MainCanvas.lineHeight + 2) + 7, Graphics.TOP | Graphics.LEFT);
                g.drawString(board[idx].cells[row][1] + "\u5C42", lx + 6 * MainCanvas.charWidth + 15, ly + (row - menuRow) * (MainCanvas.lineHeight + 2) + 7, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(COLOR_BLACK);
                g.drawString("\u672A\u4E60\u5F97", lx + 10 + 10, ly + (row - menuRow) * (MainCanvas.lineHeight + 2) + 7, Graphics.TOP | Graphics.LEFT);
            }
        }

        UiWidgets.drawScrollBar(g, lx + listWidth - 10, ly + 10, listHeight - 10 - 10, actionCode + menuRow, 10);
        if (animCounter % 6 < 3) {
            GameMidlet.drawIcon(g, MenuScreen.imageHelp, lx + 10 - 5, 10 + actionCode * (MainCanvas.lineHeight + 2) - 3, (byte) 0);
        } else {
            GameMidlet.drawIcon(g, MenuScreen.imageHelp, lx + 10 - 3, 10 + actionCode * (MainCanvas.lineHeight + 2) - 3, (byte) 0);
        }
        drawSkillDetail(g, board, idx);
    }

    private void drawSkillDetail(Graphics g, BoardData[] board, byte idx) {
        int detailWidth = MainCanvas.screenWidth - 1;
        int detailHeight = 3 + MainCanvas.lineHeight * 2 + 8;
        int dx = 0;
        int dy = MainCanvas.screenHeight - detailHeight;
        GameMidlet.drawWindow(g, dx, dy, detailWidth, detailHeight, (byte) 0);
        g.setColor(COLOR_BLACK);
        if (board[idx].cells[actionCode + menuRow][0] == -1) {
            g.drawString("\u672A\u4E60\u5F97 ", 5, 6 + dy + 3, Graphics.TOP | Graphics.LEFT);
        } else {
            if (board[idx].cells[actionCode + menuRow][0] >= 37 && board[idx].cells[actionCode + menuRow][0] <= 39) {
                g.drawString("\u6062\u590D\u751F\u547D " + battleStateRef.getValueByte(board[idx].cells[actionCode + menuRow][0]) * board[idx].cells[actionCode + menuRow][1], 5, dy + 5, Graphics.TOP | Graphics.LEFT);
            } else if (board[idx].cells[actionCode + menuRow][0] == 40) {
                g.drawString("\u6062\u590D\u751F\u547D " + battleStateRef.getValueByte(board[idx].cells[actionCode + menuRow][0]) * board[idx].cells[actionCode + menuRow][1] + "%", 5, dy + 5, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString("\u9644\u52A0\u4F24\u5BB3 " + battleStateRef.getWeightByType(board[idx].cells[actionCode + menuRow][0]) * board[idx].cells[actionCode + menuRow][1], 5, dy + 5, Graphics.TOP | Graphics.LEFT);
            }
            if (battleStateRef.getCategory(board[idx].cells[actionCode + menuRow][0]) > 0) {
                g.drawString("\u9644\u52A0\u547D\u4E2D " + battleStateRef.getCategory(board[idx].cells[actionCode + menuRow][0]) * board[idx].cells[actionCode + menuRow][1], MainCanvas.screenWidth / 2 + 5, dy + 5, Graphics.TOP | Graphics.LEFT);
            }
            g.drawString("\u6D88\u8017\u5185\u529B " + battleStateRef.getSkillLevel(board[idx].cells[actionCode + menuRow][0]) * board[idx].cells[actionCode + menuRow][1], 5, dy + 6 + MainCanvas.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    void drawTabs(Graphics g, BoardData[] board, byte idx) {
        int tx = 0;
        int ty = MainCanvas.screenHeight - MainCanvas.lineHeight * 4 - 30 - 20;
        GameMidlet.drawWindow(g, tx, ty, CHARS_2 * MainCanvas.charWidth + 30, MainCanvas.lineHeight * 4 + 10 + 10, (byte) 0);

        for (byte i = 0; i <= 3; i++) {
            if (menuRow == i) {
                g.setColor(COLOR_WHITE);
            } else {
                g.setColor(COLOR_BLUE);
            }
            g.drawString(commandNames[i], tx + 10 + 5, ty + 5 + i * (MainCanvas.lineHeight + 2), Graphics.TOP | Graphics.LEFT);
        }

        if (animCounter % 6 < 3) {
            GameMidlet.drawIcon(g, MenuScreen.imageHelp, tx + -1 + 5, ty + 5 + menuRow * (MainCanvas.lineHeight + 2), (byte) 0);
        } else {
            GameMidlet.drawIcon(g, MenuScreen.imageHelp, tx + 1 + 5, ty + 5 + menuRow * (MainCanvas.lineHeight + 2), (byte) 0);
        }
    }

    void drawBagPanel(Graphics g, BoardData[] board, byte idx) {
        if (board[idx].gridState == 0) {
            int px = 0;
            int py = MainCanvas.screenHeight - MainCanvas.lineHeight * 5 - 30 - 20;
            GameMidlet.drawWindow(g, px, py, CHARS_2 * MainCanvas.charWidth + 32, MainCanvas.lineHeight * 5 + 10 + 10, (byte) 0);

            for (byte i = 0; i < 5; i++) {
                if (menuRow == i) {
                    g.setColor(COLOR_WHITE);
                } else {
                    g.setColor(COLOR_BLUE);
                }
                if (inMoveMode && i == 0 && hoverCol == 0) {
                    g.setColor(COLOR_GRAY);
                }
                g.drawString(menuLabels[i + hoverCol], px + 10 + 5, py + 5 + i * (MainCanvas.lineHeight + 2), Graphics.TOP | Graphics.LEFT);
            }

            UiWidgets.drawScrollBar(g, CHARS_2 * MainCanvas.charWidth + 23, py + 10, MainCanvas.lineHeight * 5, menuRow + hoverCol, 9);
            if (animCounter % 6 < 3) {
                GameMidlet.drawIcon(g, MenuScreen.imageHelp, px + -1 + 5, py + 5 + menuRow * (MainCanvas.lineHeight + 2), (byte) 0);
            } else {
                GameMidlet.drawIcon(g, MenuScreen.imageHelp, px + 1 + 5, py + 5 + menuRow * (MainCanvas.lineHeight + 2), (byte) 0);
            }
        } else {
            int px = 0;
            int py = MainCanvas.screenHeight - MainCanvas.lineHeight * 5 - 30 - 20;
            GameMidlet.drawWindow(g, px, py, CHARS_2 * MainCanvas.charWidth + 30, MainCanvas.lineHeight * 2 + 10 + 10, (byte) 0);

            if (menuRow + hoverCol == 4) {
                if (actionCode == 0) {
                    g.setColor(COLOR_WHITE);
                } else {
                    g.setColor(COLOR_BLUE);
                }
                g.drawString("\u884C\u56CA", px + 10 + 5, py + 5 + 5, Graphics.TOP | Graphics.LEFT);
                if (actionCode == 1) {
                    g.setColor(COLOR_WHITE);
                } else {
                    g.setColor(COLOR_BLUE);
                }
                g.drawString("\u4ED3\u5E93", px + 10 + 5, py + 11 + MainCanvas.lineHeight, Graphics.TOP | Graphics.LEFT);
            } else {
                if (actionCode == 0) {
                    g.setColor(COLOR_WHITE);
                } else {
                    g.setColor(COLOR_BLUE);
                }
                g.drawString("\u63D0\u5347", px + 10 + 5, py + 5 + 5, Graphics.TOP | Graphics.LEFT);
                if (actionCode == 1) {
                    g.setColor(COLOR_WHITE);
                } else {
                    g.setColor(COLOR_BLUE);
                }
                g.drawString("\u5B66\u4E60", px + 10 + 5, py + 11 + MainCanvas.lineHeight, Graphics.TOP | Graphics.LEFT);
            }

            if (animCounter % 6 < 3) {
                GameMidlet.drawIcon(g, MenuScreen.imageHelp, px + -1 + 5, py + 5 + actionCode * (MainCanvas.lineHeight + 2), (byte) 0);
            } else {
                GameMidlet.drawIcon(g, MenuScreen.imageHelp, px + 1 + 5, py + 5 + actionCode * (MainCanvas.lineHeight + 2), (byte) 0);
            }
        }
    }

    private void drawTile(Graphics g, Image tile, byte row, byte col) {
        int ny = toScreenY(row);
        int nx = toScreenX(col);
        // Skip tiles that lie well outside the visible screen
        if (ny > -20 && ny < MainCanvas.screenHeight + 20 && nx > -20 && nx < MainCanvas.screenWidth + 20) {
            g.drawImage(tile, nx, ny, Graphics.TOP | Graphics.LEFT);
        }
    }

    void drawItemIcon(Graphics g, BoardData[] board, byte idx, byte step) {
        int spriteId = 0;
        switch (board[idx].depth) {
            case 0:
                if (step < 5) {
                    spriteId = 14;
                } else if (step > 10) {
                    spriteId = 3;
                } else {
                    spriteId = 15;
                }
                break;
            case 1:
                if (step < 5) {
                    spriteId = 18;
                } else if (step > 10) {
                    spriteId = 9;
                } else {
                    spriteId = 19;
                }
                break;
            case 2:
                if (step < 5) {
                    spriteId = 12;
                } else if (step > 10) {
                    spriteId = 0;
                } else {
                    spriteId = 13;
                }
                break;
            case 3:
                if (step < 5) {
                    spriteId = 16;
                } else if (step > 10) {
                    spriteId = 6;
                } else {
                    spriteId = 17;
                }
                break;
            default:
                break;
        }
        drawCharacter(g, toScreenX(board[idx].mask) - 2, toScreenY(board[idx].limit) - 20, board[idx].delay, (byte) spriteId, board[idx].length, board[idx].height);
    }

    void drawItemIconShifted(Graphics g, BoardData[] board, byte idx) {
        int spriteId = 0;
        switch (board[idx].depth) {
            case 0:
                spriteId = 3;
                break;
            case 1:
                spriteId = 9;
                break;
            case 2:
                spriteId = 0;
                break;
            case 3:
                spriteId = 6;
                break;
        }
        drawCharacter(g, toScreenX(board[idx].mask) - 2 + board[idx].tone, toScreenY(board[idx].limit) - 20, board[idx].delay, (byte) spriteId, board[idx].length, board[idx].height);
    }

    void drawItemIconBase(Graphics g, BoardData[] board, byte idx) {
        int spriteId = 0;
        switch (board[idx].depth) {
            case 0:
                spriteId = 3;
                break;
            case 1:
                spriteId = 9;
                break;
            case 2:
                spriteId = 0;
                break;
            case 3:
                spriteId = 6;
                break;
        }
        drawCharacter(g, toScreenX(board[idx].mask) - 2, toScreenY(board[idx].limit) - 20, board[idx].delay, (byte) spriteId, board[idx].length, board[idx].height);
    }

    void drawEquipIcon(Graphics g, BoardData[] board, byte idx) {
        int spriteId = 0;
        switch (board[idx].depth) {
            case 0:
                if (actionIndex == 1) {
                    spriteId = 4;
                } else if (actionIndex == 2) {
                    spriteId = 3;
                } else {
                    spriteId = 5;
                }
                break;
            case 1:
                if (stepY == 1) {
                    spriteId = 10;
                } else if (stepY == 2) {
                    spriteId = 9;
                } else {
                    spriteId = 11;
                }
                break;
            case 2:
                if (actionState == 1) {
                    spriteId = 1;
                } else if (actionState == 2) {
                    spriteId = 0;
                } else {
                    spriteId = 2;
                }
                break;
            case 3:
                if (actionPhase == 1) {
                    spriteId = 7;
                } else if (actionPhase == 2) {
                    spriteId = 6;
                } else {
                    spriteId = 8;
                }
                break;
        }
        drawCharacter(g, toScreenX(prevX) - 2 + offsetX2, toScreenY(prevY) - 20 + offsetY2, board[idx].delay, (byte) spriteId, board[idx].length, board[idx].height);
    }

    void drawOffsetIcon(Graphics g, BoardData[] board, byte idx) {
        int spriteId = 0;
        switch (board[idx].depth) {
            case 0:
                if (actionIndex == 1) {
                    spriteId = 4;
                } else if (actionIndex == 2) {
                    spriteId = 3;
                } else {
                    spriteId = 5;
                }
                break;
            case 1:
                if (stepY == 1) {
                    spriteId = 10;
                } else if (stepY == 2) {
                    spriteId = 9;
                } else {
                    spriteId = 11;
                }
                break;
            case 2:
                if (actionState == 1) {
                    spriteId = 1;
                } else if (actionState == 2) {
                    spriteId = 0;
                } else {
                    spriteId = 2;
                }
                break;
            case 3:
                if (actionPhase == 1) {
                    spriteId = 7;
                } else if (actionPhase == 2) {
                    spriteId = 6;
                } else {
                    spriteId = 8;
                }
                break;
        }
        drawCharacter(g, toScreenX(board[idx].mask) - 2 + offsetX2, toScreenY(board[idx].limit) - 20 + offsetY2, board[idx].delay, (byte) spriteId, board[idx].length, board[idx].height);
    }

    // Maps a board row to a screen y, keeping the view clamped at the map edges
    int toScreenY(byte boardRow) {
        if (cursorCol <= colMargin + 1) {
            return originY + (boardRow - colMargin - 2) * 16 + offsetY + MainCanvas.offsetX;
        } else if (cursorCol >= mapRows - colMargin - 1) {
            return originY + (boardRow - (mapRows - colMargin - 1)) * 16 + offsetY + MainCanvas.offsetX;
        }
        return originY + (boardRow - cursorCol - 1) * 16 + offsetY + MainCanvas.offsetX;
    }

    // Maps a board column to a screen x, keeping the view clamped at the map edges
    int toScreenX(byte boardCol) {
        if (cursorRow <= halfViewCols + 1) {
            return originX + (boardCol - halfViewCols - 2) * 16 + offsetX;
        } else if (cursorRow >= mapCols - halfViewCols - 1) {
            return originX + (boardCol - (mapCols - halfViewCols - 1)) * 16 + offsetX;
        }
        return originX + (boardCol - cursorRow - 1) * 16 + offsetX;
    }
}
