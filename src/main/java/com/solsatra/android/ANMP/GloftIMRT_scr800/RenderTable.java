package com.solsatra.android.ANMP.GloftIMRT_scr800;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A bitmap image, made from encoded image bytes or from ARGB pixels. Graphics draws it.
 */
public class RenderTable
{
	public Bitmap bitmap;
	public int bitmapWidth;
	public int bitmapHeight;
	private boolean mutable;

	private RenderTable(Bitmap b, boolean isMutable)
	{
		bitmap = b;
		bitmapWidth = b.getWidth();
		bitmapHeight = b.getHeight();
		mutable = isMutable;
	}

	/**
	 * Decodes length bytes of an encoded image (PNG and the like) starting at offset.
	 */
	public static RenderTable create(byte[] data, int offset, int length)
	{
		return new RenderTable(BitmapFactory.decodeByteArray(data, offset, length), false);
	}

	/**
	 * width x height pixels in 0xAARRGGBB, row by row. Without processAlpha every pixel is opaque.
	 */
	public static RenderTable create(int[] argb, int width, int height, boolean processAlpha)
	{
		int[] pixels = argb;
		if (!processAlpha)
		{
			pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++)
				pixels[i] = argb[i] | 0xff000000;
		}
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.setPixels(pixels, 0, width, 0, 0, width, height);
		return new RenderTable(b, true);
	}

	/**
	 * A blank (transparent) width x height image to draw on through getGraphics.
	 */
	public static RenderTable create(int width, int height)
	{
		return new RenderTable(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), true);
	}

	/**
	 * A Graphics that draws on this image.
	 */
	public Graphics getGraphics()
	{
		return new Graphics(bitmap);
	}

	/**
	 * Copies the width x height area at (x, y) into argb as 0xAARRGGBB, scanLength ints a row.
	 */
	public void getRGB(int[] argb, int offset, int scanLength, int x, int y, int width, int height)
	{
		bitmap.getPixels(argb, offset, scanLength, x, y, width, height);
	}

	public int getWidth()
	{
		return bitmapWidth;
	}

	public int getHeight()
	{
		return bitmapHeight;
	}

	public boolean isMutable()
	{
		return mutable;
	}
}
