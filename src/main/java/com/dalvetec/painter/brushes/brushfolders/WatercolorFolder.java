/*
 * Defines the watercolor folder. init sets the label and then calls the parent's init. Only after
 * that does it assign the icon and, when defaultBrushes is empty, add nine string-keyed brushes
 * with -1 ids. getId returns BrushFolderManager.WATERCOLOR.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.R;

public class WatercolorFolder extends BrushFolder {

    public WatercolorFolder(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        name = Strings.get(R.string.brushes_watercolor);
        super.init();
        iconId = R.drawable.brush_folder_watercolor;
        // The isEmpty guard keeps a repeated init call from adding the nine watercolor entries
        // twice.
        if (defaultBrushes.isEmpty()) {
            defaultBrushes.add(new Brush(this, -1, "wet_paper"));
            defaultBrushes.add(new Brush(this, -1, "light_wash"));
            defaultBrushes.add(new Brush(this, -1, "heavy_wash"));
            defaultBrushes.add(new Brush(this, -1, "heavy_bleed"));
            defaultBrushes.add(new Brush(this, -1, "mostly_water"));
            defaultBrushes.add(new Brush(this, -1, "chemical_burn"));
            defaultBrushes.add(new Brush(this, -1, "salt_blossom"));
            defaultBrushes.add(new Brush(this, -1, "circle_stains"));
            defaultBrushes.add(new Brush(this, -1, "floral_stencil"));
        }
    }

    @Override
    public int getId() {
        return BrushFolderManager.WATERCOLOR;
    }
}
