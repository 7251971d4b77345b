/*
 * Drives subscription purchases, SKU-detail queries and owned-purchase queries through the
 * BillingManager supplied by the listener. Each use is tagged with one random request id, so its
 * pending callbacks can later be removed together. Each operation runs at once when the manager is
 * ready; otherwise it connects and, on success, calls itself again as long as the activity is not
 * destroyed. Results go back through PurchaseListener.
 */
package e.b.a.purchase

import android.app.Activity
import app.billing.BillingManager
import com.zaldelia.utils.ActivityUtils
import com.android.billingclient.api.Purchase
import java.util.UUID

/**
 * Orchestrates all purchase operations.
 *
 * Retries after connecting only while the activity is not finishing,
 * and keeps all states in callbacks.
 */
class PurchaseController(
    private val activity: Activity,
    private val listener: PurchaseListener
) {

    private val requestId: String = UUID.randomUUID().toString()

    /**
     * This is a getter, not a stored value: every access asks the listener again and calls
     * setPendingKey with this controller's id.
     */
    val billingManager: BillingManager
        get() = listener.getBillingHelper().setPendingKey(requestId)

    /**
     * Every purchase is acknowledged with null callbacks, but only the SKUs of the first purchase
     * are reported; an empty list reports no SKUs.
     */
    private fun processPurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            billingManager.acknowledgePurchase(purchase, null, null)
        }
        val skus = ArrayList<String>()
        if (purchases.isNotEmpty()) skus.addAll(purchases[0].skus)
        listener.onOwnedSkus(skus)
    }

    fun buySku(skuId: String) {
        if (billingManager.isReady()) {
            billingManager.purchaseSubscription(activity, skuId) { success, _, purchases ->
                if (success) processPurchases(purchases.orEmpty())
            }
        } else {
            // After connecting, the call runs again; a failed connect reaches the listener as a
            // failed query (-1), and a finishing activity ends the attempt.
            billingManager.connect { success, _ ->
                if (success && !ActivityUtils.isDestroyed(activity)) {
                    buySku(skuId)
                } else if (!success) listener.onPurchaseResult(-1, emptyList())
            }
        }
    }

    /**
     * A failed query, an empty result, a failed connect or a destroyed activity all end silently,
     * without notifying the listener.
     */
    fun querySkuDetails() {
        if (billingManager.isReady()) {
            billingManager.querySubsSkus { success, _, skuDetailsList ->
                if (success && !skuDetailsList.isNullOrEmpty()) {
                    if (!ActivityUtils.isDestroyed(activity)) {
                        listener.onSkuDetails(skuDetailsList)
                    }
                }
            }
        } else {
            billingManager.connect { success, _ ->
                if (success && !ActivityUtils.isDestroyed(activity)) {
                    querySkuDetails()
                }
            }
        }
    }

    fun removeCallbacks() {
        billingManager.removePendingKey(requestId)
    }

    /**
     * Result codes sent to the listener are 1 when the query succeeds with purchases, 0 when it
     * succeeds with none, and -1 when the query or the connect fails.
     */
    fun queryPurchases() {
        if (billingManager.isReady()) {
            billingManager.querySubsPurchases { responseCode, _, purchases ->
                if (responseCode) {
                    when {
                        purchases.isNotEmpty() -> listener.onPurchaseResult(1, purchases)
                        else -> listener.onPurchaseResult(0, purchases)
                    }
                } else {
                    listener.onPurchaseResult(-1, purchases)
                }
            }
        } else {
            billingManager.connect { success, _ ->
                if (success && !ActivityUtils.isDestroyed(activity)) {
                    queryPurchases()
                } else if (!success) listener.onPurchaseResult(-1, emptyList())
            }
        }
    }
}
