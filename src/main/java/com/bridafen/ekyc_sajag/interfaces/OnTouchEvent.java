/*
 * Callback that is handed a MotionEvent and answers with a boolean.
 */
package com.bridafen.ekyc_sajag.interfaces;

import android.view.MotionEvent;

public interface OnTouchEvent {
    boolean onTouchEvent(MotionEvent event);
}
