/*
 * Round-trips a brush archive. Properties and a preview given as bytes, and a head given as a file
 * on disk, are saved under a path ending in BrushZip.SUFFIX. Each is then read back by its entry
 * name and must match byte for byte. The texture entry, never supplied, must read back as null.
 */
package com.dalvetec.painter.brushes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

public class BrushZipTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedBrushGivesBackEachEntry() throws Exception {
        byte[] properties = "{\"name\":\"Ink\"}".getBytes(StandardCharsets.UTF_8);
        byte[] preview = new byte[] { 9, 8, 7 };
        File head = tmp.newFile("head.png");
        byte[] headBytes = new byte[] { 1, 2, 3, 4 };
        // The head goes in as a file, so its bytes come back from what save read off disk.
        Files.write(head.toPath(), headBytes);
        String path = new File(tmp.getRoot(), "Ink" + BrushZip.SUFFIX).getPath();

        BrushZip.save(path, properties, preview, head, null);

        assertArrayEquals(properties, BrushZip.getFile(path, BrushZip.PROPERTIES));
        assertArrayEquals(preview, BrushZip.getFile(path, BrushZip.PREVIEW));
        assertArrayEquals(headBytes, BrushZip.getFile(path, BrushZip.HEAD));
        // Reading an entry that was never written gives null rather than throwing.
        assertNull(BrushZip.getFile(path, BrushZip.TEXTURE));
    }
}
