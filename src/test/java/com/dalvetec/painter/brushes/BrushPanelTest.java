/*
 * Works the brush panel through the views a user touches in ActivityMain. It covers favouring,
 * renaming, hiding, sharing and removing brushes; creating, renaming, hiding, restoring, deleting
 * and reordering folders; and moving a brush between folders. Each test starts its own program and
 * opens the panel from the tool bar. The helpers find folder rows and brush cards by the text they
 * show, reading only list children laid out with a height, and build long-press drags from raw
 * motion events. Every action is followed by program.run, so the panel can update before the next
 * lookup.
 */
package com.dalvetec.painter.brushes;

import android.content.ClipDescription;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetec.painter.Program;
import com.dalvetec.painter.R;
import com.dalvetec.painter.activities.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The brush panel's jobs, from its controls in the running program. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Program.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushPanelTest {

	@Test
	public void aBrushIsFavouredRenamedAndRemoved() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		open(program, main);
		tapBrush(program, main, "Dry_ink");
		// Tapping a card makes it the selected brush, whose name shows on the card above the list.
		assertEquals("Dry_ink", selectedName(main));
		Program.tap(Program.find(main, R.id.brush_favorite));
		program.run(300);
		tapFolder(program, main, main.getString(R.string.favorites));
		// The Favorites folder holds only the brush just favoured.
		assertEquals(list("Dry_ink"), brushes(main));

		menu(program, main, R.id.brush_options, R.string.rename);
		type(program, main, "Wide stroke");
		// The new name shows both on the selected card and on the favourites list row.
		assertEquals("Wide stroke", selectedName(main));
		assertEquals(list("Wide stroke"), brushes(main));

		menu(program, main, R.id.brush_options, R.string.remove);
		// Removing the only favourite empties the folder, so the brush list goes and the
		// empty-state text takes its place.
		assertNull(Program.find(main, R.id.brush_presets));
		assertNotNull(Program.find(main, R.id.empty_text));
	}

	@Test
	public void theToolBarsNewBrushIsListedAsCreatedAndShared() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// the tool bar's New brush makes a brush of the selection a stroke made
		program.stroke(((ViewGroup) main.findViewById(R.id.inking_container)).getChildAt(0), 300, 300, 500, 350);
		// This opens a name dialog, which type fills in and confirms.
		main.findViewById(R.id.select_brush_button).performClick();
		program.run(300);
		type(program, main, "Blob");
		open(program, main);
		tapFolder(program, main, main.getString(R.string.brushes_created));
		// The named brush is the only one in the Created folder.
		assertEquals(list("Blob"), brushes(main));
		menu(program, main, R.id.brush_options, R.string.share);
		// Share answers by showing the share-brush prompt text.
		assertNotNull(Program.find(main, main.getString(R.string.prompt_share_brush)));
	}

	@Test
	public void foldersAreSelectedCreatedRenamedAndDeleted() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		open(program, main);
		String pencils = main.getString(R.string.brushes_pencils);
		tapFolder(program, main, pencils);
		// In a fresh program the Pencils folder's first brush is 2b_pencil.
		assertEquals("2b_pencil", brushes(main).get(0));
		// renamed, it keeps its title when the panel opens again
		folderMenu(program, main, pencils, R.string.rename);
		type(program, main, "Leads");
		open(program, main);
		assertNotNull(folderRow(main, "Leads"));

		// the new entry asks for a title; the folder it makes goes first, selected and empty
		tapFolder(program, main, main.getString(R.string.new_string));
		type(program, main, "Inks");
		// The new folder is at the top, above the New entry.
		assertEquals("Inks", folders(main).get(0));
		assertNotNull(Program.find(main, R.id.empty_text));

		// the selected folder's options
		folderMenu(program, main, "Inks", R.string.rename);
		type(program, main, "My inks");
		assertEquals("My inks", folders(main).get(0));

		// both titles are listed as soon as the panel opens after a restart
		program = Program.start(true);
		main = program.get(ActivityMain.class);
		open(program, main);
		assertNotNull(folderRow(main, "Leads"));
		assertEquals("My inks", folders(main).get(0));

		tapFolder(program, main, "My inks");
		folderMenu(program, main, "My inks", R.string.delete);
		// Delete asks for confirmation, and its positive button carries it out.
		Program.find(main, R.id.positive_button).performClick();
		program.run(300);
		assertNull(folderRow(main, "My inks"));
		// With the created folder gone, the New entry is back at the top of the column.
		assertEquals(main.getString(R.string.new_string), folders(main).get(0));
	}

	@Test
	public void foldersAndBrushesAreHiddenShownAndRestored() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		open(program, main);
		String pencils = main.getString(R.string.brushes_pencils);
		tapFolder(program, main, pencils);
		folderMenu(program, main, pencils, R.string.hide);
		// Hiding removes the folder's row and brings up the show_brush_folders control.
		assertNull(folderRow(main, pencils));
		Program.tap(Program.find(main, R.id.show_brush_folders));
		program.run(300);
		assertNotNull(folderRow(main, pencils));
		// Showing the folders again also takes that control away.
		assertNull(Program.find(main, R.id.show_brush_folders));

		// a brush hidden from the folder comes back when the folder is restored
		tapBrush(program, main, "Hb_pencil");
		menu(program, main, R.id.brush_options, R.string.hide);
		// The brush leaves the list, while the folder stays.
		assertFalse(brushes(main).contains("Hb_pencil"));
		folderMenu(program, main, pencils, R.string.restore);
		assertTrue(brushes(main).contains("Hb_pencil"));
	}

	@Test
	public void foldersAreReorderedAndTakeABrushDraggedOntoThem() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		open(program, main);
		String favorites = main.getString(R.string.favorites);
		String pencils = main.getString(R.string.brushes_pencils);
		String pens = main.getString(R.string.brushes_pens);
		String downloads = main.getString(R.string.downloads);
		// (from the middle of the column: near its bottom the list would scroll along)
		View target = folderRow(main, favorites);
		// Downloads is dropped on the middle of the Favorites row and lands just above it, giving
		// New, Downloads, Favorites.
		drag(program, folderRow(main, downloads), target.getWidth() / 2f, target.getHeight() / 2f, target);
		assertEquals(list(main.getString(R.string.new_string), downloads, favorites), folders(main).subList(0, 3));

		// a brush dragged out of the list sideways is carried by the system's drag and drop to
		// the folder it is dropped on
		tapFolder(program, main, pencils);
		ListView list = column(main, R.id.brush_presets);
		// The drop point is half the list's width to the left of its left edge, outside the list,
		// where the system drag takes over.
		drag(program, brushRow(main, "6b_pencil"), -list.getWidth() / 2f, 0, list);
		View pensRow = folderRow(main, pens);
		View root = pensRow.getRootView();
		// Drag events are dispatched in window coordinates, so the Pens row's centre is located
		// within the window rather than on screen.
		int[] at = new int[2];
		pensRow.getLocationInWindow(at);
		ClipDescription clip = new ClipDescription("brush", new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN });
		// The local state is the tag on the Pencils row's drag handle: the source folder that the
		// drop reads.
		Object from = folderRow(main, pencils).findViewById(R.id.drag_handle).getTag();
		// STARTED lets views accept the drag, DROP lands it on Pens and ENDED finishes it, in the
		// order the system sends them.
		for(int action : new int[] { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED }) {
			root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(at[0] + pensRow.getWidth() / 2f)
					.setY(at[1] + pensRow.getHeight() / 2f).setLocalState(from).setClipDescription(clip).build());
		}
		program.run(300);
		assertFalse(brushes(main).contains("6b_pencil"));
		tapFolder(program, main, pens);
		// The moved brush heads the Pens list.
		assertEquals("6b_pencil", brushes(main).get(0));
	}

	/**
	 * A finger's long press on the middle of from, then a drag to x, y of the view to (its own
	 * pixels), and a lift; through from's window, the raw points on the screen.
	 */
	private static void drag(Program program, View from, float x, float y, View to) {
		// Both ends are taken in screen coordinates; x and y are added to the screen origin of to,
		// so a negative x lands left of it.
		int[] at = new int[2];
		from.getLocationOnScreen(at);
		float x0 = at[0] + from.getWidth() / 2f;
		float y0 = at[1] + from.getHeight() / 2f;
		to.getLocationOnScreen(at);
		float x1 = at[0] + x;
		float y1 = at[1] + y;
		View root = from.getRootView();
		long down = SystemClock.uptimeMillis();
		// One down time is reused for every event, so they form a single gesture.
		touch(root, down, MotionEvent.ACTION_DOWN, x0, y0);
		// Holding still this long before moving turns the press into a long press.
		program.run(1000);
		// The path is ten equal steps: going from x0 = 100 to x1 = 300, step 3 is at 160.
		for(int i = 1; i <= 10; i++) {
			touch(root, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
			program.run(50);
		}
		touch(root, down, MotionEvent.ACTION_UP, x1, y1);
		// This gives the drop's effects time to happen after the lift.
		program.run(800);
	}

	private static void touch(View root, long down, int action, float x, float y) {
		int[] at = new int[2];
		root.getLocationOnScreen(at);
		// The event time is now, while the down time is the gesture's start; meta state is 0.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		// Subtracting the root's screen origin turns the screen point into root-local coordinates,
		// which is what dispatchTouchEvent reads.
		event.offsetLocation(-at[0], -at[1]);
		root.dispatchTouchEvent(event);
	}

	/** The panel open from the tool bar's brush. */
	private static void open(Program program, ActivityMain main) {
		main.findViewById(R.id.brush_preview).performClick();
		program.run(300);
	}

	/** Types text in the dialog's name field and presses its OK. */
	private static void type(Program program, ActivityMain main, String text) {
		((EditText) Program.find(main, R.id.edit_name)).setText(text);
		Program.find(main, R.id.positive_button).performClick();
		program.run(300);
	}

	/** Taps the control with id, then the entry named by text in the menu it drops down. */
	private static void menu(Program program, ActivityMain main, int id, int text) {
		Program.tap(Program.find(main, id));
		program.run(300);
		// The menu entry is found by its shown text, not by an id.
		Program.click(Program.find(main, main.getString(text)));
		program.run(300);
	}

	/** Taps the selected folder, then the entry named by text in its options. */
	private static void folderMenu(Program program, ActivityMain main, String title, int text) {
		tapFolder(program, main, title);
		Program.click(Program.find(main, main.getString(text)));
		program.run(300);
	}

	private static void tapFolder(Program program, ActivityMain main, String title) {
		Program.tap(folderRow(main, title));
		program.run(300);
	}

	private static void tapBrush(Program program, ActivityMain main, String name) {
		Program.tap(brushRow(main, name));
		program.run(300);
	}

	/** The name on the selected brush's card over the list. */
	private static String selectedName(ActivityMain main) {
		// The card is found first, then the name view inside it, since other rows also hold a
		// brush_name.
		return ((TextView) Program.find(main, R.id.selected_brush_card).findViewById(R.id.brush_name)).getText().toString();
	}

	/** The shown row of the folder column titled title; null when none. */
	private static View folderRow(ActivityMain main, String title) {
		return row(column(main, R.id.brushes2), R.id.brush_folder_text, title);
	}

	/** The shown card of the brush list named name; null when none. */
	private static View brushRow(ActivityMain main, String name) {
		return row(column(main, R.id.brush_presets), R.id.brush_name, name);
	}

	/**
	 * Only the list's current children are searched, so a row scrolled out of view is not found.
	 * Children lacking the text view or laid out with zero height are skipped. The first exact
	 * text match wins.
	 */
	private static View row(ListView list, int id, String text) {
		for(int i = 0; i < list.getChildCount(); i++) {
			TextView view = list.getChildAt(i).findViewById(id);
			if(view != null && list.getChildAt(i).getHeight() > 0 && view.getText().toString().equals(text)) return list.getChildAt(i);
		}
		return null;
	}

	/** The titles of the folder column's shown rows, top first. */
	private static List<String> folders(ActivityMain main) {
		return texts(column(main, R.id.brushes2), R.id.brush_folder_text);
	}

	/** The names on the brush list's shown cards, top first. */
	private static List<String> brushes(ActivityMain main) {
		return texts(column(main, R.id.brush_presets), R.id.brush_name);
	}

	private static ListView column(ActivityMain main, int id) {
		// Both columns wrap their ListView under the same grid id, so the container id decides
		// which one is returned.
		return ((ViewGroup) Program.find(main, id)).findViewById(R.id.grid);
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// Uses the same filter as row, so the result lists, in order, only the rows laid out with
		// a height.
		for(int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(id);
			if(text != null && list.getChildAt(i).getHeight() > 0) texts.add(text.getText().toString());
		}
		return texts;
	}

	/**
	 * The list is built by hand so it compares by List equality with the ArrayList that texts
	 * returns.
	 */
	private static List<String> list(String... items) {
		List<String> list = new ArrayList<String>();
		for(String item : items) list.add(item);
		return list;
	}
}
