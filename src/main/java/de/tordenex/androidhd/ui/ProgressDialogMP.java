/*
 * A progress dialog with no title bar, a transparent window background and its own layout, which
 * can be closed with back or a touch outside. The title feature is requested in the constructor
 * because requestFeature must come before the content view, which onCreate sets on first show.
 */
package de.tordenex.androidhd.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import de.tordenex.androidhd.R;

public class ProgressDialogMP extends ProgressDialog {



    public ProgressDialogMP(Context context) {
        super(context);

        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_progress_dialog);
    }
}
