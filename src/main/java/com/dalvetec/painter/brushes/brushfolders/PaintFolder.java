/*
 * Defines a paint folder whose seven default brushes are chosen by numeric id, not by string key.
 * Each brush name comes from PainterLib for the same id. init sets the label and icon, fills
 * defaultBrushes once, and then calls the parent's init.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;

public class PaintFolder extends BrushFolder {

    public PaintFolder(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        name = Strings.get(R.string.brushes_paint);
        iconId = R.drawable.brush_folder_paintbrush;
        if (defaultBrushes.isEmpty()) {
            // Each id goes both to Brush and to PainterLib.getBrushName, with "" as the second
            // argument. The ids span 200 to 207 and are not added in numeric order; 203 is not
            // listed.
            defaultBrushes.add(new Brush(this, 200, PainterLib.getBrushName(200, "")));
            defaultBrushes.add(new Brush(this, 201, PainterLib.getBrushName(201, "")));
            defaultBrushes.add(new Brush(this, 206, PainterLib.getBrushName(206, "")));
            defaultBrushes.add(new Brush(this, 204, PainterLib.getBrushName(204, "")));
            defaultBrushes.add(new Brush(this, 205, PainterLib.getBrushName(205, "")));
            defaultBrushes.add(new Brush(this, 202, PainterLib.getBrushName(202, "")));
            defaultBrushes.add(new Brush(this, 207, PainterLib.getBrushName(207, "")));
        }
        super.init();
    }

    @Override
    public int getId() {
        return BrushFolderManager.PAINT;
    }
}
