/*
 * Classifies a timestamp against the current calendar day in the device's default time zone,
 * comparing year, then month, then day of month.
 */
package com.ixtafen.zaldelia.dot.art.util

import java.util.Calendar

/**
 * 获取时间与当天的时间关系
 * */
object CalendarHelper {
  /**
   * 是否是今天的时间
   * @return 1->today，2->past，4->future
   * */
  fun getDateRelation(timestamp: Long) : Int{
    val dateTime = Calendar.getInstance()
    dateTime.timeInMillis = timestamp

    val year = dateTime.get(Calendar.YEAR)
    val month = dateTime.get(Calendar.MONTH)
    val day = dateTime.get(Calendar.DAY_OF_MONTH)

    val today = Calendar.getInstance()
    val todayYear = today.get(Calendar.YEAR)
    val todayMonth = today.get(Calendar.MONTH)
    val todayDay = today.get(Calendar.DAY_OF_MONTH)

    // The first differing field decides, so a timestamp in December of last year returns 2 even
    // though its month number is larger than the current one; only equal year, month and day
    // return 1.
    if (year < todayYear) return 2
    if (year > todayYear) return 4
    if (month < todayMonth) return 2
    if (month > todayMonth) return 4
    if (day < todayDay) return 2
    return if (day == todayDay) 1 else 4

  }
}
