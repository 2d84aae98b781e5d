/*
 * Puts the whole app under Robolectric and advances it the way a device would. start clears state
 * that persists between tests, signs the package, installs the login service and answers the
 * storage request, then keeps every started activity in activities in start order. run, until and
 * stroke move time one frame at a time. Each frame waits for the AsyncTask pool, runs the
 * main-looper tasks due in that frame and draws every window, so view animations progress.
 * windows, find, screenshot and describe all read the screen from WindowManagerGlobal's list of
 * root views, where windows added later lie on top.
 */
package com.dalvetec.painter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.painter.activities.ActivityStartup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program as a person meets it: ActivityStartup with storage permission granted or refused,
 * the permission request answered as the user would, then each activity it starts, with the main
 * looper, the background tasks and the stand-in GL thread running. Shared by StartProgram and the
 * tests.
 */
public class Program {

	/** A tablet in landscape: the tool bar fits across the top. */
	public static final String SCREEN = "w960dp-h600dp-land-mdpi";

	/**
	 * The two storage permissions are granted or denied together, and the answer sent back covers
	 * every permission the request named.
	 */
	private static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/** The activities in the order they were started, the last one on top. */
	public final List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Offscreen bitmap that display draws every decor into. It is reallocated only when a decor's
	 * size differs from it, and its pixels are never read.
	 */
	private Bitmap frame;
	/**
	 * Upper bound on looper tasks per loop call. With a cap of 200, a task that reposts itself at
	 * once still lets the clock advance.
	 */
	private static final int TASKS_A_FRAME = 200;

	public static Program start(boolean granted) throws Exception {
		// the program's servers: its connections go to the stand-in server on 127.0.0.1 (started
		// once), never out to the network; each start meets them with no accounts or uploads
		StandInServer.clear();
		// each start has its own storage folder: the FileProvider's roots, kept by the support
		// library in a static cache the sandbox keeps between tests, are read again
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		// view animations advance only in display()'s draws, as on a device; Robolectric's own
		// runner steps them outside a draw and clears them, so a view removed at its animation's
		// end stays among its parent's disappearing children and is drawn over everything
		ShadowView.setUseRealViewAnimations(true);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// the app as a device installs its build: signed with the build's (debug) certificate
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		// debug.cer is read from the test resources beside this class, and its bytes become the
		// package's only signature.
		info.signatures = new Signature[] { new Signature(Files.readAllBytes(Paths.get(Program.class.getResource("debug.cer").toURI()))) };
		// the PENUP app's login service, which PENUP sharing binds to sign in
		PenupLoginService.install();
		if(granted) app.grantPermissions(STORAGE);
		else app.denyPermissions(STORAGE);
		Program program = new Program();
		// ActivityStartup becomes activities[0], and follow immediately adds whatever it started
		// during setup.
		program.follow(Robolectric.buildActivity(ActivityStartup.class).setup().get());
		// A request exists only when the startup activity asked for permissions. In that case
		// every permission it named gets the same granted or denied answer.
		ShadowActivity.PermissionsRequest request = shadowOf(program.activities.get(0)).getLastRequestedPermission();
		if(request != null) {
			int[] results = new int[request.requestedPermissions.length];
			for(int i = 0; i < results.length; i++) results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
			program.activities.get(0).onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
			// Answering the request can make the startup activity start the next one, so it is
			// followed again.
			program.follow(program.activities.get(0));
		}
		// the splash goes once the interface is bound and the renderer has drawn
		program.until(() -> {
			View splash = program.top().findViewById(R.id.splash_screen);
			return splash == null || splash.getVisibility() != View.VISIBLE;
		});
		// After the splash hides, time runs and the top activity is followed once more to collect
		// activities started late, followed by another run to let them settle.
		program.run(1500);
		program.follow(program.top());
		program.run(500);
		return program;
	}

	/**
	 * Builds each of the app's activities that from started, and what those start in turn; the
	 * system's own screens (the permission request) are left to the system.
	 */
	public void follow(Activity from) {
		// from is added only once. The loop then reads intents from whichever activity is last in
		// the list, so each newly built activity's own starts are collected too. Intents without a
		// component, such as the system's permission screen, are consumed and dropped.
		if(!activities.contains(from)) activities.add(from);
		Intent next;
		while((next = shadowOf(activities.get(activities.size() - 1)).getNextStartedActivity()) != null) {
			if(next.getComponent() != null) activities.add(startActivity(next));
		}
	}

