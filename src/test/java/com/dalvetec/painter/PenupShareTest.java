/*
 * Drives the whole app through Program to share to PENUP, then checks the outcome against what the
 * PENUP SDK reports. Each test starts a fresh Program with storage granted, and the servers are
 * cleared at start, so whatever is listed afterwards comes only from these steps. Views are found
 * by id or text in the topmost window, and run or until advances frames between clicks, because
 * dialogs, sign-in replies and toasts only arrive on later frames. PenupLoginService.refuseSignIn
 * and StandInServer.revokePenupTokens steer the two failure paths.
 */
package com.dalvetec.painter;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.painter.activities.ActivityMain;
import com.samsung.android.penup.ArtworkApi;
import com.samsung.android.penup.CollectionApi;
import com.samsung.android.penup.PenupClient;
import com.samsung.android.penup.ResponseResult;
import com.samsung.android.penup.Scope;
import com.samsung.android.penup.model.ArtworkResource;
import com.samsung.android.penup.model.CollectionResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

/**
 * PENUP sharing through the PENUP app's sign-in: an exported image posted from the share options
 * stands on the PENUP server, and a refused sign-in answers the SDK's failure code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Program.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PenupShareTest {

	@Test
	public void anExportPostedToPenupIsListedWithTheCollectionAddedForIt() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// The inking container's first child receives the stroke, which gives the export something
		// to draw.
		program.stroke(((ViewGroup) main.findViewById(R.id.inking_container)).getChildAt(0), 300, 300, 500, 350);
		main.findViewById(R.id.export_button).performClick();
		program.run(100);
		// Picking PNG writes the export and opens the saved-file dialog whose positive button
		// leads to Share.
		Program.click(Program.find(main, "PNG"));
		program.run(300);
		// Share in the saved-file dialog, then PENUP: the sign-in, then the post dialog
		Program.find(main, R.id.positive_button).performClick();
		program.run(300);
		Program.click(Program.find(main, main.getString(R.string.penup)));
		program.until(() -> Program.find(main, main.getString(R.string.post_dialog_main_title)) != null);
		// The title and description fields share a parent with the tag hint. Child 0 is the title
		// field, and child 1 is a group whose first child is the description field.
		ViewGroup fields = (ViewGroup) Program.find(main, main.getString(R.string.post_artwork_add_tags_in_your_description)).getParent();
		((EditText) fields.getChildAt(0)).setText("Dusk");
		((EditText) ((ViewGroup) fields.getChildAt(1)).getChildAt(0)).setText("A line #sky #ink");
		Program.click(Program.find(main, main.getString(R.string.post_artwork_wallpaper)));
		// the collection list's first entry adds a collection, which the post then goes to
		((Spinner) Program.find(main, "My collection").getParent()).setSelection(0);
		program.run(300);
		ViewGroup adding = (ViewGroup) Program.find(main, main.getString(R.string.collection_list_add_collection_title)).getParent();
		((EditText) adding.getChildAt(1)).setText("Evenings");
		Program.click(Program.find(main, main.getString(R.string.dialog_submit)));
		// Waits until Evenings is shown and the add dialog's submit button is gone, so the new
		// collection is chosen before the post is sent.
		program.until(() -> Program.find(main, "Evenings") != null && Program.find(main, main.getString(R.string.dialog_submit)) == null);
		program.run(300);
		// Post, at the end of Cancel's row (the dialog's title holds the word too)
		ViewGroup buttons = (ViewGroup) Program.find(main, main.getString(R.string.dialog_cancel)).getParent();
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		// Success is only visible as a toast, so the wait compares the latest toast with
		// upload_success.
		program.until(() -> main.getString(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast()));

		// A second client with read scope queries the server directly, apart from the share flow.
		PenupClient client = new PenupClient(main, main.getPackageName(), Scope.POST_RESOURCES, Scope.READ_MY_RESOURCES);
		AtomicReference<List<CollectionResource>> collections = new AtomicReference<List<CollectionResource>>();
		// The callbacks fill the references later; until keeps running frames until both lists
		// have arrived.
		CollectionApi.getMyCollections(client, 10, null, (result, list, cursor) -> collections.set(list));
		AtomicReference<List<ArtworkResource>> artworks = new AtomicReference<List<ArtworkResource>>();
		ArtworkApi.getMyArtworks(client, 10, null, (result, list, cursor) -> artworks.set(list));
		program.until(() -> collections.get() != null && artworks.get() != null);
		// Evenings must be the second collection listed, and the posted artwork must belong to it,
		// with the title and description typed above.
		assertEquals("Evenings", collections.get().get(1).getName());
		assertEquals(1, artworks.get().size());
		ArtworkResource posted = artworks.get().get(0);
		assertEquals("Dusk", posted.getTitle());
		assertEquals("A line #sky #ink", posted.getDescription());
		assertEquals(collections.get().get(1).getId(), posted.getCollectionId());
		// The artwork must come back marked as not downloadable.
		assertFalse(posted.getDownloadable());
	}

	@Test
	public void aTokenTheServerRefusesIsToldAndTheNextShareSignsInAgain() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// a saved project's card in the gallery, open
		program.saveAndOpenGallery(main);
		// The card carries Main.projectName, which the save set.
		Program.click(Program.find(main, Main.projectName));
		program.run(500);
		// signed in, the post dialog opens and is cancelled; then the server revokes the token
		sharePenup(program, main);
		program.until(() -> Program.find(main, main.getString(R.string.post_dialog_main_title)) != null);
		Program.click(Program.find(main, main.getString(R.string.dialog_cancel)));
		program.run(300);
		// After the revocation, the stored token is refused, so the second share must end in the
		// server's invalid-token message rather than the post dialog.
		StandInServer.revokePenupTokens();
		sharePenup(program, main);
		program.until(() -> "The access token is invalid.".equals(ShadowToast.getTextOfLatestToast()));
		// the next share signs in again and opens the post dialog once
		sharePenup(program, main);
		program.until(() -> Program.find(main, "My collection") != null);
		program.run(500);
		// The third share must sign in again. A spinner holding two entries shows the post
		// dialog's collection list was filled once, not twice.
		assertEquals(2, ((Spinner) Program.find(main, "My collection").getParent()).getAdapter().getCount());
	}

	/** Share on the open project card, then PENUP. */
	private static void sharePenup(Program program, ActivityMain main) {
		// Share belongs to the open project card, and PENUP is then picked by its label from the
		// share options.
		Program.click(Program.find(main, R.id.share));
		program.run(300);
		Program.click(Program.find(main, main.getString(R.string.penup)));
	}

	@Test
	public void aRefusedSignInAnswersTheSdksCode() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// Set before any share, so the first sign-in attempt is refused.
		PenupLoginService.refuseSignIn(true);
		// a saved project's card in the gallery: Share, then PENUP
		program.saveAndOpenGallery(main);
		Program.click(Program.find(main, Main.projectName));
		program.run(500);
		Program.click(Program.find(main, R.id.share));
		program.run(300);
		Program.click(Program.find(main, main.getString(R.string.penup)));
		// the SDK's message for its code 3002
		program.until(() -> "The authentication is canceled.".equals(ShadowToast.getTextOfLatestToast()));
		// A refused sign-in must never open the post dialog.
		assertNull(Program.find(main, main.getString(R.string.post_dialog_main_title)));

		AtomicReference<ResponseResult> failed = new AtomicReference<ResponseResult>();
		// A direct connect through the SDK must fail in the same way. onConnected is left empty
		// because only the failure is expected.
		new PenupClient(main, main.getPackageName(), Scope.POST_RESOURCES).connect(new PenupClient.ConnectionCallback() {
			@Override
			public void onConnected() {
			}

			@Override
			public void onConnectionFailed(ResponseResult result) {
				failed.set(result);
			}
		});
		program.until(() -> failed.get() != null);
		// The code the SDK hands back must be the same 3002 whose message was toasted.
		assertEquals(3002, failed.get().getCode());
	}
}
