package com.dalvetec.infinitestudio.image.svg;

/**
 * One recorded stroke of a layer, as Layer keeps them in its strokes list for vector export.
 */
public class Stroke {
}
