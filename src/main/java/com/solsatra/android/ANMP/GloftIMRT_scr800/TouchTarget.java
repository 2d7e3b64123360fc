package com.solsatra.android.ANMP.GloftIMRT_scr800;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Method;

/**
 * The game canvas, an android View. Frames are drawn at 800x480 (GameContext.baseWidth and
 * baseHeight) into a bitmap through update(Graphics); the view shows that bitmap centred, scaled
 * down to fit a smaller view. Touches are mapped back into the frame through scaleX and scaleY,
 * keys and pointers reach the handlers that the subclass overrides.
 */
public abstract class TouchTarget extends View
{
	/** Pointer ids below this are passed on. */
	public static int maxPointers = 10;
	/** View pixels to frame pixels. */
	public static float scaleX = 1.0f;
	public static float scaleY = 1.0f;

	/** The view that the activity shows for this screen. */
	View rootView;

	/** The game's id of this screen (Game.currentScreen.id). */
	public int id;
	/** Set while a modal screen is up. */
	public static boolean modal;

	private TouchOverlay touchHandler;
	private Bitmap frame;
	private Graphics graphics;
	private Paint framePaint;
	private boolean repaintPending;
	private float frameX;
	private float frameY;
	private float frameScale = 1.0f;

	public TouchTarget()
	{
		super(GameContext.getContext());
		rootView = this;
		setFocusable(true);
		setFocusableInTouchMode(true);
		frame = Bitmap.createBitmap(GameContext.baseWidth, GameContext.baseHeight, Bitmap.Config.ARGB_8888);
		graphics = new Graphics(frame);
		framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		touchHandler = new TouchHandler(this, findPointerCallback());
	}

	/** The subclass's static Pointer_SetCurrentPointer(int), told each pointer id before its event. */
	private Method findPointerCallback()
	{
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Method m = c.getDeclaredMethod("Pointer_SetCurrentPointer", int.class);
				m.setAccessible(true);
				return m;
			}
			catch (NoSuchMethodException e)
			{
			}
		}
		return null;
	}

	/** Draws one frame on g. */
	public void update(Graphics g)
	{
	}

	public void setSize(int width, int height)
	{
	}

	public void dispatchCommand(LabeledItem labeledItem)
	{
	}

	/** A command sent to the screen (Actor sends 31); the base ignores it. */
	public void handleCommand(int command)
	{
	}

	public void pause()
	{
	}

	public void destroy()
	{
	}

	protected void onKeyPressed(int keyCode)
	{
	}

	protected void onKeyReleased(int keyCode)
	{
	}

	protected void onPointerPressed(int x, int y)
	{
	}

	protected void onPointerReleased(int x, int y)
	{
	}

	protected void onPointerDragged(int x, int y)
	{
	}

	/** Asks for a frame; serviceRepaints or the next draw of the view paints it. */
	public void repaint()
	{
		repaintPending = true;
		postInvalidate();
	}

	/** Paints the asked-for frame now. */
	public void serviceRepaints()
	{
		if (repaintPending)
		{
			repaintPending = false;
			update(graphics);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		frameScale = Math.min(1.0f, Math.min((float) w / frame.getWidth(), (float) h / frame.getHeight()));
		frameX = (w - frame.getWidth() * frameScale) / 2;
		frameY = (h - frame.getHeight() * frameScale) / 2;
		scaleX = 1.0f / frameScale;
		scaleY = 1.0f / frameScale;
		setSize(frame.getWidth(), frame.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		serviceRepaints();
		canvas.drawColor(Color.BLACK);
		canvas.save();
		canvas.translate(frameX, frameY);
		canvas.scale(frameScale, frameScale);
		canvas.drawBitmap(frame, 0, 0, framePaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		ev.offsetLocation(-frameX, -frameY);
		return touchHandler.onTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getRepeatCount() == 0)
			onKeyPressed(keyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		onKeyReleased(keyCode);
		return true;
	}
}
