/*
 * Stand-in for the Facebook SDK's Profile: the signed-in user's id and name. Changing the
 * current profile tells every tracking ProfileTracker at once, on the calling thread.
 */
package com.facebook;

public class Profile {
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        if (!same(old, profile)) {
            ProfileTracker.profileChanged(old, profile);
        }
    }

    private static boolean same(Profile a, Profile b) {
        if (a == null || b == null) {
            return a == b;
        }
        return equal(a.id, b.id) && equal(a.name, b.name);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
