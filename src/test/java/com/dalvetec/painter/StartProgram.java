/*
 * Runs the program once as a person starting it would, then saves a screenshot and prints a
 * description for every activity still open. The storage property picks the permission answer:
 * only the exact value refused denies it, and any other value grants it.
 */
package com.dalvetec.painter;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the program (README, "Run the program"): not a test, so the build's test run leaves it
 * out. -Dstorage=granted (the default) or refused says how the user answers the storage
 * permission. For each activity still open, bottom first, it writes
 * target/screens/start-&lt;storage&gt;-&lt;n&gt;-&lt;activity&gt;.png and prints a line of what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Program.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void start() throws Exception {
		String storage = System.getProperty("storage", "granted");
		Program program = Program.start(!storage.equals("refused"));
		int n = 0;
		for(Activity activity : program.activities) {
			// Finishing activities are skipped before n is incremented, so the saved files are
			// numbered 1, 2, 3 without gaps.
			if(activity.isFinishing()) continue;
			// The path is relative to the working directory the run starts in.
			File png = new File("target/screens/start-" + storage + "-" + (++n) + "-" + activity.getClass().getSimpleName() + ".png");
			program.screenshot(activity, png);
			System.out.println("SCREEN " + png + ": " + program.describe(activity));
		}
	}
}
