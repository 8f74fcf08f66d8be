/*
 * Holds the app's custom permission name strings as constants, grouped under a nested permission
 * class.
 */
package com.dorvitor.zipline;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorvitor.zipline.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.dorvitor.zipline.permission.MAPS_RECEIVE";
    }
}
