/*
 * Defines the pencils folder. init sets its label and pencil icon and adds thirteen string-keyed
 * default brushes with -1 ids, but only when defaultBrushes is empty. It then calls the parent's
 * init. getId returns BrushFolderManager.PENCILS.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.R;

public class PencilsFolder extends BrushFolder {

    public PencilsFolder(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        name = Strings.get(R.string.brushes_pencils);
        iconId = R.drawable.brush_folder_pencil;
        // Checking isEmpty first means calling init more than once does not add the thirteen
        // pencil and shader entries twice.
        if (defaultBrushes.isEmpty()) {
            defaultBrushes.add(new Brush(this, -1, "2b_pencil"));
            defaultBrushes.add(new Brush(this, -1, "hb_pencil"));
            defaultBrushes.add(new Brush(this, -1, "6b_pencil"));
            defaultBrushes.add(new Brush(this, -1, "coarse_pencil"));
            defaultBrushes.add(new Brush(this, -1, "technical_pencil"));
            defaultBrushes.add(new Brush(this, -1, "concept_pencil"));
            defaultBrushes.add(new Brush(this, -1, "waxy_pencil"));
            defaultBrushes.add(new Brush(this, -1, "old_pencil"));
            defaultBrushes.add(new Brush(this, -1, "cloth_shader"));
            defaultBrushes.add(new Brush(this, -1, "hatching"));
            defaultBrushes.add(new Brush(this, -1, "fiber_shader"));
            defaultBrushes.add(new Brush(this, -1, "cross_shader"));
            defaultBrushes.add(new Brush(this, -1, "scratch_shader"));
        }
        // Placed after the assignments, so the parent's init runs with the label, icon and
        // defaults already set.
        super.init();
    }

    @Override
    public int getId() {
        return BrushFolderManager.PENCILS;
    }
}
