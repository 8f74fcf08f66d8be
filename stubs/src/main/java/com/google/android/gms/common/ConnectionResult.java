/*
 * Stand-in for Play services' ConnectionResult: the outcome codes of connecting to the stand-in
 * sign-in/location service. Here the service is always there, so the code is SUCCESS.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
