/*
 * Listener for the delete confirmation dialog: the positive action dismisses the dialog and
 * deletes the record at the fragment's stored group and child indices, while the other action only
 * dismisses it.
 */
package com.sellarel.cloud.measure.bloodoxygenlong;

import com.sellarel.widget.ErrorDialog;

class DeleteDialogListener implements ErrorDialog.ErrorDialogListener {

    private final BloodOxygenLongHistoryFragment fragment;

    DeleteDialogListener(BloodOxygenLongHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void restart() {
        fragment.dialog.dismiss();
        fragment.deleteCloudBloodOxygen(fragment.groupIndex, fragment.childIndex);
    }

    @Override
    public void exit() {
        fragment.dialog.dismiss();
    }

}
