/*
 * A plain holder with getters and setters and no checks: every field starts null and keeps
 * whatever a setter last stored.
 */
package com.dorvitor.zipline.classes;

/**
 * One zipline shown as a map marker. The coordinates stay the strings the backend sent.
 */
public class MarkerData {
    private String ziplineCode;
    private String ziplineName;
    /**
     * No format check is made, so turning these into numbers for a map position is left to whoever
     * reads the getters.
     */
    private String lat;
    private String lng;

    public String getZiplineCode() {
        return ziplineCode;
    }

    public void setZiplineCode(String ziplineCode) {
        this.ziplineCode = ziplineCode;
    }

    public String getZiplineName() {
        return ziplineName;
    }

    public void setZiplineName(String ziplineName) {
        this.ziplineName = ziplineName;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
