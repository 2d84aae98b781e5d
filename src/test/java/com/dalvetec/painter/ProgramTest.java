/*
 * Drives the whole painter in one process and checks what a person would see: the main screen
 * after launch, the permission prompt when storage is refused, a new canvas that is stroked and
 * exported as PNG, a save followed by a reopen from the gallery, and which picked files reach the
 * import choice. Each test starts with Program.start and takes the main activity. It then acts by
 * clicking views, with a run between steps so dialogs and drawing finish before results are read.
 * Pixels come from Program.pixelUnder at the same view points the strokes use, and sizes and names
 * from the static state in PainterLib and Main.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.painter.activities.ActivityMain;
import com.dalvetec.painter.activities.ActivityStartup;
import com.dalvetec.painter.ui.MainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The program joined up: start, new canvas, drawing, export, save and reopen, as a person does them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Program.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramTest {

	@Test
	public void startReachesTheMainScreen() throws Exception {
		// a returning user: launched enough times, the first launch days ago
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
		// Ten launches and a first launch stored as 1, far in the past, set up the returning user
		// whose start brings up the rate prompt that is answered below.
		rater.edit().putLong("launch_count", 10).putLong("date_firstlaunch", 1).commit();
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// the rate dialog: Rate now on a device with no app store
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// checkActivities(true) makes starting an activity that nothing resolves throw, which is
		// the no-app-store case the Rate now click has to get through.
		Program.click(Program.find(main, main.getString(R.string.rate_now)));
		program.run(300);
		// The prompt is gone and dontshowagain is stored even though no store could be opened.
		assertNull(Program.find(main, main.getString(R.string.rate_now)));
		assertTrue(rater.getBoolean("dontshowagain", false));
		// The first child of inking_container must be the drawing view, and by then the splash has
		// been removed and the toolbar is showing.
		View canvas = ((ViewGroup) main.findViewById(R.id.inking_container)).getChildAt(0);
		assertTrue(canvas instanceof MainView);
		assertNull(main.findViewById(R.id.splash_screen));
		assertTrue(main.findViewById(R.id.export_button).isShown());
		// A frame count above zero shows the renderer has drawn at least once, which needs the
		// native graphics mode set on the class.
		assertTrue(((ShadowGLSurfaceView) shadowOf(canvas)).getFramesDrawn() > 0);
		// the first canvas takes the view's size
		assertEquals(canvas.getWidth(), PainterLib.getCanvasWidth());
		assertEquals(canvas.getHeight(), PainterLib.getCanvasHeight());
	}

	@Test
	public void refusedStorageShowsThePermissionDialog() throws Exception {
		Program program = Program.start(false);
		assertTrue(program.top() instanceof ActivityStartup);
		assertNull(program.get(ActivityMain.class));
		assertNotNull(Program.find(program.top(), program.top().getString(R.string.prompt_file_storage_permission)));
	}

	@Test
	public void aNewCanvasIsDrawnOnAndExported() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// newCanvas goes through the gallery's new-project dialog, so the sizes read back from
		// PainterLib are the 640 by 480 typed into it.
		newCanvas(program, main, 640, 480);
		assertEquals(640, PainterLib.getCanvasWidth());
		assertEquals(480, PainterLib.getCanvasHeight());

		View canvas = ((ViewGroup) main.findViewById(R.id.inking_container)).getChildAt(0);
		// The stroke runs from view point (300,300) to (500,350), so its middle is (400,325).
		program.stroke(canvas, 300, 300, 500, 350);
		// the stroke went through the camera: the canvas point under its middle is painted
		float[] middle = { 400, 325 };
		// mapPoints overwrites middle with the canvas point under view point (400,325). The
		// tolerance check shows the camera moves it by more than 10, so the export check below can
		// tell canvas coordinates from view coordinates.
		Camera.getReverseMatrix().mapPoints(middle);
		assertNotEquals(400f, middle[0], 10f);
		assertEquals(0xFF000000, Program.pixelUnder(400, 325));
		// A view point well off the stroke reads 0, unpainted.
		assertEquals(0, Program.pixelUnder(300, 500));

		main.findViewById(R.id.export_button).performClick();
		program.run(100);
		// The export format is chosen by its PNG label, and the file is written to the export path
		// under the project string plus .png.
		Program.click(Program.find(main, "PNG"));
		program.run(300);
		Bitmap png = BitmapFactory.decodeFile(FileManager.getFilePath(FileManager.getExportPath(), main.getString(R.string.project) + ".png"));
		assertEquals(640, png.getWidth());
		assertEquals(480, png.getHeight());
		// Black at the mapped middle shows the export uses canvas coordinates, and white at
		// (10,10) shows unpainted area comes out white in the file, although the live canvas read
		// 0.
		assertEquals(0xFF000000, png.getPixel((int) middle[0], (int) middle[1]));
		assertEquals(0xFFFFFFFF, png.getPixel(10, 10));
	}

	@Test
	public void savingAndReopeningBringsTheLayerBack() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		View canvas = ((ViewGroup) main.findViewById(R.id.inking_container)).getChildAt(0);
		program.stroke(canvas, 300, 300, 500, 350);
		main.findViewById(R.id.save_button).performClick();
		// Saving is complete once Main.projectName is set, so the test waits for that rather than
		// a fixed time. The name is kept to find the project's card later.
		program.until(() -> Main.projectName != null);
		String name = Main.projectName;

		newCanvas(program, main, 960, 600);
		// The new 960 by 600 canvas is blank where the stroke was, so a painted pixel there later
		// can only come from reopening.
		assertEquals(0, Program.pixelUnder(400, 325));

		main.findViewById(R.id.open_button).performClick();
		program.run(500);
		Program.click(Program.find(main, name));
		program.run(500);
		// The card's preview opens the project, and the wait ends when the stroke's pixel is
		// painted again.
		Program.click(Program.find(main, R.id.preview));
		program.until(() -> Program.pixelUnder(400, 325) != 0);
		// The reopened project has exactly one layer and its saved name, not the blank canvas's.
		assertEquals(1, PainterLib.numberOfLayers());
		assertEquals(name, Main.projectName);
	}

	@Test
	public void onlyAnImageFileIsOfferedForImport() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// An 8 by 6 PNG and a text file in the export folder give the picker one image and one
		// non-image to answer with.
		File picture = new File(FileManager.getFilePath(FileManager.getExportPath(), "dot.png"));
		try(FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		File notes = new File(FileManager.getFilePath(FileManager.getExportPath(), "notes.txt"));
		try(FileOutputStream out = new FileOutputStream(notes)) {
			out.write("not a picture".getBytes("UTF-8"));
		}
		// Import, Camera on a device with no camera app: the options close, the main screen goes on
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		main.findViewById(R.id.import_button).performClick();
		program.run(100);
		Program.click(Program.find(main, main.getString(R.string.camera)));
		program.run(100);
		// Activity checking is switched off again so the file picker started below does not need a
		// resolving app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		assertNull(Program.find(main, main.getString(R.string.camera)));
		assertTrue(main.findViewById(R.id.import_button).isShown());
		// The text file goes first and the picture second, and the check holds both ways: only the
		// picture brings up the import-as choice.
		for(File file : new File[] { notes, picture }) {
			// Import, Files: the file picker answers with the file
			main.findViewById(R.id.import_button).performClick();
			program.run(100);
			Program.click(Program.find(main, main.getString(R.string.files)));
			program.run(100);
			// The picker intent is taken from the activities main started, and answered with
			// RESULT_OK and the file's URI, as a picker returns it.
			Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
			shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			program.run(300);
			assertEquals(file == picture, Program.find(main, main.getString(R.string.import_as)) != null);
		}
	}

	/** A new blank canvas from the gallery's new-project dialog. */
	private static void newCanvas(Program program, ActivityMain main, int width, int height) {
		// Opens the gallery, then new project, then blank canvas. Both size fields are filled
		// before positive_button, and the closing run of 1000 is the longest wait here, giving the
		// new canvas time to take over before callers read its size.
		main.findViewById(R.id.open_button).performClick();
		program.run(500);
		main.findViewById(R.id.new_project).performClick();
		program.run(500);
		main.findViewById(R.id.new_blank_button).performClick();
		program.run(100);
		((EditText) Program.find(main, R.id.edit_width)).setText(String.valueOf(width));
		((EditText) Program.find(main, R.id.edit_height)).setText(String.valueOf(height));
		Program.find(main, R.id.positive_button).performClick();
		program.run(1000);
	}
}
