/*
 * Parses interstitial settings from AdManager2's follow parameter as JSON with Gson and picks one
 * item. pickItem first tells result whether the config is usable, meaning it parsed, has a
 * positive probability and has items. Then, with that probability, it returns an item with the
 * smallest priority value.
 */
package com.zaldelia.lib.ixtafen.interstitial

import com.zaldelia.lib.ixtafen.ads2.AdManager2
import com.google.gson.Gson
import java.util.Random

class InterstitialConfig {
    var probability: Float = 0f
        private set
    private var limit: Int = 2
    var items: MutableList<Item> = ArrayList()
        private set

    inner class Item {
        var type: String? = null
            private set
        var adId: String? = null
            private set
        var priority: Int = 0
            private set
    }

    companion object {
        fun pickItem(result: (Boolean) -> Unit): InterstitialConfig.Item? {
            loadConfig()?.apply {
                if (probability > 0 && items.isNotEmpty()) {

                    result.invoke(true)

                    // nextFloat is in [0, 1), so a probability of 0.3 returns an item about 30% of
                    // the time, and 1 or more always does.
                    if (Random().nextFloat() <= probability) {
                        val shuffledItems = items.shuffled()

                        //sort items by priority ASC
                        return shuffledItems.sortedWith(Comparator<Item> { o1, o2 -> o1.priority.compareTo(o2.priority) })[0]
                    }

                } else {
                    result.invoke(false)
                }
                // Reached when the roll fails, so result may have been told true while null is
                // still returned.
                return  null
            }

            result.invoke(false)
            return null
        }

        private fun loadConfig(): InterstitialConfig? {
            return AdManager2.getFollowParam()?.let {
                try {
                    Gson().fromJson(it, InterstitialConfig::class.java)
                } catch (e: Exception) {
                    // Malformed JSON yields null, which pickItem reports as false.
                    null
                }
            }
        }
    }
}
