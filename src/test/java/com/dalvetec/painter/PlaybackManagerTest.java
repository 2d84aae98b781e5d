/*
 * Writes twelve numbered JPEG frames into the playback folder and checks what
 * createPlaybackSegments does with them. The frames must become one MP4 segment named queued.mp4,
 * a last_frame file must remain, and the numbered frames must be removed. The Config annotation
 * swaps PainterLib for ShadowPainterLib, which empties its static initializer and fixes the frame
 * rate at 10.
 */
package com.dalvetec.painter;

import android.app.Activity;

import com.dalvetec.infinitestudio.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The playback frames the renderer saves as JPEGs become an MP4 segment through VideoKit (the
 * machine's ffmpeg); the newest frame is kept as the last frame and the others are removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackManagerTest.ShadowPainterLib.class)
public class PlaybackManagerTest {

    /**
     * Stands in for the native engine's playback frame rate (the only engine call made here).
     */
    @Implements(PainterLib.class)
    public static class ShadowPainterLib {
        /**
         * Empty, so PainterLib's own class initialization does not run when PlaybackManager first
         * uses the class.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static int getPlaybackFramerate() {
            // Ten frames per second for the twelve frames written below.
            return 10;
        }
    }

    @Test
    public void jpegFramesBecomeAnMp4Segment() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileManager.init(activity, "Painter");
        // An empty file name makes getFilePath return the playback folder itself.
        File folder = new File(FileManager.getFilePath(PlaybackManager.getPlaybackFolder(), ""));
        for (int i = 1; i <= 12; i++) {
            BufferedImage frame = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            // The filled bar is 4·i pixels wide, from 4 up to 48 of the 64, so no two frames are
            // the same.
            frame.getGraphics().fillRect(0, 0, 4 * i, 48);
            // %04d gives 0001.jpg through 0012.jpg; the check below that 0001.jpg is gone relies
            // on these names.
            ImageIO.write(frame, "jpg", new File(folder, String.format("%04d.jpg", i)));
        }

        PlaybackManager.createPlaybackSegments();

        File segment = new File(folder, "queued.mp4");
        assertTrue(segment.length() > 0);
        // In an MP4 file, bytes 4 to 7 hold the type of the first box, after its four-byte size,
        // and that type must read ftyp.
        byte[] head = Arrays.copyOfRange(Files.readAllBytes(segment.toPath()), 4, 8);
        assertEquals("ftyp", new String(head, StandardCharsets.US_ASCII));
        assertTrue(new File(folder, "last_frame").exists());
        assertFalse(new File(folder, "0001.jpg").exists());
        // The list must contain the segment alone: last_frame and any leftover JPEGs must not
        // appear.
        assertEquals(Arrays.asList("queued.mp4"), PlaybackManager.getVideoList());
    }
}
