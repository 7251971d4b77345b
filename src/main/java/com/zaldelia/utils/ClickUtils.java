/*
 * Debounces clicks by comparing the current wall-clock time with stored click times: one shared
 * time for every id, and one time per id.
 */
package com.zaldelia.utils;

import java.util.Hashtable;
import java.util.Map;

public class ClickUtils {

    private static long lastClickTime;

    private static Map<Integer, Long> lastClickTimes = new Hashtable<>();

    /**
     * 是否为快速双击
     * 如果是：true
     * 如果不是：false
     */
    public static boolean isDoubleClick(int pClickId) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A rejected click leaves lastClickTime unchanged, so with clicks at 0, 100 and 200 ms the
        // second counts as a double click and the third does not.
        if (Math.abs(timeD) < 150) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 判断是否是重复点击某一按钮
     * 如果是：返回true
     * 如果不是：返回false
     *
     * @param pClickId     某一按钮id
     * @param pReClickTime 判断时间误差，判断当前点击时间与上次点击时间相差pReClickTime视为重复
     */
    public static boolean isRepeatedClick(int pClickId, long pReClickTime) {
        boolean isRepeat = lastClickTimes.containsKey(pClickId) && Math.abs(System.currentTimeMillis() - lastClickTimes.get(pClickId)) < pReClickTime;
        // The time is stored even when the click is a repeat, so steady tapping faster than
        // pReClickTime keeps being reported as repeated.
        lastClickTimes.put(pClickId, System.currentTimeMillis());
        return isRepeat;
    }
}
