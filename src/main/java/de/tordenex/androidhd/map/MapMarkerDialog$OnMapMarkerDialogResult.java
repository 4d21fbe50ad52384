package de.tordenex.androidhd.map;

import de.tordenex.androidhd.model.BranchExtendedData;

/**
 * Receives the branch the user tapped, after the dialog has been dismissed.
 */
public interface MapMarkerDialog$OnMapMarkerDialogResult {
    void onResult(BranchExtendedData branch);
}
