/*
 * Builds the settings screen: refresh() finds each card and control in the settings layout, tints
 * the cards with the theme's foreground color, loads each control's state from the default
 * SharedPreferences or the painting library's getters, and attaches listeners that write changes
 * back. onCreate stores the preferences handle before the first refresh, and onResume calls
 * refresh again, so values and listeners are re-applied each time the screen returns to the front,
 * such as after the login or color-picker screens. Theme, language and UI-scale changes call
 * recreate() and set ThemeManager.refresh so the screen is rebuilt with the new look. Test-build
 * controls are wired by setupTestingOptions and setupZeroLatencyTests, and global dynamics curves
 * open in a popup editor through editProfile.
 */
package com.dalvetec.painter.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.account.AccountInfo;
import com.dalvetec.infinitestudio.account.LoginActivity;
import com.dalvetec.infinitestudio.account.UserFunctions;
import com.dalvetec.infinitestudio.activities.ActivityMaster;
import com.dalvetec.infinitestudio.activities.ActivityWeb;
import com.dalvetec.infinitestudio.settings.ColorPickerSetup;
import com.dalvetec.infinitestudio.settings.Preferences;
import com.dalvetec.infinitestudio.ui.CustomSeekBar;
import com.dalvetec.infinitestudio.ui.SpinnerIconAdapter;
import com.dalvetec.infinitestudio.ui.ThemeButton;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.TypefaceManager;
import com.dalvetec.infinitestudio.ui.TypefaceTextView;
import com.dalvetec.infinitestudio.ui.UI;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.painter.BetaTesting;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.PainterZeroLatency;
import com.dalvetec.painter.R;
import com.dalvetec.painter.ShareManager;
import com.dalvetec.painter.ui.ProfileEditorView;
import com.dalvetec.painter.ui.ProfileView;
import com.dalvetec.painter.zeroLatency.ZeroLatencyCompat;

import java.util.Arrays;

/**
 * Settings screen whose whole state lives in preferences and static fields elsewhere, so refresh()
 * can rebuild every control from scratch at any time.
 */
public class ActivitySettings extends ActivityMaster {

	/**
	 * Preference keys written by the switches below when the matching library setting changes; the
	 * library getters, not these keys, supply the values shown on screen.
	 */
	public static final String PREF_BRUSH_SHAPE_DETECTION = "PREF_BRUSH_SHAPE_DETECTION";
	public static final String PREF_GAMMA_CORRECTION = "PREF_GAMMA_CORRECTION";
	public static final String PREF_SHOW_LAYER_CHANGES = "PREF_SHOW_LAYER_CHANGES";
	public static final String PREF_DISABLE_BACK = "PREF_DISABLE_BACK";
	public static final String PREF_BRUSH_DRAW_CURSOR = "PREF_BRUSH_DRAW_CURSOR";

	/**
	 * Default shared preferences, set in onCreate before refresh runs; every listener in refresh
	 * and the testing sections writes through it, so it must be assigned first.
	 */
	private SharedPreferences prefs;
	/**
	 * Kept as a field so refreshColorWheel can swap its image; it stays null until refresh has run
	 * once, which refreshColorWheel guards against.
	 */
	private ImageView colorWheel;

