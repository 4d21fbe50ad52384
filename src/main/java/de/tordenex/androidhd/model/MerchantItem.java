/*
 * Merchant record that can travel both as a Java Serializable and as an Android Parcelable.
 * Constructors take direct values, derive the fields from a BrochureItem, or read them back from a
 * parcel. hasBranches is neither written to nor read from the parcel, so it comes back false after
 * a parcel round trip.
 */
package de.tordenex.androidhd.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MerchantItem implements Parcelable, Serializable {
	private static final long serialVersionUID = 1767203424348978115L;

	public int merchantId;
	public String merchantName;
	public String merchantNameNormalized;
	public int defaultMerchantCategoryId;
	public boolean hasBranches;
	public String claim;
	public boolean isFavorite;
	public int weight;


    public MerchantItem() {
    }

    public MerchantItem(int merchantId, String merchantName, String merchantNameNormalized, int defaultMerchantCategoryId,
                        String claim, boolean isFavorite, int weight) {
        super();
        this.merchantId = merchantId;
        this.merchantName = merchantName;
        this.merchantNameNormalized = merchantNameNormalized;
        this.defaultMerchantCategoryId = defaultMerchantCategoryId;
        this.claim = claim;
        this.isFavorite = isFavorite;
        this.weight = weight;
    }

    /**
     * The normalized name is set to the plain merchant name, claim to an empty string and weight
     * to 0, and hasBranches keeps false.
     */
    public MerchantItem(BrochureItem brochure) {
        this.merchantId = brochure.merchantId;
        this.merchantName = brochure.merchantName;
        this.merchantNameNormalized = brochure.merchantName;
        this.defaultMerchantCategoryId = brochure.merchantCategoryId;
        this.claim = "";
        this.isFavorite = brochure.isFavorite;
        this.weight = 0;
    }

	@Override
	public String toString() {
		return "MerchantItem [merchantId=" + merchantId + ", merchantName=" + merchantName + ", merchantNameNormalized="
				+ merchantNameNormalized + ", defaultMerchantCategoryId=" + defaultMerchantCategoryId + ", hasBranches=" + hasBranches
				+ ", claim=" + claim + ", isFavorite=" + isFavorite + ", weight=" + weight + "]";
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(merchantId);
		out.writeString(merchantName);
		out.writeString(merchantNameNormalized);
		out.writeInt(defaultMerchantCategoryId);
		out.writeString(claim);
		// The boolean travels as an int, 1 for true and 0 for false; the Parcel constructor turns
		// it back by comparing it with 1.
		out.writeInt(boolToInt(isFavorite));
		out.writeInt(weight);
	}

	public static final Parcelable.Creator<MerchantItem> CREATOR = new Parcelable.Creator<MerchantItem>() {
		public MerchantItem createFromParcel(Parcel in) {
			return new MerchantItem(in);
		}


		@Override
		public MerchantItem[] newArray(int size) {
			return new MerchantItem[size];
		}
	};


	/**
	 * Reads must follow writeToParcel's order exactly: int, string, string, int, string, int, int.
	 */
	public MerchantItem(Parcel parcel) {
		merchantId = parcel.readInt();
		merchantName = parcel.readString();
		merchantNameNormalized = parcel.readString();
		defaultMerchantCategoryId = parcel.readInt();
		claim = parcel.readString();
		isFavorite = parcel.readInt() == 1;
		weight = parcel.readInt();
	}


	/**
	 * Boolean.compareTo(false) gives 1 for true and 0 for false; a primitive argument is
	 * autoboxed, so it is never null.
	 */
	int boolToInt(Boolean b) {
		return b.compareTo(false);
	}


	/**
	 * A merchantId of 0, which the no-argument constructor leaves in place, marks an item with no
	 * merchant.
	 */
	public boolean isEmpty() {
		return merchantId == 0;
	}
}
