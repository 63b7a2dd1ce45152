/*
 * Callback for a dialog's OK and Cancel choices, each given the request code.
 */
package com.bridafen.ekyc_sajag.interfaces;

public interface OnDialogueDismiss {
    void onOKClickListener(int reqCode);

    void onCancelClickListener(int reqCode);
}
