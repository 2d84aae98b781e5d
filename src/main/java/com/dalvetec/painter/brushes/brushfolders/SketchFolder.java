/*
 * Defines the sketch folder. Its eleven default brushes are chosen by numeric id, and each name
 * comes from PainterLib.getBrushName for the same id. init sets the label and the pencil icon,
 * which PencilsFolder also uses. It fills defaultBrushes once and then calls the parent's init.
 * getId returns BrushFolderManager.SKETCH.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;

public class SketchFolder extends BrushFolder{

    public SketchFolder(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        name = Strings.get(R.string.brushes_sketch);
        iconId = R.drawable.brush_folder_pencil;
        if (defaultBrushes.isEmpty()) {
            // The ids come from two ranges, 100 to 107 and 350 to 355. They are interleaved in the
            // order written here, not sorted, for example 100, 102, 350, 101.
            defaultBrushes.add(new Brush(this, 100, PainterLib.getBrushName(100, "")));
            defaultBrushes.add(new Brush(this, 102, PainterLib.getBrushName(102, "")));
            defaultBrushes.add(new Brush(this, 350, PainterLib.getBrushName(350, "")));
            defaultBrushes.add(new Brush(this, 101, PainterLib.getBrushName(101, "")));
            defaultBrushes.add(new Brush(this, 351, PainterLib.getBrushName(351, "")));
            defaultBrushes.add(new Brush(this, 106, PainterLib.getBrushName(106, "")));
            defaultBrushes.add(new Brush(this, 354, PainterLib.getBrushName(354, "")));
            defaultBrushes.add(new Brush(this, 105, PainterLib.getBrushName(105, "")));
            defaultBrushes.add(new Brush(this, 355, PainterLib.getBrushName(355, "")));
            defaultBrushes.add(new Brush(this, 352, PainterLib.getBrushName(352, "")));
            defaultBrushes.add(new Brush(this, 107, PainterLib.getBrushName(107, "")));
        }
        super.init();
    }

    @Override
    public int getId() {
        return BrushFolderManager.SKETCH;
    }
}
