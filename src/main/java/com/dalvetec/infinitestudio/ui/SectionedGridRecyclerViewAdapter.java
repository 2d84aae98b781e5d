/*
 * Wraps another RecyclerView adapter and splices titled header rows among its items, each header
 * spanning the full grid width. setSections sorts the headers and stores each under its position
 * in the combined list in a SparseArray, and every index conversion, view type and item ID is
 * worked out from that map. Any change reported by the base adapter refreshes this whole adapter,
 * and once such a change leaves the base list empty the headers are hidden too. Header rows use
 * view type 0 and base view types are shifted up by one so the two never collide.
 */
package com.dalvetec.infinitestudio.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int SECTION_TYPE = 0;

    /**
     * Updated only from the base adapter's change callbacks; when false, getItemCount returns 0 so
     * headers are not shown without items.
     */
    private boolean mValid = true;
    private int mSectionTextColor;
    private int mSectionResourceId;
    private int mTextResourceId;
    /**
     * Offset added to every original section's firstPosition by setStartPosition.
     */
    private int mStartPosition;
    private LayoutInflater mLayoutInflater;
    private RecyclerView.Adapter mBaseAdapter;
    /**
     * Keyed by position in the combined list, so checking whether a row is a header is a single
     * lookup.
     */
    private SparseArray<Section> mSections = new SparseArray<>();
    /**
     * Unshifted sections as last passed to setSections, kept so setStartPosition can rebuild
     * shifted copies from them.
     */
    private Section[] mOrigSections;
    private final Context mContext;

    private RecyclerView mRecyclerView;

    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        mContext = context;
        mRecyclerView = recyclerView;

        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
        	
        	// Whole content changed
            @Override
            public void onChanged() {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            // Content was modified
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            // Content inserted
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            // Content removed
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }
        });
        
        // The RecyclerView must already have a GridLayoutManager set, or this cast fails.
        final GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header takes every span so it sits on its own row; base items take one cell
                // each.
                return (isSectionHeaderPosition(position)) ? layoutManager.getSpanCount() : 1;
            }
        });
    }
    
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = (TextView) view.findViewById(textResourceId);
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
    	// SectionViewHolders have a type of 0, Base Type have a type > 0
        if (typeView == SECTION_TYPE) {
            final View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        } else {
            // Undoes the +1 applied in getItemViewType so the base adapter receives its own view
            // types.
            return mBaseAdapter.onCreateViewHolder(parent, typeView-1);
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {
        if (isSectionHeaderPosition(position)) {
        	// Header positions always get type 0 from getItemViewType, so this holder was built by
        	// the SECTION_TYPE branch.
        	TextView textView = ((SectionViewHolder) sectionViewHolder).title;
        	textView.setText(mSections.get(position).title);
        	textView.setTextColor(mSectionTextColor);
        } else {
            mBaseAdapter.onBindViewHolder(sectionViewHolder,sectionedPositionToPosition(position));
        }
    }
    
    @Override
    public int getItemViewType(int position) {
    	// Section header is type 0, Base type is type > 0
        return (isSectionHeaderPosition(position)) ? SECTION_TYPE : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position))+1;
    }

    // Header placed before the item at firstPosition
    public static class Section {
        /**
         * firstPosition is the base-adapter index of the first item under this header;
         * sectionedPosition is filled in by setSections.
         */
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    // Section headers are added here
	public void setSections(Section[] sections) {
        // Passing null leaves no headers.
        mSections.clear();

        if (sections != null) {
        	mOrigSections = sections;
            // Sorting happens in place, so the caller's array, which is also the one kept in
            // mOrigSections, is reordered.
            Arrays.sort(sections, new Comparator<Section>() {
                @Override
                public int compare(Section sectionA, Section sectionB) {
                    return (sectionA.firstPosition == sectionB.firstPosition) ? 0 : ((sectionA.firstPosition < sectionB.firstPosition) ? -1 : 1);
                }
            });
            // Each earlier header pushes later ones down by one: headers at firstPosition 0 and 3
            // land at 0 and 4, giving header, items 0 to 2, header, item 3. Headers sharing a
            // firstPosition get consecutive positions.
            int offset = 0;
            for (Section section : sections) {
                section.sectionedPosition = section.firstPosition + offset;
                // Keys come out strictly increasing because sections are sorted and the offset
                // grows each step, which is the order append expects.
                mSections.append(section.sectionedPosition, section);
                ++offset;
            }
        }
        notifyDataSetChanged();
    }
	
	public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            // Counts the headers at or before the base position: with headers at 0 and 3, base
            // position 3 maps to 3 + 2 = 5.
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    public int sectionedPositionToPosition(int sectionedPosition) {
        // A header has no base item, so NO_POSITION is returned.
        if (isSectionHeaderPosition(sectionedPosition)) return RecyclerView.NO_POSITION;
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            // Subtracts one for each header at or before this row: with headers at 0 and 4, row 5
            // maps back to base position 3.
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        // Header IDs count down from Integer.MAX_VALUE by the header's index in the map: the first
        // header gets Integer.MAX_VALUE, the second one less.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
    }

	public void setStartPosition(int startPosition) {
		// Does nothing if the start is unchanged or no sections were ever set. Shifted copies are
		// built so the originals keep their unshifted positions; a start of 2 moves a header at
		// firstPosition 3 to 5.
		if(mStartPosition != startPosition && mOrigSections != null) {
			mStartPosition = startPosition;
	        Section[] sections = new Section[mOrigSections.length];
			for(int i = 0; i < mOrigSections.length; i++) {
				sections[i] = new Section(mOrigSections[i].firstPosition + mStartPosition, mOrigSections[i].title);
			}
	        // setSections replaces mOrigSections with the shifted array; restoring it keeps later
	        // shifts relative to the originals instead of adding up.
	        Section[] origSections = mOrigSections;
	        setSections(sections);
	        mOrigSections = origSections;
		}
	}

	/**
	 * Applied only when a header is bound, so headers already on screen keep their color until
	 * they are rebound.
	 */
	public void setSectionTextColor(int sectionTextColor) {
		mSectionTextColor = sectionTextColor;
	}
}
