/*
 * Declares a single no-argument callback, onComplete, for implementers to receive.
 */
package com.evsalor.basecomponent.customcomponent.zones;

public interface OnCreateListener {
    void onComplete();
}
