/*
 * Stand-in for the handset vendor's full-screen canvas, which no registry serves: a MIDP 2.0
 * Canvas that takes the whole screen, so MainCanvas runs on any MIDP 2.0 host.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
