/*
 * Built-in chalk and pastel folder whose init() sets its localized name and icon and seeds seven
 * default brushes before running the base init.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.R;

public class ChalkFolder extends BrushFolder
{
    public ChalkFolder(Activity context)
    {
        super(context);
    }

    public void init() {
        name = Strings.get(R.string.brushes_chalks);
        iconId = R.drawable.brush_folder_chalk;
        if(defaultBrushes.isEmpty()) {
            defaultBrushes.add(new Brush(this, -1, "chalk"));
            defaultBrushes.add(new Brush(this, -1, "cracked_chalk"));
            defaultBrushes.add(new Brush(this, -1, "chalk_shader"));
            defaultBrushes.add(new Brush(this, -1, "schoolhouse_chalk"));
            defaultBrushes.add(new Brush(this, -1, "round_pastel"));
            defaultBrushes.add(new Brush(this, -1, "square_pastel"));
            defaultBrushes.add(new Brush(this, -1, "wet_pastel"));
        }
        // super.init() is called last, so the base class runs with the name, the icon and the
        // default list already filled in.
        super.init();
    }

    public int getId() { return BrushFolderManager.CHALK; }
}
