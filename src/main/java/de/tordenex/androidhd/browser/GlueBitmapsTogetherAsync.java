/*
 * Builds a TwoBitmapsDrawable from one or two bitmaps on an AsyncTask background thread and passes
 * it, with the high-resolution flag, to an optional OnImageGluedListener. doInBackground delegates
 * to processLoadedBitmap, and onPostExecute hands a non-null result to attachDrawableToImageHolder
 * on the UI thread.
 */
package de.tordenex.androidhd.browser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

public class GlueBitmapsTogetherAsync extends 
AsyncTask<Void, Integer, TwoBitmapsDrawable> {

	private final Bitmap leftBMP, rightBMP;
	private final OnImageGluedListener onImageLoadedWrapper;
	private final boolean isHighResolution;
	private final Activity activity;
	
	public GlueBitmapsTogetherAsync(Activity activity,
			Bitmap leftBMP, Bitmap rightBMP, boolean isHighResolution, OnImageGluedListener onImageLoadedWrapper)
	{
		this.activity = activity;
		this.leftBMP = leftBMP;
		this.rightBMP = rightBMP;
		this.isHighResolution = isHighResolution;
		this.onImageLoadedWrapper = onImageLoadedWrapper;
	}
	
	@Override
	protected TwoBitmapsDrawable doInBackground(Void... nothing) {
		return processLoadedBitmap();
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		//DO NOTHING
	}

	@Override
	protected void onPostExecute(final TwoBitmapsDrawable drawable) {
		if(drawable != null)
		{
			// onPostExecute already runs on the main thread, so runOnUiThread calls the runnable
			// at once.
			activity.runOnUiThread(new Runnable()
			{				
				@Override
				public void run() 
				{	
					attachDrawableToImageHolder(drawable);
				}
			});
		}
		//else DO NOTHING
	}
	
	private TwoBitmapsDrawable processLoadedBitmap()
	{			
		TwoBitmapsDrawable tbd;
		// A null right bitmap gives a single-page drawable; leftBMP must not be null, because the
		// drawable reads its width.
		if(rightBMP == null) //only one bitmap
			tbd = new TwoBitmapsDrawable(leftBMP);
		else //two bitmaps side by side
		{
			tbd = new TwoBitmapsDrawable(leftBMP, rightBMP);
		}
		return tbd;
	}

	final void attachDrawableToImageHolder(TwoBitmapsDrawable drawable)
	{
		if(onImageLoadedWrapper != null)
		{
			onImageLoadedWrapper.onImageGlued(drawable, isHighResolution);
		}
	}
	
	public interface OnImageGluedListener
	{
		public void onImageGlued(TwoBitmapsDrawable drawable, boolean isHighResolution);
	}
	
}
