/*
 * Base for dialogs built in code. The constructor binds the dialog to the client's context and
 * prepares a progress helper. showDialog sizes the window, locks the activity's orientation and
 * shows the dialog, and onStop undoes the lock. Subclasses use convertDpToPx and the two divider
 * helpers to lay out their views in density-aware units.
 */
package com.samsung.android.penup.internal.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.android.penup.PenupClient;
import com.samsung.android.penup.internal.ProgressDialogHelper;

/**
 * The parent of the SDK's dialogs, which build their views in code: it keeps the client and its
 * context, sizes the window, draws the divider lines and keeps the screen from rotating while a
 * dialog shows.
 */
public abstract class BaseDialog extends Dialog {
    private static final int DP_DIALOG_MAX_WIDTH = 360;
    private static final int DP_DIALOG_MAX_HEIGHT = 560;
    private static final int DP_DIVIDER_THICKNESS = 1;
    private static final String COLOR_DIVIDER = "#d0d0d0";

    protected Context mContext;
    protected PenupClient mPenupClient;
    protected ProgressDialogHelper mProgressDialogHelper;

    /**
     * Set only when mContext is an Activity and the lock was taken. It keeps a second call from
     * saving the locked value as the previous one, and it keeps onStop from restoring when nothing
     * was locked.
     */
    private boolean mOrientationLocked = false;
    private int mPreviousOrientation;

    protected BaseDialog(PenupClient penupClient) {
        super(penupClient.getContext());
        mPenupClient = penupClient;
        mContext = penupClient.getContext();
        mProgressDialogHelper = new ProgressDialogHelper(mContext);
    }

    /**
     * Shows the dialog unless it already shows.
     */
    void showDialog() {
        // The isShowing guard keeps a repeat call from resizing and showing again. Size and lock
        // are applied before show(), so the window opens with them.
        if (!isShowing()) {
            setDialogSize();
            lockOrientation();
            show();
        }
    }

    /**
     * At most 360 x 560 dp, and never wider or taller than 95% of the screen; the content scrolls
     * inside.
     */
    void setDialogSize() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int maxWidth = convertDpToPx(DP_DIALOG_MAX_WIDTH);
        int maxHeight = convertDpToPx(DP_DIALOG_MAX_HEIGHT);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The (int) cast truncates the 5% margin. Example: 1080 px wide at density 3 gives a 1080
        // px cap against 1080 - 54 = 1026, so the width is 1026; 2220 px tall gives a 1680 px cap
        // against 2109, so the height is 1680.
        params.width = Math.min(maxWidth, metrics.widthPixels - (int) (metrics.widthPixels * 0.05));
        params.height = Math.min(maxHeight, metrics.heightPixels - (int) (metrics.heightPixels * 0.05));
        getWindow().setAttributes(params);
    }

    /**
     * Holds the activity in its current orientation until the dialog closes, since a rotation
     * would rebuild the activity under the dialog.
     */
    protected void lockOrientation() {
        if (!mOrientationLocked && mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            // Saved before the lock, so onStop can put back whatever the activity requested rather
            // than a default.
            mPreviousOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            mOrientationLocked = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mOrientationLocked) {
            ((Activity) mContext).setRequestedOrientation(mPreviousOrientation);
            mOrientationLocked = false;
        }
    }

    protected int convertDpToPx(int dp) {
        // The float result is truncated: 1 dp at density 2.625 is 2.625 px, which becomes 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }

    /**
     * Adds a thin line across the layout.
     */
    protected void setHorizontalDividerImageView(LinearLayout linearLayout) {
        ImageView divider = new ImageView(mContext);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                convertDpToPx(DP_DIVIDER_THICKNESS)));
        divider.setBackgroundColor(Color.parseColor(COLOR_DIVIDER));
        linearLayout.addView(divider);
    }

    /**
     * Adds a thin upright line, e.g. between two buttons of a row.
     */
    protected void setVerticalDividerImageView(LinearLayout linearLayout) {
        ImageView divider = new ImageView(mContext);
        divider.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPx(DP_DIVIDER_THICKNESS),
                LayoutParams.MATCH_PARENT));
        divider.setBackgroundColor(Color.parseColor(COLOR_DIVIDER));
        linearLayout.addView(divider);
    }
}
