/*
 * Request parameter names used by network calls: common device and user fields, then per-API keys
 * for search, version check and favourite actions.
 */
package com.dorvitor.zipline.constants;

/**
 * The fields are static but not final, so an assignment anywhere changes the name for every later
 * request; the common and version-check OS type fields both hold "ostype".
 */
public class CommunicationParameters {
    public static String COMMON_PARAM_OS_TYPE = "ostype";
    public static String COMMON_PARAM_OS_VERSION = "osversion";
    public static String COMMON_PARAM_APP_VERSION = "appversion";
    public static String COMMON_PARAM_USER_ID = "userid";
    public static String COMMON_PARAM_AUTH_STRING = "authstr";
    public static String COMMON_PARAM_MCC = "mcc";
    public static String COMMON_PARAM_MNC = "mnc";
    public static String COMMON_PARAM_IMEI = "imei";


    public static  String API_SEARCH_PARAM_ZIPLINE = "zipline";
    public static String API_CHECK_APP_VERSION_PARAM_OS_TYPE = "ostype";
    public static String API_CHECK_APP_VERSION_PARAM_VERSION_CODE = "versioncode";

    public static String API_FAV_ACTION_PARAM_USER_ACTION = "userAction";
    public static String API_FAV_ACTION_PARAM_ZIPLINE_CODE = "ziplineCode";

    public static String API_FAV_VALUE_ACTION_PARAM_ZIPLINE_CODE= "favname";


}
