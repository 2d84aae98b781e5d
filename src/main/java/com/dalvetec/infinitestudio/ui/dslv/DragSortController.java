package com.dalvetec.infinitestudio.ui.dslv;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Touch handling of a DragSortListView: the library's controller (drag to sort, fling to remove)
 * with what the screens add to it.
 * <ul>
 * <li>Taps: the ClickListener gets the tapped item's index, or -1 when the tap was not on an
 * item. Where the DoubleClickListener confirms a tap (confirmTap), the click waits to see
 * whether a second tap follows; a double tap goes to the DoubleClickListener.</li>
 * <li>Expand: with expand enabled, a sideways swipe on a row, or on a view bound with
 * bindExpandListener, goes to the ExpandListener instead of the list, from its start
 * (onExpandStarted), through each move (onExpand with the distance from the touch down) to its
 * end (onExpandFinished). A swipe the way the listener is already expanded (willExpand and
 * isExpanded) is left to the list, where it can fling the item away.</li>
 * <li>Drag: the DragListener hears when a drag starts and ends, and when the finger leaves the
 * list sideways while dragging an item (onDragOut), which ends the drag here so that the
 * listener can carry the item elsewhere. Not while removal is enabled: then a sideways drag
 * removes the item.</li>
 * </ul>
 */
public class DragSortController extends com.mobeta.android.dslv.DragSortController {

	public interface ClickListener {
		void onClick(int position);
	}

	public interface DoubleClickListener {
		void onClick(int position);

		/**
		 * Whether a tap on this item waits for a possible second tap before it clicks.
		 */
		boolean confirmTap(int position);
	}

	public interface ExpandListener {
		/**
		 * position is the list position, index the adapter index; both -1 when the swipe did not
		 * start on an item.
		 */
		void onExpandStarted(int position, int index);

		void onExpand(int dx);

		/**
		 * Whether a swipe in this direction (-1 left, 1 right) expands.
		 */
		boolean willExpand(int direction);

		boolean isExpanded();

		void onExpandFinished();
	}

	public interface DragListener {
		void onDragStart(int position);

		void onDragOut(int position);

		void onDragEnd();
	}

	private DragSortListView list;
	private ClickListener clickListener;
	private DoubleClickListener doubleTapListener;
	private ExpandListener expandListener;
	private DragListener dragListener;
	private boolean expandEnabled = false;

	private GestureDetector tapDetector;
	// The current tap already clicked, without waiting for a second tap
	private boolean tapClicked;

	private int touchSlop;
	// Touch down of the gesture that may become a swipe, in screen coordinates
	private float downX;
	private float downY;
	private int swipePosition;
	// The gesture moved past the slop, so whether it is a swipe is known
	private boolean decided;
	private boolean expanding;

	// Adapter index of the item being dragged
	private int dragIndex = -1;
	private boolean draggedOut;

