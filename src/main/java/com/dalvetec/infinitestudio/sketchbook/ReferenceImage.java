/*
 * Loads a picture from a content Uri as a downsampled thumbnail with a soft dark border, and lets
 * the user place it over the sketch by dragging, flinging, pinch-zooming and two-finger rotating.
 * Placement lives in tx, ty, deg and zoom. limit, draw, contains and sample build the same
 * translate, rotate-about-centre, scale-about-centre matrix, or its inverse, from these values and
 * the thumbnail size w and h. A gesture begins with onDown or onMultiDown, which record the
 * starting state that the move handlers measure from. Placement is persisted as text lines or as
 * JSON, and both load paths run init before restoring it.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.net.Uri;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferenceImage {

    public static final String JSON_TX = "translate-x";
    public static final String JSON_TY = "translate-y";
    public static final String JSON_DEG = "angle";
    public static final String JSON_ZOOM = "scale";
    public static final String JSON_LOCATION = "location";
    public static final String JSON_VISIBLE = "visible";

    /**
     * down is true only while a gesture that began on the image is active; every move and up
     * handler returns early without it.
     */
    private boolean down = false;
    public boolean visible = true;
    /**
     * move becomes true once a single-finger drag passes the threshold in onMove, or at once for a
     * two-finger gesture; onUp uses it to tell a tap from a drag.
     */
    private boolean move;
    private boolean flinging;

    /**
     * update is set by onDown and cleared by onMultiUp, so after a pinch ends the finger left on
     * screen cannot drag or fling the image until a fresh onDown.
     */
    private boolean update;
    private float deg;
    private float zoom = 1;
    private float tx, ty;
    private float downTX, downTY;
    private float downX, downY;
    private float prevX, prevY;
    /**
     * speed is in pixels per millisecond and direction is an angle fed to cos and sin in draw.
     */
    private float speed, direction;
    private float downDeg;
    private float downZoom;
    private float downMag, downAngle;
    private long prevTime;

    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint boarder = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Uri image;
    public String thumb;
    public Bitmap bitmap;

    /**
     * frame is the thumbnail's own rectangle at the origin; contains maps a touch back into this
     * space before testing it.
     */
    private Rect frame = new Rect();
    /**
     * w and h are the thumbnail size after downsampling, not the source image size.
     */
    private int w;
    private int h;
    private Path path;

    public ReferenceImage() {}

    public ReferenceImage(Context context, Uri image) {
        init(context, image);
    }

    private void init(Context context, Uri image) {
        this.image = image;

        // The first decode only reads the dimensions into options, so the sample size can be
        // chosen before any pixels are allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        FileOutputStream out = null;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(image);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (SecurityException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }

        options.inJustDecodeBounds = false;
        //compute reference view size
        int minSize = Math.min(options.outWidth, options.outHeight);
        // Until the real bitmap exists, the field w holds the target size: 40% of the shorter
        // screen side.
        this.w = (int)Math.min(Camera.screen_w * 0.4f, Camera.screen_h * 0.4f);

        //downsample if too large
        int inSampleSize = 1;
        // inSampleSize doubles until the shorter side fits; a 3000 px side against a 432 px target
        // goes 2 (1500), 4 (750), 8 (375) and stops at 8.
        if(minSize > this.w) {
            inSampleSize = 2;
            while(minSize / inSampleSize > this.w) {
                inSampleSize *= 2;
            }//while
        }//if
        options.inSampleSize = inSampleSize;

        Bitmap full = null;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(image);
            full = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (SecurityException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
        //if image was corrupt
        if(full == null) return;
        // Returning before this point leaves bitmap and thumb null, so draw and loaded find
        // nothing to show; from here w and h are the decoded size used by every matrix in the
        // class.
        this.w = full.getWidth();
        this.h = full.getHeight();
        // The plain downsampled image is saved as a JPEG; loadThumb later decodes this file, which
        // has no shadow border.
        String thumb = getNewThumbName();
        try {
            out = FileManager.getFileOutputStream(FileManager.getExtraPath("temp"), thumb);
            full.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                if(out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }//try

        // scale shrinks the drawing by 4 px in each dimension about the centre, leaving room for
        // the shadow; for a 200 x 150 thumbnail it is min(196/200, 146/150) = 0.973.
        int w = this.w;
        int h = this.h;
        float tw = w - 4;
        float th = h - 4;
        float scale = Math.min(tw / w, th / h);

        bitmap = Bitmap.createBitmap(this.w, this.h, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bitmap);
        c.save();
        c.scale(scale, scale, this.w / 2f, this.h / 2f);

        //draw a soft shadow by stamping the image in circles around its position
        float shadowRadius = 2f;
        float shadowDist = 3f;
        int qaulityMultiplier = 10;
        // Four rings (i = 0..3) at radii 1, 2, 4 and 6 px; each ring stamps the image 30 times,
        // k/10 turns apart, so the offsets circle three times. Every stamp is tinted dark grey at
        // alpha 6 (12.5 / 2 truncated), and the overlaps build up into the soft edge.
        for(float i = 0; i < shadowRadius * 2; i++) {
            int alpha = (int)(12.5f / (int)shadowRadius);
            boarder.setColorFilter(new PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN));
            boarder.setAlpha(alpha);
            for(int k = 0; k < (int)shadowDist * qaulityMultiplier; k++) {
                float delta = (float)(2 * Math.PI * ((float)k / qaulityMultiplier));
                float r = i * 2;
                r = r < 1 ? 1 : r;
                float d1 = (float)(r * Math.cos(delta));
                float d2 = (float)(r * Math.sin(delta));
                c.save();
                c.translate(d1, d2);
                c.drawBitmap(full, 0, 0, boarder);
                c.restore();
            }//for
        }//for
        // The untinted image is drawn last so it sits on top of the shadow stamps.
        c.drawBitmap(full, 0, 0, paint);
        c.restore();
        this.thumb = FileManager.getFilePath(FileManager.getExtraPath("temp"), thumb);

        frame = new Rect(0, 0, w, h);

        path = new Path();
        path.moveTo(frame.left, frame.top);
        path.lineTo(frame.right, frame.top);
        path.lineTo(frame.right, frame.bottom);
        path.lineTo(frame.left, frame.bottom);
        path.close();

        // The thumbnail starts centred on the screen.
        tx = Camera.screen_w / 2 - w / 2;
        ty = Camera.screen_h / 2 - h / 2;
    }//init

    /**
     * Starts a single-finger gesture and returns whether it landed on the image; the down point
     * and starting tx, ty are kept so onMove applies the total offset instead of summing
     * increments.
     */
    public boolean onDown(float x, float y) {
        if(!visible) return false;
        flinging = false;
        down = contains(x, y);
        update = true;
        downTX = tx;
        downTY = ty;
        downX = x;
        downY = y;
        move = false;
        prevX = x;
        prevY = y;
        prevTime = System.currentTimeMillis();
        return down;
    }//onDown

    //non-restriced movement
    public boolean onMove(float x, float y) {
        if(!visible) return false;
        if(!down) return false;
        if(!update) return down;
        //if did not move yet, see if user tried to move far enough
        if(!move && UsefulMethods.dist(prevX, prevY, x, y) > 20f) move = true;
        if(move) {
            tx = downTX + (x - downX);
            ty = downTY + (y - downY);
            //calculate speed
            long time = System.currentTimeMillis();
            long delta = time - prevTime;
            // Speed is sampled at most every 20 ms; the last value computed becomes the fling
            // speed after onUp.
            if(delta > 20) {
                Line line = new Line(prevX, prevY, x, y);
                speed = line.getLength() / delta;
                direction = line.getAngle();
                prevTime = time;
            }//if
            prevX = x;
            prevY = y;
            limit();
        }//if
        return down;
    }//onMove

    /**
     * Clamps zoom to 0.5..4 and keeps the image centre on screen: the centre is passed through the
     * matrix draw uses, and any overshoot is added back to tx, ty. A mapped centre at x = -30
     * shifts tx right by 30; edges of the image may still leave the screen.
     */
    public void limit() {
        if(zoom < 0.5f) zoom = 0.5f;
        if(zoom > 4f) zoom = 4f;

        //restrict movement to be onscreen
        Point c = new Point(w / 2, h / 2);
        Matrix matrix = new Matrix();
        matrix.setTranslate(tx, ty);
        matrix.postRotate(deg, tx + w / 2, ty + h / 2);
        matrix.postScale(zoom, zoom, tx + w / 2, ty + h / 2);
        c.transform(matrix);

        int x = 0;
        int y = 0;
        if(c.x < 0) x = (int)(0 - c.x);
        if(c.y < 0) y = (int)(0 - c.y);
        if(c.x > Camera.screen_w) x = (int)(Camera.screen_w - c.x);
        if(c.y > Camera.screen_h) y = (int)(Camera.screen_h - c.y);

        tx += x;
        ty += y;
    }//xy restricted movement

    /**
     * The field is copied before being cleared so the return value still reports whether this
     * gesture was on the image.
     */
    public boolean onUp() {
        if(!visible) return false;
        boolean down = this.down;
        if(!down) return false;
        this.down = false;
        // A release that never crossed the drag threshold counts as a tap and goes to showImage; a
        // drag lets draw carry on with the last measured speed.
        if(!move) showImage();
        else if(update && down) {
            flinging = true;
        }//if
        return down;
    }//onUp

    /**
     * Records the baseline for a two-finger gesture: start translation, angle, zoom, midpoint,
     * finger distance and finger angle in degrees. The gesture counts if either finger is on the
     * image.
     */
    public boolean onMultiDown(float x1, float y1, float x2, float y2) {
        down = contains(x1, y1) || contains(x2, y2);
        if(!visible) return false;
        if(!down) return false;
        move = true;
        flinging = false;
        Line line = new Line(x1, y1, x2, y2);
        downTX = tx;
        downTY = ty;
        downDeg = deg;
        downZoom = zoom;
        Point c = line.getCenter();
        downX = (int)c.x;
        downY = (int)c.y;
        downMag = line.getLength();
        downAngle = (float)Math.toDegrees(line.getAngle());
        return down;
    }//onMultiDown

    //restricted movement
    public boolean onMultiMove(float x1, float y1, float x2, float y2) {
        if(!visible) return false;
        if(!down) return false;
        Line line = new Line(x1, y1, x2, y2);
        Point c = line.getCenter();
        // Each value is the baseline plus the change since onMultiDown: the midpoint shift moves
        // the image, the change in finger angle rotates it and the distance ratio scales it.
        // Fingers 100 px apart at down and 200 px now, with a starting zoom of 1, give zoom 2. tx,
        // ty and deg are truncated to whole numbers.
        tx = (int)(downTX + (c.x - downX));
        ty = (int)(downTY + (c.y - downY));
        deg = (int)(downDeg + ((float)(Math.toDegrees(line.getAngle())) - downAngle));
        zoom = downZoom * (line.getLength() / downMag);
        limit();
        return down;
    }//onMultiMove

    public boolean onMultiUp() {
        if(!visible) return false;
        if(!down) return false;
        // The correction from Line.snapAngle is applied only when it is under 10 degrees in size;
        // larger corrections are ignored.
        float r = (Line.snapAngle(deg, 1f, 4, 1f));
        if(Math.abs(r) < 10) deg += r;
        update = false;
        return down;
    }//onMultiUp

    public void draw(Canvas canvas) {
        if(!visible) return;
        // When absent, the bitmap is reloaded from the thumbnail file, whose copy lacks the shadow
        // border drawn in init.
        if(bitmap == null) {
            bitmap = loadThumb();
        }//if
        //we do not have either the full image or thumbnail to draw
        if(bitmap == null) return;

        // Each frame the fling loses 0.25 of speed and moves speed x 10 px along direction; a
        // speed of 1 gives steps of 7.5, 5 and 2.5 px before it stops.
        if(flinging) {
            speed -= 0.25f;
            if(speed < 0) {
                speed = 0;
                flinging = false;
            }//if
            tx += speed * 10 * Math.cos(direction);
            ty += speed * 10 * Math.sin(direction);
            limit();
        }//if

        // Translate first, then rotate and scale about the translated centre, so rotation and zoom
        // pivot on the image's middle; limit, contains and sample depend on this same order.
        Matrix matrix = new Matrix();
        matrix.setTranslate(tx, ty);
        matrix.postRotate(deg, tx + w / 2, ty + h / 2);
        matrix.postScale(zoom, zoom, tx + w / 2, ty + h / 2);

        //Draw thumbnail
        Path path = new Path();
        path.set(this.path);
        path.transform(matrix);
        canvas.drawBitmap(bitmap, matrix, paint);
    }//draw

    public boolean contains(float x, float y) {
        if(bitmap == null) {
            bitmap = loadThumb();
        }//if
        // The inverse of draw's matrix in reverse order: undo the zoom, then the rotation, then
        // the translation, leaving the touch in thumbnail coordinates that frame can test.
        Matrix matrix = new Matrix();
        matrix.postScale(1/zoom, 1/zoom, tx + w / 2, ty + h / 2);
        matrix.postRotate(-deg, tx + w / 2, ty + h / 2);
        matrix.postTranslate(-tx, -ty);
        Point touch = new Point(x, y);
        touch.transform(matrix);
        return frame.contains((int)touch.x, (int)touch.y);
    }//contains

    private Bitmap loadThumb() {
        if(thumb == null) return null;
        return BitmapFactory.decodeFile(thumb, null);
    }

    private void showImage() {

    }//showImage

    /**
     * Draws the bitmap offset so the thumbnail pixel under screen point (x, y) lands at the canvas
     * origin; a touch that maps to thumbnail point (50, 30) draws the bitmap at (-50, -30).
     */
    public void sample(Canvas canvas, float x, float y) {
        Matrix matrix = new Matrix();
        matrix.postScale(1/zoom, 1/zoom, tx + w / 2, ty + h / 2);
        matrix.postRotate(-deg, tx + w / 2, ty + h / 2);
        matrix.postTranslate(-tx, -ty);
        Point touch = new Point(x, y);
        touch.transform(matrix);
        canvas.drawBitmap(bitmap, (int)-touch.x, (int)-touch.y, paint);
    }//sample

    /**
     * Decodes a larger copy for the full preview, targeting 80% of the shorter screen side with
     * the same power-of-two downsampling as init; returns null if decoding fails.
     */
    public Bitmap loadBitmap(Context context) {
        Bitmap full = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(image);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        options.inJustDecodeBounds = true;
        //compute preview size
        int minSize = Math.min(options.outWidth, options.outHeight);
        // This local w is the preview size; the field w stays the thumbnail width used by limit,
        // draw and contains.
        int w = (int)Math.min(Camera.screen_w * 0.8f, Camera.screen_h * 0.8f);

        //downsample if too large
        int inSampleSize = 1;
        if(minSize > w) {
            inSampleSize = 2;
            while(minSize / inSampleSize > w) {
                inSampleSize *= 2;
            }//while
        }//if
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(image);
            full = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (SecurityException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
        return full;
    }//loadBitmap

    /**
     * Writes three lines: REFERENCE-IMAGE: and the Uri, then a detail line such as
     * REFERENCE-IMAGE-DETAIL:true 120.0 80.0 1.0 0.0 for visible, tx, ty, zoom and deg, then
     * END-REFERENCE-IMAGE.
     */
    public void save(FileWriter fileWriter) throws IOException {
        fileWriter.write("REFERENCE-IMAGE" + ": " + image);
        fileWriter.write(System.getProperty("line.separator"));
        fileWriter.write("REFERENCE-IMAGE-DETAIL" + ":" + visible + " " + tx + " " + ty + " " + zoom + " " + deg);
        fileWriter.write(System.getProperty("line.separator"));
        fileWriter.write("END-REFERENCE-IMAGE");
        fileWriter.write(System.getProperty("line.separator"));
    }//save

    public void load(Context context, String locationStr, BufferedReader bufferedReader) throws IOException {
        // locationStr is the REFERENCE-IMAGE line already read by the caller; splitting on the
        // prefix leaves an empty string at index 0 and the Uri at index 1.
        String[] split = locationStr.split("REFERENCE-IMAGE" + ": ");
        if(split.length > 0) {
            image = Uri.parse(split[1]);
            // init resets and recentres the thumbnail, so the saved placement must be read after
            // it.
            init(context, image);
        }//if
        String lineStr;
        // Reads up to the end marker, leaving the caller's reader just past this block; a detail
        // line needs all five space-separated fields, and a value that fails to parse stops the
        // later fields on that line from being applied.
        while ((lineStr = bufferedReader.readLine()) != null) {
            if(lineStr.startsWith("END-REFERENCE-IMAGE")) break;
            else if(lineStr.startsWith("REFERENCE-IMAGE" + "-DETAIL" + ":")) {
                split = lineStr.split("REFERENCE-IMAGE" + "-DETAIL" + ":");
                if(split.length > 1) {
                    String[] details = split[1].trim().split(" ");
                    if(details.length > 4) {
                        String v = details[0].trim();
                        String tx = details[1].trim();
                        String ty = details[2].trim();
                        String zoom = details[3].trim();
                        String deg = details[4].trim();
                        try {
                            visible = Boolean.parseBoolean(v);
                            this.tx = Float.parseFloat(tx);
                            this.ty = Float.parseFloat(ty);
                            this.zoom = Float.parseFloat(zoom);
                            this.deg = Float.parseFloat(deg);
                        } catch (Exception e) {

                        }//try
                    }//if
                }//if
            }//if
        }//while
    }//load

    public JSONObject getJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_LOCATION, image);
        json.put(JSON_VISIBLE, visible);
        json.put(JSON_TX, tx);
        json.put(JSON_TY, ty);
        json.put(JSON_DEG, deg);
        json.put(JSON_ZOOM, zoom);
        return json;
    }//getJSON

    public void load(Context context, JSONObject json) throws JSONException {
        image = Uri.parse(json.getString(JSON_LOCATION));
        // init runs first for the same reason as in the text load; tx and ty are read with getInt,
        // while deg and zoom keep their fractions.
        init(context, image);
        visible = json.getBoolean(JSON_VISIBLE);
        tx = json.getInt(JSON_TX);
        ty = json.getInt(JSON_TY);
        deg = (float)json.getDouble(JSON_DEG);
        zoom = (float)json.getDouble(JSON_ZOOM);
    }//load

    /**
     * True when a bitmap is held or can be decoded from the thumbnail file.
     */
    public boolean loaded() {
        if(bitmap == null) bitmap = loadThumb();
        return bitmap != null;
    }//loaded

    //get the first available thumb_x file as a thumbnail
    public String getNewThumbName() {
        // Counts up from thumb_0 and returns the first name with no file in the temp project path;
        // the loop has no upper bound.
        String thumbName;
        for(int i = 0; ; i++) {
            thumbName = "thumb_" + i;
            if(!FileManager.fileExists(FileManager.getTempProjectPath(), thumbName)) {
                break;
            }//if
        }//for
        return thumbName;
    }//getNewThumbName

}//ReferenceImage
