package com.dalvetec.painter;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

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

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.*;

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
		BrushPackManager.shareSelectedBrush();
		program.run(100);
		Program.click(Program.find(main, main.getString(R.string.yes)));
		program.run(300);
		LoginActivity login = (LoginActivity) program.followStarted();
		((EditText) login.findViewById(R.id.edit_name)).setText("Ann");
		((EditText) login.findViewById(R.id.edit_email)).setText("ann@mail.example");
		((EditText) login.findViewById(R.id.edit_password)).setText("secret");
		((EditText) login.findViewById(R.id.edit_password_confirm)).setText("secret");
		login.findViewById(R.id.login_button).performClick();
		program.run(300);
		assertTrue(login.isFinishing());
		assertTrue(new AccountInfo(main).isUserLoggedIn());

		// shared again, signed in: the renderer zips the brush and it is uploaded
		String name = PainterLib.getCurrentBrushDisplayName();
		BrushPackManager.shareSelectedBrush();
		program.run(100);
		Program.click(Program.find(main, main.getString(R.string.yes)));
		program.run(500);
		JSONArray results;
		try(InputStream in = new URL("https://www.paintapp.example/users/listBrushes.php").openStream()) {
			results = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("responseData").getJSONArray("results");
		}
		assertEquals(1, results.length());
		assertEquals(name, results.getJSONObject(0).getString("name"));

		main.startActivity(new Intent(main, ActivityBrushes.class));
		ActivityBrushes brushes = (ActivityBrushes) program.followStarted();
		// the card after the grid's spacer row
		GridView grid = brushes.findViewById(R.id.grid);
		assertEquals(grid.getNumColumns() + 1, grid.getAdapter().getCount());
		assertEquals(name, ((TextView) Program.find(brushes, R.id.name)).getText().toString());
		assertFalse(brushes.findViewById(R.id.progress).isShown());
	}
}
