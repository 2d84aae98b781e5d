/*
 * Shows a screen-width grid of lesson cards under section headers, for concrete subclasses to fill
 * in. In onCreate the subclass fills the lessons and sections through loadLessons and
 * loadSections, and the grid is built as a RecyclerView with a GridLayoutManager; LessonAdapter2
 * is wrapped in a SectionedGridRecyclerViewAdapter. A global layout listener then works out the
 * column count from the grid width and pushes the span count and item height into both adapters.
 * LessonAdapter2 puts one spacer cell per column before the lessons, each as tall as the title
 * bar. Each Lesson binds its own card and decides what a tap opens.
 */
package com.dalvetec.infinitestudio.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.ui.SectionedGridRecyclerViewAdapter;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.TypefaceTextView;
import com.dalvetec.infinitestudio.ui.UIManager;

import java.util.ArrayList;
import java.util.List;

public abstract class ActivityClassroom extends ActivityMaster {
	private GridLayoutManager layoutManager;
	private LessonAdapter2 gridAdapter;
	/**
	 * LessonAdapter2 keeps this same list as its own list field, and onBindViewHolder also reads
	 * this field directly, so the list must be refilled in place and never replaced.
	 */
	private List<Lesson> lessons = new ArrayList<>();
	/**
	 * Holds the last computed column count: 0 until the first layout pass, and also 0 when the
	 * grid is narrower than one card.
	 */
	private int columns = 0;
	private RecyclerView grid;

	@Override
	protected String getTitleText() {
		return Strings.get(R.string.classroom);
	}

