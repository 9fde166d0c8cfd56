package com.lanvaria.myseryshop492187.models;

/**
 * The level filter. A new range covers the whole bar, levels 0 to 10.
 */
public class LevelRange {

    private int minLevel = 0;

    private int maxLevel = 10;

    public int getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }
}
