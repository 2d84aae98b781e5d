/*
 * Builds request URLs for a remote font API by joining a fixed base address, an endpoint segment
 * and, where one is given, an argument, which is appended as is with no encoding or checks.
 */
package com.dalvetec.infinitestudio.text;

public class FontSquirrel {

    public static final String BASE_URL = "http://www.fontsquirrel.com/api/";
    public static final String FONT_LIST = "fontlist/";
    public static final String FAMILY_INFO = "familyinfo";
    public static final String CLASSIFICATIONS = "classifications";
    public static final String ALL = "all";

    /**
     * Passing ALL here yields the same URL as getFontListAllURL.
     */
    public static String getFontListForClassificationURL(String classification) {
        return BASE_URL + FONT_LIST + classification;
    }

    public static String getFamilyInfoURL(String familyURLName) {
        return BASE_URL + FAMILY_INFO + familyURLName;
    }

    public static String getClassificationsURL() {
        return BASE_URL + CLASSIFICATIONS;
    }

    public static String getFontListAllURL() {
        return BASE_URL + FONT_LIST + ALL;
    }

}
