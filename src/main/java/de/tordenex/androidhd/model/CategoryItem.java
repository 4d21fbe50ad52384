/*
 * Serializable category entry with an id, a name, a favorite flag and a nested Image that holds
 * one standard image URL string.
 */
package de.tordenex.androidhd.model;

import java.io.Serializable;

public class CategoryItem implements Serializable {
    private static final long serialVersionUID = 1767203424348978115L;

    /**
     * Wraps only the standard-size URL; CategoryItem's toString prints it nested through this
     * class's own toString.
     */
    public static class Image {
        public String standard;

        public Image(String standard) {
            super();
            this.standard = standard;
        }


        @Override
        public String toString() {
            return "Image [standard=" + standard + "]";
        }
    }


    public int categoryId;
    public String name;
    public Image image;
    public boolean isFavorite;


    /**
     * Wraps the given URL in a new Image, so image is non-null right after construction even when
     * the URL is null.
     */
    public CategoryItem(int categoryId, String name, String standardImageURL, boolean isFavorite) {
        super();
        this.categoryId = categoryId;
        this.name = name;
        this.image = new Image(standardImageURL);
        this.isFavorite = isFavorite;
    }


    @Override
    public String toString() {
        return "CategoryItem [id=" + categoryId + ", name=" + name + ", image=" + image + ", isFavorite=" + isFavorite + "]";
    }

}
