/*
 * Defines the screentone folder. init sets its label from R.string.screentone and its icon, adds
 * seven string-keyed brushes with -1 ids when the list is empty, and then calls the parent's init.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.R;

public class ScreentoneFolder extends BrushFolder {

    public ScreentoneFolder(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        name = Strings.get(R.string.screentone);
        iconId = R.drawable.brush_folder_screentone;
        // The isEmpty guard keeps a repeated init call from adding the seven entries again.
        if (defaultBrushes.isEmpty()) {
            defaultBrushes.add(new Brush(this, -1, "dash_45"));
            defaultBrushes.add(new Brush(this, -1, "denimite"));
            defaultBrushes.add(new Brush(this, -1, "dot_45"));
            defaultBrushes.add(new Brush(this, -1, "halftone"));
            defaultBrushes.add(new Brush(this, -1, "tone_shader"));
            defaultBrushes.add(new Brush(this, -1, "v_lines"));
            defaultBrushes.add(new Brush(this, -1, "h_lines"));
        }
        super.init();
    }

    @Override
    public int getId() {
        // Returns the BrushFolderManager.SCREENTONE constant for this folder.
        return BrushFolderManager.SCREENTONE;
    }
}
