/*
 * Resume, pause and activity-result callbacks that a host forwards to a fragment.
 */
package com.lanvaria.myseryshop492187.interfaces;

import android.content.Intent;

public interface FragmentLifeCycle {

    void onResumeFragment();
    void onPauseFragment();
    void onFragmentResult(int requestCode, int resultCode, Intent data);

}
