package com.dorvitor.zipline.constants;

/**
 * The signed-in user, stored as Gson JSON under the preference key "ZiplineUser". The user type is
 * "2" for Facebook and "3" for Google.
 */
public class ZiplineUser {
    private String userID;
    private String userType;
    private String email;
    private String name;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
