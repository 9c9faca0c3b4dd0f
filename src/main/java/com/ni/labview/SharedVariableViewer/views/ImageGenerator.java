package com.ni.labview.SharedVariableViewer.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws the pieces of images that the controls and screens build in code.
 */
public class ImageGenerator
{
	/**
	 * Paints the dark rounded tile behind a control preview icon, over the whole canvas.
	 */
	public static void previewIconBase(Canvas c)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0x30, 0x34, 0x3c));
		float radius = c.getWidth() / 10.0f;
		c.drawRoundRect(new RectF(0, 0, c.getWidth(), c.getHeight()), radius, radius, paint);
	}
	
	/**
	 * Returns a new grey copy of src; src itself is left as it is.
	 */
	public static Bitmap toGrayscale(Bitmap src)
	{
		Bitmap gray = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(gray);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		canvas.drawBitmap(src, 0, 0, paint);
		return gray;
	}
}
