/*
 * One static Uri shared across the process, holding only the latest value assigned.
 */
package com.dalvetec.infinitestudio.image;

import android.net.Uri;

/**
 * Holds the image chosen for import, whatever its source, until the importer reads it.
 */
public class ImageManager {

	public static Uri imageUri;

}
