/*
 * Built-in charcoal folder: init() assigns the localized name and icon and fills seven default
 * brushes, while getId() reports CHARCOAL, the id BrushFolderManager maps back to this class.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.R;

public class CharcoalFolder extends BrushFolder
{
    public CharcoalFolder(Activity context)
    {
        super(context);
    }

    public void init() {
        name = Strings.get(R.string.brushes_charcoals);
        iconId = R.drawable.brush_folder_charcoal;
        // Because seeding happens only when the list is empty, repeated init() calls still leave
        // exactly seven entries.
        if(defaultBrushes.isEmpty()) {
            defaultBrushes.add(new Brush(this, -1, "gesture_vine"));
            defaultBrushes.add(new Brush(this, -1, "charcoal_pencil"));
            defaultBrushes.add(new Brush(this, -1, "soft_charcoal"));
            defaultBrushes.add(new Brush(this, -1, "hard_charcoal"));
            defaultBrushes.add(new Brush(this, -1, "charcoal_stick"));
            defaultBrushes.add(new Brush(this, -1, "coarse_charcoal"));
            defaultBrushes.add(new Brush(this, -1, "willow"));
        }
        super.init();
    }

    public int getId() { return BrushFolderManager.CHARCOAL; }
}
