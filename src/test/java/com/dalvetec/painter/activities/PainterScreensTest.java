/*
 * Opens the painter's secondary screens from the running main screen and checks their content and
 * controls: settings and the value main reads back, the store and its coupon refusal, playback and
 * the lesson pages, the empty community brush and pack lists, and a pack brush that is downloaded
 * and painted with. Each screen is reached by clicking its button and taken with followStarted.
 * Where a screen returns a result, it is passed back to main with receiveResult. When a test needs
 * a pack to exist, a brush file is first put to the brush host over HTTP.
 */
package com.dalvetec.painter.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.painter.Program;
import com.dalvetec.painter.PurchaseManager;
import com.dalvetec.painter.R;
import com.dalvetec.painter.brushes.BrushHeadManager;
import com.dalvetec.painter.ui.MainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The painter's screens, opened from the main screen as a person opens them, show their content and their controls work. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Program.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PainterScreensTest {

	@Test
	public void settingsShowTheirChoicesAndTheMainScreenTakesThem() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		Program.click(main.findViewById(R.id.settings_button));
		ActivitySettings settings = (ActivitySettings) program.followStarted();
		// All three theme choices are visible.
		for(int theme : new int[] { R.id.theme_1, R.id.theme_2, R.id.theme_3 }) assertTrue(settings.findViewById(theme).isShown());
		int[] spinners = { R.id.double_tap_spinner, R.id.long_press_spinner, R.id.finger_spinner, R.id.volume_spinner, R.id.stylus_button_1_spinner };
		int[] arrays = { R.array.gestureArray, R.array.longpressArray, R.array.fingerArray, R.array.volumeArray, R.array.stylusButtonArray };
		// spinners and arrays are paired by index, and each spinner lists exactly as many entries
		// as its string array.
		for(int i = 0; i < spinners.length; i++) {
			assertEquals(settings.getResources().getStringArray(arrays[i]).length, ((Spinner) settings.findViewById(spinners[i])).getCount());
		}
		// the volume keys set to brush size; the main screen reads it when settings return (request 8)
		((Spinner) settings.findViewById(R.id.volume_spinner)).setSelection(3);
		program.run(100);
		// Back finishes settings, and its result code is then delivered to main, which must copy
		// the chosen position 3 into MainView.volumeMode.
		settings.onBackPressed();
		shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
		program.run(100);
		assertEquals(3, MainView.volumeMode);
	}

	@Test
	public void storeShowsItsItemsLockedAndRefusesAnUncheckedCoupon() throws Exception {
		Program program = Program.start(true);
		Program.click(program.get(ActivityMain.class).findViewById(R.id.store_button));
		ActivityStore store = (ActivityStore) program.followStarted();
		GridView grid = store.findViewById(R.id.grid);
		// getChildCount counts only laid-out children, so one child per available SKU holds only
		// while every item fits on the screen; each is still labelled unlock because nothing is
		// owned.
		assertEquals(PurchaseManager.getAvaliableSkus().size(), grid.getChildCount());
		for(int i = 0; i < grid.getChildCount(); i++) {
			assertEquals(store.getString(R.string.unlock), ((TextView) grid.getChildAt(i).findViewById(R.id.store_button)).getText().toString());
		}
		// the voucher server refuses every coupon
		Program.click(Program.find(store, store.getString(R.string.use_coupon)));
		program.run(100);
		((EditText) Program.find(store, R.id.edit_name)).setText("GIFT");
		// The coupon is typed into the dialog's edit_name field before OK.
		Program.click(Program.find(store, store.getString(R.string.ok)));
		program.run(300);
		// The bad-coupon alert appears and hasMaster stays false.
		assertNotNull(Program.find(store, store.getString(R.string.alert_coupon_bad)));
		assertFalse(PurchaseManager.hasMaster);
	}

	@Test
	public void playbackAndLessonsOpen() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// nothing was recorded: an empty strip; share offers the lengths
		Program.click(main.findViewById(R.id.playback_view_button));
		program.run(100);
		// playback_button sits in the playback view opened by the previous click, and the screen
		// it starts has an empty recycler.
		Program.click(Program.find(main, R.id.playback_button));
		ActivityPlayback playback = (ActivityPlayback) program.followStarted();
		assertEquals(0, ((RecyclerView) playback.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
		ViewGroup bar = playback.findViewById(R.id.title_bar_content);
		// play on the empty strip has nothing to play and the screen stays
		Program.click(bar.getChildAt(0));
		program.run(100);
		assertFalse(playback.isFinishing());
		// The bar's second button is share, and even with nothing recorded it offers lengths, one
		// of them 30s.
		Program.click(bar.getChildAt(1));
		program.run(100);
		assertNotNull(Program.find(playback, "30s"));
		// Playback is closed before the help button on main is used.
		playback.onBackPressed();

		// the classroom's first lesson shows the help pages; leaving the last one closes them
		Program.click(main.findViewById(R.id.help_button));
		ActivityClassroom classroom = (ActivityClassroom) program.followStarted();
		// The first lesson card is found by its title, and the help pages it opens include the
		// size text.
		Program.click(Program.find(classroom, "The Basics"));
		ActivityHelp help = (ActivityHelp) program.followStarted();
		assertNotNull(Program.find(help, help.getString(R.string.size)));
		ViewPager pages = help.findViewById(R.id.viewPager);
		// setCurrentItem jumps straight to index count - 1, and reaching that page is enough to
		// finish the help screen.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		program.run(100);
		assertTrue(help.isFinishing());
	}

	@Test
	public void brushScreensOpenOnEmptyListsBeforeAnyUpload() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// the brush panel's add menu: Community
		main.findViewById(R.id.brush_preview).performClick();
		program.run(300);
		Program.find(main, R.id.brush_add).performClick();
		program.run(300);
		Program.click(Program.find(main, main.getString(R.string.community)));
		ActivityBrushes brushes = (ActivityBrushes) program.followStarted();
		assertTrue(brushes.findViewById(R.id.grid).isShown());
		// A visible grid with the progress indicator still showing means no list has arrived, as
		// nothing has been uploaded.
		assertTrue(brushes.findViewById(R.id.progress).isShown());
		brushes.onBackPressed();

		main.startActivity(new Intent(main, ActivityBrushPacks.class));
		ActivityBrushPacks packs = (ActivityBrushPacks) program.followStarted();
		RecyclerView grid = packs.findViewById(R.id.grid);
		// The packs list starts with zero items and the progress indicator showing.
		assertEquals(0, grid.getAdapter().getItemCount());
		assertTrue(packs.findViewById(R.id.progress).isShown());
	}

	@Test
	public void aBrushFromAPackIsDownloadedFromItsCard() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// the brush host holds a pack "Inks" of one brush, with its head image
		Bitmap head = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		// The head is filled with one colour, so any pixel of the painted head, (8,8) below, can
		// be compared with it.
		head.eraseColor(0xFF3366CC);
		ByteArrayOutputStream brush = new ByteArrayOutputStream();
		// The brush file is a zip with properties.json holding an empty JSON object and a head
		// entry holding the PNG.
		try(ZipOutputStream zip = new ZipOutputStream(brush)) {
			zip.putNextEntry(new ZipEntry("properties.json"));
			zip.write("{}".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("head"));
			head.compress(Bitmap.CompressFormat.PNG, 100, zip);
		}
		// The PUT path names pack Inks and brush file Ink.prbr, and the host has to answer 200
		// before the pack can be listed.
		HttpURLConnection put = (HttpURLConnection) new URL("https://www.brushhost.example/painter/resources/brushes/Inks/Ink.prbr").openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		put.getOutputStream().write(brush.toByteArray());
		assertEquals(200, put.getResponseCode());

		main.startActivity(new Intent(main, ActivityBrushPacks.class));
		ActivityBrushPacks packs = (ActivityBrushPacks) program.followStarted();
		// The pack card's drag handle starts the download, which is stored as downloaded_Ink.prbr
		// in the download brushes path.
		Program.find(packs, R.id.drag_handle).performClick();
		program.run(500);
		assertTrue(FileManager.fileExists(FileManager.getDownloadBrushesPath(), "downloaded_Ink.prbr"));
		// picked from the brush panel's downloads, it paints with its head
		packs.onBackPressed();
		main.findViewById(R.id.brush_preview).performClick();
		program.run(300);
		// The downloads tab and the brush entry are tapped rather than clicked, and the entry is
		// listed as Downloaded_Ink.
		Program.tap(Program.find(main, main.getString(R.string.downloads)));
		program.run(300);
		Program.tap(Program.find(main, "Downloaded_Ink"));
		program.run(300);
		// The brush head in use takes the downloaded head's colour.
		assertEquals(0xFF3366CC, BrushHeadManager.paintHead.getPixel(8, 8));
	}
}
