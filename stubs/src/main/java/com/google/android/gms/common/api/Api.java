/*
 * Stand-in for Play services' Api: one service a GoogleApiClient is built with; O is the type of
 * the options passed with it. The stand-in services are always there, so it carries nothing.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
