/*
 * Keeps one-shot listeners for each kind of request, each stored under a caller's key, so a later
 * add with the same key replaces the earlier one. A notify call invokes every listener of its kind
 * with the result and then empties that map, so a listener fires at most once and must be added
 * again for the next request. The purchase slot holds a single listener, and SKU listeners are
 * split by SKU type. removeCallbacks and clearAll drop listeners whose owner no longer wants
 * results.
 */
package e.b.a.callbacks

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.SkuDetails

/** Holds listeners for purchases, SKU details, history and async events. */
class PurchaseCallbackRegistry {

    private val purchaseCallbacks = HashMap<String, (Boolean, String, List<Purchase>) -> Unit>()
    private val purchaseUpdateCallbacks = HashMap<String, (Boolean, String, List<Purchase>) -> Unit>()
    private val historyCallbacks = HashMap<String, (Boolean, String, List<PurchaseHistoryRecord>) -> Unit>()
    private val inAppSkuCallbacks = HashMap<String, (Boolean, String, List<SkuDetails>) -> Unit>()
    private val subsSkuCallbacks = HashMap<String, (Boolean, String, List<SkuDetails>) -> Unit>()
    private val consumeCallbacks = HashMap<String, (Boolean, String) -> Unit>()
    private val acknowledgeCallbacks = HashMap<String, (String, String, Boolean) -> Unit>()

    /**
     * Walks the entries and drops the one whose key equals the given key; a missing key leaves the
     * map unchanged.
     */
    private fun <T> removeByKey(map: HashMap<String, T>, key: String) {
        val iterator = map.entries.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().key == key) {
                iterator.remove()
            }
        }
    }

    fun addPurchaseUpdateCallback(key: String, callback: (Boolean, String, List<Purchase>) -> Unit) {
        purchaseUpdateCallbacks[key] = callback
    }

    fun addConsumeCallback(key: String, callback: (Boolean, String) -> Unit) {
        consumeCallbacks[key] = callback
    }

    fun notifyPurchaseUpdate(success: Boolean, msg: String, purchases: List<Purchase>) {
        purchaseUpdateCallbacks.values.forEach { it(success, msg, purchases) }
        purchaseUpdateCallbacks.clear()
    }

    fun notifyConsume(success: Boolean, msg: String) {
        consumeCallbacks.values.forEach { it(success, msg) }
        consumeCallbacks.clear()
    }

    /**
     * Clearing first keeps at most one purchase listener, so a new purchase request displaces any
     * earlier pending one, even under a different key.
     */
    fun setPurchaseCallback(key: String, callback: (Boolean, String, List<Purchase>) -> Unit) {
        purchaseCallbacks.clear()
        purchaseCallbacks[key] = callback
    }

    fun notifyPurchaseResult(success: Boolean, msg: String, purchases: List<Purchase>) {
        purchaseCallbacks.values.forEach { it(success, msg, purchases) }
        purchaseCallbacks.clear()
    }

    fun addHistoryCallback(key: String, callback: (Boolean, String, List<PurchaseHistoryRecord>) -> Unit) {
        historyCallbacks[key] = callback
    }

    fun notifyHistory(success: Boolean, msg: String, history: List<PurchaseHistoryRecord>) {
        historyCallbacks.values.forEach { it(success, msg, history) }
        historyCallbacks.clear()
    }

    /**
     * Types other than INAPP and SUBS match no branch, so the callback is dropped without being
     * stored.
     */
    fun addSkuDetailsCallback(type: String, key: String, callback: (Boolean, String, List<SkuDetails>) -> Unit) {
        when (type) {
            BillingClient.SkuType.INAPP -> inAppSkuCallbacks[key] = callback
            BillingClient.SkuType.SUBS -> subsSkuCallbacks[key] = callback
        }
    }

    /**
     * Only the listeners of the given SKU type are called and cleared, and the other type's
     * listeners stay pending; an unknown type does nothing.
     */
    fun notifySkuDetails(type: String, success: Boolean, msg: String, skuDetails: List<SkuDetails>) {
        when (type) {
            BillingClient.SkuType.INAPP -> {
                inAppSkuCallbacks.values.forEach { it(success, msg, skuDetails) }
                inAppSkuCallbacks.clear()
            }
            BillingClient.SkuType.SUBS -> {
                subsSkuCallbacks.values.forEach { it(success, msg, skuDetails) }
                subsSkuCallbacks.clear()
            }
        }
    }

    /** Clear callbacks for a specific listener key. */
    fun removeCallbacks(key: String) {
        // Drops the key from each of the seven maps, so none of that owner's listeners is called
        // by a later notify.
        removeByKey(purchaseCallbacks, key)
        removeByKey(purchaseUpdateCallbacks, key)
        removeByKey(historyCallbacks, key)
        removeByKey(inAppSkuCallbacks, key)
        removeByKey(subsSkuCallbacks, key)
        removeByKey(consumeCallbacks, key)
        removeByKey(acknowledgeCallbacks, key)
    }

    /**
     * Unlike removeCallbacks, this drops the listeners for every key.
     */
    fun clearAll() {
        purchaseCallbacks.clear()
        purchaseUpdateCallbacks.clear()
        historyCallbacks.clear()
        inAppSkuCallbacks.clear()
        subsSkuCallbacks.clear()
        consumeCallbacks.clear()
        acknowledgeCallbacks.clear()
    }
}
