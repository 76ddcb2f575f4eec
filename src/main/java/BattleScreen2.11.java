import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen2 implements Screen {
    byte[][] partTable;
    byte actionTimer;
    byte cursorBlink;
    Image[] effectImages;
    byte[] imageIds;
    int[][] coordList;
    byte coordCount;
    void drawHeadPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 30, 10, 0, -5); break;
            case 1:
                drawRegion(go, im, x, y, 25, 14, -30, -3); break;
            case 2:
                drawRegion(go, im, x, y, 17, 20, -55, 0); break;
            case 3:
                drawRegion(go, im, x, y, 25, 15, -72, -2); break;
            case 4:
                drawRegion(go, im, x, y, 36, 9, -97, -5); break;
            case 5:
                drawRegion(go, im, x, y, 15, 13, -133, -3); break;
            case 6:
                drawRegion(go, im, x, y, 10, 11, -148, -4); break;
        }
    }

    void drawNeckPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 24, 24, 0, 0); break;
            case 1:
                drawRegion(go, im, x, y, 23, 28, -24, 0); break;
            case 2:
                drawRegion(go, im, x, y, 16, 22, -47, 0); break;
            case 3:
                drawRegion(go, im, x, y, 14, 19, -63, 0); break;
        }
    }

    void drawShoulderPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 39, 46, 0, 0); break;
            case 1:
                drawRegion(go, im, x, y, 8, 16, -40, 0); break;
            case 2:
                drawRegion(go, im, x, y, 11, 26, -39, -16); break;
            case 3:
                drawRegion(go, im, x, y, 12, 36, -50, 0); break;
            case 4:
                drawRegionTransformed(go, im, x, y, 39, 46, -23, 0, 8192); break;
            case 5:
                drawRegionTransformed(go, im, x, y, 8, 16, -14, 0, 8192); break;
            case 6:
                drawRegionTransformed(go, im, x, y, 11, 26, -12, -16, 8192); break;
            case 7:
                drawRegionTransformed(go, im, x, y, 12, 36, 0, 0, 8192); break;
        }
    }

    void drawArmPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 16, 33, 0, -10); break;
            case 1:
                drawRegion(go, im, x, y, 23, 40, -16, -7); break;
            case 2:
                drawRegion(go, im, x, y, 33, 53, -39, 0); break;
            case 3:
                drawRegion(go, im, x, y, 15, 43, -72, -5); break;
            case 4:
                drawRegionTransformed(go, im, x, y, 16, 33, -71, -10, 8192); break;
            case 5:
                drawRegionTransformed(go, im, x, y, 23, 40, -48, -7, 8192); break;
            case 6:
                drawRegionTransformed(go, im, x, y, 33, 53, -15, 0, 8192); break;
            case 7:
                drawRegionTransformed(go, im, x, y, 15, 43, -5, 0, 8192); break;
        }
    }

    void drawHandPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 48, 15, -8, 0); break;
            case 1:
                drawRegion(go, im, x, y, 56, 13, 0, -15); break;
        }
    }

    void drawChestPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 10, 15, 0, -15); break;
            case 1:
                drawRegion(go, im, x, y, 18, 29, -11, -2); break;
            case 2:
                drawRegion(go, im, x, y, 21, 31, -30, 0); break;
            case 3:
                drawRegion(go, im, x, y, 11, 13, -52, -17); break;
        }
    }

    void drawWaistPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 67, 15, 0, 0); break;
            case 1:
                drawRegion(go, im, x, y, 64, 18, -3, -15); break;
            case 2:
                drawRegion(go, im, x, y, 67, 15, 0, 0); break;
            case 3:
                drawRegion(go, im, x, y, 64, 18, 0, -15); break;
        }
    }

    void drawThighPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 19, 19, 0, 0); break;
            case 1:
                drawRegion(go, im, x, y, 29, 29, -19, 0); break;
            case 2:
                drawRegion(go, im, x, y, 40, 40, -49, 0); break;
        }
    }

    void drawKneePose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 20, 20, 0, 0); break;
            case 1:
                drawRegion(go, im, x, y, 32, 32, -20, 0); break;
            case 2:
                drawRegion(go, im, x, y, 49, 49, -52, 0); break;
        }
    }

    void drawPlainImage(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                go.drawImage(im, x, y, 0); break;
            case 1:
                drawRegionTransformed(go, im, x, y, im.getWidth(), im.getHeight(), 0, 0, 8192); break;
        }
    }

    void drawFootPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 39, 16, 0, -4); break;
            case 1:
                drawRegion(go, im, x, y, 38, 19, -39, -2); break;
            case 2:
                drawRegion(go, im, x, y, 41, 18, -77, -3); break;
            case 3:
                drawRegion(go, im, x, y, 38, 23, -118, 0); break;
            case 4:
                drawRegion(go, im, x, y, 34, 22, -156, -1); break;
        }
    }

    void drawEarPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 39, 14, 0, -5); break;
            case 1:
                drawRegion(go, im, x, y, 48, 19, -39, 0); break;
        }
    }

    void drawHipPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 42, 24, 0, 0); break;
            case 1:
                drawRegion(go, im, x, y, 45, 24, 42, 0); break;
            case 2:
                drawRegionTransformed(go, im, x, y, 42, 24, -45, 0, 8192); break;
            case 3:
                drawRegionTransformed(go, im, x, y, 45, 24, 0, 0, 8192); break;
        }
    }

    void drawCollarPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 27, 36, -1, -1); break;
            case 1:
                drawRegion(go, im, x, y, 31, 38, -28, 0); break;
            case 2:
                drawRegion(go, im, x, y, 35, 37, -59, -1); break;
            case 3:
                drawRegion(go, im, x, y, 30, 30, -94, -4); break;
        }
    }

    void drawSkirtPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 29, 31, 0, 0); break;
            case 1:
                drawRegion(go, im, x, y, 31, 31, -29, 0); break;
            case 2:
                drawRegion(go, im, x, y, 34, 31, -60, 0); break;
        }
    }

    void drawTorsoPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 24, 8, 0, -8); break;
            case 1:
                drawRegion(go, im, x, y, 24, 16, -25, 0); break;
            case 2:
                drawRegion(go, im, x, y, 24, 16, -50, 0); break;
            case 3:
                drawRegion(go, im, x, y, 23, 11, -75, -5); break;
        }
    }

    void drawWingPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 20, 10, 0, 0); break;
            case 1:
                drawRegion(go, im, x, y, 41, 18, -20, 0); break;
            case 2:
                drawRegion(go, im, x, y, 45, 20, -61, 0); break;
            case 3:
                drawRegion(go, im, x, y, 22, 23, -106, 0); break;
            case 4:
                drawRegionTransformed(go, im, x, y, 20, 10, -108, 0, 8192); break;
            case 5:
                drawRegionTransformed(go, im, x, y, 41, 18, -67, 0, 8192); break;
            case 6:
                drawRegionTransformed(go, im, x, y, 45, 20, -22, 0, 8192); break;
            case 7:
                drawRegionTransformed(go, im, x, y, 22, 23, 0, 0, 8192); break;
        }
    }

    void drawTailPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 11, 18, 0, -31); break;
            case 1:
                drawRegion(go, im, x, y, 38, 36, -11, -3); break;
            case 2:
                drawRegion(go, im, x, y, 43, 32, -49, -7); break;
            case 3:
                drawRegion(go, im, x, y, 36, 39, -92, 0); break;
        }
    }

    void drawBeltPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 24, 63, 0, 0); break;
            case 1:
                drawRegion(go, im, x, y, 26, 70, -24, 0); break;
            case 2:
                drawRegion(go, im, x, y, 26, 52, -50, -18); break;
        }
    }

    void drawCapePose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 52, 56, 0, -3); break;
            case 1:
                drawRegion(go, im, x, y, 54, 59, -52, 0); break;
        }
    }

    void drawLegPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 32, 25, 0, -12); break;
            case 1:
                drawRegion(go, im, x, y, 38, 31, -32, -6); break;
            case 2:
                drawRegion(go, im, x, y, 40, 36, -70, -1); break;
            case 3:
                drawRegion(go, im, x, y, 45, 37, -110, 0); break;
        }
    }

    void drawBootPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 33, 32, 0, -1); break;
            case 1:
                drawRegion(go, im, x, y, 29, 22, -33, -6); break;
            case 2:
                drawRegion(go, im, x, y, 24, 24, -62, -5); break;
            case 3:
                drawRegion(go, im, x, y, 34, 34, -86, 0); break;
        }
    }

    void drawGlovePose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 53, 50, 0, 0); break;
            case 1:
                drawRegion(go, im, x, y, 55, 55, -53, 0); break;
        }
    }

    void drawBodyPose(Graphics go, Image im, int x, int y, byte function) {
        switch (function) {
            case 0:
                drawRegion(go, im, x, y, 83, 86, 0, 0); break;
            case 1:
                drawRegion(go, im, x, y, 95, 74, -83, 0); break;
            case 2:
                drawRegion(go, im, x, y, 82, 90, -178, 0); break;
            case 3:
                drawRegion(go, im, x, y, 103, 81, -260, 0); break;
        }
    }

    void drawFrame(Graphics go, BoardData[] unit, byte index) {
        int offsetY = 0;

        int offsetX = 0;

        switch (unit[index].depth) {
            case 0:
                offsetY = toScreenY((byte) (unit[index].limit - coordCount)) - 84;
                offsetX = toScreenX(unit[index].mask) - 66;
                break;
            case 1:
                offsetY = toScreenY(unit[index].limit) - 84;
                offsetX = toScreenX((byte) (unit[index].mask + coordCount)) - 66;
                break;
            case 2:
                offsetY = toScreenY((byte) (unit[index].limit + coordCount)) - 84;
                offsetX = toScreenX(unit[index].mask) - 66;
                break;
            case 3:
                offsetY = toScreenY(unit[index].limit) - 84;
                offsetX = toScreenX((byte) (unit[index].mask - coordCount)) - 66;
                break;
        }
        for (byte i = 0; i < cursorBlink; i++) {
            // parts of mode 0/1 show only between their start and end time; modes 2/3 stay once started
            if (actionTimer >= partTable[i][4] && actionTimer < partTable[i][5] && (partTable[i][8] == 0 || partTable[i][8] == 1) || actionTimer >= partTable[i][4] && (partTable[i][8] == 2 || partTable[i][8] == 3)) {
                switch (imageIds[partTable[i][0]]) {
                    case 0:
                        drawKind0Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 2:
                        drawKind2Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 4:
                        drawKind4Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 5:
                        drawKind5Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 6:
                        drawKind6Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 7:
                        drawKind7Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 8:
                        drawKind8Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 9:
                        drawKind9Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 10:
                        drawKind10Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 11:
                        drawKind11Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 12:
                        drawKind12Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 13:
                        drawKind13Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 15:
                        drawKind15Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 16:
                        drawKind16Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 17:
                        drawKind17Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 18:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 61:
                    case 64:
                        drawPlainImage(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 19:
                        drawKind19Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 20:
                        drawKind20Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 21:
                        drawKind21Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 22:
                        drawKind22Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 23:
                        drawKind23Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 24:
                        drawKind24Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 26:
                        drawKind26Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 27:
                        drawKind27Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 28:
                        drawKind28Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 30:
                        drawKind30Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 31:
                        drawKind31Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 32:
                        drawKind32Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 33:
                        drawKind33Frame(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 34:
                        drawHeadPose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 35:
                        drawNeckPose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 36:
                        drawShoulderPose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 37:
                        drawArmPose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 38:
                        drawHandPose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 40:
                        drawWaistPose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 41:
                        drawThighPose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 42:
                        drawKneePose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 43:
                        drawPlainImage(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 49:
                        drawFootPose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 50:
                        drawEarPose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 52:
                        drawCollarPose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 54:
                        drawTorsoPose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 55:
                        drawWingPose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 56:
                        drawTailPose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 57:
                        drawBeltPose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 58:
                        drawCapePose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 59:
                        drawLegPose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 60:
                        drawBootPose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 62:
                        drawGlovePose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                    case 63:
                        drawBodyPose(go, effectImages[partTable[i][0]], offsetX + coordList[i][0], offsetY + coordList[i][1], partTable[i][1]); break;
                }
            }
        }
    }

}
