/*
 * Dialog button listener that only dismisses its dialog.
 */
package com.sellarel.medication.adapter;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
