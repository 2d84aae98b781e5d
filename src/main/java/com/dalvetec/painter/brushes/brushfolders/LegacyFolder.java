/*
 * Defines the legacy brush folder, the largest default list here: init sets its localized name and
 * icon, fills the default list once with 47 brushes identified by numeric id, each named by
 * PainterLib for that id, then runs the base init. getId reports the LEGACY_2014 constant.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;

public class LegacyFolder extends BrushFolder {

    public LegacyFolder(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {

        // Name and icon are set before the defaults are built and before the base init runs.
        this.name = Strings.get(R.string.legacy);
        this.iconId = R.drawable.brush_folder_legacy;

        // The list is filled only when empty, so a second init call keeps the 47 entries instead
        // of doubling them.
        if(defaultBrushes.isEmpty()){
            // Each line passes its id twice, as the Brush id and to PainterLib.getBrushName with
            // an empty string, whose result becomes the name, so changing one id without the other
            // would pair a brush with another brush's name; entries go in the order written, which
            // is not sorted by id (102 comes before 101).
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
            // These thirteen entries, from 300 to 313, repeat the ink folder's defaults with the
            // same ids in the same order; each folder builds its own Brush objects for them.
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
            // The ids from 200 to 207 are likewise listed out of numeric order.
            defaultBrushes.add(new Brush(this, 200, PainterLib.getBrushName(200, "")));
            defaultBrushes.add(new Brush(this, 201, PainterLib.getBrushName(201, "")));
            defaultBrushes.add(new Brush(this, 206, PainterLib.getBrushName(206, "")));
            defaultBrushes.add(new Brush(this, 204, PainterLib.getBrushName(204, "")));
            defaultBrushes.add(new Brush(this, 205, PainterLib.getBrushName(205, "")));
            defaultBrushes.add(new Brush(this, 202, PainterLib.getBrushName(202, "")));
            defaultBrushes.add(new Brush(this, 207, PainterLib.getBrushName(207, "")));
            defaultBrushes.add(new Brush(this, 450, PainterLib.getBrushName(450, "")));
            defaultBrushes.add(new Brush(this, 451, PainterLib.getBrushName(451, "")));
            defaultBrushes.add(new Brush(this, 452, PainterLib.getBrushName(452, "")));
            defaultBrushes.add(new Brush(this, 453, PainterLib.getBrushName(453, "")));
            defaultBrushes.add(new Brush(this, 454, PainterLib.getBrushName(454, "")));
            defaultBrushes.add(new Brush(this, 458, PainterLib.getBrushName(458, "")));
            defaultBrushes.add(new Brush(this, 456, PainterLib.getBrushName(456, "")));
            defaultBrushes.add(new Brush(this, 455, PainterLib.getBrushName(455, "")));
            // The last eight ids, 1300 to 1307, are added in ascending order.
            defaultBrushes.add(new Brush(this, 1300, PainterLib.getBrushName(1300, "")));
            defaultBrushes.add(new Brush(this, 1301, PainterLib.getBrushName(1301, "")));
            defaultBrushes.add(new Brush(this, 1302, PainterLib.getBrushName(1302, "")));
            defaultBrushes.add(new Brush(this, 1303, PainterLib.getBrushName(1303, "")));
            defaultBrushes.add(new Brush(this, 1304, PainterLib.getBrushName(1304, "")));
            defaultBrushes.add(new Brush(this, 1305, PainterLib.getBrushName(1305, "")));
            defaultBrushes.add(new Brush(this, 1306, PainterLib.getBrushName(1306, "")));
            defaultBrushes.add(new Brush(this, 1307, PainterLib.getBrushName(1307, "")));
        }

        // The base init runs only after all 47 defaults exist.
        super.init();
    }

    @Override
    public int getId() {
        return BrushFolderManager.LEGACY_2014;
    }

}
