/*
 * Reports whether an ID was seen less than frequency milliseconds ago. Every call updates the
 * timestamp, so with frequency 500, calls at 0, 300 and 700 ms return false, true, true.
 */
package com.zaldelia.utils;

import java.util.Hashtable;
import java.util.Map;

public class ThrottleUtils {
    private static Map<Integer, Long> lastTimes = new Hashtable<>();

    public static boolean isThrottled(int ID, long frequency) {
        boolean isThrottled = lastTimes.containsKey(ID) && Math.abs(System.currentTimeMillis() -
                lastTimes.get(ID)) < frequency;
        lastTimes.put(ID, System.currentTimeMillis());
        return isThrottled;
    }
}
