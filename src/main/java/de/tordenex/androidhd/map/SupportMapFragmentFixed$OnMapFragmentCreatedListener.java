package de.tordenex.androidhd.map;

public interface SupportMapFragmentFixed$OnMapFragmentCreatedListener
{
	void onMapFragmentCreated();
}
