/*
 * Defines the fills brush folder: init sets its localized name and icon, fills the default list
 * once with six brushes known only by name, then runs the base init.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.R;

public class FillsFolder extends BrushFolder {

	public FillsFolder(Activity activity) {
		super(activity);
	}

	@Override
	public void init() {

		this.name = Strings.get(R.string.brushes_fills);
		this.iconId = R.drawable.brush_folder_fill;

		// Filled only while empty, so calling init again keeps the six entries instead of doubling
		// them.
		if(defaultBrushes.isEmpty()){
			defaultBrushes.add(new Brush(this, -1, "solid_fill"));
			defaultBrushes.add(new Brush(this, -1, "screentone_fill"));
			defaultBrushes.add(new Brush(this, -1, "debris_fill"));
			defaultBrushes.add(new Brush(this, -1, "grunge_fill"));
			defaultBrushes.add(new Brush(this, -1, "scratch_fill"));
			defaultBrushes.add(new Brush(this, -1, "checker_fill"));
		}
		
		// The base init runs after the name, icon and defaults are in place.
		super.init();
	}

	@Override
	public int getId() {
		return BrushFolderManager.FILLS;
	}
	
}
