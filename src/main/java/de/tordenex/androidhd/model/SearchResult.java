/*
 * Nested holders mirror the search answer: data carries the search term, the exact match and the
 * brochures, and each class's toString prints the next level down.
 */
package de.tordenex.androidhd.model;

import java.util.LinkedHashMap;

/**
 * Search answer: the brochures found, keyed by position, and the merchant that matched exactly.
 */
public class SearchResult {
	public int status;
	public int code;
	public String message;
	public Data data;

	@Override
	public String toString() {
		return "SearchResult [status=" + status + ", code=" + code + ", message=" + message + ", data=" + data + "]";
	}

	public static class Data {
		public String searchTerm;
		public ExactMatch exactMatch;
		public Brochures brochures;

		@Override
		public String toString() {
			return "Data [searchTerm=" + searchTerm + ", exactMatch=" + exactMatch + ", brochures=" + brochures + "]";
		}
	}

	public static class ExactMatch {
		public int id;

		@Override
		public String toString() {
			return "ExactMatch [id=" + id + "]";
		}
	}

	public static class Brochures {
		/**
		 * A LinkedHashMap iterates in insertion order, so the brochures come out in the order they
		 * were added.
		 */
		public LinkedHashMap<Integer, BrochureItem> items;

		@Override
		public String toString() {
			return "Brochures [items=" + items + "]";
		}
	}
}
