/*
 * Holds one shared, static list of recent colours, newest first, seeded with a twelve-colour
 * default palette by init. add puts a colour at the front only when no stored colour is close to
 * it, and then notifies two listeners. save and load write and read the list as a JSON object
 * holding a "colors" array, in "color-history.json" under the temporary project path. Most methods
 * lock the class and then the list, in that order; getColor and setColor take no lock.
 */
package com.dalvetec.infinitestudio.color;

import android.graphics.Color;

import com.dalvetec.infinitestudio.FileManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ColorHistory {

	/**
	 * Called only when add actually inserts a new colour.
	 */
	public static ColorPickerView.OnColorChangeListener colorChangeListener;
	
	public static final int MAX_SIZE = 12;

	/**
	 * Entries per row for getColor(row, column): with 2, row 2 starts at index 2.
	 */
	public static final int ROW = 2;

	/**
	 * Two colours count as the same when every channel differs by less than this. (100,100,100)
	 * matches (104,96,100), but not (105,100,100).
	 */
	public static final int THRESHOLD = 5;
	
	public static final String JSON_COLORS = "colors";
	public static List<Integer> colors = new ArrayList<Integer>();
	
	public static List<Integer> getHistory(int count) {
		// Taking the class lock before the list lock matches the order used by add, getColorsJSON
		// and the synchronized load.
		synchronized(ColorHistory.class) {
			synchronized(colors) {
				List<Integer> history = new ArrayList<Integer>();
				// A count larger than the list returns the whole list; a count of zero or less
				// returns an empty one.
				for(int i = 0; (i < count && i < colors.size()); i ++) {
					history.add(colors.get(i));
				}
				return history;
			}
		}
	}
	
	public static void add(int color) {
		synchronized(ColorHistory.class) {
			synchronized(colors) {
				//search for similar color
				int index = -1;
				for(int i = 0; i < colors.size(); i ++) {
					int hcolor = colors.get(i);
					if( (Math.abs(Color.red(hcolor) - Color.red(color)) < THRESHOLD) &&
						(Math.abs(Color.green(hcolor) - Color.green(color)) < THRESHOLD) &&
						(Math.abs(Color.blue(hcolor) - Color.blue(color)) < THRESHOLD)) {
						// A near match leaves the list unchanged and notifies no one; the existing
						// entry is not moved to the front.
						index = i;
						break;
					}
				}
				
				//if it was not found at all
				if(index == -1) {
					// Index 0 holds the newest colour, so trimming from the end drops the oldest.
					colors.add(0, color);
					
					if(colorChangeListener != null) {
						colorChangeListener.colorChanged(color);
					}

					if(ColorBook.listener != null) {
						// The listener is invoked with a null view.
						ColorBook.listener.onClick(null);
					}
				}
				
				//keep size correct
				while(colors.size() > MAX_SIZE) {
					// add inserts at most one colour, but a list made longer by load or setColor
					// is cut down to MAX_SIZE here too.
					colors.remove(colors.size()-1);
				}
			}
		}
	}
	
	public static JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JSON_COLORS, getColorsJSON());
		return json;
	}
	
	private static JSONArray getColorsJSON() {
		synchronized(ColorHistory.class) {
			synchronized(colors) {
				JSONArray array = new JSONArray();
				for(int color : colors) {
					array.put(color);
				}
				return array;
			}
		}
	}
	
	public static void save() throws JSONException, IOException {
		JSONObject json = toJSON();
		
		Writer writer = null;
		// If opening the stream throws, writer is still null and nothing is closed. Closing the
		// writer also closes the file stream.
		try {
			//write the file
			FileOutputStream out = FileManager.getFileOutputStream(FileManager.getTempProjectPath(), "color-history.json");
			writer = new OutputStreamWriter(out);
			writer.write(json.toString());
		} finally {
			if(writer != null) writer.close();
		}
	}
	
	/**
	 * Defaults are restored first, and saved colours replace them once the saved list is read.
	 * A missing file, or a null stream, leaves just the defaults.
	 */
	public static synchronized void load() throws JSONException, IOException {
		synchronized(colors) {
			// init also clears any colours held before loading.
			init();
			
			BufferedReader reader = null;

			try {
				FileInputStream fis = FileManager.getFile(FileManager.getTempProjectPath(), "color-history.json");
				if(fis == null) return;
				reader = new BufferedReader(new InputStreamReader(fis));

				StringBuilder builder = new StringBuilder();
				String line;
				// Lines are joined without separators, which JSON tolerates because line breaks
				// are only whitespace between tokens.
				while((line = reader.readLine()) != null) {
					builder.append(line);
				}

				JSONTokener t = new JSONTokener(builder.toString());
			    // A top-level value that is not an object makes this cast throw.
			    JSONObject json = (JSONObject) t.nextValue();

			    JSONArray colorsJSON = json.getJSONArray(JSON_COLORS);
			    // Clearing waits until the "colors" array was found, so a file without it throws
			    // and leaves the defaults. A loaded list is not trimmed to MAX_SIZE until the next
			    // add.
			    colors.clear();
			    for(int i = 0; i < colorsJSON.length(); i ++) {
			    	Integer color = colorsJSON.getInt(i);
			    	colors.add(color);
			    }
			} catch(FileNotFoundException e) {
				// no saved history, keep the defaults
			} finally {
				if(reader != null) {
					reader.close();
				}
			}
		}
	}

	/**
	 * The palette has exactly MAX_SIZE entries. Callers must hold the locks themselves, as load
	 * does.
	 */
	public static void init() {
		colors.clear();
		
		colors.add(Color.rgb(250, 84, 34));
		colors.add(Color.rgb(249, 152, 39));
		colors.add(Color.rgb(248, 187, 44));
		colors.add(Color.rgb(254, 252, 75));
		colors.add(Color.rgb(208, 232, 65));
		colors.add(Color.rgb(104, 174, 59));
		colors.add(Color.rgb(24, 146, 204));
		colors.add(Color.rgb(16, 79, 250));
		colors.add(Color.rgb(61, 20, 161));
		colors.add(Color.rgb(133, 23, 172));
		colors.add(Color.rgb(165, 29, 76));
		colors.add(Color.rgb(251, 43, 36));
	}

    public static int getColor(int i) {
		// An index past the end yields 0, a fully transparent black.
		if(i > colors.size() - 1) return 0;
        return colors.get(i);
    }

    public static void setColor(int color, int index) {
        // An index inside the list replaces that entry in place. Any larger index appends at the
        // end instead, so index 20 on a list of 12 lands at index 12.
        if(colors.size() > index) {
            colors.remove(index);
            colors.add(index, color);
        } else {
			colors.add(color);
		}
    }

	public static int getColor(int row, int column) {
		// Row and column count from 1. Row 2, column 1 gives (1 − 1) + (2 − 1) × 2 = 2.
		int index = (column - 1) + ((row - 1) * ROW);
		return getColor(index);
	}
}
