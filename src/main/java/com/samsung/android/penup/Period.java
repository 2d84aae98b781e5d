/*
 * Lists the three periods that popular-artwork requests accept; getPeriod gives the lowercase name
 * sent to the server.
 */
package com.samsung.android.penup;

/**
 * The period over which popular artworks are counted; its value is sent as the "type" parameter.
 */
public enum Period {
    DAILY("daily"),
    WEEKLY("weekly"),
    MONTHLY("monthly");

    private final String mPeriod;

    Period(String period) {
        mPeriod = period;
    }

    public String getPeriod() {
        return mPeriod;
    }
}
