/*
 * Callbacks for a form fragment: resume with an activity and EAN, pause, forward activity results,
 * show or hide dependent components by id, and scroll to a Y offset.
 */
package com.lanvaria.myseryshop492187.interfaces;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public interface FragmentApplicationFormLifeCycle {

    void onResumeFragment(Activity activity, String ean);
    void onPauseFragment();
    void onFragmentResult(int requestCode, int resultCode, Intent data);
    void displayDependency(ArrayList<String> componentsId);
    void goneDependency(ArrayList<String> componentsId);
    void focusedScroll(int positionY);

}
