/*
 * Wraps an Android Canvas in an integer-coordinate drawing API with anchor bits, eight image
 * transforms and a clip kept as plain ints. One Paint carries the color from setColor, and
 * preparePaint switches it between stroke and fill for each call. The clip fields and a saved
 * canvas layer are updated together in setClip, so reading getClipX and the others gives what the
 * canvas actually clips to. The no-argument constructor leaves canvas null, so bindCanvas must run
 * before any drawing.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class Graphics
{
	public Canvas canvas;
	private Paint paint;
	private int ox = 0;
	private int oy = 0;
	/**
	 * Chooses the drawRegion path: canvas transforms when true, pixel mirroring with source and
	 * destination rectangles when false.
	 */
	public static boolean directDraw = true;
	/**
	 * Static, so it is shared by every instance: only the first canvas bound in the process gets
	 * the scale offset.
	 */
	public static int translated = 0;
	private char[] cbuf;	//buffer for short operations
	private RectF rectBuffer;
	private Path pathBuffer;
	private int color;

	public Graphics()
	{
		initState();
	}
	
	public Graphics(Canvas c)
	{
		bindCanvas(c);
		initState();
	}
	
	/** Draws on the bitmap; drawSprite copies areas within it. */
	public Graphics(Bitmap b)
	{
		this(new Canvas(b));
		bitmap = b;
	}
	
	private Bitmap bitmap;
	
	
	private int canvasWidth;
	private int canvasHeight;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	private int clipSaveId = -1;
	
	/**
	 * 1 gives a stroke and any other value a fill; the shared paint is returned, so its color
	 * stays whatever setColor last set.
	 */
	private Paint preparePaint(int frameOrFill)
	{
		Paint p = paint;
		p.setAntiAlias(true);
		p.setStyle(frameOrFill == 1 ? Paint.Style.STROKE : Paint.Style.FILL);
		return p;
	}
	
	private void initState()
	{
		// Initialize the graphics state
		paint = new Paint();
		paint.setDither(false);
		paint.setStrokeWidth(1.0f);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		cbuf = new char[1];
		rectBuffer = new RectF();
		pathBuffer = new Path();
	}

	/**
	 * Reverses each row: a width-4 row a b c d becomes d c b a; rows keep their order.
	 */
	private static int[] mirrorPixels(int[] pixelData, int imageWidth, int imageHeight) 
	{
		int[] result = new int[pixelData.length];
		
		for(int y = 0; y < imageHeight; y++) 
		{
			for(int x = 0; x < imageWidth; x++) 
			{
				result[y * imageWidth + x] = pixelData[y * imageWidth + imageWidth - x - 1];
			}
		}
		
		return result;
	}
	
	/**
	 * The 6-int drawRegion that scr800 calls: an unfilled arc, the counterpart of fillArc (guess).
	 */
	public void drawRegion(int x, int y, int width, int height, int startAngle, int arcAngle) {
		Paint p = preparePaint(1);
		// Draw unfilled arc -- canvas only!
		RectF bounds = new RectF(x, y, x + width, y + height);
		// Same angle mapping as fillArc, stroked and without the wedge to the centre.
		canvas.drawArc(bounds, 360 - startAngle, -arcAngle, false, p);
	}

	public void drawImage(RenderTable image, int xLeft, int yTop, int anchor) 
	{
	    Paint paint = preparePaint(0);
	    
        int imgW = image.getWidth();
        int imgH = image.getHeight();

        // Anchor bits: 8 right, 32 bottom, 2 vertical centre, 1 horizontal centre; e.g. a 40 x 20
        // image at (100, 50) with anchor 1|2 is drawn at (80, 40).
        if((anchor & 8) != 0)
        	xLeft -= imgW;
        if((anchor & 32) != 0)
        	yTop -= imgH;
        if((anchor & 2) != 0)
        	yTop -= imgH >> 1;
        if((anchor & 1) != 0)
        	xLeft -= imgW >> 1;
		
		canvas.drawBitmap(image.bitmap, xLeft, yTop, paint);
	}

	
	public void drawRegion(RenderTable src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
    {
		if (width <= 0 || height <= 0) return;

		if (directDraw)
		{
			if (transform != 0)
				canvas.save();
			//adjust dest coord based on transform
			if(transform <= 3)
			{
				if ((anchor & 1) != 0)
					x_dest -= width >> 1;
				else if ((anchor & 8) != 0)
					x_dest -= width;
				if ((anchor & 2) != 0)
					y_dest -= height >> 1;
				else if ((anchor & 32) != 0)
					y_dest -= height;
			}
			else
			{
				if ((anchor & 1) != 0)
					x_dest -= height >> 1;
				else if ((anchor & 8) != 0)
					x_dest -= height;
				if ((anchor & 2) != 0)
					y_dest -= width >> 1;
				else if ((anchor & 32) != 0)
					y_dest -= width;
			}
			// Each case sets the canvas transform about a corner of the destination and moves
			// x_dest/y_dest so the untransformed bitmap drawn there lands in the anchored box.
			switch (transform) {
			case 1:
				canvas.scale(1.0f, -1.0f, x_dest, y_dest + height);
				y_dest += height;
				break;
			case 2:
				canvas.scale(-1.0f, 1.0f, x_dest + width, y_dest);
				x_dest += width;
				break;
			case 3:
				canvas.rotate(180.0f, x_dest + width, y_dest + height);
				x_dest += width;
				y_dest += height;
				break;
			case 4:
				canvas.rotate(-90.0f, x_dest, y_dest);
				canvas.scale(-1.0f, 1.0f, x_dest, y_dest);
				break;
			case 5:
				canvas.rotate(90.0f, x_dest + height, y_dest);
				x_dest += height;
				break;
			case 6:
				canvas.rotate(-90.0f, x_dest, y_dest + width);
				y_dest += width;
				break;
			case 7:
				canvas.rotate(90.0f, x_dest + height, y_dest + width);
				canvas.scale(-1.0f, 1.0f, x_dest + height, y_dest + width);
				x_dest += height;
				y_dest += width;
				break;
			}

			// prevents pixel stretch
			if ((width == src.bitmapWidth) && (height == src.bitmapHeight))
				canvas.drawBitmap(src.bitmap, x_dest, y_dest, null);
			else 
			{
                canvas.save(Canvas.CLIP_SAVE_FLAG);
                // Narrows the clip set earlier through setClip until this restore.
                canvas.clipRect(x_dest, y_dest, x_dest + width, y_dest + height, Region.Op.INTERSECT);
                // The bitmap is shifted so the source area lands inside the clipped box: x_src 16
                // and x_dest 100 put the bitmap at 84, and the clip shows columns 16 to 16+width.
                canvas.drawBitmap(src.bitmap, x_dest - x_src, y_dest - y_src, null);
                canvas.restore();
			}
			if (transform != 0)
				canvas.restore();		
		}
		else
		{
			// Unlike the direct path, anchoring here never swaps width and height for rotated
			// transforms.
			if ((anchor & 8) != 0)
				x_dest -= width;
	
			if ((anchor & 32) != 0)
				y_dest -= height;
	
			if ((anchor & 2) != 0)
				y_dest -= (height >> 1);
	
			if ((anchor & 1) != 0)
				x_dest -= (width >> 1);

			if (transform != 0)
				canvas.save();

			Paint paint = preparePaint(0);
			Bitmap bmp = src.bitmap;
			
			canvas.save();
			
			int[] pixelData = null;
			boolean mirror = false;
			// these transforms draw from horizontally mirrored source pixels
			if (transform == 2 || transform == 1 || transform == 4 || transform == 7)
			{
				pixelData = new int[width * height];
				
				bmp.getPixels(pixelData, 0, width, x_src, y_src, width, height);
				
				// An immutable bitmap is mirrored in a mutable copy, so src keeps its original bitmap.
				if (!src.isMutable())
	                bmp = bmp.copy(bmp.getConfig(), true);
				
				int mirroredPixelData[] = mirrorPixels(pixelData, width, height);
				// The mirrored pixels go back into the same area, so src_rect below reads them in
				// place.
				bmp.setPixels(mirroredPixelData, 0, width, x_src, y_src, width, height);
			
				mirror = true;
			}

			Rect src_rect = null, dest_rect = null;
			
			switch (transform)
			{
				case 0:
					src_rect = new Rect(x_src, y_src, x_src + width, y_src + height);
					dest_rect = new Rect(x_dest, y_dest, x_dest + width, y_dest + height);
					break;
				case 1:
					src_rect = new Rect(x_src, y_src, x_src + width, y_src + height);
					dest_rect = new Rect(x_dest - width, y_dest + height, x_dest + width - width, y_dest + height + height);
					canvas.rotate(180.0f, x_dest, y_dest + height);
					break;
				case 2:
					src_rect = new Rect(x_src, y_src, x_src + width, y_src + height);
					dest_rect = new Rect(x_dest, y_dest, x_dest + width, y_dest + height);
					break;
				case 3:
					src_rect = new Rect(x_src, y_src, x_src + width, y_src + height);
					dest_rect = new Rect(x_dest - width, y_dest + height, x_dest, y_dest + height + height);
					canvas.rotate(180.0f, x_dest, y_dest + height);
					break;
				case 4:
					src_rect = new Rect(x_src, y_src, x_src + width, y_src + height);
					dest_rect = new Rect(x_dest - width, y_dest, x_dest + width - width, y_dest + height);
					canvas.rotate(-90.0f, x_dest, y_dest);
					break;
				case 5:
					src_rect = new Rect(x_src, y_src, x_src + width, y_src + height);
					dest_rect = new Rect(x_dest - height, y_dest, x_dest + width - height, y_dest + height);
					canvas.rotate(90.0f, x_dest, y_dest + height);
					break;
				case 6:	
					src_rect = new Rect(x_src, y_src, x_src + width, y_src + height);
					dest_rect = new Rect (x_dest - width, y_dest, x_dest + width - width, y_dest + height);
					canvas.rotate(-90.0f, x_dest, y_dest);
					break;
				case 7:
					src_rect = new Rect(x_src, y_src, x_src + width, y_src + height);
					dest_rect = new Rect(x_dest - height, y_dest, x_dest + width - height, y_dest + height);
					canvas.rotate(90.0f, x_dest, y_dest + height);
					break;
				default:
					src_rect = new Rect(x_src, y_src, x_src + width, y_src + height);
					dest_rect = new Rect(x_dest, y_dest, x_dest + width, y_dest + height);
					break;
			}
			canvas.drawBitmap(bmp, src_rect, dest_rect, paint);
			
			if (mirror)
			{
				// Puts the unmirrored pixels back, so later draws of this area see the original
				// image.
				bmp.setPixels(pixelData, 0, width, x_src, y_src, width, height);
			}
			
			canvas.restore();
			if (transform != 0)
				canvas.restore();
		}
    }
	
    public void drawString(String str, int x, int y, int anchor)
    {
    	// drawStringAnchored uses drawnChars as an end index, so 0 and the length draw the whole
    	// string.
    	drawStringAnchored(str, 0, str.length(), x, y, anchor);
    }
    
	public void drawStringAnchored(String str, int skip, int drawnChars, int x, int y, int anchor)
	{
		int maxY = y;
		// no vertical anchor given: anchor at the top
		if((anchor & 0x10) == 0 && (anchor & 0x20) == 0 && (anchor & 2) == 0) {
			anchor |= 0x10;
		}
		
		// no horizontal anchor given: anchor at the left
		if((anchor & 4) == 0 && (anchor & 1) == 0 && (anchor & 8) == 0) {
			anchor |= 4;
		}
		
		// Alignment is set on the shared paint that preparePaint returns below, so it applies to
		// this drawText.
		if((anchor & 4) != 0)
			paint.setTextAlign(Paint.Align.LEFT);
		else if((anchor & 8) != 0)
			paint.setTextAlign(Paint.Align.RIGHT);
		else if((anchor & 1) != 0)
			paint.setTextAlign(Paint.Align.CENTER);
		
		float ascent;
		// ascent is negative, so a top anchor moves the baseline down: y 50 and ascent -12 give
		// 62; a vertical centre gives 56; a bottom anchor leaves the baseline at y.
		if((anchor & 0x10) != 0)
		{
			ascent = paint.ascent();
			maxY = (int) (y - ascent);
		}
		else if((anchor & 2) != 0)
		{
			ascent = paint.ascent();
			maxY = (int) (y - ascent / 2.0f);
		}
		
		Paint paint = preparePaint(0);
		
		canvas.drawText(str, skip, drawnChars, x, maxY, paint);
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha)
	{
		Paint paint = preparePaint(0);

		// Rows shorter than width (in absolute scanlength) are not drawn at all.
		if (Math.abs(scanlength) < width)
		{
			String s = "DRAWRGB ERROR: " + offset + " " + scanlength + " " + x + " " + y + " " + width + " " + height + " " + processAlpha;
		}
		else
		{
			canvas.drawBitmap(rgbData, offset, scanlength, x, y, width, height, processAlpha, paint);
		}
	}
	
	public int getClipHeight() {
		return clipHeight;
	}
	
	public int getClipWidth() {
		return clipWidth;
	}
	
	public int getClipX() {
		return clipX;
	}
	
	public int getClipY() {
		return clipY;
	}
	
	public int getWidth() {
		return canvasWidth;
	}
	
	public int getHeight() {
		return canvasHeight;
	}
	
	/**
	 * Narrows the clip to its intersection with the rectangle.
	 */
	public void clipRect(int x, int y, int width, int height)
	{
		// E.g. clip (0,0,100,100) and rect (80,90,50,50) give setClip(80,90,20,10); a disjoint
		// rect gives a zero width or height, not a negative one.
		int left = Math.max(x, clipX);
		int top = Math.max(y, clipY);
		int right = Math.min(x + width, clipX + clipWidth);
		int bottom = Math.min(y + height, clipY + clipHeight);
		setClip(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
	}
	
	/**
	 * Copies the width x height area at (srcX, srcY) of the bitmap drawn on to (dstX, dstY).
	 */
	public void drawSprite(int srcX, int srcY, int width, int height, int dstX, int dstY)
	{
		if (bitmap == null || width <= 0 || height <= 0) return;
		// The area is taken into a separate bitmap before it is drawn onto the bitmap it came
		// from.
		Bitmap area = Bitmap.createBitmap(bitmap, srcX, srcY, width, height);
		canvas.drawBitmap(area, dstX, dstY, null);
	}
	
	public void setColor(int red, int green, int blue)
	{
		// Any component below 0 or above 255 leaves bits above the low eight, so it throws; alpha
		// is always forced to opaque.
		if ((red | green | blue) >> 8 != 0) {
			throw new IllegalArgumentException();
		}

		color = red << 16 | green << 8 | blue;
		paint.setColor(0xff000000 | color);
	}
	
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		if (x1 == x2 && y1 == y2) {
			fillRect(x1, y1, 1, 1);
		} else {
			Paint p = preparePaint(1);
			// Draw from the upper endpoint to the lower one
			int y, x, oldy;

			// The endpoint with the smaller y becomes the start; the 0.5 offsets put the one-pixel
			// stroke on pixel centres.
			if (y1 > y2) {
				y = y1;
				x = x1;
				oldy = y2;
				x1 = x2;
			} else {
				y = y2;
				x = x2;
				oldy = y1;
			}

			canvas.drawLine(x1 + 0.5f, oldy + 0.5f, x + 0.5f, y + 0.5f, p);
		}
	}

	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		Paint p = preparePaint(0);

		// Draw filled arc -- canvas only!
		RectF bounds = new RectF(x, y, x + width, y + height);
		// The start angle is mapped to 360-start and the sweep is negated.
		canvas.drawArc(bounds, 360 - startAngle, -arcAngle, true, p);
	}

	public void bindCanvas(Canvas drawTarget) {
		canvas = drawTarget;
		// Binding resets the clip size to the full canvas.
		clipWidth = drawTarget.getWidth();
		clipHeight = drawTarget.getHeight();
		canvasWidth = drawTarget.getWidth();
		canvasHeight = drawTarget.getHeight();

		int xOffset = 0;
		int yOffset = 0;

		if (GameContext.isScaled()) {
			xOffset = GameContext.offsetX;
			yOffset = GameContext.offsetY;
		}
		
		// the offset is applied only once
		if (translated == 0)
		{
			drawTarget.translate(xOffset, yOffset);
			translated++;
		}
	}

	public void drawRect(int x, int y, int width, int height)
	{
		// The OR has its sign bit set when either side is negative, so negative sizes draw
		// nothing; both zero draw a single pixel.
		if (!((width | height) >= 0))
		{
			return;
		}
		if ((width | height) == 0)
		{
			fillRect(x, y, 1, 1);
		}
		else if (width == 0)
		{
			drawLine(x, y, x, y + height);
		}
		else if (height == 0)
		{
			drawLine(x, y, x + width, y);
		}
		else
		{
			canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, preparePaint(1));
		}
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) 
	{
		Path path = pathBuffer;
		path.reset();
		// The open path is closed by filling, so the third edge back to (x1, y1) is drawn.
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		canvas.drawPath(path, preparePaint(0));
	}

	public void fillRect(int x, int y, int width, int height)
	{
        canvas.drawRect(x, y, x + width, y + height, preparePaint(0));
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		RectF rect = rectBuffer;
		rect.set(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f);
		// The arc sizes are halved because the canvas takes corner radii.
		canvas.drawRoundRect(rect, arcWidth * 0.5f, arcHeight * 0.5f, preparePaint(1));
	}
    
	public void setClip(int x, int y, int width, int height) 
	{
		try
		{
		// A negative origin shrinks the size: x -10 and width 50 become x 0 and width 40; the far
		// edge is then cut at the canvas size.
		if(x < 0){width += x; x = 0;}
		if(y < 0){height += y; y = 0;}
		clipX = x;
		clipY = y;
		clipWidth = x + width >= canvasWidth ? canvasWidth - x : width;
		clipHeight = y + height >= canvasHeight ? canvasHeight - y : height;


			try{
				// The previous clip save is unwound first so clips do not nest. clipSaveId
				// belongs to this instance.
				if (clipSaveId > 0) {
					canvas.restoreToCount(clipSaveId);
				}
			}catch(Exception e){}



		clipSaveId = canvas.save();
		// The earlier clip was unwound above, so intersecting sets the new one.
		canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight, Region.Op.INTERSECT);
		}
     
		catch(Exception e)
		{
			// A failure while clipping is swallowed, so the fields may have changed while the
			// canvas clip has not.
			e.getMessage();
		}
		}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		RectF rect = rectBuffer;
		rect.set(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f);
		canvas.drawRoundRect(rect, arcWidth * 0.5f, arcHeight * 0.5f, preparePaint(0));
	}

	public void setColor(int rgb) {
		// The top byte of rgb is dropped; the paint always gets full alpha.
		color = rgb & 0xffffff;
		paint.setColor(0xff000000 | color);
	}
}
