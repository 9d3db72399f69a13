/*
 * Stand-in for the Nokia UI API's full canvas, which a Nokia phone supplies and no package
 * registry serves. It holds only what GameCanvas uses: a Canvas that is full screen from its
 * constructor on, as Nokia's is.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
