/*
 * Watches the single report submission for SubmitCheckpointInfoFragment and writes straight into
 * that fragment. On subscribe it stores the Disposable in fragment.reportDisposable and shows a
 * loading dialog. On success or error it calls fragment.onPrepare and then shows a toast.
 */
package ca.lantarix.b2b.guard.ui.shifts.list.submitcheckpointfinfromation;

import android.app.Activity;

import ca.lantarix.b2b.guard.R;
import ca.lantarix.b2b.guard.base.response.ApiResponse;
import ca.lantarix.b2b.guard.helper.StringUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Receives the result of a submitted checkpoint report: on success the screen closes with RESULT_OK.
 */
final class SubmitReportObserver implements SingleObserver<ApiResponse> {
    private final SubmitCheckpointInfoFragment fragment;

    SubmitReportObserver(SubmitCheckpointInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        fragment.reportDisposable = disposable;
        fragment.showLoadingDialog("Submit Report", R.string.msg_please_wait);
    }

    @Override
    public void onSuccess(ApiResponse response) {
        fragment.onPrepare();
        fragment.showToast(response.getMsg());
        Activity activity = fragment.getActivity();
        if (activity instanceof SubmitCheckpointInfoHost) {
            // The result must be set before navigateBack finishes the activity, or the caller gets
            // none; a detached fragment has no activity, which fails instanceof and skips both
            // steps.
            activity.setResult(Activity.RESULT_OK);
            ((SubmitCheckpointInfoHost) activity).navigateBack();
        }
    }

    @Override
    public void onError(Throwable e) {
        fragment.onPrepare();
        fragment.showToast(StringUtils.nullToEmpty(e.getMessage()));
    }
}
