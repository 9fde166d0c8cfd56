/*
 * Fragment callbacks to resume with a location, pause, and react to filter changes.
 */
package com.lanvaria.myseryshop492187.interfaces;

import android.location.Location;

public interface FragmentLocationLifeCycle {

    void onResumeFragment(Location location);
    void onPauseFragment();
    void onFilterChange();

}
