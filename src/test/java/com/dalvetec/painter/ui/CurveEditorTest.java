/*
 * Opens the pressure curve editor from the settings screen the way a user would, by scrolling to
 * the global pressure row and clicking it. It first checks that the popup lies wholly inside the
 * window and takes bitmaps of the editor and the row. Then it drags on the editor and checks that
 * both drawings changed. Finally it presses reset and checks that the editor draws exactly as it
 * did before the drag.
 */
package com.dalvetec.painter.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.dalvetec.painter.Program;
import com.dalvetec.painter.R;
import com.dalvetec.painter.activities.ActivityMain;
import com.dalvetec.painter.activities.ActivitySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.*;

/** The curve editors, opened from their curves as a person opens them, show the curve and take an edit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Program.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurveEditorTest {

	@Test
	public void aDragOnTheEditorChangesTheCurveAndResetBringsItBack() throws Exception {
		Program program = Program.start(true);
		Program.click(program.get(ActivityMain.class).findViewById(R.id.settings_button));
		ActivitySettings settings = (ActivitySettings) program.followStarted();
		// scrolled down to the global pressure curve, which opens its editor
		View pressure = settings.findViewById(R.id.global_pressure_view);
		// Asking for a rectangle of the view's own size, starting at its own origin, makes its
		// scrolling parents bring the whole row into sight, so the click below reaches a laid-out,
		// visible view.
		pressure.requestRectangleOnScreen(new Rect(0, 0, pressure.getWidth(), pressure.getHeight()));
		program.run(100);
		Program.click(pressure);
		program.run(100);
		// the popup shows whole, from its title to its buttons: the window manager cuts a drop-down
		// off at the screen's top and bottom (and moves one that passes a side in)
		View editor = Program.find(settings, R.id.profile_editor);
		int[] at = new int[2];
		Program.find(settings, R.id.title).getLocationOnScreen(at);
		// A y of 0 or more means the popup's title starts at or below the top edge of the screen
		// rather than being cut off above it.
		assertTrue(at[1] >= 0);
		View invert = Program.find(settings, R.id.profile_invert);
		invert.getLocationOnScreen(at);
		// The invert button's bottom edge is its y plus its height, and it must not pass the decor
		// view's height, which is the bottom of the settings window.
		assertTrue(at[1] + invert.getHeight() <= settings.getWindow().getDecorView().getHeight());
		program.screenshot(settings, new File("target/screens/curve-editor-1-opened.png"));
		// Both snapshots are taken before the drag, so the checks after the drag and after reset
		// compare against the curve as it was first shown.
		Bitmap curve = drawn(editor), thumb = drawn(pressure);

		// a finger drags the curve from the box's middle up to its top left third
		editor.getLocationInWindow(at);
		// The stroke is given to the root view, so its points are in window coordinates, which is
		// why the editor's place comes from getLocationInWindow. For an editor 300 wide and 300
		// tall at (40, 200), the finger goes from (190, 350) to (140, 210).
		program.stroke(editor.getRootView(), at[0] + editor.getWidth() / 2f, at[1] + editor.getHeight() / 2f, at[0] + editor.getWidth() / 3f, at[1] + 10);
		program.screenshot(settings, new File("target/screens/curve-editor-2-dragged.png"));
		assertFalse(curve.sameAs(drawn(editor)));
		// The row's own drawing must change too, so the edit reaches the setting shown in the list
		// and not just the popup.
		assertFalse(thumb.sameAs(drawn(pressure)));

		Program.click(Program.find(settings, R.id.profile_reset));
		program.run(100);
		// After reset only the editor is compared, pixel for pixel, against its bitmap from before
		// the drag.
		assertTrue(curve.sameAs(drawn(editor)));
	}

	/**
	 * Draws the view at its current size into a new ARGB_8888 bitmap. The view must already be
	 * laid out, because createBitmap throws on a width or height of zero.
	 */
	private static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
