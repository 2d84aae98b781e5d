/*
 * Drives the layers bar of the running program with taps, swipes, drags and key presses, then
 * checks the engine's layers through PainterLib and the rows in the bar's list. open() starts the
 * program, paints one stroke on the first layer, opens the bar and sets the shared fields, so
 * every test calls it first. List positions count from the top row, while PainterLib layer indexes
 * count from the bottom. With three layers, row 0 shows layer index 2 and row 2 shows layer index
 * 0.
 */
package com.dalvetec.painter.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.settings.Preferences;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.PainterMainControls;
import com.dalvetec.painter.Program;
import com.dalvetec.painter.R;
import com.dalvetec.painter.activities.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The layers bar's buttons and rows change the engine's layers, in the running program. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Program.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayersBarTest {

	/**
	 * These fields are null until open() sets them. Each test gets a fresh instance and calls
	 * open() again.
	 */
	private Program program;
	private ActivityMain main;
	private ListView list;

	/** The program started, a stroke on the canvas and the layers bar open. */
	private void open() throws Exception {
		program = Program.start(true);
		main = program.get(ActivityMain.class);
		View canvas = ((ViewGroup) main.findViewById(R.id.inking_container)).getChildAt(0);
		// The stroke gives layer 0 painted pixels. Its middle, (400, 325), is the point whose
		// pixel the tests read later.
		program.stroke(canvas, 300, 300, 500, 350);
		main.findViewById(R.id.layer_button).performClick();
		program.run(300);
		// The bar's ListView holds one child per visible layer row.
		list = main.findViewById(R.id.layers_bar).findViewById(R.id.container);
	}

	@Test
	public void barButtonsChangeTheLayers() throws Exception {
		open();
		tap(R.id.layers_add_button);
		tap(R.id.layers_add_button);
		assertEquals(3, PainterLib.numberOfLayers());
		// Starting from one layer, two adds give three layers and three rows.
		assertEquals(3, list.getChildCount());
		// Layer index 0 is the bottom layer, the one the stroke painted.
		int painted = PainterLib.getLayerId(0);

		// a left swipe opens the bar's other buttons; the bottom row's layer is selected
		swipe(row(2), -200);
		// Row 2 is the bottom row of three, so tapping it selects layer index 0, the painted one.
		Program.tap(row(2));
		program.run(300);
		assertEquals(painted, PainterLib.selectedLayerId());
		tap(R.id.layers_add_duplicate_button);
		assertEquals(4, PainterLib.numberOfLayers());
		// The duplicate lands at index 1, directly above the painted layer, and holds the same
		// pixels.
		assertTrue(painted(1));
		tap(R.id.layers_add_merge_button);
		assertEquals(3, PainterLib.numberOfLayers());
		assertEquals(painted, PainterLib.selectedLayerId());
		tap(R.id.layers_add_clear_button);
		// The cleared layer 0 has no painted pixel left. The pixel under the stroke's middle is
		// then 0, so no layer still shows the stroke after the merge and the clear.
		assertFalse(painted(0));
		assertEquals(0, Program.pixelUnder(400, 325));
		program.screenshot(main, new File("target/screens/layers-bar-buttons.png"));

		// at the engine's most layers, add is refused with the max layers prompt
		while(!PainterLib.atMaxLayers()) PainterLib.addNewLayer();
		int most = PainterLib.numberOfLayers();
		tap(R.id.layers_add_button);
		// The count stays the same, so the refused add creates no layer.
		assertEquals(most, PainterLib.numberOfLayers());
		assertNotNull(Program.find(main, main.getString(R.string.prompt_max_layers)));
	}

	@Test
	public void volumeKeysSetToLayersSelectTheLayerBelow() throws Exception {
		// the volume keys were set to layers in the settings
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt(Preferences.PREF_VOLUME_MODE, PainterMainControls.VOLUME_LAYERS).commit();
		open();
		tap(R.id.layers_add_button);
		volumeDown();
		// With two layers, volume down moves the selection to layer index 0, the bottom one.
		assertEquals(PainterLib.getLayerId(0), PainterLib.selectedLayerId());
		// saved and opened again with the bar closed: down at the bottom layer keeps it
		main.findViewById(R.id.layer_button).performClick();
		program.saveAndOpenGallery(main);
		Program.click(Program.find(main, Main.projectName));
		program.run(500);
		Program.click(Program.find(main, R.id.preview));
		// The wait lasts until the engine reports that loading has ended, and then another 500 ms
		// passes before the checks.
		program.until(() -> !PainterLib.isLoading());
		program.run(500);
		assertEquals(2, PainterLib.numberOfLayers());
		volumeDown();
		// Volume down on the bottom layer does not finish the activity.
		assertFalse(main.isFinishing());
	}

	/**
	 * A down event followed by an up event makes one full key press, given to the activity's
	 * dispatchKeyEvent.
	 */
	private void volumeDown() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		program.run(300);
	}

	@Test
	public void photoImportsAPickedImageAsALayer() throws Exception {
		open();
		File png = new File(main.getCacheDir(), "picked.png");
		Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		// The image is a 40 × 20 opaque red picture saved as PNG in the cache, so any nonzero
		// pixel read back at its place can be matched to 0xFFFF0000.
		red.eraseColor(0xFFFF0000);
		FileOutputStream out = new FileOutputStream(png);
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		tap(R.id.layer_photo_text);
		Program.click(Program.find(main, main.getString(R.string.gallery)));
		program.run(100);
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		// Robolectric records the picker's intent instead of showing a picker. receiveResult
		// answers that intent with RESULT_OK and the file's Uri, as if the user had picked it.
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		program.run(500);
		assertEquals(2, PainterLib.numberOfLayers());
		assertEquals(2, list.getChildCount());
		// Reads one row, the middle one, of layer index 1. The arguments follow painted(), which
		// passes a start row of 0 and the canvas height to read a whole layer. On an 800 × 1200
		// canvas this reads row 600, and the check looks at column 400.
		int[] middle = PainterLib.getLayerAtIndex(1, PainterLib.getCanvasHeight() / 2, 1);
		assertEquals(0xFFFF0000, middle[PainterLib.getCanvasWidth() / 2]);
		program.screenshot(main, new File("target/screens/layers-bar-photo.png"));
	}

	@Test
	public void backgroundEyeHidesTheBackground() throws Exception {
		open();
		int[] at = new int[2];
		main.findViewById(R.id.inking_container).getLocationInWindow(at);
		File file = new File("target/screens/layers-bar-background.png");
		// The screenshot is both written to the file and returned as a bitmap. Point (200, 500)
		// inside the inking container is opaque white while the background is shown.
		assertEquals(0xFFFFFFFF, program.screenshot(main, file).getPixel(at[0] + 200, at[1] + 500));
		tap(R.id.background_tray_visibility);
		assertFalse(PainterLib.isBackgroundVisible());
		assertNotEquals(0xFFFFFFFF, program.screenshot(main, file).getPixel(at[0] + 200, at[1] + 500));
		// The eye's content description switches to the show string once the background is hidden.
		assertEquals(main.getString(R.string.show), main.findViewById(R.id.background_tray_visibility).getContentDescription());
	}

	@Test
	public void rowsReorderByDragAndDeleteBySwipe() throws Exception {
		open();
		tap(R.id.layers_add_button);
		tap(R.id.layers_add_button);
		int top = PainterLib.getLayerId(2);
		// With three layers, index 2 is the top layer and index 0 the bottom one.
		int bottom = PainterLib.getLayerId(0);

		// the top row dragged by its thumbnail below the bottom row
		View handle = row(0).findViewById(R.id.drag_handle);
		int[] from = centre(handle);
		int[] to = centre(row(2));
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, from[0], from[1]);
		// The press is held for 800 ms before the first move. swipe() waits only 16 ms, and that
		// difference is what separates a drag from a swipe in these tests.
		program.run(800);
		for(int i = 1; i <= 10; i++) {
			// Ten integer steps go toward a point 20 px below the bottom row's centre. Going from
			// y 100 to a row centre of 340, the target is 360, and step 5 is at 100 + 260 * 5 / 10
			// = 230.
			touch(down, MotionEvent.ACTION_MOVE, from[0], from[1] + (to[1] + 20 - from[1]) * i / 10);
			program.run(32);
		}
		touch(down, MotionEvent.ACTION_UP, from[0], to[1] + 20);
		program.run(500);
		assertEquals(top, PainterLib.getLayerId(0));
		// The dragged top layer becomes index 0, and the old bottom layer moves up to index 1.
		assertEquals(bottom, PainterLib.getLayerId(1));

		// with the bar open, a row swiped away asks, then deletes its layer
		swipe(row(1), -200);
		int middle = PainterLib.getLayerId(1);
		swipe(row(1), -list.getWidth());
		Program.click(Program.find(main, main.getString(R.string.yes)));
		program.run(300);
		assertEquals(2, PainterLib.numberOfLayers());
		// The deleted layer's id is at neither remaining index.
		assertNotEquals(middle, PainterLib.getLayerId(1));
		assertNotEquals(middle, PainterLib.getLayerId(0));
		assertEquals(2, list.getChildCount());
	}

	@Test
	public void optionsUnderTheBottomRowShowWhole() throws Exception {
		open();
		tap(R.id.layers_add_button);
		tap(R.id.layers_add_button);
		// the bottom row selected, then tapped again for its options
		Program.tap(row(2));
		program.run(300);
		// The first tap selects the bottom row and the second opens its options.
		Program.tap(row(2));
		program.run(300);
		View delete = Program.find(main, R.id.delete_button);
		int[] at = new int[2];
		delete.getLocationOnScreen(at);
		// The delete option's bottom edge must fit inside the window even though the options open
		// under the last row.
		assertTrue(at[1] + delete.getHeight() <= main.getWindow().getDecorView().getHeight());
		program.screenshot(main, new File("target/screens/layers-bar-options.png"));
		Program.tap(delete);
		program.run(300);
		Program.click(Program.find(main, main.getString(R.string.yes)));
		program.run(300);
		assertEquals(2, PainterLib.numberOfLayers());
	}

	private void tap(int id) {
		Program.tap(main.findViewById(id));
		program.run(300);
	}

	private View row(int position) {
		// A ListView's children are only its visible rows, so a list position maps to a child
		// index by subtracting the first visible position. With position 1 at the top of the view,
		// position 2 is child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A finger's sideways swipe by dx from the middle of a row's thumbnail. */
	private void swipe(View row, int dx) {
		int[] from = centre(row.findViewById(R.id.drag_handle));
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, from[0], from[1]);
		// Each move adds a tenth of dx. For dx -200 the x offsets are -20, -40, … , -200, with 16
		// ms run before each move.
		for(int i = 1; i <= 10; i++) {
			program.run(16);
			touch(down, MotionEvent.ACTION_MOVE, from[0] + dx * i / 10, from[1]);
		}
		touch(down, MotionEvent.ACTION_UP, from[0] + dx, from[1]);
		program.run(500);
	}

	private void touch(long down, int action, float x, float y) {
		// Every event of one gesture shares the same down time. Events go to the decor view, so x
		// and y are window coordinates, the same as those centre() returns.
		main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private static int[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new int[] { at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2 };
	}

	/** Whether the layer at an index (bottom first) holds a painted pixel. */
	private static boolean painted(int index) {
		// Scans every row of the layer, from row 0 for the canvas height, and returns true at the
		// first nonzero pixel.
		for(int pixel : PainterLib.getLayerAtIndex(index, 0, PainterLib.getCanvasHeight())) if(pixel != 0) return true;
		return false;
	}
}
