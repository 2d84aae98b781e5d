/*
 * Appends each added colour to a private list, so both order and duplicates are kept.
 */
package com.dalvetec.infinitestudio.color;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of colors gathered together, in the order they were added.
 */
public class Swatch {

    private final List<Integer> colors = new ArrayList<Integer>();

    public void add(int color) {
        colors.add(color);
    }
}
