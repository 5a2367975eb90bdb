/*
 * Integer codes kept in Area's areaType field to tell zone shapes apart.
 */
package com.evsalor.basecomponent.customcomponent.zones;

public class AreaType {
    public static final int TYPE_RECTANGLE = 0;
    public static final int TYPE_POLYGON = 1;
}
