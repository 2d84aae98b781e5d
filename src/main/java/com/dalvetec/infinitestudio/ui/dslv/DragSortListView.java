package com.dalvetec.infinitestudio.ui.dslv;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ListView whose items are reordered by dragging and removed by a sideways fling, done by
 * bauerca's drag-sort-listview (com.mobeta.android.dslv); its DropListener and RemoveListener
 * are the library's. Screens drive it with a DragSortController from this package.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
