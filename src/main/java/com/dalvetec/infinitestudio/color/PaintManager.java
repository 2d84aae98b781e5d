/*
 * Holds the app's single, global brush configuration in static fields and turns it into drawing
 * objects. init loads saved settings from the default SharedPreferences and then calls create,
 * which builds a new PaintTracer in paint from the primary settings and a separate
 * PaintTracer.Effect in effect from the "2"-suffixed settings. Changes to the static fields take
 * effect only when create runs again. createString encodes the primary settings as colon-separated
 * text, and getDemoPaint builds a preview paint with capped sizes and leaves paint and effect
 * untouched. getCap, getJoin, getOpaqueColor and getSizeString are stand-alone conversions.
 */
package com.dalvetec.infinitestudio.color;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.preference.PreferenceManager;

public class PaintManager {

    /**
     * create passes these values to setBlurMask, but its effect branch passes the literals 0 to 3
     * instead, so renumbering them would make the two paths disagree.
     */
    public static final int BLUR_NORMAL = 0;
    public static final int BLUR_INNER = 1;
    public static final int BLUR_OUTER = 2;
    public static final int BLUR_SOLID = 3;

    public static final int SHADOW_OUTER = 0;

    public static final int CAP_BUTT = 0;
    public static final int CAP_ROUND = 1;
    public static final int CAP_SQUARE = 2;

    public static final int JOIN_BEVEL = 0;
    public static final int JOIN_MITER = 1;
    public static final int JOIN_ROUND = 2;

    public static final int STYLE_FILL = 0;
    public static final int STYLE_FILL_AND_STROKE = 1;
    public static final int STYLE_STROKE = 2;

    /**
     * These select the one extra treatment create gives the paint (via special) and the kind of
     * PaintTracer.Effect it builds (via special2).
     */
    public static final int SPECIAL_NONE = 0;
    public static final int SPECIAL_BLUR = 1;
    public static final int SPECIAL_EMBOSS = 2;
    public static final int SPECIAL_SHADOW = 3;
    public static final int SPECIAL_CLIP = 4;

    /**
     * Has the same value as SPECIAL_NONE, so special and special2 start with no extra treatment.
     */
    public static final int SPECIAL_ = 0;

