/*
 * Defines the ink brush folder: init sets its localized name and icon, fills the default list once
 * with thirteen brushes identified by numeric id, then runs the base init.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;

public class InkFolder extends BrushFolder {

    public InkFolder(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {

        this.name = Strings.get(R.string.brushes_ink);
        this.iconId = R.drawable.brush_folder_pen;

        // Filled only while empty, so repeated init calls don't duplicate the thirteen entries.
        if(defaultBrushes.isEmpty()){
            // Each line uses its id twice, as the Brush id and as the PainterLib.getBrushName
            // argument that gives the brush its name, with an empty string as the second argument;
            // the legacy folder lists these same thirteen ids in the same order.
            defaultBrushes.add(new Brush(this, 300, PainterLib.getBrushName(300, "")));
            defaultBrushes.add(new Brush(this, 301, PainterLib.getBrushName(301, "")));
            defaultBrushes.add(new Brush(this, 310, PainterLib.getBrushName(310, "")));
            defaultBrushes.add(new Brush(this, 311, PainterLib.getBrushName(311, "")));
            defaultBrushes.add(new Brush(this, 307, PainterLib.getBrushName(307, "")));
            defaultBrushes.add(new Brush(this, 306, PainterLib.getBrushName(306, "")));
            defaultBrushes.add(new Brush(this, 312, PainterLib.getBrushName(312, "")));
            defaultBrushes.add(new Brush(this, 309, PainterLib.getBrushName(309, "")));
            defaultBrushes.add(new Brush(this, 402, PainterLib.getBrushName(402, "")));
            defaultBrushes.add(new Brush(this, 406, PainterLib.getBrushName(406, "")));
            defaultBrushes.add(new Brush(this, 404, PainterLib.getBrushName(404, "")));
            defaultBrushes.add(new Brush(this, 407, PainterLib.getBrushName(407, "")));
            defaultBrushes.add(new Brush(this, 313, PainterLib.getBrushName(313, "")));
        }

        // The base init runs only after the default list is complete.
        super.init();
    }

    @Override
    public int getId() {
        return BrushFolderManager.INK;
    }

}
