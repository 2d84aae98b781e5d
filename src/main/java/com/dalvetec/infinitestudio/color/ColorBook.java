/*
 * Keeps the app's shared swatch list in the static colors list and moves colour data between
 * memory and JSON files through FileManager. save() and load() persist that list to
 * color-book.json in the temporary project folder, and load() falls back to populateDefaultPalette
 * when nothing usable is read. save(name) and load(fileName) store the same list as a named
 * palette and read it back into a ColourLovers.Palette with evenly spread widths. saveGradient and
 * loadGradient instead keep each palette's own widths beside its colours. changeColor and
 * harmonize rewrite the shared list in place, so callers see the new colours at once.
 */
package com.dalvetec.infinitestudio.color;

import android.graphics.Color;
import android.view.View;

import com.dalvetec.infinitestudio.FileManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ColorBook {
	/**
	 * Shared by every method here; load(), harmonize and populateDefaultPalette clear it before
	 * refilling, so the reference stays the same while its contents change.
	 */
	public static List<Integer> colors = new ArrayList<Integer>();
	public static final String JSON_COLORS = "colors";
	public static final String JSON_WIDTHS = "widths";

	public static View.OnClickListener listener;

	/**
	 * Serializes only the shared colour list under the colors key; no widths entry is written,
	 * which is why load(fileName) has to derive widths itself.
	 */
	public static JSONObject toJSON() throws JSONException {
		JSONObject Json = new JSONObject();
		Json.put(JSON_COLORS, getColorsJSON());
		return Json;
	}

	/**
	 * Colours go under colors and widths under widths in the same order, so index i of both arrays
	 * describes one stop, which loadGradient pairs up again.
	 */
	public static JSONObject toJSON(ColourLovers.Palette palette) throws JSONException {
		JSONObject Json = new JSONObject();
		JSONArray colorsJSON = new JSONArray();
		for(ColourLovers.Colour colour :palette.colors){
			colorsJSON.put(colour.color);
		}
		Json.put(JSON_COLORS, colorsJSON);
		JSONArray widthsJSON = new JSONArray();
		for(Float width :palette.widths){
			widthsJSON.put(width);
		}
		Json.put(JSON_WIDTHS, widthsJSON);
		return Json;
	}

	private static JSONArray getColorsJSON() {
		JSONArray array = new JSONArray();
		for (Integer point : colors) {
			array.put(point);
		}
		return array;
	}

	private static JSONArray getWidthsJSON(ColourLovers.Palette palette) {
		JSONArray array = new JSONArray();
		for (Integer point : colors) {
			array.put(point);
		}
		return array;

		//TODO widths json!
	}

	/**
	 * The writer is closed in finally even when writing throws; if opening the stream fails,
	 * writer is still null and close is skipped.
	 */
	public static void save(String name) throws JSONException, IOException {
		JSONObject json = ColorBook.toJSON();
		OutputStreamWriter writer = null;
		try {
			FileOutputStream fileOutputStream =
					FileManager.getFileOutputStream(
							FileManager.getColorPalettesPath(),
							name + ".json");
			writer = new OutputStreamWriter(fileOutputStream);
			writer.write(json.toString());
		} finally {
			if (writer != null) writer.close();
		}
	}

	public static void saveGradient(String name, ColourLovers.Palette palette) throws JSONException, IOException {
		JSONObject json = ColorBook.toJSON(palette);
		OutputStreamWriter writer = null;
		try {
			FileOutputStream fileOutputStream =
					FileManager.getFileOutputStream(
							FileManager.getColorGradientsPath(),
							name + ".json");
			writer = new OutputStreamWriter(fileOutputStream);
			writer.write(json.toString());
		} finally {
			if (writer != null) writer.close();
		}
	}

	/**
	 * Returns null when FileManager yields no stream or the file is missing; the name must contain
	 * a dot because the palette name is cut at its last one, so warm.json becomes warm.
	 */
	public static ColourLovers.Palette load(String fileName) throws JSONException, IOException {
		BufferedReader reader = null;
		try {
			FileInputStream file =
					FileManager.getFile(FileManager.getColorPalettesPath(), fileName);
			if (file == null) return null;
			reader = new BufferedReader(new InputStreamReader(file));

			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine())!= null) {
				sb.append(line);
			}

			JSONTokener tokener = new JSONTokener(sb.toString());
			JSONObject json = (JSONObject) tokener.nextValue();
			JSONArray colorsJSON = json.getJSONArray(JSON_COLORS);
			ColourLovers.Palette newPalette = new ColourLovers.Palette(fileName.substring(0, fileName.lastIndexOf(".")));
			newPalette.imageUrl = null;
			// Saved palettes carry no widths, so each colour gets an equal share from the count:
			// with 5 colours each width is 1 / (5 - 1) = 0.25.
			float width = (1 / ((float) colorsJSON.length() - 1));
			for (int i = 0; i < colorsJSON.length(); i++) {
				Integer point = colorsJSON.getInt(i);
				ColourLovers.Colour colour = new ColourLovers.Colour("");
				colour.set(point);
				newPalette.addColor(colour);

				newPalette.addWidth(width);
			}

			return newPalette;
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			if (reader != null) reader.close();
		}
	}

	/**
	 * Reads the gradients folder and takes each width from the widths array at the same index; a
	 * widths array shorter than colors makes getDouble throw JSONException.
	 */
	public static ColourLovers.Palette loadGradient(String fileName) throws JSONException, IOException {
		BufferedReader reader = null;
		try {
			FileInputStream file =
					FileManager.getFile(FileManager.getColorGradientsPath(), fileName);
			if (file == null) return null;
			reader = new BufferedReader(new InputStreamReader(file));

			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine())!= null) {
				sb.append(line);
			}

			JSONTokener tokener = new JSONTokener(sb.toString());
			JSONObject json = (JSONObject) tokener.nextValue();
			JSONArray colorsJSON = json.getJSONArray(JSON_COLORS);
			JSONArray positionsJSON = json.getJSONArray(JSON_WIDTHS);
			ColourLovers.Palette newPalette = new ColourLovers.Palette(fileName.substring(0, fileName.lastIndexOf(".")));
			newPalette.imageUrl = null;
			for (int i = 0; i < colorsJSON.length(); i++) {
				Integer point = colorsJSON.getInt(i);
				float width = (float) positionsJSON.getDouble(i);
				ColourLovers.Colour colour = new ColourLovers.Colour("");
				colour.set(point);
				newPalette.addColor(colour);

				newPalette.addWidth(width);
			}

			return newPalette;
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			if (reader != null) reader.close();
		}
	}

	/**
	 * Stores the working colour book under the fixed name that load() reads back from the
	 * temporary project folder.
	 */
	public static void save() throws JSONException, IOException {
		JSONObject json = ColorBook.toJSON();
		OutputStreamWriter writer = null;
		try {
			FileOutputStream fileOutputStream =
					FileManager.getFileOutputStream(
							FileManager.getTempProjectPath(),
							"color-book.json");
			writer = new OutputStreamWriter(fileOutputStream);
			writer.write(json.toString());
		} finally {
			if (writer != null) writer.close();
		}
	}

	public static void load() throws JSONException, IOException {
		// Cleared first so a successful read replaces the previous colours instead of appending to
		// them.
		colors.clear();
		BufferedReader reader = null;
		try {
			FileInputStream file =
					FileManager.getFile(FileManager.getTempProjectPath(), "color-book.json");
			// A null stream returns before the default check, so the defaults are filled in here.
			if (file == null) {
				populateDefaultPalette();
				return;
			}
			reader = new BufferedReader(new InputStreamReader(file));

			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine())!= null) {
				sb.append(line);
			}

			JSONTokener tokener = new JSONTokener(sb.toString());
			JSONObject json = (JSONObject) tokener.nextValue();
			JSONArray colorsJSON = json.getJSONArray(JSON_COLORS);
			for (int i = 0; i < colorsJSON.length(); i++) {
				Integer point = colorsJSON.getInt(i);
				colors.add(point);
			}
		} catch (FileNotFoundException e) {
			// no saved color book; fall back to the default palette below
		} finally {
			if (reader != null) reader.close();
		}
		// Also covers a missing file and a file whose colors array is empty, so the list holds
		// colours whenever load() returns normally.
		if (colors.isEmpty())
		{populateDefaultPalette();}
	}

	public static void changeColor(int x, int y, int color) {
		// Treats the list as a grid five columns wide with 1-based x and y; for x = 2, y = 3 the
		// index is 5 * 2 + 1 = 11.
		int index = (5 * (y - 1)) + (x - 1);
		if (index > colors.size() - 1) return;
		// Indices past the end are ignored above; removing and then inserting at the same index
		// keeps every other colour at its position.
		colors.remove(index);
		colors.add(index, color);
	}

	public static void harmonize() {
		List<Integer> harmonized = ColorHarmonizer.harmonizeColors(colors);

		// The result is copied into the existing list rather than assigned, so holders of the
		// colors reference see the new values.
		ColorBook.colors.clear();
		for (int t = 0; t < harmonized.size(); t++) {
			ColorBook.colors.add(harmonized.get(t));
		}
	}

	public static void populateDefaultPalette(){
		// Adds 16 hues followed by 8 grays, 24 entries in all; clearing first keeps repeated calls
		// from growing the list.
		colors.clear();

		// Red
		colors.add(Color.rgb(244, 67, 54));
		// Pink
		colors.add(Color.rgb(233, 30, 99));
		// Purple
		colors.add(Color.rgb(156, 39, 176));
		// Deep Purple
		colors.add(Color.rgb(103, 58, 183));
		// Indigo
		colors.add(Color.rgb(63, 81, 181));
		// Blue
		colors.add(Color.rgb(33, 150, 243));
		// Lightblue
		colors.add(Color.rgb(3, 169, 244));
		// Cyan
		colors.add(Color.rgb(0, 188, 212));
		// Teal
		colors.add(Color.rgb(0, 150, 136));
		// Green
		colors.add(Color.rgb(76, 175, 80));
		// Lightgreen
		colors.add(Color.rgb(139, 195, 74));
		// Lime
		colors.add(Color.rgb(205, 220, 57));
		// Yellow
		colors.add(Color.rgb(255, 235, 59));
		// Amber
		colors.add(Color.rgb(255, 193, 7));
		// Orange
		colors.add(Color.rgb(255, 152, 0));
		// Deep orange
		colors.add(Color.rgb(255, 87, 34));

		// Grays
		for (int i = 0; i < 8; i++) {
			// Spreads grays evenly from black to white: i = 0 gives 0, i = 1 gives 36 after
			// truncation, and i = 7 gives 255.
			short ammount = (short) (i * 255f / 7f);
			colors.add(Color.rgb(ammount, ammount, ammount));
		}
	}
}
