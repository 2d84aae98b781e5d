/*
 * Subclass of the library's drag-sort list that changes only adapter replacement: setAdapter first
 * detaches the library's own data observer from the adapter it was last given, then hands the new
 * adapter to the library as usual.
 */
package com.dalvetec.infinitestudio.ui.dslv;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import java.lang.reflect.Field;

/**
 * A ListView whose items are reordered by dragging and removed by a sideways fling, done by
 * bauerca's drag-sort-listview (com.mobeta.android.dslv); its DropListener and RemoveListener
 * are the library's. Screens drive it with a DragSortController from this package.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The library registers its observer on every adapter it is given, and a second register
	 * throws: it is taken off the adapter before, so an adapter can be set again.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		ListAdapter old = getInputAdapter();
		if(old != null) try {
			// The observer is a private field of the library class, so it is looked up on that
			// class rather than on this subclass; a field that cannot be found or read surfaces as
			// IllegalStateException.
			Field observer = com.mobeta.android.dslv.DragSortListView.class.getDeclaredField("mObserver");
			observer.setAccessible(true);
			old.unregisterDataSetObserver((DataSetObserver) observer.get(this));
		} catch(ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.setAdapter(adapter);
	}
}
