/*
 * Starts a fresh program in each test and uses main-screen controls: tool buttons, panels,
 * selection tools, keys, undo and redo, and dialogs. It then checks that each control reaches its
 * target. Targets include the activity started and its request code, a panel or bar becoming
 * shown, a new clipboard entry, a pixel under a stroke, or a dialog's text. No state is shared
 * between tests. Each test reads the engine and views of the program it started itself.
 */
package com.dalvetec.painter.ui;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalvetec.infinitestudio.activities.ActivityClipboard;
import com.dalvetec.infinitestudio.activities.ActivityPatterns;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.Program;
import com.dalvetec.painter.R;
import com.dalvetec.painter.activities.ActivityClassroom;
import com.dalvetec.painter.activities.ActivityMain;
import com.dalvetec.painter.activities.ActivitySettings;
import com.dalvetec.painter.activities.ActivityStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Each join SimpleUI makes on the main screen reaches its target, in the running program. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Program.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleUIJoinsTest {

	@Test
	public void toolsStartTheirScreens() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		ShadowActivity shadow = shadowOf(main);
		// Clearing the queue leaves only the activities these clicks start, and
		// getNextStartedActivityForResult takes them out in the order they started.
		shadow.clearNextStartedActivities();
		int[] tools = { R.id.settings_button, R.id.store_button, R.id.help_button, R.id.fill_pattern_button };
		Class<?>[] screens = { ActivitySettings.class, ActivityStore.class, ActivityClassroom.class, ActivityPatterns.class };
		// The two arrays are paired by index. For example, i = 1 clicks store_button and expects
		// ActivityStore.
		for(int i = 0; i < tools.length; i++) {
			main.findViewById(tools[i]).performClick();
			program.run(100);
			ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
			// settings answer in onActivityResult (request 8), which reloads the preferences
			assertEquals(tools[i] == R.id.settings_button ? 8 : -1, started.requestCode);
		}
	}

	@Test
	public void toolsOpenTheirPanels() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// the brush panel, whose settings button sends SHOW_BRUSH_SETTINGS
		main.findViewById(R.id.brush_preview).performClick();
		program.run(300);
		assertNotNull(Program.find(main, R.id.brush_presets));
		Program.find(main, R.id.brush_settings).performClick();
		program.run(300);
		// isShown is true only when the view and all its ancestors are visible and attached, so
		// the check fails if the section's panel is closed.
		assertTrue(main.findViewById(R.id.stroke_settings_section).isShown());
		// the colours panel, whose palette menu docks the swatch bar
		main.findViewById(R.id.colors_button).performClick();
		program.run(300);
		Program.find(main, R.id.swatches_button).performClick();
		program.run(300);
		// The dock option is found by its visible text.
		Program.click(Program.find(main, main.getString(R.string.dock_palette)));
		program.run(300);
		assertTrue(main.findViewById(R.id.swatch_bar).isShown());
		// the layers bar, listing the engine's layer
		main.findViewById(R.id.layer_button).performClick();
		program.run(300);
		assertTrue(main.findViewById(R.id.layers_bar).isShown());
		// The bar shows a row carrying the selected layer's name as PainterLib reports it.
		assertNotNull(Program.find(main, PainterLib.getLayerName(PainterLib.selectedLayerId())));
	}

	@Test
	public void selectionToolsAskTheRenderer() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		program.stroke(canvas(main), 300, 300, 500, 350);
		// The clippings are counted before the click, so the check is relative and any earlier
		// clippings do not matter.
		int clippings = ActivityClipboard.getClippings().size();
		main.findViewById(R.id.select_clip_button).performClick();
		program.run(300);
		assertEquals(clippings + 1, ActivityClipboard.getClippings().size());
		// to a brush head: the renderer saves it and answers LAUNCH_BRUSH_CREATOR
		main.findViewById(R.id.select_brush_button).performClick();
		program.run(300);
		// The brush creator is recognised by its title text.
		assertNotNull(Program.find(main, main.getString(R.string.brush_creator)));
	}

	@Test
	public void controlsSendTheirMessages() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		View toolBar = main.findViewById(R.id.main_top_container);
		// MENU toggles the bars: HIDE_MENU_BARS, then SHOW_MENU_BARS
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		program.run(500);
		assertFalse(toolBar.isShown());
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		program.run(500);
		assertTrue(toolBar.isShown());

		// undo and redo
		program.stroke(canvas(main), 300, 300, 500, 350);
		main.findViewById(R.id.bottom_undo).performClick();
		program.run(100);
		// (400, 325) is the middle of the stroke from (300, 300) to (500, 350). Undo must leave it
		// empty, and redo must paint it again.
		assertEquals(0, Program.pixelUnder(400, 325));
		main.findViewById(R.id.bottom_redo).performClick();
		program.run(100);
		assertNotEquals(0, Program.pixelUnder(400, 325));

		// the touch that closes a popup does not paint (CANCEL_TOUCH)
		main.findViewById(R.id.colors_button).performClick();
		program.run(100);
		List<View> windows = Program.windows(main);
		long time = SystemClock.uptimeMillis();
		// The last window in the list is the popup opened just before. It gets ACTION_OUTSIDE at
		// the same point where the canvas then gets its down event.
		windows.get(windows.size() - 1).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_OUTSIDE, 600, 500, 0));
		canvas(main).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 600, 500, 0));
		program.run(100);
		// The moves are 8 px apart, each 16 ms later, so a stroke would end at (616, 500).
		canvas(main).dispatchTouchEvent(MotionEvent.obtain(time, time + 16, MotionEvent.ACTION_MOVE, 608, 500, 0));
		canvas(main).dispatchTouchEvent(MotionEvent.obtain(time, time + 32, MotionEvent.ACTION_MOVE, 616, 500, 0));
		program.run(100);
		assertNull(Program.find(main, R.id.swatches_button));
		// No pixel is painted at the end point of the touch that closed the popup.
		assertEquals(0, Program.pixelUnder(616, 500));
	}

	@Test
	public void controlsOpenTheirDialogs() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// import: ImageRetriever's sources
		main.findViewById(R.id.import_button).performClick();
		program.run(100);
		assertNotNull(Program.find(main, main.getString(R.string.camera)));
		// Back closes the image source chooser so that the next steps start from the main screen.
		main.onBackPressed();
		// at the most layers, duplicating from the layer options: LAUNCH_MAX_LAYERS_DIALOG
		while(!PainterLib.atMaxLayers()) PainterLib.duplicateLayer();
		main.findViewById(R.id.layer_button).performClick();
		program.run(300);
		ViewGroup list = main.findViewById(R.id.layers_bar).findViewById(R.id.container);
		// Child 0 is the top visible row of the bar.
		Program.tap(list.getChildAt(0));
		program.run(300);
		Program.click(Program.find(main, R.id.duplicate_button));
		program.run(300);
		assertNotNull(Program.find(main, main.getString(R.string.prompt_max_layers)));
		// the gallery (SHOW_GALLERY)
		main.findViewById(R.id.open_button).performClick();
		program.run(500);
		// The gallery is recognised by its new project tile being shown.
		assertTrue(main.findViewById(R.id.new_project).isShown());
	}

	private static View canvas(ActivityMain main) {
		return ((ViewGroup) main.findViewById(R.id.inking_container)).getChildAt(0);
	}
}
