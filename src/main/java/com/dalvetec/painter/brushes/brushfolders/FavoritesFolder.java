/*
 * Keeps favorite brushes in three separate most-recent-first lists, one per tool mode, and
 * PainterLib's erase and blend state decides which list add, remove, has, indexOf, clear and
 * refresh work on. The same brush can therefore be a favorite while painting but not while
 * erasing. toJSON writes all three lists plus the selected index and display name. load reads them
 * back, also accepts an older file with a single brushes array, and then reorders the folder's
 * brush list against the default and custom brushes.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;
import com.dalvetec.painter.brushes.BrushPackManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FavoritesFolder extends BrushFolder {

    /**
     * Favorites for painting, the mode used when neither erasing nor blending; load replaces these
     * list objects with new ones, so nothing should keep a reference to them across a load.
     */
    public List<Brush> paintBrushList = new ArrayList<Brush>();
    /**
     * Favorites for erasing; getBrushList checks erasing first, so this list wins if erasing and
     * blending are both reported.
     */
    public List<Brush> eraserBrushList = new ArrayList<Brush>();
    /**
     * Favorites for blending while not erasing.
     */
    public List<Brush> blendBrushList = new ArrayList<Brush>();

    /**
     * JSON keys for the three per-mode arrays; load uses the presence of the paint key to tell
     * this format from the older one that has a single brushes array.
     */
    public final String JSON_PAINT_BRUSHES = "paint-brushes";
    public final String JSON_ERASE_BRUSHES = "erase-brushes";
    public final String JSON_BLEND_BRUSHES = "blend-brushes";

    public FavoritesFolder(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        this.name = Strings.get(R.string.favorites);
        this.iconId = R.drawable.favorite;

        // Name and icon are set before the base init, and load runs last so it reads the file into
        // a folder that is already set up.
        super.init();

        load();
    }

    @Override
    public void refresh() {
        // Points the shared brushes field at the current mode's list, so after a tool mode change
        // a refresh shows that mode's favorites; a new adapter is built on each call.
        brushes = getBrushList();
        gridAdapter = new BrushPackManager.BrushAdapter(context, this);
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void deleteBrush(Brush brush) {
        // Drops the brush from the current mode's favorites first, then passes it on to the base
        // delete.
        remove(brush);
        super.deleteBrush(brush);
    }

    @Override
    public void add(Brush brush) {

        // A null brush is ignored.
        if (brush == null) {
            return;
        }

        List<Brush> brushes = getBrushList();

        // Moves an existing favorite to the front instead of listing it twice: with [A, B, C],
        // adding C gives [C, A, B], and then adding a new D gives [D, C, A, B].
        int index = indexOf(brush);
        if (index > -1) {
            brushes.remove(index);
        }

        brushes.add(0, brush);
    }

    public void clear() {
        // Clears only the current mode's list; the other two lists keep their entries.
        getBrushList().clear();
    }

    @Override
    public boolean has(Brush brush) {
        return indexOf(brush) > -1;
    }

    public int indexOf(Brush brush) {
        List<Brush> brushes = getBrushList();
        for (int i = 0; i < brushes.size(); i++) {
            Brush b = brushes.get(i);
            // A match needs both the same id and an equal name, so two brushes with id -1 but
            // different names are separate favorites; -1 is returned when nothing matches.
            if (b.getId() == (brush.getId()) && b.getName().compareTo(brush.getName()) == 0) {
                return i;
            }
        }
        return -1;
    }

    public void remove(Brush brush) {
        int index = indexOf(brush);
        if (index > -1) {
            // Removing a brush that is not a favorite in the current mode does nothing.
            getBrushList().remove(index);
        }
    }

    // Each tool mode keeps its own favorites list
    private List<Brush> getBrushList() {
        // Painting is the fallback when neither erasing nor blending is active.
        if (PainterLib.isErasing()) {
            return eraserBrushList;
        } else if (PainterLib.isBlending()) {
            return blendBrushList;
        } else {
            return paintBrushList;
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject root = new JSONObject();

        root.put(JSON_PAINT_BRUSHES, getPaintBrushesJSON());
        root.put(JSON_ERASE_BRUSHES, getEraseBrushesJSON());
        root.put(JSON_BLEND_BRUSHES, getBlendBrushesJSON());
        // The selected index and display name are saved with the lists; load treats selected as
        // required and name as optional.
        root.put("selected", selected);
        root.put("name", displayName);

        return root;
    }

    private JSONArray getPaintBrushesJSON() throws JSONException {
        JSONArray array = new JSONArray();
        for (Brush brush : paintBrushList) {
            array.put(brush.getJSON());
        }
        return array;
    }

    private JSONArray getEraseBrushesJSON() throws JSONException {
        JSONArray array = new JSONArray();
        for (Brush brush : eraserBrushList) {
            array.put(brush.getJSON());
        }
        return array;
    }

    private JSONArray getBlendBrushesJSON() throws JSONException {
        JSONArray array = new JSONArray();
        for (Brush brush : blendBrushList) {
            array.put(brush.getJSON());
        }
        return array;
    }

    @Override
    public void load() {

        try {

            //Move brushes from older location
            if (FileManager.fileExists(FileManager.getOldDefaultBrushFoldersPath(), getName() + ".json")) {
                // A file left in the old folders path is moved into this folder's location first,
                // so the read below finds it.
                FileManager.move(FileManager.getOldDefaultBrushFoldersPath(), getName() + ".json", getFolderLocation());
            }

            // Fresh lists replace the old ones and the shared brushes list is emptied, so a reload
            // never merges with earlier contents.
            paintBrushList = new ArrayList<Brush>();
            eraserBrushList = new ArrayList<Brush>();
            blendBrushList = new ArrayList<Brush>();
            this.brushes.clear();

            BufferedReader reader = null;
            try {
                // When getFile returns null nothing is parsed, but the reorder step below still
                // runs on the emptied list.
                FileInputStream in = FileManager.getFile(getFolderLocation(), getName() + ".json");
                if (in != null) {
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder json = new StringBuilder();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined with no separator; JSON needs no line breaks to parse.
                        json.append(line);
                    }

                    JSONObject root = (JSONObject) new JSONTokener(json.toString()).nextValue();

                    // The paint key marks the per-mode format; the blend and erase arrays are then
                    // fetched with getJSONArray, which throws JSONException if either is absent,
                    // and that exception ends the load at the outer catch.
                    if (root.has(JSON_PAINT_BRUSHES)) {
                        JSONArray paintBrushesJSON = root.getJSONArray(JSON_PAINT_BRUSHES);
                        for (int i = 0; i < paintBrushesJSON.length(); i++) {
                            JSONObject brushJSON = paintBrushesJSON.getJSONObject(i);
                            Brush brush = new Brush(this, brushJSON);
                            paintBrushList.add(brush);
                        }

                        JSONArray blendBrushesJSON = root.getJSONArray(JSON_BLEND_BRUSHES);
                        for (int i = 0; i < blendBrushesJSON.length(); i++) {
                            JSONObject brushJSON = blendBrushesJSON.getJSONObject(i);
                            Brush brush = new Brush(this, brushJSON);
                            blendBrushList.add(brush);
                        }

                        JSONArray eraseBrushesJSON = root.getJSONArray(JSON_ERASE_BRUSHES);
                        for (int i = 0; i < eraseBrushesJSON.length(); i++) {
                            JSONObject brushJSON = eraseBrushesJSON.getJSONObject(i);
                            Brush brush = new Brush(this, brushJSON);
                            eraserBrushList.add(brush);
                        }
                    } else {
                        // Older format: a single brushes array whose entries are each passed to
                        // addBrush instead of a mode list.
                        JSONArray items = root.getJSONArray("brushes");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            Brush brush = new Brush(this, item);
                            addBrush(brush);
                        }
                    }

                    // getInt throws JSONException when selected is missing, whereas name is read
                    // only if present.
                    selected = root.getInt("selected");
                    if (root.has("name")) {
                        displayName = root.getString("name");
                    }
                }

                //Split brushes into those still known as default or custom brushes and the rest
                ArrayList<Brush> updatedBrushes = new ArrayList<Brush>();
                ArrayList<Brush> deprecatedBrushes = new ArrayList<Brush>();

                // Starts as a copy of all defaults; each default whose name matches a loaded brush
                // is removed, which leaves only the defaults not yet listed.
                ArrayList<Brush> newBrushes = new ArrayList<Brush>();
                for (Brush defBrush : defaultBrushes) {
                    newBrushes.add(defBrush);
                }

                for (Brush brush : brushes) {
                    boolean found = false;

                    for (Brush defBrush : defaultBrushes) {

                        // A null name on either side is skipped, so it never counts as a match.
                        if(defBrush.getName() == null) continue;
                        if(brush.getName() == null) continue;

                        if (defBrush.getName().compareTo(brush.getName()) == 0) {
                            found = true;
                            newBrushes.remove(defBrush);
                            break;
                        }
                    }

                    // Custom brushes only mark a loaded brush as found; unlike defaults, missing
                    // custom brushes are not appended.
                    for (Brush customBrush : customBrushes) {
                        if(customBrush.getName() == null) continue;
                        if(brush.getName() == null) continue;

                        if (customBrush.getName().compareTo(brush.getName()) == 0) {
                            found = true;
                            break;
                        }
                    }

                    // Worked example: loaded [X, Y], defaults [X, Z] and no custom brushes put X
                    // in updatedBrushes and Y in deprecatedBrushes, then Z is appended after Y, so
                    // the final list is [X, Y, Z].
                    if (found) {
                        updatedBrushes.add(brush);
                    } else {
                        deprecatedBrushes.add(brush);
                    }
                }

                //Default brushes not yet listed go after the others
                for (Brush brush : newBrushes) {
                    deprecatedBrushes.add(brush);
                }

                //Refill the default list, or the folder's own list when there are no defaults
                List<Brush> list = defaultBrushes.isEmpty() ? this.brushes : defaultBrushes;
                // Clearing is fine even when list is the shared brushes list, because its entries
                // were already copied into updatedBrushes and deprecatedBrushes.
                list.clear();

                for (Brush brush : updatedBrushes) {
                    list.add(brush);
                }

                for (Brush brush : deprecatedBrushes) {
                    list.add(brush);
                }

            } catch (FileNotFoundException e) {
            } finally {
                // The reader is closed only if the file was opened; a FileNotFoundException from
                // the read is ignored and leaves the lists empty.
                if (reader != null)
                    reader.close();
            }

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            // IO and JSON errors are printed and swallowed, so the lists keep whatever was loaded
            // before the failure.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	@Override
	public int getId() {
		return BrushFolderManager.FAVORITES;
	}
}
