/*
 * Exercises the painting program's screens end to end under Robolectric, with native graphics and
 * the program's screen qualifier. Each test starts the program, drives clicks, long presses,
 * strokes and key events, and lets program time run. It then checks the views, the files on
 * external storage or the preferences that result. The helpers carry the shared flow: opened()
 * picks up the newest activity, rename() drives the name dialog, reopenGallery() backs out and
 * reopens the gallery, tapLast() taps a grid's last card, and projects() lists the saved project
 * files.
 */
package com.dalvetec.infinitestudio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvetec.infinitestudio.account.LoginActivity;
import com.dalvetec.infinitestudio.activities.ActivityClipboard;
import com.dalvetec.infinitestudio.activities.ActivityExport;
import com.dalvetec.infinitestudio.activities.ActivityOnlineGallery;
import com.dalvetec.infinitestudio.activities.ActivityPalettes;
import com.dalvetec.infinitestudio.activities.ActivityPatterns;
import com.dalvetec.infinitestudio.activities.ActivityWeb;
import com.dalvetec.infinitestudio.settings.ColorPickerSetup;
import com.dalvetec.infinitestudio.settings.Preferences;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.Program;
import com.dalvetec.painter.R;
import com.dalvetec.painter.activities.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library's screens in the running program, each reached from the control that opens it, and
 * the jobs done on the project gallery's cards. The stand-in servers start empty: listed screens
 * show their empty state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Program.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryScreensTest {

	@Test
	public void aReturningUserMeetsTheGalleryAndItsShowcase() throws Exception {
		// commit() writes synchronously, so the flag is stored before Program.start.
		prefs().edit().putBoolean(ActivityMain.PREF_STARTUP_HELP, false).commit();
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// the showcase covers the projects at start; a tap uncovers them: none yet
		Program.tap(main.findViewById(R.id.slideshow_view_1));
		program.run(1500);
		// isShown needs the view and all its ancestors to be visible, so this proves the empty
		// message is on screen and not just inflated.
		assertTrue(main.findViewById(R.id.empty_text).isShown());
		// the showcase button shows the showcase again, then opens the online gallery
		main.findViewById(R.id.new_project).performClick();
		program.run(1500);
		main.findViewById(R.id.new_project).performClick();
		Activity online = opened(program, main);
		assertTrue(online instanceof ActivityOnlineGallery);
		assertTrue(online.findViewById(R.id.empty_text).isShown());
	}

	@Test
	public void projectCardsAreRenamedDuplicatedAndDeleted() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		program.saveAndOpenGallery(main);
		// the saved project's card, opened; a long press on its name renames it
		Program.click(Program.find(main, Main.projectName));
		program.run(500);
		rename(program, main, Program.find(main, R.id.name), "Sunset");
		// projects() sorts the file names, so the order does not depend on File.list; temp is
		// listed alongside the saved project.
		assertEquals("[Sunset.pntr, temp]", projects());
		// a copy takes the next free name
		Program.click(Program.find(main, R.id.duplicate));
		program.run(500);
		// "Sunset 1.pntr" sorts first because a space comes before a dot in character order.
		assertEquals("[Sunset 1.pntr, Sunset.pntr, temp]", projects());
		Program.click(Program.find(main, "Sunset 1"));
		program.run(500);
		// the copy cannot take the name of the original
		rename(program, main, Program.find(main, R.id.name), "Sunset");
		// The alert text is the format string with the clashing name filled in; finding it proves
		// the rename was refused.
		assertNotNull(Program.find(main, String.format(main.getString(R.string.alert_already_exists), "Sunset")));
		Program.find(main, R.id.positive_button).performClick();
		program.run(300);
		// The list is unchanged after OK: the refused rename wrote nothing.
		assertEquals("[Sunset 1.pntr, Sunset.pntr, temp]", projects());
		// deleted once confirmed: its file and card are gone
		Program.click(Program.find(main, R.id.delete));
		program.run(300);
		Program.find(main, R.id.positive_button).performClick();
		program.run(500);
		assertEquals("[Sunset.pntr, temp]", projects());
		// Both the file list and the view tree are checked, since removing one does not imply
		// removing the other.
		assertNull(Program.find(main, "Sunset 1"));
	}

	@Test
	public void aFolderAndAProjectInItRenamedStayAndUngroupedStaysOut() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		program.saveAndOpenGallery(main);
		// a long press selects the card; the edit bar groups it into a new folder, "Project 1"
		View card = Program.find(main, Main.projectName);
		while(!card.isClickable()) card = (View) card.getParent();
		// card was climbed from the name view to its first clickable ancestor. The long press goes
		// there because on the name it would rename instead of selecting.
		card.performLongClick();
		Program.find(main, R.id.projects_edit_group).performClick();
		program.run(300);
		// OK in the group dialog creates the folder.
		Program.find(main, R.id.positive_button).performClick();
		program.run(500);
		// a long press on the folder's name renames it; it keeps the name when the gallery opens
		// again
		rename(program, main, Program.find(main, "Project 1"), "Trip");
		reopenGallery(program, main, 1);
		// in the folder, the project's card renames it
		Program.click(Program.find(main, "Trip"));
		program.run(500);
		Program.click(Program.find(main, R.id.small_name));
		program.run(500);
		rename(program, main, Program.find(main, R.id.name), "Sunset");
		// the card, the folder and the gallery closed, the gallery opened again: the project is
		// still in the folder, and its card takes it out again
		reopenGallery(program, main, 3);
		Program.click(Program.find(main, "Trip"));
		program.run(500);
		Program.click(Program.find(main, "Sunset"));
		program.run(500);
		Program.find(main, R.id.ungroup).performClick();
		program.run(800);
		// the gallery closed and opened again: the project is still out
		reopenGallery(program, main, 1);
		// With its only project taken out, the folder no longer shows.
		assertNull(Program.find(main, "Trip"));
		assertNotNull(Program.find(main, "Sunset"));
	}

	@Test
	public void importAndExportScreens() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// the clipboard lists a clipping; a tap hands it back to be imported
		program.stroke(((ViewGroup) main.findViewById(R.id.inking_container)).getChildAt(0), 300, 300, 500, 350);
		main.findViewById(R.id.select_clip_button).performClick();
		program.run(300);
		main.findViewById(R.id.import_button).performClick();
		program.run(100);
		Program.click(Program.find(main, main.getString(R.string.clipboard)));
		Activity clipboard = opened(program, main);
		tapLast(clipboard.findViewById(R.id.grid));
		assertEquals(Activity.RESULT_OK, shadowOf(clipboard).getResultCode());
		// The last card is the first stored clipping; its location is what the screen reports back
		// through the FILE_PATH preference.
		assertEquals(ActivityClipboard.getClippings().get(0).getLocation(), prefs().getString("FILE_PATH", null));
		// Handing a clipping back also closes the clipboard.
		assertTrue(clipboard.isFinishing());

		// after an export, Manage in the saved dialog lists the file; a tap offers to share it
		main.findViewById(R.id.export_button).performClick();
		program.run(100);
		Program.click(Program.find(main, "PNG"));
		program.run(300);
		// a newer file beside it whose name has no extension is listed too
		File notes = new File(Environment.getExternalStorageDirectory(), FileManager.getExportPath() + File.separator + "notes");
		// createNewFile returns false if the file already exists, which fails the check. The
		// modification time is set a minute ahead, so notes is the newest entry.
		assertTrue(notes.createNewFile() && notes.setLastModified(System.currentTimeMillis() + 60000));
		Program.click(Program.find(main, main.getString(R.string.manage_exports)));
		Activity exports = opened(program, main);
		assertTrue(exports instanceof ActivityExport);
		assertNotNull(Program.find(exports, "notes"));
		// The exported file is named after the project string plus .png.
		assertNotNull(Program.find(exports, main.getString(R.string.project) + ".png"));
		tapLast(exports.findViewById(R.id.grid));
		program.run(300);
		assertNotNull(Program.find(exports, exports.getString(R.string.share_artwork)));
		// its Share hands the file to the share sheet
		ArrayList<View> found = new ArrayList<View>();
		// The code takes the last window as the dialog just opened. findViewsWithText matches
		// case-insensitive substrings, so the loop below keeps only views whose whole text is
		// Share.
		Program.windows(exports).get(Program.windows(exports).size() - 1).findViewsWithText(found, exports.getString(R.string.share), View.FIND_VIEWS_WITH_TEXT);
		for(View v : found) if(((TextView) v).getText().toString().equals(exports.getString(R.string.share))) Program.click(v);
		// Share starts a chooser; its EXTRA_INTENT is the inner send intent, whose EXTRA_STREAM is
		// the file's URI.
		Intent sheet = shadowOf(exports).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		try(InputStream in = exports.getContentResolver().openInputStream((Uri) sheet.getParcelableExtra(Intent.EXTRA_STREAM))) {
			// Decoding through the content resolver proves the URI resolves to a readable image;
			// try-with-resources closes the stream.
			assertNotNull(BitmapFactory.decodeStream(in));
		}
	}

	@Test
	public void colourSettingsAndHelpScreens() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// a palette of one swatch saved from the colour panel's palette menu; another swatch added
		main.findViewById(R.id.colors_button).performClick();
		program.run(300);
		Program.find(main, R.id.swatch_add_button).performClick();
		Program.find(main, R.id.swatches_button).performClick();
		program.run(300);
		Program.click(Program.find(main, main.getString(R.string.save)));
		program.run(300);
		Program.find(main, R.id.positive_button).performClick();
		program.run(300);
		Program.find(main, R.id.swatch_add_button).performClick();
		// Two swatches: the one saved in the palette plus the one added afterwards.
		assertEquals(2, PainterLib.getColorPalette().length);
		// Open lists the saved palette; a tap on its card makes it the palette again
		Program.find(main, R.id.swatches_button).performClick();
		program.run(300);
		Program.click(Program.find(main, main.getString(R.string.open)));
		Activity palettes = opened(program, main);
		assertTrue(palettes instanceof ActivityPalettes);
		// The card's parent is the grid's item view; performItemClick needs that view and its
		// adapter position.
		View card = (View) Program.find(palettes, R.id.palette_card).getParent();
		GridView cards = (GridView) card.getParent();
		cards.performItemClick(card, cards.getPositionForView(card), 0);
		program.run(300);
		assertTrue(palettes.isFinishing());
		// Back to one swatch: the saved palette replaced the current two.
		assertEquals(1, PainterLib.getColorPalette().length);

		// the pattern fill's gallery: nothing uploaded to the pattern server, an empty list
		main.findViewById(R.id.fill_pattern_button).performClick();
		Activity patterns = opened(program, main);
		assertTrue(patterns instanceof ActivityPatterns);
		// With no progress indicator, no card and no wait text, loading has ended with an empty
		// list rather than still running.
		assertFalse(patterns.findViewById(R.id.progress).isShown());
		assertNull(Program.find(patterns, R.id.pattern_card));
		assertNull(Program.find(patterns, main.getString(R.string.please_wait)));
		// Finished so that the next opened() call drops it from the tracked activities.
		patterns.finish();

		// the screens settings opens: colour pickers (a tap picks one, outside the panel closes),
		// account sign-in, licences page
		main.startActivity(new Intent(main, ColorPickerSetup.class));
		Activity pickers = opened(program, main);
		pickers.findViewById(R.id.color_picker_1_image).performClick();
		assertTrue(pickers.findViewById(R.id.color_picker_1).findViewById(R.id.color_square).isShown());
		// A default of -1 tells an unset preference apart from the stored 0 of the first picker.
		assertEquals(0, prefs().getInt(Preferences.PREF_COLOR_PICKER_TYPE, -1));
		pickers.findViewById(R.id.container).performClick();
		assertTrue(pickers.isFinishing());

		main.startActivity(new Intent(main, LoginActivity.class));
		Activity login = opened(program, main);
		((EditText) login.findViewById(R.id.edit_email)).setText("ann@example.com");
		((EditText) login.findViewById(R.id.edit_password)).setText("secret");
		login.findViewById(R.id.login_button).performClick();
		program.run(500);
		// no such account registered on the account server
		assertEquals(main.getString(R.string.alert_incorrect_login), ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.btnLinkToRegisterScreen).performClick();
		// The register link reveals the password confirmation field on the same screen.
		assertTrue(login.findViewById(R.id.edit_password_confirm).isShown());
		login.finish();

		String licences = "https://www.studio.example/app/ThirdPartyLicenses.html";
		main.startActivity(new Intent(main, ActivityWeb.class).putExtra(ActivityWeb.WEBSITE_KEY, licences));
		Activity page = opened(program, main);
		// The shadow records loaded URLs, so the page is checked by its address, not its content.
		assertEquals(licences, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		page.finish();

		// help: the classroom's lesson cards open their pages
		main.findViewById(R.id.help_button).performClick();
		Activity classroom = opened(program, main);
		Program.click(Program.find(classroom, "Getting Started"));
		Activity lesson = opened(program, classroom);
		// Only the end of the address is checked, so the lesson page is matched by its name.
		assertTrue(shadowOf((WebView) lesson.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/interface.html"));
	}

	/** The screen from started last, built and run; screens already closed are left behind. */
	private static Activity opened(Program program, Activity from) {
		// Without this, a screen finished earlier could still be the top one returned.
		program.activities.removeIf(Activity::isFinishing);
		program.follow(from);
		program.run(500);
		return program.top();
	}

	/** A long press on the name view, the name typed in the dialog, and its OK. */
	private static void rename(Program program, ActivityMain main, View nameView, String name) {
		nameView.performLongClick();
		program.run(300);
		((EditText) Program.find(main, R.id.edit_name)).setText(name);
		Program.find(main, R.id.positive_button).performClick();
		program.run(300);
	}

	/** The back key pressed times, the last closing the gallery, which is then opened again. */
	private static void reopenGallery(Program program, ActivityMain main, int times) {
		for(int i = 0; i < times; i++) {
			// Both halves are sent because Activity handles back on the key-up that follows a
			// tracked key-down.
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			program.run(500);
		}
		// The back presses closed only the gallery's layers, not the main activity.
		assertFalse(main.isFinishing());
		main.findViewById(R.id.open_button).performClick();
		program.run(500);
	}

	private static void tapLast(GridView grid) {
		int last = grid.getCount() - 1;
		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible one. With 12 items and item 4 shown first, the last item, 11, is child 7.
		grid.performItemClick(grid.getChildAt(last - grid.getFirstVisiblePosition()), last, last);
	}

	/** The projects on storage, without the gallery's order file. */
	private static String projects() {
		// The order of the listing is not defined, hence the sort.
		String[] names = new File(Environment.getExternalStorageDirectory(), FileManager.getProjectsPath()).list((dir, name) -> !name.equals("projects.json"));
		Arrays.sort(names);
		return Arrays.toString(names);
	}

	private static SharedPreferences prefs() {
		// The application's default preferences, the store where FILE_PATH and the picker type are
		// checked.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
