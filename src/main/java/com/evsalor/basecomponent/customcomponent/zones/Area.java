/*
 * Holds a zone's shape kind and its vertices as PercentLocation values; DragPolygonView fills it
 * with fractions of the parent size and AreaType.TYPE_POLYGON.
 */
package com.evsalor.basecomponent.customcomponent.zones;

import java.util.List;

/**
 * 区域对象
 */
public class Area {
    private int areaType;
    private List<PercentLocation> locations;

    public Area(List<PercentLocation> locations, int areaType) {
        this.locations = locations;
        this.areaType = areaType;
    }

    public List<PercentLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<PercentLocation> locations) {
        this.locations = locations;
    }

    public int getAreaType() {
        return areaType;
    }

    public void setAreaType(int areaType) {
        this.areaType = areaType;
    }
}
