// Stands in for the phone's Nokia UI API (com.nokia.mid.ui), written from the game's calls:
// a Canvas that covers the whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
