/*
 * Defines the marker brush folder: init sets its localized name and icon, fills the default list
 * once with ten brushes known only by name, then runs the base init.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.R;

public class MarkerFolder extends BrushFolder {

    public MarkerFolder(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {

        this.name = Strings.get(R.string.brushes_markers);
        this.iconId = R.drawable.brush_folder_marker;

        // Entries are added only when the list is empty, so calling init again keeps the ten
        // brushes instead of appending a second set; each one passes -1 as its id together with
        // its name.
        if(defaultBrushes.isEmpty()){
            defaultBrushes.add(new Brush(this, -1, "dry_ink_marker"));
            defaultBrushes.add(new Brush(this, -1, "chisel_tip_marker"));
            defaultBrushes.add(new Brush(this, -1, "broad_marker"));
            defaultBrushes.add(new Brush(this, -1, "glazed_marker"));
            defaultBrushes.add(new Brush(this, -1, "wet_marker"));
            defaultBrushes.add(new Brush(this, -1, "colorless_blender"));
            defaultBrushes.add(new Brush(this, -1, "sketch_marker"));
            defaultBrushes.add(new Brush(this, -1, "round_marker"));
            defaultBrushes.add(new Brush(this, -1, "brush_marker"));
            defaultBrushes.add(new Brush(this, -1, "highlighter"));
        }

        // The base init is called after the name, icon and defaults are all set.
        super.init();
    }

    @Override
    public int getId() {
        return BrushFolderManager.MARKERS;
    }
    
}
