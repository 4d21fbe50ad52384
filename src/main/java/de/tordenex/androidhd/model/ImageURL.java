/*
 * Splits an image URL at its last dot into a base and an extension; getURL joins them back with a
 * dot.
 */
package de.tordenex.androidhd.model;

import java.io.Serializable;

public class ImageURL implements Serializable {
	private static final long serialVersionUID = 235435435L;

	public String baseURL;
	public String extension;


	public ImageURL(String baseURL, String extension) {
		super();
		this.baseURL = baseURL;
		this.extension = extension;
	}

	public ImageURL(String url) {
		this.baseURL = url.substring(0, url.lastIndexOf("."));
		// extension is stored without the leading dot
		this.extension = url.substring(url.lastIndexOf(".") + 1);
	}

	public ImageURL() {
		baseURL = "";
		extension = "";
	}


	public String getURL() {
		return baseURL + "." + extension;
	}
}
