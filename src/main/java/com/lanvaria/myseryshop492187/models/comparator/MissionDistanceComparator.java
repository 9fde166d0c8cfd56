package com.lanvaria.myseryshop492187.models.comparator;

import com.lanvaria.myseryshop492187.models.Mission;

import java.util.Comparator;

public class MissionDistanceComparator implements Comparator<Mission> {

    @Override
    public int compare(Mission mission1, Mission mission2) {
        // Distances are scaled by 1000 before truncation to int, so gaps under 0.001 compare
        // equal. For example, 1.2 vs 1.2004 gives (int)(-0.4) = 0.
        return (int)((mission1.getDistance()*1000)-(mission2.getDistance()*1000));
    }

}
