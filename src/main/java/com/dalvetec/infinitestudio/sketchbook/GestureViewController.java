/*
 * Turns the touch, hover, mouse and stylus MotionEvents of one View into higher-level callbacks:
 * one-pointer strokes split by tool, edge and corner clicks, pulls and slides, gestures of two to
 * five fingers, taps, long presses, hover and mouse scroll or pan. The host view forwards
 * onTouchEvent, onGenericMotionEvent and onWindowFocusChanged to it. onTouchEvent feeds a
 * GestureDetectorCompat, with this class as its listener, and passes the event on to
 * handleTouchEvent when the detector does not report it handled or the tool is a stylus.
 * handleTouchEvent keeps one Pointer per pointer id and routes single-pointer down, move and up
 * through onOneDown, onOneMove and onOneUp, which act on the edge or corner flag chosen at down
 * time. onWindowFocusChanged must run before touches, because it sets the edge bounds and
 * MOVE_DISTANCE; these are static and shared by every instance.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.settings.Preferences;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.util.ArrayList;
import java.util.List;

public class GestureViewController implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	
	/**
	 * SDK level, read once; it decides whether the hover listener is attached, whether button
	 * state is read, and which stylus button masks the hover path uses.
	 */
	private int androidVersion = android.os.Build.VERSION.SDK_INT;
	/**
	 * Built on the first touch in onTouchEvent rather than in the constructor.
	 */
	private GestureDetectorCompat mDetector; 
	private View view;
	/**
	 * Pointers of the current gesture, one per pointer id, in the order their ids were first seen;
	 * cleared on ACTION_DOWN and by reset(). The multi-finger code reads indexes 0 and 1 and
	 * averages over this whole list.
	 */
	List<Pointer> pointers = new ArrayList<Pointer>();
	
	/**
	 * View size captured in onWindowFocusChanged and passed to the slide listeners as their length
	 * limit; it stays 0 until then.
	 */
	private int width;
	private int height;
	
	/**
	 * Travel in pixels (5dp) a single pointer must exceed from its down point before a corner pull
	 * or an edge slide or pull starts; it is 0 until onWindowFocusChanged runs.
	 */
	public static int MOVE_DISTANCE;
	/**
	 * Milliseconds allowed between downTime and a multi-finger lift for the lift to count as a
	 * tap.
	 */
	public static int TAP_TIME = 120;
	
	/**
	 * Copy of the pointer at ACTION_DOWN; ACTION_UP replays it through onOneDown when the gesture
	 * no longer counts as one finger.
	 */
	private Pointer downPointer;
	
	//used for border detection
	public static int LEFT_EDGE;
	public static int TOP_EDGE;
	/**
	 * RIGHT_EDGE and BOTTOM_EDGE are the view size minus 30dp. For example, a width of 1080 px at
	 * density 3 gives an offset of 90, so LEFT_EDGE is 90 and RIGHT_EDGE is 990.
	 */
	public static int RIGHT_EDGE;
	public static int BOTTOM_EDGE;
	
	/**
	 * Button bits from the previous hover or touch event, shared by both paths. Newly pressed bits
	 * are (~old) & new; for example, old 0b01 and new 0b11 give pressed 0b10.
	 */
	private int oldButtonState;
	private boolean button1Pressed = false;
	private boolean button2Pressed = false;
	
	/**
	 * Pointer count at the last down that was handled; ACTION_UP and single-pointer moves with
	 * fewer pointers than this are ignored while fingers lift one by one.
	 */
	private int previousPCount = 0;
	
	/**
	 * 10dp in pixels, the movement that turns a two-, three- or four-finger tap into a drag or
	 * slide.
	 */
	private float dp10;
	
	/**
	 * True from a two-finger down until either finger strays more than dp10 from its start; while
	 * true, two-finger moves are not forwarded and a quick lift counts as a click.
	 */
	private boolean twoFingerClick;
	/**
	 * Set at the single-finger down and at three- or four-finger downs that have listeners. The
	 * two-finger case does not set it, so its tap timing counts from the first finger's down.
	 */
	private long downTime;
	private boolean threeFingerClick;
	private boolean fourFingerClick;
	
	/**
	 * Default preferences, used to record that a stylus has been seen.
	 */
	private SharedPreferences prefs;
	
	/**
	 * How many fingers are being used for the gesture
	 */
	private int fingersInUse = 0;
	
	/**
	 * Corner states
	 */
	private boolean inTopLeftCorner = false;
	/**
	 * At most one corner or edge flag is set per gesture, because onOneDown picks a region through
	 * a single else-if chain; reset() and onOneCancel clear them all.
	 */
	private boolean inTopRightCorner = false;
	private boolean inBottomRightCorner = false;
	private boolean inBottomLeftCorner = false;
	
	/**
	 * Edge states
	 */
	private boolean inLeftEdge = false;
	/**
	 * Edge flags. An edge is only chosen when it has a click, pull or slide listener, so a press
	 * near an edge without listeners is treated as a normal stroke.
	 */
	private boolean inTopEdge = false;
	private boolean inRightEdge = false;
	private boolean inBottomEdge = false;
	
	/**
	 * Axis a three-finger drag has locked onto; once one is set the other cannot be chosen until
	 * reset() or the next three-finger down clears both.
	 */
	protected boolean threeSlideVertical = false;
	protected boolean threeSlideHorizontal = false;
	
	/**
	 * True between hover enter and exit; every touch event clears it, so hover moves stop being
	 * forwarded once the pen touches down.
	 */
	protected boolean hovering;
	
	/**
	 * Position of the single pointer at down; onOneMove measures its deltas and distance from
	 * here.
	 */
	protected float downX;
	protected float downY;
	/**
	 * Average position of all tracked pointers when a three-, four- or five-finger gesture began,
	 * compared with the current average against dp10.
	 */
	protected float multiDownX;
	protected float multiDownY;
	/**
	 * Start positions of pointers 0 and 1 for the two-finger drag threshold.
	 */
	protected Point downPoint1 = new Point(0,0);
	protected Point downPoint2 = new Point(0,0);
	/**
	 * Last position handled by onOneMove.
	 */
	protected float prevX;
	protected float prevY;
	
	/**
	 * State of sliding gestures
	 */
	private boolean slide = false;
	/**
	 * out becomes true once a corner or edge pull has begun, and slide once an edge slide has
	 * begun. Within an edge each start check needs both to be false, so only one of them can
	 * become true per gesture.
	 */
	private boolean out = false;
	
	/**
	 * Set when a stylus button is pressed during hover and cleared by any touch event, so a hover
	 * button counts as a click only if no touch happened in between.
	 */
	private boolean floatClick = false;
	
	/**
	 * When true, that edge's slide only starts after onLongPress has set longpressed; when false,
	 * movement alone starts it.
	 */
	private boolean rightEdgeSlideRequiresLongpress = true;
	private boolean leftEdgeSlideRequiresLongpress = true;
	private boolean topEdgeSlideRequiresLongpress = true;
	private boolean bottomEdgeSlideRequiresLongpress = true;
	
	/**
	 * Same long-press gate as above, for pulling away from the edge.
	 */
	private boolean rightEdgePullRequiresLongpress = true;
	private boolean leftEdgePullRequiresLongpress = true;
	private boolean topEdgePullRequiresLongpress = true;
	private boolean bottomEdgePullRequiresLongpress = true;
	
	/**
	 * When true, the edge click fires from onLongPress; when false, it fires from onOneUp on a
	 * release with no pull or slide.
	 */
	private boolean rightEdgeClickRequiresLongpress = true;
	private boolean leftEdgeClickRequiresLongpress = true;
	private boolean topEdgeClickRequiresLongpress = true;
	private boolean bottomEdgeClickRequiresLongpress = true;
	
	
	/**
	 * longpressed is set by onLongPress and cleared by every new down, multi-finger down or up,
	 * cancel and reset(). longpressMove records whether the long-press move listener accepted the
	 * gesture.
	 */
	private boolean longpressed = false;
	private boolean longpressMove = false;
	
	/**
	 * Read once in init and checked before writing the stylus flag.
	 */
	private boolean usedStylus = false;
	
	/**
	 * Upper limit on the history samples forwarded per move event; 0 or less forwards only the
	 * current position.
	 */
	public int historySize = 5;
	
	/**
	 * The view must already have a context, since init attaches the hover listener at once.
	 */
	public GestureViewController(View view){
		this.view = view;
		init(view.getContext());
	}

	@SuppressLint("NewApi")
	private void init(Context context){
	    prefs = PreferenceManager.getDefaultSharedPreferences(context);
		dp10 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		usedStylus = prefs.getBoolean(Preferences.PREF_USED_STYLUS, false);
		
		//hover events not available to these versions
		if(androidVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			view.setOnHoverListener(new View.OnHoverListener() {
				
				@SuppressLint("NewApi")
				@Override
				public boolean onHover(View v, MotionEvent event) {
					
					// Before Marshmallow the stylus buttons are read as the secondary and tertiary
					// buttons; from Marshmallow on, the stylus button constants are used.
					int button1Mask;
					int button2Mask;
					
					if(androidVersion < Build.VERSION_CODES.M){
						button1Mask = MotionEvent.BUTTON_SECONDARY;
						button2Mask = MotionEvent.BUTTON_TERTIARY;
					} else {
						button1Mask = MotionEvent.BUTTON_STYLUS_PRIMARY;
						button2Mask = MotionEvent.BUTTON_STYLUS_SECONDARY;
					}
					
					int buttonState = event.getButtonState();
						
					// Bits set now that were clear on the previous event; the shared
					// oldButtonState is updated straight after.
					int pressed = (~oldButtonState) & buttonState;
					
					oldButtonState = buttonState;
					
					// A new press sets the flag and floatClick. The else branch fires the click
					// when a button flagged as pressed is seen on a later event with no new press,
					// but only if no touch event has cleared floatClick in the meantime.
					if((pressed & button1Mask) != 0){
						button1Pressed = true;
						floatClick = true;
					}else{
						if(button1Pressed){
							if(floatClick && stylusListener != null)
								stylusListener.onButton1Click();
						}
						
						button1Pressed = false;
					}
					
					// Button 2 tests the held state instead of new presses, so its click fires on
					// the first hover event after the button is released.
					if((buttonState & button2Mask) != 0){
						button2Pressed = true;
						floatClick = true;
					}else{
						if(button2Pressed){
							if(floatClick && stylusListener != null)
								stylusListener.onButton2Click();
						}
						
						button2Pressed = false;
					}
						
					// A fresh Pointer with id 0 wraps the event's first pointer for the hover
					// callbacks; it is not added to pointers.
					Pointer pointer = new Pointer(0);
					pointer.update(event, 0);
						
					switch(event.getAction()){
						case MotionEvent.ACTION_HOVER_ENTER:
							hovering = true;
							if(hoverListener != null)
								hoverListener.onEnter(pointer);
							break;
						case MotionEvent.ACTION_HOVER_MOVE:
							// Moves are forwarded only between enter and exit, and a touch also
							// ends this window by clearing hovering.
							if(hoverListener != null && hovering){
								hoverListener.onMove(pointer);
							}
							break;
						case MotionEvent.ACTION_HOVER_EXIT:
							hovering = false;
							if(hoverListener != null)
								hoverListener.onExit();
							break;
					}
				
					// Returning false leaves the hover event unconsumed, so the view's own hover
					// handling still runs.
					return false;
				}
			});
		}
	}
	
	/**
	 * Handles only mouse-wheel scrolls, and only when a scroll listener is set. The pointer is
	 * looked up or added to pointers so the listener receives a Pointer object from the tracked
	 * list. The method returns true only in that case, so the host can fall back to default
	 * handling.
	 */
	public boolean onGenericMotionEvent(MotionEvent event){
		//handle mouse wheel
		if(mouseScrollListener != null){

			if(event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE && event.getAction() == MotionEvent.ACTION_SCROLL){
				int id = event.getPointerId(0);
				Pointer p = getPointerFromPointerId(id);
			
				if(p == null){
					p = new Pointer(id);
					pointers.add(p);
				}
				
				// The vertical scroll value is passed as the second argument and the horizontal
				// value as the third.
				mouseScrollListener.onScroll(p, event.getAxisValue(MotionEvent.AXIS_VSCROLL), event.getAxisValue(MotionEvent.AXIS_HSCROLL));
				
				return true;
			}			
		}
		
		return false;
	}	
	
	/**
	 * Recomputes the size, the edge bands and MOVE_DISTANCE on every focus change, whatever
	 * hasFocus is. For example, 1080x1920 at density 2 gives an offset of 60, so the edges are 60,
	 * 60, 1020 and 1860, and MOVE_DISTANCE is 10.
	 */
	public void onWindowFocusChanged(boolean hasFocus){
		width = view.getWidth();
		height = view.getHeight();
		
		float offset = 30;
		
		offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offset, view.getResources().getDisplayMetrics());
		
		MOVE_DISTANCE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, view.getResources().getDisplayMetrics());
		
		TOP_EDGE = LEFT_EDGE = (int) offset;
		RIGHT_EDGE = (int) (width - offset);
		BOTTOM_EDGE = (int) (height - offset);
	}
	
	/**
	 * Wraps the listener as the single-tap listener, replacing any set before, and reports the
	 * controlled view as the clicked one.
	 */
	public void setOnClickListener(final View.OnClickListener listener){
		setOnSingleTapListener(new OnSingleTapListener(){
			@Override
			public boolean singleTap(MotionEvent event) {
				listener.onClick(view);
				return true;
			}
		});
	}
	
	private View.OnTouchListener touchListener;
	/**
	 * The listener gets the first look at each event; if it returns true, the controller does none
	 * of its own processing for that event.
	 */
	public void setOnTouchListener(View.OnTouchListener listener){
		touchListener = listener;
	}
	
	/**
	 * Always returns true, so the view keeps receiving the rest of each gesture.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		
		if(touchListener != null){
			if(touchListener.onTouch(view, event))
				return true;
		}
		
		if(mDetector == null){
			//created lazily on the first touch event
			mDetector = new GestureDetectorCompat(view.getContext(), this);
			mDetector.setOnDoubleTapListener(this);
		}
		
		//stylus events skip the gesture detector
		if(event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || !mDetector.onTouchEvent(event)){
			// Events the detector reports handled, such as a mouse pan taken by onScroll or a
			// second down accepted by onDoubleTap, do not reach here unless they come from a
			// stylus.
			handleTouchEvent(event);
		}
		return true;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Pointer pointer = new Pointer(0);
		pointer.update(e, 0);
		if(pointer.isFinger()){
			if(doubleTapListener != null)
				return doubleTapListener.doubleTap(e);
		}
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		Pointer pointer = new Pointer(0);
		pointer.update(event, 0);
		if(singleTapListener != null){
			return singleTapListener.singleTap(event);
		}		
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		longpressMove = false;
		longpressed = true;
		
		if (event.getX() > RIGHT_EDGE) {
			if(rightEdgeClickRequiresLongpress){
				if(rightEdgeClickListener != null){
					rightEdgeClickListener.onClick();
					// Cleared after the click so that later movement cannot also start a slide or
					// pull gated on a long press.
					longpressed = false;
					return;
				}
			}
			if(rightEdgeSlideRequiresLongpress){
				if(rightEdgeSlideListener != null)
					return;
			}
			if(rightEdgePullRequiresLongpress){
				if(rightEdgePullListener != null)
					return;
			}
		} 
		
		if (event.getX() < LEFT_EDGE) {
			if(leftEdgeClickRequiresLongpress){
				if(leftEdgeClickListener != null){
					leftEdgeClickListener.onClick();
					longpressed = false;
					return;
				}
			}
			if(leftEdgeSlideRequiresLongpress){
				if(leftEdgeSlideListener != null)
					return;
			}
			if(leftEdgePullRequiresLongpress){
				if(leftEdgePullListener != null)
					return;
			}
		} 
		
		if (event.getY() > BOTTOM_EDGE) {
			if(bottomEdgeClickRequiresLongpress){
				if(bottomEdgeClickListener != null){
					bottomEdgeClickListener.onClick();
					longpressed = false;
					return;
				}
			}
			if(bottomEdgeSlideRequiresLongpress){
				if(bottomEdgeSlideListener != null)
					return;
			}
			if(bottomEdgePullRequiresLongpress){
				if(bottomEdgePullListener != null)
					return;
			}
		}
		
		if (event.getY() < TOP_EDGE) {
			if(topEdgeClickRequiresLongpress){
				if(topEdgeClickListener != null){
					topEdgeClickListener.onClick();
					longpressed = false;
					return;
				}
			}
			if(topEdgeSlideRequiresLongpress){
				if(topEdgeSlideListener != null)
					return;
			}
			if(topEdgePullRequiresLongpress){
				if(topEdgePullListener != null)
					return;
			}
		} 
		
		Pointer pointer = new Pointer(0);
		pointer.update(event, 0);
		
		if(longpressMoveListener != null){
			// Marks the gesture as one-finger so handleTouchEvent keeps forwarding moves to
			// onOneMove.
			fingersInUse = 1;
			// The return value decides whether later moves and the up go to this listener instead
			// of the tool listeners.
			longpressMove = longpressMoveListener.onDown(pointer);
		}

		if(pointer.isFinger()){
			if(longpressListener != null){
				if(!longpressMove) //prevents double hit
					longpressListener.longpress(event);
			}
		}
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Only button-free mouse drags become pans; e1 is the gesture's down event and e2 the current
	 * one. The one-pointer gesture that handleTouchEvent began at the down is cancelled first, and
	 * returning true keeps each pan event out of handleTouchEvent. The detector gives distanceX
	 * and distanceY as the previous position minus the current one since its last scroll call.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if(mouseScrollListener != null){
			if(e1.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE){
				int id = e1.getPointerId(0);
				Pointer p = getPointerFromPointerId(id);
			
				if(p == null){
					p = new Pointer(id);
					pointers.add(p);
				}
				
				boolean b1 = false;
				boolean b2 = false;
				
				// Button state is read only from API 14; below that, a mouse drag is always
				// treated as button-free.
				if(androidVersion >= 14){
					b1 = e1.getButtonState() != 0;
					b2 = e2.getButtonState() != 0;
				}
				
				if(b1 == false && b2 == false){
					onOneCancel(p);
					mouseScrollListener.onPan(p, distanceX, distanceY);
					return true;
				}
			}		
		}
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		if(onShowPressListener != null){
			// Passes the detector's pressed-but-not-yet-moved signal through unchanged.
			onShowPressListener.onShowPress(e);
		}
	}
	
	@SuppressLint("NewApi")
	public void handleTouchEvent(MotionEvent event){
		hovering = false;
		floatClick = false;
		int action = event.getAction();
		// A new gesture drops the Pointers of the previous one, since pointer ids are reused
		// across gestures.
		if(action == MotionEvent.ACTION_DOWN){
			pointers.clear();
		}

		//button state is only available from API 14
		if(androidVersion >= 14){
			// Unlike the hover path, touches always read stylus buttons through the secondary and
			// tertiary masks, whatever the version.
			int newButtonState = event.getButtonState(); 
			int pressed = (~oldButtonState) & newButtonState;
			
			oldButtonState = newButtonState;
			
			if((pressed & MotionEvent.BUTTON_SECONDARY) != 0){
				button1Pressed = true;
			} else {
				button1Pressed = false;
			}
			
			if((newButtonState & MotionEvent.BUTTON_TERTIARY) != 0){
				button2Pressed = true;
			} else {
				button2Pressed = false;
			}
		}
		
		int pCount = event.getPointerCount();
		for(int i = 0; i < pCount; i++){
			// For example, a second finger landing at index 1 gives an action of 0x105, and
			// masking leaves ACTION_POINTER_DOWN (5).
			action = action & 255; //keep only the low 8 bits to get just the action
			int id = event.getPointerId(i);
			Pointer p = getPointerFromPointerId(id);
			
			if(p == null){
				p = new Pointer(id);
				pointers.add(p);
			}
			
			p.update(event, i);
			
			// Records in preferences that a stylus has been used.
			if(!usedStylus && p.isStylus()){
				prefs.edit().putBoolean(Preferences.PREF_USED_STYLUS, true).commit();
			}
			
			// A pointer down or up that leaves a single pointer in the event is handled as a plain
			// down or up.
			if(pCount == 1){
				if(action == MotionEvent.ACTION_POINTER_DOWN){
					action = MotionEvent.ACTION_DOWN;
				} else if (action == MotionEvent.ACTION_POINTER_UP){
					action = MotionEvent.ACTION_UP;
				}
			}
			
			// An action above ACTION_OUTSIDE here means pointer down or pointer up. It is handled
			// only at the last index, and only when the tracked list has exactly as many entries
			// as the event has pointers. A one-finger stroke in progress is cancelled first, so
			// the first finger's drawing is withdrawn when another finger lands.
			if(action > MotionEvent.ACTION_OUTSIDE && pCount == pointers.size() && i == pCount - 1){
				if(fingersInUse == 1){
					onOneCancel(p);
				}
				switch(action){
					case MotionEvent.ACTION_POINTER_DOWN:
						longpressed = false;
						// The count includes the finger that just landed. Each case claims the
						// gesture through fingersInUse only when a matching listener exists;
						// otherwise the count stays as before and later handlers for that count
						// stay silent.
						switch(pCount){
							case 2:
								if(twoFingerListener != null){
									fingersInUse = 2;
									Pointer p0 = pointers.get(0);
									Pointer p1 = pointers.get(1);
									downPoint1 = new Point(p0.x, p0.y);
									downPoint2 = new Point(p1.x, p1.y);
									// The two-finger listener's onDown is held back until a finger
									// moves beyond dp10, so a quick two-finger tap only produces
									// onClick.
									twoFingerClick = true;
								}
								break;
							case 3:
								// Any of the three listeners claims the gesture, but only the
								// general listener gets onDown and starts the tap timer.
								if(threeFingerListener != null || threeFingerSlideHorizontalListener != null || threeFingerSlideVerticalListener != null){
									fingersInUse = 3;
									multiDownX = getAverageX(pointers);
									multiDownY = getAverageY(pointers);
									threeSlideHorizontal = false;
									threeSlideVertical = false;

									threeFingerClick = true;
									if(threeFingerListener != null){
										threeFingerListener.onDown(pointers);
										downTime = System.currentTimeMillis();
									}
								}
								break;
							case 4:
								if(fourFingerListener != null){
									fingersInUse = 4;
									multiDownX = getAverageX(pointers);
									multiDownY = getAverageY(pointers);
									
									fourFingerClick = true;
									downTime = System.currentTimeMillis();
									fourFingerListener.onDown(pointers);
								}
								break;
							case 5:
								// Five fingers have no tap detection, so neither a click flag nor
								// downTime is set.
								if(fiveFingerListener != null){
									fingersInUse = 5;
									multiDownX = getAverageX(pointers);
									multiDownY = getAverageY(pointers);
									fiveFingerListener.onDown(pointers);
								}
								break;
							default:
								break;
						}
						// Recorded only on a handled pointer down, and reset() leaves it alone, so
						// it still holds the peak count when the last finger lifts.
						previousPCount = pCount;
						break;
					case MotionEvent.ACTION_POINTER_UP:
						longpressed = false;
						// pCount still includes the lifting finger, so case 2 is the change from
						// two fingers to one.
						switch(pCount){
							case 2:{
								if(twoFingerListener != null && fingersInUse == 2){
									// For example, with no movement beyond dp10 and a lift 60 ms
									// after the first finger's down, 60 < 120 gives onClick and
									// reset(). The last finger's ACTION_UP then finds 1 <
									// previousPCount of 2 and is ignored.
									if(twoFingerClick && System.currentTimeMillis() - downTime < TAP_TIME){
										twoFingerListener.onClick(pointers);
										reset();
									} else
										twoFingerListener.onUp(pointers);
								}
								break;
							}
							case 3:{
								// A locked slide axis takes precedence and gets only onUp. The
								// general listener learns whether this was a quick tap, which
								// needs no slide to have started and the lift to come within
								// TAP_TIME.
								if(fingersInUse == 3){
									if(threeFingerSlideHorizontalListener != null && threeSlideHorizontal)
										threeFingerSlideHorizontalListener.onUp();
									else if(threeFingerSlideVerticalListener != null && threeSlideVertical)
										threeFingerSlideVerticalListener.onUp();
									else if(threeFingerListener != null){
										threeFingerListener.onUp(pointers, threeFingerClick 
														    && System.currentTimeMillis() - downTime < TAP_TIME);
										threeFingerClick = false;
									}
								}
								break;
							}
							case 4:{
								if(fourFingerListener != null && fingersInUse == 4){
									// quickTap is true only when the average point never moved
									// beyond dp10 and the lift came within TAP_TIME of the
									// four-finger down.
									fourFingerListener.onUp(pointers, fourFingerClick 
													   && System.currentTimeMillis() - downTime < TAP_TIME);
									fourFingerClick = false;
								}
								break;
							}
							case 5:{
								if(fiveFingerListener != null && fingersInUse == 5){
									fiveFingerListener.onUp(pointers);
								}
								break;
							}
						}
						break;
				}
				continue;
			}

			switch(action){
				// Starts a fresh one-pointer gesture: reset() clears the earlier state, and
				// onOneDown picks the region or tool listener.
				case MotionEvent.ACTION_DOWN: {
					reset();
					floatClick = false;
					downX = p.x;
					downY = p.y;
					downPointer = p.copy();
					downTime = System.currentTimeMillis();
					onOneDown(downPointer);
					fingersInUse = 1;
					previousPCount = 1;
					break;
				}				
				case MotionEvent.ACTION_UP: {
					
					//Still in the process of all fingers going up
					if(pCount < previousPCount)
						return;
					
					// When the gesture no longer counts as one finger, for example after reset()
					// cleared fingersInUse, the saved down pointer is replayed so the one-pointer
					// listeners see a down before this up.
					if(fingersInUse != 1)
						onOneDown(downPointer);
					
					onOneUp(p);
					reset();
					break;
				}				
				case MotionEvent.ACTION_MOVE:{
					// Index of the last pointer; multi-finger moves are handled only there, once
					// every pointer has been updated.
					int old = pCount - 1;
					// Only a lone pointer with id 0 drives single-pointer moves.
					if(pCount == 1 && id == 0){
						
						// Skips moves from the last finger still down after a multi-finger
						// gesture.
						if(pCount < previousPCount)
							return;
						
						if(historySize > 0){
							int historySize2 = event.getHistorySize();
							
							// Samples are spread so that at most about historySize + 1 reach the
							// listener. For example, with historySize 5 and 12 history entries,
							// move = 12/5 + 1 = 3, giving h = 0, 3, 6, 9 and then 12 for the
							// current position. With 3 entries, every h from 0 to 3 is sent.
							int move = 1;
							if(historySize2 > historySize){
								move = historySize2/historySize + 1;
							}
							
							//only includes path from history events
							for(int h = 0; h < historySize2 + 1; h+=move){
								//sometimes the path doesn't end on a history, and the final path
								//element will jump to the end of the line.
								//This preserves the last path coordinates
								if(h == historySize2){
									p.update(event, i);
								}else{
									// Moves the Pointer to history sample h of this event before
									// forwarding it.
									p.updateFromHistory(event, i, h);
								}
								// Moves are forwarded only while the gesture counts as one finger,
								// so after a multi-finger start or a reset the stroke stays
								// silent.
								if(fingersInUse == 1)
									onOneMove(p, h, historySize2);
							}
						}else{
							p.update(event, i);
							
							if(fingersInUse == 1)
								onOneMove(p, 0, 0);
						}
					}else{
						if(pCount > 1){
							if(i == old){//Only process move when all fingers are active
								// Averages over the whole tracked list, which holds every finger
								// of this gesture.
								float middleX = getAverageX(pointers);
								float middleY = getAverageY(pointers);
								switch(pCount){
									case 2:{
										if(fingersInUse == 2){
											if(twoFingerListener != null){
												Pointer p0 = pointers.get(0);
												Pointer p1 = pointers.get(1);
												// The tap ends once any coordinate of either finger
												// strays more than dp10 from its start. For example,
												// with dp10 = 30 px, finger 0 moving 31 px sends
												// onDown and then onMove in the same event.
												if(twoFingerClick && (Math.abs(p0.x - downPoint1.x) > dp10 
																  ||  (Math.abs(p0.y - downPoint1.y) > dp10)
																  || (Math.abs(p1.x - downPoint2.x) > dp10) 
																  || (Math.abs(p1.y - downPoint2.y) > dp10)))
												{
													twoFingerClick = false;
													twoFingerListener.onDown(pointers);
												}
												
												if(!twoFingerClick){
													twoFingerListener.onMove(pointers);
												}
											}
										}
										break;
									}
									case 5:{
										// With fingersInUse 5 and a listener, the break ends the
										// switch. Otherwise the four- and three-finger cases run,
										// but each acts only when fingersInUse matches its count.
										if(fingersInUse == 5){
											if(fiveFingerListener != null){
												fiveFingerListener.onMove(pointers);
												break;
											}
										}
										//falls through to the four finger handling
									}
									case 4:{
										if(fingersInUse == 4){
											if(fourFingerListener != null){
												// The four-finger tap ends once the average point
												// moves more than dp10 on either axis; until then
												// moves are not forwarded.
												if(fourFingerClick && (Math.abs(middleX - multiDownX) > dp10 ||
														 Math.abs(middleY - multiDownY) > dp10 ||
														 Math.abs(middleX - multiDownX) > dp10 ||
														 Math.abs(middleY - multiDownY) > dp10))
												{
													fourFingerClick = false;
													fourFingerListener.onDown(pointers);
												}
												
												if(!fourFingerClick){
													fourFingerListener.onMove(pointers);									
												}
												break;
											}
										}
										//falls through to the three finger handling
									}
									case 3:{
										if(fingersInUse == 3){						
											// Horizontal is tested first, so a move that crosses
											// dp10 on both axes in one event locks horizontal when
											// that listener exists. For example, an average shift
											// of 40 px in x and 40 px in y with dp10 = 30 locks
											// horizontal.
											if(!threeSlideVertical && !threeSlideHorizontal && threeFingerSlideHorizontalListener != null && Math.abs(middleX - multiDownX) > dp10){
												threeSlideHorizontal = true;
												threeFingerClick = false;
												threeFingerSlideHorizontalListener.onDown(middleX, middleY);
											}
											
											if(!threeSlideHorizontal && !threeSlideVertical && threeFingerSlideVerticalListener != null && Math.abs(middleY - multiDownY) > dp10){
												threeSlideVertical = true;
												threeFingerClick = false;
												threeFingerSlideVerticalListener.onDown(middleX, middleY);
											}
											
											// A locked axis takes precedence over the general
											// three-finger listener; while no axis is locked, its
											// moves go to the general listener.
											if(threeFingerSlideHorizontalListener != null && threeSlideHorizontal){
												threeFingerSlideHorizontalListener.onMove(middleX, middleY);
											}
											else if(threeFingerSlideVerticalListener != null && threeSlideVertical){
												threeFingerSlideVerticalListener.onMove(middleX, middleY);
											}
											else if(threeFingerListener != null){
												threeFingerListener.onMove(pointers);
											}
										}
										break;
									}
								}
							}
						}
					}
					break;
				}
				// Runs once per pointer index, so the tool listener's onCancel can be called
				// several times for one event.
				case MotionEvent.ACTION_CANCEL:{
					onOneCancel(p);
					break;
				}
			}
		}
	}

	/**
	 * Clears the tracked pointers, the region, pull and slide flags, longpressed, twoFingerClick
	 * and fingersInUse. previousPCount, downTime, longpressMove and the three- and four-finger
	 * click flags keep their values.
	 */
	private void reset(){
		pointers.clear();
		inTopLeftCorner = false;
		inTopRightCorner = false;
		inBottomRightCorner = false;
		inBottomLeftCorner = false;
		inLeftEdge = false;
		inTopEdge = false;
		inRightEdge = false;
		inBottomEdge = false;
		slide = false;
		threeSlideVertical = false;
		threeSlideHorizontal = false;
		out = false;
		longpressed = false;
		twoFingerClick = false;
		fingersInUse = 0;
	}
	
	/**
	 * Mean x of the given pointers, or 0 for an empty list; for example, xs of 100, 200 and 300
	 * give 200.
	 */
	private float getAverageX(List<Pointer> pointers){
		float sum = 0;
		
		int i = 0;
		for(Pointer pointer : pointers){
			sum += pointer.x;
			i++;
		}
		
		if(i > 0)
			return sum/(float)i;
		else
			return 0;
	}
	
	/**
	 * Mean y with the same rule, including 0 for an empty list.
	 */
	private float getAverageY(List<Pointer> pointers){
		float sum = 0;
			
		int i = 0;
		for(Pointer pointer : pointers){
			sum += pointer.y;
			i++;
		}
		
		if(i > 0)
			return sum/(float)i;
		else
			return 0;
	}
	
	/**
	 * Linear search by pointer id under locks on this controller and the list; a null result makes
	 * callers create and add a Pointer.
	 */
	private Pointer getPointerFromPointerId(int pointerId){
		synchronized (this){
			synchronized(pointers){
				for(Pointer p : pointers){
					if(p.id == pointerId)
						return p;
				}
			}
		}
		return null;
	}
	
	/**
	 * Raises the region flag that onOneMove and onOneUp read; the other region methods below do
	 * the same for their own corner or edge.
	 */
	public void onTopLeftCornerDown() {
		
		inTopLeftCorner = true;
	}

	public void onTopLeftCornerMove(float x, float y) {
	}
	
	public void onTopRightCornerDown() {
		
		inTopRightCorner = true;
	}

	public void onTopRightCornerMove(float x, float y) {
	}

	public void onBottomRightCornerDown() {
		
		inBottomRightCorner = true;
	}

	public void onBottomRightCornerMove(float x, float y) {
	}

	public void onBottomLeftCornerDown() {
		
		inBottomLeftCorner = true;
	}

	public void onBottomLeftCornerMove(float x, float y) {
	}

	public void onLeftEdgeDown() {

		inLeftEdge = true;
	}

	public void onLeftEdgeMove(float x, float y) {
	}

	public void onTopEdgeDown() {
		
		inTopEdge = true;
	}

	public void onTopEdgeMove(float x, float y) {
	}

	public void onRightEdgeDown() {

		inRightEdge = true;
	}

	public void onRightEdgeMove(float x, float y) {
	}

	public void onBottomEdgeDown() {

		inBottomEdge = true;
	}

	public void onBottomEdgeMove(float x, float y) {
	}

	/**
	 * Classifies the start point: corners first, where both bands must match, then the left, top,
	 * right and bottom edges. A region counts only if it has a listener. Anything else goes to the
	 * stylus, eraser or finger listener by tool type. For example, with LEFT_EDGE and TOP_EDGE at
	 * 90, a touch at (50, 50) selects the top-left corner if it has a click or pull listener, and
	 * otherwise the left edge if that has a listener.
	 */
	public void onOneDown(Pointer p){
		longpressed = false;
		float x = p.x;
		float y = p.y;
		
		//Start of gesture
			
		if((this.topLeftCornerClickListener != null || this.topLeftCornerPullListener != null)
				&& x < LEFT_EDGE && y < TOP_EDGE) {
			onTopLeftCornerDown();
		} else if((this.topRightCornerClickListener != null || this.topRightCornerPullListener != null)
				&& x > RIGHT_EDGE && y < TOP_EDGE) {
			onTopRightCornerDown();
		} else if((this.bottomRightCornerClickListener != null || this.bottomRightCornerPullListener != null)
				&& x > RIGHT_EDGE && y > BOTTOM_EDGE) {
			onBottomRightCornerDown();
		} else if((this.bottomLeftCornerClickListener != null || this.bottomLeftCornerPullListener != null)
				&& x < LEFT_EDGE && y > BOTTOM_EDGE) {
			onBottomLeftCornerDown();
		} else if((this.leftEdgeClickListener != null || this.leftEdgePullListener != null || this.leftEdgeSlideListener != null)
				&& x < LEFT_EDGE) {
			onLeftEdgeDown();
		} else if((this.topEdgeClickListener != null || this.topEdgePullListener != null || this.topEdgeSlideListener != null)
				&& y < TOP_EDGE) {
			onTopEdgeDown();
		} else if((this.rightEdgeClickListener != null || this.rightEdgePullListener != null || this.rightEdgeSlideListener != null)
				&& x > RIGHT_EDGE) {
			onRightEdgeDown();
		} else if((this.bottomEdgeClickListener != null || this.bottomEdgePullListener != null || this.bottomEdgeSlideListener != null)
				&& y > BOTTOM_EDGE) {
			onBottomEdgeDown();
		} else {
			//Regular one finger gesture
			if(p.isStylus() && stylusListener != null){
				// The stylus listener also learns whether the second stylus button is held.
				stylusListener.onDown(p, button2Pressed);
			} else if(p.isEraser() && eraserListener != null){
				eraserListener.onDown(p);
			} else {
				if(fingerListener != null)
					fingerListener.onDown(p);
			} 
		}
		
		// Set again here because ACTION_UP can replay this method, and onOneMove measures from
		// these values.
		downX = x;
		downY = y;
		
	}
	
	/**
	 * Measures the offset from the down point and then acts on the region chosen in onOneDown.
	 * Corners only pull, starting once the straight-line distance exceeds MOVE_DISTANCE and
	 * without an onPullStart call. Edges choose between a slide along the edge and a pull away
	 * from it. Everywhere else the stroke goes to the long-press move, stylus, eraser or finger
	 * listener.
	 */
	public void onOneMove(Pointer p, int historyIndex, int historySize) {
		float x = p.x;
		float y = p.y;
		
		float deltaX = x - downX;
		float deltaY = y - downY;
		// Straight-line distance from the down point, which drives the corner pulls.
		float dist = UsefulMethods.dist(downX, downY, x, y);
		
		//Middle of gesture
		
		if (inTopLeftCorner) {
			if (dist > MOVE_DISTANCE) {
				out = true;
			}
			
			if (out && this.topLeftCornerPullListener != null) {
				// The pull distance is the travel beyond MOVE_DISTANCE, clamped at 0. For example,
				// with MOVE_DISTANCE 10 and dist 25 the listener receives 15.
				topLeftCornerPullListener.onPull(dist - MOVE_DISTANCE < 0 ? 0 : dist - MOVE_DISTANCE, downX, downY, x, y);
			}
		} else if (inTopRightCorner) {
			if (dist> MOVE_DISTANCE) {
				out = true;
			}
			
			if (out && this.topRightCornerPullListener != null) {
				topRightCornerPullListener.onPull(dist - MOVE_DISTANCE < 0 ? 0 : dist - MOVE_DISTANCE, downX, downY, x, y);
			}
		} else if (inBottomRightCorner) {
			if (dist > MOVE_DISTANCE) {
				out = true;
			}
			
			if (out && this.bottomRightCornerPullListener != null) {
				bottomRightCornerPullListener.onPull(dist - MOVE_DISTANCE < 0 ? 0 : dist - MOVE_DISTANCE, downX, downY, x, y);
			}
		} else if (inBottomLeftCorner) {
			if (dist > MOVE_DISTANCE) {
				out = true;
			}
			
			if (out && this.bottomLeftCornerPullListener != null) {
				bottomLeftCornerPullListener.onPull(dist - MOVE_DISTANCE < 0 ? 0 : dist - MOVE_DISTANCE, downX, downY, x, y);
			}
		} else if (inLeftEdge) {

			// On the left edge a slide is vertical movement and a pull is horizontal. The slide
			// test runs first, so when both thresholds are crossed in one event the slide wins.
			if(!slide && !out && this.leftEdgeSlideListener != null
					 && Math.abs(deltaY) > MOVE_DISTANCE
					 && (!leftEdgeSlideRequiresLongpress || longpressed)
				)
			{
				slide = true;
				leftEdgeSlideListener.onSlideStart();
			}
			
			if(!slide && !out && this.leftEdgePullListener != null
					  && Math.abs(deltaX) > MOVE_DISTANCE
					  && (!leftEdgePullRequiresLongpress || longpressed)
				)
			{
				out = true;
				leftEdgePullListener.onPullStart();
			}
			
			if (slide) {
				// The listener gets the current y, the view height as the limit, and the signed
				// travel from the down point.
				leftEdgeSlideListener.onSlide(y, height, deltaY);
			} else if(out){
				// Only rightward travel counts: deltaX 35 with MOVE_DISTANCE 10 gives 25, and
				// leftward travel gives 0.
				leftEdgePullListener.onPull(deltaX - MOVE_DISTANCE < 0 ? 0 : deltaX - MOVE_DISTANCE, downX, downY, x, y);
			}
		} else if (inTopEdge) {

			if(!slide && !out && this.topEdgeSlideListener != null 
					&& Math.abs(deltaX) > MOVE_DISTANCE
					&& (!topEdgeSlideRequiresLongpress || longpressed)
				)
			{
				slide = true;
				topEdgeSlideListener.onSlideStart();
			}
			
			if(!slide && !out && this.topEdgePullListener != null
					  && Math.abs(deltaY) > MOVE_DISTANCE
					  && (!topEdgePullRequiresLongpress || longpressed)
				)
			{
				out = true;
				topEdgePullListener.onPullStart();
			}
			
			if (slide) {
				topEdgeSlideListener.onSlide(x, width, deltaX);
			} else if(out){
				topEdgePullListener.onPull(deltaY - MOVE_DISTANCE < 0 ? 0 : deltaY - MOVE_DISTANCE, downX, downY, x, y);
			}
		} else if (inRightEdge) {
			if(!slide && !out && this.rightEdgeSlideListener != null 
					&& Math.abs(deltaY) > MOVE_DISTANCE
					&& (!rightEdgeSlideRequiresLongpress || longpressed)
				)
			{
				
				slide = true;
				rightEdgeSlideListener.onSlideStart();
			}
			
			if(!slide && !out && this.rightEdgePullListener != null 
					  && Math.abs(deltaX) > MOVE_DISTANCE 
					  && (!rightEdgePullRequiresLongpress || longpressed)
				)
			{
				out = true;
				rightEdgePullListener.onPullStart();
			}
			
			if (slide) {
				rightEdgeSlideListener.onSlide(y, height, deltaY);
			} else if(out){
				// The right-edge pull measures leftward travel: deltaX -40 with MOVE_DISTANCE 10
				// gives 30, and rightward travel gives 0.
				rightEdgePullListener.onPull(-(deltaX + MOVE_DISTANCE) < 0 ? 0 : -(deltaX + MOVE_DISTANCE), downX, downY, x, y);
			}
		} else if (inBottomEdge) {
			
			if(!slide && !out && this.bottomEdgeSlideListener != null
					&& Math.abs(deltaX) > MOVE_DISTANCE
					&& (!bottomEdgeSlideRequiresLongpress || longpressed)
				)
			{		
				slide = true;
				bottomEdgeSlideListener.onSlideStart();
			}	
			
			if(!slide && !out && this.bottomEdgePullListener != null
					&& Math.abs(deltaY) > MOVE_DISTANCE
					&& (!bottomEdgePullRequiresLongpress || longpressed)
				)
			{		
				out = true;
				bottomEdgePullListener.onPullStart();
			}
			
			if (slide) {
				bottomEdgeSlideListener.onSlide(x, width, deltaX);
			} else if(out){
				// The bottom-edge pull likewise measures upward travel, as -(deltaY +
				// MOVE_DISTANCE) clamped at 0.
				bottomEdgePullListener.onPull(-(deltaY + MOVE_DISTANCE) < 0 ? 0 : -(deltaY + MOVE_DISTANCE), downX, downY, x, y);
			}
		} else {
			//Regular one finger gesture

			if(longpressed && longpressMoveListener != null && longpressMove){
				longpressMoveListener.onMove(p);
			} else if (p.isStylus() && stylusListener != null) {
				stylusListener.onMove(p, button2Pressed, historyIndex, historySize);
			} else if (p.isEraser() && eraserListener != null){
				eraserListener.onMove(p, historyIndex, historySize);
			} else {
				if(fingerListener != null)
					fingerListener.onMove(p, historyIndex, historySize);
			}
		}
		// Stored after every move, whichever region handled it.
		prevX = x;
		prevY = y;
	}

	/**
	 * A corner with no pull counts as a click, and one with a pull finishes it. An edge clicks
	 * here only when its click is not gated on a long press, since gated clicks have already fired
	 * in onLongPress; otherwise it finishes the slide or pull. Plain strokes end through the same
	 * listener order as onOneMove.
	 */
	public void onOneUp(Pointer p){
		if (inTopLeftCorner) {
			if (!out) {
				if(topLeftCornerClickListener != null)
					topLeftCornerClickListener.onClick();
			} else {
				if(topLeftCornerPullListener != null)
					topLeftCornerPullListener.onPullFinish();
			}
		} else if (inTopRightCorner) {
			if (!out) {
				if(topRightCornerClickListener != null)
					topRightCornerClickListener.onClick();
			} else {
				if(topRightCornerPullListener != null)
					topRightCornerPullListener.onPullFinish();
			}
		} else if (inBottomRightCorner) {
			if (!out) {
				if(bottomRightCornerClickListener != null)
					bottomRightCornerClickListener.onClick();
			} else {
				if(bottomRightCornerPullListener != null)
					bottomRightCornerPullListener.onPullFinish();
			}
		} else if (inBottomLeftCorner) {
			if (!out) {
				if(bottomLeftCornerClickListener != null)
					bottomLeftCornerClickListener.onClick();
			} else {
				if(bottomLeftCornerPullListener != null)
					bottomLeftCornerPullListener.onPullFinish();
			}
		} else if (inLeftEdge) {
			if (!out && !slide && !leftEdgeClickRequiresLongpress) {
				if(leftEdgeClickListener != null)
					leftEdgeClickListener.onClick();
			} else {
				if (slide && leftEdgeSlideListener != null) {
					leftEdgeSlideListener.onSlideFinish();
				} else if(out && leftEdgePullListener != null){
					leftEdgePullListener.onPullFinish();
				}
			}
		} else if (inTopEdge) {
			if (!out && !slide && !topEdgeClickRequiresLongpress) {
				if(topEdgeClickListener != null)
					topEdgeClickListener.onClick();
			} else {
				if (slide && topEdgeSlideListener != null) {
					topEdgeSlideListener.onSlideFinish();
				} else if(out && topEdgePullListener != null){
					topEdgePullListener.onPullFinish();
				}
			}
		} else if (inRightEdge) {
			if (!out && !slide && !rightEdgeClickRequiresLongpress) {
				if(rightEdgeClickListener != null)
					rightEdgeClickListener.onClick();
			} else {
				if (slide && rightEdgeSlideListener != null) {
					rightEdgeSlideListener.onSlideFinish();
				} else if(out && rightEdgePullListener != null){
					rightEdgePullListener.onPullFinish();
				}
			}
		} else if (inBottomEdge) {
			if (!out && !slide && !bottomEdgeClickRequiresLongpress) {
				if(bottomEdgeClickListener != null)
					bottomEdgeClickListener.onClick();
			} else {
				if (slide && bottomEdgeSlideListener != null) {
					bottomEdgeSlideListener.onSlideFinish();
				} else if(out && bottomEdgePullListener != null){
					bottomEdgePullListener.onPullFinish();
				}
			}
		} else {
			//Regular one finger gesture
			if(longpressed && longpressMoveListener != null && longpressMove){
				longpressMoveListener.onUp(p);
			} else if (p.isStylus() && stylusListener != null) {
				stylusListener.onUp(p, button2Pressed);
			} else if (p.isEraser() && eraserListener != null) {
				eraserListener.onUp(p);
			} else {
				if(fingerListener != null)
					fingerListener.onUp(p);
			}
		}
	}
	
	/**
	 * Ignores null and clears the region, pull and slide state, but leaves pointers and
	 * fingersInUse alone. It then tells the listener for the pointer's tool type, falling back to
	 * the finger listener.
	 */
	public void onOneCancel(Pointer p){
		if(p == null)
			return;
		longpressed = false;
		inTopLeftCorner = false;
		inTopRightCorner = false;
		inBottomRightCorner = false;
		inBottomLeftCorner = false;
		inLeftEdge = false;
		inTopEdge = false;
		inRightEdge = false;
		inBottomEdge = false;
		slide = false;
		out = false;
		// Tool type is checked on the pointer passed in, so a stylus cancel goes only to the
		// stylus listener when one is set.
		if (p.isStylus() && stylusListener != null) {
			stylusListener.onCancel();
		} else if (p.isEraser() && eraserListener != null) {
			eraserListener.onCancel();
		} else {
			if(fingerListener != null)
				fingerListener.onCancel();
		}
	}
	
	/**
	 * Each setter replaces the earlier listener. For corners and edges a null listener also
	 * removes that region from the checks in onOneDown.
	 */
	public void setOnLongpressListener(OnLongpressListener l){
		longpressListener = l;
	}
	
	public void setOnLongpressMoveListener(OnLongpressMoveListener l){
		longpressMoveListener = l;
	}
	
	public void setOnDoubleTapListener(OnDoubleTapListener l){
		doubleTapListener = l;
	}
	
	public void setOnSingleTapListener(OnSingleTapListener l){
		singleTapListener = l;
	}
	
	public void setFingerListener(OnFingerListener l) {
		this.fingerListener = l;
	}
	
	public void setHoverListener(HoverListener l){
		this.hoverListener = l;
	}

	public void setEraserListener(OnEraserListener l) {
		this.eraserListener = l;
	}

	public void setStylusListener(OnStylusListener l) {
		this.stylusListener = l;
	}
	
	public void setTwoFingerListener(OnTwoFingerListener l){
		this.twoFingerListener = l;
	}
	
	public void setThreeFingerListener(OnThreeFingerListener l){
		this.threeFingerListener = l;
	}
	
	public void setThreeFingerSlideHorizontalListener(OnThreeFingerSlideHorizontalListener l){
		this.threeFingerSlideHorizontalListener = l;
	}
	
	public void setThreeFingerSlideVerticalListener(OnThreeFingerSlideVerticalListener l){
		this.threeFingerSlideVerticalListener = l;
	}
	
	public void setFourFingerListener(OnFourFingerListener l){
		this.fourFingerListener = l;
	}
	
	public void setFiveFingerListener(OnFiveFingerListener l){
		this.fiveFingerListener = l;
	}
	
	public void setTopLeftCornerClickListener(OnClickListener l){
		this.topLeftCornerClickListener = l;
	}
	
	public void setTopRightCornerClickListener(OnClickListener l){
		this.topRightCornerClickListener = l;
	}
	
	public void setBottomRightCornerClickListener(OnClickListener l){
		this.bottomRightCornerClickListener = l;
	}
	
	public void setBottomLeftClickListener(OnClickListener l){
		this.bottomLeftCornerClickListener = l;
	}
	
	public void setTopLeftPullListener(OnPullListener l){
		this.topLeftCornerPullListener = l;
	}
	
	public void setTopRightCornerPullListener(OnPullListener l){
		this.topRightCornerPullListener = l;
	}
	
	public void setBottomRightPullListener(OnPullListener l){
		this.bottomRightCornerPullListener = l;
	}
	
	public void setBottomLeftClickListener(OnPullListener l){
		this.bottomLeftCornerPullListener = l;
	}
	
	public void setLeftEdgeClickListener(OnClickListener l){
		this.leftEdgeClickListener = l;
	}
	
	public void setTopEdgeClickListener(OnClickListener l){
		this.topEdgeClickListener = l;
	}
	
	public void setRightEdgeClickListener(OnClickListener l){
		this.rightEdgeClickListener = l;
	}
	
	public void setBottomEdgeClickListener(OnClickListener l){
		this.bottomEdgeClickListener = l;
	}
	
	public void setLeftEdgePullListener(OnPullListener l){
		this.leftEdgePullListener = l;
	}
	
	public void setTopEdgePullListener(OnPullListener l){
		this.topEdgePullListener = l;
	}
	
	public void setRightEdgePullListener(OnPullListener l){
		this.rightEdgePullListener = l;
	}
	
	public void setBottomEdgePullListener(OnPullListener l){
		this.bottomEdgePullListener = l;
	}
	
	public void setLeftEdgeSlideListener(OnSlideListener l){
		this.leftEdgeSlideListener = l;
	}
	
	public void setTopEdgeSlideListener(OnSlideListener l){
		this.topEdgeSlideListener = l;
	}
	
	public void setRightEdgeSlideListener(OnSlideListener l){
		this.rightEdgeSlideListener = l;
	}
	
	public void setBottomEdgeSlideListener(OnSlideListener l){
		this.bottomEdgeSlideListener = l;
	}
	
	public void setMouseScrollListener(OnMouseScrollListener l){
		this.mouseScrollListener = l;
	}
	
	public void setOnShowPressListener(OnShowPressListener l){
		this.onShowPressListener = l;
	}

	/**
	 * Every listener starts null; a null listener leaves its gesture undetected or silent.
	 */
	private OnLongpressListener longpressListener = null;
	private OnLongpressMoveListener longpressMoveListener = null;
	private OnDoubleTapListener doubleTapListener = null;
	private OnSingleTapListener singleTapListener = null;
	private OnFingerListener fingerListener = null;
	private HoverListener hoverListener = null;
	private OnEraserListener eraserListener = null;
	private OnStylusListener stylusListener = null;
	
	private OnTwoFingerListener twoFingerListener = null;
	private OnThreeFingerListener threeFingerListener = null;
	private OnThreeFingerSlideHorizontalListener threeFingerSlideHorizontalListener = null;
	private OnThreeFingerSlideVerticalListener threeFingerSlideVerticalListener = null;
	private OnFourFingerListener fourFingerListener = null;
	private OnFiveFingerListener fiveFingerListener = null;
	
	private OnClickListener topLeftCornerClickListener = null;
	private OnClickListener topRightCornerClickListener = null;
	private OnClickListener bottomRightCornerClickListener = null;
	private OnClickListener bottomLeftCornerClickListener = null;
	
	private OnClickListener leftEdgeClickListener = null;
	private OnClickListener topEdgeClickListener = null;
	private OnClickListener rightEdgeClickListener = null;
	private OnClickListener bottomEdgeClickListener = null;
	
	private OnPullListener topLeftCornerPullListener = null;
	private OnPullListener topRightCornerPullListener = null;
	private OnPullListener bottomRightCornerPullListener = null;
	private OnPullListener bottomLeftCornerPullListener = null;
	
	private OnPullListener leftEdgePullListener = null;
	private OnPullListener topEdgePullListener = null;
	private OnPullListener rightEdgePullListener = null;
	private OnPullListener bottomEdgePullListener = null;
	
	private OnSlideListener leftEdgeSlideListener = null;
	private OnSlideListener topEdgeSlideListener = null;
	private OnSlideListener rightEdgeSlideListener = null;
	private OnSlideListener bottomEdgeSlideListener = null;
	
	private OnMouseScrollListener mouseScrollListener = null;
	
	private OnShowPressListener onShowPressListener = null;

	/**
	 * Called when a single tap is confirmed
	 */
	public interface OnSingleTapListener {
		public boolean singleTap(MotionEvent event);
	}
	
	public interface OnDoubleTapListener {
		public boolean doubleTap(MotionEvent event);
	}
	
	public interface OnShowPressListener {
		public void onShowPress(MotionEvent e);
	}
	
	/**
	 * onPan receives the detector's scroll distances for a button-free mouse drag; onScroll
	 * receives the wheel's vertical value and then its horizontal value.
	 */
	public interface OnMouseScrollListener {
		public void onPan(Pointer pointer, float x, float y);
		public void onScroll(Pointer pointer, float x, float y);
	}
	
	/**
	 * Receives the movement that follows a long press.
	 * onDown returns true if the listener takes over the following movement.
	 */
	public interface OnLongpressMoveListener {
		public boolean onDown(Pointer pointer);
		public void onMove(Pointer pointer);
		public void onUp(Pointer pointer);
	}
	
	public interface OnLongpressListener {
		public void longpress(MotionEvent event);
	}
	
	public interface HoverListener {
		public void onEnter(Pointer hoverPointer);
		public void onMove(Pointer hoverPointer);
		public void onExit();
	}
	
	public interface OnFingerListener {
		public void onDown(Pointer touchPointer);
		/**
		 * historyIndex is the history sample the pointer came from, and it equals historySize for
		 * the event's current position; both are 0 when history sampling is off.
		 */
		public void onMove(Pointer touchPointer, int historyIndex, int historySize);
		public void onUp(Pointer touchPointer);
		public void onCancel();
	}

	public interface OnEraserListener {
		public void onDown(Pointer earserPointer);
		public void onMove(Pointer earserPointer, int historyIndex, int historySize);
		public void onUp(Pointer earserPointer);
		public void onCancel();
	}

	public interface OnStylusListener {
		/**
		 * pressed2nd reports the second stylus button as tracked by handleTouchEvent.
		 */
		public void onDown(Pointer stylusPointer, boolean pressed2nd);
		public void onMove(Pointer stylusPointer, boolean pressed2nd, int historyIndex, int historySize);
		public void onUp(Pointer stylusPointer, boolean pressed2nd);
		public void onCancel();
		public void onButton1Click();
		public void onButton2Click();
	}
	
	public interface OnTwoFingerListener {
		public void onDown(List<Pointer> fingerPointers);
		public void onMove(List<Pointer> fingerPointers);
		public void onUp(List<Pointer> fingerPointers);
		public void onCancel();
		/**
		 * onClick fires for a two-finger lift within TAP_TIME with no drag; onDown, onMove and
		 * onUp are sent only once the tap threshold has been crossed.
		 */
		public void onClick(List<Pointer> fingerPointers);
	}
	
	public interface OnThreeFingerListener {
		public void onDown(List<Pointer> fingerPointers);
		public void onMove(List<Pointer> fingerPointers);
		/**
		 * quickTap is true when no slide axis was locked and the lift came within TAP_TIME of the
		 * three-finger down.
		 */
		public void onUp(List<Pointer> fingerPointers, boolean quickTap);
		public void onCancel();
	}
	
	public interface OnThreeFingerSlideHorizontalListener {
		public void onDown(float middleX, float middleY);
		public void onMove(float middleX, float middleY);
		public void onUp();
		public void onCancel();
	}
	
	public interface OnThreeFingerSlideVerticalListener {
		public void onDown(float middleX, float middleY);
		public void onMove(float middleX, float middleY);
		public void onUp();
		public void onCancel();
	}
	
	public interface OnFourFingerListener {
		public void onDown(List<Pointer> fingerPointers);
		public void onMove(List<Pointer> fingerPointers);
		/**
		 * quickTap is true when the average point stayed within dp10 and the lift came within
		 * TAP_TIME of the four-finger down.
		 */
		public void onUp(List<Pointer> fingerPointers, boolean quickTap);
		public void onCancel();
	}
	
	public interface OnFiveFingerListener {
		public void onDown(List<Pointer> fingerPointers);
		public void onMove(List<Pointer> fingerPointers);
		public void onUp(List<Pointer> fingerPointers);
		public void onCancel();
	}
	
	public interface OnClickListener {
		public boolean onClick();
	}

	public interface OnPullListener {
        /**
         * distance is the travel beyond MOVE_DISTANCE, clamped at 0, measured straight-line for
         * corners and along the pull axis for edges; the start and current points are also passed.
         */
        public void onPull(float distance, float startX, float startY, float midX, float midY);
        public void onPullStart();
        public void onPullFinish();
    }

	public interface OnSlideListener {
        /**
         * pos is the current coordinate along the edge, lengthLimit is the view width or height,
         * and totalPos is the signed travel from the down point.
         */
        public void onSlide(float pos, float lengthLimit, float totalPos);
        public void onSlideStart();
        public void onSlideFinish();
    }
	
	/**
	 * Replaces every region, tool and multi-finger listener with stand-alone ones: corner and edge
	 * clicks and the stylus buttons show a short Toast, and the remaining callbacks do nothing
	 * beyond early size checks.
	 */
	private void debug(){
		topLeftCornerClickListener = new OnClickListener(){
			@Override
			public boolean onClick() {
				Toast.makeText(view.getContext(), "Top Left clicked", Toast.LENGTH_SHORT).show();
				return true;
			}
			
		};
		
		topRightCornerClickListener = new OnClickListener(){
			@Override
			public boolean onClick() {
				Toast.makeText(view.getContext(), "Top Right clicked", Toast.LENGTH_SHORT).show();
				return true;
			}
			
		};
		
		bottomRightCornerClickListener = new OnClickListener(){
			@Override
			public boolean onClick() {
				Toast.makeText(view.getContext(), "Bottom Right clicked", Toast.LENGTH_SHORT).show();
				return true;
			}
			
		};
				
		bottomLeftCornerClickListener = new OnClickListener(){
			@Override
			public boolean onClick() {
				Toast.makeText(view.getContext(), "Bottom Left clicked", Toast.LENGTH_SHORT).show();
				return true;
			}
			
		};
		
		topLeftCornerPullListener = new OnPullListener(){

			@Override
			public void onPull(float distance, float x, float y, float mx, float my) {
			}

			@Override
			public void onPullStart() {
				
			}

			@Override
			public void onPullFinish() {
			}
			
		};
		
		topRightCornerPullListener = new OnPullListener(){

			@Override
			public void onPull(float distance, float x, float y, float mx, float my) {
			}

			@Override
			public void onPullStart() {
				
			}

			@Override
			public void onPullFinish() {
			}
			
		};
		
		bottomRightCornerPullListener = new OnPullListener(){

			@Override
			public void onPull(float distance, float x, float y, float mx, float my) {
			}

			@Override
			public void onPullStart() {
				
			}

			@Override
			public void onPullFinish() {
			}
			
		};
				
		bottomLeftCornerPullListener = new OnPullListener(){

			@Override
			public void onPull(float distance, float x, float y, float mx, float my) {
			}

			@Override
			public void onPullStart() {
				
			}

			@Override
			public void onPullFinish() {
			}
			
		};
		
		leftEdgeClickListener = new OnClickListener(){
			@Override
			public boolean onClick() {
				Toast.makeText(view.getContext(), "Left clicked", Toast.LENGTH_SHORT).show();
				return true;
			}
			
		};
		
		leftEdgePullListener = new OnPullListener(){
			@Override
			public void onPull(float distance, float x, float y, float mx, float my) {
			}

			@Override
			public void onPullStart() {
				
			}

			@Override
			public void onPullFinish() {
			}
			
		};
		
		leftEdgeSlideListener = new OnSlideListener(){

			@Override
			public void onSlide(float position, float length, float totalPos) {
			}

			@Override
			public void onSlideStart() {
				
			}

			@Override
			public void onSlideFinish() {
			}
			
		};
		
		topEdgeClickListener = new OnClickListener(){
			@Override
			public boolean onClick() {
				Toast.makeText(view.getContext(), "Top clicked", Toast.LENGTH_SHORT).show();
				return true;
			}
			
		};
		
		topEdgePullListener = new OnPullListener(){
			@Override
			public void onPull(float distance, float x, float y, float mx, float my) {
			}

			@Override
			public void onPullStart() {
				
			}

			@Override
			public void onPullFinish() {
			}
			
		};
		
		topEdgeSlideListener = new OnSlideListener(){

			@Override
			public void onSlide(float position, float length, float totalPos) {
			}

			@Override
			public void onSlideStart() {
				
			}

			@Override
			public void onSlideFinish() {
			}
			
		};
				
		rightEdgeClickListener = new OnClickListener(){
			@Override
			public boolean onClick() {
				Toast.makeText(view.getContext(), "Right clicked", Toast.LENGTH_SHORT).show();
				return true;
			}
			
		};
		
		rightEdgePullListener = new OnPullListener(){
			@Override
			public void onPull(float distance, float x, float y, float mx, float my) {
			}

			@Override
			public void onPullStart() {
				
			}

			@Override
			public void onPullFinish() {
			}
			
		};
		
		rightEdgeSlideListener = new OnSlideListener(){

			@Override
			public void onSlide(float position, float length, float totalPos) {
			}

			@Override
			public void onSlideStart() {
				
			}

			@Override
			public void onSlideFinish() {
			}
			
		};
		
		bottomEdgeClickListener = new OnClickListener(){
			@Override
			public boolean onClick() {
				Toast.makeText(view.getContext(), "Bottom clicked", Toast.LENGTH_SHORT).show();
				return true;
			}
			
		};
		
		bottomEdgePullListener = new OnPullListener(){
			@Override
			public void onPull(float distance, float x, float y, float mx, float my) {
			}

			@Override
			public void onPullStart() {
				
			}

			@Override
			public void onPullFinish() {
			}
			
		};
		
		bottomEdgeSlideListener = new OnSlideListener(){

			@Override
			public void onSlide(float position, float length, float totalPos) {
			}

			@Override
			public void onSlideStart() {
				
			}

			@Override
			public void onSlideFinish() {
			}
			
		};
		
		stylusListener = new OnStylusListener(){
			
			@Override
			public void onDown(Pointer stylusPointer, boolean pressed2nd) {
			}
			
			@Override
			public void onMove(Pointer stylusPointer, boolean pressed2nd, int historyIndex,
					int historySize) {
			}
			
			@Override
			public void onUp(Pointer stylusPointer, boolean pressed2nd) {
			}
			
			@Override
			public void onCancel() {
			}

			@Override
			public void onButton1Click() {
				Toast.makeText(view.getContext(), "Stylus Button 1 Clicked", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onButton2Click() {
				Toast.makeText(view.getContext(), "Stylus Button 2 Clicked", Toast.LENGTH_SHORT).show();
			}

		};
		
		eraserListener = new OnEraserListener(){

			@Override
			public void onCancel() {
			}

			@Override
			public void onDown(Pointer eraserPointer) {
			}

			@Override
			public void onMove(Pointer eraserPointer, int historyIndex,
					int historySize) {
			}

			@Override
			public void onUp(Pointer eraserPointer) {
			}
	
		};
		
		fingerListener = new OnFingerListener(){

			@Override
			public void onDown(Pointer touchPointer) {
				
			}

			@Override
			public void onMove(Pointer touchPointer, int historyIndex,
					int historySize) {
			}

			@Override
			public void onUp(Pointer touchPointer) {
				
			}

			@Override
			public void onCancel() {

			}
			
		};
				
		twoFingerListener = new OnTwoFingerListener(){
			
			@Override
			public void onCancel() {
				if(pointers.size() < 2)
					return;
			}
			
			@Override
			public void onClick(List<Pointer> fingerPointers) {
			}
			
			@Override
			public void onDown(List<Pointer> fingerPointers) {
				if(fingerPointers.size() < 2)
					return;
			}

			@Override
			public void onMove(List<Pointer> fingerPointers) {
				if(fingerPointers.size() < 2)
					return;
			}

			@Override
			public void onUp(List<Pointer> fingerPointers) {
				if(fingerPointers.size() < 2)
					return;
			}
			
		};
		
		threeFingerListener = new OnThreeFingerListener(){
			
			@Override
			public void onCancel() {
				if(pointers.size() < 3)
					return;
			}
			
			@Override
			public void onDown(List<Pointer> fingerPointers) {
				if(fingerPointers.size() < 3)
					return;
			}

			@Override
			public void onMove(List<Pointer> fingerPointers) {
				if(fingerPointers.size() < 3)
					return;
			}

			@Override
			public void onUp(List<Pointer> fingerPointers, boolean quickTap) {
				if(fingerPointers.size() < 3)
					return;
			}
			
		};
		
		fourFingerListener = new OnFourFingerListener(){
			
			@Override
			public void onCancel() {
				if(pointers.size() < 4)
					return;
			}
			
			@Override
			public void onDown(List<Pointer> fingerPointers) {
				if(fingerPointers.size() < 4)
					return;
			}

			@Override
			public void onMove(List<Pointer> fingerPointers) {
				if(fingerPointers.size() < 4)
					return;
			}

			@Override
			public void onUp(List<Pointer> fingerPointers, boolean quickTap) {
				if(fingerPointers.size() < 4)
					return;
			}
			
		};
		
		fiveFingerListener = new OnFiveFingerListener(){
			
			@Override
			public void onCancel() {
				if(pointers.size() < 5)
					return;
			}
			
			@Override
			public void onDown(List<Pointer> fingerPointers) {
				if(fingerPointers.size() < 5)
					return;
			}

			@Override
			public void onMove(List<Pointer> fingerPointers) {
				if(fingerPointers.size() < 5)
					return;
			}

			@Override
			public void onUp(List<Pointer> fingerPointers) {
				if(fingerPointers.size() < 5)
					return;
			}
			
		};
	}
	
}
