// Stand-in for SlidingMenu's SlidingFragmentActivity: a SherlockFragmentActivity whose content lies
// above and whose behind view lies below in one SlidingMenu.
package com.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            // This stub makes the menu the content view on first use; the library attaches it to
            // window or content in onPostCreate.
            super.setContentView(slidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(getLayoutInflater().inflate(layoutResId, getSlidingMenu().getContentFrame(), false));
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        getSlidingMenu().setContent(view);
    }

    public void setBehindContentView(int layoutResId) {
        getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResId, getSlidingMenu().getMenuFrame(), false));
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }
}
