/*
 * Declares a public class with no members and no behavior.
 */
package de.tordenex.androidhd.branches;

public class Branches {
}
