/*
 * Gives subscription activities a billing flow built on the BillingHelper from getBilling.
 * Purchases are restored once the activity is ready, new purchases start on demand, and the helper
 * is released in onDestroy. Each request checks the connection first; when disconnected it
 * connects with a listener that holds this activity and, for purchases, the sku. Results come back
 * through the static companion functions, which let listeners reach private members;
 * handlePurchases hands only one sku to onSkuPurchased.
 */
package com.zaldelia.lib.ixtafen.ui

import android.content.Context
import android.os.Bundle
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.zaldelia.google.billing.BillingHelper

abstract class EWBaseSubActivity : EWBaseActivity() {

    companion object {

        @JvmStatic
        fun getContextOf(activity: EWBaseSubActivity): Context {
            return activity.mContext
        }

        @JvmStatic
        fun restorePurchasesFrom(activity: EWBaseSubActivity) {
            activity.restorePurchases()
        }

        @JvmStatic
        fun onPurchasesStatic(activity: EWBaseSubActivity, list: List<Purchase>) {
            activity.handlePurchases(list)
        }

    }

    private fun restorePurchases() {
        if (getBilling().isConnected) {
            getBilling().queryPurchases(RestoreListener(this))
        } else {
            getBilling().connect(ConnectListener(this))
        }
    }

    open fun purchaseSku(skuId: String) {
        if (getBilling().isConnected) {
            getBilling().purchase(this, skuId, PurchaseListener(this))
        } else {
            getBilling().connect(ConnectThenPurchaseListener(this, skuId))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        getBilling().release()
    }

    override fun onActivityReady(savedInstanceState: Bundle?) {
        restorePurchases()
    }

    private fun handlePurchases(list: List<Purchase>) {
        // Only the first purchase's sku is reported, and an empty list passes an empty sku.
        val sku = if (list.isNotEmpty()) list[0].sku else ""
        onSkuPurchased(sku)
    }

    abstract fun onSkuPurchased(sku: String)

    abstract fun onSkuDetailsLoaded(list: List<SkuDetails>)

    abstract fun getBilling(): BillingHelper

    override fun initActivity(savedInstanceState: Bundle?) {
        super.initActivity(savedInstanceState)
    }
}
