/*
 * Holds the integer Android resource IDs that code passes to look up the app_name and hello
 * strings.
 */
package it.sephiroth.android.library.imagezoom;

public final class R$string {
    public static final int app_name = 0x7f06003c;
    public static final int hello = 0x7f06004a;
}
