/*
 * Full-screen activity that lets the user choose among six color picker styles. Each style has a
 * preview image and a live picker view in the layout; update shows the live view for the style in
 * the static ColorPickerManager.type and a preview image for every other style. Tapping a preview
 * stores its index in the shared preferences, sets the static type and reruns update, so the
 * screen and the rest of the app agree on the choice. Tapping the container outside the panel
 * closes the activity.
 */
package com.dalvetec.infinitestudio.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.color.ColorPickerManager;
import com.dalvetec.infinitestudio.color.ColorPickerView;

public class ColorPickerSetup extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag is added before setContentView so the layout is first laid out
		// without the status bar.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_pickers);

		View container = findViewById(R.id.container);
		View p = findViewById(R.id.panel);
		// Returning true consumes every touch on the panel, so a tap there is not passed on as a
		// click to an enclosing view such as the container.
		p.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		update();
	}

	/**
	 * Can run many times; each run replaces the click listeners and resets all visibilities before
	 * showing the selected style, so no earlier selection stays visible.
	 */
	private void update() {

		// Preferences are only written here; the style shown is read from ColorPickerManager.type,
		// which must already hold the saved choice when the activity opens.
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		ImageView image1 = (ImageView) findViewById(R.id.color_picker_1_image);
		ImageView image2 = (ImageView) findViewById(R.id.color_picker_2_image);
		ImageView image3 = (ImageView) findViewById(R.id.color_picker_3_image);
		ImageView image4 = (ImageView) findViewById(R.id.color_picker_4_image);
		ImageView image5 = (ImageView) findViewById(R.id.color_picker_5_image);
		ImageView image6 = (ImageView) findViewById(R.id.color_picker_6_image);

		image1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the choice is on disk before update redraws; the
				// index 0 to 5 matches the case order in the switch below.
				prefs.edit().putInt(Preferences.PREF_COLOR_PICKER_TYPE, 0)
						.commit();
				ColorPickerManager.type =  0;
				update();
			}
		});
		image2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs.edit().putInt(Preferences.PREF_COLOR_PICKER_TYPE, 1)
						.commit();
				ColorPickerManager.type =  1;
				update();
			}
		});
		image3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs.edit().putInt(Preferences.PREF_COLOR_PICKER_TYPE, 2)
						.commit();
				ColorPickerManager.type =  2;
				update();
			}
		});
		image4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs.edit().putInt(Preferences.PREF_COLOR_PICKER_TYPE, 3)
						.commit();
				ColorPickerManager.type =  3;
				update();
			}
		});
		image5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs.edit().putInt(Preferences.PREF_COLOR_PICKER_TYPE, 4)
						.commit();
				ColorPickerManager.type =  4;
				update();
			}
		});
		image6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs.edit().putInt(Preferences.PREF_COLOR_PICKER_TYPE, 5)
						.commit();
				ColorPickerManager.type =  5;
				update();
			}
		});

		View view1 = findViewById(R.id.color_picker_1);
		View view2 = findViewById(R.id.color_picker_2);
		View view3 = findViewById(R.id.color_picker_3);
		View view4 = findViewById(R.id.color_picker_4);
		View view5 = findViewById(R.id.color_picker_5);
		View view6 = findViewById(R.id.color_picker_6);

		// Every preview is shown and every live picker hidden first, so only the switch below
		// decides which one style is expanded.
		image1.setVisibility(View.VISIBLE);
		image2.setVisibility(View.VISIBLE);
		image3.setVisibility(View.VISIBLE);
		image4.setVisibility(View.VISIBLE);
		image5.setVisibility(View.VISIBLE);
		image6.setVisibility(View.VISIBLE);
		view1.setVisibility(View.GONE);
		view2.setVisibility(View.GONE);
		view3.setVisibility(View.GONE);
		view4.setVisibility(View.GONE);
		view5.setVisibility(View.GONE);
		view6.setVisibility(View.GONE);

		// A type outside 0 to 5 hits the default case, leaving all six previews visible and no
		// live picker.
		switch (ColorPickerManager.type) {
		case 0:
			image1.setVisibility(View.GONE);
			view1.setVisibility(View.VISIBLE);
			bindView(view1);
			break;
		case 1:
			image2.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);
			bindView(view2);
			break;
		case 2:
			image3.setVisibility(View.GONE);
			view3.setVisibility(View.VISIBLE);
			bindView(view3);
			break;
		case 3:
			image4.setVisibility(View.GONE);
			view4.setVisibility(View.VISIBLE);
			bindView(view4);
			break;
		case 4:
			image5.setVisibility(View.GONE);
			view5.setVisibility(View.VISIBLE);
			bindView(view5);
			break;
		case 5:
			image6.setVisibility(View.GONE);
			view6.setVisibility(View.VISIBLE);
			bindView(view6);
			break;
		default:
			break;
		}
	}

	private void bindView(View view) {
		// Each time a style is expanded its color square is reset to this same fixed color, not to
		// a stored one.
		int color = Color.rgb(121, 125, 76);
		ColorPickerView cpv = (ColorPickerView) view
				.findViewById(R.id.color_square);
		cpv.update(color);
	}
}
