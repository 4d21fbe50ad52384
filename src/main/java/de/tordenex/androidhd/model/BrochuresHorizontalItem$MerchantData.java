package de.tordenex.androidhd.model;

/**
 * Declares no fields.
 */
public class BrochuresHorizontalItem$MerchantData {}
