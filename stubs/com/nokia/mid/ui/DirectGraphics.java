// Stands in for the phone's Nokia UI API (com.nokia.mid.ui), written from the game's calls:
// drawing an image flipped or rotated (rotations are counter-clockwise, as on the phone).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