	@SuppressWarnings("unchecked")
	private Activity startActivity(Intent intent) {
		try {
			// The activity class is loaded by the name in the intent, and setup takes it through
			// create, start and resume with that intent.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch(ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Follows the activities started since the last look, lets them run; the one on top. */
	public Activity followStarted() {
		// The short run lets the activity issue its start intent before follow looks; the longer
		// one lets the new activity settle.
		run(100);
		follow(top());
		run(500);
		return top();
	}

	public Activity top() {
		// Throws if no activity has been followed yet.
		return activities.get(activities.size() - 1);
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T get(Class<T> type) {
		// Returns the first match in start order, so an earlier instance of a class wins over a
		// later one.
		for(Activity a : activities) if(type.isInstance(a)) return (T) a;
		return null;
	}

	/**
	 * Lets millis of the looper's clock pass in frames; between frames the background tasks
	 * (autosave, previews, thumbnails, the interface inflation) finish their work.
	 */
	public void run(long millis) {
		// millis is rounded up to whole frames: any value from 1 up to one frame length gives one
		// frame, and 0 gives none.
		for(long t = 0; t < millis; t += ShadowGLSurfaceView.FRAME_MILLIS) {
			waitForTasks();
			loop(ShadowGLSurfaceView.FRAME_MILLIS);
			display();
		}
		// One last settle without moving the clock runs the tasks that the final frame made due.
		waitForTasks();
		loop(0);
	}

	/**
	 * Runs the main looper's tasks due in the next millis, then moves its clock there. A task that
	 * posts itself again at once (an animation stepping by the clock, as the drag-sort list's drop)
	 * runs at most TASKS_A_FRAME times and goes on after the clock moved, as time passes between
	 * looper passes on a device; Robolectric's idle would run it forever.
	 */
	private static void loop(long millis) {
		ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(getMainLooper());
		// end is where the clock must stand when this returns, even if no task was due.
		long end = SystemClock.uptimeMillis() + millis;
		for(int tasks = 0; tasks < TASKS_A_FRAME; tasks++) {
			Duration next = looper.getNextScheduledTaskTime();
			// Stops once the looper is idle and the next scheduled time is either zero, meaning
			// nothing is scheduled, or later than end.
			if(looper.isIdle() && (next.isZero() || next.toMillis() > end)) break;
			looper.runOneTask();
		}
		// The clock is only moved forward, and only when it is still short of end.
		if(SystemClock.uptimeMillis() < end) ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
	}

	/**
	 * Draws the open windows as the display does each frame (Robolectric draws none), so view
	 * animations such as the splash's fade run and end.
	 */
	private void display() {
		for(Activity a : activities) {
			View decor = a.getWindow().getDecorView();
			Object attached = ReflectionHelpers.getField(decor, "mAttachInfo");
			// mAttachInfo is null for a decor not attached to a window. Such decors, finishing
			// activities and zero-sized decors are skipped; a zero size would also make
			// createBitmap throw.
			if(a.isFinishing() || attached == null || decor.getWidth() == 0 || decor.getHeight() == 0) continue;
			if(frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
				frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			}
			// the frame's time, which view animations read, as ViewRootImpl sets it
			ReflectionHelpers.setField(attached, "mDrawingTime", SystemClock.uptimeMillis());
			decor.draw(new Canvas(frame));
		}
	}

	/** Runs frames until done is true, giving other threads time; fails after 2000 frames. */
	public void until(Callable<Boolean> done) throws Exception {
		// done is checked before every frame, so a condition that is already true costs no frame.
		for(int frame = 0; !done.call(); frame++) {
			if(frame > 2000) throw new AssertionError("the program never got there");
			run(ShadowGLSurfaceView.FRAME_MILLIS);
			Thread.sleep(5);
		}
	}

	private static void waitForTasks() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits at most 10 seconds of wall time. After that the frame goes on even if pool tasks
		// are still running.
		long end = System.currentTimeMillis() + 10000;
		try {
			// The first sleep gives a task just handed to the pool a moment to show up in its
			// counts.
			Thread.sleep(1);
			while((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) Thread.sleep(2);
		} catch(InterruptedException e) {
			// Restores the interrupt flag, so the calling thread still sees the interrupt.
			Thread.currentThread().interrupt();
		}
	}

	/** Clicks view, or the clickable row it is part of. */
	public static void click(View view) {
		while(!view.isClickable()) view = (View) view.getParent();
		view.performClick();
	}

	/** A finger's tap on the middle of view, through its window. */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre is taken in window coordinates because the events are dispatched to the root
		// view.
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event is stamped 50 ms after the down without the clock moving.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger's stroke on the canvas view from x0, y0 to x1, y1 (view pixels), a move a frame. */
	public void stroke(View canvas, float x0, float y0, float x1, float y1) {
		long down = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Ten moves, one after each frame, at tenths of the way. From 300,300 to 500,350 the first
		// move lands at 320,305 and the last at 500,350. The float arithmetic keeps the fractions.
		for(int i = 1; i <= 10; i++) {
			run(ShadowGLSurfaceView.FRAME_MILLIS);
			canvas.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		canvas.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
		// The run after the up event lets the stroke be processed before callers act on it.
		run(100);
	}

	/** A stroke on the canvas, the project saved, and the gallery opened, showing its card. */
	public void saveAndOpenGallery(Activity main) throws Exception {
		stroke(((ViewGroup) main.findViewById(R.id.inking_container)).getChildAt(0), 300, 300, 500, 350);
		main.findViewById(R.id.save_button).performClick();
		// projectName turning non-null marks the save as finished.
		until(() -> Main.projectName != null);
		main.findViewById(R.id.open_button).performClick();
		run(500);
	}

	/** The engine's picture (no background) at the canvas point under x, y of the canvas view. */
	public static int pixelUnder(float x, float y) {
		float[] point = { x, y };
		// The reverse camera matrix maps a view pixel onto the canvas point under it.
		Camera.getReverseMatrix().mapPoints(point);
		int[] row = PainterLib.getImage(1f, false, (int) point[1], 1);
		// The canvas x indexes into the row that getImage returns for the canvas y.
		return row[(int) point[0]];
	}

	/**
	 * The windows of activity on screen, bottom first: its own, then those the window manager
	 * put over it: its dialogs' (added with its token) and popups' (with one of its windows').
	 */
	public static List<View> windows(Activity activity) {
		// mViews lists every window's root view in the order the windows were added.
		List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		View decor = activity.getWindow().getDecorView();
		Set<IBinder> tokens = new HashSet<IBinder>();
		// Starts from the activity's own token. Each accepted window then adds its own token, so a
		// popup anchored in one of the activity's dialogs also counts, since it was added after
		// that dialog.
		tokens.add(activity.getWindow().getAttributes().token);
		List<View> windows = new ArrayList<View>();
		for(View v : views) {
			if(v != decor && !tokens.contains(((WindowManager.LayoutParams) v.getLayoutParams()).token)) continue;
			// Hidden windows still contribute their token, so windows opened from them stay
			// listed, while the hidden window itself is left out.
			tokens.add(v.getWindowToken());
			if(v.getVisibility() == View.VISIBLE) windows.add(v);
		}
		return windows;
	}

	/**
	 * The shown view with id that is drawn on top: the topmost window first, and in it the last
	 * one drawn; null when none.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(Activity activity, int id) {
		List<View> windows = windows(activity);
		// Searches from the topmost window down.
		for(int i = windows.size() - 1; i >= 0; i--) {
			View found = last(windows.get(i), id);
			if(found != null) return (T) found;
		}
		return null;
	}

	private static View last(View view, int id) {
		if(view.getVisibility() != View.VISIBLE) return null;
		if(view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited last to first, so the one drawn later wins. A group is returned
			// itself only when none of its visible descendants matches.
			for(int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = last(group.getChildAt(i), id);
				if(found != null) return found;
			}
		}
		return view.getId() == id ? view : null;
	}

	/** The shown view with text in the activity's windows, the topmost window first; null when none. */
	public static View find(Activity activity, String text) {
		List<View> windows = windows(activity);
		for(int i = windows.size() - 1; i >= 0; i--) {
			ArrayList<View> found = new ArrayList<View>();
			// Text matching here is case-insensitive containment, so a title that holds a button's
			// word also matches that word.
			windows.get(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			// isShown also requires every ancestor to be visible, so a view inside a hidden part
			// of the window is passed over.
			for(View v : found) if(v.isShown()) return v;
		}
		return null;
	}

	/**
	 * Draws the screen as it is with activity on top: its windows where the window manager puts
	 * them, dimming under those that dim what is behind, over the activities below as long as
	 * the ones above are translucent; and writes the picture as PNG to file.
	 */
	public Bitmap screenshot(Activity activity, File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Black shows wherever no window covers the canvas, as it would behind the lowest
		// activity.
		canvas.drawColor(Color.BLACK);
		int bottom = activities.indexOf(activity);
		while(bottom > 0 && translucent(activities.get(bottom))) bottom--;
		for(Activity a : activities.subList(bottom, activities.indexOf(activity) + 1)) {
			if(!a.isFinishing()) drawWindows(a, canvas);
		}
		// Creates any missing parent folders, so file must have a parent.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return bitmap;
	}

	private static boolean translucent(Activity activity) {
		// Reads windowIsTranslucent from the activity's theme, defaulting to false when unset. The
		// array is recycled in the finally block.
		TypedArray theme = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent });
		try {
			return theme.getBoolean(0, false);
		} finally {
			theme.recycle();
		}
	}

	private static void drawWindows(Activity activity, Canvas canvas) {
		for(View window : windows(activity)) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
			// The dim is painted over the whole canvas before the window is drawn, so it darkens
			// everything below the window but not the window itself.
			if((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb(params.dimAmount, 0, 0, 0));
			Rect frame = new Rect();
			// A gravity of 0 is treated as top-start, so the window sits at params.x, params.y
			// from the top-left corner.
			Gravity.apply(params.gravity == 0 ? Gravity.TOP | Gravity.START : params.gravity, window.getWidth(), window.getHeight(),
					new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), params.x, params.y, frame, View.LAYOUT_DIRECTION_LTR);
			// as the window manager keeps it on the display: moved in past a side, cut off at the
			// top and bottom where its gravity says so (a drop-down's)
			Gravity.applyDisplay(params.gravity, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), frame);
			// The outer save undoes the translation. The inner saveLayer gives the window a layer
			// of its own, so pixels its view clears reveal the surface drawn just before instead
			// of erasing it.
			canvas.save();
			canvas.translate(frame.left, frame.top);
			// the GL surface under the window, which shows it through the hole its view punches
			drawSurfaces(window, canvas);
			canvas.saveLayer(null, null);
			window.draw(canvas);
			canvas.restore();
			canvas.restore();
		}
	}

	private static void drawSurfaces(View view, Canvas canvas) {
		if(!view.isShown()) return;
		// renderedFrame is fetched for each visible view visited. A null result means no frame was
		// rendered, and then no surface is drawn.
		Bitmap surface = ShadowPainterLib.renderedFrame();
		if(view instanceof GLSurfaceView && surface != null) {
			int[] at = new int[2];
			// The position is taken within the window, which matches the canvas already translated
			// to the window's frame.
			view.getLocationInWindow(at);
			canvas.drawBitmap(surface, at[0], at[1], null);
		} else if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) drawSurfaces(((ViewGroup) view).getChildAt(i), canvas);
		}
	}

	/**
	 * One line naming what the activity shows: the activity, the shown views of its window by id,
	 * and the texts of each dialog or popup over it.
	 */
	public String describe(Activity activity) {
		StringBuilder line = new StringBuilder(activity.getClass().getSimpleName()).append(": views ");
		List<String> ids = new ArrayList<String>();
		// Views of the activity's own window are listed by resource id name only; text is
		// collected just from the windows over it.
		shown(activity.getWindow().getDecorView(), ids, null);
		line.append(ids);
		for(View window : windows(activity)) {
			if(window == activity.getWindow().getDecorView()) continue;
			List<String> texts = new ArrayList<String>();
			shown(window, null, texts);
			line.append("; over it ").append(texts);
		}
		return line.toString();
	}

	private static void shown(View view, List<String> ids, List<String> texts) {
		if(view.getVisibility() != View.VISIBLE) return;
		// Only ids whose top byte is 0x7f are looked up by name. All others are skipped, including
		// views with no id.
		if(ids != null && view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			ids.add(view.getResources().getResourceEntryName(view.getId()));
		}
		// TextViews with empty text are left out.
		if(texts != null && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if(view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for(int i = 0; i < group.getChildCount(); i++) shown(group.getChildAt(i), ids, texts);
		}
	}
}
