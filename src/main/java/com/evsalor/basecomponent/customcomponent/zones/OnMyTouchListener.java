/*
 * Declares a single callback, onClick, that receives the View involved.
 */
package com.evsalor.basecomponent.customcomponent.zones;

import android.view.View;

public interface OnMyTouchListener {
    void onClick(View v);
}
