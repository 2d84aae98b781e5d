package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Lazily creates and caches ARGB_8888 bitmaps, each paired with a canvas: four at camera size (the
 * layers below, the current layer, the current stroke and the layers above), a temp bitmap with a
 * settable size, and a 1x1 sample. Each bitmap getter rebuilds both its bitmap and its canvas when
 * needsRefresh rejects the cached one, so a change in Camera size yields a new blank bitmap on the
 * next call. Each canvas getter calls its bitmap getter first, so the canvas returned always draws
 * into the current bitmap. The delete methods drop only the bitmap reference, and the next getter
 * builds a fresh one.
 */
public class BitmapManager {
    private static Bitmap currentLayer;
    private static Canvas currentLayerCanvas;

    private static Bitmap currentStroke;
    private static Canvas currentStrokeCanvas;

    private static Bitmap bottomLayers;
    private static Bitmap topLayers;

    private static Canvas bottomLayersCanvas;
    private static Canvas topLayersCanvas;

    private static Bitmap temp;
    private static Canvas tempCanvas;

    /**
     * Size used for the temp bitmap; set both before calling getTempBitmap to get a temp of
     * another size.
     */
    public static int tempWidth;
    public static int tempHeight;

    private static Bitmap sample;
    private static Canvas sampleCanvas;

    public static Bitmap getTopLayersBitmap(){
        if(needsRefresh(topLayers, Camera.w, Camera.h)){
            topLayers = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
            topLayersCanvas = new Canvas(topLayers);
        }

        return topLayers;
    }

    public static Bitmap getCurrentLayerBitmap(){
        if(needsRefresh(currentLayer, Camera.w, Camera.h)){
            currentLayer = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
            currentLayerCanvas = new Canvas(currentLayer);
        }

        return currentLayer;
    }

    public static Bitmap getBottomLayersBitmap(){
        if(needsRefresh(bottomLayers, Camera.w, Camera.h)){
            bottomLayers = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
            bottomLayersCanvas = new Canvas(bottomLayers);
        }

        return bottomLayers;
    }

    public static Bitmap getCurrentStrokeBitmap(){
        if(needsRefresh(currentStroke, Camera.w, Camera.h)){
            currentStroke = Bitmap.createBitmap(Camera.w, Camera.h, Bitmap.Config.ARGB_8888);
            currentStrokeCanvas = new Canvas(currentStroke);
        }

        return currentStroke;
    }

    public static Bitmap getTempBitmap(){
        // A zero or negative size falls back to the camera size and is stored, so later calls keep
        // that size until it is changed.
        if(tempWidth <= 0 || tempHeight <= 0){
            tempWidth = Camera.w;
            tempHeight= Camera.h;
        }

        if(needsRefresh(temp, tempWidth, tempHeight)){
            temp = Bitmap.createBitmap(tempWidth, tempHeight, Bitmap.Config.ARGB_8888);
            tempCanvas = new Canvas(temp);
        }

        return temp;
    }

    public static Bitmap getSampleBitmap(){
        if(needsRefresh(sample, 1, 1)){
            sample = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            sampleCanvas = new Canvas(sample);
        }

        return sample;
    }

    public static Canvas getTopLayersCanvas(){
        // Calling the bitmap getter first makes the canvas exist and match the bitmap before it is
        // returned.
        getTopLayersBitmap();
        return topLayersCanvas;
    }

    public static Canvas getCurrentLayerCanvas(){
        getCurrentLayerBitmap();
        return currentLayerCanvas;
    }

    public static Canvas getBottomLayersCanvas(){
        getBottomLayersBitmap();
        return bottomLayersCanvas;
    }

    public static Canvas getCurrentStrokeCanvas(){
        getCurrentStrokeBitmap();
        return currentStrokeCanvas;
    }

    public static Canvas getTempCanvas(){
        getTempBitmap();
        return tempCanvas;
    }

    public static Canvas getSampleCanvas(){
        getSampleBitmap();
        return sampleCanvas;
    }

    public static void deleteTopLayersBitmap(){
        topLayers = null;
    }

    public static void deleteCurrentLayerBitmap(){
        currentLayer = null;
    }

    public static void deleteBottomLayersBitmap(){
        bottomLayers = null;
    }

    public static void deleteCurrentStrokeBitmap(){
        currentStroke = null;
    }

    public static void deleteTempBitmap(){
        temp = null;
    }

    public static void deleteSampleBitmap(){
        sample = null;
    }

    /**
     * Refresh is needed for a missing or recycled bitmap, one whose size differs from the one
     * asked for, or an immutable one, since a canvas cannot draw into it.
     */
    private static boolean needsRefresh(Bitmap bitmap, int width, int height){
        if(bitmap == null){
            return true;
        }

        if(bitmap.isRecycled()){
            return true;
        }

        boolean changedSize = bitmap.getWidth() != width || bitmap.getHeight() != height;
        boolean immutable = !bitmap.isMutable();
        return changedSize || immutable;
    }

    /**
     * Unlike the two setters below, this skips needsRefresh; if the bitmap does not match the
     * camera size, the next getCurrentLayerBitmap replaces it with a blank one.
     */
    public static void setCurrentLayerBitmap(Bitmap bitmap){
        currentLayer = bitmap;

        currentLayerCanvas = new Canvas(currentLayer);
    }

    /**
     * Checks only, without creating a bitmap as the getters would.
     */
    public static boolean currentLayerInMemory(){
        return currentLayer != null && !currentLayer.isRecycled();
    }

    /**
     * Each getter may allocate before erasing, so every camera-size buffer and temp end up
     * existing and fully transparent; the sample is left as it is.
     */
    public static void clearAll(){
        getBottomLayersBitmap().eraseColor(0);
        getCurrentLayerBitmap().eraseColor(0);
        getCurrentStrokeBitmap().eraseColor(0);
        getTopLayersBitmap().eraseColor(0);
        getTempBitmap().eraseColor(0);
    }

    /**
     * Like setCurrentLayerBitmap, this makes the canvas at once when the bitmap is usable. If
     * needsRefresh rejects this bitmap, getBottomLayersCanvas builds a new one instead.
     */
    public static void setBottomLayersBitmap(Bitmap bitmap) {
        bottomLayers = bitmap;
        bottomLayersCanvas = needsRefresh(bitmap, Camera.w, Camera.h) ? null : new Canvas(bitmap);
    }

    public static void setTopLayersBitmap(Bitmap bitmap){
        // Same rule as for the bottom layers: a rejected bitmap leaves the canvas null, and the
        // next getter discards it and builds a blank one.
        topLayers = bitmap;
        topLayersCanvas = needsRefresh(bitmap, Camera.w, Camera.h) ? null : new Canvas(bitmap);
    }
}
