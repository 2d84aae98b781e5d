/*
 * Defines the sprayers folder. init sets its label and the same sprayer icon that SprayFolder
 * uses, adds twelve string-keyed brushes with -1 ids when defaultBrushes is empty, and then calls
 * the parent's init. getId returns BrushFolderManager.SPRAYERS.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.R;

public class SprayersFolder extends BrushFolder {

    public SprayersFolder(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        name = Strings.get(R.string.brushes_sprayers);
        iconId = R.drawable.brush_folder_sprayer;
        // Guarded so that a repeated init call does not append the twelve entries a second time.
        if (defaultBrushes.isEmpty()) {
            defaultBrushes.add(new Brush(this, -1, "blood_splatter"));
            defaultBrushes.add(new Brush(this, -1, "flecks"));
            defaultBrushes.add(new Brush(this, -1, "circle_drip"));
            defaultBrushes.add(new Brush(this, -1, "sand_blaster"));
            defaultBrushes.add(new Brush(this, -1, "water_splatter"));
            defaultBrushes.add(new Brush(this, -1, "spray_paint"));
            defaultBrushes.add(new Brush(this, -1, "soft_airbrush"));
            defaultBrushes.add(new Brush(this, -1, "medium_airbrush"));
            defaultBrushes.add(new Brush(this, -1, "hard_airbrush"));
            defaultBrushes.add(new Brush(this, -1, "hard_round"));
            defaultBrushes.add(new Brush(this, -1, "splatter"));
            defaultBrushes.add(new Brush(this, -1, "cloudy"));
        }
        // The parent's init runs last, after the label, icon and default entries are assigned.
        super.init();
    }

    @Override
    public int getId() {
        return BrushFolderManager.SPRAYERS;
    }
}
