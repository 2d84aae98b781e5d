/*
 * Wraps an Android Paint so that its style, cap, join and one optional effect are also kept as
 * small integer codes and effect objects, which can be written out and read back. Each setter
 * override updates both the code and the underlying Paint. The effect setters first call
 * clearEffects, so a new blur, emboss or shadow replaces the previous one, and special records the
 * latest kind. Three pairs of persistence methods use the same field order: a colon-separated line
 * (save(BufferedWriter) and createFromString), big-endian 4-byte words (save and load on streams),
 * and a keyed text block (save(FileWriter) and load(BufferedReader)) whose loader ends in refresh.
 * transform and clampEffects rescale or limit the stored effect values and reapply them, and toSVG
 * renders fill and stroke as an SVG style string.
 */
package com.dalvetec.infinitestudio.color;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Extends Paint so instances can go straight to Canvas draw calls, while the extra fields mirror
 * Paint's enum settings as ints for writing to files.
 */
public class PaintTracer extends Paint {

    static float pin = 2f;

    /**
     * Style code kept in step by setStyle: 0 FILL, 1 FILL_AND_STROKE, 2 STROKE. A nonzero code
     * means stroke width, cap and join are written out, compared and scaled.
     */
    int style = 0;
    /**
     * Cap code: 0 BUTT, 1 ROUND, 2 SQUARE. The start value 0 matches Paint's default BUTT, and
     * save(FileWriter) relies on that when it leaves out cap 0.
     */
    public int cap = 0;
    /**
     * Join code: 0 BEVEL, 1 MITER, 2 ROUND. It starts at 1 to match Paint's default MITER, the
     * value save(FileWriter) leaves out.
     */
    public int join = 1;

    /**
     * Effect tag: 0 none, 1 blur, 2 emboss, 3 shadow, 4 clip. It selects which effect field save,
     * transform and refresh read, so it must agree with the non-null effect object.
     */
    public int special = 0;
    /**
     * Parameters of the current effect, kept so they can be saved, scaled, copied and compared;
     * the filters handed to Paint are built fresh from them.
     */
    BlurEffect blur = null;
    EmbossEffect emboss = null;
    ShadowEffect shadow = null;
    ClipEffect clip = null;
    GradientEffect gradient = null;
    PatternEffect pattern = null;

    /**
     * True only after applyShadowLayer has pushed the stored shadow into Paint. setupShadowLayer
     * and clearEffects reset it, and set copies it so that a drawn shadow stays drawn.
     */
    boolean useShadow = false;

    public PaintTracer() {

    }

    /**
     * Takes Paint flag bits, such as the ANTI_ALIAS_FLAG used by createFromString and refresh.
     */
    public PaintTracer(int flags) {
        setFlags(flags);
    }

    /**
     * Records the style as its int code before passing it on, so the save methods and toSVG see
     * the same style Paint draws with.
     */
    @Override
    public void setStyle(Style style) {
        switch (style) {
            case FILL:
                this.style = 0;
                break;
            case FILL_AND_STROKE:
                this.style = 1;
                break;
            case STROKE:
                this.style = 2;
            // STROKE falls through to default, which only breaks, so its code stays 2.
            default:
                break;
        }
        super.setStyle(style );
    }

    /**
     * Same pattern as setStyle, keeping the cap code in step with Paint.
     */
    @Override
    public void setStrokeCap(Cap cap) {
        switch (cap) {
            case BUTT:
                this.cap = 0;
                break;
            case ROUND:
                this.cap = 1;
                break;
            case SQUARE:
                this.cap = 2;
            default:
                break;
        }
        super.setStrokeCap(cap);
    }

    /**
     * Same pattern as setStyle, keeping the join code in step with Paint.
     */
    @Override
    public void setStrokeJoin(Join join) {
        switch (join) {
            case BEVEL:
                this.join = 0;
                break;
            case MITER:
                this.join = 1;
                break;
            case ROUND:
                this.join = 2;
            default:
                break;
        }
        super.setStrokeJoin(join);
    }

    /**
     * Replaces any previous effect with a blur of the given radius. blurType 0 to 3 picks NORMAL,
     * INNER, OUTER or SOLID; any other value draws as NORMAL, yet the raw code is still stored in
     * blur and written by the save methods, so blurType 7 draws NORMAL and saves 7.
     */
    public void setBlurMask(float radius, int blurType) {
        // Clears the old mask filter, shadow and effect fields first, which also resets special to
        // 0 until it is set again below.
        clearEffects();
        blur = new BlurEffect(radius,blurType);
        BlurMaskFilter.Blur actualBlurType = BlurMaskFilter.Blur.NORMAL;
        switch (blurType) {
            case 0:
                actualBlurType = BlurMaskFilter.Blur.NORMAL;
                break;
            case 1:
                actualBlurType = BlurMaskFilter.Blur.INNER;
                break;
            case 2:
                actualBlurType = BlurMaskFilter.Blur.OUTER;
                break;
            case 3:
                actualBlurType = BlurMaskFilter.Blur.SOLID;
                break;
            default:
                break;
        }
        special = 1;
        super.setMaskFilter(new BlurMaskFilter(radius, actualBlurType));
    }

    /**
     * Replaces any previous effect with an emboss. direction is stored by reference in
     * EmbossEffect, and save, set and equals read its first three entries, so it must hold at
     * least three.
     */
    public void setEmbossMask(float[] direction, float ambience, float specularity, float radius) {
        clearEffects();
        emboss = new EmbossEffect(direction,ambience,specularity,radius);
        special = 2;
        super.setMaskFilter(new EmbossMaskFilter(direction, ambience, specularity, radius));
    }

    /**
     * Stores the shadow parameters without drawing them: after clearEffects the Paint has no
     * shadow layer, and applyShadowLayer must be called to push radius, dx, dy and color to Paint.
     */
    public void setupShadowLayer(int type, float radius, float dx, float dy, int color) {
        clearEffects();
        special = 3;
        shadow = new ShadowEffect(type,radius,dx,dy,color);
        useShadow = false;
    }

