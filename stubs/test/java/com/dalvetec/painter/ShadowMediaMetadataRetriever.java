/*
 * setDataSource runs ffprobe once and keeps its format object and the first video stream, and
 * extractMetadata answers from those, while getFrameAtTime starts ffmpeg on every call. run gives
 * empty output for any failure, so a missing or failing ffprobe surfaces as the RuntimeException
 * and a failing ffmpeg as a null frame.
 */
package com.dalvetec.painter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the host's media framework behind android.media.MediaMetadataRetriever. A
 * Robolectric shadow (registered in src/test/resources/robolectric.properties, in place of
 * Robolectric's own, which answers only what a test has added): it reads the file it was given with
 * the machine's own ffprobe and ffmpeg (Debian's ffmpeg package).
 *
 * - setDataSource(path) takes a file path (or a file: URI); a missing file is an
 *   IllegalArgumentException and a file ffprobe cannot read a RuntimeException, as on a device.
 * - extractMetadata answers as the framework does for a video file: duration in milliseconds,
 *   video width, height and rotation, bit rate, "yes" for has audio/video, the number of tracks,
 *   the MIME type of an MP4 file, and the capture frame rate only when the file carries one;
 *   null for any other key or value the file does not have.
 * - getFrameAtTime(timeUs, option) is the video's frame at that time (the first for a negative
 *   time) decoded by ffmpeg: OPTION_CLOSEST decodes to the time, the sync options give the key
 *   frame at or before it; null when there is none.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {

	private String path;
	private JSONObject format;
	private JSONObject video;
	private boolean hasAudio;

	@Implementation
	protected void setDataSource(String source) {
		if(source == null) throw new IllegalArgumentException("null path");
		File file = new File(source.startsWith("file://") ? source.substring("file://".length()) : source);
		if(!file.isFile() || !file.canRead()) throw new IllegalArgumentException("cannot open " + source);
		byte[] out = run("ffprobe", "-v", "error", "-of", "json", "-show_format", "-show_streams", file.getPath());
		try {
			JSONObject probe = new JSONObject(new String(out, "UTF-8"));
			format = probe.getJSONObject("format");
			JSONArray streams = probe.optJSONArray("streams");
			video = null;
			hasAudio = false;
			for(int i = 0; streams != null && i < streams.length(); i++) {
				JSONObject stream = streams.getJSONObject(i);
				String type = stream.optString("codec_type");
				if(type.equals("video") && video == null) video = stream;
				if(type.equals("audio")) hasAudio = true;
			}
		} catch(JSONException | IOException e) {
			throw new RuntimeException("setDataSource failed: " + source);
		}
		path = file.getPath();
	}

	@Implementation
	protected String extractMetadata(int key) {
		if(format == null) return null;
		switch(key) {
		case MediaMetadataRetriever.METADATA_KEY_DURATION:
			return format.has("duration") ? String.valueOf(Math.round(format.optDouble("duration") * 1000)) : null;
		case MediaMetadataRetriever.METADATA_KEY_BITRATE:
			return format.optString("bit_rate", null);
		case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO:
			return hasAudio ? "yes" : null;
		case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
			return video != null ? "yes" : null;
		case MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS:
			return String.valueOf(format.optInt("nb_streams"));
		case MediaMetadataRetriever.METADATA_KEY_MIMETYPE:
			// ffprobe names the whole ISO family "mov,mp4,m4a,3gp,3g2,mj2"
			if(!format.optString("format_name").contains("mp4")) return null;
			return video != null ? "video/mp4" : "audio/mp4";
		case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
			return video != null ? video.optString("width", null) : null;
		case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
			return video != null ? video.optString("height", null) : null;
		case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
			return video != null ? String.valueOf(rotation()) : null;
		case MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE:
			JSONObject tags = format.optJSONObject("tags");
			return tags != null ? tags.optString("com.android.capture.fps", null) : null;
		default:
			return null;
		}
	}

	/** Degrees clockwise; ffprobe gives the display matrix's turn counter-clockwise. */
	private int rotation() {
		JSONArray data = video.optJSONArray("side_data_list");
		for(int i = 0; data != null && i < data.length(); i++) {
			JSONObject side = data.optJSONObject(i);
			if(side != null && side.has("rotation")) return ((-side.optInt("rotation")) % 360 + 360) % 360;
		}
		return 0;
	}

	@Implementation
	protected Bitmap getFrameAtTime(long timeUs, int option) {
		if(path == null || video == null) return null;
		List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-v", "error"));
		// Every option but OPTION_CLOSEST seeks the same way, so OPTION_NEXT_SYNC also lands at or
		// before the time, whereas MediaMetadataRetriever gives the sync frame at or after it.
		if(option != MediaMetadataRetriever.OPTION_CLOSEST) command.add("-noaccurate_seek");
		command.addAll(Arrays.asList("-ss", String.valueOf(Math.max(0, timeUs) / 1e6), "-i", path,
				"-frames:v", "1", "-f", "image2pipe", "-c:v", "png", "-"));
		byte[] png = run(command.toArray(new String[0]));
		return png.length > 0 ? BitmapFactory.decodeByteArray(png, 0, png.length) : null;
	}

	/** The program's standard output; empty when it fails. */
	private static byte[] run(String... command) {
		try {
			Process process = new ProcessBuilder(command).redirectError(new File("/dev/null")).start();
			process.getOutputStream().close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[8192];
			for(int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
			return process.waitFor() == 0 ? out.toByteArray() : new byte[0];
		} catch(IOException e) {
			return new byte[0];
		} catch(InterruptedException e) {
			Thread.currentThread().interrupt();
			return new byte[0];
		}
	}
}
