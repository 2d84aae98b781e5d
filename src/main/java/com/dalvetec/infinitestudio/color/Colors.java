/*
 * Named opaque color constants built with Color.rgb: holo accent colors with darker variants, four
 * neutrals and one extra blue.
 */
package com.dalvetec.infinitestudio.color;

import android.graphics.Color;

public class Colors {
    public final static int HOLO_BLUE = Color.rgb(51, 181, 229);
    public final static int HOLO_BLUE_DARK = Color.rgb(0, 153, 204);
    public final static int HOLO_PURPLE = Color.rgb(170, 102, 204);
    public final static int HOLO_PURPLE_DARK = Color.rgb(153, 51, 204);
    public final static int HOLO_GREEN = Color.rgb(153, 204, 0);
    public final static int HOLO_GREEN_DARK = Color.rgb(102, 153, 0);
    public final static int HOLO_ORANGE = Color.rgb(255, 187, 51);
    public final static int HOLO_ORANGE_DARK = Color.rgb(255, 136, 0);
    public final static int HOLO_RED = Color.rgb(221, 75, 57);
    public final static int HOLO_RED_DARK = Color.rgb(204, 0, 0);
    public final static int HOLO_PINK = Color.rgb(233, 30, 99);

    /**
     * The neutrals step from white through light and dark grays, with 0xdd and 0x22 on every
     * channel, to black.
     */
    public final static int WHITE = Color.rgb(0xff, 0xff, 0xff);
    public final static int LIGHT = Color.rgb(0xdd, 0xdd, 0xdd);
    public final static int DARK = Color.rgb(0x22, 0x22, 0x22);
    public final static int BLACK = Color.rgb(0x00, 0x00, 0x00);

    public final static int WACOM_BLUE = Color.rgb(0, 151, 212);
}
