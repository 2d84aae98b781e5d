/*
 * Entry for creating a new folder, with a localized label and the add icon but no default brushes;
 * getId() returns CREATE_NEW.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.painter.R;

public class CreateNewFolder extends BrushFolder
{
    public CreateNewFolder(Activity context)
    {
        super(context);
    }

    public void init() {
        name = Strings.get(R.string.new_string);
        iconId = R.drawable.add;
        super.init();
    }

    public int getId() { return BrushFolderManager.CREATE_NEW; }
}
