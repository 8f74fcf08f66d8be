/*
 * Carries one selection flag per instance, false until code in this package sets it.
 */
package com.dorvitor.zipline.activity;

public class PresentationData {
    boolean isSelected=false;
}
