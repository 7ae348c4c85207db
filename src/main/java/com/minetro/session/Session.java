/*
 * Builds location info on every call from the stored region name, falling back to DEFAULT_REGION
 * when none is saved. Each call returns new LocationInfo and Region objects, so a region changed
 * in Prefs shows up on the next call. The nested classes are read-only, and only code in this
 * package can create them.
 */
package com.minetro.session;

import com.minetro.util.Prefs;

// 会话：观众所在地区，名称取自设置 "region"
public class Session {
    public static final String REGION_KEY = "region";
    public static final String DEFAULT_REGION = "广东";
    private static Session instance;

    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public LocationInfo getLocationInfo() {
        return new LocationInfo(new Region(Prefs.getInstance().getString(REGION_KEY, DEFAULT_REGION)));
    }

    public static class LocationInfo {
        private final Region region;

        LocationInfo(Region region) {
            this.region = region;
        }

        public Region getRegion() {
            return region;
        }
    }

    public static class Region {
        private final String name;

        Region(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
