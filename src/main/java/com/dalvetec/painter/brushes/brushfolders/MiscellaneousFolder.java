/*
 * Defines the miscellaneous brush folder. init sets the folder's label and icon, fills
 * defaultBrushes once with thirteen brushes named by string keys, and then calls the BrushFolder
 * parent's init. getId reports the BrushFolderManager.MISC constant for this folder.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.R;

public class MiscellaneousFolder extends BrushFolder {

    public MiscellaneousFolder(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        name = Strings.get(R.string.brushes_misc);
        iconId = R.drawable.brush_folder_misc;
        // Because of the isEmpty check, a later init call keeps the existing entries instead of
        // adding all thirteen again. Each entry passes -1 as its numeric id, together with a
        // string key.
        if (defaultBrushes.isEmpty()) {
            defaultBrushes.add(new Brush(this, -1, "twisty_3d"));
            defaultBrushes.add(new Brush(this, -1, "tube_3d"));
            defaultBrushes.add(new Brush(this, -1, "ribbon_3d"));
            defaultBrushes.add(new Brush(this, -1, "newspaper_transfer"));
            defaultBrushes.add(new Brush(this, -1, "scribble_scrabble"));
            defaultBrushes.add(new Brush(this, -1, "dry_sponge"));
            defaultBrushes.add(new Brush(this, -1, "kitchen_sponge"));
            defaultBrushes.add(new Brush(this, -1, "natural_sponge"));
            defaultBrushes.add(new Brush(this, -1, "smoke"));
            defaultBrushes.add(new Brush(this, -1, "outliner"));
            defaultBrushes.add(new Brush(this, -1, "meatlovers"));
            defaultBrushes.add(new Brush(this, -1, "roses"));
            defaultBrushes.add(new Brush(this, -1, "stars"));
        }
        // This runs only after name, iconId and defaultBrushes are set, so the parent's init sees
        // the values assigned above.
        super.init();
    }

    @Override
    public int getId() {
        return BrushFolderManager.MISC;
    }
}
