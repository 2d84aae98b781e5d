/*
 * Builds an indeterminate progress dialog with the uploading message that the back key cannot
 * close, so code must call finish, which simply dismisses it.
 */
package com.dalvetec.infinitestudio.account;

import android.app.ProgressDialog;
import android.content.Context;

import com.dalvetec.infinitestudio.R;

/**
 * Progress dialog shown while a file is sent to the account server. It cannot be cancelled: the
 * upload closes it with finish() once it is over.
 */
public class UploadDialog extends ProgressDialog {

	public UploadDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.uploading));
		setIndeterminate(true);
		setCancelable(false);
	}

	public void finish() {
		dismiss();
	}

}
