/*
 * Turns Android MotionEvents into per-pointer press, drag and release calls on a ScreenConfig,
 * scaling coordinates by ScreenConfig.scaleX and scaleY. Before each of those calls, dispatch
 * passes the pointer id to a reflected method on the same screen, so the id reaches the screen
 * ahead of the coordinates. Per-slot arrays hold each pointer's last position and state (0
 * pressed, 2 dragged, 1 released). They are allocated on the first event, and paint uses them to
 * draw a marker and coordinate readout for pointer 0.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

import android.view.MotionEvent;

import java.lang.reflect.Method;

class MultiTouchHandler implements TouchListener
{
    /**
     * Method invoked on screen with a boxed pointer id before every pointer call.
     */
    Method pointerMethod;
    private float[] touchX;
    private float[] touchY;
    /**
     * Per slot: 0 after a press, 2 after a drag, 1 when released or not yet touched.
     */
    private int[] touchState;
    final ScreenConfig screen;
    
    public MultiTouchHandler(final ScreenConfig screenConfig, final Method pointerMethod) {
        this.screen = screenConfig;
        this.pointerMethod = pointerMethod;
    }
    
    @Override
    public void paint(final CanvasGraphics canvasGraphics) {
        // Draws nothing until the first touch event has allocated the arrays.
        if (this.touchX != null) {
            // The marker color depends on pointer 0's state.
            switch (this.touchState[0]) {
                case 0: {
                    canvasGraphics.setColor(255);
                    break;
                }
                case 1: {
                    canvasGraphics.setColor(16711680);
                    break;
                }
                case 2: {
                    canvasGraphics.setColor(65280);
                    break;
                }
            }
            // The current clip origin is saved so it can be restored after the overlay is drawn.
            final int clipX = canvasGraphics.getClipX();
            final int clipY = canvasGraphics.getClipY();
            final int viewWidth = canvasGraphics.getViewWidth();
            final int viewHeight = canvasGraphics.getViewHeight();
            // Limits drawing to a 22-pixel square around the touch point, which holds the 20-pixel
            // disc and the 2-pixel center dot.
            canvasGraphics.setClip((int)this.touchX[0] - 11, (int)this.touchY[0] - 11, 22, 22);
            canvasGraphics.fillArc((int)this.touchX[0] - 10, (int)this.touchY[0] - 10, 20, 20, 0, 360);
            canvasGraphics.setColor(0);
            canvasGraphics.fillRect((int)this.touchX[0] - 1, (int)this.touchY[0] - 1, 2, 2);
            // Clips to the top-left readout box and draws 15 horizontal lines, rows 0 to 28 in
            // steps of 2, behind the text.
            canvasGraphics.setClip(0, 0, 101, 31);
            for (int i = 0; i < 30; i += 2) {
                canvasGraphics.drawLine(0, i, 100, i);
            }
            canvasGraphics.setColor(16777215);
            canvasGraphics.drawString("TSX: " + this.touchX[0], 1, 1, 0);
            canvasGraphics.drawString("TSY: " + this.touchY[0], 1, 15, 0);
            // Restores the saved clip origin, sized to the full view.
            canvasGraphics.setClip(clipX, clipY, viewWidth, viewHeight);
        }
    }
    
    /**
     * Any failure of the reflective call is swallowed, so the pointer call that follows still
     * runs.
     */
    public void dispatch(final int n) {
        try {
            this.pointerMethod.invoke(this.screen, new Integer(n));
        }
        catch (Exception ex) {}
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // All slots start at position -1 and state 1 (released).
        if (this.touchX == null) {
            this.touchX = new float[ScreenConfig.maxPointers];
            this.touchY = new float[ScreenConfig.maxPointers];
            this.touchState = new int[ScreenConfig.maxPointers];
            for (int i = 0; i < ScreenConfig.maxPointers; ++i) {
                this.touchX[i] = -1.0f;
                this.touchY[i] = -1.0f;
                this.touchState[i] = 1;
            }
        }
        final int actionMasked = motionEvent.getActionMasked();
        final int actionIndex = motionEvent.getActionIndex();
        final int pointerId = motionEvent.getPointerId(actionIndex);
        final int pointerCount = motionEvent.getPointerCount();
        // The event pointer's coordinates scaled into game space. For example, a raw x of 640 with
        // scaleX 0.5 gives 320.
        final float x = motionEvent.getX(actionIndex) * ScreenConfig.scaleX;
        final float y = motionEvent.getY(actionIndex) * ScreenConfig.scaleY;
        switch (actionMasked) {
            // ACTION_DOWN: presses the acting pointer, and also presses any other pointers the
            // event already carries.
            case 0: {
                // Pointer ids at or beyond ScreenConfig.maxPointers are skipped here and in every
                // case below.
                if (pointerId < ScreenConfig.maxPointers) {
                    this.dispatch(pointerId);
                    this.screen.pointerPressed((int)x, (int)y);
                    this.touchX[pointerId] = x;
                    this.touchY[pointerId] = y;
                    this.touchState[pointerId] = 0;
                }
                if (pointerCount > 1) {
                    for (int j = 0; j < pointerCount; ++j) {
                        if (j != actionIndex && motionEvent.getPointerId(j) < ScreenConfig.maxPointers) {
                            final int pointerId2 = motionEvent.getPointerId(j);
                            final float otherX = motionEvent.getX(j) * ScreenConfig.scaleX;
                            final float otherY = motionEvent.getY(j) * ScreenConfig.scaleY;
                            this.dispatch(pointerId2);
                            this.screen.pointerPressed((int)otherX, (int)otherY);
                            this.touchX[pointerId2] = otherX;
                            this.touchY[pointerId2] = otherY;
                            this.touchState[pointerId2] = 0;
                        }
                    }
                    break;
                }
                break;
            }
            // ACTION_POINTER_DOWN: presses the new pointer and reports every other pointer as a
            // drag at its current position.
            case 5: {
                if (pointerId < ScreenConfig.maxPointers) {
                    this.dispatch(pointerId);
                    this.screen.pointerPressed((int)x, (int)y);
                    this.touchX[pointerId] = x;
                    this.touchY[pointerId] = y;
                    this.touchState[pointerId] = 0;
                }
                for (int k = 0; k < pointerCount; ++k) {
                    if (k != actionIndex && motionEvent.getPointerId(k) < ScreenConfig.maxPointers) {
                        final int pointerId3 = motionEvent.getPointerId(k);
                        final float otherX = motionEvent.getX(k) * ScreenConfig.scaleX;
                        final float otherY = motionEvent.getY(k) * ScreenConfig.scaleY;
                        this.dispatch(pointerId3);
                        this.screen.pointerDragged((int)otherX, (int)otherY);
                        this.touchX[pointerId3] = otherX;
                        this.touchY[pointerId3] = otherY;
                        this.touchState[pointerId3] = 2;
                    }
                }
                break;
            }
            // ACTION_MOVE: getActionIndex is 0 for moves, so the first pointer and then all the
            // others are reported as drags.
            case 2: {
                if (pointerId < ScreenConfig.maxPointers) {
                    this.dispatch(pointerId);
                    this.screen.pointerDragged((int)x, (int)y);
                    this.touchX[pointerId] = x;
                    this.touchY[pointerId] = y;
                    this.touchState[pointerId] = 2;
                }
                if (pointerCount > 1) {
                    for (int l = 0; l < pointerCount; ++l) {
                        if (l != actionIndex && motionEvent.getPointerId(l) < ScreenConfig.maxPointers) {
                            final int pointerId4 = motionEvent.getPointerId(l);
                            final float otherX = motionEvent.getX(l) * ScreenConfig.scaleX;
                            final float otherY = motionEvent.getY(l) * ScreenConfig.scaleY;
                            this.dispatch(pointerId4);
                            this.screen.pointerDragged((int)otherX, (int)otherY);
                            this.touchX[pointerId4] = otherX;
                            this.touchY[pointerId4] = otherY;
                            this.touchState[pointerId4] = 2;
                        }
                    }
                    break;
                }
                break;
            }
            // ACTION_POINTER_UP: releases the lifted pointer at its last stored position, not the
            // event position, and reports the remaining pointers as drags.
            case 6: {
                if (pointerId < ScreenConfig.maxPointers) {
                    this.dispatch(pointerId);
                    this.screen.pointerReleased((int)this.touchX[pointerId], (int)this.touchY[pointerId]);
                    this.touchState[pointerId] = 1;
                }
                for (int m = 0; m < pointerCount; ++m) {
                    if (m != actionIndex && motionEvent.getPointerId(m) < ScreenConfig.maxPointers) {
                        final int pointerId5 = motionEvent.getPointerId(m);
                        final float otherX = motionEvent.getX(m) * ScreenConfig.scaleX;
                        final float otherY = motionEvent.getY(m) * ScreenConfig.scaleY;
                        this.dispatch(pointerId5);
                        this.screen.pointerDragged((int)otherX, (int)otherY);
                        this.touchX[pointerId5] = otherX;
                        this.touchY[pointerId5] = otherY;
                        this.touchState[pointerId5] = 2;
                    }
                }
                break;
            }
            // ACTION_UP: releases the last pointer at its stored position.
            case 1: {
                if (pointerId < ScreenConfig.maxPointers) {
                    this.dispatch(pointerId);
                    this.screen.pointerReleased((int)this.touchX[pointerId], (int)this.touchY[pointerId]);
                    this.touchState[pointerId] = 1;
                }
                if (pointerCount > 0) {
                    // Then releases every other slot still not in state 1, so no slot stays
                    // pressed after the final lift.
                    for (int slot = 0; slot < ScreenConfig.maxPointers; ++slot) {
                        if (slot != pointerId && this.touchState[slot] != 1) {
                            this.dispatch(slot);
                            this.screen.pointerReleased((int)this.touchX[slot], (int)this.touchY[slot]);
                            this.touchState[slot] = 1;
                        }
                    }
                    break;
                }
                break;
            }
        }
        // Returns true for every event, including action types that no case handles.
        return true;
    }
}
