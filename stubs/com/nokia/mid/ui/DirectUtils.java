// Stands in for the phone's Nokia UI API (com.nokia.mid.ui), written from the game's calls:
// DirectGraphics over a MIDP 2 Graphics, through drawRegion with the matching Sprite transform.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform;
                switch (manipulation) {
                    case 0: transform = Sprite.TRANS_NONE; break;
                    case FLIP_HORIZONTAL: transform = Sprite.TRANS_MIRROR; break;
                    case ROTATE_90: transform = Sprite.TRANS_ROT270; break; // Sprite turns clockwise
                    case ROTATE_180: transform = Sprite.TRANS_ROT180; break;
                    case ROTATE_270: transform = Sprite.TRANS_ROT90; break;
                    default: throw new IllegalArgumentException("manipulation " + manipulation);
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }
}
