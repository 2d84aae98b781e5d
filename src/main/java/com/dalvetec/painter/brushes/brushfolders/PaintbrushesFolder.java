/*
 * Defines the paintbrushes folder, whose twenty-six default brushes are all named by string keys
 * with -1 as the numeric id. init sets the label and icon, fills defaultBrushes only when it is
 * empty, and then calls the parent's init. getId returns BrushFolderManager.PAINTBRUSHES.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.R;

public class PaintbrushesFolder extends BrushFolder {

    public PaintbrushesFolder(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        // The label string and icon are the same ones PaintFolder assigns. Between these two
        // folders, only the brush list and the getId value differ.
        name = Strings.get(R.string.brushes_paint);
        iconId = R.drawable.brush_folder_paintbrush;
        // The guard means a repeated init call leaves the existing entries in place, so the
        // twenty-six keys are not added a second time.
        if (defaultBrushes.isEmpty()) {
            defaultBrushes.add(new Brush(this, -1, "paint_stroke"));
            defaultBrushes.add(new Brush(this, -1, "thick_angular"));
            defaultBrushes.add(new Brush(this, -1, "clay_roller"));
            defaultBrushes.add(new Brush(this, -1, "dry_brush"));
            defaultBrushes.add(new Brush(this, -1, "dry_ink"));
            defaultBrushes.add(new Brush(this, -1, "filbert"));
            defaultBrushes.add(new Brush(this, -1, "flat_oil"));
            defaultBrushes.add(new Brush(this, -1, "glazed_acrylic"));
            defaultBrushes.add(new Brush(this, -1, "gouache"));
            defaultBrushes.add(new Brush(this, -1, "indian_ink"));
            defaultBrushes.add(new Brush(this, -1, "loaded_knife"));
            defaultBrushes.add(new Brush(this, -1, "old_glazed"));
            defaultBrushes.add(new Brush(this, -1, "old_gouache"));
            defaultBrushes.add(new Brush(this, -1, "old_oil"));
            defaultBrushes.add(new Brush(this, -1, "old_varnish"));
            defaultBrushes.add(new Brush(this, -1, "paint_roller"));
            defaultBrushes.add(new Brush(this, -1, "palette_knife"));
            defaultBrushes.add(new Brush(this, -1, "streaky_oil"));
            defaultBrushes.add(new Brush(this, -1, "stucco_roller"));
            defaultBrushes.add(new Brush(this, -1, "thick_filbert"));
            defaultBrushes.add(new Brush(this, -1, "thick_oil"));
            defaultBrushes.add(new Brush(this, -1, "thick_rake"));
            defaultBrushes.add(new Brush(this, -1, "thin_hairs"));
            defaultBrushes.add(new Brush(this, -1, "velocity_splatter"));
            defaultBrushes.add(new Brush(this, -1, "wet_gouache"));
            defaultBrushes.add(new Brush(this, -1, "wet_stucco_roller"));
        }
        // The parent's init is called last, after the name, icon and default entries are in place.
        super.init();
    }

    @Override
    public int getId() {
        return BrushFolderManager.PAINTBRUSHES;
    }
}
