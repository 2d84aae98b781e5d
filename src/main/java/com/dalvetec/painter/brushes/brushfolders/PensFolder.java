/*
 * Defines the pens folder. init sets its label and pen icon and adds twenty string-keyed default
 * brushes, each with -1 as the numeric id. It adds them only when defaultBrushes is empty, then
 * calls the parent's init. getId returns BrushFolderManager.PENS.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.R;

public class PensFolder extends BrushFolder {

    public PensFolder(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        name = Strings.get(R.string.brushes_pens);
        iconId = R.drawable.brush_folder_pen;
        // If defaultBrushes already holds entries, for example from an earlier init call, this
        // block is skipped. The twenty keys are then not appended again.
        if (defaultBrushes.isEmpty()) {
            defaultBrushes.add(new Brush(this, -1, "solid_pen"));
            defaultBrushes.add(new Brush(this, -1, "soft_pen"));
            defaultBrushes.add(new Brush(this, -1, "fine_tip_pen"));
            defaultBrushes.add(new Brush(this, -1, "manga_inker"));
            defaultBrushes.add(new Brush(this, -1, "tapered_inker"));
            defaultBrushes.add(new Brush(this, -1, "old_inker"));
            defaultBrushes.add(new Brush(this, -1, "coarse_inker"));
            defaultBrushes.add(new Brush(this, -1, "dry_inker"));
            defaultBrushes.add(new Brush(this, -1, "leaky_pen"));
            defaultBrushes.add(new Brush(this, -1, "pilot_pen"));
            defaultBrushes.add(new Brush(this, -1, "gel_pen"));
            defaultBrushes.add(new Brush(this, -1, "velocity_pen"));
            defaultBrushes.add(new Brush(this, -1, "fountain_pen"));
            defaultBrushes.add(new Brush(this, -1, "fineliner"));
            defaultBrushes.add(new Brush(this, -1, "signature_pen"));
            defaultBrushes.add(new Brush(this, -1, "slanted_inker"));
            defaultBrushes.add(new Brush(this, -1, "torn_ink"));
            defaultBrushes.add(new Brush(this, -1, "ink_wash"));
            defaultBrushes.add(new Brush(this, -1, "velocity_inker"));
            defaultBrushes.add(new Brush(this, -1, "pixel_pen"));
        }
        // Called after the fields above are filled, so the parent's init sees this folder's name,
        // icon and defaults.
        super.init();
    }

    @Override
    public int getId() {
        return BrushFolderManager.PENS;
    }
}
