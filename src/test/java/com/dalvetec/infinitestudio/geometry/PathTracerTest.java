/*
 * Checks that a PathTracer comes back unchanged through three persistence routes: binary save and
 * load on streams, a .shape file in the shapes folder read with load2, and the named save and load
 * pair. sample builds one path that uses every record kind across two subpaths. assertSamePath
 * compares the number of parts, the size of each part and the text rendering, so a record that
 * lands in another part fails even when the records themselves are the same.
 */
package com.dalvetec.infinitestudio.geometry;

import com.dalvetec.infinitestudio.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PathTracerTest {

    /**
     * The first subpath uses move, line, quad and cubic and is then closed; the second is left
     * open after a new moveTo. It includes a fractional x (30.5) and a negative y (-80), so an
     * encoding that loses either fails the comparison.
     */
    private static PathTracer sample() {
        PathTracer path = new PathTracer();
        path.moveTo(10, 20);
        path.lineTo(30.5f, 40);
        path.quadTo(50, 60, 70, -80);
        path.cubicTo(1, 2, 3, 4, 5, 6);
        path.close();
        path.moveTo(100, 100);
        path.lineTo(110, 120);
        return path;
    }

    private static void assertSamePath(PathTracer expected, PathTracer actual) {
        assertEquals(expected.parts.size(), actual.parts.size());
        for (int i = 0; i < expected.parts.size(); i++) {
            assertEquals(expected.parts.get(i).size(), actual.parts.get(i).size());
        }
        // "@type:value..." for every recorded object, in order
        assertEquals(expected.toString(), actual.toString());
    }

    @Test
    public void binarySaveThenLoadGivesTheSamePath() throws Exception {
        PathTracer path = sample();
        File file = File.createTempFile("path", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            path.save(out);
        }

        PathTracer loaded = new PathTracer();
        try (FileInputStream in = new FileInputStream(file)) {
            // load reads through the four-byte scratch ByteBuffer it is given.
            loaded.load(in, ByteBuffer.allocate(4));
        }

        assertSamePath(path, loaded);
        file.delete();
    }

    @Test
    public void shapeFileWrittenBySaveLoadsBack() throws Exception {
        FileManager.init(null, "Painter");
        PathTracer path = sample();
        try (FileOutputStream out = FileManager.getFileOutputStream(FileManager.getShapesPath(), "star.shape")) {
            path.save(out);
        }

        PathTracer loaded = new PathTracer();
        // load2 takes the bare name star with no context and fills loaded in place; the file was
        // written above as star.shape through getFileOutputStream under getShapesPath.
        PathTracer.load2(null, loaded, "star");

        assertSamePath(path, loaded);
    }

    @Test
    public void namedPathSavedToTheShapesFolderLoadsBack() throws Exception {
        FileManager.init(null, "Painter");
        // a closed outline: the close record is a bare "0"
        PathTracer path = new PathTracer();
        path.moveTo(10, 20);
        path.quadTo(50, 60, 70, -80);
        path.cubicTo(1, 2, 3, 4, 5, 6);
        path.close();
        // save is given outline, and the file is then read back as outline.path.
        PathTracer.save(null, path, "outline");

        PathTracer loaded = new PathTracer();
        PathTracer.load(null, loaded, "outline.path");
        assertSamePath(path, loaded);
    }
}
