package de.tordenex.androidhd.browser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import de.tordenex.androidhd.util.LOG;

/**
 * This class contains two bitmaps and a drawable adapter implementation 
 * in order to use them within an ImageView.
 * Therefore to set an image of this class to an ImageView, you can call 
 * myImageView.setImageDrawable(myTwoBitmapsDrawableObject)
 * and you'll see the two bitmaps next to each other within the ImageView.
 * 
 */
public class TwoBitmapsDrawable extends Drawable
{
	private static final String TAG = TwoBitmapsDrawable.class.getSimpleName();
		
	private final Bitmap leftBmp, rightBmp; //leftBmp could hold the first page, rightBmp the second
	/**
	 * The size is fixed when the drawable is built.
	 */
	private final int width, height;
	
	public TwoBitmapsDrawable(final Bitmap bitmap)
	{
		this.leftBmp = bitmap;
		this.rightBmp = null; //we hold only one bitmap
		this.width = leftBmp.getWidth();
		this.height = leftBmp.getHeight();
		LOG.v(TAG, "TwoBitmapsDrawable");
	}
	
	public TwoBitmapsDrawable(final Bitmap leftBmp, final Bitmap rightBmp)
	{
		this.leftBmp = leftBmp;
		this.rightBmp = rightBmp;
		// Example: bitmaps of 400x600 and 420x580 give an 820x600 drawable.
		this.width = leftBmp.getWidth() + rightBmp.getWidth();
		// Both bitmaps are drawn from the top, so the shorter one leaves an empty strip below it.
		this.height = (leftBmp.getHeight() >= rightBmp.getHeight()) ? leftBmp.getHeight() : rightBmp.getHeight();
		LOG.v(TAG, "TwoBitmapsDrawable");
	}

	@Override
	public void draw(Canvas canvas) 
	{
		//draw left bitmap
		canvas.drawBitmap(leftBmp, 0, 0, null);
		if(rightBmp != null) //only if there is a rightBitmap
			//draw right bitmap
			//position: right of leftBitmap
			canvas.drawBitmap(rightBmp, leftBmp.getWidth(), 0, null); //draw second bitmap
	}

	@Override
	public int getOpacity() 
	{
		// The drawable always reports OPAQUE, and because setAlpha and setColorFilter do nothing,
		// alpha and color filters have no effect.
		return PixelFormat.OPAQUE;
	}

	@Override
	public void setAlpha(int alpha) 
	{
		//DO NOTHING
	}

	@Override
	public void setColorFilter(ColorFilter cf) 
	{
		//DO NOTHING
	}

	@Override
	public int getIntrinsicWidth() 
	{
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public int getMinimumWidth() {
		return width;
	}

	@Override
	public int getMinimumHeight() {
		return height;
	}

	public int getWidthOfInnerBitmap()
	{
		/*
		 * "Inner" methods are implemented for getting the size of a single drawn bitmap.
		 * Example: One bitmap left is drawn, other null.
		 * In this case, the returning width has to be the width of the left bitmap, NOT the
		 * intrinsic width, which is the sum of both left and right bitmaps.
		 * With two bitmaps the wider one is returned.
		 */
		
		if(rightBmp != null)
		{
			return (leftBmp.getWidth() >= rightBmp.getWidth()) ? 
					leftBmp.getWidth() : rightBmp.getWidth();
		}
		else
			return leftBmp.getWidth();
	}
	
	/**
	 * Unlike the width, this returns the combined height. Example: 400x600 and 420x580 give an
	 * inner size of 420x600.
	 */
	public int getHeightOfInnerBitmap()
	{
		return height;
	}
	
}
