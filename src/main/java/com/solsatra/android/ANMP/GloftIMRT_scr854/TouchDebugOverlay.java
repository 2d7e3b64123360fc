/*
 * Turns Android MotionEvents into press, move and release calls on a TouchTarget. Coordinates are
 * scaled by TouchTarget.scaleX and scaleY, and each call is preceded by the pointer ID, passed
 * through a reflected method. State arrays indexed by pointer ID are allocated on the first event
 * and read by paint, which draws nothing before then. Pointer IDs at or above
 * TouchTarget.maxPointers are ignored.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr854;

import android.view.MotionEvent;

import java.lang.reflect.Method;

/*
 * Keeps the last touch coordinates and state per pointer id, forwards touches
 * to the target and can paint the first pointer's position.
 */
class TouchDebugOverlay implements TouchListener {

	/**
	 * Indexed by pointer ID, not by the pointer's index within an event.
	 */
	private float[] touchX, touchY;
	private int[] touchState;//0=pressed; 1=released; 2=dragged

	final TouchTarget target;
	/**
	 * Invoked with the pointer ID just before each target callback, so the target can tell which
	 * pointer the callback is for.
	 */
	Method method;

	public TouchDebugOverlay(TouchTarget target, Method customMethod) {
		this.target = target;
		this.method = customMethod;
	}

	@Override
	public void paint(Canvas2 g) {
		if (touchX == null) {
			return;
		}
		int c = 0;
		// Only pointer ID 0 is shown, with one color for each state.
		switch (touchState[c]) {
		case 0:
			g.setColor(255);
			break;
		case 1:
			g.setColor(0xff0000);
			break;
		case 2:
			g.setColor(0x00ff00);
			break;
		}

		// The caller's clip is saved here and restored at the end.
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		// A 22x22 clip box surrounds the 20-pixel circle drawn around the touch point.
		g.setClip((int) touchX[c] - 11, (int) touchY[c] - 11, 22, 22);
		g.fillArc((int) touchX[c] - 10, (int) touchY[c] - 10, 20, 20, 0, 360);
		g.setColor(0x000000);
		g.fillRect((int) touchX[c] - 1, (int) touchY[c] - 1, 2, 2);
		// Readout panel in the top-left corner, 101x31, striped with 15 black lines every 2
		// pixels, from y=0 to y=28.
		g.setClip(0, 0, 101, 31);
		for (int i = 0; i < 30; i += 2) {
			g.drawLine(0, i, 100, i);
		}
		g.setColor(0xffffff);
		g.drawString("TSX: " + touchX[c], 1, 1, 0);
		g.drawString("TSY: " + touchY[c], 1, 15, 0);
		g.setClip(cx, cy, cw, ch);

	}

