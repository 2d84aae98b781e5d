/*
 * Turns captured painting frames in the temp project's playback folder into a playback video,
 * using ffmpeg commands through VideoKit. createPlaybackSegments encodes the collected numbered
 * JPEGs into a "queued" MP4 segment, keeps the newest JPEG as last_frame and deletes the rest.
 * createPlayback takes the segments not marked ignore, appends a five-second still of last_frame,
 * concatenates everything into playback.mp4 and optionally speeds it up. getVideoList returns the
 * segment files in numeric order, and PlaybackSegment reads a segment's metadata and thumbnail.
 * init and setStyle copy saved preferences into static fields and renderer settings.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.preference.PreferenceManager;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.utils.Debugger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import processing.ffmpeg.videokit.VideoKit;

public class PlaybackManager {

    private static final String VIDEO_EXTENSION = "mp4";
    private static final String FOLDER = "playback";
    private static final String QUEUED_NAME = "queued";
    /**
     * List file for ffmpeg's concat demuxer; it is written for each concatenation and deleted
     * afterwards.
     */
    private static final String FILE_LIST = "fileList.txt";
    /**
     * Stored without an extension; its video still is written as last_frame.mp4, which
     * getVideoList excludes by prefix.
     */
    private static final String LAST_FRAME = "last_frame";

    public final static String PREF_PLAYBACK_ENABLED = "PREF_PLAYBACK_ENABLED";
    public final static String PREF_PLAYBACK_SAMPLE_RATE = "PREF_PLAYBACK_SAMPLE_RATE";
    public final static String PREF_PLAYBACK_SHOW_USER_NAVIGATION = "PREF_PLAYBACK_SHOW_USER_NAVIGATION";
    public final static String PREF_PLAYBACK_STYLE = "PREF_PLAYBACK_STYLE";

    public static final int STYLE_TIMELAPSE = 0;
    public static final int STYLE_WORKFLOW = 1;

    public static boolean enabled;
    public static int style;
    public static boolean needsFrame = false;
    public static boolean record;

    /**
     * Playback is off by default and the style defaults to timelapse; the style goes through
     * setStyle so the renderer settings follow it.
     */
    public static void init(Activity activity){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean isEnabled = prefs.getBoolean(PREF_PLAYBACK_ENABLED, false);
        enabled = isEnabled;
        setStyle(prefs.getInt(PREF_PLAYBACK_STYLE, STYLE_TIMELAPSE));
    }

    public static void createPlaybackSegments() {
        String src = FileManager.getFilePath(FileManager.getTempProjectPath(), FOLDER);
        String dst = getPlaybackFolder();

        // Only names ending in "jpg" count as captured frames.
        String[] files = FileManager.getFiles(getPlaybackFolder(), false);
        List<String> images = new ArrayList<String>();
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i];
            if (fileName.endsWith("jpg")) {
                images.add(fileName);
            }
        }

        VideoKit videoKit = new VideoKit();
        // At least two frames are needed; with zero or one, nothing is encoded and no file is
        // removed.
        if (images.size() > 1) {
            // getVideoList later strips "queued", "_" and ".mp4" from this name and parses what
            // remains, which sets the segment's place in the order.
            String outputFileName = FileManager.getNewFileName(dst, QUEUED_NAME, "." + VIDEO_EXTENSION);
            int framerate = PainterLib.getPlaybackFramerate();
            // The input pattern %04d reads zero-padded frames (0001.jpg, 0002.jpg, ...) at the
            // playback frame rate and encodes them as MPEG-4 into the output file name.
            videoKit.process(new String[]{
                    "ffmpeg",
                    "-r", "" + framerate,
                    "-f", "image2",
                    "-i", src + File.separator + "%04d.jpg",
                    "-c:v", "mpeg4",
                    "-r", "" + framerate,
                    src + File.separator + outputFileName
            });

            // the newest frame is kept as the still shown at the end of the playback
            Collections.sort(images);
            // The four-digit zero padding makes string order equal numeric order, e.g. "0009.jpg"
            // sorts before "0010.jpg". The encode's return value is not checked, so frames are
            // renamed and deleted either way.
            String lastFrame = images.remove(images.size() - 1);
            FileManager.rename(dst, lastFrame, LAST_FRAME);
            for (String image : images) {
                FileManager.delete(dst, image);
            }
        }
    }

    /**
     * length is divided by the number of kept segments to get a speed factor; -1 disables scaling.
     * Example: length 3 with 6 segments gives 0.5, which halves every timestamp. The factor is
     * computed before the still segment is appended, so that segment does not count.
     */
    public static void createPlayback(List<PlaybackSegment> segments, int length) {
        String dst = getPlaybackFolder();

        VideoKit videoKit = new VideoKit();

        List<PlaybackSegment> segmentList = new ArrayList<PlaybackSegment>();

        for (PlaybackSegment segment : segments) {
            if (!segment.ignore) {
                segmentList.add(segment);
            }
        }

        // If every segment is ignored or the list is empty, nothing is produced.
        if (segmentList.size() > 0) {
            float lengthScale = (float) length / segmentList.size();

            if (length == -1) {
                lengthScale = 1.0f;
            }

            if (FileManager.fileExists(dst, LAST_FRAME)) {

                String src = FileManager.getFilePath(FileManager.getTempProjectPath(), FOLDER);
                int framerate = PainterLib.getPlaybackFramerate();
                // -loop 1 with -t 5 turns the single still into a five-second clip, and -y
                // overwrites an earlier one. The clip joins the list only when ffmpeg returns 0.
                int result = videoKit.process(new String[]{
                        "ffmpeg",
                        "-y",
                        "-loop", "1",
                        "-r", "" + framerate,
                        "-vb", "20M",
                        "-i", src + File.separator + LAST_FRAME,
                        "-c:v", "mpeg4",
                        "-t", "5",
                        "-vb", "20M",
                        "-r", "" + framerate,
                        src + File.separator + LAST_FRAME + "." + VIDEO_EXTENSION
                });
                if (result == 0) {
                    segmentList.add(new PlaybackSegment(LAST_FRAME + "." + VIDEO_EXTENSION));
                }
            }

            // An existing playback.mp4 forces the concat path even when only one segment remains.
            boolean hasPlayback = FileManager.fileExists(dst, "playback.mp4");
            String outputFileName = FileManager.getFilePath(dst, "playback.mp4");

            if (segmentList.size() > 1 || hasPlayback) {
                String listFileName = FileManager.getFilePath(dst, FILE_LIST);
                //create the file list
                try {
                    // Writes one "file 'name'" line per segment with no trailing newline. The
                    // names are bare, so the concat demuxer resolves them against the list file's
                    // own folder.
                    File file = new File(listFileName);
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    String newLine = System.getProperty("line.separator");
                    FileWriter writer = new FileWriter(file);

                    for (int i = 0; i < segmentList.size(); i++) {
                        writer.append("file '" + segmentList.get(i).fileName + "'");
                        if (i < segmentList.size() - 1) {
                            writer.append(newLine);
                        }
                    }
                    writer.flush();
                    writer.close();
                } catch (IOException f) {
                    f.printStackTrace();
                }

                ArrayList<String> command = new ArrayList<String>();
                command.add("ffmpeg");
                command.add("-y");
                command.add("-f");
                command.add("concat");
                command.add("-i");
                command.add(listFileName);
                // Stream copy joins the segments without re-encoding, so they must share codec
                // parameters.
                command.add("-c");
                command.add("copy");
                command.add(outputFileName);
                segmentList.add(new PlaybackSegment(FILE_LIST));

                String[] array = new String[command.size()];
                String args = "";
                for (int i = 0; i < array.length; i++) {
                    array[i] = command.get(i);
                    args += array[i] + " ";
                }
                videoKit.process(array);
                // The list file is removed right after the concat.
                FileManager.delete(dst, FILE_LIST);

                // Only factors below 1 are applied; setpts scales every timestamp, so 0.5 plays
                // the video twice as fast. Factors of 1 or more leave playback.mp4 untouched.
                if (lengthScale < 1.0f) {
                    String tempFileName = FileManager.getFilePath(dst, "temp." + VIDEO_EXTENSION);
                    int result2 = videoKit.process(new String[]{
                            "ffmpeg",
                            "-i",
                            outputFileName,
                            "-vb", "20M",
                            "-filter:v", "setpts=" + lengthScale + "*PTS",
                            tempFileName
                    });
                    // The temp file replaces playback.mp4 only when ffmpeg returns 0; a failed
                    // run's temp file is removed, as getVideoList would take it for a segment.
                    if (result2 == 0) {
                        FileManager.delete(dst, "playback.mp4");
                        FileManager.rename(dst, "temp." + VIDEO_EXTENSION, "playback.mp4");
                    } else {
                        FileManager.delete(dst, "temp." + VIDEO_EXTENSION);
                    }
                    Debugger.print("ffmpeg result = "+result2);
                }
            } else {
                // Reached only with one kept segment, no existing playback.mp4 and no last-frame
                // clip; that file is copied to playback.mp4 unchanged and never rescaled.
                try {
                    FileManager.copy(dst, segmentList.get(0).fileName, "playback.mp4");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getPlaybackFolder() {
        return FileManager.getTempProjectPath() + File.separator + FOLDER;
    }

    /**
     * Lists every file ending in "mp4" except playback.mp4 and anything starting with last_frame.
     */
    public static List<String> getVideoList() {
        String[] files = FileManager.getFiles(getPlaybackFolder(), false);
        List<String> videos = new ArrayList<String>();
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i];
            if (fileName.endsWith(VIDEO_EXTENSION) &&
                    fileName.compareTo("playback.mp4") != 0 &&
                    !fileName.startsWith(LAST_FRAME)) {
                videos.add(fileName);
            }
        }
        // The comparator strips "queued", underscores and ".mp4" and compares the remaining
        // numbers; an empty or unparsable remainder counts as 0. Example: "queued.mp4" gives 0,
        // "queued_2.mp4" gives 2 and "queued_10.mp4" gives 10, so the order is numeric, not
        // alphabetical.
        if (!videos.isEmpty() && videos.size() > 1) {
            Collections.sort(videos, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    s1 = s1.replace(QUEUED_NAME, "");
                    s2 = s2.replace(QUEUED_NAME, "");
                    s1 = s1.replace("_", "");
                    s2 = s2.replace("_", "");
                    s1 = s1.replace("." + VIDEO_EXTENSION, "");
                    s2 = s2.replace("." + VIDEO_EXTENSION, "");
                    int v1 = 0;
                    if (s1.length() > 0) {
                        try {
                            v1 = Integer.parseInt(s1);
                        } catch (Exception e) {
                        }
                    }
                    int v2 = 0;
                    if (s2.length() > 0) {
                        try {
                            v2 = Integer.parseInt(s2);
                        } catch (Exception e) {
                        }
                    }
                    return v1 - v2;
                }
            });
        }
        return videos;
    }

    /**
     * Timelapse hides user navigation and sets the renderer's playback rate to 5; workflow shows
     * navigation with rate 2. Any other value is stored but changes nothing else.
     */
    public static void setStyle(int style){
        PlaybackManager.style = style;
        switch (style){
            case STYLE_TIMELAPSE:
                PainterLib.setPlaybackShowUserNavigation(false);
                PainterGraphicsRenderer.playbackRate = 5;
                break;
            case STYLE_WORKFLOW:
                PainterLib.setPlaybackShowUserNavigation(true);
                PainterGraphicsRenderer.playbackRate = 2;
                break;
        }
    }

    /**
     * Wraps one file in the playback folder; its metadata is read once, in the constructor.
     */
    public static class PlaybackSegment {
        public String fileName;
        public String filePath;
        public String duration = "0";
        public Bitmap thumb;
        private MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        public String bitrate, hasAudio, hasVideo, mimeType, numTracks, height, width, framerate, rotation;
        public boolean ignore;
        public boolean corrupted;

        /**
         * If setDataSource throws, the segment is marked corrupted, metadata stays unset and
         * duration keeps "0".
         */
        public PlaybackSegment(String fileName) {
            this.fileName = fileName;

            filePath = FileManager.getFilePath(PlaybackManager.getPlaybackFolder(), fileName);
            try {
                retriever.setDataSource(filePath);
            } catch (Exception e) {
                corrupted = true;
            }
            populateInfo();
        }

        private void populateInfo() {
            if (corrupted) {
                return;
            }
            bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            // extractMetadata returns null for keys the file lacks, which then replaces the "0"
            // default.
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            numTracks = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);
            height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            framerate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);

            Debugger.print("playback - file name: " + fileName);
            Debugger.print("playback - bitrate: " + bitrate);
            Debugger.print("playback - duration: " + duration);
            Debugger.print("playback - hasVideo: " + hasVideo);
            Debugger.print("playback - mimetype: " + mimeType);
            Debugger.print("playback - numTracks: " + numTracks);
            Debugger.print("playback - width: " + width);
            Debugger.print("playback - height: " + height);
            Debugger.print("playback - framerate: " + framerate);
        }

        /**
         * Takes the frame at time 0 and shrinks it so the longer side is 128 px; e.g. 1920x1080
         * becomes 128x72. Smaller frames are kept at their own size.
         */
        public void loadThumb() {
            if (corrupted) {
                return;
            }
            thumb = retriever.getFrameAtTime(0);
            if (thumb != null) {
                int size = 128;
                int max = Math.max(thumb.getWidth(), thumb.getHeight());
                float scale = ((float) size) / max;
                if (scale < 1.0f) {
                    thumb = Bitmap.createScaledBitmap(thumb, (int) (thumb.getWidth() * scale), (int) (thumb.getHeight() * scale), true);
                }
            }
        }

        /**
         * time is in microseconds, as getFrameAtTime expects; unlike loadThumb, this method does
         * not check the corrupted flag.
         */
        public Bitmap getFrame(long time) {
            return retriever.getFrameAtTime(time);
        }

    }
}
