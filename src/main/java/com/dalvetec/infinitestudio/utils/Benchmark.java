/*
 * Times code in wall-clock milliseconds, keyed by name: track records a start, check reads elapsed
 * time and keeps the key, finishTracking reads it and removes the key.
 */
package com.dalvetec.infinitestudio.utils;

import java.util.HashMap;
import java.util.Map;

public class Benchmark {

    private static Map<String, Long> trackMap = new HashMap<String, Long>();

    public static void track(String type){
        trackMap.put(type, System.currentTimeMillis());
    }

    public static long check(String type){
        // A key that was never tracked makes the null Long fail to unbox, throwing
        // NullPointerException.
        return System.currentTimeMillis() - trackMap.get(type);
    }

    public static long finishTracking(String type){
        return System.currentTimeMillis() - trackMap.remove(type);
    }

    public static long test(Runnable runnable, int trialCount){
        track("test");
        for(int x = 0; x < trialCount; x++){
            runnable.run();
        }
        // Integer division truncates the average, e.g. 25 ms over 10 trials returns 2.
        return finishTracking("test") / trialCount;
    }

}
