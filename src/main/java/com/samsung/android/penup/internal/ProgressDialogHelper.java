/*
 * Creates one indeterminate ProgressDialog for a context on first use and shows or hides it.
 * Repeated show calls reuse the same dialog instead of stacking new ones.
 */
package com.samsung.android.penup.internal;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows one modal progress spinner while a request or a login runs.
 */
public class ProgressDialogHelper {
    private Context mContext;
    private ProgressDialog mProgressDialog;

    public ProgressDialogHelper(Context context) {
        mContext = context;
    }

    /**
     * @param cancelable whether the back key may close the spinner
     */
    public void showProgressDialog(boolean cancelable) {
        // Built on first use, on the thread that shows it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setIndeterminate(true);
        }
        // Applied on every show, so each caller sets its own back-key behaviour; touches outside
        // the spinner never close it.
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // A dialog that is already visible is not shown again, so nested show calls leave a single
        // spinner.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * May be called from any thread; the dialog closes on its own thread.
     */
    public void dismissProgressDialog() {
        // Does nothing when the dialog was never built or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
