/*
 * Holds the integer Android resource ID that code passes to inflate the main layout.
 */
package it.sephiroth.android.library.imagezoom;

public final class R$layout {
    public static final int main = 0x7f030073;
}
