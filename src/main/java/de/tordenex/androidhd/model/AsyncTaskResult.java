/*
 * Carries the outcome of background work as an exception, data or both, plus a replaceable list of
 * BrochureItem advertisements.
 */
package de.tordenex.androidhd.model;

import java.util.ArrayList;

public class AsyncTaskResult<D> {
	
    private final Exception exception; // if null, no exception
    private final D data; // if null, no data
    /**
     * Starts as an empty list, so getAdvertisements returns a list unless a caller sets null.
     */
    private ArrayList<BrochureItem> advertisements = new ArrayList<BrochureItem>();
    
    public AsyncTaskResult(Exception exception, D data) {
        this.exception = exception;
        this.data = data;
    }

    /**
     * Data-only form; the exception stays null.
     */
    public AsyncTaskResult(D data) {
        this.exception = null;
        this.data = data;
    }

    public Exception getException() {
        return exception;
    }

    public D getData() {
        return data;
    }    
    
    public void setAdvertisements(ArrayList<BrochureItem> advertisements) {
    	this.advertisements = advertisements;
    }
    
    public ArrayList<BrochureItem> getAdvertisements() {
    	return advertisements;
    }
}
