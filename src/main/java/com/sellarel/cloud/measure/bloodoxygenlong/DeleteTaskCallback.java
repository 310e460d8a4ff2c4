/*
 * Receives the result of a cloud delete started by the fragment and does nothing once the host
 * activity is gone or finishing; otherwise it shows a toast for the returned code.
 */
package com.sellarel.cloud.measure.bloodoxygenlong;

import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.task.ITaskCallback;

class DeleteTaskCallback implements ITaskCallback {

    private final BloodOxygenLongHistoryFragment fragment;

    DeleteTaskCallback(BloodOxygenLongHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(int errorCode, Object result) {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        ErrorDialogUtil.showErrorToast(fragment.mdActivity, 13, errorCode);
        // Only code 11403 re-checks the empty-list hint; other codes just show the toast.
        switch (errorCode) {
            case 11403:
                // 刷新列表为空的提示
                fragment.fillView(fragment.view);
                break;

            default:
                break;
        }
    }

}
