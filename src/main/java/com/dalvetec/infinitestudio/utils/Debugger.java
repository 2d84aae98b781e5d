/*
 * Holds a log list capped at 100 entries and one shared stopwatch; stopTracking passes the elapsed
 * time to print and restarts the stopwatch, so back-to-back calls measure successive intervals.
 */
package com.dalvetec.infinitestudio.utils;

import java.util.ArrayList;
import java.util.List;

public class Debugger {

    private static final String TAG = "CHECK!:";

    public static List<String> logs = new ArrayList<String>();
    public static boolean showLogs = false;
    public static boolean showFiles = false;

    private static void addLog(String str){
        logs.add(str);
        // keep only the latest 100 entries
        if(logs.size() > 100){
            // Index 0 is the oldest entry; removing it shifts every remaining element.
            logs.remove(0);
        }
    }

    private static long startTime = 0;

    public static void startTracking(){
        startTime = System.currentTimeMillis();
    }

    public static long stopTracking(String tag){
        // startTime starts at 0, so calling this before any startTracking yields milliseconds
        // since the epoch.
        long time = System.currentTimeMillis() - startTime;
        Debugger.print(tag + " took: " + time + "ms");
        startTracking();
        return time;
    }

    public static void print(String str){
    }

}
