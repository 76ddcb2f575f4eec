import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen2 implements Screen {
    // Clipped and rotated draw helpers
    public static void drawClipped(Graphics g, Image img, int x, int y, int w, int h, int dx, int dy) {
        g.setClip(x, y, w, h);
        g.drawImage(img, x + dx, y + dy, 0);
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    public static void drawRotatedClipped(Graphics g, Image img, int x, int y, int w, int h, int dx, int dy, int transform) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.setClip(x, y, w, h);
        dg.drawImage(img, x + dx, y + dy, 0, transform);
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    // Image sheets
    Image[] unitImages, bodyImages, weaponImages;

    // Clip rectangles and offsets into the sheets
    byte[][] heroPos;
    byte[] posTable;
    byte[][] attackMap, heroFrames, costMap;

    // Unit cell
    void drawUnitPart(Graphics g, int x, int y, byte unit, byte part) {
        switch (part) {
            case 0: drawClipped(g, unitImages[unit], x, y, heroPos[unit][0], heroPos[unit][1], heroPos[unit][2], heroPos[unit][3]); break;
            case 1: drawClipped(g, unitImages[unit], x, y, heroPos[unit][4], heroPos[unit][5], heroPos[unit][6], heroPos[unit][7]); break;
            case 2: drawClipped(g, unitImages[unit], x, y, heroPos[unit][8], heroPos[unit][9], heroPos[unit][10], heroPos[unit][11]); break;
            case 3: drawRotatedClipped(g, unitImages[unit], x, y, heroPos[unit][12], heroPos[unit][13], heroPos[unit][14], heroPos[unit][15], DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }

    // Weapon cell
    void drawWeaponPart(Graphics g, int x, int y, byte weapon, byte part) {
        switch (part) {
            case 0: case 1: case 2: case 6: case 7: case 8:
                drawClipped(g, weaponImages[weapon], x, y, attackMap[weapon][0], attackMap[weapon][1], attackMap[weapon][2], attackMap[weapon][3]); break;
            case 3: case 4: case 5: case 9: case 10: case 11:
                drawClipped(g, weaponImages[weapon], x, y, attackMap[weapon][4], attackMap[weapon][5], attackMap[weapon][6], attackMap[weapon][7]); break;
            case 12: drawClipped(g, weaponImages[weapon], x, y, attackMap[weapon][8], attackMap[weapon][9], attackMap[weapon][10], attackMap[weapon][11]); break;
            case 13: drawClipped(g, weaponImages[weapon], x, y, attackMap[weapon][12], attackMap[weapon][13], attackMap[weapon][14], attackMap[weapon][15]); break;
            case 14: drawClipped(g, weaponImages[weapon], x, y, attackMap[weapon][16], attackMap[weapon][17], attackMap[weapon][18], attackMap[weapon][19]); break;
            case 15: drawClipped(g, weaponImages[weapon], x, y, attackMap[weapon][20], attackMap[weapon][21], attackMap[weapon][22], attackMap[weapon][23]); break;
            case 16: drawClipped(g, weaponImages[weapon], x, y, attackMap[weapon][24], attackMap[weapon][25], attackMap[weapon][26], attackMap[weapon][27]); break;
            case 17: drawClipped(g, weaponImages[weapon], x, y, attackMap[weapon][28], attackMap[weapon][29], attackMap[weapon][30], attackMap[weapon][31]); break;
            case 18: drawRotatedClipped(g, weaponImages[weapon], x, y, attackMap[weapon][32], attackMap[weapon][33], attackMap[weapon][34], attackMap[weapon][35], DirectGraphics.FLIP_HORIZONTAL); break;
            case 19: drawRotatedClipped(g, weaponImages[weapon], x, y, attackMap[weapon][36], attackMap[weapon][37], attackMap[weapon][38], attackMap[weapon][39], DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }

    // Body image cell; slots 9-11, 18 and 19 are mirrored
    void drawSlotImage(Graphics g, int x, int y, byte body, byte slot) {
        switch (slot) {
            case 9: case 10: case 11: case 18: case 19:
                drawRotatedClipped(g, bodyImages[body], x, y, posTable[slot * 5], posTable[slot * 5 + 1], posTable[slot * 5 + 2] + posTable[slot * 5 + 3], posTable[slot * 5 + 4], DirectGraphics.FLIP_HORIZONTAL);
                break;
            default:
                drawClipped(g, bodyImages[body], x, y, posTable[slot * 5], posTable[slot * 5 + 1], posTable[slot * 5 + 2] + posTable[slot * 5 + 3], posTable[slot * 5 + 4]);
                break;
        }
    }

    // Full hero combination; the weapon is drawn behind or in front depending on the slot
    void drawHero(Graphics g, int x, int y, byte body, byte slot, byte hero, byte weapon) {
        if (weapon != -1 && (slot == 14 || slot == 15 || (weapon == 2 && (slot == 0 || slot == 1 || slot == 2)))) {
            drawWeaponPart(g, x + costMap[weapon][slot * 2], y + costMap[weapon][slot * 2 + 1], weapon, slot);
        }
        if (slot == 12) {
            drawSlotImage(g, x, y + 15, body, slot);
        } else if (slot == 13) {
            drawSlotImage(g, x + 3, y + 15, body, slot);
        } else {
            drawSlotImage(g, x + 3, y + 15, body, slot);
        }
        drawUnitPart(g, x + heroFrames[hero][slot * 3], y + heroFrames[hero][slot * 3 + 1], hero, heroFrames[hero][slot * 3 + 2]);
        if (weapon != -1 && (slot != 14 && slot != 15 && (weapon != 2 || (slot != 0 && slot != 1 && slot != 2)))) {
            drawWeaponPart(g, x + costMap[weapon][slot * 2], y + costMap[weapon][slot * 2 + 1], weapon, slot);
        }
    }

    void drawEarPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 21, 19, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 20, 22, -21, 0); break;
            case 2: drawClipped(g, img, x, y, 18, 18, -41, 0); break;
        }
    }

    void drawBeltPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 10, 10, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 6, 6, -10, -2); break;
            case 2: drawClipped(g, img, x, y, 6, 6, -16, -2); break;
        }
    }

    void drawCapePose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 10, 10, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 16, 16, -10, 0); break;
        }
    }

    void drawShieldPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 13, 11, 0, -2); break;
            case 1: drawClipped(g, img, x, y, 17, 15, -13, 0); break;
            case 2: drawClipped(g, img, x, y, 21, 15, -30, 0); break;
        }
    }

    void drawLegPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 6, 22, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 10, 24, -6, 0); break;
            case 2: drawClipped(g, img, x, y, 13, 26, -16, 0); break;
        }
    }

    void drawHandPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 14, 14, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 14, 14, -14, 0); break;
        }
    }

    void drawArmPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 22, 14, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 20, 14, -22, 0); break;
            case 2: drawClipped(g, img, x, y, 20, 14, -42, 0); break;
        }
    }

    void drawSleevePose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 22, 22, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 22, 22, -22, 0); break;
        }
    }

    void drawSwordPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 17, 17, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 12, 12, -17, 0); break;
            case 2: drawRotatedClipped(g, img, x, y, 17, 17, -12, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 3: drawRotatedClipped(g, img, x, y, 12, 12, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }

    void drawSpearPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 9, 13, 0, -19); break;
            case 1: drawClipped(g, img, x, y, 9, 22, -9, -10); break;
            case 2: drawClipped(g, img, x, y, 9, 32, -18, 0); break;
        }
    }

    void drawBowPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 19, 19, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 5, 29, -19, 0); break;
            case 2: drawRotatedClipped(g, img, x, y, 19, 19, -5, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 3: drawRotatedClipped(g, img, x, y, 29, 5, 0, -19, DirectGraphics.ROTATE_270); break;
            case 4: drawRotatedClipped(g, img, x, y, 19, 19, -5, -10, DirectGraphics.ROTATE_180); break;
            case 5: drawRotatedClipped(g, img, x, y, 5, 29, 0, 0, DirectGraphics.ROTATE_180); break;
            case 6: drawRotatedClipped(g, img, x, y, 19, 19, 0, -5, DirectGraphics.ROTATE_90); break;
            case 7: drawRotatedClipped(g, img, x, y, 29, 5, 0, 0, DirectGraphics.ROTATE_90); break;
        }
    }

    void drawCrossbowPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 24, 6, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 44, 6, -24, 0); break;
            case 2: drawClipped(g, img, x, y, 61, 6, -68, 0); break;
            case 3: drawRotatedClipped(g, img, x, y, 24, 6, -105, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 4: drawRotatedClipped(g, img, x, y, 44, 6, -61, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 5: drawRotatedClipped(g, img, x, y, 61, 6, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }

    void drawShoulderPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 22, 9, 0, -1); break;
            case 1: drawClipped(g, img, x, y, 38, 10, -22, 0); break;
            case 2: drawClipped(g, img, x, y, 46, 7, -61, -3); break;
        }
    }

    void drawGlovePose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 10, 9, 0, -5); break;
            case 1: drawClipped(g, img, x, y, 16, 15, -10, -2); break;
            case 2: drawClipped(g, img, x, y, 18, 19, -26, 0); break;
        }
    }

    void drawBootPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 7, 6, 0, -2); break;
            case 1: drawClipped(g, img, x, y, 10, 9, -7, 0); break;
            case 2: drawClipped(g, img, x, y, 8, 7, -17, -2); break;
            case 3: drawClipped(g, img, x, y, 6, 6, -25, -2); break;
            case 4: drawClipped(g, img, x, y, 4, 3, -31, -4); break;
        }
    }

    void drawTorsoPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: g.drawImage(img, x, y, 0); break;
            case 1: drawRotatedClipped(g, img, x, y, 28, 18, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }

    void drawCloakPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 19, 18, -7, 0); break;
            case 1: drawRotatedClipped(g, img, x, y, 2, 26, -1, 0, DirectGraphics.ROTATE_270); break;
            case 2: drawRotatedClipped(g, img, x, y, 18, 19, -3, -7, DirectGraphics.ROTATE_270); break;
            case 3: drawRotatedClipped(g, img, x, y, 23, 10, -2, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 4: drawClipped(g, img, x, y, 26, 2, 0, -18); break;
            case 5: drawClipped(g, img, x, y, 23, 10, -26, 0); break;
            case 6: drawRotatedClipped(g, img, x, y, 10, 23, 0, -2, DirectGraphics.ROTATE_90); break;
            case 7: drawRotatedClipped(g, img, x, y, 10, 23, -11, -26, DirectGraphics.ROTATE_270); break;
        }
    }

    void drawPantsPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 6, 27, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 4, 28, -6, 0); break;
            case 2: drawClipped(g, img, x, y, 4, 26, -10, 0); break;
        }
    }

    void drawRobePose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: g.drawImage(img, x, y, 0); break;
            case 1: drawRotatedClipped(g, img, x, y, 25, 33, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }

    void drawHairPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 33, 33, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 33, 33, -33, 0); break;
            case 2: drawClipped(g, img, x, y, 31, 31, -67, 0); break;
            case 3: drawClipped(g, img, x, y, 33, 33, -99, 0); break;
        }
    }

    void drawCollarPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 20, 24, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 25, 42, -20, 0); break;
            case 2: drawClipped(g, img, x, y, 21, 53, -45, 0); break;
            case 3: drawClipped(g, img, x, y, 29, 37, -66, 0); break;
        }
    }

    void drawMaskPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 26, 22, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 37, 27, -26, 0); break;
            case 2: drawClipped(g, img, x, y, 30, 27, -63, 0); break;
            case 3: drawClipped(g, img, x, y, 23, 22, -93, 0); break;
            case 4: drawRotatedClipped(g, img, x, y, 26, 22, -90, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 5: drawRotatedClipped(g, img, x, y, 37, 27, -53, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 6: drawRotatedClipped(g, img, x, y, 30, 27, -23, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 7: drawRotatedClipped(g, img, x, y, 23, 22, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }

    void drawGemPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 21, 32, 0, -10); break;
            case 1: drawClipped(g, img, x, y, 23, 36, -23, -5); break;
            case 2: drawClipped(g, img, x, y, 21, 42, -47, 0); break;
            case 3: drawClipped(g, img, x, y, 11, 21, -74, -19); break;
        }
    }

    void drawRingPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 18, 20, 0, -5); break;
            case 1: drawClipped(g, img, x, y, 29, 30, -18, 0); break;
            case 2: drawClipped(g, img, x, y, 23, 28, -47, -1); break;
        }
    }

    void drawAmuletPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 21, 24, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 29, 33, -21, 0); break;
            case 2: drawClipped(g, img, x, y, 29, 28, -52, 0); break;
            case 3: drawClipped(g, img, x, y, 31, 25, -82, 0); break;
        }
    }

    void drawShoePose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 21, 7, 0, -11); break;
            case 1: drawClipped(g, img, x, y, 34, 16, -21, -6); break;
            case 2: drawClipped(g, img, x, y, 43, 28, -55, 0); break;
        }
    }

    void drawTailPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 46, 29, 0, -1); break;
            case 1: drawClipped(g, img, x, y, 40, 41, -6, -41); break;
            case 2: drawClipped(g, img, x, y, 49, 82, -46, 0); break;
        }
    }

    void drawFlagPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: g.drawImage(img, x, y, 0); break;
            case 1: drawRotatedClipped(g, img, x, y, 37, 24, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 2: drawRotatedClipped(g, img, x, y, 24, 37, 0, 0, DirectGraphics.ROTATE_90); break;
        }
    }

    void drawQuiverPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 9, 63, 0, -1); break;
            case 1: drawClipped(g, img, x, y, 16, 64, -9, 0); break;
            case 2: drawClipped(g, img, x, y, 16, 43, -25, -21); break;
        }
    }

    void drawBannerPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 24, 96, 0, -9); break;
            case 1: drawClipped(g, img, x, y, 43, 105, -24, 0); break;
        }
    }

    void drawPackPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 54, 29, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 46, 22, -54, 0); break;
            case 2: drawClipped(g, img, x, y, 32, 16, -100, 0); break;
        }
    }

    void drawStaffPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 51, 27, 0, 0); break;
            case 1: drawRotatedClipped(g, img, x, y, 27, 51, -27, 0, DirectGraphics.ROTATE_270); break;
            case 2: drawClipped(g, img, x, y, 42, 21, -51, 0); break;
            case 3: drawClipped(g, img, x, y, 40, 21, -51, -21); break;
            case 4: drawClipped(g, img, x, y, 51, 27, 0, -27); break;
            case 5: drawRotatedClipped(g, img, x, y, 27, 51, -27, -42, DirectGraphics.ROTATE_90); break;
            case 6: drawRotatedClipped(g, img, x, y, 42, 21, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
            case 7: drawRotatedClipped(g, img, x, y, 40, 21, -2, -21, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }

    void drawScarfPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 18, 47, 0, 0); break;
            case 1: drawClipped(g, img, x, y, 19, 34, -18, 0); break;
            case 2: drawClipped(g, img, x, y, 18, 47, -19, 0); break;
            case 3: drawClipped(g, img, x, y, 19, 34, 0, 0); break;
        }
    }

    void drawFanPose(Graphics g, Image img, int x, int y, byte pose) {
        switch (pose) {
            case 0: drawClipped(g, img, x, y, 40, 20, 0, -5); break;
            case 1: drawClipped(g, img, x, y, 56, 31, -40, 0); break;
            case 2: drawRotatedClipped(g, img, x, y, 40, 20, -56, -5, DirectGraphics.FLIP_HORIZONTAL); break;
            case 3: drawRotatedClipped(g, img, x, y, 56, 31, 0, 0, DirectGraphics.FLIP_HORIZONTAL); break;
        }
    }
}
