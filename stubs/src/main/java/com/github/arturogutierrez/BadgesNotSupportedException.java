/*
 * Stand-in for the badge library's BadgesNotSupportedException: thrown when the home launcher
 * cannot show a count badge on the app icon.
 */
package com.github.arturogutierrez;

public class BadgesNotSupportedException extends Exception {
    public BadgesNotSupportedException(String message) {
        super(message);
    }
}
