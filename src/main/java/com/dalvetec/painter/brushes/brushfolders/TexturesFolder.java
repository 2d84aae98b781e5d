/*
 * Defines the textures folder. init sets its label and texture icon, adds eight string-keyed
 * default brushes with -1 ids when the list is empty, and then calls the parent's init. getId
 * returns BrushFolderManager.TEXTURES.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.R;

public class TexturesFolder extends BrushFolder {

    public TexturesFolder(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        name = Strings.get(R.string.brushes_textures);
        iconId = R.drawable.brush_folder_texture;
        // When defaultBrushes already has entries, this block is skipped, so calling init again
        // does not duplicate the eight brushes.
        if (defaultBrushes.isEmpty()) {
            defaultBrushes.add(new Brush(this, -1, "backsplash"));
            defaultBrushes.add(new Brush(this, -1, "bricks"));
            defaultBrushes.add(new Brush(this, -1, "cordaroy"));
            defaultBrushes.add(new Brush(this, -1, "glazed_compound"));
            defaultBrushes.add(new Brush(this, -1, "pebbles"));
            defaultBrushes.add(new Brush(this, -1, "wood"));
            defaultBrushes.add(new Brush(this, -1, "isometric_grid"));
            defaultBrushes.add(new Brush(this, -1, "standard_grid"));
        }
        super.init();
    }

    @Override
    public int getId() {
        return BrushFolderManager.TEXTURES;
    }
}
