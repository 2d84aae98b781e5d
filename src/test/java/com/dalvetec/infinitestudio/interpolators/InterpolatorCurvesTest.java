/*
 * Pins down what callers rely on in the interpolator classes. Accel and Decel of one intensity
 * undo each other, the text save writes rebuilds a curve of the same type and shape through
 * InterpolationTester.createInterpolatorFromString, and the boomerang and accel-decel curves keep
 * to their ranges. interpolate is called with 1 as its first and last arguments, so t and the
 * result both run over 0..1; with 72 in both places the midpoint 36 must map below 36.
 */
package com.dalvetec.infinitestudio.interpolators;

import org.junit.Test;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InterpolatorCurvesTest {

    /**
     * Tolerance for every float comparison, including the round trips that pass through two
     * curves.
     */
    private static final float EPS = 1e-4f;

    @Test
    public void accelAndDecelOfOneIntensityAreInverses() {
        // The canvas-size and polygon sliders and MeshTool map forward with one and back with the
        // other.
        for (float intensity : new float[] { 0.5f, 1.1f, 4f }) {
            Interpolator accel = new AccelInterpolator(intensity);
            Interpolator decel = new DecelInterpolator(intensity);
            for (int i = 0; i <= 10; i++) {
                float u = i / 10f;
                // Both orders are checked: for u = 0.5 at intensity 4, accel gives some v and
                // decel(v) must return 0.5, and the reverse composition must give 0.5 as well.
                assertEquals(u, decel.interpolate(1, accel.interpolate(1, u, 1), 1), EPS);
                assertEquals(u, accel.interpolate(1, decel.interpolate(1, u, 1), 1), EPS);
            }
        }
        // An ease-in lags behind the straight line.
        assertTrue(new AccelInterpolator(1).interpolate(72, 36, 72) < 36);
    }

    @Test
    public void saveThenLoadRestoresTypeAndParameter() throws IOException {
        // Along with each class, the list covers the reverse, setDelay and setPrematureArrival
        // modifiers, so save has to write those too for the sampled values to match.
        Interpolator[] curves = {
                new AccelInterpolator(1.1f),
                new DecelInterpolator(4f).reverse(),
                new AccelDecelInterpolator(4f).setDelay(0.1f),
                new AnticipateInterpolator(3f).setPrematureArrival(0.9f),
                new BoomerangInterpolator(),
                new CircleInterpolator(0.25f),
                new CircleInterpolator(0.1f).reverse(),
        };
        for (Interpolator curve : curves) {
            String saved = save(curve);
            Interpolator loaded = InterpolationTester.createInterpolatorFromString(saved);
            // The saved text serves as the failure message, so a mismatch shows what was written.
            assertEquals(saved, curve.getType(), loaded.getType());
            for (int i = 0; i <= 20; i++) {
                float t = i / 20f;
                // Twenty-one samples from 0 to 1 in steps of 0.05.
                assertEquals(saved + " at " + t, curve.interpolate(1, t, 1), loaded.interpolate(1, t, 1), EPS);
            }
        }
    }

    @Test
    public void boomerangAndAccelDecelStayWithinTheirRange() {
        // CircleProgress grows and shrinks its arc with the boomerang; SlideshowView pans by the
        // S-curve and would show past the image's edge outside 0..1.
        Interpolator boomer = new BoomerangInterpolator();
        Interpolator pan = new AccelDecelInterpolator(4);
        assertEquals(0, boomer.interpolate(1, 0, 1), EPS);
        assertEquals(1, boomer.interpolate(1, 0.5f, 1), EPS);
        assertEquals(0, boomer.interpolate(1, 1, 1), EPS);
        // previous starts at 0, so pan(0) must not be below 0, and each later sample must not fall
        // below the one before it. That makes the S-curve non-decreasing at the sampled points.
        float previous = 0;
        for (int i = 0; i <= 20; i++) {
            float t = i / 20f;
            float b = boomer.interpolate(1, t, 1);
            assertTrue(b >= -EPS && b <= 1 + EPS);
            float p = pan.interpolate(1, t, 1);
            assertTrue(p >= previous - EPS && p <= 1 + EPS);
            previous = p;
        }
        // After the loop, previous holds pan(1), which must reach 1.
        assertEquals(1, previous, EPS);
        assertEquals(0.5f, pan.interpolate(1, 0.5f, 1), EPS);
    }

    private static String save(Interpolator curve) throws IOException {
        StringWriter out = new StringWriter();
        BufferedWriter writer = new BufferedWriter(out);
        curve.save(writer);
        // The BufferedWriter holds text back until flushed, so without the flush the returned
        // string could be incomplete.
        writer.flush();
        return out.toString();
    }
}
