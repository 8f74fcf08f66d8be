/*
 * Callback receiving a finished task's result, tagged with a type string to tell calls apart.
 */
package com.dorvitor.zipline.interfaces;

public interface AsyncResponse {
    void processFinish(final String type, Object output);
}
