/*
 * Holds the integer Android resource ID that code passes to look up the ic_launcher drawable.
 */
package it.sephiroth.android.library.imagezoom;

public final class R$drawable {
    public static final int ic_launcher = 0x7f0200f7;
}
