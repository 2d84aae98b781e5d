/*
 * Layer keeps one sketchbook layer's settings (id, notes, visibility, opacity, blend mode,
 * strokes) and either a SceneObject or pixel data held in a project file named "layer_" plus the
 * id, which the drawing methods decode again on each call. Object layers draw through their
 * SceneObject, which is handed the layer's opacity first; other layers decode the file from the
 * folder for Main.projectName. Three save/load pairs exist: a binary id-and-notes form, a
 * versioned binary form (save2/load2) and a line-based text form bounded by "LAYER: " and
 * "END-LAYER". updateCanvasSizeFromImage sizes the shared Camera from the layer file's dimensions.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.image.svg.Stroke;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

//Layers are a sketchbook construct used to store separate images
public class Layer extends Frame {
    /**
     * Carried only by the id-and-notes binary pair; save2 and the text form neither write nor read
     * it.
     */
    String notes = "";
    /**
     * Treated as a 0 to 1 fraction: getAlpha turns 1 into 255 and 0.5 into 127, and any value at
     * or below 0 makes the layer count as invisible.
     */
    public float opacity = 1;
    public boolean visible = true;
    /**
     * Object drawing in draw and drawOpaque needs both this flag and a non-null object; with the
     * flag set but no object, draw(Canvas) and drawOpaque fall back to the layer file.
     */
    public boolean isObject = false;
    public SceneObject object = null;

    /**
     * Handed out as the live list by getStrokes; none of the save methods here write it.
     */
    public List<Stroke> strokes = new ArrayList<>();

    //Blend Modes
    public static final int NORMAL = 0;
    public static final int ADD = 1;
    public static final int DARKEN = 3;
    public static final int LIGHTEN = 9;
    public static final int MULTIPLY = 10;
    public static final int OVERLAY = 11;
    public static final int SCREEN = 12;
    public static final int SRC_ATOP = 14;
    public static final int SRC_IN = 15;
    public static final int SRC_OUT = 16;
    public static final int DST_ATOP = 5;
    public static final int DST_IN = 6;
    public static final int DST_OUT = 7;
    /**
     * Holds one of the sparse codes above, so test against the constants rather than a range; none
     * of the loaders here set it and the copy constructor does not copy it, so it comes back as
     * NORMAL.
     */
    public int mode = NORMAL;

    public Bitmap thumb;

    /**
     * Sets only the id; the layer starts visible, fully opaque and without an object.
     */
    public Layer(int id) {
        this.id = id;
    }

    public Layer(int id, SceneObject object) {
        this.id = id;
        this.object = object;
        isObject = true;
    }

    /**
     * Copies id, object flag, object reference, visibility and opacity; notes, mode, strokes and
     * thumb keep their defaults, and both layers share the same SceneObject instance.
     */
    public Layer(Layer layer) {
        this.id = layer.id;
        this.isObject = layer.isObject;
        this.object = layer.object;
        this.visible = layer.visible;
        this.opacity = layer.opacity;
    }

    /**
     * Writes a 4-byte big-endian id, a 4-byte byte count and the notes in the platform default
     * charset; load(BufferedInputStream) reads back exactly this layout.
     */
    public void save(FileOutputStream writer) throws IOException {
        // ID
        writer.write(ByteBuffer.allocate(4).putInt(id).array());

        // NOTES
        byte[] notesBytes = notes.getBytes();
        writer.write(ByteBuffer.allocate(4).putInt(notesBytes.length).array());
        writer.write(notesBytes);
    }

    /**
     * Reads the layout written by save(FileOutputStream) into this layer. Each field tests its
     * first byte for end of stream and, when it is hit, returns with that field and all later ones
     * unchanged, so an empty stream changes nothing.
     */
    public void load(BufferedInputStream inputStream) throws IOException {
        ByteBuffer idBytes = ByteBuffer.wrap(new byte[4]);
        int b = inputStream.read();
        idBytes.put((byte)b);
        if(b == -1) return;
        for(int i = 1; i < 4; i++)
        {
            idBytes.put((byte)inputStream.read());
        }
        // Rewind moves the position back to 0 after the four puts so getInt reads the whole
        // big-endian value.
        idBytes.rewind();
        this.id = idBytes.getInt();

        ByteBuffer notesLength = ByteBuffer.wrap(new byte[4]);
        b = inputStream.read();
        notesLength.put((byte)b);
        if(b == -1) return;
        for(int i = 1; i < 4; i++) notesLength.put((byte)inputStream.read());
        notesLength.rewind();
        int length = notesLength.getInt();

        // A zero count leaves the notes as they were instead of clearing them.
        if(length > 0)
        {
            ByteBuffer notesBytes = ByteBuffer.wrap(new byte[length]);
            b = inputStream.read();
            notesBytes.put((byte)b);
            if(b == -1) return;
            for(int i = 1; i < length; i++) notesBytes.put((byte)inputStream.read());
            notesBytes.rewind();
            this.notes = new String(notesBytes.array());
        }
    }

    /**
     * Version 2 layout: 4-byte id, 2-byte visible flag (1 or 0), 4-byte opacity float, 2-byte
     * isObject flag, then the object's own data only when isObject is set and object is non-null.
     * load2 reads the object whenever the flag is 1, so the flag is written as 1 only when the
     * object data follows.
     */
    public void save2(FileOutputStream writer) throws IOException {
        // ID
        writer.write(ByteBuffer.allocate(4).putInt(id).array());

        // VISIBLE
        writer.write(ByteBuffer.allocate(2).putShort((short)(visible?1:0)).array());

        // OPACITY
        writer.write(ByteBuffer.allocate(4).putFloat(opacity).array());

        // OBJECT
        writer.write(ByteBuffer.allocate(2).putShort((short)((isObject && object != null)?1:0)).array());
        if(object != null && isObject)
        {
            object.save(writer);
        }
    }

    /**
     * Builds a new layer from the save2 layout, reading fields by fileVersion: the id always,
     * visibility and opacity only when the version exceeds 2, and the object flag and object only
     * when it exceeds 4. For version 3 that is 4 + 2 + 4 = 10 bytes, and the layer stays a
     * non-object layer. Reaching end of stream at the start of a field returns the partly filled
     * layer with defaults for the rest.
     */
    public static Layer load2(BufferedInputStream inputStream, int fileVersion) throws IOException {
        Layer layer = new Layer(0);

        ByteBuffer idBytes = ByteBuffer.wrap(new byte[4]);
        int b = inputStream.read();
        idBytes.put((byte)b);
        if(b == -1) return layer;
        for(int i = 1; i < 4; i++)
        {
            idBytes.put((byte)inputStream.read());
        }
        idBytes.rewind();
        layer.id = idBytes.getInt();

        if(fileVersion > 2)
        {
            // VISIBLE
            ByteBuffer visible = ByteBuffer.wrap(new byte[2]);
            b = inputStream.read();
            visible.put((byte)b);
            if(b == -1) return layer;
            for(int i = 1; i < 2; i++) visible.put((byte)inputStream.read());
            visible.rewind();
            // Any stored short other than 1 reads as hidden.
            layer.visible = visible.getShort() == 1;

            // OPACITY
            ByteBuffer opacity = ByteBuffer.wrap(new byte[4]);
            b = inputStream.read();
            opacity.put((byte)b);
            if(b == -1) return layer;
            for(int i = 1; i < 4; i++) opacity.put((byte)inputStream.read());
            opacity.rewind();
            layer.opacity = opacity.getFloat();
        }

        if(fileVersion > 4)
        {
            // OBJECT
            ByteBuffer isObject = ByteBuffer.wrap(new byte[2]);
            b = inputStream.read();
            isObject.put((byte)b);
            if(b == -1) return layer;
            for(int i = 1; i < 2; i++) isObject.put((byte)inputStream.read());
            isObject.rewind();
            layer.isObject = isObject.getShort() == 1;
            if(layer.isObject)
            {
                // SceneObject.load consumes the object's bytes from the same stream, so the next
                // layer's data starts right after them.
                layer.object = SceneObject.load(inputStream, fileVersion);
            }
        }

        return layer;
    }

    // draw this frame on the passed canvas
    public void draw(Canvas canvas, Paint paint) {
        // Only object layers produce output from this overload; a bitmap layer, or an object layer
        // without an object, draws nothing here.
        if(!visible) return;

        if(opacity > 0)
        {
            if(isObject) if(object != null)
            {
                // The layer's opacity is pushed into the object before drawing and stays on the
                // object afterwards.
                object.opacity = opacity;
                this.object.draw(canvas, paint);
            }
        }
    }

    // whether you will see this if you call draw(canvas). false if you can't see
    // it.
    public boolean isVisible() {
        return visible && opacity > 0;
    }

    /**
     * Object layers draw through their object and return early. Otherwise the layer file is opened
     * and decoded on every call and drawn at the canvas origin with bitmap filtering; opacity only
     * decides whether anything is drawn and is not applied to the bitmap paint.
     */
    @Override
    public void draw(Canvas canvas) {
        if(!visible) return;

        if(opacity > 0)
        {
            if(isObject)
            {
                if(object != null)
                {
                    object.opacity = opacity;
                    this.object.draw(canvas);
                    return;
                }
            }
            FileInputStream file = FileManager.getFile(FileManager.getProjectsPath() + File.separator + Main.projectName, "layer_" + id);
            Bitmap layerBitmap = BitmapFactory.decodeStream(file);
            // The stream is closed as soon as decoding finishes; a missing file or undecodable
            // data skips drawing.
            if (file != null) try { file.close(); } catch (IOException ignored) { }
            if (layerBitmap != null) {
                Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
                canvas.drawBitmap(layerBitmap, 0, 0, p);
            }
        }
    }

    /**
     * Draws regardless of visible and opacity. An object is drawn at opacity 1 and then set back
     * to this layer's opacity, not to whatever value the object held before.
     */
    public void drawOpaque(Canvas canvas) {
        if(isObject)
        {
            if(object != null)
            {
                object.opacity = 1;
                this.object.draw(canvas);
                object.opacity = opacity;
                return;
            }
        }
        FileInputStream file = FileManager.getFile(FileManager.getProjectsPath() + File.separator + Main.projectName, "layer_" + id);
        Bitmap layerBitmap = BitmapFactory.decodeStream(file);
        if (file != null) try { file.close(); } catch (IOException ignored) { }
        if(layerBitmap != null)
        {
            BitmapDrawable drawable = new BitmapDrawable(Main.res, layerBitmap);
            // Centers the bitmap in the Camera size: with Camera.w 1000 and an 800-wide bitmap, dx
            // is 100 and the bounds span 100 to 900; a 1200-wide bitmap gives dx -100, overhanging
            // both edges.
            int dx = (Camera.w - layerBitmap.getWidth()) / 2;
            int dy = (Camera.h - layerBitmap.getHeight()) / 2;
            drawable.setBounds(dx, dy, dx + layerBitmap.getWidth(), dy + layerBitmap.getHeight());
            drawable.draw(canvas);
        }
    }

    /**
     * Hidden layers report 0; otherwise opacity is scaled to 0..255 and truncated, with no
     * clamping, so 0.5 gives 127.
     */
    public int getAlpha()
    {
        if(!visible) return 0;
        return (int) (opacity * 255);
    }

    /**
     * Chooses the object path whenever an object is present, without checking isObject, and
     * otherwise falls back to draw(Canvas), which checks visibility again.
     */
    public void draw(Canvas canvas, Bitmap bitmap) {
        if(!visible) return;

        if(object != null)
        {
            object.draw(canvas, bitmap);
        }
        else
        {
            draw(canvas);
        }
    }

    /**
     * Decodes only the bounds of the layer file, so no pixels are allocated. When no size is read,
     * each non-positive dimension falls back to the screen size; for example a 0 width with
     * screen_w 1080 sets Camera.w to 1080.
     */
    public void updateCanvasSizeFromImage()
    {
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(FileManager.getFile(FileManager.getProjectsPath() + File.separator + Main.projectName, "layer_" + id), new Rect(), dimensions);
        Camera.w = dimensions.outWidth;
        Camera.h = dimensions.outHeight;

        if(Camera.w <= 0){
            Camera.w = Camera.screen_w;
        }
        if(Camera.h <= 0){
            Camera.h = Camera.screen_h;
        }
        // The rectangle is refreshed both before and after Camera.center, so it is computed from
        // the new size and again once the camera is centred.
        AspectRatio.refreshRect();
        Camera.center();
        AspectRatio.refreshRect();
    }

    public List<Stroke> getStrokes()
    {
        return strokes;
    }

    /**
     * Writes a header such as "LAYER: 3 true 0.5 false", then the object's own lines only when
     * isObject is set and an object exists, then "END-LAYER"; the header keeps the flag even when
     * no object lines follow.
     */
    public void save(FileWriter writer) throws IOException {
        writer.write("LAYER: " + id + " " + visible + " " + opacity + " " + isObject);
        writer.write(System.getProperty("line.separator"));
        if(isObject)
        {
            if(this.object != null)
            {
                this.object.save(writer);
            }
        }
        writer.write("END-LAYER");
        writer.write(System.getProperty("line.separator"));
    }

    public void load(InputStream stream, int fileVersion, ByteBuffer buffer) {
        //Not used for Layer
    }

    /**
     * Parses the header tokens, then reads lines until "END-LAYER" or end of input, letting any
     * "OBJECT: " line build a new SceneObject that reads its own lines from the same reader. The
     * header flag and the object are set independently, so a body object is loaded even if the
     * flag reads false.
     */
    public void load(String metaData, BufferedReader reader) throws IOException {
        String[] layerSplit = metaData.split("LAYER: ");
        if(layerSplit.length > 1)
        {
            metaData = layerSplit[1].trim();
            String[] layerData = metaData.split(" ");
            // With fewer than four tokens, or no "LAYER: " prefix, all four header fields keep
            // their old values.
            if(layerData.length > 3)
            {
                String id = layerData[0].trim();
                String visible = layerData[1].trim();
                String opacity = layerData[2].trim();
                String isObject = layerData[3].trim();
                // Fields parse in order, so a bad opacity leaves the id and visibility already
                // updated and isObject untouched; Boolean.parseBoolean never throws and gives
                // false for anything but "true" in any letter case.
                try
                {
                    this.id = Integer.parseInt(id);
                    this.visible = Boolean.parseBoolean(visible);
                    this.opacity = Float.parseFloat(opacity);
                    this.isObject = Boolean.parseBoolean(isObject);
                }
                catch (Exception e)
                {

                }
            }
        }
        String line;
        while ((line = reader.readLine()) != null)
        {
            if(line.startsWith("END-LAYER"))
            {
                break;
            }
            if(line.startsWith("OBJECT: "))
            {
                // A later "OBJECT: " line replaces the object built by an earlier one.
                this.object = new SceneObject();
                this.object.load(line, reader);
            }
        }
    }

    /**
     * Returns null when the layer file cannot be opened or decoded.
     */
    public Bitmap getBitmap()
    {
        FileInputStream fis = FileManager.getFile(FileManager.getProjectsPath() + File.separator + Main.projectName, "layer_" + id);
        if(fis == null){
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        if(bitmap == null){
            return null;
        }
        return bitmap;
    }
}