	public void notifyPointer(int pointer) {
		try {
			// Any exception is swallowed, including the one raised when method is null, so touch
			// handling goes on.
			method.invoke(target, new Integer(pointer));
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchX == null) {
			touchX = new float[TouchTarget.maxPointers];
			touchY = new float[TouchTarget.maxPointers];
			touchState = new int[TouchTarget.maxPointers];
			// Before any touch, positions are -1 and every pointer counts as released.
			for (int i = 0; i < TouchTarget.maxPointers; i++) {
				touchX[i] = -1;
				touchY[i] = -1;
				touchState[i] = 1;
			}
		}
		int maskedAction = ev.getActionMasked();
		int pid = -1;

		// The action index points to the pointer that changed, and its ID picks the array slot.
		int pointerIndex = ev.getActionIndex();
		pid = ev.getPointerId(pointerIndex);
		int numPointers = ev.getPointerCount();
		float x, y;
		int i = 0;

		switch (maskedAction) {
		case MotionEvent.ACTION_DOWN: {
			if (pid < TouchTarget.maxPointers) {
				// Raw coordinates are scaled before use, so a raw x of 400 with scaleX 0.5 becomes
				// 200.
				x = ev.getX(pointerIndex) * TouchTarget.scaleX;
				y = ev.getY(pointerIndex) * TouchTarget.scaleY;
				notifyPointer(pid);
				target.onPress((int) x, (int) y);
				touchX[pid] = x;
				touchY[pid] = y;
				touchState[pid] = 0;
			}
			// Any other pointers present in a down event are also reported as presses.
			if (numPointers > 1) {
				for (i = 0; i < numPointers; i++) {
					if (i != pointerIndex && ev.getPointerId(i) < TouchTarget.maxPointers) {
						pid = ev.getPointerId(i);
						x = ev.getX(i) * TouchTarget.scaleX;
						y = ev.getY(i) * TouchTarget.scaleY;
						notifyPointer(pid);
						target.onPress((int) x, (int) y);
						touchX[pid] = x;
						touchY[pid] = y;
						touchState[pid] = 0;
					}
				}
			}
		}
			break;
		case MotionEvent.ACTION_UP: {
			if (pid < TouchTarget.maxPointers) {
				notifyPointer(pid);
				// The release is reported at the last stored position, not at the event's
				// coordinates.
				target.onRelease((int) touchX[pid], (int) touchY[pid]);
				touchState[pid] = 1;
			}
			if (numPointers > 0) {
				// ACTION_UP ends the gesture, so every other ID below maxPointers that is not
				// already released also gets onRelease.
				for (i = 0; i < TouchTarget.maxPointers; i++) {
					if (i != pid && touchState[i] != 1) {
						notifyPointer(i);
						target.onRelease((int) touchX[i], (int) touchY[i]);
						touchState[i] = 1;
					}
				}
			}
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			if (pid < TouchTarget.maxPointers) {
				x = ev.getX(pointerIndex) * TouchTarget.scaleX;
				y = ev.getY(pointerIndex) * TouchTarget.scaleY;
				notifyPointer(pid);
				target.onMove((int) x, (int) y);
				touchX[pid] = x;
				touchY[pid] = y;
				touchState[pid] = 2;
			}
			// The other active pointers also get onMove with their current positions.
			if (numPointers > 1) {
				for (i = 0; i < numPointers; i++) {
					if (i != pointerIndex && ev.getPointerId(i) < TouchTarget.maxPointers) {
						pid = ev.getPointerId(i);
						x = ev.getX(i) * TouchTarget.scaleX;
						y = ev.getY(i) * TouchTarget.scaleY;
						notifyPointer(pid);
						target.onMove((int) x, (int) y);
						touchX[pid] = x;
						touchY[pid] = y;
						touchState[pid] = 2;
					}
				}
			}
		}
			break;
		case MotionEvent.ACTION_POINTER_DOWN: {
			if (pid < TouchTarget.maxPointers) {
				x = ev.getX(pointerIndex) * TouchTarget.scaleX;
				y = ev.getY(pointerIndex) * TouchTarget.scaleY;
				notifyPointer(pid);
				target.onPress((int) x, (int) y);
				touchX[pid] = x;
				touchY[pid] = y;
				touchState[pid] = 0;
			}
			// The new pointer gets onPress, and the pointers already down are reported as moves at
			// their current positions.
			for (i = 0; i < numPointers; i++) {
				if (i != pointerIndex && ev.getPointerId(i) < TouchTarget.maxPointers) {
					pid = ev.getPointerId(i);
					x = ev.getX(i) * TouchTarget.scaleX;
					y = ev.getY(i) * TouchTarget.scaleY;
					notifyPointer(pid);
					target.onMove((int) x, (int) y);
					touchX[pid] = x;
					touchY[pid] = y;
					touchState[pid] = 2;
				}
			}
		}
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			if (pid < TouchTarget.maxPointers) {
				notifyPointer(pid);
				target.onRelease((int) touchX[pid], (int) touchY[pid]);
				touchState[pid] = 1;
			}
			// The pointers still down get onMove with their current positions.
			for (i = 0; i < numPointers; i++) {
				if (i != pointerIndex && ev.getPointerId(i) < TouchTarget.maxPointers) {
					pid = ev.getPointerId(i);
					x = ev.getX(i) * TouchTarget.scaleX;
					y = ev.getY(i) * TouchTarget.scaleY;
					notifyPointer(pid);
					target.onMove((int) x, (int) y);
					touchX[pid] = x;
					touchY[pid] = y;
					touchState[pid] = 2;
				}
			}
		}
			break;
		}
		// Returns true for every event, including action types the switch does not handle.
		return true;
	}
}
