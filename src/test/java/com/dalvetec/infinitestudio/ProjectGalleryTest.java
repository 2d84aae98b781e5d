/*
 * Checks how a copy's name is picked. With Sketch and Sketch 1 already in the projects folder,
 * copying Sketch 100 drops the trailing number and takes the lowest free one, Sketch 2.
 */
package com.dalvetec.infinitestudio;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProjectGalleryTest {

    @Test
    public void copyOfAProjectNumberedInThreeDigitsTakesTheNextFreeNumber() {
        FileManager.init(null, "Painter");
        File projects = new File(Environment.getExternalStorageDirectory(), FileManager.getProjectsPath());
        new File(projects, "Sketch").mkdirs();
        new File(projects, "Sketch 1").mkdirs();
        // the call Project.duplicate makes for the copy's name
        assertEquals("Sketch 2", ProjectGallery.getNewProjectName("Sketch 100", true));
    }
}