    /**
     * Replaced by a new instance on every create call, so code that kept an earlier reference
     * keeps drawing with the old settings.
     */
    public static PaintTracer paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);

    //color
    public static int color = Color.BLACK;
    /**
     * create applies this after color, so it overrides the alpha byte carried inside color.
     */
    public static int alpha = 0xFF;
    //brush styles
    public static float flow = 255.0f;
    /**
     * Stroke width used by create and written by createString; getDemoPaint caps it at 8.
     */
    public static float width = 50.0f;

    public static int cap = CAP_ROUND;
    public static int join = JOIN_MITER;

    public static int style = STYLE_FILL;

    public static float blurRadius = 5;
    public static int blurType = BLUR_NORMAL;

    /**
     * Light direction given to setEmbossMask; init overwrites its three entries in place rather
     * than replacing the array.
     */
    public static float[] embossDirection = {1/2f,1/2f,1/2f};
    public static float embossAmbient;
    public static float embossSpecular;
    public static float embossBlurRadius = 5;

    public static float shadowRadius = 5;
    public static float shadowDX;
    public static float shadowDY;
    public static int shadowColor = Color.BLACK;
    public static int shadowType = SHADOW_OUTER;

    /**
     * Chooses what create applies directly to paint: a blur mask, emboss mask, shadow layer or
     * CLEAR transfer mode.
     */
    public static int special = SPECIAL_;

    /**
     * The "2"-suffixed fields mirror the unsuffixed ones, but create turns them into the separate
     * effect object rather than applying them to paint.
     */
    public static float blurRadius2 = 5;
    public static int blurType2 = BLUR_NORMAL;

    public static float[] embossDirection2 = {1/2f,1/2f,1/2f};
    public static float embossAmbient2;
    public static float embossSpecular2;
    public static float embossBlurRadius2 = 5;

    public static float shadowRadius2 = 5;
    public static float shadowDX2;
    public static float shadowDY2;
    public static int shadowColor2 = Color.BLACK;
    public static int shadowType2 = SHADOW_OUTER;

    /**
     * init does not load this from preferences, so it keeps whatever value other code assigns,
     * starting at SPECIAL_.
     */
    public static int special2 = SPECIAL_;

    /**
     * Loaded by init from PREF_SCALE with a default of true; no method here reads it.
     */
    public static boolean scale;
    public static boolean cut = false;

    /**
     * Null while special2 is SPECIAL_NONE; otherwise rebuilt by each create call.
     */
    public static PaintTracer.Effect effect = null;

    public static final String PREF_CAP = "PREF_CAP";
    public static final String PREF_JOIN = "PREF_JOIN";
    public static final String PREF_WIDTH = "PREF_WIDTH";
    public static final String PREF_STYLE = "PREF_STYLE";
    public static final String PREF_SPECIAL = "PREF_SPECIAL";

    public static final String PREF_SCALE = "PREF_SCALE";

    public static final String PREF_BLUR_TYPE = "PREF_BLUR_TYPE";
    public static final String PREF_BLUR_RADIUS = "PREF_BLUR_RADIUS";

    public static final String PREF_EMBOSS_X = "PREF_EMBOSS_X";
    public static final String PREF_EMBOSS_Y = "PREF_EMBOSS_Y";
    public static final String PREF_EMBOSS_Z = "PREF_EMBOSS_Z";
    public static final String PREF_EMBOSS_AMBIENT = "PREF_EMBOSS_AMBIENT";
    public static final String PREF_EMBOSS_SPECULAR = "PREF_EMBOSS_SPECULAR";
    public static final String PREF_EMBOSS_BLUR = "PREF_EMBOSS_BLUR";

    public static final String PREF_SHADOW_TYPE = "PREF_SHADOW_TYPE";
    public static final String PREF_SHADOW_BLUR = "PREF_SHADOW_BLUR";
    public static final String PREF_SHADOW_DX = "PREF_SHADOW_DX";
    public static final String PREF_SHADOW_DY = "PREF_SHADOW_DY";

    /**
     * Set by init; only init reads from it.
     */
    private static SharedPreferences prefs;

    /**
     * Each stored value falls back to the literal default when its key is absent. color, alpha,
     * width and special2 are not loaded and keep their current values. Calling create at the end
     * makes paint and effect match the loaded settings.
     */
    public static void init(Context context){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);


        cap = prefs.getInt(PREF_CAP, CAP_ROUND);
        // The default here is JOIN_ROUND while the field starts at JOIN_MITER, so with no stored
        // key the join changes when init runs.
        join = prefs.getInt(PREF_JOIN, JOIN_ROUND);
        style = prefs.getInt(PREF_STYLE, STYLE_FILL);
        special = prefs.getInt(PREF_SPECIAL, SPECIAL_);

        blurType = prefs.getInt(PREF_BLUR_TYPE, BLUR_NORMAL);
        blurRadius = prefs.getFloat(PREF_BLUR_RADIUS, 5);

        embossDirection[0] = prefs.getFloat(PREF_EMBOSS_X, 0.2f);
        embossDirection[1] = prefs.getFloat(PREF_EMBOSS_Y, 0.2f);
        embossDirection[2] = prefs.getFloat(PREF_EMBOSS_Z, 0.5f);
        embossAmbient = prefs.getFloat(PREF_EMBOSS_AMBIENT, 0.4f);
        embossSpecular = prefs.getFloat(PREF_EMBOSS_SPECULAR, 3f);
        embossBlurRadius = prefs.getFloat(PREF_EMBOSS_BLUR, 5);

        shadowRadius = prefs.getFloat(PREF_SHADOW_BLUR, 5);
        shadowDX = prefs.getFloat(PREF_SHADOW_DX, 5);
        shadowDY = prefs.getFloat(PREF_SHADOW_DY, 5);
        // Reset to black on every init rather than read from preferences.
        shadowColor = Color.BLACK;

        shadowType = prefs.getInt(PREF_SHADOW_TYPE, SHADOW_OUTER);

        // The second set reads the same keys with the same defaults, so right after init it equals
        // the first set.
        blurType2 = prefs.getInt(PREF_BLUR_TYPE, BLUR_NORMAL);
        blurRadius2 = prefs.getFloat(PREF_BLUR_RADIUS, 5);

        embossDirection2[0] = prefs.getFloat(PREF_EMBOSS_X, 0.2f);
        embossDirection2[1] = prefs.getFloat(PREF_EMBOSS_Y, 0.2f);
        embossDirection2[2] = prefs.getFloat(PREF_EMBOSS_Z, 0.5f);
        embossAmbient2 = prefs.getFloat(PREF_EMBOSS_AMBIENT, 0.4f);
        embossSpecular2 = prefs.getFloat(PREF_EMBOSS_SPECULAR, 3f);
        embossBlurRadius2 = prefs.getFloat(PREF_EMBOSS_BLUR, 5);

        shadowRadius2 = prefs.getFloat(PREF_SHADOW_BLUR, 5);
        shadowDX2 = prefs.getFloat(PREF_SHADOW_DX, 5);
        shadowDY2 = prefs.getFloat(PREF_SHADOW_DY, 5);
        shadowColor2 = Color.BLACK;

        shadowType2 = prefs.getInt(PREF_SHADOW_TYPE, SHADOW_OUTER);

        scale = prefs.getBoolean(PREF_SCALE, true);

        create();
    }

    /**
     * Rebuilds paint from scratch and clears its effects first, so no mask or transfer mode from
     * an earlier configuration carries over.
     */
    public static void create(){
        paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
        paint.clearEffects();

        paint.setDither(true);
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setStrokeWidth(width);
        // A value outside the listed constants matches no case here or in the join and style
        // switches, leaving the new paint's own default for that property.
        switch(cap){
        case CAP_BUTT:
            paint.setStrokeCap(Paint.Cap.BUTT);
            break;
        case CAP_ROUND:
            paint.setStrokeCap(Paint.Cap.ROUND);
            break;
        case CAP_SQUARE:
            paint.setStrokeCap(Paint.Cap.SQUARE);
            break;
        }
        switch(join){
        case JOIN_BEVEL:
            paint.setStrokeJoin(Paint.Join.BEVEL);
            break;
        case JOIN_MITER:
            paint.setStrokeJoin(Paint.Join.MITER);
            break;
        case JOIN_ROUND:
            paint.setStrokeJoin(Paint.Join.ROUND);
            break;
        }
        switch(style){
        case STYLE_FILL:
            paint.setStyle(Paint.Style.FILL);
            break;
        case STYLE_FILL_AND_STROKE:
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            break;
        case STYLE_STROKE:
            paint.setStyle(Paint.Style.STROKE);
            break;
        }
        // Only one of blur, emboss, shadow or clip is applied to a paint, chosen by special.
        switch(special){
            case SPECIAL_NONE:
                break;
            case SPECIAL_BLUR:
                switch(blurType){
                    case BLUR_NORMAL :
                        paint.setBlurMask(blurRadius, BLUR_NORMAL);
                        break;
                    case BLUR_INNER :
                        paint.setBlurMask(blurRadius, BLUR_INNER);
                        break;
                    case BLUR_OUTER :
                        paint.setBlurMask(blurRadius, BLUR_OUTER);
                        break;
                    case BLUR_SOLID :
                        paint.setBlurMask(blurRadius, BLUR_SOLID);
                        break;
                }
                break;
            case SPECIAL_EMBOSS:
                paint.setEmbossMask(embossDirection, embossAmbient, embossSpecular, embossBlurRadius);
                break;
            case SPECIAL_SHADOW:
                // Only sets up the shadow layer; getDemoPaint additionally calls applyShadowLayer
                // after this setup.
                paint.setupShadowLayer(shadowType, shadowRadius, shadowDX, shadowDY, shadowColor);
                break;
            case SPECIAL_CLIP:
                // PorterDuff CLEAR makes drawing with this paint erase the destination pixels
                // instead of adding color.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
        }

        /**EFFECTS***/
        switch (special2) {
            // effect is replaced in every listed case, but a special2 value outside the listed
            // constants leaves the previous effect in place.
            case SPECIAL_NONE:
                effect = null;
                break;
            case SPECIAL_BLUR:
                // A blurType2 outside 0 to 3 assigns nothing, so effect keeps the object from the
                // previous call.
                switch (blurType2) {
                    case BLUR_NORMAL:
                        // The literals 0 to 3 in these cases equal BLUR_NORMAL through BLUR_SOLID.
                        effect = new PaintTracer.BlurEffect(blurRadius2, 0);
                        break;
                    case BLUR_INNER:
                        effect = new PaintTracer.BlurEffect(blurRadius2, 1);
                        break;
                    case BLUR_OUTER:
                        effect = new PaintTracer.BlurEffect(blurRadius2, 2);
                        break;
                    case BLUR_SOLID:
                        effect = new PaintTracer.BlurEffect(blurRadius2, 3);
                        break;
                }
                break;
            case SPECIAL_EMBOSS:
                effect = new PaintTracer.EmbossEffect(embossDirection2, embossAmbient2, embossSpecular2, embossBlurRadius2);
                break;
            case SPECIAL_SHADOW:
                effect = new PaintTracer.ShadowEffect(shadowType2, shadowRadius2, shadowDX2, shadowDY2, shadowColor2);
                break;
            case SPECIAL_CLIP:
                effect = new PaintTracer.ClipEffect();
                break;
        }
    }

    // Serializes the current paint settings as colon-separated values
    public static String createString(){
        // Style comes first, then stroke fields only for non-fill styles, then color, alpha,
        // special and the special's own parameters. With default settings and special
        // SPECIAL_NONE, a fill style gives "0:-16777216:255:0" (Color.BLACK is -16777216).
        StringBuilder sb = new StringBuilder();
        sb.append(style);
        // Width, cap and join are written only when style is not STYLE_FILL, so the token count
        // varies: STYLE_STROKE with width 50, cap 1 and join 1 gives "2:50.0:1:1:-16777216:255:0".
        if(style != STYLE_FILL){
            sb.append(":");
            sb.append(width);
            sb.append(":");
            sb.append(cap);
            sb.append(":");
            sb.append(join);
        }
        sb.append(":");
        sb.append(color);
        sb.append(":");
        sb.append(alpha);
        sb.append(":");
        sb.append(special);
        // Extra parameters follow special; SPECIAL_CLIP and any unlisted value add none, the same
        // as SPECIAL_NONE.
        switch(special){
            case SPECIAL_NONE:
                break;
            case SPECIAL_BLUR:
                sb.append(":");
                sb.append(blurType);
                sb.append(":");
                sb.append(blurRadius);
                break;
            case SPECIAL_EMBOSS:
                sb.append(":");
                sb.append(embossDirection[0]);
                sb.append(":");
                sb.append(embossDirection[1]);
                sb.append(":");
                sb.append(embossDirection[2]);
                sb.append(":");
                sb.append(embossAmbient);
                sb.append(":");
                sb.append(embossSpecular);
                sb.append(":");
                sb.append(embossBlurRadius);
                break;
            case SPECIAL_SHADOW:
                sb.append(":");
                sb.append(shadowType);
                sb.append(":");
                sb.append(shadowRadius);
                sb.append(":");
                sb.append(shadowDX);
                sb.append(":");
                sb.append(shadowDY);
                sb.append(":");
                sb.append(shadowColor);
                break;
        }
        return sb.toString();
    }

    /**
     * Builds a separate preview paint from the primary settings without changing paint or effect.
     * It always uses full alpha and caps width at 8 and blur and shadow radii at 6. Shadow offsets
     * are clamped to the range -2 to 2.
     */
    public static PaintTracer getDemoPaint(){
        PaintTracer demopaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
        demopaint.setDither(true);
        demopaint.setColor(color);
        // Always fully opaque, whatever the alpha field holds.
        demopaint.setAlpha(0xff);
        demopaint.setStrokeWidth(width > 8 ? 8 : width);
        switch(cap){
        case CAP_BUTT:
            demopaint.setStrokeCap(Paint.Cap.BUTT);
            break;
        case CAP_ROUND:
            demopaint.setStrokeCap(Paint.Cap.ROUND);
            break;
        case CAP_SQUARE:
            demopaint.setStrokeCap(Paint.Cap.SQUARE);
            break;
        }
        switch(join){
        case JOIN_BEVEL:
            demopaint.setStrokeJoin(Paint.Join.BEVEL);
            break;
        case JOIN_MITER:
            demopaint.setStrokeJoin(Paint.Join.MITER);
            break;
        case JOIN_ROUND:
            demopaint.setStrokeJoin(Paint.Join.ROUND);
            break;
        }
        switch(style){
        case STYLE_FILL:
            demopaint.setStyle(Paint.Style.FILL);
            break;
        case STYLE_FILL_AND_STROKE:
            demopaint.setStyle(Paint.Style.FILL_AND_STROKE);
            break;
        case STYLE_STROKE:
            demopaint.setStyle(Paint.Style.STROKE);
            break;
        }

        switch(special){
            case SPECIAL_NONE:
                break;
            case SPECIAL_BLUR:
                // blurRadius 12 gives 6, while 4 stays 4.
                float rad = blurRadius > 6 ? 6 : blurRadius;
                switch(blurType){
                    case BLUR_NORMAL :
                        demopaint.setBlurMask(rad, BLUR_NORMAL);
                        break;
                    case BLUR_INNER :
                        demopaint.setBlurMask(rad, BLUR_INNER);
                        break;
                    case BLUR_OUTER :
                        demopaint.setBlurMask(rad, BLUR_OUTER);
                        break;
                    case BLUR_SOLID :
                        demopaint.setBlurMask(rad, BLUR_SOLID);
                        break;
                }
                break;
            case SPECIAL_EMBOSS:
                float r = embossBlurRadius > 6 ? 6 : embossBlurRadius;
                demopaint.setEmbossMask(embossDirection, embossAmbient, embossSpecular, r);
                break;
            case SPECIAL_SHADOW:
                float dx = shadowDX;
                float dy = shadowDY;
                // Offsets are clamped to the range -2 to 2: shadowDX 5 becomes 2 and -7 becomes
                // -2.
                if(dx > 2) dx = 2;
                if(dx < -2) dx = -2;
                if(dy > 2) dy = 2;
                if(dy < -2) dy = -2;
                float sr = shadowRadius > 6 ? 6 : shadowRadius;
                demopaint.setupShadowLayer(shadowType, sr, dx, dy, shadowColor);
                demopaint.applyShadowLayer();
                break;
        }
        return demopaint;
    }

    /**
     * Unknown values fall back to ROUND.
     */
    public static Paint.Cap getCap(int i){
        switch(i){
            case CAP_BUTT:
                return Paint.Cap.BUTT;
            case CAP_ROUND:
                return Paint.Cap.ROUND;
            case CAP_SQUARE:
                return Paint.Cap.SQUARE;
            default:
                return Paint.Cap.ROUND;
        }
    }

    /**
     * Unknown values fall back to BEVEL, unlike getCap's ROUND fallback.
     */
    public static Paint.Join getJoin(int i){
        switch(i){
        case JOIN_BEVEL:
            return Paint.Join.BEVEL;
        case JOIN_MITER:
            return Paint.Join.MITER;
        case JOIN_ROUND:
            return Paint.Join.ROUND;
        default:
            return Paint.Join.BEVEL;
        }
    }

    /**
     * Keeps the red, green and blue channels and sets alpha to full: 0x80FF0000 becomes
     * 0xFFFF0000.
     */
    public static int getOpaqueColor(int color){
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Below 10 it shows one decimal place in the default locale, so 7.5 gives "7.5"; from 10 up
     * the cast truncates, so 42.9 gives "42".
     */
    public static CharSequence getSizeString(float width){
        if(width < 10){
            return "" + String.format("%.1f", width);
        }
        return "" + String.format("%d", (int) width);
    }

}