    /**
     * Pushes the stored shadow into Paint and marks it as drawn; does nothing when no shadow was
     * set up.
     */
    public void applyShadowLayer() {
        if (shadow == null) {
            return;
        }
        // The flag is set before the call so that set can tell a drawn shadow from one that is
        // only stored.
        useShadow = true;
        super.setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
    }

    /**
     * Drops the shadow and its tag and removes the layer from Paint, without touching the mask
     * filter or the transfer mode.
     */
    public void deleteShadowLayer() {
        useShadow = false;
        shadow = null;
        special = 0;
        super.clearShadowLayer();
    }

    /**
     * Any transfer mode, not only CLEAR, is recorded as the clip effect: earlier effects are
     * cleared, special becomes 4, and a ClipEffect marks it for save and equals. Every reader of
     * tag 4 rebuilds it as CLEAR.
     */
    @Override
    public Xfermode setXfermode(Xfermode xfermode) {
        // clearEffects resets the mode through super.setXfermode, so it does not re-enter this
        // override.
        clearEffects();

        special = 4;
        clip = new ClipEffect();
        return super.setXfermode(xfermode);
    }

    /**
     * Copies another tracer. Style, cap and join go through the overrides so the int codes match.
     * The source's effect is then rebuilt through the effect setters, so this object gets its own
     * effect fields, and super.set copies the Paint state.
     */
    public void set(PaintTracer paintTracer) {
        this.setStyle(paintTracer.getStyle());
        this.setStrokeCap(paintTracer.getStrokeCap());
        this.setStrokeJoin(paintTracer.getStrokeJoin());
        if (paintTracer.blur != null) {
            setBlurMask(paintTracer.blur.radius, paintTracer.blur.blurType);
        } else if (paintTracer.emboss != null) {
            // The direction is copied into a new three-entry array so the two tracers do not share
            // it.
            setEmbossMask(
                    new float[]{
                            paintTracer.emboss.direction[0],
                            paintTracer.emboss.direction[1],
                            paintTracer.emboss.direction[2],
                    },
                    paintTracer.emboss.ambience,
                    paintTracer.emboss.specularity,
                    paintTracer.emboss.radius
            );
        }
        else if (paintTracer.shadow != null) {
            setupShadowLayer(
                    paintTracer.shadow.type,
                    paintTracer.shadow.radius,
                    paintTracer.shadow.dx,
                    paintTracer.shadow.dy,
                    paintTracer.shadow.color
            );
            // The shadow is pushed to Paint only if the source had pushed it.
            if (paintTracer.useShadow) {
                applyShadowLayer();
            }
        }
        else if (paintTracer.clip != null) {
            // The source's actual transfer mode is not read; the clip is rebuilt as CLEAR.
            this.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        // Runs last, after the effect setters, so the source's Paint settings are applied over
        // whatever the setters above left.
        super.set(paintTracer);
    }

    /**
     * Scales the paint by mag: the stroke width only when stroked, the current effect's radius and
     * shadow offsets, and the text size. With mag 0.5, a width of 4 becomes 2 and a blur radius of
     * 10 becomes 5.
     */
    public void transform(float mag) {
        if (style != 0) {
            this.setStrokeWidth(this.getStrokeWidth() * mag);
        }
        // Each case re-runs its setter, which clears and rebuilds the effect. A shadow is rebuilt
        // through setupShadowLayer, so useShadow becomes false and applyShadowLayer is needed to
        // draw it again. Clip, tag 4, has nothing to scale.
        switch (special) {
            case 0:
                break;
            case 1:
                setBlurMask(blur.radius * mag, blur.blurType);
                break;
            case 2:
                setEmbossMask(
                        emboss.direction,
                        emboss.ambience,
                        emboss.specularity,
                        emboss.radius * mag
                );
                break;
            case 3:
                setupShadowLayer(
                    shadow.type,
                    shadow.radius * mag,
                    shadow.dx * mag,
                    shadow.dy * mag,
                    shadow.color
                );
                break;
        }
        // Text size is scaled for every style, fills included.
        setTextSize(getTextSize() * mag);
    }

    /**
     * True for any effect tag, including clip.
     */
    public boolean hasSpecial() {
        return special != 0;
    }

    public ShadowEffect getShadow() {
        return shadow;
    }

    public BlurEffect getBlur() {
        return blur;
    }

    public EmbossEffect getEmboss() {
        return emboss;
    }

    /**
     * Resets the blur, emboss and shadow fields and the tag, and removes the shadow layer, mask
     * filter and transfer mode from Paint. It goes through super so the overrides are not
     * re-entered. The effect setters call this first.
     */
    public void clearEffects() {
        blur = null;
        emboss = null;
        shadow = null;
        special = 0;
        super.clearShadowLayer();
        useShadow = false;
        super.setMaskFilter(null);
        super.setXfermode(null);
    }

    /**
     * Writes one colon-separated record with no line end; createFromString reads it back. A black
     * stroke of width 3 with round cap, miter join and no effect gives 2:3.0:1:1:-16777216:255:0,
     * and the same paint as a fill gives 0:-16777216:255:0.
     */
    public void save(BufferedWriter writer) throws IOException {
        writer.write(Integer.toString(style));
        // Width, cap and join are written only for stroked styles, which shifts every later field
        // by three.
        if (style != 0) {
            writer.write(":");
            writer.write(Float.toString(getStrokeWidth()));
            writer.write(":");
            writer.write(Integer.toString(cap));
            writer.write(":");
            writer.write(Integer.toString(join));
        }
        writer.write(":");
        writer.write(Integer.toString(getColor()));
        writer.write(":");
        writer.write(Integer.toString(getAlpha()));
        writer.write(":");
        writer.write(Integer.toString(special));
        // Clip (4) and none (0) add no fields after the tag.
        if (special != 0) {
            switch (special) {
                case 1:
                    writer.write(":");
                    writer.write(Integer.toString(blur.blurType));
                    writer.write(":");
                    writer.write(Float.toString(blur.radius));
                    break;
                case 2:
                    writer.write(":");
                    writer.write(Float.toString(emboss.direction[0]));
                    writer.write(":");
                    writer.write(Float.toString(emboss.direction[1]));
                    writer.write(":");
                    writer.write(Float.toString(emboss.direction[2]));
                    writer.write(":");
                    writer.write(Float.toString(emboss.ambience));
                    writer.write(":");
                    writer.write(Float.toString(emboss.specularity));
                    writer.write(":");
                    writer.write(Float.toString(emboss.radius));
                    break;
                case 3:
                    writer.write(":");
                    writer.write(Integer.toString(shadow.type));
                    writer.write(":");
                    writer.write(Float.toString(shadow.radius));
                    writer.write(":");
                    writer.write(Float.toString(shadow.dx));
                    writer.write(":");
                    writer.write(Float.toString(shadow.dy));
                    writer.write(":");
                    writer.write(Integer.toString(shadow.color));
                    break;
            }
        }
    }

    /**
     * Parses a record written by save(BufferedWriter) into a new anti-aliased tracer. A malformed
     * record throws NumberFormatException or ArrayIndexOutOfBoundsException, while unknown style,
     * cap or join codes leave Paint's defaults in place.
     */
    public static PaintTracer createFromString(String in) {
        PaintTracer paintTracer = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
        String[] args = in.split(":");
        int style = Integer.parseInt(args[0]);
        // Style 0 needs no setStyle call, since a new Paint already fills.
        if (style != 0) {
            switch(style) {
                case 1:
                    //FILL_AND_STROKE
                    paintTracer.setStyle(Paint.Style.FILL_AND_STROKE);
                    break;
                case 2:
                    //STROKE_ONLY
                    paintTracer.setStyle(Paint.Style.STROKE);
                    break;
            }
            //STROKE

            paintTracer.setStrokeWidth(Float.parseFloat(args[1]));
            switch (Integer.parseInt(args[2])) {
                case(0):
                    paintTracer.setStrokeCap(Cap.BUTT);
                    break;
                case(1):
                    paintTracer.setStrokeCap(Cap.ROUND);
                    break;
                case(2):
                    paintTracer.setStrokeCap(Cap.SQUARE);
                    break;
            }
            switch (Integer.parseInt(args[3])) {
                case(0):
                    paintTracer.setStrokeJoin(Paint.Join.BEVEL);
                    break;
                case(1):
                    paintTracer.setStrokeJoin(Paint.Join.MITER);
                    break;
                case(2):
                    paintTracer.setStrokeJoin(Paint.Join.ROUND);
                    break;
            }
            //COLOR
            paintTracer.setColor(Integer.parseInt(args[4]));
            paintTracer.setAlpha(Integer.parseInt(args[5]));

            //SPECIALS
            switch(Integer.parseInt(args[6])) {
                case 0:
                    break;
                case 1:{
                    int blurType = Integer.parseInt(args[7]);
                    float radius = Float.parseFloat(args[8]);
                    paintTracer.setBlurMask(radius,blurType);
                }
                    break;
                case 2:
                    float[] direction = {
                            Float.parseFloat(args[7]),
                            Float.parseFloat(args[8]),
                            Float.parseFloat(args[9])
                    };
                    float ambience = Float.parseFloat(args[10]);
                    float specularity = Float.parseFloat(args[11]);
                    float radius = Float.parseFloat(args[12]);
                    paintTracer.setEmbossMask(direction,ambience,specularity,radius);
                    break;
                case 3:
                    int type = Integer.parseInt(args[7]);
                    // radius is the local declared in case 2; all cases share the switch's scope,
                    // so it is assigned here, not declared.
                    radius = Float.parseFloat(args[8]);
                    float dx = Float.parseFloat(args[9]);
                    float dy = Float.parseFloat(args[10]);
                    int color = Integer.parseInt(args[11]);
                    // The shadow is only set up, not pushed to Paint, so useShadow stays false.
                    paintTracer.setupShadowLayer(type,radius,dx,dy,color);
                    break;
                case 4:
                    // Clip has no parameters; it is rebuilt as a CLEAR transfer mode.
                    paintTracer.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    break;

            }
        } else {
            //COLOR
            paintTracer.setColor(Integer.parseInt(args[1]));
            paintTracer.setAlpha(Integer.parseInt(args[2]));

            //SPECIALS
            switch(Integer.parseInt(args[3])) {
                case 0:
                    break;
                case 1:{
                    int blurType = Integer.parseInt(args[4]);
                    float radius = Float.parseFloat(args[5]);
                    paintTracer.setBlurMask(radius,blurType);
                }
                    break;
                case 2:
                    float[] direction = {
                            Float.parseFloat(args[4]),
                            Float.parseFloat(args[5]),
                            Float.parseFloat(args[6])
                    };
                    float ambience = Float.parseFloat(args[7]);
                    float specularity = Float.parseFloat(args[8]);
                    float radius = Float.parseFloat(args[9]);
                    paintTracer.setEmbossMask(direction,ambience,specularity,radius);
                    break;
                case 3:
                    int type = Integer.parseInt(args[4]);
                    radius = Float.parseFloat(args[5]);
                    float dx = Float.parseFloat(args[6]);
                    float dy = Float.parseFloat(args[7]);
                    int color = Integer.parseInt(args[8]);
                    // As above, the shadow is stored but not drawn until applyShadowLayer.
                    paintTracer.setupShadowLayer(type,radius,dx,dy,color);
                    break;
                case 4:
                    paintTracer.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    break;

            }
        }

        return paintTracer;
    }

    /**
     * Builds an SVG style attribute value from color, alpha, style, cap and join. Red at alpha 255
     * as a fill gives fill:rgb(255,0,0); fill-opacity:1.0; stroke-linejoin: miter. Effects are not
     * included, and an unknown style code yields an empty string.
     */
    public String toSVG() {

        String output = "";

        int color = getColor();
        // The rgb triple drops alpha, which goes to the opacity properties instead.
        String RGB = "rgb(" + Color.red(color) + "," + Color.green(color) + ',' + Color.blue(color) + ')';

        // Float division turns alpha into a 0 to 1 opacity; alpha 128 gives about 0.502.
        float opacity = (float) getAlpha() / (float) 255;
        String capStyle = "";
        switch (cap) {
            case(0):
                capStyle = "butt";
                break;
            case(1):
                capStyle = "round";
                break;
            case(2):
                capStyle = "square";
                break;
        }
        String joinStyle = "";
        switch (join) {
            case(0):
                joinStyle = "bevel";
                break;
            case(1):
                joinStyle = "miter";
                break;
            case(2):
                joinStyle = "round";
                break;
        }
        // Fill emits only fill properties plus the join. FILL_AND_STROKE paints both with the same
        // color and opacity. STROKE sets fill:none and is the only case that writes the cap.
        switch (style) {
            case(0):
                output = "fill:" + RGB + "; fill-opacity:" + opacity + "; stroke-linejoin: " + joinStyle;
                break;
            case(1):
                output = "stroke:" + RGB + "; stroke-width:" + getStrokeWidth() + "; fill:" + RGB + "; stroke-opacity:" + opacity + "; fill-opacity:" + opacity + "; stroke-linejoin: " + joinStyle;
                break;
            case(2):
                output = "stroke:" + RGB + "; stroke-width:" + getStrokeWidth() + "; fill:none; stroke-opacity:" + opacity + "; stroke-linecap: " + capStyle +"; stroke-linejoin: " + joinStyle;
                break;
        }

        return output;
    }

    /**
     * Returns a fixed defs block holding a Gaussian blur filter named special. It reads no fields,
     * so the blur strength is the same whatever the stored effect. The 200% region gives the blur
     * room past the shape's right and bottom edges.
     */
    public String specialToSVG() {
        String output = "";
        output += "<defs>\n";

        output += "<filter id=\"special\" x=\"0\" y=\"0\" width=\"200%\" height=\"200%\">\n";
        output += "<feGaussianBlur in=\"SourceGraphic\" stdDeviation=\"4\"/>\n";
        output += "</filter>\n";

        output += "</defs>\n";
        return output;
    }

    /**
     * Binary form of the same fields as save(BufferedWriter), one 4-byte big-endian word per value
     * in ByteBuffer's default order, with floats as their IEEE bits. A fill with no effect takes
     * 16 bytes, and a stroke with a blur takes 36. load(InputStream, ByteBuffer) reads it back.
     */
    public void save(FileOutputStream fileOutputStream) throws IOException {
        //STYLE
        fileOutputStream.write(ByteBuffer.allocate(4).putInt(this.style).array());
        if (this.style != 0) {
            //STROKE
            fileOutputStream.write(ByteBuffer.allocate(4).putFloat(this.getStrokeWidth()).array());
            fileOutputStream.write(ByteBuffer.allocate(4).putInt(this.cap).array());
            fileOutputStream.write(ByteBuffer.allocate(4).putInt(this.join).array());
        }
        //COLOR
        fileOutputStream.write(ByteBuffer.allocate(4).putInt(getColor()).array());
        fileOutputStream.write(ByteBuffer.allocate(4).putInt(getAlpha()).array());
        //SPECIAL
        fileOutputStream.write(ByteBuffer.allocate(4).putInt(this.special).array());
        if (this.special != 0) {
            switch (this.special) {
                case 1:
                    fileOutputStream.write(ByteBuffer.allocate(4).putInt(blur.blurType).array());
                    fileOutputStream.write(ByteBuffer.allocate(4).putFloat(blur.radius).array());
                    break;
                case 2:
                    fileOutputStream.write(ByteBuffer.allocate(4).putFloat(emboss.direction[0]).array());
                    fileOutputStream.write(ByteBuffer.allocate(4).putFloat(emboss.direction[1]).array());
                    fileOutputStream.write(ByteBuffer.allocate(4).putFloat(emboss.direction[2]).array());
                    fileOutputStream.write(ByteBuffer.allocate(4).putFloat(emboss.ambience).array());
                    fileOutputStream.write(ByteBuffer.allocate(4).putFloat(emboss.specularity).array());
                    fileOutputStream.write(ByteBuffer.allocate(4).putFloat(emboss.radius).array());
                    break;
                case 3:
                    fileOutputStream.write(ByteBuffer.allocate(4).putInt(shadow.type).array());
                    fileOutputStream.write(ByteBuffer.allocate(4).putFloat(shadow.radius).array());
                    fileOutputStream.write(ByteBuffer.allocate(4).putFloat(shadow.dx).array());
                    fileOutputStream.write(ByteBuffer.allocate(4).putFloat(shadow.dy).array());
                    fileOutputStream.write(ByteBuffer.allocate(4).putInt(shadow.color).array());
                    break;
            }
        }
    }

    /**
     * Reads one paint written by save(FileOutputStream). buffer is scratch space: it must start at
     * position 0, hold at least 4 bytes and use big-endian order to match. Each word is read byte
     * by byte into it, rewound to decode, then rewound again so the next word starts at position
     * 0.
     */
    public void load(InputStream inputStream, ByteBuffer buffer) throws IOException {
        int b;
        //STYLE
        b = inputStream.read();
        buffer.put((byte) b);
        // End of stream is checked on the first byte of each word. Returning early keeps whatever
        // was already read, so a stream that ends between paints stops here.
        if (b == -1) {
            return;
        }
        for (int i = 1; i < 4; i++) {
            b = inputStream.read();
            buffer.put((byte) b);
        }
        buffer.rewind();
        this.style = buffer.getInt();
        buffer.rewind();
        // setStyle rewrites this.style with the same code; a code above 2 stays as read while
        // Paint's style is left unchanged.
        switch (this.style) {
            case 0:
                this.setStyle(Style.FILL);
                break;
            case 1:
                this.setStyle(Style.FILL_AND_STROKE);
                break;
            case 2:
                this.setStyle(Style.STROKE);
        }
        if (this.style != 0) {
            //STROKE
            b = inputStream.read();
            buffer.put((byte) b);
            if (b == -1) {
                return;
            }
            for (int i = 1; i < 4; i++) {
                b = inputStream.read();
                buffer.put((byte) b);
            }
            buffer.rewind();
            this.setStrokeWidth(buffer.getFloat());
            buffer.rewind();

            b = inputStream.read();
            buffer.put((byte) b);
            if (b == -1) {
                return;
            }
            for (int i = 1; i < 4; i++) {
                b = inputStream.read();
                buffer.put((byte) b);
            }
            buffer.rewind();
            this.cap = buffer.getInt();
            buffer.rewind();
            b = inputStream.read();
            buffer.put((byte) b);
            if (b == -1) {
                return;
            }
            for (int i = 1; i < 4; i++) {
                b = inputStream.read();
                buffer.put((byte) b);
            }
            buffer.rewind();
            this.join = buffer.getInt();
            buffer.rewind();

            // Cap and join are applied only after both words are read. An unknown code stays in
            // the field while Paint keeps its previous setting.
            switch (this.cap) {
                case 0:
                    this.setStrokeCap(Cap.BUTT);
                    break;
                case 1:
                    this.setStrokeCap(Cap.ROUND);
                    break;
                case 2:
                    this.setStrokeCap(Cap.SQUARE);
                    break;
            }
            switch (this.join) {
                case 0:
                    this.setStrokeJoin(Join.BEVEL);
                    break;
                case 1:
                    this.setStrokeJoin(Join.MITER);
                    break;
                case 2:
                    this.setStrokeJoin(Join.ROUND);
                    break;
            }
        }
        //COLOR
        b = inputStream.read();
        buffer.put((byte) b);
        if (b == -1) {
            return;
        }
        for (int i = 1; i < 4; i++) {
            b = inputStream.read();
            buffer.put((byte) b);
        }
        buffer.rewind();
        this.setColor(buffer.getInt());
        buffer.rewind();
        b = inputStream.read();
        buffer.put((byte) b);
        if (b == -1) {
            return;
        }
        for (int i = 1; i < 4; i++) {
            b = inputStream.read();
            buffer.put((byte) b);
        }
        buffer.rewind();
        this.setAlpha(buffer.getInt());
        buffer.rewind();
        //SPECIAL
        b = inputStream.read();
        buffer.put((byte) b);
        if (b == -1) {
            return;
        }
        for (int i = 1; i < 4; i++) {
            b = inputStream.read();
            buffer.put((byte) b);
        }
        buffer.rewind();
        // The tag is stored now, but each setter below clears it and sets it again; an unknown tag
        // stays in special with no effect object.
        this.special = buffer.getInt();
        buffer.rewind();
        switch (this.special) {
            case 0:
                break;
            case 1:
                b = inputStream.read();
                buffer.put((byte) b);
                if (b == -1) {
                    return;
                }
                for (int i = 1; i < 4; i++) {
                    b = inputStream.read();
                    buffer.put((byte) b);
                }
                buffer.rewind();
                int blurType = buffer.getInt();
                buffer.rewind();

                b = inputStream.read();
                buffer.put((byte) b);
                if (b == -1) {
                    return;
                }
                for (int i = 1; i < 4; i++) {
                    b = inputStream.read();
                    buffer.put((byte) b);
                }
                buffer.rewind();
                float radius = buffer.getFloat();
                buffer.rewind();
                this.setBlurMask(radius,blurType);
                break;
            case 2:
                float[] direction = new float[3];
                b = inputStream.read();
                buffer.put((byte) b);
                if (b == -1) {
                    return;
                }
                for (int i = 1; i < 4; i++) {
                    b = inputStream.read();
                    buffer.put((byte) b);
                }
                buffer.rewind();
                direction[0] = buffer.getFloat();
                buffer.rewind();

                b = inputStream.read();
                buffer.put((byte) b);
                if (b == -1) {
                    return;
                }
                for (int i = 1; i < 4; i++) {
                    b = inputStream.read();
                    buffer.put((byte) b);
                }
                buffer.rewind();
                direction[1] = buffer.getFloat();
                buffer.rewind();

                b = inputStream.read();
                buffer.put((byte) b);
                if (b == -1) {
                    return;
                }
                for (int i = 1; i < 4; i++) {
                    b = inputStream.read();
                    buffer.put((byte) b);
                }
                buffer.rewind();
                direction[2] = buffer.getFloat();
                buffer.rewind();

                b = inputStream.read();
                buffer.put((byte) b);
                if (b == -1) {
                    return;
                }
                for (int i = 1; i < 4; i++) {
                    b = inputStream.read();
                    buffer.put((byte) b);
                }
                buffer.rewind();
                float ambience = buffer.getFloat();
                buffer.rewind();

                b = inputStream.read();
                buffer.put((byte) b);
                if (b == -1) {
                    return;
                }
                for (int i = 1; i < 4; i++) {
                    b = inputStream.read();
                    buffer.put((byte) b);
                }
                buffer.rewind();
                float specularity = buffer.getFloat();
                buffer.rewind();

                b = inputStream.read();
                buffer.put((byte) b);
                if (b == -1) {
                    return;
                }
                for (int i = 1; i < 4; i++) {
                    b = inputStream.read();
                    buffer.put((byte) b);
                }
                buffer.rewind();
                float radius0 = buffer.getFloat();
                buffer.rewind();
                setEmbossMask(direction,ambience,specularity,radius0);
                break;
            case 3:
                b = inputStream.read();
                buffer.put((byte) b);
                if (b == -1) {
                    return;
                }
                for (int i = 1; i < 4; i++) {
                    b = inputStream.read();
                    buffer.put((byte) b);
                }
                buffer.rewind();
                int type = buffer.getInt();
                buffer.rewind();

                b = inputStream.read();
                buffer.put((byte) b);
                if (b == -1) {
                    return;
                }
                for (int i = 1; i < 4; i++) {
                    b = inputStream.read();
                    buffer.put((byte) b);
                }
                buffer.rewind();
                float radius1 = buffer.getFloat();
                buffer.rewind();

                b = inputStream.read();
                buffer.put((byte) b);
                if (b == -1) {
                    return;
                }
                for (int i = 1; i < 4; i++) {
                    b = inputStream.read();
                    buffer.put((byte) b);
                }
                buffer.rewind();
                float dx = buffer.getFloat();
                buffer.rewind();

                b = inputStream.read();
                buffer.put((byte) b);
                if (b == -1) {
                    return;
                }
                for (int i = 1; i < 4; i++) {
                    b = inputStream.read();
                    buffer.put((byte) b);
                }
                buffer.rewind();
                float dy = buffer.getFloat();
                buffer.rewind();

                b = inputStream.read();
                buffer.put((byte) b);
                if (b == -1) {
                    return;
                }
                for (int i = 1; i < 4; i++) {
                    b = inputStream.read();
                    buffer.put((byte) b);
                }
                buffer.rewind();
                int color = buffer.getInt();
                buffer.rewind();
                // The shadow is stored but not drawn until applyShadowLayer is called.
                setupShadowLayer(type,radius1,dx,dy,color);
                break;
            case 4:
                setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
        }

    }

    /**
     * Limits effect sizes and reapplies them: radii above 6 become 6, and shadow offsets are held
     * to -2..2. A shadow with radius 10, dx 5 and dy -3.5 becomes 6, 2 and -2. Negative radii pass
     * unchanged. A reapplied shadow goes through setupShadowLayer, so it is not drawn until
     * applyShadowLayer.
     */
    public void clampEffects() {
        if (blur != null) {
            if (blur.radius > 6f) {
                blur.radius = 6f;
            }
            // apply re-runs the effect setter, which clears the Paint's effects and stores a new
            // effect object with the clamped values.
            blur.apply(this);
        }
        if (emboss != null) {
            if (emboss.radius > 6f) {
                emboss.radius = 6f;
            }
            emboss.apply(this);
        }
        if (shadow != null) {
            if (shadow.radius > 6f) {
                shadow.radius = 6f;
            }
            if (shadow.dx > 2f) {
                shadow.dx = 2f;
            }
            if (shadow.dy > 2f) {
                shadow.dy = 2f;
            }
            if (shadow.dx < -2f) {
                shadow.dx = -2f;
            }
            if (shadow.dy < -2f) {
                shadow.dy = -2f;
            }
            shadow.apply(this);
        }
    }

    /**
     * Adds only the paint's own color to the swatch; the shadow color is not added.
     */
    public void populateSwatch(Swatch swatch) {
        swatch.add(getColor());
    }

    /**
     * Replaces the color only on an exact ARGB match with i, so a color that differs only in alpha
     * is left alone; the shadow color is not touched.
     */
    public void replaceAllColors(int i, int c) {
        if (getColor() == i) {
            setColor(c);
        }
    }

    /**
     * Writes a keyed block from PAINT to END-PAINT, one key per line with the platform line
     * separator. It leaves out values equal to a fresh tracer's: style 0, cap 0, join 1, black and
     * alpha 255. A default fill therefore writes only PAINT and END-PAINT. load(BufferedReader)
     * reads it back.
     */
    public void save(FileWriter writer) throws IOException {
        writer.write("PAINT");
        writer.write(System.getProperty("line.separator"));
        if (style != 0) {
            writer.write("PAINT-STYLE: " + style);
            writer.write(System.getProperty("line.separator"));
            if (cap != 0) {
                writer.write("PAINT-CAP: " + cap);
                writer.write(System.getProperty("line.separator"));
            }
            if (join != 1) {
                writer.write("PAINT-JOIN: " + join);
                writer.write(System.getProperty("line.separator"));
            }
            writer.write("PAINT-WIDTH: " + getStrokeWidth());
            writer.write(System.getProperty("line.separator"));
        }
        int c = getColor();
        if (c != Color.BLACK) {
            writer.write("PAINT-COLOR: " + c);
            writer.write(System.getProperty("line.separator"));
        }
        int a = getAlpha();
        if (a != 255) {
            writer.write("PAINT-ALPHA: " + a);
            writer.write(System.getProperty("line.separator"));
        }
        // Effect values go space-separated on one line, in the order load(BufferedReader) splits
        // them.
        if (special != 0) {
            switch (special) {
                case 1:
                    writer.write("PAINT-SPECIAL-BLUR: " + blur.blurType + " " + blur.radius);
                    break;
                case 2:
                    writer.write("PAINT-SPECIAL-EMBOSS: " + emboss.direction[0] + " " + emboss.direction[1] + " " + emboss.direction[2] + " " + emboss.ambience + " " + emboss.specularity + " " + emboss.radius);
                    break;
                case 3:
                    writer.write("PAINT-SPECIAL-SHADOW: " + shadow.type + " " + shadow.radius + " " + shadow.dx + " " + shadow.dy + " " + shadow.color);
                    break;
                case 4:
                    writer.write("PAINT-SPECIAL-CLIP");
                    break;
            }
            writer.write(System.getProperty("line.separator"));
        }
        writer.write("END-PAINT");
        writer.write(System.getProperty("line.separator"));
    }

    /**
     * Reads keyed lines until END-PAINT or the end of input, which leaves the reader just past
     * this paint's block. Lines that match no key, including the opening PAINT, are skipped, and
     * values that fail to parse are ignored. Keys left out keep their current values, so loading
     * into a fresh tracer restores the defaults save(FileWriter) omitted.
     */
    public void load(BufferedReader reader) throws IOException {
        String line = null;
        String[] split = null;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("END-PAINT")) {
                break;
            }
            if (line.startsWith("PAINT-STYLE: ")) {
                // Splitting on the key leaves an empty first part and the value second. With
                // nothing after the key, the trailing empty part is dropped and length is 1, so
                // the line is skipped. style, cap and join only set the int codes here; refresh
                // pushes them to Paint.
                split = line.split("PAINT-STYLE: ");
                if (split.length > 1) {
                    String s = split[1].trim();
                    try {
                        style = (Integer.parseInt(s));
                    } catch (Exception e) {
                    }
                }
            } else if (line.startsWith("PAINT-CAP: ")) {
                split = line.split("PAINT-CAP: ");
                if (split.length > 1) {
                    String s = split[1].trim();
                    try {
                        cap = (Integer.parseInt(s));
                    } catch (Exception e) {
                    }
                }
            } else if (line.startsWith("PAINT-WIDTH: ")) {
                split = line.split("PAINT-WIDTH: ");
                if (split.length > 1) {
                    String s = split[1].trim();
                    try {
                        setStrokeWidth(Float.parseFloat(s));
                    } catch (Exception e) {
                    }
                }
            } else if (line.startsWith("PAINT-JOIN: ")) {
                split = line.split("PAINT-JOIN: ");
                if (split.length > 1) {
                    String s = split[1].trim();
                    try {
                        join = (Integer.parseInt(s));
                    } catch (Exception e) {
                    }
                }
            } else if (line.startsWith("PAINT-COLOR: ")) {
                split = line.split("PAINT-COLOR: ");
                if (split.length > 1) {
                    String s = split[1].trim();
                    try {
                        setColor(Integer.parseInt(s));
                    } catch (Exception e) {
                    }
                }
            } else if (line.startsWith("PAINT-ALPHA: ")) {
                split = line.split("PAINT-ALPHA: ");
                if (split.length > 1) {
                    String s = split[1].trim();
                    try {
                        setAlpha(Integer.parseInt(s));
                    } catch (Exception e) {
                    }
                }
            } else if (line.startsWith("PAINT-SPECIAL-BLUR: ")) {
                split = line.split("PAINT-SPECIAL-BLUR: ");
                if (split.length > 1) {
                    String s = split[1].trim();
                    // The blur line carries blurType then radius, so at least two parts are
                    // needed.
                    String[] subsplit = s.split(" ");
                    if (subsplit.length > 1) {
                        String blurType = subsplit[0].trim();
                        String radius = subsplit[1].trim();
                        try {
                            // apply calls setBlurMask, which clears any earlier effect and stores
                            // its own BlurEffect with these values.
                            blur = new BlurEffect(Float.parseFloat(radius), Integer.parseInt(blurType));
                            blur.apply(this);
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (line.startsWith("PAINT-SPECIAL-EMBOSS: ")) {
                split = line.split("PAINT-SPECIAL-EMBOSS: ");
                if (split.length > 1) {
                    String s = split[1].trim();
                    String[] subsplit = s.split(" ");
                    // Six values are needed: three direction components, then ambience,
                    // specularity and radius.
                    if (subsplit.length > 5) {
                        String x1 = subsplit[0].trim();
                        String y1 = subsplit[1].trim();
                        String z1 = subsplit[2].trim();
                        String ambience = subsplit[3].trim();
                        String specular = subsplit[4].trim();
                        String radius = subsplit[5].trim();
                        try {
                            emboss = new EmbossEffect(
                                    new float[] {Float.parseFloat(x1),Float.parseFloat(y1),Float.parseFloat(z1)},
                                    Float.parseFloat(ambience),
                                    Float.parseFloat(specular),
                                    Float.parseFloat(radius)
                            );
                            emboss.apply(this);
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (line.startsWith("PAINT-SPECIAL-SHADOW: ")) {
                split = line.split("PAINT-SPECIAL-SHADOW: ");
                if (split.length > 1) {
                    String s = split[1].trim();
                    String[] subsplit = s.split(" ");
                    // All five values are needed: type, radius, dx, dy and color.
                    if (subsplit.length > 4) {
                        String type = subsplit[0].trim();
                        String radius = subsplit[1].trim();
                        String dx = subsplit[2].trim();
                        String dy = subsplit[3].trim();
                        String color = subsplit[4].trim();
                        try {
                            shadow = new ShadowEffect(Integer.parseInt(type),Float.parseFloat(radius),Float.parseFloat(dx),Float.parseFloat(dy),Integer.parseInt(color));
                            shadow.apply(this);
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (line.startsWith("PAINT-SPECIAL-CLIP")) {
                // Clip has no value; apply sets a CLEAR mode through setXfermode, which tags
                // special 4.
                clip = new ClipEffect();
                clip.apply(this);
            }
        }
        // Runs after all lines are read, so the style, cap and join codes that the loop only
        // assigned reach Paint.
        refresh();
    }

    /**
     * Rebuilds the native Paint from the stored codes and effect fields. A fresh dithered,
     * anti-aliased tracer gets color, alpha, width, cap, join, style and the tagged effect, and
     * set then copies it all back into this object.
     */
    private void refresh() {
        PaintTracer newPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
        newPaint.clearEffects();
        newPaint.setDither(true);
        newPaint.setColor(this.getColor());
        newPaint.setAlpha(this.getAlpha());
        newPaint.setStrokeWidth(this.getStrokeWidth());
        switch (cap) {
            case (0):
                newPaint.setStrokeCap(Cap.BUTT);
                break;
            case (1):
                newPaint.setStrokeCap(Cap.ROUND);
                break;
            case (2):
                newPaint.setStrokeCap(Cap.SQUARE);
                break;
        }
        switch (join) {
            case (0):
                newPaint.setStrokeJoin(Paint.Join.BEVEL);
                break;
            case (1):
                newPaint.setStrokeJoin(Paint.Join.MITER);
                break;
            case (2):
                newPaint.setStrokeJoin(Paint.Join.ROUND);
                break;
        }
        switch (style) {
            case (0):
                newPaint.setStyle(Style.FILL);
                break;
            case (1):
                newPaint.setStyle(Style.FILL_AND_STROKE);
                break;
            case (2):
                newPaint.setStyle(Style.STROKE);
                break;
        }

        switch (special) {
            case 0:
                break;
            case 1:
                // Blur codes 0 to 3 map to the matching constants; any other code leaves newPaint
                // unblurred.
                switch (blur.blurType) {
                    case 0:
                        newPaint.setBlurMask(blur.radius,BlurEffect.NORMAL);
                        break;
                    case 1:
                        newPaint.setBlurMask(blur.radius,BlurEffect.INNER);
                        break;
                    case 2:
                        newPaint.setBlurMask(blur.radius,BlurEffect.OUTER);
                        break;
                    case 3:
                        newPaint.setBlurMask(blur.radius,BlurEffect.SOLID);
                        break;
                }

                break;
            case 2:
                newPaint.setEmbossMask(emboss.direction,emboss.ambience,emboss.specularity,emboss.radius);
                break;
            case 3:
                // The shadow is set up but not drawn, and set copies useShadow from newPaint,
                // which is false.
                newPaint.setupShadowLayer(shadow.type,shadow.radius,shadow.dx,shadow.dy,shadow.color);
                break;
            case 4:
                newPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
        }

        // Goes through set so the int codes and effect fields are rebuilt along with the Paint
        // state.
        this.set(newPaint);
    }

    /**
     * Compares the persisted fields, not all Paint state: style, stroke fields only when stroked,
     * color, alpha, which effects are present and their values, all with exact float equality.
     * special, useShadow and text size are not compared. The PaintTracer parameter makes this an
     * overload of equals(Object), picked only when the argument's static type is PaintTracer, and
     * p must not be null.
     */
    public boolean equals(PaintTracer p) {
        if (this.style != p.style) {
            return false;
        }
        // Width, cap and join are ignored for fills, matching what the save methods write.
        if (style != 0) {
            if (this.cap != p.cap) {
                return false;
            }
            if (this.join != p.join) {
                return false;
            }
            // Exact float comparison, so widths that differ only by rounding after transform count
            // as different.
            if (getStrokeWidth() != p.getStrokeWidth()) {
                return false;
            }
        }
        if (getColor() != p.getColor()) {
            return false;
        }
        if (getAlpha() != p.getAlpha()) {
            return false;
        }
        if (blur != null && p.blur != null) {
            if (this.blur.blurType != p.blur.blurType) {
                return false;
            }
            if (this.blur.radius != p.blur.radius) {
                return false;
            }
        }

        // An effect present on one side only makes the paints differ.
        if ((blur != null && p.blur == null) || (blur == null && p.blur != null)) {
            return false;
        }

        if ((emboss != null && p.emboss == null) || (emboss == null && p.emboss != null)) {
            return false;
        }

        if ((shadow != null && p.shadow == null) || (shadow == null && p.shadow != null)) {
            return false;
        }

        if ((clip != null && p.clip == null) || (clip == null && p.clip != null)) {
            return false;
        }

        if (blur != null && p.blur != null) {
            if (this.blur.blurType != p.blur.blurType) {
                return false;
            }
            if (this.blur.radius != p.blur.radius) {
                return false;
            }
        }

        if (emboss != null && p.emboss != null) {
            if (this.emboss.direction[0] != p.emboss.direction[0]) {
                return false;
            }
            if (this.emboss.direction[1] != p.emboss.direction[1]) {
                return false;
            }
            if (this.emboss.direction[2] != p.emboss.direction[2]) {
                return false;
            }
            if (this.emboss.radius != p.emboss.radius) {
                return false;
            }
            if (this.emboss.ambience != p.emboss.ambience) {
                return false;
            }
            if (this.emboss.specularity != p.emboss.specularity) {
                return false;
            }
        }

        if (shadow != null && p.shadow != null) {
            if (this.shadow.type != p.shadow.type) {
                return false;
            }
            if (this.shadow.dx != p.shadow.dx) {
                return false;
            }
            if (this.shadow.dy != p.shadow.dy) {
                return false;
            }
            if (this.shadow.radius != p.shadow.radius) {
                return false;
            }
            if (this.shadow.color != p.shadow.color) {
                return false;
            }
        }



        return true;
    }

    /**
     * Common type for effect parameters; apply reinstalls them on a tracer through the matching
     * effect setter.
     */
    public static abstract class Effect {

        public abstract void apply(PaintTracer paintTracer);

    }

    public static class BlurEffect extends Effect {

        /**
         * Codes matching the cases setBlurMask maps to BlurMaskFilter.Blur.
         */
        private static final int INNER = 1;
        private static final int NORMAL = 0;
        private static final int OUTER = 2;
        private static final int SOLID = 3;

        int blurType;
        float radius;

        public BlurEffect(float radius, int blurType) {
            this.blurType = blurType;
            this.radius = radius;
        }

        /**
         * Goes through setBlurMask, which replaces the tracer's blur field with a new BlurEffect,
         * so afterwards this instance is no longer the stored one.
         */
        public void apply(PaintTracer paintTracer) {
            paintTracer.setBlurMask(radius,blurType);
        }
    }

    /**
     * Emboss parameters in the form passed to EmbossMaskFilter; direction is kept by reference,
     * not copied.
     */
    public static class EmbossEffect extends Effect {

        float[] direction;
        float ambience;
        float specularity;
        float radius;

        public EmbossEffect(float[] direction, float ambience, float specularity, float radius) {
            this.direction = direction;
            this.ambience = ambience;
            this.specularity = specularity;
            this.radius = radius;
        }

        public void apply(PaintTracer paintTracer) {
            paintTracer.setEmbossMask(direction,ambience,specularity,radius);
        }

    }

    /**
     * Shadow parameters. Only radius, dx, dy and color reach Paint through applyShadowLayer; type,
     * with codes OUTER 0 and INNER 1, is carried through saving, copying and comparison.
     */
    public static class ShadowEffect extends Effect {

        private static final int OUTER = 0;
        private static final int INNER = 1;

        public int type;
        public float radius;
        public float dx;
        public float dy;
        public int color;

        public ShadowEffect(int type, float radius, float dx, float dy, int color) {
            this.type = type;
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }

        /**
         * Only stores the shadow on the tracer; the caller must still call applyShadowLayer to
         * draw it.
         */
        public void apply(PaintTracer paintTracer) {
            paintTracer.setupShadowLayer(type,radius,dx,dy,color);
        }
    }

    /**
     * Marker for the clip tag with no parameters; apply sets a CLEAR transfer mode, which tags the
     * tracer with special 4.
     */
    public static class ClipEffect extends Effect {

        @Override
        public void apply(PaintTracer paintTracer) {
            paintTracer.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

    }

    /**
     * Gradient parameters: a type code, LINEAR 0 or RADIAL 1, two end points, colors and positions
     * arrays, and a tile mode code. apply makes no change to the tracer.
     */
    public static class GradientEffect extends Effect {

        private static final int LINEAR = 0;
        private static final int RADIAL = 1;


        public int type;
        public float x1;
        public float y1;
        public float x2;
        public float y2;
        public int[] colors;
        public float[] positions;
        public int tileMode;

        public GradientEffect(int type, float x1, float y1, float x2, float y2, int[] colors,
                              float[] positions, int tileMode) {
            this.type = type;
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.colors = colors;
            this.positions = positions;
            this.tileMode = tileMode;
        }

        public void apply(PaintTracer paintTracer) {

        }
    }

    /**
     * Holds no parameters, and apply makes no change to the tracer.
     */
    public static class PatternEffect extends Effect {

        @Override
        public void apply(PaintTracer paintTracer) {

        }
    }
}
