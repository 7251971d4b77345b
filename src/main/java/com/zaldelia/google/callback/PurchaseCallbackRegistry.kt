/*
 * Holds pending billing callbacks, grouped by result kind and keyed by a caller string, and fires
 * each group once. Callers register through the add or set method for a kind. The matching notify
 * method passes the outcome to every callback in that group and then empties it, so each
 * registration gets at most one result. removeCallbacks drops one key from every group, and
 * clearAll empties them all. Nothing here synchronises access, so all calls need to come from one
 * thread or be guarded by the caller.
 */
package com.zaldelia.google.callback

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

class PurchaseCallbackRegistry {
    /**
     * Holds at most one entry, because setPurchasesCallback clears the map before adding.
     */
    private val purchasesCallbacks = HashMap<String, (Boolean, List<Purchase>) -> Unit>()
    private val inAppCallbacks = HashMap<String, (Boolean, List<Purchase>) -> Unit>()
    private val subscriptionCallbacks = HashMap<String, (Boolean, List<Purchase>) -> Unit>()
    private val skuDetailsCallbacks = HashMap<String, (Boolean, List<SkuDetails>) -> Unit>()
    private val resultCallbacks = HashMap<String, (Boolean) -> Unit>()
    private val consumeCallbacks = HashMap<String, (String, Boolean) -> Unit>()

    fun removeCallbacks(key: String) {
        removeHashMapKeys(purchasesCallbacks, key)
        removeHashMapKeys(inAppCallbacks, key)
        removeHashMapKeys(subscriptionCallbacks, key)
        removeHashMapKeys(skuDetailsCallbacks, key)
        removeHashMapKeys(resultCallbacks, key)
        removeHashMapKeys(consumeCallbacks, key)
    }

    fun setPurchasesCallback(key: String, callback: (Boolean, List<Purchase>) -> Unit) {
        // Clearing first means a new purchases callback replaces any earlier one, even one under
        // another key, so only the latest caller is told.
        purchasesCallbacks.clear()
        purchasesCallbacks[key] = callback
    }

    fun notifyPurchases(
        success: Boolean,
        purchases: List<Purchase>
    ) {
        // Callbacks run in HashMap iteration order, not registration order. A callback must not
        // add to this same map while it runs, since that would change the map during iteration.
        for (value in purchasesCallbacks.values) {
            value.invoke(success, purchases)
        }
        // Clearing after the loop makes callbacks one-shot, so a caller that needs the next result
        // must register again.
        purchasesCallbacks.clear()
    }

    fun addInAppCallback(key: String, callback: (Boolean, List<Purchase>) -> Unit) {
        // Registering an existing key replaces its earlier callback rather than adding a second
        // one.
        inAppCallbacks[key] = callback
    }

    fun notifyInApp(success: Boolean, purchases: List<Purchase>) {
        for (value in inAppCallbacks.values) {
            value.invoke(success, purchases)
        }
        inAppCallbacks.clear()
    }

    fun addSubscriptionCallback(key: String, callback: (Boolean, List<Purchase>) -> Unit) {
        subscriptionCallbacks[key] = callback
    }

    fun notifySubscriptions(success: Boolean, purchases: List<Purchase>) {
        for (value in subscriptionCallbacks.values) {
            value.invoke(success, purchases)
        }
        subscriptionCallbacks.clear()
    }

    fun addSkuDetailsCallback(key: String, callback: (Boolean, List<SkuDetails>) -> Unit) {
        skuDetailsCallbacks[key] = callback
    }

    fun notifySkuDetails(success: Boolean, list: List<SkuDetails>) {
        for (value in skuDetailsCallbacks.values) {
            value.invoke(success, list)
        }
        skuDetailsCallbacks.clear()
    }

    fun addResultCallback(key: String, callback: (Boolean) -> Unit) {
        resultCallbacks[key] = callback
    }

    fun notifyResult(success: Boolean) {
        for (value in resultCallbacks.values) {
            value.invoke(success)
        }
        resultCallbacks.clear()
    }

    fun clearAll() {
        purchasesCallbacks.clear()
        inAppCallbacks.clear()
        subscriptionCallbacks.clear()
        skuDetailsCallbacks.clear()
        resultCallbacks.clear()
        consumeCallbacks.clear()
    }

    /**
     * Scans every entry and removes those whose key equals key. Map keys are unique, so at most
     * one entry goes, and a missing key leaves the map unchanged.
     */
    private fun <V> removeHashMapKeys(map: HashMap<String, V>, key: String) {
        val iterator = map.entries.iterator()
        while (iterator.hasNext()) {
            val mutableEntry = iterator.next()
            if (mutableEntry.key == key) {
                iterator.remove()
            }
        }
    }
}
