/*
 * Extends ScrollView to report three kinds of scroll events to one listener: each offset change,
 * the start of a scroll, and its end. isStarting is reset each time an end is reported, so the
 * next change counts as a new start. Over-scroll is turned off by default by passing zero limits
 * to the framework. The nested QuickReturnScrollListener uses the offset changes to slide a header
 * up and a footer down out of view when scrolling down, and back in when scrolling up.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class QuickReturnScrollView extends ScrollView {
	
	private boolean mIsOverScrollEnabled;
	private OnScrollChangedListener mOnScrollChangedListener;
	/**
	 * Set to true by fling and cleared whenever an end is reported in onScrollChanged.
	 */
	private boolean mIsFling;
	
	/**
	 * True from construction, and again after each reported end, until the next offset change
	 * reports a start.
	 */
	private boolean isStarting;

	public QuickReturnScrollView(Context context) {
		super(context);
		mIsOverScrollEnabled = false;
		isStarting = true;
	}

	public QuickReturnScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIsOverScrollEnabled = false;
		isStarting = true;
	}

	public QuickReturnScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mIsOverScrollEnabled = false;
		isStarting = true;
	}

	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
		mIsFling = true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The start is reported before the listener receives the offset change that caused it.
		if(isStarting){
			onStartScroll();
			isStarting = false;
		}
		// Offsets are ints, so "< 0.5f" means no movement. An end is also reported at the top (t
		// == 0) or once t reaches the bottom of the content. Resetting isStarting makes the next
		// change report a new start.
		if( Math.abs(t - oldt) < 0.5f || t >= getChildAt(0).getMeasuredHeight() - getMeasuredHeight() || t == 0 ) {
            onEndScroll();
            isStarting = true;
            mIsFling = false;
        }
		if( mOnScrollChangedListener != null ) {
			mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
	
	private void onStartScroll(){
		if( mOnScrollChangedListener != null ) {
			mOnScrollChangedListener.onScrollStarted();
		}
	}
	
	private void onEndScroll(){
		if( mOnScrollChangedListener != null ) {
			mOnScrollChangedListener.onScrollEnded();
		}
	}
	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// When over-scroll is disabled, both over-scroll limits become 0, so the view cannot move
		// past its content edges.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, mIsOverScrollEnabled ? maxOverScrollX : 0, mIsOverScrollEnabled ? maxOverScrollY : 0,
				isTouchEvent);
	}
	
	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		mOnScrollChangedListener = onScrollChangedListener;
	}
	
	public void setOverScrollEnabled(boolean isEnabled) {
		mIsOverScrollEnabled = isEnabled;
	}
	
	public boolean isOverScrollEnabled() {
		return mIsOverScrollEnabled;
	}
	
	public interface OnScrollChangedListener {
		public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
		public void onScrollStarted();
		public void onScrollEnded();
	}
	
	/**
	 * This is an inner, non-static class, so an instance needs an enclosing QuickReturnScrollView.
	 */
	public class QuickReturnScrollListener implements OnScrollChangedListener {
		
		private View mHeader;
		private View mFooter;
		
		private int mMinHeaderTranslation;
		private int mMinFooterTranslation;
		
		private int mHeaderDiffTotal = 0;
		private int mFooterDiffTotal = 0;

		/**
		 * Sets the header view.
		 * @param header header to set.
		 */
		public void setHeaderView(View header) {
			mHeader = header;
		}
		
		/**
		 * Sets the footer view.
		 * @param footer footer to set.
		 */
		public void setFooterView(View footer) {
			mFooter = footer;
		}
		
		@Override
		public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
			
			// The difference is positive when the offset shrinks (scrolling toward the top). For
			// example, oldt 300 and t 280 give 20.
			int diff = (oldt - t);
			
			if( mHeader != null ) {
				// The limit is taken lazily from the header's height. If that height is still 0,
				// the limit stays 0 and is read again on the next call.
				if( mMinHeaderTranslation == 0 ) {
					mMinHeaderTranslation = -mHeader.getHeight();
				}
				if( diff <= 0 ) { // scrolling down					
					// The running total is kept in [minHeaderTranslation, 0]. For a 100 px header
					// at -30, a diff of -90 gives max(-120, -100) = -100, fully hidden; a later
					// diff of 40 gives -60.
					mHeaderDiffTotal = Math.max( ( mHeaderDiffTotal + diff ), mMinHeaderTranslation );
				} else { // scrolling up
					mHeaderDiffTotal = Math.min( Math.max( ( mHeaderDiffTotal + diff ), mMinHeaderTranslation ), 0 );
				}
				
				mHeader.setTranslationY(mHeaderDiffTotal);
			}
			
			if( mFooter != null ) {
				if( mMinFooterTranslation == 0 ) {
					mMinFooterTranslation = -mFooter.getHeight();
				}
				if( diff <= 0 ) { // scrolling down					
					mFooterDiffTotal = Math.max( ( mFooterDiffTotal + diff ), mMinFooterTranslation );
				} else { // scrolling up
					mFooterDiffTotal = Math.min( Math.max( ( mFooterDiffTotal + diff ), mMinFooterTranslation ), 0 );
				}
				
				// The total is negated, so the footer moves down by the same amount the header
				// moves up.
				mFooter.setTranslationY(-mFooterDiffTotal);
			}
		
		}

		@Override
		public void onScrollStarted() {
		}

		@Override
		public void onScrollEnded() {
		}
	}
}
