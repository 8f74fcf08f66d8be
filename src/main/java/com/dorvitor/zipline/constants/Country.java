/*
 * Immutable pair of a country's display name and its GeoNames numeric id, both set once in the
 * constructor.
 */
package com.dorvitor.zipline.constants;

public class Country {
    private String name;
    private int geoNameId;

    public Country(String name, int geoNameId) {
        this.name = name;
        this.geoNameId = geoNameId;
    }

    public int getGeoNameId() {
        return geoNameId;
    }

    public String getName() {
        return name;
    }
}
