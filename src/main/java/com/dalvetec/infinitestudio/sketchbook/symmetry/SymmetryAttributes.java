/*
 * Holds the canvas's current symmetry as a single Sym, starting as SymNone, and forwards the type,
 * matrix transforms, mirror matrices and JSON output to it. loadJSON rebuilds the Sym from an
 * object with a type code and a data array. Code 4 builds a radial symmetry, code 5 a
 * kaleidoscope, and every other code a line.
 */
package com.dalvetec.infinitestudio.sketchbook.symmetry;

import android.graphics.Matrix;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SymmetryAttributes {

    /**
     * Keys read by loadJSON; "r-count" and "sweep" are read only for radial symmetry, and "planes"
     * and "angle" only for kaleidoscope.
     */
    public static final String JSON_TYPE = "type", JSON_DATA = "data", JSON_ANGLE = "angle", JSON_PLANES = "planes", JSON_R_COUNT = "r-count", JSON_SWEEP = "sweep";

    private Sym symmetry;

    public SymmetryAttributes(){
        symmetry = new SymNone();
    }

    /**
     * The new holder gets symmetry.copy() rather than the same reference, so setSymmetry on either
     * holder leaves the other alone.
     */
    public SymmetryAttributes copy() {
        SymmetryAttributes a = new SymmetryAttributes();
        a.setSymmetry(symmetry.copy());
        return a;
    }

    public void setSymmetry(Sym symmetry){
        this.symmetry = symmetry;
    }

    public Sym getSymmetry(){
        return symmetry;
    }

    public int getType(){
        return symmetry.getType();
    }

    public void transform(Matrix matrix) {
        symmetry.transform(matrix);
    }

    public JSONObject getJSON() throws JSONException {
        return symmetry.getJSON();
    }

    /**
     * Replaces the held symmetry outright; org.json's getInt and getJSONArray throw JSONException
     * if "type" or "data" is missing.
     */
    public void loadJSON(JSONObject data) throws JSONException {
        int type = data.getInt(JSON_TYPE);
        JSONArray rawData = data.getJSONArray(JSON_DATA);
        switch(type){
            case 4:
                // data[0] and data[1] are the center, while the count and sweep come from
                // top-level keys rather than the array.
                float cx = (float) rawData.getDouble(0);
                float cy = (float) rawData.getDouble(1);
                int rCount = data.getInt(JSON_R_COUNT);
                float sweep = (float) data.getDouble(JSON_SWEEP);
                symmetry = new SymRadial(cx, cy, rCount, sweep);
                break;
            case 5:
                float cx2 = (float) rawData.getDouble(0);
                float cy2 = (float) rawData.getDouble(1);
                int planes2 = data.getInt(JSON_PLANES);
                float angle2 = (float) data.getDouble(JSON_ANGLE);
                symmetry = new SymKaleido(cx2, cy2, planes2, angle2);
                break;
            default:
                // Arrays longer than four entries carry the line's endpoints at indices 2 to 5, so
                // the first two values are skipped; shorter arrays hold x, y, x2, y2 from index 0.
                if(rawData.length() > 4){
                    float x = (float) rawData.getDouble(2);
                    float y = (float) rawData.getDouble(3);
                    float x2 = (float) rawData.getDouble(4);
                    float y2 = (float) rawData.getDouble(5);
                    symmetry = new SymLine(x, y, x2, y2);
                } else {
                    float x = (float) rawData.getDouble(0);
                    float y = (float) rawData.getDouble(1);
                    float x2 = (float) rawData.getDouble(2);
                    float y2 = (float) rawData.getDouble(3);
                    symmetry = new SymLine(x, y, x2, y2);
                }
                break;
        }
    }

    public List<Matrix> getSymmetries() {
        return symmetry.getMatrices();
    }
}
