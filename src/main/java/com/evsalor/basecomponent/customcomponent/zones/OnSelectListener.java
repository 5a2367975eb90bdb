/*
 * Declares a single callback, onSelect, that receives the View involved.
 */
package com.evsalor.basecomponent.customcomponent.zones;

import android.view.View;

public interface OnSelectListener {
    void onSelect(View v);
}
