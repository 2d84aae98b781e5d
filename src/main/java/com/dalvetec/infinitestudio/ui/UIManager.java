package com.dalvetec.infinitestudio.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvetec.infinitestudio.color.ColorUtils;

/**
 * Shared behaviour of the interface's controls, and the interface in use.
 */
public class UIManager {

	/**
	 * The interface the activities built; screens cast it back to the class they expect.
	 */
	public static UI ui;

	/**
	 * Press feedback: a ripple in the icon colour drawn over the view while it is pressed. It
	 * sits in the view's foreground, so the view's own click and touch listeners are untouched.
	 */
	public static void setPressAction(View view) {
		int color = ColorUtils.getTransparentColor(ThemeManager.getIconColor(), 60);
		view.setForeground(new android.graphics.drawable.RippleDrawable(ColorStateList.valueOf(color), null, null));
	}

	/**
	 * Registers the listener on the bar. While the bar is touched, and when a display is given,
	 * a bubble above the thumb shows display.getDisplayValue(progress / max).
	 */
	public static void setSliderControl(final Activity activity, final CustomSeekBar bar,
			final UI.OnDisplayProgressValue display, final SeekBar.OnSeekBarChangeListener listener) {
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			private PopupWindow bubble;
			private TextView text;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				listener.onProgressChanged(seekBar, progress, fromUser);
				if (bubble != null) showValue();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				listener.onStartTrackingTouch(seekBar);
				// A bar that is not in a window yet has nowhere to show the bubble.
				if (display != null && bubble == null && bar.getWindowToken() != null) {
					int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
							activity.getResources().getDisplayMetrics());
					text = new TextView(activity);
					text.setTypeface(TypefaceManager.getTypeface(activity, "roboto.ttf"));
					text.setTextColor(ThemeManager.getIconColor());
					text.setBackground(new PanelDrawable());
					text.setPadding(2 * padding, padding, 2 * padding, padding);
					bubble = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					bubble.setTouchable(false);
					showValue();
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (bubble != null) {
					bubble.dismiss();
					bubble = null;
				}
				listener.onStopTrackingTouch(seekBar);
			}

			/**
			 * Centres the bubble over the thumb, 24dp above it.
			 */
			private void showValue() {
				text.setText(display.getDisplayValue((float) bar.getProgress() / (float) bar.getMax()));
				text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				int lift = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
						activity.getResources().getDisplayMetrics());
				int[] location = new int[2];
				bar.getLocationOnScreen(location);
				int x = location[0] + bar.getThumbX() - text.getMeasuredWidth() / 2;
				int y = location[1] + bar.getThumbY() - text.getMeasuredHeight() - lift;
				if (bubble.isShowing()) bubble.update(x, y, -1, -1);
				else bubble.showAtLocation(bar, Gravity.NO_GRAVITY, x, y);
			}
		});
	}
}
