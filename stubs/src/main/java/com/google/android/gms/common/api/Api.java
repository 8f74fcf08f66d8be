/*
 * Stand-in for Play services' Api: names one service a GoogleApiClient is built with; O is the
 * type of the options passed with it.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
