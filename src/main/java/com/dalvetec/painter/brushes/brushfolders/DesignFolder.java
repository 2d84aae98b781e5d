/*
 * Defines the design brush folder: init sets its localized name and icon, fills the default list
 * once with five brushes that are known only by name, then runs the base init.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.R;

public class DesignFolder extends BrushFolder {

	public DesignFolder(Activity activity) {
		super(activity);
	}

	@Override
	public void init() {
		this.name = Strings.get(R.string.brushes_design);
		this.iconId = R.drawable.brush_folder_design;

		// The emptiness check means a repeated init call keeps the five entries instead of
		// appending duplicates.
		if(defaultBrushes.isEmpty()){
			defaultBrushes.add(new Brush(this, -1, "cut_out"));
			defaultBrushes.add(new Brush(this, -1, "long_dashes"));
			defaultBrushes.add(new Brush(this, -1, "doodle_dots"));
			defaultBrushes.add(new Brush(this, -1, "arrows"));
			defaultBrushes.add(new Brush(this, -1, "arrow_chain"));
		}
		
		super.init();
	}

	@Override
	public int getId() {
		return BrushFolderManager.DESIGN;
	}
	
}
