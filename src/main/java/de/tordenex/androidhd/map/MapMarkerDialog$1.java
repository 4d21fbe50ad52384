/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package de.tordenex.androidhd.map;

class MapMarkerDialog$1 {}
