package com.lanvaria.myseryshop492187.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

/**
 * Window and tab helpers bound to one activity.
 */
public class UIMethods {

    private Activity activity;

    public UIMethods(Activity activity) {
        this.activity = activity;
    }

    /**
     * Hides the status and navigation bars; they come back on a swipe from the edge.
     */
    public void fullScreen() {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Gives the tab at index a custom view with the icon above the title. The tab keeps the title
     * as its text, so tab.getText() still tells the tabs apart.
     */
    public void addTab(int index, String title, int iconDrawableRes, final TabLayout tabLayout) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        TextView textView = new TextView(activity) {
            @Override
            public void setSelected(boolean selected) {
                // The tab sets this on every update, so the label follows the tab layout's colours
                // as they are last set.
                setTextColor(tabLayout.getTabTextColors());
                super.setSelected(selected);
            }
        };
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconDrawableRes, 0, 0);
        tab.setText(title);
        tab.setCustomView(textView);
    }
}
