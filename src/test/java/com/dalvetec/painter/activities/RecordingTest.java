/*
 * Drives time-lapse recording end to end in one program run. The tool bar's Playback popup
 * switches recording on with the workflow style, and six strokes are drawn. The playback screen
 * must then list the recorded segments, and its Original export is measured with ffprobe and
 * sampled frame by frame. Recording is then switched off, and one more stroke must add no file to
 * the playback folder. The folder path is taken once at the start and reused both to find the
 * export and to count files.
 */
package com.dalvetec.painter.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.PlaybackManager;
import com.dalvetec.painter.Program;
import com.dalvetec.painter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Scanner;

import static org.junit.Assert.*;

/** Time-lapse recording turned on and off from the tool bar's Playback control, and the recording played back and exported. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Program.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest {

	@Test
	public void strokesRecordedFromThePopupArePlayedBackAndExported() throws Exception {
		Program program = Program.start(true);
		ActivityMain main = program.get(ActivityMain.class);
		View canvas = ((ViewGroup) main.findViewById(R.id.inking_container)).getChildAt(0);
		File folder = new File(FileManager.getFilePath(PlaybackManager.getPlaybackFolder(), ""));
		Program.click(main.findViewById(R.id.playback_view_button));
		program.run(100);
		// Recording starts off, so the popup shows no recording dot yet.
		assertNull(Program.find(main, R.id.playback_dot));
		Program.click(Program.find(main, R.id.playback_toggle));
		Program.click(Program.find(main, R.id.playback_style_spinner));
		program.run(100);
		Program.tap(Program.find(main, main.getString(R.string.workflow)));
		program.run(300);
		assertNotNull(Program.find(main, R.id.playback_dot));
		// The defaults passed to these reads are the opposite of what is expected (false, and -1
		// for the style), so the checks pass only if the popup has stored the values.
		assertTrue(Main.prefs.getBoolean(PlaybackManager.PREF_PLAYBACK_ENABLED, false));
		assertEquals(PlaybackManager.STYLE_WORKFLOW, Main.prefs.getInt(PlaybackManager.PREF_PLAYBACK_STYLE, -1));
		program.screenshot(main, new File("target/screens/recording-popup.png"));
		// Six separate diagonal strokes, each 60 pixels right of the last: the sixth runs from
		// (400, 200) to (450, 400).
		for(int i = 0; i < 6; i++) program.stroke(canvas, 100 + 60 * i, 200, 150 + 60 * i, 400);

		Program.click(main.findViewById(R.id.playback_view_button));
		program.run(100);
		Program.click(Program.find(main, R.id.playback_button));
		ActivityPlayback playback = (ActivityPlayback) program.followStarted();
		RecyclerView strip = playback.findViewById(R.id.recycler_view);
		// Every segment gets its thumbnail row at once, so the strip's child count must equal the
		// size of the recorded video list.
		assertEquals(PlaybackManager.getVideoList().size(), strip.getChildCount());
		assertTrue(strip.getChildCount() > 0);
		long length = 0;
		for(int i = 0; i < strip.getChildCount(); i++) {
			BitmapDrawable thumb = (BitmapDrawable) ((ImageView) strip.getChildAt(i).findViewById(R.id.ref_image)).getDrawable();
			// the first frame of the segment, the canvas's shape, 128 pixels long
			assertEquals(128, thumb.getBitmap().getWidth());
			// The height uses integer arithmetic: a 1600 by 1200 canvas gives 128 * 1200 / 1600 =
			// 96 pixels.
			assertEquals(128 * PainterLib.getCanvasHeight() / PainterLib.getCanvasWidth(), thumb.getBitmap().getHeight());
			// Segment durations are summed in milliseconds, the unit the export's length is
			// compared in below.
			length += Long.parseLong(new PlaybackManager.PlaybackSegment(PlaybackManager.getVideoList().get(i)).duration);
		}
		program.screenshot(playback, new File("target/screens/recording-playback.png"));
		// the original length: the segments, then five seconds of the last frame
		Program.click(((ViewGroup) playback.findViewById(R.id.title_bar_content)).getChildAt(1));
		program.run(100);
		Program.click(Program.find(playback, playback.getString(R.string.original)));
		program.run(500);
		// ffprobe must be on the path. These options print only the container's duration in
		// seconds, such as 12.345, which is scaled to milliseconds and allowed 100 ms of slack.
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
				new File(folder, "playback.mp4").getPath()).start();
		assertEquals(length + 5000, Double.parseDouble(new Scanner(probe.getInputStream()).next()) * 1000, 100);
		// the still is the newest frame: nothing the segments end on vanishes in the last seconds
		MediaMetadataRetriever video = new MediaMetadataRetriever();
		video.setDataSource(new File(folder, "playback.mp4").getPath());
		// getFrameAtTime takes microseconds. This frame is 50 ms before the segments end, and the
		// next is 2.5 s into the five-second still.
		Bitmap end = video.getFrameAtTime((length - 50) * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
		Bitmap still = video.getFrameAtTime((length + 2500) * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
		// Every fourth pixel is checked in both directions. A pixel dark in the red channel at the
		// end but bright in the still would mean stroke paint had dropped out.
		for(int x = 0; x < end.getWidth(); x += 4) for(int y = 0; y < end.getHeight(); y += 4)
			assertFalse(Color.red(end.getPixel(x, y)) < 64 && Color.red(still.getPixel(x, y)) > 192);
		playback.onBackPressed();

		// turned off, strokes record nothing
		Program.click(main.findViewById(R.id.playback_view_button));
		program.run(100);
		Program.click(Program.find(main, R.id.playback_toggle));
		assertNull(Program.find(main, R.id.playback_dot));
		// Files are counted, not named, so any file the next stroke wrote would show up as a
		// change.
		int files = folder.list().length;
		program.stroke(canvas, 100, 450, 800, 450);
		program.run(500);
		assertEquals(files, folder.list().length);
		// The read defaults to true, so only a stored false passes.
		assertFalse(Main.prefs.getBoolean(PlaybackManager.PREF_PLAYBACK_ENABLED, true));
	}
}
