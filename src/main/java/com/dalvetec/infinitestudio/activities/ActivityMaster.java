/*
 * Abstract base activity that builds a shared themed screen for its subclasses. Its onCreate sets
 * up strings and theme, sets the common layout, wires the back button to finish, colors the
 * background, title bar, title text and tab strip, then inflates the subclass layouts into the
 * main and overlay containers. Subclasses steer this through hooks: a required title, optional
 * layout resource ids where 0 means none, and a flag that shows the tab strip. It also offers an
 * offline warning toast and a pager transformer that shrinks and fades pages beside the current
 * one.
 */
package com.dalvetec.infinitestudio.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetec.infinitestudio.ChromebookUtils;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.color.ColorUtils;
import com.dalvetec.infinitestudio.ui.PagerSlidingTabStrip;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UIManager;

public abstract class ActivityMaster extends FragmentActivity{

	private PagerSlidingTabStrip titleStrip;
	private View titleBar;

	/**
	 * Null until onCreate has run, since the field is only set there.
	 */
	protected View getTitleBar() {
		return titleBar;
	}

	protected PagerSlidingTabStrip getTitleStrip() {
		return titleStrip;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Load Strings first
		Strings.init(this);
		// Called before the ThemeManager color getters used further down in this method.
		ThemeManager.init(this);
		
		// Must come before every findViewById call below, which look up views in this layout.
		setContentView(R.layout.activity_master);

        //Show the status bar on Chromebooks
        if(ChromebookUtils.isChromebook(this)){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
		
		ImageView back = (ImageView) findViewById(R.id.back);
		UIManager.setPressAction(back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		back.setColorFilter(ThemeManager.getTopBarIconColor());
		
		View background = findViewById(R.id.background);
		background.setBackgroundColor(ThemeManager.getBackgroundColor());
		
		titleBar = findViewById(R.id.title_cover);
		titleBar.setBackgroundColor(ColorUtils.getTransparentColor(ThemeManager.getBackgroundColor(), 200));
		
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setTextColor(ThemeManager.getTopBarIconColor());
		titleText.setText(getTitleText());
		
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup main = (ViewGroup) findViewById(R.id.main_content);
		// A nonzero resource id is inflated and attached to the container; 0 leaves the container
		// empty.
		if(getMainContent() != 0)
			inflater.inflate(getMainContent(), main, true);
		
		ViewGroup over = (ViewGroup) findViewById(R.id.overlay_content);
		if(getOverlayContent() != 0)
			inflater.inflate(getOverlayContent(), over, true);
		
		// The strip is themed even when it stays hidden; it is only made visible when the subclass
		// opts in.
		titleStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_title_strip);
		titleStrip.setBackgroundColor(ThemeManager.getTopBarColor());
		titleStrip.setIndicatorColor(ThemeManager.getTopBarIconColor());
		titleStrip.setTextColor(ThemeManager.getTopBarIconColor());
		
		if(hasTitleStrip()) {
			titleStrip.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only warns the user and returns nothing, so callers carry on whether or not a network is
	 * present.
	 */
	public void checkNetworkOrNotifyUser() {
		boolean networkIsAvailable = isNetworkAvailable();
		if (!networkIsAvailable) {
			Toast.makeText(getApplicationContext(),
					Strings.get(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo can return null when there is no active network, which is treated
		// as offline.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	protected int getMainContent() {
		return 0;
	}
	
	protected int getOverlayContent() {
		return 0;
	}

	protected abstract String getTitleText();
	
	protected boolean hasTitleStrip() {
		return false;
	}
	
	/**
	 * Pages within one page width of the center shrink toward 0.95 scale and fade toward 0.8
	 * alpha, while farther pages are hidden.
	 */
	public static class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.95f;
		private static final float MIN_ALPHA = 0.8f;

		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 1) { // [-1,1]
				// Modify the default slide transition to shrink the page as well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				// For position 0.02, scaleFactor is max(0.95, 0.98) = 0.98, the margins are 1% of
				// height and width, and alpha is 0.8 + 0.03 / 0.05 * 0.2 = 0.92; from about 0.05
				// outward the scale stays at 0.95.
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				// The shift pulls each shrunken page toward the center, so left pages move right
				// and right pages move left.
				if (position < 0) {
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA +
						(scaleFactor - MIN_SCALE) /
								(1 - MIN_SCALE) * (1 - MIN_ALPHA));

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}
	
}
