/*
 * Compares the calendar day of a millisecond timestamp with today's date, using the default time
 * zone of Calendar.getInstance, and returns a level code of 1, 2 or 4 instead of a signed
 * difference.
 */
package com.ixtafen.zaldelia.dot.art.util

import java.util.Calendar

object DateComparator {
    /**
     * 按年、月、日比较指定时间戳毫秒数所在日期与系统当前日期:<br></br>
     * <br></br>
     * 返回值1：同一天<br></br>
     * 返回值2：指定日期早于今天<br></br>
     * 返回值4：指定日期晚于今天
     * @return 比较结果
     */
    fun getDayDifferenceLevel(timeMillis: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMillis
        val calendarYear = calendar[Calendar.YEAR]
        val calendarMonth = calendar[Calendar.MONTH]
        val calendarDay = calendar[Calendar.DATE]
        // One Calendar is reused, so the timestamp's fields must be read out before it is reset to
        // the current time.
        calendar.timeInMillis = System.currentTimeMillis()
        val currentYear = calendar[Calendar.YEAR]
        val currentMonth = calendar[Calendar.MONTH]
        val currentDay = calendar[Calendar.DATE]
        // Year decides first, then month, then day: a timestamp on the last day of the previous
        // year gives 2 even though its month and day numbers are larger than today's.
        return when {
            calendarYear < currentYear -> 2
            calendarYear > currentYear -> 4
            else -> when {
                calendarMonth < currentMonth -> 2
                calendarMonth > currentMonth -> 4
                else -> when {
                    calendarDay < currentDay -> 2
                    calendarDay > currentDay -> 4
                    else -> 1
                }
            }
        }
    }
}
