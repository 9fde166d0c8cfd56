/*
 * Base type for campaign-information views: each subclass fills linearLayout in its constructor
 * and returns it from getView.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import android.view.View;
import android.widget.LinearLayout;

public abstract class CampainInformationView {
    public LinearLayout linearLayout = null;

    public abstract View getView();
}
