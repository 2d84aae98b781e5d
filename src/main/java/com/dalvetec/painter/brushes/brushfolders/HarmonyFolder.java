/*
 * Defines the harmony brush folder: init sets its localized name and icon, fills the default list
 * once with nine brushes known only by name, then runs the base init.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.R;

public class HarmonyFolder extends BrushFolder {

	public HarmonyFolder(Activity activity) {
		super(activity);
	}

	@Override
	public void init() {

		this.name = Strings.get(R.string.brushes_harmony);
		this.iconId = R.drawable.brush_folder_harmony;

        // The emptiness check keeps a repeated init call from appending the nine entries again;
        // each entry passes -1 as its id with its name.
        if(defaultBrushes.isEmpty()){
            defaultBrushes.add(new Brush(this, -1, "sketchy"));
            defaultBrushes.add(new Brush(this, -1, "shaded"));
            defaultBrushes.add(new Brush(this, -1, "long_fur"));
            defaultBrushes.add(new Brush(this, -1, "short_fur"));
            defaultBrushes.add(new Brush(this, -1, "ribbons"));
            defaultBrushes.add(new Brush(this, -1, "curvy"));
            defaultBrushes.add(new Brush(this, -1, "grid"));
            defaultBrushes.add(new Brush(this, -1, "circles"));
            defaultBrushes.add(new Brush(this, -1, "squares"));
        }

		// The base init is called last, after the name, icon and defaults are set.
		super.init();
	}

	@Override
	public int getId() {
		return BrushFolderManager.HARMONY;
	}
	
}
