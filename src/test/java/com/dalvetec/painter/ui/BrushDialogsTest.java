package com.dalvetec.painter.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.Program;
import com.dalvetec.painter.R;
import com.dalvetec.painter.activities.ActivityMain;
import com.dalvetec.painter.brushes.BrushHeadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new canvas dialogs and the brush settings pages, in the running program: a custom canvas
 * size from the tool bar, a paper size template from the gallery, the stroke and paint pages'
 * effect curves, the special page's watercolor, and the brush's own head and texture images and
 * choices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Program.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushDialogsTest {

	// ---------------------- New canvas ----------------------

	@Test
	public void theNewControlMakesACanvasOfTheScreenOrATypedSize() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// the templates come in a popup; "Screen Size" is the display's
		main.findViewById(R.id.new_project_button).performClick();
		program.run(300);
		Program.tap(Program.find(main, "Screen Size"));
		program.run(1000);
		assertEquals(main.getResources().getDisplayMetrics().widthPixels, PainterLib.getCanvasWidth());
		assertEquals(main.getResources().getDisplayMetrics().heightPixels, PainterLib.getCanvasHeight());
		// its "+" opens the custom size in a dialog
		main.findViewById(R.id.new_project_button).performClick();
		program.run(300);
		Program.find(main, R.id.add).performClick();
		program.run(300);
		program.screenshot(main, new File("target/screens/custom-size.png"));
		((EditText) Program.find(main, R.id.edit_width)).setText("500");
		EditText height = Program.find(main, R.id.edit_height);
		height.setText("400");
		// Enter puts no line into the number; Done on the keyboard makes the canvas
		height.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("400", height.getText().toString());
		height.onEditorAction(EditorInfo.IME_ACTION_DONE);
		program.run(1000);
		assertEquals(500, PainterLib.getCanvasWidth());
		assertEquals(400, PainterLib.getCanvasHeight());
		// the custom size opens on the canvas's size: a cleared field and Enter bring it back,
		// and OK unchanged keeps it
		main.findViewById(R.id.new_project_button).performClick();
		program.run(300);
		Program.find(main, R.id.add).performClick();
		program.run(300);
		EditText width = Program.find(main, R.id.edit_width);
		width.setText("");
		width.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("500", width.getText().toString());
		Program.find(main, R.id.positive_button).performClick();
		program.run(1000);
		assertEquals(500, PainterLib.getCanvasWidth());
		assertEquals(400, PainterLib.getCanvasHeight());
	}

	@Test
	@Config(qualifiers = "w600dp-h960dp-port-mdpi")
	public void onAPortraitScreenCurrentSizeKeepsALandscapeCanvas() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		main.findViewById(R.id.new_project_button).performClick();
		program.run(300);
		Program.find(main, R.id.add).performClick();
		program.run(300);
		((EditText) Program.find(main, R.id.edit_width)).setText("500");
		EditText height = Program.find(main, R.id.edit_height);
		height.setText("400");
		height.onEditorAction(EditorInfo.IME_ACTION_DONE);
		program.run(1000);
		assertEquals(500, PainterLib.getCanvasWidth());
		main.findViewById(R.id.new_project_button).performClick();
		program.run(300);
		Program.tap(Program.find(main, "Current Size"));
		program.run(1000);
		assertEquals(500, PainterLib.getCanvasWidth());
		assertEquals(400, PainterLib.getCanvasHeight());
	}

	@Test
	public void aPaperSizeTemplateIsTappedInTheGallerysNewCanvas() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		main.findViewById(R.id.open_button).performClick();
		program.run(500);
		main.findViewById(R.id.new_project).performClick();
		program.run(500);
		main.findViewById(R.id.new_blank_button).performClick();
		program.run(300);
		Program.find(main, R.id.negative_button).performClick();
		program.run(300);
		program.screenshot(main, new File("target/screens/paper-sizes.png"));
		// the 720p tile, tapped where it is drawn
		Program.tap(Program.find(main, R.id.template_9));
		program.run(300);
		assertNull(Program.find(main, R.id.template_9));
		assertEquals("1280", ((TextView) Program.find(main, R.id.edit_width)).getText().toString());
		assertEquals("720", ((TextView) Program.find(main, R.id.edit_height)).getText().toString());
	}

	// ---------------------- Brush settings ----------------------

	@Test
	public void theStrokePagesEffectCurvesAreNamedAndOpenTheirEditor() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = openBrushSettings(program);
		TextView pressure = main.findViewById(R.id.pressure_effects_size_text);
		assertEquals(main.getString(R.string.pressure), pressure.getText().toString());
		View curve = main.findViewById(R.id.pressure_effects_size_view);
		// the page scrolled to the curves, with room under them for the editor
		curve.requestRectangleOnScreen(new Rect(0, 0, curve.getWidth(), curve.getHeight() + 120), true);
		program.run(300);
		// pressure drives the size once its label is tapped; then its curve opens the editor
		Program.tap(pressure);
		program.run(100);
		assertTrue(PainterLib.getBrushPressureEffectsSize());
		Program.tap(curve);
		program.run(300);
		program.screenshot(main, new File("target/screens/stroke-page-curve.png"));
		assertNotNull(Program.find(main, R.id.profile_editor));
		assertNotNull(Program.find(main, main.getString(R.string.pressure) + " - " + main.getString(R.string.size)));
	}

	@Test
	public void thePaintPagesDilutionReachesTheBrushAndItsCurveOpensTheEditor() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = openBrushSettings(program);
		main.findViewById(R.id.paint_button).performClick();
		program.run(500);
		// a tap on the dilution slider steps it up, which shows the curves acting on dilution
		Program.tap(Program.find(main, R.id.mix_dilution_seek));
		program.run(100);
		assertEquals(0.01f, PainterLib.getBrushDilution(), 0.001f);
		TextView pressure = Program.find(main, R.id.pressure_effects_dilution_text);
		assertEquals(main.getString(R.string.pressure), pressure.getText().toString());
		View curve = Program.find(main, R.id.pressure_effects_dilution_view);
		curve.requestRectangleOnScreen(new Rect(0, 0, curve.getWidth(), curve.getHeight() + 120), true);
		program.run(300);
		Program.tap(pressure);
		program.run(100);
		assertTrue(PainterLib.getBrushPressureEffectsDilution());
		Program.tap(curve);
		program.run(300);
		program.screenshot(main, new File("target/screens/paint-page-curve.png"));
		assertNotNull(Program.find(main, R.id.profile_editor));
		assertNotNull(Program.find(main, main.getString(R.string.pressure) + " - " + main.getString(R.string.dilution)));
	}

	@Test
	public void theSpecialPagesWatercolorReachesTheBrush() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = openBrushSettings(program);
		main.findViewById(R.id.special_button).performClick();
		program.run(500);
		TextView watercolor = Program.find(main, R.id.watercolor_toggle);
		assertEquals(main.getString(R.string.watercolor), watercolor.getText().toString());
		// watercolor on shows its bleed settings; a tap on the bleed slider steps it up
		Program.tap(watercolor);
		program.run(100);
		Program.tap(Program.find(main, R.id.bleed_rate_seek));
		program.run(100);
		program.screenshot(main, new File("target/screens/special-page.png"));
		assertTrue(PainterLib.getBrushBleeds());
		assertEquals(0.01f, PainterLib.getBrushBleedRate(), 0.001f);
		// a glaze set on its slider is shown, and kept, when the settings open again
		((SeekBar) Program.find(main, R.id.bleed_glaze_seek)).setProgress(29);
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		program.run(300);
		openBrushSettings(program);
		main.findViewById(R.id.special_button).performClick();
		program.run(500);
		assertEquals(29, ((SeekBar) Program.find(main, R.id.bleed_glaze_seek)).getProgress());
		assertEquals(0.71f, PainterLib.getBrushBleedGlaze(), 0.001f);
	}

	@Test
	public void aPickedImageBecomesTheBrushsHeadAndTexture() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = openBrushSettings(program);
		File png = png(main, 32, 64);

		main.findViewById(R.id.head_button).performClick();
		program.run(500);
		// a picker closed without a pick leaves the head as it was
		pick(program, main, R.id.brush_head_container, null);
		assertEquals("", PainterLib.getBrushHeadCustomName());
		pick(program, main, R.id.brush_head_container, png);
		String head = PainterLib.getBrushHeadCustomName();
		assertEquals(new File(FileManager.getFilePath(FileManager.getBrushHeadsPath(), "file")).getPath(), head);
		assertEquals(png.length(), new File(head).length());
		// the renderer loaded it: the zero-latency head is the image, centred on a square
		assertEquals(0xFF3366CC, BrushHeadManager.paintHead.getPixel(8, 8));
		assertEquals(0, BrushHeadManager.paintHead.getPixel(0, 8));
		assertTrue(main.findViewById(R.id.brush_head_remove).isShown());
		program.screenshot(main, new File("target/screens/brush-head-picked.png"));

		main.findViewById(R.id.texture_button).performClick();
		program.run(500);
		pick(program, main, R.id.brush_texture_container, png);
		String texture = PainterLib.getBrushStrokeTextureCustomName();
		assertEquals(new File(FileManager.getFilePath(FileManager.getBrushTexturesPath(), "file")).getPath(), texture);
		assertTrue(main.findViewById(R.id.brush_texture_remove).isShown());
	}

	@Test
	public void theHeadAndTextureChoicesSetTheBrushAndReadBack() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = openBrushSettings(program);
		main.findViewById(R.id.head_button).performClick();
		program.run(500);
		((Spinner) main.findViewById(R.id.head_style_spinner)).setSelection(2);
		((Spinner) main.findViewById(R.id.conversion_format_spinner)).setSelection(1);
		main.findViewById(R.id.texture_button).performClick();
		program.run(500);
		((Spinner) main.findViewById(R.id.texture_style_spinner)).setSelection(1);
		program.run(100);
		assertEquals(2, PainterLib.getBrushHeadStyle());
		assertEquals(1, PainterLib.getBrushHeadConversionFormat());
		assertEquals(1, PainterLib.getBrushTextureStyle());

		// closed with the back key and opened again, the pages show what the brush holds
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		program.run(300);
		openBrushSettings(program);
		main.findViewById(R.id.head_button).performClick();
		program.run(500);
		assertEquals(2, ((Spinner) main.findViewById(R.id.head_style_spinner)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) main.findViewById(R.id.conversion_format_spinner)).getSelectedItemPosition());
		main.findViewById(R.id.texture_button).performClick();
		program.run(500);
		assertEquals(1, ((Spinner) main.findViewById(R.id.texture_style_spinner)).getSelectedItemPosition());
	}

	/** The brush panel from the tool bar, then its settings button. */
	private static ActivityMain openBrushSettings(Program program) {
		ActivityMain main = program.get(ActivityMain.class);
		main.findViewById(R.id.brush_preview).performClick();
		program.run(300);
		Program.find(main, R.id.brush_settings).performClick();
		program.run(300);
		return main;
	}

	/** Taps the page's image, picks Gallery, and the picker answers with the image file, or cancels for null. */
	private static void pick(Program program, ActivityMain main, int image, File png) {
		Program.click(main.findViewById(image));
		program.run(100);
		Program.click(Program.find(main, main.getString(R.string.gallery)));
		program.run(100);
		ShadowActivity shadow = shadowOf(main);
		ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
		if(png == null) shadow.receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		else shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		program.run(300);
	}

	/** A small PNG of one colour, width by height, as a picker would hand over. */
	private static File png(Activity activity, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		File file = new File(activity.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