	@Override
	protected int getMainContent() {
		return R.layout.activity_classroom;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cleared first so that loadLessons always appends to an empty list.
		lessons.clear();
		loadLessons(lessons);

		grid = (RecyclerView) findViewById(R.id.grid);
		grid.setHasFixedSize(true);

		// The width is not known yet, so the grid starts with 2 columns unless an earlier layout
		// pass has stored a count.
		if(layoutManager == null || grid.getLayoutManager() == null){
			int spanCount = columns > 0 ? columns : 2;
			layoutManager = new GridLayoutManager(this, spanCount);
			grid.setLayoutManager(layoutManager);
		}

		gridAdapter = new LessonAdapter2(this, lessons);
		List<SectionedGridRecyclerViewAdapter.Section> sections = new ArrayList<>();
		loadSections(sections);

		final SectionedGridRecyclerViewAdapter mSectionedAdapter;
		mSectionedAdapter = new SectionedGridRecyclerViewAdapter(this,
				R.layout.section, R.id.section_text, grid, gridAdapter);
		// Sections are set only when the subclass supplied at least one.
		if(!sections.isEmpty()) {
			mSectionedAdapter.setSections(sections.toArray(new SectionedGridRecyclerViewAdapter.Section[sections.size()]));
		}
		mSectionedAdapter.setSectionTextColor(ThemeManager.getTopBarIconColor());
		grid.setAdapter(mSectionedAdapter);

		// The grid has no width during onCreate, so the columns are computed in a global layout
		// callback. The listener is never removed, so it runs again on every layout pass, for
		// example after a resize.
		ViewTreeObserver vto = grid.getViewTreeObserver();

		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int itemSize = (int) getResources().getDimension(R.dimen.item_card_width);
				int width = grid.getWidth();
				// Integer division truncates: a width of 1080 with cards 300 wide gives 3 columns,
				// and a width of 250 gives 0, which falls back to 2 spans.
				int width1 = width / itemSize;
				if(width1 != columns) {
					columns = width1;
					if(columns == 0){
						layoutManager.setSpanCount(2);
					}
					else{
						layoutManager.setSpanCount(columns);
					}
				}
				int spanCount = layoutManager.getSpanCount();
				// Guards the division below. With 3 spans over 1080 pixels, each card is 360 high.
				if(spanCount > 0){
					gridAdapter.setNumColumns(spanCount);
					gridAdapter.setItemHeight(grid.getWidth() / spanCount);
				}
				// The span count is passed to the sectioned adapter as its start position, which
				// equals the number of spacer cells that LessonAdapter2 puts first.
				mSectionedAdapter.setStartPosition(spanCount);
            }
        });
    }

	/**
	 * An AbsListView version of the same layout: the first mNumColumns positions are spacers of
	 * type 1, and the positions after them are lesson cards of type 0.
	 */
	private class LessonAdapter extends BaseAdapter {
		private List<Lesson> list = new ArrayList<>();
		private Context mContext;
		private int mItemHeight = 0;
		private int mNumColumns = 0;
		private AbsListView.LayoutParams mImageViewLayoutParams;

		public LessonAdapter(Context c, List<Lesson> list) {
			mContext = c;
			this.list = list;
			mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		}

		@Override
		public int getCount() {
			// If columns have yet to be determined, return no items
			if (getNumColumns() == 0) {
				return 0;
			}

			// +1 Row for the header
			return list.size()+mNumColumns;
		}

		@Override
		public Object getItem(int position) {
			// With 3 columns, positions 0 to 2 return null and position 5 maps to list index 2.
			return position < mNumColumns ? null : list.get(position-mNumColumns);
		}

		@Override
		public long getItemId(int position) {
			return position < mNumColumns ? 0L : position-mNumColumns;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return (position < mNumColumns ? 1 : 0);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			// First check if this is the top row
			if(position < mNumColumns) {
				if(convertView == null) {
					convertView = new View(mContext);
				}
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getTitleBar().getHeight()));
				return convertView;
			}
			// Reads the outer lessons field, which is the same list passed to the constructor.
			Lesson lesson = lessons.get(position - mNumColumns);
			// Now handle the main ImageView thumbnails
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.classroom_card, null);
			}

			// Check for columns
			if (mNumColumns == 0) {
				return convertView;
			}

			convertView.setLayoutParams(mImageViewLayoutParams);
			lesson.refreshView(convertView);
			return convertView;
		}

		/**
		 * Sets the item height. Useful for when we know the column width so the height can be set
		 * to match.
		 *
		 * @param height item height based off of the column width
		 */
		public void setItemHeight(int height) {
			if (height == mItemHeight) {
				return;
			}
			mItemHeight = height;
			mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
			notifyDataSetChanged();
		}

		public void setNumColumns(int mNumColumns) {
			this.mNumColumns = mNumColumns;
		}

		public int getNumColumns() {
			return mNumColumns;
		}
	}


	/**
	 * Uses a single view type, so every holder inflates the card layout, and spacer positions
	 * reuse that card hidden and resized.
	 */
	public class LessonAdapter2 extends RecyclerView.Adapter<SimpleViewHolder> {
		private final Context mContext;
		private List<Lesson> list = new ArrayList<>();
		private int mItemHeight = 0;
		private int mNumColumns = 0;
		private AbsListView.LayoutParams mImageViewLayoutParams;

		public LessonAdapter2(Context c, List<Lesson> list) {
			mContext = c;
			this.list = list;
			mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		}

		@Override
		public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View layout = LayoutInflater.from(mContext).inflate(R.layout.classroom_card, parent, false);
			SimpleViewHolder svh = new SimpleViewHolder(layout);
			return svh;
		}

		@Override
		public void onBindViewHolder(SimpleViewHolder holder, final int position) {
			// First check if this is the top row
			if(position < mNumColumns) {
				// The spacer is as tall as the title bar, so the first real row starts below it.
				// INVISIBLE, not GONE, keeps the space taken.
				holder.view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getTitleBar().getHeight()));
				holder.view.setVisibility(View.INVISIBLE);
				return;
			}
			final Lesson lesson = lessons.get(position - mNumColumns);
			// Now handle the lesson cards
			holder.view.setLayoutParams(mImageViewLayoutParams);
			lesson.refreshView(holder.view);
			// Restores visibility, because a recycled holder may last have been a hidden spacer.
			holder.view.setVisibility(View.VISIBLE);

			UIManager.setPressAction(holder.view);
			// The listener captures the lesson for this position, and a later rebind replaces it.
			holder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lesson.open();
				}
			});
		}

		@Override
		public int getItemCount() {
			// Counts the spacer positions too, so there are no spacers while mNumColumns is 0.
			return list.size() + mNumColumns;
		}

		/**
		 * Sets the item height. Useful for when we know the column width so the height can be set
		 * to match.
		 *
		 * @param height item height based off of the column width
		 */
		public void setItemHeight(int height) {
			// Returns early when the height is unchanged, so repeated layout passes at the same
			// width do not rebind every card.
			if (height == mItemHeight) {
				return;
			}
			mItemHeight = height;
			mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
			notifyDataSetChanged();
		}

		/**
		 * Does not notify observers by itself. In onGlobalLayout it is followed by setItemHeight,
		 * which notifies only when the height changes.
		 */
		public void setNumColumns(int mNumColumns) {
			this.mNumColumns = mNumColumns;
		}

		public int getNumColumns() {
			return mNumColumns;
		}
	}

	public static class SimpleViewHolder extends RecyclerView.ViewHolder {
		public final View view;

		public SimpleViewHolder(View view){
			super(view);
			this.view = view;
		}
	}


	protected abstract void loadSections(List<SectionedGridRecyclerViewAdapter.Section> sections);

	protected abstract void loadLessons(List<Lesson> lessons);

	protected abstract void launchHelpDialog();

	/**
	 * refreshView fills a classroom_card view, and open runs when the card is tapped.
	 */
	protected abstract class Lesson {
		protected String title, description;
		public abstract void refreshView(View view);
		public abstract void open();
	}

	protected class WebsiteLesson extends Lesson {
		protected String url;
		/**
		 * A drawable resource id for the card's thumbnail.
		 */
		private int thumb;

		public WebsiteLesson(String title, String description, int thumb, String url){
			this.url = url;
			this.thumb = thumb;
			this.title = title;
			this.description = description;
		}

		/**
		 * Opens the URL inside the app by passing it to ActivityWeb under WEBSITE_KEY.
		 */
		public void open(){
			Intent intent = new Intent(ActivityClassroom.this, ActivityWeb.class);
			intent.putExtra(ActivityWeb.WEBSITE_KEY, url);
			startActivity(intent);
		}

		/**
		 * Makes the drag handle give press feedback and not take focus, then shows the thumbnail
		 * and the title in the top bar icon color.
		 */
		public void refreshView(View convertView) {
			View dragHandle = convertView.findViewById(R.id.drag_handle);
			UIManager.setPressAction(dragHandle);
			dragHandle.setFocusable(false);

			ImageView thumbnail = (ImageView) convertView.findViewById(R.id.image_thumb);
			thumbnail.setVisibility(View.VISIBLE);
			thumbnail.setImageResource(thumb);

			TypefaceTextView title = (TypefaceTextView) convertView.findViewById(R.id.title);
			title.setText(this.title);
			title.setTextColor(ThemeManager.getTopBarIconColor());
		}
	}

	/**
	 * Shows the same card as WebsiteLesson, but a tap opens the URL outside the app.
	 */
	protected class BrowserLesson extends WebsiteLesson {
		public BrowserLesson(String title, String description, int thumb, String url){
			super(title, description, thumb, url);
		}

		public void open(){
			// ACTION_VIEW with the parsed URI lets the system choose an app that can show the
			// link.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		}
	}

	/**
	 * A card with no URL, whose tap opens the subclass's help dialog.
	 */
	protected class DialogLesson extends Lesson {
		private int thumb;

		public DialogLesson(String title, String description, int thumb){
			this.thumb = thumb;
			this.title = title;
			this.description = description;
		}

		public void open(){
			// Leaves the dialog to the concrete activity through its abstract launchHelpDialog.
			launchHelpDialog();
		}

		@Override
		public void refreshView(View convertView) {
			View dragHandle = convertView.findViewById(R.id.drag_handle);
			UIManager.setPressAction(dragHandle);
			dragHandle.setFocusable(false);

			ImageView thumbnail = (ImageView) convertView.findViewById(R.id.image_thumb);
			thumbnail.setVisibility(View.VISIBLE);
			thumbnail.setImageResource(thumb);

			TypefaceTextView title = (TypefaceTextView) convertView.findViewById(R.id.title);
			title.setText(this.title);
			title.setTextColor(ThemeManager.getTopBarIconColor());
		}
	}

}
