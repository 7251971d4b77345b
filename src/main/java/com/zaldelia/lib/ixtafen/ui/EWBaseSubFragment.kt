/*
 * Gives subscription fragments the same billing flow as EWBaseSubActivity. initData queries
 * existing purchases, purchaseSku starts a purchase from the hosting activity, and onDetach
 * releases the helper. When billing is disconnected, each request first connects with a listener
 * that holds this fragment and, for purchases, the sku. Listener results return through the static
 * companion functions into handlePurchases, which reports only the first sku to onSkuPurchased.
 */
package com.zaldelia.lib.ixtafen.ui

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.zaldelia.google.billing.BillingHelper
import com.zaldelia.lib.ui.fragment.BaseV4CompatFragment

abstract class EWBaseSubFragment : BaseV4CompatFragment() {

    companion object {
        @JvmStatic
        fun onPurchasesUpdated(fragment: EWBaseSubFragment, list: List<Purchase>) {
            fragment.handlePurchases(list)
        }

        @JvmStatic
        fun queryBillingFor(fragment: EWBaseSubFragment) {
            fragment.queryBilling()
        }

    }

    private fun queryBilling() {
        if (getBilling().isConnected) {
            getBilling().queryPurchases(FragmentRestoreListener(this))
        } else {
            getBilling().connect(FragmentConnectListener(this))
        }
    }

    open fun purchaseSku(skuId: String) {
        if (getBilling().isConnected) {
            // The fragment must be attached, since the purchase is launched from its activity and
            // a null activity throws here.
            getBilling().purchase(activity!!, skuId, FragmentPurchaseListener(this))
        } else {
            getBilling().connect(FragmentConnectThenPurchaseListener(this, skuId))
        }
    }

    override fun onDetach() {
        super.onDetach()
        getBilling().release()
    }

    override fun initData() {
        queryBilling()
    }

    private fun handlePurchases(list: List<Purchase>) {
        val sku = if (list.isNotEmpty()) list[0].sku else ""
        onSkuPurchased(sku)
    }

    abstract fun onSkuPurchased(sku: String)

    abstract fun onSkuDetailsLoaded(list: List<SkuDetails>)

    abstract fun getBilling(): BillingHelper
}
