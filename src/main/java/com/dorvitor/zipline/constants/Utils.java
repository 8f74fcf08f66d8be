/*
 * Builds the endpoint URLs the app calls: GeoNames lookups for countries and their child places,
 * and backend service paths under a single server prefix. The GeoNames URLs are static, while
 * backend URLs are instance fields fixed when a Utils object is created, plus four getters that
 * concatenate theirs on each call.
 */
package com.dorvitor.zipline.constants;

public class Utils {
    // Settings: the backend and geonames hosts come from the system properties zipline.server and
    // geonames.server, and default to the hosts the app was built for.
    static String geonamesServer = System.getProperty("geonames.server", "http://api.geonames.org");
    /**
     * Built once when the class loads, so changing the geonames.server property afterwards does
     * not affect it.
     */
    public static String GET_COUNTRIES = geonamesServer + "/countryInfoJSON?username=YOUR_GEONAMES_USERNAME";
    public String getUserPoints() {
        return UserPoints;
    }

    /**
     * Inserts geonameId into the query without escaping; an id of 123 yields
     * childrenJSON?geonameId=123 followed by the username parameter.
     */
    public static String getCitiesOfCountry(final String geonameId){
        return geonamesServer + "/childrenJSON?geonameId="+geonameId+"&username=YOUR_GEONAMES_USERNAME";
    }

    public String getAddPromoCode() {
        return AddPromoCode;
    }

    public String getAddNotificationUrl() {
        return addNotificationUrl;
    }

    public String getGetNotificationHistory() {
        return getNotificationHistory;
    }

    public String getEditZiplinecodeURL() {
        return editZiplinecodeURL;
    }

    /**
     * Only this field changes; the server prefix and every other URL keep the values they were
     * built with.
     */
    public void setEditZiplinecodeURL(String editZiplinecodeURL) {
        this.editZiplinecodeURL = editZiplinecodeURL;
    }

    public String getGetEmergencycodeUrl() {
        return getEmergencycodeUrl;
    }

    public void setGetEmergencycodeUrl(String getEmergencycodeUrl) {
        this.getEmergencycodeUrl = getEmergencycodeUrl;
    }

   /**
    * Read from the zipline.server property at each construction and suffixed with the service
    * path. Every URL field below depends on it, and because instance initialisers run in source
    * order, a URL field moved above this line would start with "null".
    */
   String serverIp = System.getProperty("zipline.server", "http://203.0.113.14:8080") + "/ziplineservicelayer/v2/";
    String searchURL = serverIp + "getZiplineDetails";
    String registerURL = serverIp + "registerUser";
    String loginURL = serverIp + "loginUser";
    String genearteZiplineURL = serverIp + "generateZipline";
    String retrieveUserZiplinesURL = serverIp + "retriveUserZipline";
    String retrieveUserFavZiplinesURL = serverIp + "retrieveUserFavCodes";
    String favActionURL = serverIp + "doUserFav";
    String userHistoryURL = serverIp + "retrieveUserHistroy";
    String deleteZiplineURl = serverIp + "deleteUserZipline";
    String socialLoginURl = serverIp + "usersociallogin";
    String getEmergencycodeUrl = serverIp + "generateemergencyzipline";
    String AddPromoCode = serverIp + "claimpromocode";
    String UserPoints = serverIp + "retriveuserpoints";
    String checkAppVersionUpdateURL = serverIp + "checkVersionUpdate";
    String editZiplinecodeURL= serverIp + "updatezipline";
    String getNotificationHistory = serverIp + "retrieveUserNotifications";
    String addNotificationUrl = serverIp + "updateNotification";



    public String getSearchURL() {
        return searchURL;
    }

    public String getRegisterURL() {
        return registerURL;
    }

    public String getCheckAppVersionUpdateURL() {
        return checkAppVersionUpdateURL;
    }

    public String getLoginURL() {
        return loginURL;
    }

    public String getGenearteZiplineURL() {
        return genearteZiplineURL;
    }

    public String geDeleteZiplineURL() {
        return deleteZiplineURl;
    }

    public String getUserHistoryZiplineURL() {
        return userHistoryURL;
    }

    public String getFavActionURL() {
        return favActionURL;
    }

    public String getRetrieveUserZiplinesURL() {
        return retrieveUserZiplinesURL;
    }

    public String getRetrieveUserFavZiplinesURL() {
        return retrieveUserFavZiplinesURL;
    }

    public String getSocialLoginURl() {
        return socialLoginURl;
    }


    /**
     * This and the next three URLs are concatenated from serverIp per call rather than stored, so
     * they always match the fields' prefix.
     */
    public String getPreReservedCodes() {
        return serverIp + "userPreReservedCodesRetrieve";
    }


    public String getUpdateUserNotificationToken() {
        return serverIp + "updatenotificationtoken";
    }

    public String getHackathonStatsUrl() {
        return serverIp + "retrievehackthonstats";
    }

    public String getHackathonRegisterationUrl() {
        return serverIp + "registerhackathon";
    }
}
