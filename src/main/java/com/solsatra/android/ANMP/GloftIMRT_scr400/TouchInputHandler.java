/*
 * Turns Android MotionEvents into pointerPressed, pointerDragged and pointerReleased calls on a
 * TouchDispatcher, with coordinates multiplied by TouchDispatcher.scaleX and scaleY. Before each
 * such call it invokes a reflected callback on the same target with the pointer id. Three arrays
 * indexed by pointer id hold each pointer's last position and state (0 pressed, 1 released, 2
 * dragged); they are allocated on the first event. drawOverlay reads this state for pointer 0.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

import android.view.MotionEvent;

import java.lang.reflect.Method;

class TouchInputHandler
  implements TouchListener
{
  /**
   * These stay null until the first onTouchEvent, and have length TouchDispatcher.maxPointers.
   */
  private float[] touchX;
  private float[] touchY;
  private int[] touchStates;
  /**
   * Invoked on target with one boxed int, the pointer id.
   */
  Method callback;
  final TouchDispatcher target;

  public TouchInputHandler(TouchDispatcher owner, Method cb)
  {
    this.target = owner;
    this.callback = cb;
  }

  // Debug overlay marking the first pointer and printing its coordinates.
  @Override
  public void drawOverlay(Canvas2 canvas)
  {
    // Nothing is drawn before the first touch event has allocated the arrays.
    if (this.touchX != null) {
      // States other than 0, 1 and 2 keep whatever color is already set.
      switch (this.touchStates[0]) {
      case 0:
        canvas.setColor(255);
        break;
      case 1:
        canvas.setColor(16711680);
        break;
      case 2:
        canvas.setColor(65280);
        break;
      }

      // The clip is saved here and restored at the end, so later drawing is not limited to the
      // text box.
      int previousClipX = canvas.getClipX();
      int previousClipY = canvas.getClipY();
      int previousClipWidth = canvas.getClipWidth();
      int previousClipHeight = canvas.getClipHeight();

      // A 22-pixel box around the point holds the 20-pixel circle drawn at x-10, y-10.
      canvas.setClip((int)this.touchX[0] - 11, (int)this.touchY[0] - 11, 22, 22);

      canvas.drawArc((int)this.touchX[0] - 10, (int)this.touchY[0] - 10, 20, 20, 0, 360);

      canvas.setColor(0);

      canvas.fillRect((int)this.touchX[0] - 1, (int)this.touchY[0] - 1, 2, 2);

      canvas.setClip(0, 0, 101, 31);

      // Draws 15 lines, at y 0, 2, …, 28, as a backdrop for the two text rows at y 1 and 15.
      for (int i = 0; i < 30; i += 2) {
        canvas.drawLine(0, i, 100, i);
      }

      canvas.setColor(16777215);

      canvas.drawString("TSX: " + this.touchX[0], 1, 1, 0);
      canvas.drawString("TSY: " + this.touchY[0], 1, 15, 0);

      canvas.setClip(previousClipX, previousClipY, previousClipWidth,
      previousClipHeight);
    }
  }

  public void invokeCallback(int param) {
    try {
      // Any failure is swallowed, including a null callback, so pointer dispatch goes on
      // regardless.
      this.callback.invoke(this.target, new Integer(param));
    } catch (Exception e) {
    }
  }

  /**
   * Always returns true, so every event is consumed.
   */
  public boolean onTouchEvent(MotionEvent event) {
    int action;
    int eventIndex;
    // On first use every pointer starts released at (-1, -1).
    if (this.touchX == null) {
      this.touchX = new float[TouchDispatcher.maxPointers];
      this.touchY = new float[TouchDispatcher.maxPointers];
      this.touchStates = new int[TouchDispatcher.maxPointers];

      for (int i = 0; i < TouchDispatcher.maxPointers; i++) {
        this.touchX[i] = -1.0F;
        this.touchY[i] = -1.0F;
        this.touchStates[i] = 1;
      }
    }

    action = event.getActionMasked();
    eventIndex = event.getActionIndex();
    int pointerId = event.getPointerId(eventIndex);
    int pointerCount = event.getPointerCount();
    // Raw x 400 with scaleX 2.0 gives 800; the value is truncated to int when dispatched.
    float x = event.getX(eventIndex) * TouchDispatcher.scaleX;
    float y = event.getY(eventIndex) * TouchDispatcher.scaleY;

    // The codes are the MotionEvent actions DOWN 0, UP 1, MOVE 2, POINTER_DOWN 5 and POINTER_UP 6;
    // others, such as CANCEL 3, change nothing.
    switch (action) {
    case 0:
      // Ids at or above maxPointers are skipped, since they would index past the arrays.
      if (pointerId < TouchDispatcher.maxPointers) {
        invokeCallback(pointerId);

        this.target.pointerPressed((int)x, (int)y);

        this.touchX[pointerId] = x;
        this.touchY[pointerId] = y;
        this.touchStates[pointerId] = 0;
      }

      // Any other pointers in the event are reported as pressed too.
      if (pointerCount > 1) {
        for (int i = 0; i < pointerCount; i++) {
          if ((i != eventIndex) && (event.getPointerId(i) < TouchDispatcher.maxPointers)) {
            pointerId = event.getPointerId(i);

            x = event.getX(i) * TouchDispatcher.scaleX;
            y = event.getY(i) * TouchDispatcher.scaleY;
            invokeCallback(pointerId);

            this.target.pointerPressed((int)x, (int)y);

            this.touchX[pointerId] = x;
            this.touchY[pointerId] = y;
            this.touchStates[pointerId] = 0;
          }
        }
      }

      break;
    case 1:
      if (pointerId < TouchDispatcher.maxPointers) {
        invokeCallback(pointerId);

        // The release uses the stored position, not the event's, so it lands where the pointer was
        // last recorded.
        this.target.pointerReleased((int)this.touchX[pointerId], (int)this.touchY[pointerId]);

        this.touchStates[pointerId] = 1;
      }

      // This loop walks pointer ids, not event indexes, and releases every pointer still not in
      // state 1, so none stays pressed after the last finger lifts.
      if (pointerCount > 0) {
        for (int i = 0; i < TouchDispatcher.maxPointers; i++) {
          if ((i != pointerId) && (this.touchStates[i] != 1)) {
            invokeCallback(i);

            this.target.pointerReleased((int)this.touchX[i], (int)this.touchY[i]);

            this.touchStates[i] = 1;
          }
        }
      }

      break;
    case 5:
      if (pointerId < TouchDispatcher.maxPointers) {
        invokeCallback(pointerId);

        this.target.pointerPressed((int)x, (int)y);

        this.touchX[pointerId] = x;
        this.touchY[pointerId] = y;
        this.touchStates[pointerId] = 0;
      }

      // The pointers already down are reported as drags at their current positions.
      for (int i = 0; i < pointerCount; i++) {
        if ((i != eventIndex) && (event.getPointerId(i) < TouchDispatcher.maxPointers)) {
          pointerId = event.getPointerId(i);

          x = event.getX(i) * TouchDispatcher.scaleX;
          y = event.getY(i) * TouchDispatcher.scaleY;
          invokeCallback(pointerId);

          this.target.pointerDragged((int)x, (int)y);

          this.touchX[pointerId] = x;
          this.touchY[pointerId] = y;
          this.touchStates[pointerId] = 2;
        }
      }

      break;
    case 6:
      if (pointerId < TouchDispatcher.maxPointers) {
        invokeCallback(pointerId);

        this.target.pointerReleased((int)this.touchX[pointerId], (int)this.touchY[pointerId]);

        this.touchStates[pointerId] = 1;
      }

      // The lifted pointer is still counted in pointerCount but is skipped by the eventIndex
      // check; the rest are reported as drags.
      for (int i = 0; i < pointerCount; i++) {
        if ((i != eventIndex) && (event.getPointerId(i) < TouchDispatcher.maxPointers)) {
          pointerId = event.getPointerId(i);

          x = event.getX(i) * TouchDispatcher.scaleX;
          y = event.getY(i) * TouchDispatcher.scaleY;
          invokeCallback(pointerId);

          this.target.pointerDragged((int)x, (int)y);

          this.touchX[pointerId] = x;
          this.touchY[pointerId] = y;
          this.touchStates[pointerId] = 2;
        }
      }

      break;
    case 2:
      // For MOVE the action index is 0, so index 0 is sent first and the loop covers the others.
      if (pointerId < TouchDispatcher.maxPointers) {
        invokeCallback(pointerId);

        this.target.pointerDragged((int)x, (int)y);

        this.touchX[pointerId] = x;
        this.touchY[pointerId] = y;
        this.touchStates[pointerId] = 2;
      }

      if (pointerCount > 1) {
        for (int i = 0; i < pointerCount; i++) {
          if ((i != eventIndex) && (event.getPointerId(i) < TouchDispatcher.maxPointers)) {
            pointerId = event.getPointerId(i);

            x = event.getX(i) * TouchDispatcher.scaleX;
            y = event.getY(i) * TouchDispatcher.scaleY;
            invokeCallback(pointerId);

            this.target.pointerDragged((int)x, (int)y);

            this.touchX[pointerId] = x;
            this.touchY[pointerId] = y;
            this.touchStates[pointerId] = 2;
          }
        }
      }

      break;
    }

    return true;
  }
}
