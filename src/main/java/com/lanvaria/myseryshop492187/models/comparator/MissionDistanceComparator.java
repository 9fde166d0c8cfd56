package com.lanvaria.myseryshop492187.models.comparator;

import com.lanvaria.myseryshop492187.models.Mission;

import java.util.Comparator;

public class MissionDistanceComparator implements Comparator<Mission> {

    @Override
    public int compare(Mission mission1, Mission mission2) {
        // Distances are compared directly, so the ordering stays consistent for any gap.
        // For example, 1.2 vs 1.2004 orders 1.2 first.
        return Double.compare(mission1.getDistance(), mission2.getDistance());
    }

}
