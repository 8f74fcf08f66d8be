/*
 * Stand-in for Play services' Scope: one permission a sign-in asks for. The stand-in sign-in
 * service asks for none, so it carries nothing.
 */
package com.google.android.gms.common.api;

public class Scope {
}
