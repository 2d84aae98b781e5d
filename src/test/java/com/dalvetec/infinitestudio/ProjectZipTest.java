/*
 * Saves a project folder as one archive in the projects directory, reads one entry straight from
 * that archive, then unpacks it into the temp folder and compares the bytes. setUp initializes
 * FileManager with no context and creates the projects directory before each test, because save,
 * getFile and load all resolve their paths under it.
 */
package com.dalvetec.infinitestudio;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProjectZipTest {

    private File projects;

    @Before
    public void setUp() {
        FileManager.init(null, "Painter");
        projects = new File(Environment.getExternalStorageDirectory(), FileManager.getProjectsPath());
        projects.mkdirs();
    }

    @Test
    public void savedProjectLoadsBackWithItsFiles() throws Exception {
        File folder = new File(projects, "Sketch");
        new File(folder, "layers").mkdirs();
        byte[] info = "{\"width\":640}".getBytes(StandardCharsets.UTF_8);
        byte[] layer = new byte[] { 1, 2, 3, 4, 5 };
        Files.write(new File(folder, "info.json").toPath(), info);
        Files.write(new File(folder, "layers/0.raw").toPath(), layer);

        // Both arguments are Sketch, the folder written above. Afterwards the archive must sit
        // beside that folder under PAINTER_SUFFIX, and no SAFE_SUFFIX file may be left.
        ProjectZip.save("Sketch", "Sketch");

        assertTrue(new File(projects, "Sketch" + ProjectZip.PAINTER_SUFFIX).isFile());
        assertFalse(new File(projects, "Sketch" + ProjectZip.SAFE_SUFFIX).exists());
        assertArrayEquals(info, ProjectZip.getFile("Sketch", "info.json"));

        ProjectZip.load("Sketch");

        // load unpacks into the projects folder's temp directory and keeps the layers subfolder,
        // so 0.raw is read back from temp/layers.
        File temp = new File(projects, "temp");
        assertArrayEquals(info, Files.readAllBytes(new File(temp, "info.json").toPath()));
        assertArrayEquals(layer, Files.readAllBytes(new File(temp, "layers/0.raw").toPath()));
    }
}
