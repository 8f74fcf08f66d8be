package com.dorvitor.zipline.constants;

import android.os.Build;

/**
 * Holds the values most backend requests send: the device values, the signed-in user and the
 * last location fix. The one instance is made on first use and kept for the life of the process.
 */
public class DefaultParameters {
    private static DefaultParameters defaultParameters;

    // Device values are fixed here and read without any permission, so none of them is ever null.
    private String osType = "android";
    private String osVersion = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "";
    private String appVersion = "1.0";
    private String authStr = "none";
    private String mcc = "000";
    private String mnc = "00";
    private String imei = "000000000000000";

    // Empty until a login or the stored ZiplineUser fills them.
    private String userID = "";
    private String userName = "";
    private String userEmail = "";

    // 0,0 until the first location fix.
    private double latitude;
    private double longtitude;

    private DefaultParameters() {
    }

    /**
     * Never returns null.
     */
    public static DefaultParameters getDefaultParameters() {
        if (defaultParameters == null) {
            defaultParameters = new DefaultParameters();
        }
        return defaultParameters;
    }

    public String getOsType() {
        return osType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAuthStr() {
        return authStr;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public String getImei() {
        return imei;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }
}
