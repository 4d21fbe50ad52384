/*
 * Extends the Maps SupportMapFragment so that, once its view exists, each SurfaceView inside it
 * gets a transparent background, and so that an optional listener hears when the host activity has
 * been created. onCreateView walks the built hierarchy depth-first, and onActivityCreated fires
 * the listener, which must be set before then to be notified.
 */
package de.tordenex.androidhd.map;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

@SuppressLint("ValidFragment")
public class SupportMapFragmentFixed extends SupportMapFragment
{
	private OnMapFragmentCreatedListener onMapFragmentCreated;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The cast requires the root view returned by the superclass to be a ViewGroup.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		 
		// Recursively search the view hierarchy for the SurfaceView
		// that displays the map and make its background transparent.
		setMapTransparent((ViewGroup) view);
		
		return view;
	}
	 
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		 
		// With no listener set, the callback is skipped.
		if (onMapFragmentCreated != null)
			onMapFragmentCreated.onMapFragmentCreated();
	}
	 
	public void setOnActivityCreatedListener(OnMapFragmentCreatedListener listener)
	{
		this.onMapFragmentCreated = listener;
	}
	 
	/**
	 * Recurses into every ViewGroup child; only non-group SurfaceViews are recoloured, never the
	 * groups themselves.
	 */
	private void setMapTransparent(ViewGroup container)
	{
		int childCount = container.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View element = container.getChildAt(i);
			
			if (element instanceof ViewGroup)
			{
				setMapTransparent((ViewGroup) element);
			}
			else
			{
				if (element instanceof SurfaceView)
					element.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

public interface OnMapFragmentCreatedListener
{
	void onMapFragmentCreated();
}
}
