/*
 * Built-in calligraphy folder: init() sets the localized name and icon, seeds seven default
 * brushes by key, and then hands off to the base class init.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.R;

public class CalligraphyFolder extends BrushFolder
{
    public CalligraphyFolder(Activity context)
    {
        super(context);
    }

    public void init() {
        name = Strings.get(R.string.brushes_calligraphy);
        iconId = R.drawable.brush_folder_calligraphy;
        // The isEmpty guard stops a second init() call from adding the seven brushes again; a list
        // that already holds anything is left as it is.
        if(defaultBrushes.isEmpty()) {
            defaultBrushes.add(new Brush(this, -1, "monoline"));
            defaultBrushes.add(new Brush(this, -1, "soft_taper"));
            defaultBrushes.add(new Brush(this, -1, "floral_pistil"));
            defaultBrushes.add(new Brush(this, -1, "chalk_signage"));
            defaultBrushes.add(new Brush(this, -1, "split_nib"));
            defaultBrushes.add(new Brush(this, -1, "raised_edge"));
            defaultBrushes.add(new Brush(this, -1, "right_slant"));
        }
        super.init();
    }

    public int getId() { return BrushFolderManager.CALLIGRAPHY; }
}
