/*
 * Turns finger, stylus, mouse-wheel, hover and multi-finger gestures on a GL surface into
 * painting-engine calls, camera moves and brush-setting changes. The listeners registered in init
 * handle single-pointer input by calling down, move, up and cancel. Each of those copies the
 * pointer and queues a Runnable on the GL thread, which maps screen coordinates through Camera's
 * reverse matrix into canvas coordinates before calling PainterLib. Feedback for the rest of the
 * app goes out as Main.handler messages such as UPDATE, INVALIDATE, SHOW_ZOOM and HIDE_ZOOM. The
 * view can fade an interface container in and out. A custom EGL config chooser sets
 * PainterZeroLatency's mode according to the config it obtains.
 */
package com.dalvetec.painter.ui;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.dalvetec.infinitestudio.ChromebookUtils;
import com.dalvetec.infinitestudio.HandlerTags;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GestureGLSurfaceView;
import com.dalvetec.infinitestudio.sketchbook.GestureViewController;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.sketchbook.Pointer;
import com.dalvetec.infinitestudio.sketchbook.PressureCooker;
import com.dalvetec.infinitestudio.sketchbook.tools.Hand;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painter.PainterColorPickerDialog;
import com.dalvetec.painter.PainterGraphicsRenderer;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.PainterZeroLatency;
import com.dalvetec.painter.PlaybackManager;
import com.dalvetec.painter.R;
import com.dalvetec.painter.activities.ActivityMain;
import com.dalvetec.painter.zeroLatency.InkOverlayView;
import com.dalvetec.painter.zeroLatency.InkPoint;
import com.dalvetec.painter.zeroLatency.InkPredictor;
import com.dalvetec.painter.zeroLatency.ZeroLatencyCompat;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class MainView extends GestureGLSurfaceView {

	/**
	 * Built in a field initializer, so it already exists when init passes it to setRenderer. The
	 * overridden requestRender also calls its startAnimation.
	 */
	private PainterGraphicsRenderer renderer = new PainterGraphicsRenderer(this);

	/**
	 * Function codes passed to handleStylusButton when the stylus's first or second button is
	 * clicked; codes outside 1 to 5 do nothing. These fields are static, so every MainView shares
	 * them.
	 */
	public static int stylusButton1;
	public static int stylusButton2;
	
	/**
	 * After PainterLib.doubleTap declines a double tap, 1 resets the camera to the crop, 2 flips
	 * it, and 0 or any other value leaves the tap unhandled.
	 */
	public static int doubleTapMode;
	/**
	 * Read by both the long-press and the long-press-move listeners: 1 is an eyedropper drag, 2 is
	 * a temporary view reset that animates back on release, and 3 is a flip.
	 */
	public static int longPressMode;
	
	public static int volumeMode;
	public static int expressKeysMode;
	
	/**
	 * The value last returned by getPressure. It is only used as smoothing state when getPressure
	 * gets stylus == false, and every call in this view passes true.
	 */
	private float pressure;

	/**
	 * Written on the GL thread by down, and read by cancel to decide whether a finger eyedropper
	 * session needs its colour restored.
	 */
	private boolean isStylus;
	/**
	 * Set when PainterLib.twoDown claims a two-finger gesture. The later move and up events then
	 * go to PainterLib instead of Hand's camera navigation.
	 */
	private boolean overrideTwoFingerGesture;
	
	/**
	 * startX and startY serve two purposes: the screen-space anchor for finger-move panning, and
	 * the last position in a three-finger slide. One gesture can therefore overwrite the other's
	 * anchor.
	 */
	private float downX = 0, downY = 0, startX;
	private float startY;
	/**
	 * Canvas coordinates of the last processed move, written on the GL thread.
	 */
	private float prevX;
	private float prevY;
	/**
	 * Colour saved when a finger eyedropper starts, so that cancel can put it back.
	 */
	private int downColor;

	/**
	 * Finger and stylus pressure pass through separate curves, chosen in getPressure by the
	 * pointer's own isStylus.
	 */
	private PressureCooker stylusCooker, fingerCooker;
	private PressureCooker tiltCooker;

	/**
	 * Mirrors the last mode applied through setRenderMode. Because it starts as CONTINUOUSLY, the
	 * setRenderMode(CONTINUOUSLY) call in init changes nothing and does not reach super.
	 */
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	/**
	 * 10 dp converted to pixels, for example 20 px at a density of 2. After a popup is dismissed,
	 * a pointer must travel this far before move starts acting on it again.
	 */
	float dp10 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
	/**
	 * While true, move drops events near the starting point, and up or cancel only clear the flag.
	 * trackAfterDismissingPopup sets it, and down, move and up clear it.
	 */
	private boolean trackingAfterDismissingPopup;
	private float trackingStartX;
	private float trackingStartY;
	/**
	 * Makes the first move after trackAfterDismissingPopup record trackingStartX and
	 * trackingStartY as the anchor for the dp10 distance check.
	 */
	private boolean startTracking;

	/**
	 * Controls the stencil size in every EGL config request: 8 bits when true, 0 when false.
	 */
	private boolean usesStencil = false;
	
	public MainView(Context context) {
		super(context);
		init(context);
	}

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context){
		// Queried once, at construction.
		mHasRotationSupport = ZeroLatencyCompat.hasZeroLatencyWithRotationSupport(context);

		// The showInterface and hideInterface calls below only run while this is true.
		hideInterface = false;
		stylusCooker = new PressureCooker(context, "STYLUS-COOKER");
		fingerCooker = new PressureCooker(context, "FINGER-COOKER");
		tiltCooker = new PressureCooker(context, "TILT-COOKER");

		setEGLContextClientVersion(2);

		// With zero-latency support, the config chooser sets PainterZeroLatency's mode later, from
		// the GL thread. Otherwise the view asks for plain 8-8-8 RGB with no alpha and no depth,
		// and mode 0 is set right away.
		if (ZeroLatencyCompat.hasZeroLatencySupport(getContext())) {
			setEGLConfigChooser(new MutableRenderBufferConfigChooser(context));
		} else {
			setEGLConfigChooser(8, 8, 8, 0, 0, usesStencil ? 8 : 0);
			PainterZeroLatency.setMode(0);
		}
		
		// An opaque surface, matching the alpha size of 0 requested in every config.
		getHolder().setFormat(PixelFormat.OPAQUE);
		setRenderer(renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		setFocusable(true);
		setFocusableInTouchMode(true);
		
		// Asks GLSurfaceView to keep the EGL context, and the GL objects in it, across onPause
		// where the device allows it.
		setPreserveEGLContextOnPause(true);
		
		
		requestRender();
		
		setTopEdgePullListener(new GestureViewController.OnPullListener(){
			public void onPullStart() {
			}
			public void onPull(float d, float wait, float down, float max, float distRemaining) {
			}
			public void onPullFinish() {
			}
		});

		setMouseScrollListener(new GestureViewController.OnMouseScrollListener(){
			public void onScroll(Pointer pointer, float dx, float dy) {
				if(dx != 0){
					// Horizontal wheel movement zooms about the screen centre. dx = 8 gives a
					// factor of 1 + 8/64 = 1.125, and dx = -8 gives 0.875. dy is ignored.
					float factor = 1 + dx / 64;
					Camera.matrix.postScale(factor, factor, Camera.screen_w * .5f, Camera.screen_h * .5f);
					requestRender();
				}
				// Set even when dx is 0, so every scroll event asks PlaybackManager for a frame.
				PlaybackManager.needsFrame = true;
			}
			public void onPan(Pointer pointer, float dx, float dy) {
			}
		});
		
		setFingerListener(new GestureViewController.OnFingerListener() {
			public void onCancel() {
				// Finger events reach the stroke path only when finger input is not disabled.
				// Stylus events below always reach it.
				if(PainterLib.getFingerMode()!=PainterLib.FINGER_DISABLE){
					cancel();
				}
			}

			@Override
			public void onDown(Pointer pointer) {
				if(PainterLib.getFingerMode()!=PainterLib.FINGER_DISABLE){
					down(pointer);
				}
			}

			@Override
			public void onMove(Pointer pointer, int eventType, int eventNumber) {
				if(PainterLib.getFingerMode()!=PainterLib.FINGER_DISABLE){
					move(pointer);
				}
			}

			@Override
			public void onUp(Pointer pointer) {
				if(PainterLib.getFingerMode()!=PainterLib.FINGER_DISABLE){
					up(pointer);
				}
			}
		});

		setStylusListener(new GestureViewController.OnStylusListener() {
			
			public void onCancel() {
				cancel();
			}

			@Override
			public void onDown(Pointer pointer, boolean hovering) {
				down(pointer);
			}

			@Override
			public void onMove(Pointer pointer, boolean hovering, int eventType, int eventNumber) {
				move(pointer);
			}

			@Override
			public void onUp(Pointer pointer, boolean hovering) {
				up(pointer);
			}

			@Override
			public void onButton1Click() {
				handleStylusButton(stylusButton1);
			}

			@Override
			public void onButton2Click() {
				handleStylusButton(stylusButton2);
			}
			
		});
		
		setTwoFingerListener(new GestureViewController.OnTwoFingerListener() {
			@Override
			public void onDown(List<Pointer> pointers) {
				// Touches that land during a camera animation are ignored, so the animation is not
				// disturbed.
				if(Camera.isAnimating()){
					return;
				}
				if (pointers.size() < 2) {
					return;
				}
				
				PlaybackManager.needsFrame = true;
				
				// Copies are taken so that the queued Runnable reads the positions as they were at
				// this callback, even after the Pointer objects change.
				final Pointer p1 = pointers.get(0).copy();
				final Pointer p2 = pointers.get(1).copy();

				// Aborts any single-pointer stroke that the first finger had already started
				// before the second finger landed.
				cancel();

				queueEvent(new Runnable() {
					public void run() {
						Matrix revCameraMatrix = Camera.getReverseMatrix();
						Point ptPt1 = new Point(p1.x, p1.y);
						Point ptPt2 = new Point(p2.x, p2.y);
						ptPt1.transform(revCameraMatrix);
						ptPt2.transform(revCameraMatrix);
						// PainterLib gets canvas coordinates and the chance to claim the gesture.
						// If it declines, Hand gets the raw screen coordinates for pan, zoom and
						// rotate.
						overrideTwoFingerGesture = PainterLib.twoDown(ptPt1.x, ptPt1.y, ptPt2.x, ptPt2.y);
						if (!overrideTwoFingerGesture) {
							Hand.onMultiDown(p1.x, p1.y, p2.x, p2.y);
						}
						// Paired with setNavigating(false) in onUp and onCancel.
						PainterLib.setNavigating(true);
					}
				});

				requestRender();
				
				if(hideInterface && (animator!=null || interfaceContainer.getVisibility()!=View.VISIBLE)){
					showInterface();
				}
			}

			@Override
			public void onMove(List<Pointer> pointers) {
				if (pointers.size() < 2) {
					return;
				}
				if(Camera.isAnimating()){
					return;
				}
				
				PlaybackManager.needsFrame = true;
				
				final Pointer p1 = pointers.get(0).copy();
				final Pointer p2 = pointers.get(1).copy();
				// Screen coordinates kept for Hand, which works in screen space. The PainterLib
				// branch transforms its own copies instead.
				final float ptX1 = p1.x;
				final float ptX2 = p2.x;
				final float ptY1 = p1.y;
				final float ptY2 = p2.y;
				queueEvent(new Runnable() {
					@Override
					public void run() {
						if (overrideTwoFingerGesture) {
							Matrix revCameraMatrix = Camera.getReverseMatrix();
							Point ptPt1 = new Point(p1.x, p1.y);
							Point ptPt2 = new Point(p2.x, p2.y);
							ptPt1.transform(revCameraMatrix);
							ptPt2.transform(revCameraMatrix);
							PainterLib.twoMove(ptPt1.x, ptPt1.y, ptPt2.x, ptPt2.y);
						} else {
							Hand.onMultiMove(ptX1, ptY1, ptX2, ptY2);
							Main.handler.sendEmptyMessage(ActivityMain.UPDATE_CAMERA_ICON);
						}
					}
				});
				
				requestRender();
			}

			@Override
			public void onUp(List<Pointer> pointers) {
				if (pointers.size() < 2) {
					return;
				}
				if(Camera.isAnimating()){
					return;
				}
				
				PlaybackManager.needsFrame = true;
				
				queueEvent(new Runnable() {
					@Override
					public void run() {
						if (overrideTwoFingerGesture) {
							PainterLib.twoUp();
						} else {
							// Hand.onMultiUp runs through Main.handler rather than directly on the
							// GL thread, and the camera icon is refreshed after it.
							Main.handler.post(new Runnable(){
								public void run() {
									Hand.onMultiUp(null);
									Main.handler.sendEmptyMessage(ActivityMain.UPDATE_CAMERA_ICON);
								}
							});
							Main.handler.sendEmptyMessage(HandlerTags.HIDE_ZOOM);
						}
						PainterLib.setNavigating(false);
						Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
						Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
					}
				});
				
				requestRender();
				
				if(hideInterface && (animator!=null || interfaceContainer.getVisibility()!=View.VISIBLE)){
					showInterface();
				}
			}

			@Override
			public void onCancel() {
				// Runs directly, not through queueEvent. PainterLib.cancel is only called when
				// PainterLib had claimed the gesture.
				Main.handler.sendEmptyMessage(HandlerTags.HIDE_ZOOM);
				if (overrideTwoFingerGesture) {
					PainterLib.cancel();
				}
				PainterLib.setNavigating(false);
				Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
				Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);

				if(hideInterface && (animator!=null || interfaceContainer.getVisibility()!=View.VISIBLE)){
					showInterface();
				}
			}

			@Override
			public void onClick(List<Pointer> pointers) {
				// A two-finger tap undoes one step, when there is one to undo.
				if(PainterLib.canUndo()){
					PainterLib.setUndo();
					Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
				}
			}
		});

		setThreeFingerSlideVerticalListener(new GestureViewController.OnThreeFingerSlideVerticalListener(){
			private Point startPoint = new Point();
			private Point midPoint = new Point();
			private Point endPoint = new Point();
			public void onDown(float x, float y) {
				// Remembers the last Y position so that each onMove applies only the change since
				// the previous event.
				startY = y;
				PainterLib.setChangingValue(true);
				requestRender();
				
				if(hideInterface && (animator!=null || interfaceContainer.getVisibility()!=View.VISIBLE)){
					showInterface();
				}
			}
			public void onMove(float x, float y) {
				// Halved delta, positive when the fingers move up.
				float dy = (startY - y) / 2;
				startY = y;
				boolean liquifyMode = PainterLib.getToolType() == PainterLib.TOOL_LIQUIFY;
				
				float value = liquifyMode ?
						PainterLib.getLiquifyIntensity() :
						PainterLib.getBrushSize() / 100f;
				// Works on a square-root scale so that small sizes change finely. For a brush size
				// of 25: value = 0.25, so size = 50. On a screen whose smaller side is 1000 px,
				// sensitivity is 0.4. Moving 100 px up gives dy = 50, so size = 70, which is
				// stored as 0.7² × 100 = 49.
				float size = (float) (Math.pow(value, 0.5) * 100);
				float sensitivity = 400f / Math.min(Camera.screen_w, Camera.screen_h);
				size += dy * sensitivity;
				// The 1 to 100 clamp on the square-root scale limits the stored brush size to 0.01
				// through 100, and the liquify intensity to 0.0001 through 1.
				if(size > 100) size = 100;
				else if(size < 1) size = 1;
				if(liquifyMode){
					PainterLib.setLiquifyIntensity((float) Math.pow(size/ 100f, 2));
				}else{
					PainterLib.setBrushSize((float) (Math.pow(size/ 100f, 2)*100));
				}
				requestRender();
				
				Message message = Main.handler.obtainMessage(HandlerTags.SHOW_ZOOM);
				message.obj = Strings.get(R.string.size) + ": "  + (int) (value * 100f) + "%";
				Main.handler.sendMessage(message);
				Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
			}
			public void onUp() {
				// Only onUp sets this flag and sends UPDATE. onCancel just ends the changing-value
				// state and hides the label.
				PainterGraphicsRenderer.saveBrushPreview = true;
				PainterLib.setChangingValue(false);
				requestRender();
				Main.handler.sendEmptyMessage(HandlerTags.HIDE_ZOOM);
				Main.handler.sendEmptyMessage(HandlerTags.UPDATE);

				if(hideInterface && (animator!=null || interfaceContainer.getVisibility()!=View.VISIBLE)){
					showInterface();
				}
			}
			public void onCancel() {
				PainterLib.setChangingValue(false);
				requestRender();
				Main.handler.sendEmptyMessage(HandlerTags.HIDE_ZOOM);
			}
			private Point getStartPoint() {
				startPoint.x = -.1f * Camera.screen_w;
				startPoint.y = .3f * Camera.screen_h;
				return startPoint;
			}
			private Point getMidPoint(){
				midPoint.x = .5f * Camera.screen_w;
				midPoint.y = .2f * Camera.screen_h;
				return midPoint;
			}
			private Point getEndPoint() {
				endPoint.x = 1.1f * Camera.screen_w;
				endPoint.y = .3f * Camera.screen_h;
				return endPoint;
			}
			private Point getScalePivot(){
				return midPoint;
			}
		});
		
		Hand.pinchListener = new Hand.OnPinchListener(){
			public void onPinch() {
				// A pinch reported by Hand animates the camera to fit the crop rectangle,
				// invalidating on each animation frame.
				Camera.reset(PainterLib.getCropLeft(), PainterLib.getCropTop(), PainterLib.getCropRight(), PainterLib.getCropBottom(), false, new ValueAnimator.AnimatorUpdateListener(){
					public void onAnimationUpdate(ValueAnimator animation) {
						Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
					}
				});
			}
		};
		

		setThreeFingerSlideHorizontalListener(new GestureViewController.OnThreeFingerSlideHorizontalListener() {
			private Point startPoint = new Point();
			private Point midPoint = new Point();
			private Point endPoint = new Point();
			public void onDown(float x, float y) {
				startX = x;
				PainterLib.setChangingValue(true);
				requestRender();

				if(hideInterface && (animator!=null || interfaceContainer.getVisibility()!=View.VISIBLE)){
					showInterface();
				}
			}

			@Override
			public void onMove(float x, float y) {
				float dx = (startX - x) / 2;
				startX = x;
				
				float brushOpacity = 0f;
				// opacityControl picks the property to adjust: 0 is opacity, 1 is flow, 2 is
				// softness.
				switch(SimpleUI.opacityControl){
					case 0:
						brushOpacity = PainterLib.getBrushOpacity();
						break;
					case 1:
						brushOpacity = PainterLib.getBrushFlow();
						break;
					case 2:
						brushOpacity = PainterLib.getBrushSoftness();
						break;
				}

				brushOpacity *= 100;
				// Moving right raises the value. Opacity 0.5 becomes 50; a 100 px move right gives
				// dx = -50, and on a screen whose smaller side is 1000 px that adds 50 × 0.4 = 20,
				// giving 70, which is stored as 0.7.
				brushOpacity -= dx * (400f / Math.min(Camera.screen_w, Camera.screen_h));
				// Clamped so the stored value stays between 0.01 and 1.
				if(brushOpacity > 100) brushOpacity = 100;
				else if(brushOpacity < 1) brushOpacity = 1;
				brushOpacity /= 100;

				int label = 0;
				switch(SimpleUI.opacityControl){
					case 0:
						label = R.string.opacity;
						PainterLib.setBrushOpacity(brushOpacity);
						break;
					case 1:
						label = R.string.flow;
						PainterLib.setBrushFlow(brushOpacity);
						break;
					case 2:
						label = R.string.softness;
						PainterLib.setBrushSoftness(brushOpacity);
						break;
				}

				requestRender();
				
				Message message = Main.handler.obtainMessage(HandlerTags.SHOW_ZOOM);
				message.obj = Strings.get(label) + ": "  + (int) (brushOpacity * 100f) + "%";
				Main.handler.sendMessage(message);
				Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
			}

			@Override
			public void onUp() {
				PainterGraphicsRenderer.saveBrushPreview = true;
				PainterLib.setChangingValue(false);
				requestRender();
				Main.handler.sendEmptyMessage(HandlerTags.HIDE_ZOOM);
				Main.handler.sendEmptyMessage(HandlerTags.UPDATE);

				if(hideInterface && (animator!=null || interfaceContainer.getVisibility()!=View.VISIBLE)){
					showInterface();
				}
			}

			@Override
			public void onCancel() {
				PainterLib.setChangingValue(false);
				requestRender();
				Main.handler.sendEmptyMessage(HandlerTags.HIDE_ZOOM);
			}

			private Point getStartPoint() {
				startPoint.x = -.1f * Camera.screen_w;
				startPoint.y = .3f * Camera.screen_h;
				return startPoint;
			}
			private Point getMidPoint(){
				midPoint.x = .5f * Camera.screen_w;
				midPoint.y = .2f * Camera.screen_h;
				return midPoint;
			}
			private Point getEndPoint() {
				endPoint.x = 1.1f * Camera.screen_w;
				endPoint.y = .3f * Camera.screen_h;
				return endPoint;
			}
			private Point getScalePivot(){
				return midPoint;
			}
		});

		setThreeFingerListener(new GestureViewController.OnThreeFingerListener() {
			@Override
			public void onDown(List<Pointer> pointers) {
				// When three fingers land, GuideLines.onUp(null) is called first, before anything
				// else.
				GuideLines.onUp(null);
				if(hideInterface && (animator!=null || interfaceContainer.getVisibility()!=View.VISIBLE)){
					showInterface();
				}
			}

			@Override
			public void onMove(List<Pointer> pointers) {
			}

			@Override
			public void onUp(List<Pointer> pointers, boolean valid) {
				if(hideInterface && (animator!=null || interfaceContainer.getVisibility()!=View.VISIBLE)){
					showInterface();
				}
				
				// Only a gesture the controller reports as valid triggers redo.
				if(valid){
					if (PainterLib.canRedo()) {
						PainterLib.setRedo();
						Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
					}
				}
			}

			@Override
			public void onCancel() {
			}
		});

		setFourFingerListener(new GestureViewController.OnFourFingerListener() {
			@Override
			public void onDown(List<Pointer> pointers) {
				if(hideInterface && (animator!=null || interfaceContainer.getVisibility()!=View.VISIBLE)){
					showInterface();
				}
			}

			@Override
			public void onMove(List<Pointer> pointers) {
			}

			@Override
			public void onUp(List<Pointer> pointers, boolean valid) {
				if(hideInterface && (animator!=null || interfaceContainer.getVisibility()!=View.VISIBLE)){
					showInterface();
				}
				
				// A valid four-finger release is reported to the app as a menu press.
				if(valid){
					Main.handler.sendEmptyMessage(HandlerTags.MENU_PRESSED);
				}
			}

			@Override
			public void onCancel() {
			}
		});
		
		setHoverListener(new GestureViewController.HoverListener() {
			@Override
			public void onEnter(Pointer pointer) {
				// The copy goes to the GL thread. The original pointer is transformed in place
				// further down for the brush cursor, and that does not affect the copy.
				final Pointer fp = pointer.copy();
				queueEvent(new Runnable() {
					public void run() {
						boolean refresh = false;
						// Guides or perspective need hover positions in canvas coordinates. If the
						// tool condition below also holds, hover is sent a second time.
						if (PainterLib.getGuideType() != PainterLib.GUIDE_NONE ||
								PainterLib.getPerspectiveType() != 0) {
							Pointer pointer = fp.copy();
							pointer.transform(Camera.getReverseMatrix());
							PainterLib.hover(pointer.x, pointer.y);
							refresh = true;
						}
						int toolType = PainterLib.getToolType();
						if(toolType == PainterLib.TOOL_LIQUIFY ||
								(toolType == PainterLib.TOOL_PAINT && (
										PainterLib.isErasing() || PainterLib.getBrushDrawCursor()
						))){
							Pointer pointer = fp.copy();
							pointer.transform(Camera.getReverseMatrix());
							PainterLib.hover(pointer.x, pointer.y);
							refresh = true;
						}
						if(refresh){
							requestRender();
						}
					}
				});
				if(PainterLib.getBrushDrawCursor()){
					pointer.transform(Camera.getReverseMatrix());
					// true on enter and false on move; this flag is the only difference between
					// the two cursor updates.
					PainterLib.setBrushCursorPosition(pointer.x, pointer.y, true);
				}
				requestRender();
			}
			@Override
			public void onMove(Pointer pointer) {
				final Pointer fp = pointer.copy();
				queueEvent(new Runnable() {
					public void run() {
						boolean refresh = false;
						if (PainterLib.getGuideType() != PainterLib.GUIDE_NONE ||
								PainterLib.getPerspectiveType() != 0) {
							Pointer pointer = fp.copy();
							pointer.transform(Camera.getReverseMatrix());
							PainterLib.hover(pointer.x, pointer.y);
							refresh = true;
						}
						int toolType = PainterLib.getToolType();
						if(toolType == PainterLib.TOOL_LIQUIFY ||
								(toolType == PainterLib.TOOL_PAINT && (
										PainterLib.isErasing() || PainterLib.getBrushDrawCursor()
						))){
							Pointer pointer = fp.copy();
							pointer.transform(Camera.getReverseMatrix());
							PainterLib.hover(pointer.x, pointer.y);
							refresh = true;
						}
						if(refresh){
							requestRender();
						}
					}
				});
				if(PainterLib.getBrushDrawCursor()){
					pointer.transform(Camera.getReverseMatrix());
					PainterLib.setBrushCursorPosition(pointer.x, pointer.y, false);
				}
				requestRender();
			}
			@Override
			public void onExit() {
				queueEvent(new Runnable() {
					public void run() {
						boolean refresh = false;
						if (PainterLib.getGuideType() != PainterLib.GUIDE_NONE ||
								PainterLib.getPerspectiveType() != 0) {
							// Leaving hover range cancels the engine state under the same
							// conditions that made onEnter and onMove send hover positions.
							PainterLib.cancel();
							refresh = true;
						}
						int toolType = PainterLib.getToolType();
						if(toolType == PainterLib.TOOL_LIQUIFY ||
								(toolType == PainterLib.TOOL_PAINT && (
										PainterLib.isErasing() || PainterLib.getBrushDrawCursor()
						))){
							PainterLib.cancel();
							refresh = true;
						}
						if(refresh){
							requestRender();
						}
					}
				});
				requestRender();
			}
		});
		

		setOnDoubleTapListener(new GestureViewController.OnDoubleTapListener() {
			public boolean doubleTap(MotionEvent event) {
				// PainterLib.doubleTap gets the first chance to use the tap, in canvas
				// coordinates. Returning true consumes the event.
				Point point = new Point(event.getX(), event.getY());
				point.transform(Camera.getReverseMatrix());
				boolean result = PainterLib.doubleTap(point.x, point.y);
				if(result) return true;
				
				switch(doubleTapMode){
					default:
					case 0:
						return false;
					case 1:
						cancel();
						Camera.reset(PainterLib.getCropLeft(), PainterLib.getCropTop(), PainterLib.getCropRight(), PainterLib.getCropBottom(), false, new ValueAnimator.AnimatorUpdateListener(){
							public void onAnimationUpdate(ValueAnimator animation) {
								Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
							}
						});
						return true;
					case 2:
						cancel();
						// The flip pivots on the tap's screen position, not the canvas position
						// computed above.
						Camera.flip(event.getX(), event.getY(), true, new ValueAnimator.AnimatorUpdateListener(){
							public void onAnimationUpdate(ValueAnimator animation) {
								Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
								Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
							}
						});
						Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
						return true;
				}
			}
		});

		setOnLongpressListener(new GestureViewController.OnLongpressListener() {
			public void longpress(MotionEvent event) {
				Point point = new Point(event.getX(), event.getY());
				point.transform(Camera.getReverseMatrix());
				// Copied from longPressMode. Of the modes, only 3, the flip, does anything on a
				// plain long press.
				final int doubleTapMode = longPressMode;
				if(doubleTapMode==0) return;
				
				switch(doubleTapMode){
					case 1:
						break;
					case 2:
						break;
					case 3:
						cancel();
						Camera.flip(event.getX(), event.getY(), true, new ValueAnimator.AnimatorUpdateListener(){
							public void onAnimationUpdate(ValueAnimator animation) {
								Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
								Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
							}
						});
						Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
						break;
					case 4:
						break;
				}
			}
		});
		
		setOnLongpressMoveListener(new GestureViewController.OnLongpressMoveListener(){
			public boolean onDown(Pointer pointer) {
				// Only fingers can start a long-press drag. Returning true claims the pointer so
				// that onMove and onUp follow.
				if(!pointer.isFinger()) return false;
				final int doubleTapMode = longPressMode;
				if(doubleTapMode==0) return false;
				Point point = new Point(pointer.x, pointer.y);
				point.transform(Camera.getReverseMatrix());
				
				switch(doubleTapMode){
					case 1:
						// Mode 1 turns the eyedropper on and then starts an ordinary stroke, so
						// onMove and onUp can feed move and up.
						PainterLib.setEyedropper(true);
						down(pointer);
						return true;
					case 2:
						cancel();
						// Saves the view from before the reset. Each animation frame records the
						// current matrix, so prevNewResetMatrix holds the reset view once the
						// animation finishes.
						prevOldResetMatrix.set(Camera.getMatrix());
						Camera.reset(PainterLib.getCropLeft(), PainterLib.getCropTop(), PainterLib.getCropRight(), PainterLib.getCropBottom(), false, new ValueAnimator.AnimatorUpdateListener(){
							public void onAnimationUpdate(ValueAnimator animation) {
								prevNewResetMatrix.set(Camera.getMatrix());
								Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
							}
						});
						return true;
					case 3:
						return false;
					case 4:
						break;
				}
				return false;
			}
			public void onMove(Pointer pointer) {
				switch(longPressMode){
					case 1:
						move(pointer);
				}
			}
			public void onUp(Pointer pointer) {
				switch(longPressMode){
					case 1:
						up(pointer);
						PainterColorPickerDialog.updateFloatingWheel();
						break;
					case 2:
						// An alias of prevNewResetMatrix, so its reset further down has to come
						// after the four corner transforms that read it.
						Matrix camera = prevNewResetMatrix;
						int cropW = PainterLib.getImageWidth();
						int cropH = PainterLib.getImageHeight();
						// The image corners, for example (0,0) and (w,h). They are projected
						// through both the reset view and the saved view, and Camera.animate then
						// moves the view from the reset position back to where it was before the
						// long press.
						Point p1 = new Point(0, 0);
						Point p2 = new Point(cropW, 0);
						Point p3 = new Point(cropW, cropH);
						Point p4 = new Point(0, cropH);
						
						Point p1c = p1.copy();
						Point p2c = p2.copy();
						Point p3c = p3.copy();
						Point p4c = p4.copy();
						
						p1.transform(camera);
						p2.transform(camera);
						p3.transform(camera);
						p4.transform(camera);
						
						prevNewResetMatrix.reset();
						Matrix reset = prevOldResetMatrix;
						p1c.transform(reset);
						p2c.transform(reset);
						p3c.transform(reset);
						p4c.transform(reset);
						
						Camera.animate(new float[]{ p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y},
								new float[]{ p1c.x, p1c.y, p2c.x, p2c.y, p3c.x, p3c.y, p4c.x, p4c.y},
								new ValueAnimator.AnimatorUpdateListener() {
									@Override
									public void onAnimationUpdate(ValueAnimator valueAnimator) {
										Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
									}
								});
						
						break;
				}
			}
		});
		
	}

	/**
	 * Static, so every instance shares them. Only long-press mode 2 writes and reads them.
	 */
	private static Matrix prevOldResetMatrix = new Matrix();
	private static Matrix prevNewResetMatrix = new Matrix();
	
	public void handleStylusButton(int function){
		switch(function){
			default:
			case 0:
				break;
			case 1:
				PainterLib.setBlend(!PainterLib.isBlending());
				Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
				break;
			case 2:
				Main.handler.sendEmptyMessage(HandlerTags.MENU_PRESSED);
				break;
			case 3:
				// Code 3 redoes if it can and otherwise undoes. After a stroke, the first click
				// undoes it and the second click redoes it.
				if(PainterLib.canRedo()){
					PainterLib.setRedo();
				}
				else if(PainterLib.canUndo()){
					PainterLib.setUndo();
				}
				break;
			case 4:
				PainterLib.setErase(!PainterLib.isErasing());
				
				Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
				Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
				break;
			case 5:
				PainterLib.setEyedropper(true);

				Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
				Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
				break;
		}
	}
	
	public void down(Pointer pointer) {
		// A new down cancels any pending suppression that trackAfterDismissingPopup had set.
		trackingAfterDismissingPopup = false;

		PlaybackManager.needsFrame = true;
		
		final Pointer p = pointer.copy();
		// In mode 2, single-buffer preparation happens on the calling thread, before the stroke is
		// queued.
		if (PainterZeroLatency.mode == 2) {
			PainterLib.prepareSingleBufferMode();
		}
		queueEvent(new Runnable() {
			public void run() {

				// Ends any slider state that a three-finger slide may have left on.
				PainterLib.setChangingValue(false);

				// Screen coordinates kept for panning and downX/downY, because p is transformed
				// into canvas coordinates in place.
				float saveX = p.x;
				float saveY = p.y;

				p.transform(Camera.getReverseMatrix());

				isStylus = p.isStylus();

				// A new stroke resets the predictor and seeds it with this first canvas point.
				if (PainterLib.getPreviewSegmentsStyle() >= PainterLib.PREVIEW_PREDICTED_SEGMENTS) {
					InkPredictor predictor = PainterZeroLatency.getPredictor();
					predictor.reset();
					List<InkPoint> points = new ArrayList<InkPoint>(1);
					points.add(new InkPoint(p.eventTime, p.x, p.y, p.pressure, null));
					predictor.addPoints(points);
				}

				if (p.isStylus()) {
					// A stroke only starts on a visible layer or while masking. Stylus strokes
					// carry tilt and orientation; finger strokes pass 0 for both and true as the
					// last argument.
					if (PainterLib.getLayerVisibility() || PainterLib.isMasking()) {
						float angle = getTiltAngleFromPointer(p);
						float orientation = getTiltOrientationFromPointer(p);
						PainterLib.down(p.x, p.y, getPressure(p, true), angle, orientation, p.eventTime, false);
					}
				} else {
					// In finger-eyedropper mode, the current colour is saved so that cancel can
					// restore it.
					if (PainterLib.getToolType() == PainterLib.TOOL_PAINT && PainterLib.getFingerMode() == PainterLib.FINGER_EYEDROPPER) {
						downColor = PainterLib.getColor();
						PainterLib.setEyedropper(true);
					}

					// In FINGER_MOVE mode the finger only sets the pan anchor and starts no
					// stroke.
					if (PainterLib.getFingerMode() == PainterLib.FINGER_MOVE) {
						startX = saveX;
						startY = saveY;
					} else {
						if (PainterLib.getLayerVisibility() || PainterLib.isMasking()) {
							PainterLib.down(p.x, p.y, getPressure(p, true), 0, 0, p.eventTime, true);
						}
					}

				}

				downX = saveX;
				downY = saveY;

			}
		});

		// Gives the renderer the newest raw point for predicted preview segments.
		if (PainterLib.getPreviewSegmentsStyle() >= PainterLib.PREVIEW_PREDICTED_SEGMENTS) {
			renderer.lastPoint = new InkPoint(p.eventTime, p.x, p.y, p.pressure, null);
		}

		if(PainterLib.getBrushDrawCursor()) {
			// Transforms the caller's Pointer in place, so callers see canvas coordinates after
			// down returns.
			pointer.transform(Camera.getReverseMatrix());
			PainterLib.setBrushCursorPosition(pointer.x, pointer.y, true);
		}

		requestRender();

		// The interface only fades out while single-buffer mode is in use. This check tests for
		// GONE, where the others test for VISIBLE.
		if(hideInterface && PainterLib.useSingleBufferMode() && (animator!=null || interfaceContainer.getVisibility()!=View.GONE)){
			hideInterface();
		}
	}

	private void move(Pointer pointer) {
		if (trackingAfterDismissingPopup) {
			// The first move after trackAfterDismissingPopup becomes the anchor. Later moves
			// within dp10 of it are dropped. With dp10 = 20, a move 15 px away is ignored, and one
			// 25 px away clears the flag and is processed.
			if (startTracking) {
				startTracking = false;
				trackingStartX = pointer.x;
				trackingStartY = pointer.y;
			}
			if (UsefulMethods.dist(trackingStartX, trackingStartY, pointer.x, pointer.y) > dp10) {
				trackingAfterDismissingPopup = false;
			} else {
				return;
			}
		}

		PlaybackManager.needsFrame = true;
		
		final Pointer p = pointer.copy();
		queueEvent(new Runnable() {
			public void run() {

				Matrix revCameraMatrix = Camera.getReverseMatrix();
				// Screen position kept for FINGER_MOVE panning, which works in screen space.
				float tempX = p.x;
				float tempY = p.y;
				p.transform(revCameraMatrix);

				// Each move adds one canvas point to the predictor that down reset.
				if (PainterLib.getPreviewSegmentsStyle() >= PainterLib.PREVIEW_PREDICTED_SEGMENTS) {
					List<InkPoint> points = new ArrayList<InkPoint>(1);
					points.add(new InkPoint(p.eventTime, p.x, p.y, p.pressure, null));
					PainterZeroLatency.getPredictor().addPoints(points);
				}

				if (p.isStylus()) {
					if (PainterLib.getLayerVisibility() || PainterLib.isMasking()) {
						float angle = getTiltAngleFromPointer(p);
						float orientation = getTiltOrientationFromPointer(p);
						PainterLib.move(p.x, p.y, getPressure(p, true), angle, orientation, p.eventTime, false);
					} else {
						// On a hidden layer, the stroke is not drawn and a zoom label reports that
						// the layer is not visible. up's HIDE_ZOOM removes the label.
						Message message = Main.handler.obtainMessage(HandlerTags.SHOW_ZOOM);
						message.obj = Strings.get(R.string.layer_not_visible);
						Main.handler.sendMessage(message);
					}
				} else {
					if (PainterLib.getFingerMode() == PainterLib.FINGER_MOVE) {
						// Pans by the screen delta since the last move. startX = 100 and tempX =
						// 130 shift the camera by 30 px. While Hand.lock is set, both the pan and
						// the anchor update are skipped.
						if (Hand.lock == false) {
							Matrix mNav = new Matrix();
							mNav.setTranslate(tempX - startX, tempY - startY);

							Camera.matrix.postConcat(mNav);
							startX = tempX;
							startY = tempY;
						}
					} else {
						if (PainterLib.getLayerVisibility() || PainterLib.isMasking()) {
							PainterLib.move(p.x, p.y, getPressure(p, true), 0, 0, p.eventTime, true);
						} else {
							Message message = Main.handler.obtainMessage(HandlerTags.SHOW_ZOOM);
							message.obj = Strings.get(R.string.layer_not_visible);
							Main.handler.sendMessage(message);
						}
					}
				}

				prevX = p.x;
				prevY = p.y;

			}
		});

		if (PainterLib.getPreviewSegmentsStyle() >= PainterLib.PREVIEW_PREDICTED_SEGMENTS) {
			// Uses the caller's untransformed screen point, taken before the cursor transform
			// below.
			renderer.lastPoint = new InkPoint(pointer.eventTime, pointer.x, pointer.y, pointer.pressure, null);
		}

		if(PainterLib.getBrushDrawCursor()) {
			pointer.transform(Camera.getReverseMatrix());
			PainterLib.setBrushCursorPosition(pointer.x, pointer.y, false);
		}

		requestRender();
	}

	private void up(Pointer pointer) {
		if (trackingAfterDismissingPopup) {
			// Swallows the release of a suppressed gesture without ending anything in the engine.
			trackingAfterDismissingPopup = false;
			return;
		}

		PlaybackManager.needsFrame = true;
		
		final Pointer p = pointer.copy();
		queueEvent(new Runnable() {
			public void run() {

				float saveX = p.x;
				float saveY = p.y;

				p.transform(Camera.getReverseMatrix());

				if (p.isStylus()) {
					if (PainterLib.getLayerVisibility() || PainterLib.isMasking()) {
						float angle = getTiltAngleFromPointer(p);
						float orientation = getTiltOrientationFromPointer(p);
						PainterLib.up(p.x, p.y, getPressure(p, true), angle, orientation, p.eventTime, false);
					}
				} else {
					if (PainterLib.getLayerVisibility() || PainterLib.isMasking()) {

						// For the paint tool, FINGER_MOVE never started a stroke in down, so no up
						// is sent. Other tools always receive up.
						if (PainterLib.getToolType() == PainterLib.TOOL_PAINT) {
							if(PainterLib.getFingerMode() != PainterLib.FINGER_MOVE){
								PainterLib.up(p.x, p.y, getPressure(p, true), 0, 0, p.eventTime, true);
							}
						} else {
							PainterLib.up(p.x, p.y, getPressure(p, true), 0, 0, p.eventTime, true);
						}
					}
				}

				// Marks the renderer for an update once the stroke has ended, and the HIDE_ZOOM
				// below clears any layer-not-visible label.
				renderer.needsUpdate = true;
				Main.handler.sendEmptyMessage(HandlerTags.HIDE_ZOOM);
				Main.handler.sendEmptyMessage(HandlerTags.UPDATE);

			}
		});

		if (PainterLib.getPreviewSegmentsStyle() >= PainterLib.PREVIEW_PREDICTED_SEGMENTS) {
			// Clearing lastPoint ends predicted preview drawing for this stroke.
			renderer.lastPoint = null;
		}

		requestRender();

		if(hideInterface && (animator!=null || interfaceContainer.getVisibility()!=View.VISIBLE)){
			showInterface();
		}
	}

	private float getPressure(Pointer pointer, boolean stylus) {
		if(pointer.isStylus()){
			// Writes the cooked pressure back into the pointer, so the value passed to PainterLib
			// and the pointer's field agree.
			pointer.pressure = stylusCooker.getAdjustedPressure(pointer.pressure);
		}else{
			pointer.pressure = fingerCooker.getAdjustedPressure(pointer.pressure);
		}
		if(stylus){
			pressure = pointer.pressure;
		}else{
			// Exponential smoothing with weight 0.25. A previous value of 0.4 and a new one of 0.8
			// give 0.5.
			pressure += (pointer.pressure - pressure) * 0.25f;
		}
		return pressure;
	}

	private void cancel() {
		// A suppressed gesture is only released; the engine gets no cancel.
		if (trackingAfterDismissingPopup) {
			trackingAfterDismissingPopup = false;
			return;
		}

		queueEvent(new Runnable() {
			public void run() {
				if (!isStylus) {
					// Unpacks the RGB bytes of the colour saved in down and ignores alpha.
					// 0x336699 gives a red of 0x33 = 51, which becomes 0.2.
					int red = (downColor >> 16) & 0xFF;
					int green = (downColor >> 8) & 0xFF;
					int blue = (downColor) & 0xFF;
					// Ends a finger eyedropper session by returning to the previous tool and the
					// colour from before the down.
					if (PainterLib.getToolType() == PainterLib.TOOL_PAINT && PainterLib.getFingerMode() == PainterLib.FINGER_EYEDROPPER) {
						PainterLib.setTool(PainterLib.getPreviousToolType());
						PainterLib.setColor(red / 255.0f, green / 255.0f, blue / 255.0f);
						PainterColorPickerDialog.updateFloatingWheel();
					}
				}
				PainterLib.cancel();
				renderer.needsUpdate = true;
				Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
			}
		});

		// Stops predicted segments immediately, without waiting for the GL thread.
		renderer.lastPoint = null;
		
		if(hideInterface && (animator!=null || interfaceContainer.getVisibility()!=View.VISIBLE)){
			showInterface();
		}
	}

	/**
	 * The fade currently running, or null. Each fade clears it when it ends, and each new fade
	 * replaces it.
	 */
	private ValueAnimator animator;
	
	private boolean hideInterface;
	
	private void showInterface(){
		if(animator!=null){
			animator.cancel();
			animator = null;
		}
		// Fades from the container's current alpha up to 1 over 200 ms, so an interrupted fade-out
		// continues from where it stopped.
		final ValueAnimator anim = ValueAnimator.ofObject(new FloatEvaluator(), interfaceContainer.getAlpha(), 1);
		anim.setDuration(200);
		anim.setInterpolator(new DecelerateInterpolator(1));
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			public void onAnimationUpdate(ValueAnimator a) {
				// Animator.cancel also calls onAnimationEnd, so a cut-short hide still posts GONE.
				// Re-posting VISIBLE on each frame undoes that.
				if(interfaceContainer.getVisibility() != View.VISIBLE){
					interfaceContainer.post(new Runnable(){
						public void run() {
							interfaceContainer.setVisibility(View.VISIBLE);
						}
					});
				}
				float v = (Float) a.getAnimatedValue();
				interfaceContainer.setAlpha(v);
			}
		});
		anim.addListener(new Animator.AnimatorListener(){
			public void onAnimationCancel(Animator animation) {
			}
			public void onAnimationEnd(Animator a) {
				animator = null;
			}
			public void onAnimationRepeat(Animator animation) {
			}
			public void onAnimationStart(Animator animation) {
			}
		});
	
		// Started on the container's thread. Any animator that became current between scheduling
		// and running is cancelled first, so two fades do not fight over alpha.
		interfaceContainer.post(new Runnable(){
			public void run() {
				interfaceContainer.setVisibility(View.VISIBLE);
				
				final ValueAnimator a = animator;
				if(a!=null){
					interfaceContainer.post(new Runnable(){
						public void run() {
							a.cancel();
						}
					});
					animator = null;
				}
				
				anim.start();
				animator = anim;
			}
		});
	}
	
	private void hideInterface(){
		if(animator!=null){
			animator.cancel();
			animator = null;
		}
		// The same 200 ms fade down to 0. The container becomes GONE only after the fade ends.
		final ValueAnimator anim = ValueAnimator.ofObject(new FloatEvaluator(), interfaceContainer.getAlpha(), 0);
		anim.setDuration(200);
		anim.setInterpolator(new DecelerateInterpolator(1));
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			public void onAnimationUpdate(ValueAnimator a) {
				float v = (Float) a.getAnimatedValue();
				interfaceContainer.setAlpha(v);
			}
		});
		anim.addListener(new Animator.AnimatorListener(){
			public void onAnimationCancel(Animator animation) {
			}
			public void onAnimationEnd(Animator a) {
				animator = null;
				interfaceContainer.post(new Runnable(){
					public void run() {
						interfaceContainer.setVisibility(View.GONE);
					}
				});
			}
			public void onAnimationRepeat(Animator animation) {
			}
			public void onAnimationStart(Animator animation) {
			}
		});
	
		interfaceContainer.post(new Runnable(){
			public void run() {
				anim.start();
				animator = anim;
			}
		});
	}
	
	// stylus orientation relative to the canvas, accounting for camera rotation, flip and screen rotation
	private float getTiltOrientationFromPointer(Pointer pointer) {
		// A rotation of 0, a camera rotation of 90°, no flip and a screen rotation of 0 give π/2 −
		// π/2 = 0. A flip mirrors the sign before the camera rotation is removed.
		float ret = (float) (pointer.rotation + 0.5 * Math.PI);
		float cameraRotation = Camera.getRotation();
		float adjusted;
		if (Camera.isFlipped()) {
			adjusted = (float) (-ret - Math.toRadians(cameraRotation));
		} else {
			adjusted = (float) (ret - Math.toRadians(cameraRotation));
		}
		// screenRotation counts quarter turns, so 1 subtracts π/2.
		return (float) (adjusted - screenRotation * Math.PI / 2);
	}

	// tilt normalized against 72 degrees, clamped to 1
	private float getTiltAngleFromPointer(Pointer pointer) {
		// A tilt of 0.628 rad (36°) gives 0.5, and anything at or above 1.257 rad gives 1. abs
		// makes the sign of the tilt irrelevant.
		float ret = (float) Math.abs(pointer.tilt / (Math.PI * .4f));
		if (ret > 1) {
			ret = 1;
		}
		return ret;
	}

	@Override
	public void requestRender() {
		// GLSurfaceView only needs a request in WHEN_DIRTY mode, because continuous mode draws
		// every frame anyway. renderer.startAnimation is called in both modes.
		if (renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
			super.requestRender();
		}

		renderer.startAnimation();
	}

	/**
	 * Like requestRender, but without calling renderer.startAnimation.
	 */
	public void requestRenderFromSuper() {
		if (renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
			super.requestRender();
		}
	}

	@Override
	public void setRenderMode(int mode) {
		// Skips redundant mode changes and keeps renderMode in step with the mode actually set.
		if (this.renderMode != mode) {
			this.renderMode = mode;
			super.setRenderMode(mode);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(final MotionEvent e) {
		// On API 21 and above, when ChromebookUtils reports a match, each touch gesture asks for
		// unbuffered dispatch from its ACTION_DOWN, so its events arrive without being batched to
		// the display frame.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& e.getAction() == MotionEvent.ACTION_DOWN
				&& ChromebookUtils.isChromebook(getContext())) {
			requestUnbufferedDispatch(e);
		}
		// The overlay draws ink straight away for paint strokes, but not while the eyedropper is
		// active.
		if (PainterLib.getToolType() == PainterLib.TOOL_PAINT && !PainterLib.isEyedropper()) {
			final InkOverlayView overlayView = PainterZeroLatency.getOverlayView();
			if (overlayView != null) {
				// A fresh token goes to the overlay with this event. Once the GL thread runs the
				// queued task, the same token is stored in renderer.lastRenderedEvent.
				final Object e2 = new Object();
				queueEvent(new Runnable() {
					public void run() {
						renderer.lastRenderedEvent = e2;
					}
				});
				overlayView.drawInkForEvent(e, e2);
				// On release, the overlay ink is cleared asynchronously and the view invalidated.
				if (e.getAction() == MotionEvent.ACTION_UP) {
					overlayView.asyncClear();
					invalidate();
				}
			}
		}
		return super.onTouchEvent(e);
	}

	public void setScreenRotation(int rot) {
		// Counted in quarter turns by getTiltOrientationFromPointer.
		screenRotation = rot;
	}

	public void trackAfterDismissingPopup() {
		// Arms the suppression in move, up and cancel until the pointer travels dp10 or a new down
		// arrives.
		trackingAfterDismissingPopup = true;
		startTracking = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		super.surfaceChanged(holder, format, w, h);
	}

	private float screenRotation;
	private boolean mHasRotationSupport;
	
	private View interfaceContainer;
	/**
	 * Must be set before any gesture reaches the hideInterface-gated branches, because those read
	 * the container's visibility and alpha.
	 */
	public void setInterfaceContainer(View view){
		interfaceContainer = view;
	}

	@SuppressWarnings("unused")
	private class SingleBufferWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {

		@Override
		public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
			// Asks EGL for a single-buffered window surface. The attribute list ends with
			// EGL_NONE.
			int[] surfaceAttributes = new int[]{EGL10.EGL_RENDER_BUFFER, EGL10.EGL_SINGLE_BUFFER, EGL10.EGL_NONE};
			return egl.eglCreateWindowSurface(display, config, nativeWindow, surfaceAttributes);
		}

		@Override
		public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
			egl.eglDestroySurface(display, surface);
		}
	}

	/**
	 * chooseConfig runs on the GL thread, so the PainterZeroLatency mode changes are posted to the
	 * view's UI thread.
	 */
	private class MutableRenderBufferConfigChooser implements GLSurfaceView.EGLConfigChooser {

		private Context mContext;

		public MutableRenderBufferConfigChooser(Context context) {
			mContext = context;
		}

		private boolean usingFallbackConfig = false;

		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			EGLConfig eglConfig = null;
			// Mode 2 follows when the mutable-buffer spec matches. Otherwise the fallback spec is
			// used and mode 1 is posted. If neither spec matches, the call throws.
			if (ZeroLatencyCompat.hasZeroLatencySupport(mContext)) {
				eglConfig = tryChooseMutableBufferConfig(egl, display);
				if (eglConfig != null) {
					Log.d("EGLConfig", "Mutable Render Buffer Config chosen.");
					post(new Runnable() {
						public void run() {
							PainterZeroLatency.setMode(2);
						}
					});
				}
			}
			if (eglConfig == null) {
				Log.d("EGLConfig", "Fallback Config chosen.");
				eglConfig = fallbackConfigChooser(egl, display);
				usingFallbackConfig = true;
				post(new Runnable() {
					public void run() {
						PainterZeroLatency.setMode(1);
					}
				});
			}
			Debugger.print("usingFallbackConfig = " + usingFallbackConfig);
			if (eglConfig == null) {
				throw new IllegalArgumentException("eglChooseConfig failed");
			}
			return eglConfig;
		}

		public EGLConfig tryChooseMutableBufferConfig(EGL10 egl, EGLDisplay display) {
			// Identical to the fallback spec apart from the extra EGL_SURFACE_TYPE entry, which is
			// the only thing that makes it stricter.
			int[] spec = new int[]{
					EGL10.EGL_BUFFER_SIZE, 24,
					EGL10.EGL_RED_SIZE, 8,
					EGL10.EGL_GREEN_SIZE, 8,
					EGL10.EGL_BLUE_SIZE, 8,
					EGL10.EGL_ALPHA_SIZE, 0,
					EGL10.EGL_DEPTH_SIZE, 0,
					EGL10.EGL_STENCIL_SIZE, (usesStencil ? 8 : 0),
					EGL10.EGL_RENDERABLE_TYPE, 4,
					EGL10.EGL_SURFACE_TYPE, 4100,
					EGL10.EGL_NONE
			};
			EGLConfig config = chooseConfigBySpec(egl, display, spec);
			return config;
		}

		public EGLConfig fallbackConfigChooser(EGL10 egl, EGLDisplay display) {
			int[] spec = new int[]{
					EGL10.EGL_BUFFER_SIZE, 24,
					EGL10.EGL_RED_SIZE, 8,
					EGL10.EGL_GREEN_SIZE, 8,
					EGL10.EGL_BLUE_SIZE, 8,
					EGL10.EGL_ALPHA_SIZE, 0,
					EGL10.EGL_DEPTH_SIZE, 0,
					EGL10.EGL_STENCIL_SIZE, (usesStencil ? 8 : 0),
					EGL10.EGL_RENDERABLE_TYPE, 4,
					EGL10.EGL_NONE
			};
			EGLConfig config = chooseConfigBySpec(egl, display, spec);
			return config;
		}

		public EGLConfig chooseConfigBySpec(EGL10 egl, EGLDisplay display, int[] configSpec) {
			int[] values = new int[1];
			// First pass with a null array only counts the matching configs. A failed call or a
			// count of zero returns null, so the caller can fall back.
			boolean result = egl.eglChooseConfig(display, configSpec, null, 0, values);
			if (!result) {
				return null;
			}
			int count = values[0];
			if (count <= 0) {
				return null;
			}
			EGLConfig[] configs = new EGLConfig[count];
			// Second pass fills an array of exactly that size. A failure here throws instead of
			// returning null.
			result = egl.eglChooseConfig(display, configSpec, configs, count, values);
			if (!result) {
				throw new IllegalArgumentException("eglChooseConfig#2 failed");
			}
			// Takes EGL's first match for this spec.
			EGLConfig config = configs[0];
			return config;
		}

	}

}
