package com.zaldelia.google.purchase

import com.android.billingclient.api.SkuDetails
import com.zaldelia.google.billing.BillingManager

interface PurchaseListener {
    /**
     * Supply BillingManager to purchase flow.
     */
    fun getBillingManager(): BillingManager

    /**
     * Callback when skus have been loaded.
     */
    fun onSkuDetailsLoaded(skuDetails: List<SkuDetails>)

    /**
     * Callback when purchase sku succeed.
     */
    fun onPurchased(sku: String)
}