	public DragSortController(DragSortListView dslv) {
		super(dslv);
		list = dslv;
		touchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
		tapDetector = new GestureDetector(dslv.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				tapClicked = false;
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int index = indexAt(e);
				if (index != -1 && doubleTapListener != null && doubleTapListener.confirmTap(index)) return true;
				tapClicked = true;
				click(index);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (!tapClicked) click(indexAt(e));
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				int index = indexAt(e);
				if (index != -1 && doubleTapListener != null) doubleTapListener.onClick(index);
				else click(index);
				return true;
			}
		});
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public void setDoubleTapListener(DoubleClickListener listener) {
		doubleTapListener = listener;
	}

	public void setExpandListener(ExpandListener listener) {
		expandListener = listener;
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	public void setExpandEnabled(boolean enabled) {
		expandEnabled = enabled;
	}

	/**
	 * Lets a sideways swipe that starts on this view expand too. The view keeps its clicks; a
	 * swipe cancels the press.
	 */
	public void bindExpandListener(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) startSwipe(ev, list.getPositionForView(v));
				boolean wasExpanding = expanding;
				boolean swipe = trackSwipe(v, ev);
				if (swipe && !wasExpanding) cancel(v, ev, false);
				// A view that takes no clicks gets the rest of the gesture only if it keeps the
				// down event.
				return swipe || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !v.isClickable() && !v.isLongClickable());
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startSwipe(ev, list.pointToPosition((int) ev.getX(), (int) ev.getY()));
		}
		boolean wasExpanding = expanding;
		if (trackSwipe(v, ev)) {
			// From here the gesture is a swipe: the list, the drag and the taps forget it.
			if (!wasExpanding) cancel(v, ev, true);
			return true;
		}
		tapDetector.onTouchEvent(ev);
		return super.onTouch(v, ev);
	}

	@Override
	public boolean startDrag(int position, int deltaX, int deltaY) {
		boolean started = super.startDrag(position, deltaX, deltaY);
		if (started) {
			dragIndex = position - list.getHeaderViewsCount();
			draggedOut = false;
			if (dragListener != null) dragListener.onDragStart(dragIndex);
		}
		return started;
	}

	@Override
	public void onDragFloatView(View floatView, Point location, Point touch) {
		super.onDragFloatView(floatView, location, touch);
		if (dragListener != null && !isRemoveEnabled() && !draggedOut && (touch.x < 0 || touch.x > list.getWidth())) {
			draggedOut = true;
			final int index = dragIndex;
			// Posted: the list is still moving the floating view it would destroy.
			list.post(new Runnable() {
				@Override
				public void run() {
					list.cancelDrag();
					dragListener.onDragOut(index);
				}
			});
		}
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		super.onDestroyFloatView(floatView);
		if (dragListener != null) dragListener.onDragEnd();
	}

	private void click(int index) {
		if (clickListener != null) clickListener.onClick(index);
	}

	/**
	 * The adapter index of the item under the event, -1 when there is none.
	 */
	private int indexAt(MotionEvent e) {
		return indexOf(list.pointToPosition((int) e.getX(), (int) e.getY()));
	}

	private int indexOf(int position) {
		if (position == AdapterView.INVALID_POSITION) return -1;
		int index = position - list.getHeaderViewsCount();
		if (index < 0 || index >= list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount()) return -1;
		return index;
	}

	private void startSwipe(MotionEvent ev, int position) {
		downX = ev.getRawX();
		downY = ev.getRawY();
		swipePosition = position;
		decided = false;
		expanding = false;
	}

	/**
	 * Follows a possible swipe; true while the event belongs to one, its last event included.
	 */
	private boolean trackSwipe(View v, MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getRawX() - downX;
				float dy = ev.getRawY() - downY;
				if (!decided && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
					decided = true;
					int direction = dx < 0 ? -1 : 1;
					if (expandEnabled && expandListener != null && Math.abs(dx) > Math.abs(dy)
							&& !(expandListener.willExpand(direction) && expandListener.isExpanded())) {
						expanding = true;
						if (v.getParent() != null) v.getParent().requestDisallowInterceptTouchEvent(true);
						int position = swipePosition == AdapterView.INVALID_POSITION ? -1 : swipePosition;
						expandListener.onExpandStarted(position, indexOf(swipePosition));
					}
				}
				if (expanding) expandListener.onExpand((int) dx);
				return expanding;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (expanding) {
					expanding = false;
					expandListener.onExpandFinished();
					return true;
				}
				return false;
			default:
				return expanding;
		}
	}

	/**
	 * Sends a cancel to the view's own handling and, for the list, to the drag and tap detectors.
	 */
	private void cancel(View v, MotionEvent ev, boolean detectors) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		v.onTouchEvent(cancel);
		if (detectors) {
			tapDetector.onTouchEvent(cancel);
			super.onTouch(v, cancel);
		}
		cancel.recycle();
	}
}
