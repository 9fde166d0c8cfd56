/*
 * Fragment callbacks to resume with a location, receive forwarded activity results, and pause.
 */
package com.lanvaria.myseryshop492187.interfaces;

import android.content.Intent;
import android.location.Location;

public interface FragmentMyMissionsLifeCycle {

    void onResumeFragment(Location location);
    void onFragmentResult(int requestCode, int resultCode, Intent data);
    void onPauseFragment();

}
