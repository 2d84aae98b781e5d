/*
 * Base activity for the app's screens, which puts shared static state in place in onCreate before
 * a subclass builds its UI. The order in onCreate is language resources, preferences, screen size,
 * aspect ratio, controls, theme, layout, then the subclass's setup() and finally the handler. Key
 * events are consumed here. MENU is sent as a handler message on key-up, and BACK goes to back()
 * or to the exit options. The handler runs the zoom label's fade-in and fade-out and the upload
 * dialog, then passes each message on to the subclass.
 */
package com.dalvetec.infinitestudio;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.dalvetec.infinitestudio.account.UploadDialog;
import com.dalvetec.infinitestudio.sketchbook.AspectRatio;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.ui.ThemeManager;

public abstract class Main extends FragmentActivity{
	
	public static final int SETTINGS = 8;
	
	public static final String PREF_PROJECT_NAME = "PREF_PROJECT_NAME";

	/**
	 * Static and replaced by setupHandler on each onCreate, so messages go to whichever activity
	 * instance was created last.
	 */
	public static Handler handler;
	public abstract void handleMessageCall(Message msg);
	
	public TextView zoom;
	
	public abstract int getLayout();
	
	public static String fileName;
	public static String projectName;
	
	public static Resources res;
	public static SharedPreferences prefs;
	
	public static FragmentManager fragmentManager;

	private UploadDialog uploadDialog;
    public MainControls controls;
	public abstract MainControls getMainControls();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // On Chromebooks the fullscreen window flag is cleared, so the app runs in a normal window
        // there.
        if(ChromebookUtils.isChromebook(this)) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fragmentManager = getSupportFragmentManager();
		res = getResources();

		Strings.init(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Stays null until a project name has been stored under PREF_PROJECT_NAME.
		projectName = prefs.getString(PREF_PROJECT_NAME, null);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int w = metrics.widthPixels;
		int h = metrics.heightPixels;
		// Screen size is put into Camera before AspectRatio.init and getMainControls, so code that
		// runs later can read these values.
		Camera.screen_w = w;
		Camera.screen_h = h;
		AspectRatio.init(prefs);
		controls = getMainControls();
		ThemeManager.init(this);

		// The layout has to exist before setup(), and setup() runs before setupHandler(), so
		// during setup the static handler is not yet this instance's handler.
		setContentView(getLayout());

		setup();
		setupHandler();
	}
	public abstract void setup();
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume, menu, search and back are consumed on key-down so the system's default action
		// does not run; the app reacts to menu and back on key-up.
		switch (keyCode) {
	    case KeyEvent.KEYCODE_VOLUME_UP:
	        return true;
	    case KeyEvent.KEYCODE_VOLUME_DOWN:
	        return true;
	    case KeyEvent.KEYCODE_MENU:
	    	return true;
	    case KeyEvent.KEYCODE_SEARCH:
	    	return true;
	    case KeyEvent.KEYCODE_BACK:
	    	return true;
	    default:
	        return super.onKeyDown(keyCode, event);
	    }
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
	    case KeyEvent.KEYCODE_VOLUME_UP:
	    	return true;
	    case KeyEvent.KEYCODE_VOLUME_DOWN:
	    	return true;
	    case KeyEvent.KEYCODE_MENU:
	    	handler.sendEmptyMessage(HandlerTags.MENU_PRESSED);
	    	return true;
	    case KeyEvent.KEYCODE_SEARCH:
	    	return true;
	    case KeyEvent.KEYCODE_BACK:
	    	// back() returns false when the subclass had nothing to undo or close, and only then
	    	// are the exit options shown.
	    	if(!back()) {
				launchExitOptions();
	    	}
	    	return true;
	    default:
	        return super.onKeyUp(keyCode, event);
	    }
	}
	
	public abstract void launchExitOptions();
	
	public abstract boolean back();

    public void setupHandler() {
        // Built without an explicit Looper, so the handler runs its messages on the thread that
        // called setupHandler, the UI thread from onCreate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HandlerTags.CLOSE:
                        finish();
                        break;
                    case HandlerTags.SHOW_ZOOM:
                        if (zoom == null) break;
                        String text = (String) msg.obj;
                        // This return, unlike the break cases, also skips handleMessageCall for a
                        // SHOW_ZOOM message that has no text.
                        if (text == null) return;

                        zoom.setText(text);

                        // A fade-in runs only when the label is fully hidden; a label that is
                        // already shown just gets the new text. It stays INVISIBLE until the
                        // animation starts, so it does not flash before the fade.
                        if (zoom.getVisibility() == View.GONE) {
                            zoom.setVisibility(View.INVISIBLE);
                            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                            fadeIn.setDuration(200);
                            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    zoom.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }
                            });
                            zoom.startAnimation(fadeIn);
                        }
                        // Pending hides are dropped and one is rescheduled, so a run of SHOW_ZOOM
                        // messages keeps the label up until 1000 ms after the last one.
                        handler.removeMessages(HandlerTags.HIDE_ZOOM);
                        handler.sendEmptyMessageDelayed(HandlerTags.HIDE_ZOOM, 1000);

                        break;
                    case HandlerTags.HIDE_ZOOM:
                        // Skips the 600 ms fade when the label is already gone.
                        if (zoom == null || zoom.getVisibility() == View.GONE) break;

                        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                        fadeOut.setDuration(600);
                        fadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Setting GONE when the fade ends is what lets the next SHOW_ZOOM
                                // fade the label back in.
                                zoom.setVisibility(View.GONE);
                            }
                        });
                        zoom.startAnimation(fadeOut);
                        break;
                    case HandlerTags.LAUNCH_UPLOAD_DIALOG:
                        // Each launch creates a new dialog and replaces the field, so
                        // DISMISS_UPLOAD_DIALOG closes only the dialog launched most recently.
                        uploadDialog = new UploadDialog(Main.this);
                        uploadDialog.show();
                        break;
                    case HandlerTags.DISMISS_UPLOAD_DIALOG:
                        if (uploadDialog != null && uploadDialog.isShowing()) {
                            uploadDialog.finish();
                            uploadDialog = null;
                        }
                        break;
                }

                // The subclass sees every message after the cases above, including CLOSE, apart
                // from the SHOW_ZOOM return with no text.
                handleMessageCall(msg);
            }
        };
    }
	
}
