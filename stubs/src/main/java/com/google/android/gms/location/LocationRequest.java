/*
 * Stand-in for Play services' LocationRequest: the app only declares a field of this type, so
 * the stand-in is empty.
 */
package com.google.android.gms.location;

public class LocationRequest {
}
