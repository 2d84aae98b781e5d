/*
 * Keeps the device's total memory in a static field filled by init from
 * ActivityManager.MemoryInfo.totalMem; ram() reports it in gigabytes and returns 0 until init has
 * run.
 */
package com.dalvetec.painter;

import android.app.ActivityManager;

/**
 * The device's memory, read once at start-up; new-canvas sizes are capped by it.
 */
public class MemoryManager {

    private static final long GIGABYTE = 1024L * 1024L * 1024L;

    private static long totalMemory;

    public static void init(ActivityManager activityManager) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        totalMemory = info.totalMem;
    }

    /**
     * Total memory in whole gigabytes, rounded to the nearest: a device sold as 4 GB that reports
     * 3.7 GB gives 4.
     */
    public static int ram() {
        // Adding half a gigabyte before the integer division rounds to the nearest: 2.4 GB gives
        // 2, while 2.5 GB gives 3.
        return (int) ((totalMemory + GIGABYTE / 2) / GIGABYTE);
    }
}
