/*
 * Defines the glow brush folder: init sets its name from the glow filter string and its icon,
 * fills the default list once with ten brushes known only by name, and then runs the base init.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.R;

public class GlowFolder extends BrushFolder {

	public GlowFolder(Activity activity) {
		super(activity);
	}

	@Override
	public void init() {
		this.name = Strings.get(R.string.filter_glow);
		this.iconId = R.drawable.brush_folder_glow;

        // Entries are added only when the list is empty, so a second init call leaves the ten
        // brushes as they are; each one passes -1 as its id together with its name.
        if(defaultBrushes.isEmpty()){
            defaultBrushes.add(new Brush(this, -1, "light_pen"));
            defaultBrushes.add(new Brush(this, -1, "neon_pen"));
            defaultBrushes.add(new Brush(this, -1, "sparkler"));
            defaultBrushes.add(new Brush(this, -1, "soft_glow"));
            defaultBrushes.add(new Brush(this, -1, "bokeh"));
            defaultBrushes.add(new Brush(this, -1, "scene_glow"));
            defaultBrushes.add(new Brush(this, -1, "combustion"));
            defaultBrushes.add(new Brush(this, -1, "flame_ribbon"));
            defaultBrushes.add(new Brush(this, -1, "light_hairs"));
            defaultBrushes.add(new Brush(this, -1, "stardust"));
        }

		// The base init runs after the name, icon and defaults exist.
		super.init();
	}

	@Override
	public int getId() {
		return BrushFolderManager.GLOW;
	}
	
}
