/*
 * Defines the spray folder, whose eight defaults are chosen by numeric id. Each name comes from
 * PainterLib.getBrushName for that id. init sets the label and the sprayer icon, fills
 * defaultBrushes only when it is empty, and then calls the parent's init. getId returns
 * BrushFolderManager.SPRAY.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;

public class SprayFolder extends BrushFolder {

    public SprayFolder(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        name = Strings.get(R.string.brushes_spray);
        iconId = R.drawable.brush_folder_sprayer;
        if (defaultBrushes.isEmpty()) {
            // The ids run from 450 to 458 with 457 not listed. 458 is added before 456 and 455, so
            // the entries are not in numeric order.
            defaultBrushes.add(new Brush(this, 450, PainterLib.getBrushName(450, "")));
            defaultBrushes.add(new Brush(this, 451, PainterLib.getBrushName(451, "")));
            defaultBrushes.add(new Brush(this, 452, PainterLib.getBrushName(452, "")));
            defaultBrushes.add(new Brush(this, 453, PainterLib.getBrushName(453, "")));
            defaultBrushes.add(new Brush(this, 454, PainterLib.getBrushName(454, "")));
            defaultBrushes.add(new Brush(this, 458, PainterLib.getBrushName(458, "")));
            defaultBrushes.add(new Brush(this, 456, PainterLib.getBrushName(456, "")));
            defaultBrushes.add(new Brush(this, 455, PainterLib.getBrushName(455, "")));
        }
        super.init();
    }

    @Override
    public int getId() {
        return BrushFolderManager.SPRAY;
    }
}
