/*
 * Holds a follow configuration that Gson parses from ConfigStore JSON, and picks a target URL from
 * it at random.
 */
package com.ixtafen.zaldelia.dot.art.model

import android.text.TextUtils
import com.ixtafen.zaldelia.dot.art.util.ConfigStore
import com.google.gson.Gson
import java.util.Random

class FollowInfo {

    inner class Url {

        var url: String? = null
        var type: String? = null
        var weight = 0

    }

    var offset = 0
    var interval = 2
    var first_launch = false
    var follow_ratio = 0f
    var urls: MutableList<Url> = arrayListOf()

    companion object {

        // Returns null for empty JSON or any parse failure, which getFollowInfo treats as no
        // configuration.
        private fun getData(): FollowInfo? {
            val json = ConfigStore.getFollowInfoJson()
            if (!TextUtils.isEmpty(json)) {
                try {
                    return Gson().fromJson(json, FollowInfo::class.java)
                } catch (e: Exception) {
                }
            }
            return null
        }

        /**
         * 按配置概率返回权重最小的跳转地址，并通过 result 回调是否存在有效配置
         */
        fun getFollowInfo(result: (Boolean) -> Unit): Url? {
            val followInfo = getData()
            if (followInfo == null || followInfo.follow_ratio <= 0f || followInfo.urls.isEmpty()) {
                result(false)
                return null
            }
            result(true)
            // result(true) has already fired, so a null return here still means the configuration
            // is valid. nextFloat lies in [0, 1), so a ratio of 0.3 returns a URL about 30% of the
            // time, and a ratio of 1 or more always does. sortedBy is stable, so among equal
            // lowest weights the first URL listed wins.
            if (Random().nextFloat() <= followInfo.follow_ratio) {
                return followInfo.urls.sortedBy { it.weight }[0]
            }
            return null
        }

    }

}
