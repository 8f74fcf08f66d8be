/*
 * Stand-in for Play services' Scope: the name of one permission a sign-in asks for.
 */
package com.google.android.gms.common.api;

public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    public String getScopeUri() {
        return uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
