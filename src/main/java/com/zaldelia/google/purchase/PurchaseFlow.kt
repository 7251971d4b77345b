/*
 * Runs a subscription purchase for one activity. It loads subscription SKU details, hands them to
 * the listener, launches the purchase of a chosen SKU on request and reports the bought SKU. A
 * random flow id is set as the account key each time billingManager is read. When the manager is
 * not ready, startFlow and purchaseSku connect first and retry only if connecting succeeded and
 * the activity is still alive.
 */
package com.zaldelia.google.purchase

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.zaldelia.google.billing.BillingManager
import com.zaldelia.google.state.ActivityChecker
import java.util.UUID

class PurchaseFlow(private val activity: Activity, private val listener: PurchaseListener) {

    private val flowId = UUID.randomUUID().toString()
    /**
     * This is a getter with no backing field, so every access calls setAccountKey again.
     */
    val billingManager: BillingManager get() = listener.getBillingManager().setAccountKey(flowId)

    fun queryInApp() {
        // Only removes this flow's key from the manager; no query is issued here.
        billingManager.removeKey(flowId)
    }

    fun startFlow() {
        if (billingManager.isReady()) {
            // A failure, an empty list or a finishing activity ends the flow silently, without
            // calling the listener.
            billingManager.querySubsSkuDetails lambda@{ success, list ->
                if (!success || list.isEmpty() || ActivityChecker.isActivityDestroyed(activity)) return@lambda
                listener.onSkuDetailsLoaded(list)
            }
        } else {
            billingManager.connect {
                if (it && !ActivityChecker.isActivityDestroyed(activity)) {
                    startFlow()
                }
            }
        }
    }

    fun purchaseSku(skuId: String) {
        if (billingManager.isReady()) {
            billingManager.launchSubscriptionPurchase(activity, skuId) { success, purchases ->
                if (success) {
                    handlePurchases(purchases)
                }
            }
        } else {
            billingManager.connect {
                if (it && !ActivityChecker.isActivityDestroyed(activity)) {
                    purchaseSku(skuId)
                }
            }
        }
    }

    private fun handlePurchases(purchases: List<Purchase>) {
        val purchase = purchases.firstOrNull()
        // An empty list gives a null purchase, which passes this check and reports an empty SKU. A
        // purchase in any state other than PURCHASED reports nothing.
        if (purchase != null && purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        val sku = purchase?.sku.orEmpty()
        listener.onPurchased(sku)
    }
}
