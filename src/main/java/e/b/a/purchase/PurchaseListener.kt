/*
 * Callbacks that a PurchaseController reports to, plus getBillingHelper, which supplies the
 * BillingManager the controller calls for every operation.
 */
package e.b.a.purchase

import app.billing.BillingManager
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

interface PurchaseListener {

    fun onPurchaseResult(result: Int, purchases: List<Purchase>)

    fun onSkuDetails(skuList: List<SkuDetails>)

    fun getBillingHelper(): BillingManager

    fun onOwnedSkus(skuList: List<String>)
}
