/*
 * Holds one mutable text value set at construction.
 */
package de.tordenex.androidhd.widget;

public class HomeWidgetItem {

    public String text;

    public HomeWidgetItem(final String pText) {
        text = pText;
    }
}
