/*
 * Exercises Import, Search in the running program: a typed query, a filter that narrows the
 * results to one, a pick that fails while the image file is moved away, a pick that succeeds and
 * is imported as a layer, and the recent list shown on reopening. The search screen is reached
 * through openSearch and taken as the started activity. Its result is handed to the main activity
 * with receiveResult. shown reads the grid's adapter and skips the null spacer entries.
 */
package com.dalvetec.painter.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.dalvetec.infinitestudio.image.ImageBean;
import com.dalvetec.infinitestudio.image.ImageManager;
import com.dalvetec.painter.PainterGraphicsRenderer;
import com.dalvetec.painter.Program;
import com.dalvetec.painter.R;
import com.dalvetec.painter.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Import → Search in the running program, against the image-search API's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Program.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSearchTest {

	@Test
	public void aFilteredSearchListsTheMatchesAndAPickedImageIsImported() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		Activity search = openSearch(program, main);
		// three images are tagged flower; one of them is an illustration, the sunflower
		ViewGroup bar = search.findViewById(R.id.title_bar_content);
		((EditText) bar.getChildAt(0)).setText("flower");
		// The bar's first child is the query field and its second starts the search; the
		// editors_choice text appearing shows the search answered.
		bar.getChildAt(1).performClick();
		program.run(300);
		assertNotNull(Program.find(search, search.getString(R.string.editors_choice)));
		((Spinner) Program.find(search, R.id.image_search_type_spinner)).setSelection(2);
		// Type spinner position 2, confirmed with the dialog's positive button, leaves only 2.png
		// in the grid.
		Program.find(search, R.id.positive_button).performClick();
		program.run(1000);
		GridView grid = search.findViewById(R.id.grid);
		assertEquals(Arrays.asList("https://pixabay.com/get/2.png"), shown(grid));

		// picked while the server cannot serve the image: the search stays open, and no file is left to be taken as cached
		File image = new File(new File(StandInServer.install(), "search"), "2.png"), away = new File(image.getPath() + ".away");
		// The served file is renamed to .away so fetching it fails. The rename has to succeed for
		// the check to mean anything, and the file is renamed back before the next pick.
		assertTrue(image.renameTo(away));
		int last = grid.getCount() - 1;
		// getChildAt counts only visible children, so the view is offset by
		// getFirstVisiblePosition while the adapter position stays last.
		grid.performItemClick(grid.getChildAt(last - grid.getFirstVisiblePosition()), last, last);
		program.run(500);
		assertFalse(search.isFinishing());
		assertNotEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// FILE_PATH has to be set in the default preferences here, or new File(null) would throw.
		assertFalse(new File(PreferenceManager.getDefaultSharedPreferences(search).getString("FILE_PATH", null)).exists());
		assertTrue(away.renameTo(image));

		// picked again: it comes back to the main screen, and imported as a layer
		grid.performItemClick(grid.getChildAt(last - grid.getFirstVisiblePosition()), last, last);
		program.run(500);
		assertTrue(search.isFinishing());
		// The finished search's result code is delivered to main as the system would deliver it,
		// with no data intent.
		shadowOf(main).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), null);
		program.run(300);
		// Choosing layer is what sets importType to 1 and points ImageManager.imageUri at the
		// decoded 32 by 48 image checked at its centre (16,24).
		Program.click(Program.find(main, main.getString(R.string.layer)));
		program.run(300);
		assertEquals(1, PainterGraphicsRenderer.importType);
		Bitmap imported = BitmapFactory.decodeFile(ImageManager.imageUri.getPath());
		assertEquals(32, imported.getWidth());
		assertEquals(48, imported.getHeight());
		assertEquals(0xFFF4C430, imported.getPixel(16, 24));

		// the search opens again on the recent images: the one picked
		program.activities.remove(search);
		assertEquals(Arrays.asList("https://pixabay.com/get/2.png"), shown((GridView) openSearch(program, main).findViewById(R.id.grid)));
	}

	private static Activity openSearch(Program program, ActivityMain main) {
		// Import, then Search; the activity returned is the one the Search click started.
		main.findViewById(R.id.import_button).performClick();
		program.run(100);
		Program.click(Program.find(main, main.getString(R.string.search)));
		return program.followStarted();
	}

	/** The thumbnails the grid lists, after its row of title-bar spacers. */
	private static List<String> shown(GridView grid) {
		List<String> urls = new ArrayList<String>();
		for(int i = 0; i < grid.getCount(); i++) {
			ImageBean image = (ImageBean) grid.getAdapter().getItem(i);
			if(image != null) urls.add(image.getThumbUrl());
		}
		return urls;
	}
}
