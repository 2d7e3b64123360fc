/*
 * Turns Android touch events into press, drag and release calls on a TouchTarget, scaling
 * coordinates by TouchTarget.scaleX and scaleY. The last position and state of each pointer are
 * kept in arrays indexed by pointer id, which are created on the first event, and pointer ids at
 * or above TouchTarget.maxPointers are ignored. Before each target call, the reflective callback
 * is invoked on the target with that pointer's id. paint draws a marker and a coordinate readout
 * for pointer 0 only.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * Implements multi-touch events handling.
 * 
 * @see TouchTarget
 * 
 */
class TouchHandler implements TouchOverlay
{
    final TouchTarget target;
    /**
     * Invoked on target with the pointer id boxed as an Integer, so it must take one int or
     * Integer parameter.
     */
    Method callback;
    /**
     * Null until the first onTouchEvent, so paint draws nothing before then.
     */
    private float touchX[];
    private float touchY[];
    private int touchState[];      // 0 - press, 1 - release, 2 - drag
    
    public TouchHandler(final TouchTarget targetView, final Method callbackList)
    {
        target = targetView;
        callback = callbackList;
    }
    
    
    @Override
    public void paint(Graphics g)
    {
        if(touchX != null)
        {
            // Each state of pointer 0 selects its own marker color.
            switch(touchState[0]) {
                case 0: g.setColor(0x0000FF); break;
                case 1: g.setColor(0xFF0000); break;
                case 2: g.setColor(0x00FF00); break;
            }
            
            // The caller's clip is saved here and restored at the end; without that, later drawing
            // would stay confined to the readout box.
            int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
            
            // Example: a touch at (100, 50) clips to (89, 39, 22, 22) and fills a 20-pixel circle
            // from (90, 40), one pixel inside the clip.
            g.setClip((int)touchX[0] - 11, (int)touchY[0] - 11, 22, 22);
            g.fillArc((int)touchX[0] - 10, (int)touchY[0] - 10, 20, 20, 0, 360);
            
            g.setColor(0x000000);
            g.fillRect((int)touchX[0] - 1, (int)touchY[0] - 1, 2, 2);
            
            // Still in black, 15 lines on every second row from 0 to 28 shade a 101x31 box behind
            // the white coordinate text.
            g.setClip(0, 0, 101, 31);
            for(int k=0; k<30; k+=2)
                g.drawLine(0, k, 100, k);
            g.setColor(0xFFFFFF);
            g.drawString("TSX: " + touchX[0], 1, 1, 0);
            g.drawString("TSY: " + touchY[0], 1, 15, 0);
            
            g.setClip(cx, cy, cw, ch);
        }
    }
    
    
    /**
     * Any exception from the reflective call is discarded, including one thrown inside the
     * callback, so the target call that follows still happens.
     */
    public void invokeCallback(int id)
    {
        try {
            callback.invoke(target, new Integer(id));
        }
        catch(Exception e) {}
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Coordinates start at -1 and states at 1 (released), so no pointer counts as held; the
        // ACTION_UP sweep relies on this to skip unused slots.
        if(touchX == null)
        {
            touchX = new float[TouchTarget.maxPointers];
            touchY = new float[TouchTarget.maxPointers];
            touchState = new int[TouchTarget.maxPointers];
            
            for(int k=0; k<TouchTarget.maxPointers; k++)
            {
                touchX[k] = -1;
                touchY[k] = -1;
                touchState[k] = 1;
            }
        }
        
        int action = ev.getActionMasked();
        // index is the changed pointer's position within the event; id is its stable pointer id
        // and serves as the array index.
        int index = ev.getActionIndex();
        int id = ev.getPointerId(index);
        int count = ev.getPointerCount();
        
        // Example: with scaleX 0.5, a raw x of 400 becomes 200.
        float x = ev.getX(index) * TouchTarget.scaleX;
        float y = ev.getY(index) * TouchTarget.scaleY;
        
        switch(action)
        {
        case MotionEvent.ACTION_DOWN: {
            // Ids at or above maxPointers would overflow the arrays, so those pointers get no
            // calls at all.
            if(id < TouchTarget.maxPointers)
            {
                invokeCallback(id);
                target.onPointerPressed((int)x, (int)y);
                
                touchX[id] = x;
                touchY[id] = y;
                touchState[id] = 0;
            }
            
            // Pointers already in the event besides the new one are reported as pressed too, each
            // preceded by its own callback.
            if(count > 1)
            {
                for(int k=0; k<count; k++)
                {
                    if(k != index && ev.getPointerId(k) < TouchTarget.maxPointers)
                    {
                        int kid = ev.getPointerId(k);
                        
                        x = ev.getX(k) * TouchTarget.scaleX;
                        y = ev.getY(k) * TouchTarget.scaleY;
                        
                        invokeCallback(kid);
                        target.onPointerPressed((int)x, (int)y);
                        
                        touchX[kid] = x;
                        touchY[kid] = y;
                        touchState[kid] = 0;
                    }
                }
            }
        } break;
        
        case MotionEvent.ACTION_UP: {
            if(id < TouchTarget.maxPointers)
            {
                invokeCallback(id);
                // The release is reported at the last stored position, not at this event's
                // coordinates.
                target.onPointerReleased((int)touchX[id], (int)touchY[id]);
                
                touchState[id] = 1;
            }
            
            if(count > 0)
            {
                // Every slot other than id whose state is not released is released at its stored
                // position; the loop walks pointer ids, not the event's pointers.
                for(int k=0; k<TouchTarget.maxPointers; k++)
                    if(k != id && touchState[k] != 1)
                    {                       
                        invokeCallback(k);
                        target.onPointerReleased((int)touchX[k], (int)touchY[k]);
                        
                        touchState[k] = 1;
                    }
            }
        } break;
        
        case MotionEvent.ACTION_MOVE: {
            if(id < TouchTarget.maxPointers)
            {
                invokeCallback(id);
                target.onPointerDragged((int)x, (int)y);
                
                touchX[id] = x;
                touchY[id] = y;
                touchState[id] = 2;
            }
            
            // Each other pointer in the event is reported as dragged at its current position, and
            // its slot is updated.
            if(count > 1)
                for(int k=0; k<count; k++)
                    if(k != index && ev.getPointerId(k) < TouchTarget.maxPointers)
                    {
                        int kid = ev.getPointerId(k);
                        
                        x = ev.getX(k) * TouchTarget.scaleX;
                        y = ev.getY(k) * TouchTarget.scaleY;
                        
                        invokeCallback(kid);
                        target.onPointerDragged((int)x, (int)y);
                        
                        touchX[kid] = x;
                        touchY[kid] = y;
                        touchState[kid] = 2;
                    }
        } break;
        
        case MotionEvent.ACTION_POINTER_DOWN: {
            if(id < TouchTarget.maxPointers)
            {
                invokeCallback(id);
                target.onPointerPressed((int)x, (int)y);
                
                touchX[id] = x;
                touchY[id] = y;
                touchState[id] = 0;
            }
            
            // the other pointers are reported as dragged
            for(int k=0; k<count; k++)
                if(k != index && ev.getPointerId(k) < TouchTarget.maxPointers)
                {
                    int kid = ev.getPointerId(k);
                    
                    x = ev.getX(k) * TouchTarget.scaleX;
                    y = ev.getY(k) * TouchTarget.scaleY;
                    
                    invokeCallback(kid);
                    target.onPointerDragged((int)x, (int)y);
                    
                    touchX[kid] = x;
                    touchY[kid] = y;
                    touchState[kid] = 2;
                }
        } break;
        
        case MotionEvent.ACTION_POINTER_UP: {
            if(id < TouchTarget.maxPointers)
            {
                invokeCallback(id);
                // As with ACTION_UP, the lifted pointer is released at its stored position.
                target.onPointerReleased((int)touchX[id], (int)touchY[id]);
                
                touchState[id] = 1;
            }
            
            // the other pointers are reported as dragged
            for(int k=0; k<count; k++)
                if(k != index && ev.getPointerId(k) < TouchTarget.maxPointers)
                {
                    int kid = ev.getPointerId(k);
                    
                    x = ev.getX(k) * TouchTarget.scaleX;
                    y = ev.getY(k) * TouchTarget.scaleY;
                    
                    invokeCallback(kid);
                    target.onPointerDragged((int)x, (int)y);
                    
                    touchX[kid] = x;
                    touchY[kid] = y;
                    touchState[kid] = 2;
                }
        } break;
        }
        
        // Every event is reported as consumed, whatever its action.
        return true;
    }
}
