/*
 * Callback that receives an activity's request code, result code and returned Intent.
 */
package com.bridafen.ekyc_sajag.interfaces;

import android.content.Intent;

public interface ActivityResult {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
