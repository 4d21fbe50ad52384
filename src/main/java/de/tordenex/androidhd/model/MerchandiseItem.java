/*
 * Abstract serializable base that identifies an item by merchant id and content id, with equality
 * and hashing based only on those two ids.
 */
package de.tordenex.androidhd.model;

import java.io.Serializable;

public abstract class MerchandiseItem implements Serializable {
	private static final long serialVersionUID = 4559151721547388905L;

	public int merchantId;
	public int contentId;


	@Override
	public String toString() {
		return "MerchandiseItem [merchantId=" + merchantId + ", productId=" + contentId + "]";
	}


	/**
	 * Folds in contentId and then merchantId with the multiplier 31, the same two fields equals
	 * compares. For example, content 2 and merchant 5 give (31*1+2)*31+5 = 1028.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + contentId;
		result = prime * result + merchantId;
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same runtime class, so instances of two different subclasses are
		// never equal, even with equal ids.
		if (getClass() != obj.getClass()) {
			return false;
		}
		MerchandiseItem other = (MerchandiseItem) obj;
		if (contentId != other.contentId) {
			return false;
		}
		if (merchantId != other.merchantId) {
			return false;
		}
		return true;
	}

}
