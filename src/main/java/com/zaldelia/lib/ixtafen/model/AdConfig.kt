/*
 * Parses a follow-up ad configuration from AdManager's JSON with Gson and picks one of its items.
 * selectItem reports through result whether a usable config exists. It then draws a random number
 * against probability and, on a hit, returns the lowest-weight item.
 */
package com.zaldelia.lib.ixtafen.model

import com.zaldelia.lib.ixtafen.ads.AdManager
import com.google.gson.Gson
import java.util.Random

class AdConfig {
    /**
     * 0-1
     */
    var probability = 0F
        private set
    private var count = 2
    var items: MutableList<AdItem> = mutableListOf()
        private set

    inner class AdItem {
        var adId: String? = null
            private set
        var label: String? = null
            private set
        var weight = 0
            private set
    }

    companion object {
        /**
         * Parsed anew on each read; null when there is no JSON or when Gson throws.
         */
        private val config: AdConfig?
            get() {
                val itemJson = AdManager.getFollowConfig()
                if (itemJson != null) {
                    try {
                        val gson = Gson()
                        return gson.fromJson(itemJson, AdConfig::class.java)
                    } catch (e: Exception) {
                        // nothing to do
                    }
                }
                return null
            }

        private fun compareByWeight(a: AdItem, b: AdItem): Int {
            return Integer.compare(a.weight, b.weight)
        }

        fun selectItem(result:(Boolean) -> Unit): AdItem? {
            val config = config
            if (config != null
                && config.probability > 0
                && config.items.isNotEmpty()) {
                // Called before the draw, so true does not mean an item is returned.
                result(true)
                val s = Random()
                val r = s.nextFloat()
                // Example: with probability 0.3, a draw of 0.25 selects an item and a draw of 0.6
                // returns null.
                if (r <= config.probability) {
                    // Sorting is stable, so shuffling first breaks ties among equal weights at
                    // random.
                    config.items.shuffle()
                    val items = config.items.sortedWith(Comparator { a, b ->
                        compareByWeight(a,b)
                    })

                    return items[0]
                }
            }else{
                result(false)
            }


            return null
        }
    }
}
