/*
 * Callback reporting the hackathon status as an int.
 */
package com.dorvitor.zipline.interfaces;

public interface HackthonState {
    void hackthonState(final int status);
}