	@Override
	protected String getTitleText() {
		// Localized through Strings so the title follows the force-English choice made below.
		return Strings.get(R.string.settings);
	}

	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		// Must come before refresh(), which reads and writes this handle throughout.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// onResume runs refresh() again right after this, so on first launch the controls are
		// built twice; each pass replaces the previous listeners rather than adding to them.
		refresh();
	}

	private void refresh() {
		//=================================================================================
		// stylus
				/* Only display information pertaining to stylus if they've used one before */
		//=================================================================================

		if( prefs.getBoolean( Preferences.PREF_USED_STYLUS, false ) ) {
			CardView cv = (CardView) findViewById( R.id.settings_stylus_card );
			cv.setCardBackgroundColor( ThemeManager.getForegroundColor() );
			cv.setVisibility( View.VISIBLE );
		}

		//=================================================================================
		// translation
		//=================================================================================

		if( !Strings.isEnglish ) {
			CardView translationCard = (CardView) findViewById( R.id.settings_translation_card );
			translationCard.setCardBackgroundColor( ThemeManager.getForegroundColor() );
			translationCard.setVisibility( View.VISIBLE );

			Switch forceEnglishSwitch = (Switch) findViewById( R.id.force_english_toggle );
			forceEnglishSwitch.setOnCheckedChangeListener( new Switch.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// This guard stops a recreate loop: after recreate() the new screen calls
					// setChecked with the stored value, the listener sees it equal to
					// Strings.forceEnglish and does nothing. Example: user turns it on,
					// forceEnglish becomes true, the key is committed and the screen rebuilds;
					// setChecked(true) then matches and returns.
					if( isChecked != Strings.forceEnglish ) {
						Strings.forceEnglish = isChecked;
						// commit() writes synchronously, so the value is on disk before recreate()
						// rebuilds the screen.
						prefs.edit().putBoolean( Preferences.PREF_FORCE_ENGLISH, isChecked ).commit();

						recreate();
						ThemeManager.refresh = true;
					}
				}
			} );
			// Called after the listener is attached, so the guard above is what keeps this initial
			// state change from recreating the screen.
			forceEnglishSwitch.setChecked( Strings.forceEnglish );
		}

		//=================================================================================
		// version
		//=================================================================================

		TypefaceTextView textView = new TypefaceTextView(this);
		textView.setTextColor( ThemeManager.getTopBarIconColor() );
		try {
			// The empty-string concatenation turns a null versionName into the text "null" instead
			// of throwing.
			String value = "" + getPackageManager().getPackageInfo( getPackageName(), 0 ).versionName;
			if( BetaTesting.isTestVersion ) {
				value += " Beta";
			}
			textView.setText( value );
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the label is still added below, just without text.
			e.printStackTrace();
		}
		textView.setTypeface( TypefaceManager.getTypeface( this, "roboto.ttf" ) );
		float scale = getResources().getDisplayMetrics().scaledDensity;
		// getDimension returns pixels and setTextSize(float) takes scaled pixels, so dividing by
		// scaledDensity converts back. Example: a 14sp dimension at scaledDensity 2 gives 28px,
		// and 28 / 2 = 14.
		textView.setTextSize( getResources().getDimension( R.dimen.text_size_small ) / scale );
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		layoutParams.setMarginEnd( (int) getResources().getDimension( R.dimen.margin_large ) );
		ViewGroup titleBar = (ViewGroup) findViewById( R.id.title_bar_content );
		// refresh runs on every resume, so the bar is cleared first to keep version labels from
		// piling up.
		titleBar.removeAllViews();
		titleBar.addView( textView, layoutParams );

		//=================================================================================
		// copyright
		//=================================================================================

		TextView copyrightText = (TextView) findViewById( R.id.copyright_text );
		copyrightText.setTextColor( ThemeManager.getTopBarIconColor() );

		//=================================================================================
		// card colors
		//=================================================================================

		CardView devCard = (CardView) findViewById( R.id.settings_dev_card );
		devCard.setCardBackgroundColor( ThemeManager.getForegroundColor() );
		// The developer card is always hidden here regardless of build type.
		devCard.setVisibility( View.GONE );

		CardView accountCard = (CardView) findViewById( R.id.settings_account_card );
		accountCard.setCardBackgroundColor( ThemeManager.getForegroundColor() );

		CardView interfaceCard = (CardView) findViewById( R.id.settings_interface_card );
		interfaceCard.setCardBackgroundColor( ThemeManager.getForegroundColor() );

		CardView workflowCard = (CardView) findViewById( R.id.settings_workflow_card );
		workflowCard.setCardBackgroundColor( ThemeManager.getForegroundColor() );

		CardView gesturesCard = (CardView) findViewById( R.id.settings_gestures_card );
		gesturesCard.setCardBackgroundColor( ThemeManager.getForegroundColor() );

		CardView brushCard = (CardView) findViewById( R.id.settings_brush_settings_card );
		brushCard.setCardBackgroundColor( ThemeManager.getForegroundColor() );

		CardView hardwareCard = (CardView) findViewById( R.id.settings_hardware_card );
		hardwareCard.setCardBackgroundColor( ThemeManager.getForegroundColor() );

		CardView aboutCard = (CardView) findViewById( R.id.settings_about_card );
		aboutCard.setCardBackgroundColor( ThemeManager.getForegroundColor() );

		//=================================================================================
		// account
		//=================================================================================

		final AccountInfo accountInfo = new AccountInfo( this );
		final UserFunctions userFunctions = new UserFunctions();

		TextView name = (TextView) findViewById( R.id.user_name_text );
		name.setText( accountInfo.getName() );

		TextView email = (TextView) findViewById( R.id.user_email_text );
		email.setText( accountInfo.getEmail() );

		// Acts as log out when signed in and log in otherwise; the label and tint set below tell
		// the user which.
		final Button more = (Button) findViewById( R.id.account_more_button );
		more.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if( userFunctions.isUserLoggedIn( ActivitySettings.this ) ) {
					userFunctions.logoutUser( ActivitySettings.this );
				} else {
					Intent intent = new Intent( ActivitySettings.this, LoginActivity.class );
					ActivitySettings.this.startActivity( intent );
				}
				// For logout this updates the card at once; for login the new screen has only been
				// started, so the signed-in state appears when onResume calls refresh on return.
				refresh();
			}
		});

		// Overrides the name set just above, since a signed-out account has no name to show.
		if( !userFunctions.isUserLoggedIn( ActivitySettings.this ) ) {
			name.setText( Strings.get( R.string.not_signed_in ) );
			more.setText( Strings.get( R.string.log_in ) );
			// MULTIPLY tints the button's existing background: blue for log in, red for log out.
			more.getBackground().setColorFilter(
					getResources().getColor( R.color.holo_blue ), PorterDuff.Mode.MULTIPLY );
		} else {
			more.setText( Strings.get( R.string.log_out ) );
			more.getBackground().setColorFilter(
					getResources().getColor( R.color.holo_red ), PorterDuff.Mode.MULTIPLY );
		}

		//=================================================================================
		// interface
		//=================================================================================

		colorWheel = (ImageView) findViewById( R.id.color_wheel );
		colorWheel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The picker type chosen there is read back by refreshColorWheel when this screen
				// resumes and refreshes.
				Intent intent = new Intent(ActivitySettings.this, ColorPickerSetup.class);
				startActivity(intent);
			}
		});
		UIManager.setPressAction( colorWheel );
		colorWheel.setColorFilter( ThemeManager.getIconColor() );

		refreshColorWheel();

		setupThemes();

		Switch rotateCanvas = (Switch) findViewById( R.id.rotate_toggle );
		rotateCanvas.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
				prefs.edit().putBoolean( Preferences.PREF_ROTATE_CANVAS, isChecked ).commit();
			}
		} );
		// Canvas rotation defaults to on when the key has never been written.
		rotateCanvas.setChecked( prefs.getBoolean( Preferences.PREF_ROTATE_CANVAS, true ) );

		Switch gammaCorrection = (Switch) findViewById( R.id.gamma_correction_toggle );
		gammaCorrection.setOnCheckedChangeListener( new Switch.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The library is updated and the choice stored, and the switch below reads the
				// library getter, so the two stay in step while the app runs.
				PainterLib.setGammaCorrection( isChecked );
				prefs.edit().putBoolean( PREF_GAMMA_CORRECTION, isChecked ).commit();
			}
		} );
		gammaCorrection.setChecked( PainterLib.getGammaCorrection() );

		Switch disableBack = (Switch) findViewById( R.id.disable_back_toggle );
		disableBack.setOnCheckedChangeListener( new Switch.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.edit().putBoolean( PREF_DISABLE_BACK, isChecked ).commit();
			}
		} );
		// Unlike the other switches here this one has no library call, so only the stored key
		// carries the setting.
		disableBack.setChecked( prefs.getBoolean( PREF_DISABLE_BACK, false ) );

		Switch showLayerChanges = (Switch) findViewById( R.id.show_layer_changes_toggle );
		showLayerChanges.setOnCheckedChangeListener( new Switch.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PainterLib.setShowLayerChanges( isChecked );
				prefs.edit().putBoolean( PREF_SHOW_LAYER_CHANGES, isChecked ).commit();
			}
		} );
		showLayerChanges.setChecked( PainterLib.getShowLayerChanges() );

		//=================================================================================
		// gestures
		//=================================================================================

		Spinner doubleTapSpinner = (Spinner) findViewById( R.id.double_tap_spinner );
		// Each gesture spinner stores the selected index, not the label, so the order of the
		// string array defines what each stored number means.
		String[] dtOptions = getResources().getStringArray( R.array.gestureArray );
		SpinnerIconAdapter dtAdapter = new SpinnerIconAdapter( this, dtOptions );
		doubleTapSpinner.setAdapter( dtAdapter );
		doubleTapSpinner.setOnItemSelectedListener( new Spinner.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				prefs.edit().putInt( Preferences.PREF_DOUBLE_TAP_MODE, position ).commit();
			}
			@Override public void onNothingSelected(AdapterView<?> parent) { }
		} );
		// Selection is set after the listener, so the spinner may report the stored position back
		// and rewrite the same value.
		doubleTapSpinner.setSelection( prefs.getInt( Preferences.PREF_DOUBLE_TAP_MODE, 0 ) );

		Spinner longPressSpinner = (Spinner) findViewById( R.id.long_press_spinner );
		String[] longPressOptions = getResources().getStringArray( R.array.longpressArray );
		SpinnerIconAdapter lpAdapter = new SpinnerIconAdapter( this, longPressOptions );
		longPressSpinner.setAdapter( lpAdapter );
		longPressSpinner.setOnItemSelectedListener( new Spinner.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				prefs.edit().putInt( Preferences.PREF_LONGPRESS_MODE, position ).commit();
			}
			@Override public void onNothingSelected(AdapterView<?> parent) { }
		} );
		longPressSpinner.setSelection( prefs.getInt( Preferences.PREF_LONGPRESS_MODE, 0 ) );

		Spinner volumeSpinner = (Spinner) findViewById( R.id.volume_spinner );
		String[] volumeOptions = getResources().getStringArray( R.array.volumeArray );
		SpinnerIconAdapter vAdapter = new SpinnerIconAdapter( this, volumeOptions );
		volumeSpinner.setAdapter( vAdapter );
		volumeSpinner.setOnItemSelectedListener( new Spinner.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				prefs.edit().putInt( Preferences.PREF_VOLUME_MODE, position ).commit();
			}
			@Override public void onNothingSelected(AdapterView<?> parent) { }
		} );
		// Volume keys default to index 1 rather than 0 when nothing is stored.
		volumeSpinner.setSelection( prefs.getInt( Preferences.PREF_VOLUME_MODE, 1 ) );

		Spinner fingerSpinner = (Spinner) findViewById( R.id.finger_spinner );
		String[] fingerOptions = getResources().getStringArray( R.array.fingerArray );
		SpinnerIconAdapter fAdapter = new SpinnerIconAdapter( this, fingerOptions );
		fingerSpinner.setAdapter( fAdapter );
		fingerSpinner.setOnItemSelectedListener( new Spinner.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				prefs.edit().putInt( Preferences.PREF_FINGER_MODE, position ).commit();
			}
			@Override public void onNothingSelected(AdapterView<?> parent) { }
		} );
		fingerSpinner.setSelection( prefs.getInt( Preferences.PREF_FINGER_MODE, 0 ) );

		Spinner stylusButton1Spinner = (Spinner) findViewById( R.id.stylus_button_1_spinner );
		String[] stylusButtonOptions = getResources().getStringArray( R.array.stylusButtonArray );
		SpinnerIconAdapter sbAdapter = new SpinnerIconAdapter( this, stylusButtonOptions );
		stylusButton1Spinner.setAdapter( sbAdapter );
		stylusButton1Spinner.setOnItemSelectedListener( new Spinner.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				prefs.edit().putInt( Preferences.PREF_STYLUS_BUTTON_1_MODE, position ).commit();
			}
			@Override public void onNothingSelected(AdapterView<?> parent) { }
		} );
		// The two stylus buttons share one options array but get separate adapters, defaulting to
		// indices 2 and 3.
		stylusButton1Spinner.setSelection( prefs.getInt( Preferences.PREF_STYLUS_BUTTON_1_MODE, 2 ) );

		Spinner stylusButton2Spinner = (Spinner) findViewById( R.id.stylus_button_2_spinner );
		// A fresh adapter is made for the second spinner instead of reusing the first one.
		sbAdapter = new SpinnerIconAdapter( this, stylusButtonOptions );
		stylusButton2Spinner.setAdapter( sbAdapter );
		stylusButton2Spinner.setOnItemSelectedListener( new Spinner.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				prefs.edit().putInt( Preferences.PREF_STYLUS_BUTTON_2_MODE, position ).commit();
			}
			@Override public void onNothingSelected(AdapterView<?> parent) { }
		} );
		stylusButton2Spinner.setSelection( prefs.getInt( Preferences.PREF_STYLUS_BUTTON_2_MODE, 3 ) );

		//=================================================================================
		// brush settings
		//=================================================================================

		Switch drawCursor = (Switch) findViewById( R.id.brush_draw_cursor_toggle );
		drawCursor.setOnCheckedChangeListener( new Switch.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PainterLib.setBrushDrawCursor( isChecked );
				prefs.edit().putBoolean( PREF_BRUSH_DRAW_CURSOR, isChecked ).commit();
			}
		} );
		// As with the other library-backed switches, the displayed state comes from the library
		// rather than the stored key.
		drawCursor.setChecked( PainterLib.getBrushDrawCursor() );

		Switch shapeDetection = (Switch) findViewById( R.id.brush_shape_detection_toggle );
		shapeDetection.setOnCheckedChangeListener( new Switch.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PainterLib.setBrushShapeDetection( isChecked );
				prefs.edit().putBoolean( PREF_BRUSH_SHAPE_DETECTION, isChecked ).commit();
			}
		} );
		shapeDetection.setChecked( PainterLib.getBrushShapeDetection() );

		//=================================================================================
		// global dynamics
		//=================================================================================

		final ProfileView pressure = (ProfileView) findViewById( R.id.global_pressure_view );
		final TextView pressureText = (TextView) findViewById( R.id.global_pressure_text );
		UIManager.setPressAction( pressureText );
		pressureText.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the library flag, then reads it back to pick the style, so the look
				// always matches the library's actual state.
				PainterLib.setGlobalPressure( !PainterLib.getGlobalPressure() );
				// Disabled dynamics show in the icon color with the curve faded to 20% opacity;
				// enabled ones use the highlight color at full opacity.
				if( !PainterLib.getGlobalPressure() ) {
					pressureText.setTextColor(ThemeManager.getIconColor());
					pressure.setAlpha( 0.2f );
				} else {
					pressureText.setTextColor(ThemeManager.getHighlightColor());
					pressure.setAlpha( 1f );
				}
			}
		} );
		// Applies the same styling at load time, since the click handler only runs on a tap.
		if( !PainterLib.getGlobalPressure() ) {
			pressureText.setTextColor(ThemeManager.getIconColor());
			pressure.setAlpha( 0.2f );
		} else {
			pressureText.setTextColor(ThemeManager.getHighlightColor());
			pressure.setAlpha( 1f );
		}
		UIManager.setPressAction( pressure );
		pressure.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The same ID passed here is given to setProfileID below, so the editor and the
				// preview show one curve.
				editProfile( ActivitySettings.this, v, 19, Strings.get(R.string.pressure) );
			}
		});
		pressure.setProfileID( 19 );

		final ProfileView velocity = (ProfileView) findViewById( R.id.global_velocity_view );
		final TextView velocityText = (TextView) findViewById( R.id.global_velocity_text );
		UIManager.setPressAction( velocityText );
		velocityText.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle-then-read-back styling as pressure, for the velocity flag.
				PainterLib.setGlobalVelocity( !PainterLib.getGlobalVelocity() );
				if( !PainterLib.getGlobalVelocity() ) {
					velocityText.setTextColor(ThemeManager.getIconColor());
					velocity.setAlpha( 0.2f );
				} else {
					velocityText.setTextColor(ThemeManager.getHighlightColor());
					velocity.setAlpha( 1f );
				}
			}
		} );
		if( !PainterLib.getGlobalVelocity() ) {
			velocityText.setTextColor(ThemeManager.getIconColor());
			velocity.setAlpha( 0.2f );
		} else {
			velocityText.setTextColor(ThemeManager.getHighlightColor());
			velocity.setAlpha( 1f );
		}
		UIManager.setPressAction( velocity );
		velocity.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Uses its own ID, matching setProfileID below.
				editProfile( ActivitySettings.this, v, 20, Strings.get(R.string.velocity) );
			}
		});
		velocity.setProfileID( 20 );

		final ProfileView tilt = (ProfileView) findViewById( R.id.global_tilt_view );
		final TextView tiltText = (TextView) findViewById( R.id.global_tilt_text );
		UIManager.setPressAction( tiltText );
		tiltText.setOnClickListener( new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Same toggle-then-read-back styling as pressure, for the tilt flag.
				PainterLib.setGlobalTilt( !PainterLib.getGlobalTilt() );
				if( !PainterLib.getGlobalTilt() ) {
					tiltText.setTextColor(ThemeManager.getIconColor());
					tilt.setAlpha( 0.2f );
				} else {
					tiltText.setTextColor(ThemeManager.getHighlightColor());
					tilt.setAlpha( 1f );
				}
			}
		} );
		if( !PainterLib.getGlobalTilt() ) {
			tiltText.setTextColor(ThemeManager.getIconColor());
			tilt.setAlpha( 0.2f );
		} else {
			tiltText.setTextColor(ThemeManager.getHighlightColor());
			tilt.setAlpha( 1f );
		}
		UIManager.setPressAction( tilt );
		tilt.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Uses its own ID, matching setProfileID below.
				editProfile(ActivitySettings.this, v, 21, Strings.get(R.string.tilt));
			}
		});
		tilt.setProfileID( 21 );

		//=================================================================================
		// about
		//=================================================================================

		View uploadPolicy = findViewById( R.id.about_upload_policy_button );
		UIManager.setPressAction( uploadPolicy );
		uploadPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes null as the second argument, so this call has nothing extra to hand over.
				ShareManager.showUploadPolicy( ActivitySettings.this, null);
			}
		});

		View licenses = findViewById( R.id.about_licenses_button );
		UIManager.setPressAction( licenses );
		licenses.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the third-party licenses page in the app's own web screen, passing the
				// address through the WEBSITE_KEY extra.
				Intent intent = new Intent(ActivitySettings.this, ActivityWeb.class);
				intent.putExtra(ActivityWeb.WEBSITE_KEY, "https://www.studio.example/app/ThirdPartyLicenses.html" );
				startActivity(intent);
			}
		});

		//=================================================================================
		// ui scale
		//=================================================================================

		final TextView uiScaleText = (TextView) findViewById( R.id.ui_scale_seek_value );
		final CustomSeekBar uiScaleSeek = (CustomSeekBar) findViewById( R.id.ui_scale_seek );
		// 20 steps spread over a 0.25 range give a resolution of 0.0125 per step.
		uiScaleSeek.setMax( 20 );
		uiScaleSeek.setMiddlePivot( true );
		UIManager.setSliderControl( this, uiScaleSeek, new UI.OnDisplayProgressValue() {
			@Override
			public String getDisplayValue( float progress ) {
				float value = (progress / 20f) * 0.25f + 0.85f;
				return "" + String.format( "%.2f", value );
			}
		}, new SeekBar.OnSeekBarChangeListener() {

			// Progress when the drag started, used to skip the rebuild if the thumb ends where it
			// began.
			int last;

			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Maps 0..20 to a scale of 0.85..1.10. Example: progress 4 gives 4/20 * 0.25 +
				// 0.85 = 0.90; progress 20 gives 1.10.
				float value = (progress / 20f) * 0.25f + 0.85f;
				// Only user drags rescale, so the setProgress call that loads the saved value
				// updates the label without re-applying the scale.
				if( fromUser ) {
					ThemeManager.rescaleUI( ActivitySettings.this, value );
					ThemeManager.refresh = true;
				}
				uiScaleText.setText( "" + String.format( "%.2f", value ) );
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {
				last = seekBar.getProgress();
			}
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				if( last != seekBar.getProgress() ) {
					// The layout is rebuilt once when the drag ends rather than on every step, and
					// not at all if the value did not change.
					recreate();
				}
			}
		} );
		// Inverse of the mapping above, rounded to the nearest step. Example: uiScale 0.90 gives
		// (0.05 / 0.25) * 20 = 4.
		uiScaleSeek.setProgress( (int) Math.round( ( ThemeManager.uiScale - 0.85 ) / 0.25 * 20 ) );

		// Runs last so the testing card is set up after the rest of the screen on every refresh.
		setupTestingOptions();
	}

	private void setupTestingOptions() {
		final CardView testingCard = (CardView) findViewById( R.id.settings_testing_card );
		testingCard.setCardBackgroundColor( ThemeManager.getForegroundColor() );

		// The testing card is visible only in test builds; the log, file and drawing-mode controls
		// below are wired either way.
		testingCard.setVisibility( BetaTesting.isTestVersion ? View.VISIBLE : View.GONE );

		Switch showLogs = (Switch) findViewById( R.id.show_logs_toggle );
		showLogs.setOnCheckedChangeListener( new Switch.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// These debug flags are held only in static fields and are not saved to
				// preferences.
				Debugger.showLogs = isChecked;
			}
		} );
		showLogs.setChecked( Debugger.showLogs );

		Switch showFiles = (Switch) findViewById( R.id.show_files_toggle );
		showFiles.setOnCheckedChangeListener( new Switch.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Debugger.showFiles = isChecked;
			}
		} );
		showFiles.setChecked( Debugger.showFiles );

		Spinner drawingModeSpinner = (Spinner) findViewById( R.id.drawing_mode_spinner );
		SpinnerIconAdapter adapter = new SpinnerIconAdapter(
				this, getResources().getStringArray( R.array.drawingModeArray ));
		drawingModeSpinner.setAdapter( adapter );
		drawingModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The drawing mode is stored by spinner index, and the saved index is what the
				// selection below loads from the library.
				PainterLib.setPreviewSegmentsStyle(position);
				prefs.edit().putInt("PREF_BETA_SEGMENT_PREVIEW", position).commit();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		drawingModeSpinner.setSelection( PainterLib.getPreviewSegmentsStyle() );

		// In non-test builds the beta controls below are left unwired, and the card holding them
		// was hidden above.
		if( !BetaTesting.isTestVersion ) return;

		// Loads the stored beta flag into the library before the beta switch reads it back below,
		// so the switch shows the saved choice.
		PainterLib.setBetaTesting( prefs.getBoolean( "PREF_BETA_TESTING", false ) );

		Switch usePBOs = (Switch) findViewById( R.id.use_pbos_toggle );
		usePBOs.setOnCheckedChangeListener( new Switch.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PainterLib.setUsesPBOs( isChecked );
				prefs.edit().putBoolean( "PREF_BETA_USE_PBOS", isChecked ).commit();
			}
		} );
		usePBOs.setChecked( PainterLib.usesPBOs() );

		Switch debugPerspective = (Switch) findViewById( R.id.debug_perspective_toggle );
		debugPerspective.setOnCheckedChangeListener( new Switch.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Perspective debugging and old bleed only change library state and are not saved
				// to preferences.
				PainterLib.debugPerspective( isChecked );
			}
		} );
		debugPerspective.setChecked( PainterLib.getDebugPerspective() );

		Switch useOldBleed = (Switch) findViewById( R.id.use_old_bleed_toggle );
		useOldBleed.setOnCheckedChangeListener( new Switch.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PainterLib.setUseOldBleed( isChecked );
			}
		} );
		useOldBleed.setChecked( PainterLib.getUseOldBleed() );

		final View testingTable = findViewById( R.id.testing_table );

		Switch testingToggle = (Switch) findViewById( R.id.beta_testing_toggle );
		testingToggle.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
				PainterLib.setBetaTesting( isChecked );
				prefs.edit().putBoolean( "PREF_BETA_TESTING", isChecked ).commit();
				// The testing table is shown or hidden only from this listener, that is, when the
				// switch state actually changes.
				if( isChecked ) {
					testingTable.setVisibility( View.VISIBLE );
				} else {
					testingTable.setVisibility( View.GONE );
				}
				// Re-runs the beta setup so the new flag takes effect without restarting the app.
				BetaTesting.init( ActivitySettings.this );
			}
		} );
		testingToggle.setChecked( PainterLib.isBetaTesting() );

		// Only reached in test builds, because of the early return above.
		setupZeroLatencyTests();

		View getDebugInfoButton = findViewById( R.id.debug_info_button );
		UIManager.setPressAction( getDebugInfoButton );
		getDebugInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// show() is called before setMessage, so the dialog's message is set while it is
				// already on screen.
				String debug = PainterLib.getDebugInfo();
				CustomDialog cd = new CustomDialog( ActivitySettings.this );
				cd.show();
				cd.setMessage( debug );
			}
		});
	}

	/**
	 * Sets up the zero-latency table only when the device supports it; otherwise the table is
	 * hidden and nothing is wired.
	 */
	private void setupZeroLatencyTests() {
		View zeroLatencyTable = findViewById( R.id.zero_latency_table );
		if( ZeroLatencyCompat.hasZeroLatencySupport( this ) ) {
			zeroLatencyTable.setVisibility( View.VISIBLE );
		} else {
			zeroLatencyTable.setVisibility( View.GONE );
			return;
		}

		//=================================================================================
		// mode
		//=================================================================================

		String[] options = getResources().getStringArray( R.array.zeroLatencyModeArray );
		// without shared buffer support only the first two modes are offered
		if( !PainterZeroLatency.sharedBufferModeAvailable ) {
			// Keeps the first two entries. Example: with four modes in the array, copyOf(options,
			// 2) leaves indices 0 and 1, so the spinner index passed to setMode stays below 2.
			options = Arrays.copyOf( options, 2 );
		}
		Spinner spinner = (Spinner) findViewById( R.id.zero_latency_spinner );
		SpinnerIconAdapter adapter = new SpinnerIconAdapter(this, options);
		spinner.setAdapter( adapter );
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner index is used as the mode number directly, so the order of the array
				// defines each mode.
				PainterZeroLatency.setMode( position );
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner.setSelection( PainterZeroLatency.mode );

		//=================================================================================
		// prediction target
		//=================================================================================

		final TextView predictionTargetValue = (TextView) findViewById( R.id.zero_latency_prediction_seek_value );
		final CustomSeekBar predictionTargetSeek = (CustomSeekBar) findViewById( R.id.zero_latency_prediction_seek );
		UIManager.setSliderControl( this, predictionTargetSeek, new UI.OnDisplayProgressValue() {
			@Override
			public String getDisplayValue(float progress) {
				// Converts the slider's progress into milliseconds for the popup label using five
				// ms per step.
				int ms = (int) (progress * 5 * predictionTargetSeek.getMax());
				return ms + "ms";
			}
		}, new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Each step is 5 ms. Example: progress 6 sets a 30 ms target and the label shows
				// "30ms".
				PainterZeroLatency.setPredictionTarget( progress * 5 );
				// The label is filled from the library getter, so it shows the value actually
				// stored.
				predictionTargetValue.setText( PainterZeroLatency.getPredictionTarget() + "ms" );
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// Integer division rounds down to a whole step. Example: a 23 ms target gives progress 4,
		// and if that moves the bar the listener then stores 20 ms.
		predictionTargetSeek.setProgress( PainterZeroLatency.getPredictionTarget() / 5 );
	}

	/**
	 * Each button holds one theme from ThemeManager and applies that same theme when tapped.
	 */
	protected void setupThemes() {
		final ThemeButton primaryButton = (ThemeButton) findViewById( R.id.theme_1 );
		primaryButton.setTheme( ThemeManager.getLightNeutralTheme() );
		primaryButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				ThemeManager.setTheme( ActivitySettings.this, primaryButton.getTheme() );
				// The screen is rebuilt so its colors follow the new theme, and the refresh flag
				// is set alongside.
				recreate();
				ThemeManager.refresh = true;
			}
		});

		final ThemeButton secondaryButton = (ThemeButton) findViewById( R.id.theme_2 );
		secondaryButton.setTheme( ThemeManager.getDarkNeutralTheme() );
		secondaryButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				ThemeManager.setTheme( ActivitySettings.this, secondaryButton.getTheme() );
				recreate();
				ThemeManager.refresh = true;
			}
		});

		final ThemeButton accentButton = (ThemeButton) findViewById( R.id.theme_3 );
		accentButton.setTheme( ThemeManager.getAccentTheme() );
		accentButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				ThemeManager.setTheme( ActivitySettings.this, accentButton.getTheme() );
				recreate();
				ThemeManager.refresh = true;
			}
		});
	}

	protected void refreshColorWheel() {
		if( colorWheel == null ) return;
		// Picker type 2 is the default when no type has been saved.
		int type = prefs.getInt(Preferences.PREF_COLOR_PICKER_TYPE, 2);
		// Types outside 0 to 5 match no case and leave the current image unchanged.
		switch( type ) {
			case 0:
				colorWheel.setImageResource( R.drawable.color_picker_square_bottom );
				break;
			case 1:
				colorWheel.setImageResource( R.drawable.color_picker_square_left );
				break;
			case 2:
				colorWheel.setImageResource( R.drawable.color_picker_circle_square );
				break;
			case 3:
				colorWheel.setImageResource( R.drawable.color_picker_circle_diamond );
				break;
			case 4:
				colorWheel.setImageResource( R.drawable.color_picker_circle_triangle );
				break;
			case 5:
				colorWheel.setImageResource( R.drawable.color_picker_arcs );
				break;
		}
	}

	/**
	 * Runs refresh so changes made on other screens, such as login or the color picker, show here
	 * when the user comes back.
	 */
	public void onResume() {
		super.onResume();

		refresh();
	}

	/**
	 * Opens a popup curve editor for one profile ID and keeps the small preview in the settings
	 * screen redrawn as the curve changes.
	 */
	protected void editProfile( final Activity a, final View profile, int ptr, String title ) {
		// Selects the profile first, because the reset and invert calls below take no ID and act
		// on whichever profile this selected.
		PainterLib.editProfile( ptr );
		LayoutInflater layoutInflater = a.getLayoutInflater();
		// Inflated without a parent because the dialog below supplies the container.
		View editor = layoutInflater.inflate(R.layout.profile_editor, null);
		((TextView) editor.findViewById(R.id.title)).setText(title);
		final ProfileEditorView pe = (ProfileEditorView) editor.findViewById(R.id.profile_editor);
		pe.setUpdateListener(new View.OnClickListener() {
			public void onClick(View v) {
				// postInvalidate queues a redraw of the settings preview so it follows each edit
				// made in the editor.
				profile.postInvalidate();
			}
		});

		ImageView reset = (ImageView) editor.findViewById(R.id.profile_reset);
		UIManager.setPressAction(reset);
		reset.setColorFilter(ThemeManager.getIconColor());
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After resetting, both the preview and the editor are redrawn, since both draw
				// the same curve.
				PainterLib.profileReset();
				profile.postInvalidate();
				pe.postInvalidate();
			}
		});

		ImageView invert = (ImageView) editor.findViewById(R.id.profile_invert);
		UIManager.setPressAction(invert);
		invert.setColorFilter(ThemeManager.getIconColor());
		invert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Invert redraws both views for the same reason as reset.
				PainterLib.profileInvert();
				profile.postInvalidate();
				pe.postInvalidate();
			}
		});

		CustomDialog cd = new CustomDialog( a );
		// The popup is placed using the profile view as its anchor.
		cd.popup(a, editor, profile);
	}

	@Override
	protected int getMainContent() {
		// Supplies the settings layout; every findViewById in this class depends on the IDs it
		// contains.
		return R.layout.activity_settings;
	}

}
