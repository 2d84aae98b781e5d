/*
 * Follows two sharing paths through the running program and checks what the servers return
 * afterwards: a brush shared from the brush panel, and a project shared from its gallery card.
 * Both paths meet a signed-out user first. register fills in the sign-in screen that was started,
 * and the share is then repeated while signed in. Results are read back over HTTP from the listing
 * endpoints and from the community brushes screen. StandInServer.clear at the end makes the same
 * upload fail.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.ProjectZip;
import com.dalvetec.infinitestudio.account.AccountInfo;
import com.dalvetec.infinitestudio.account.LoginActivity;
import com.dalvetec.painter.activities.ActivityBrushes;
import com.dalvetec.painter.activities.ActivityMain;
import com.dalvetec.painter.brushes.BrushPackManager;
import com.dalvetec.painter.brushes.PainterBrushTypes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A brush shared to the user's account reaches the brush server and the community brushes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Program.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareManagerTest {

	@Test
	public void aSharedBrushIsUploadedAndListedInTheCommunity() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// the brush panel's Share on the selected brush asks a signed-out user to register first
		main.findViewById(R.id.brush_preview).performClick();
		program.run(300);
		// the pencil picked, as the panel's brush grid picks one
		PainterLib.setBrushType(PainterBrushTypes.PENCIL, "");
		// shareSelectedBrush first asks a yes/no question, and answering yes while signed out
		// leads to the sign-in screen.
		BrushPackManager.shareSelectedBrush();
		program.run(100);
		Program.click(Program.find(main, main.getString(R.string.yes)));
		program.run(300);
		register(program);
		assertTrue(new AccountInfo(main).isUserLoggedIn());

		// shared again, signed in: the renderer zips the brush and it is uploaded
		String name = PainterLib.getCurrentBrushDisplayName();
		BrushPackManager.shareSelectedBrush();
		program.run(100);
		Program.click(Program.find(main, main.getString(R.string.yes)));
		program.run(500);
		JSONArray results;
		try(InputStream in = new URL("https://www.paintapp.example/users/listBrushes.php").openStream()) {
			// A Scanner with the \\A delimiter reads the whole body as one token, and the list
			// sits under responseData.results.
			results = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("responseData").getJSONArray("results");
		}
		assertEquals(1, results.length());
		assertEquals(name, results.getJSONObject(0).getString("name"));

		main.startActivity(new Intent(main, ActivityBrushes.class));
		ActivityBrushes brushes = (ActivityBrushes) program.followStarted();
		// the card after the grid's spacer row
		GridView grid = brushes.findViewById(R.id.grid);
		// With one brush uploaded, the adapter holds one spacer row of getNumColumns items plus
		// the single card.
		assertEquals(grid.getNumColumns() + 1, grid.getAdapter().getCount());
		assertEquals(name, ((TextView) Program.find(brushes, R.id.name)).getText().toString());
		// The hidden progress indicator shows the list has finished loading.
		assertFalse(brushes.findViewById(R.id.progress).isShown());
	}

	@Test
	public void aProjectCardSharesItsFullPreviewAndUploadsItUnderTheProjectsName() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		// saveAndOpenGallery leaves the gallery open with the saved project, whose card is then
		// found by Main.projectName.
		program.saveAndOpenGallery(main);
		Program.click(Program.find(main, Main.projectName));
		program.run(500);
		// the card's Share, then Share: the share sheet gets the full-size preview
		pick(program, main, main.getString(R.string.share));
		// Share starts a chooser that wraps the send intent in EXTRA_INTENT. The content behind
		// its EXTRA_STREAM is compared byte for byte with the project's preview_full entry.
		Intent sheet = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		try(InputStream in = main.getContentResolver().openInputStream((Uri) sheet.getParcelableExtra(Intent.EXTRA_STREAM))) {
			assertArrayEquals(ProjectZip.getFile(Main.projectName, "preview_full"), read(in));
		}
		// to the account: a signed-out user registers first, then accepts the upload policy
		pick(program, main, main.getString(R.string.infinite));
		register(program);
		// The second pick, after registering, reaches the upload policy, which has to be accepted
		// before the upload happens.
		pick(program, main, main.getString(R.string.infinite));
		Program.click(Program.find(main, main.getString(R.string.accept)));
		program.run(500);
		assertEquals(main.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
		try(InputStream in = new URL("https://www.showcase.example/users/getshowcase.php").openStream()) {
			JSONArray results = new JSONObject(new String(read(in), "UTF-8")).getJSONObject("responseData").getJSONArray("results");
			assertEquals(1, results.length());
			assertEquals(Main.projectName, results.getJSONObject(0).getString("name"));
		}
		// the server no longer knows the account: it refuses the upload
		StandInServer.clear();
		// With the account gone, the same pick ends in the failure toast instead of the sign-in
		// screen.
		pick(program, main, main.getString(R.string.infinite));
		program.run(500);
		assertEquals(main.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
	}

	/** The card's Share, then the share option named option. */
	private static void pick(Program program, Activity activity, String option) {
		Program.click(Program.find(activity, R.id.share));
		program.run(300);
		// Only the topmost window is searched, because the share options are the newest window.
		List<View> windows = Program.windows(activity);
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any text containing the option, ignoring case, so the
		// exact-text check keeps a longer label from being clicked.
		windows.get(windows.size() - 1).findViewsWithText(found, option, View.FIND_VIEWS_WITH_TEXT);
		for(View v : found) if(((TextView) v).getText().toString().equals(option)) Program.click(v);
		program.run(300);
	}

	/** The sign-in screen that was started, registering a new account. */
	private static void register(Program program) {
		// All four fields are filled with matching passwords, and a finishing sign-in screen is
		// taken as a successful registration.
		LoginActivity login = (LoginActivity) program.followStarted();
		((EditText) login.findViewById(R.id.edit_name)).setText("Ann");
		((EditText) login.findViewById(R.id.edit_email)).setText("ann@mail.example");
		((EditText) login.findViewById(R.id.edit_password)).setText("secret");
		((EditText) login.findViewById(R.id.edit_password_confirm)).setText("secret");
		login.findViewById(R.id.login_button).performClick();
		program.run(300);
		assertTrue(login.isFinishing());
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Copies in 8192-byte chunks. InputStream.read never returns 0 for a non-empty buffer, so
		// the loop ends only at end of stream, when read returns -1.
		for(int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
