/*
 * Decides from a small preferences file whether to ask the user to rate the app, and shows a
 * three-button dialog when it does. launch counts each call and stores the time of the first call.
 * Once both the launch count and the elapsed-day threshold are met, it shows the dialog and resets
 * the count. The rate and decline buttons store a flag that makes every later launch return false
 * at once.
 */
package com.dalvetec.infinitestudio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public class AppRater {
	/**
	 * Both thresholds must hold together: the 7th call on the first day does nothing, and the
	 * prompt waits for the first call made after the 3-day mark.
	 */
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	private final static String DONT_SHOW_AGAIN = "dontshowagain";
	private final static String LAUNCH_COUNT = "launch_count";
	private final static String FIRST_LAUNCH = "date_firstlaunch";

	public static boolean launch(Activity mContext) {
		// Mode 0 is private mode; all three keys live in the "apprater" file.
		final SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
		if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
			return false;
		}
		SharedPreferences.Editor editor = prefs.edit();
		
		// Increment launch counter
		long launch_count = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		editor.putLong(LAUNCH_COUNT, launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
		// Zero means no time is stored yet, so only the first call stamps the current time and
		// later calls keep it.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong(FIRST_LAUNCH, date_firstLaunch);
		}

		// Wait at least n days before opening
		boolean ready = false;
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			if (System.currentTimeMillis() >= date_firstLaunch
					+ ((long) DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				ready = true;
			}
		}
		// The count and first-launch time are saved even when no prompt follows.
		editor.commit();
		if (ready) {
				showRateDialog(mContext, editor);
				// After "later", another 7 launches are needed, but the first-launch time is kept,
				// so the day condition is already met.
				editor.putLong(LAUNCH_COUNT, 0);
				editor.commit();
				return true;
		}
		return false;
	}

	public static void showRateDialog(final Activity mContext, final SharedPreferences.Editor editor) {
		final String APP_PNAME = mContext.getApplicationContext().getPackageName();
		final CustomDialog dialog = new CustomDialog(mContext);
		// show() runs before the setters because CustomDialog looks up its views in the layout
		// that its onCreate installs.
		dialog.show();
		dialog.setTitle(Strings.get(R.string.rate_title));
		dialog.setMessage(Strings.get(R.string.rate_message));
		dialog.setPositiveStackedButton(Strings.get(R.string.rate_now), new View.OnClickListener(){public void onClick(View view){
			try {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("market://details?id=" + APP_PNAME)));
			} catch (ActivityNotFoundException e) {
				// No app can open the store link; the choice is still remembered below.
			}
			// A null editor still lets the buttons close the dialog, but the choice is not
			// remembered.
			if (editor != null) {
				editor.putBoolean(DONT_SHOW_AGAIN, true);
				editor.commit();
			}
			dialog.dismiss();
		}});
		dialog.setNeutralStackedButton(Strings.get(R.string.later), new View.OnClickListener(){public void onClick(View view){
			dialog.dismiss();
		}});
		dialog.setNegativeStackedButton(Strings.get(R.string.no_thanks), new View.OnClickListener(){public void onClick(View view){
				if(editor != null){
					editor.putBoolean(DONT_SHOW_AGAIN, true);
					editor.commit();
				}
				dialog.dismiss();
		}});
	}
}
