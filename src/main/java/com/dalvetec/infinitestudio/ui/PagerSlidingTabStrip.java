package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip over a ViewPager, done by astuetz's PagerSlidingTabStrip; this class keeps it in
 * the interface package for the layouts and imports. Its IconTabProvider is the library's, which
 * the library checks for.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
