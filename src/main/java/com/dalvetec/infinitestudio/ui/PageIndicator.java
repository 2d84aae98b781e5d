package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, centred in the view. The current page's dot is
 * in the highlight colour; while a page is dragged the highlight slides between two dots.
 */
public class PageIndicator extends View {

	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private int position;
	private float offset;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
	private float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Follows this pager from now on.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		position = pager.getCurrentItem();
		offset = 0;
		invalidate();
	}

	/**
	 * The pager's page changes are passed on to this listener after the dots are updated.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			PageIndicator.this.position = position;
			offset = positionOffset;
			invalidate();
			if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			if (listener != null) listener.onPageSelected(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (listener != null) listener.onPageScrollStateChanged(state);
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		if (pager == null || pager.getAdapter() == null) return;
		int count = pager.getAdapter().getCount();
		float startX = getWidth() / 2f - (count - 1) * spacing / 2f;
		float y = getHeight() / 2f;
		paint.setColor(ThemeManager.getInactiveColor());
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(startX + i * spacing, y, radius, paint);
		}
		paint.setColor(ThemeManager.getHighlightColor());
		canvas.drawCircle(startX + (position + offset) * spacing, y, radius, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Tall enough for a dot with room around it when the layout leaves the height open.
		int height = resolveSize((int) (radius * 4), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}
}
