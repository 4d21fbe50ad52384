/*
 * Parcelable record of one navigation step: a fragment name, a menu index and an optional argument
 * Bundle. writeToParcel writes the three fields, and the Parcel constructor, reached through
 * CREATOR, reads them back in the same order.
 */
package de.tordenex.androidhd.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import de.tordenex.androidhd.ui.SlidingMenuListFragment.Id;

public class HistoryItem implements Parcelable {
	public String fragmentName;
	public int menuIndex;
	public Bundle bundle;


	/**
	 * Stores the enum's ordinal, so reordering the Id constants changes which menu entry an
	 * already stored index points to.
	 */
	public HistoryItem(String fragmentName, Id menuIndex, Bundle bundle) {
		this.fragmentName = fragmentName;
		this.menuIndex = menuIndex.ordinal();
		this.bundle = bundle;
	}


	public HistoryItem(String fragmentName, int menuIndex, Bundle bundle) {
		this.fragmentName = fragmentName;
		this.menuIndex = menuIndex;
		this.bundle = bundle;
	}


	/**
	 * Leaves bundle null; writeToParcel passes it to writeBundle as-is.
	 */
	public HistoryItem(String fragmentName, int menuIndex) {
		this.fragmentName = fragmentName;
		this.menuIndex = menuIndex;
		this.bundle = null;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(fragmentName);
		out.writeInt(menuIndex);
		out.writeBundle(bundle);
	}

	public static final Parcelable.Creator<HistoryItem> CREATOR = new Parcelable.Creator<HistoryItem>() {
		public HistoryItem createFromParcel(Parcel in) {
			return new HistoryItem(in);
		}


		@Override
		public HistoryItem[] newArray(int size) {
			return new HistoryItem[size];
		}
	};


	/**
	 * Reads must follow writeToParcel's order (string, int, bundle); any other order puts values
	 * into the wrong fields or misreads the parcel.
	 */
	public HistoryItem(Parcel parcel) {
		fragmentName = parcel.readString();
		menuIndex = parcel.readInt();
		bundle = parcel.readBundle();
	}

}
