/*
 * Listener invoked with an int result code; being Serializable, it can travel inside an Intent or
 * Bundle.
 */
package com.dorvitor.zipline.interfaces;

import java.io.Serializable;

public interface OnConnectionRetunListner extends Serializable {
    void onConnectionReturned(int resultCode);

}
