package com.solsatra.android.ANMP.GloftIMRT_scr800;

import android.view.MotionEvent;

/**
 * Takes the touch events of a TouchTarget and can paint over its frame.
 */
interface TouchOverlay {

	boolean onTouchEvent(MotionEvent ev);

	void paint(Graphics g);
}
