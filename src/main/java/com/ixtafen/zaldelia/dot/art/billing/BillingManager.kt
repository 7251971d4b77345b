/*
 * Builds one app-wide PurchaseManager on first access and wraps the base billing manager with
 * purchase verification. Every result from the base purchase listener goes to VerifyPurchaseUtil,
 * which is set up with a maximum verify time of 10. An in-app purchase made through purchase()
 * reports to the caller first. After a success, each returned purchase is then consumed.
 */
package com.ixtafen.zaldelia.dot.art.billing

import android.app.Activity
import android.content.Context
import app.billing.BillingManager as BaseBillingManager
import com.android.billingclient.api.Purchase
import com.ixtafen.zaldelia.dot.art.MainApplication
import com.yifants.sdk.purchase.GooglePurchase
import com.yifants.sdk.purchase.VerifyPurchaseUtil

class BillingManager {

    class PurchaseManager(context: Context) : BaseBillingManager(context) {

        init {
            val util = VerifyPurchaseUtil.getInstance()
                .setMaxVerifyTime(10)
                .setOnVerifyPurchaseListener(object : VerifyPurchaseUtil.OnVerifyPurchaseListener {
                    override fun onVerifyFinish(purchase: GooglePurchase?) {

                    }

                    override fun onVerifyError(code: Int, purchase: GooglePurchase?) {

                    }
                })
                .build(context)
            // Every purchase update from the base class goes to the verifier built above, with the
            // middle callback argument dropped.
            setPurchaseListener { responseCode, _, purchases ->
                util.verifyPurchase(responseCode, purchases)
            }
        }

        fun purchase(activity: Activity, skuId: String, purchaseResult: (isSuc: Boolean, purchases: List<Purchase>) -> Unit) {
            // The caller's callback runs before consumption starts. A null purchase list reaches
            // it as an empty list. The callbacks given to consumePurchase ignore their results.
            purchaseInApp(activity, skuId) { isSuc, msg, purchases ->
                purchaseResult(isSuc, purchases.orEmpty())
                if (isSuc) {
                    purchases.orEmpty().forEach { purchase ->
                        consumePurchase(purchase, { _: Boolean, _: Int -> }, { sku: List<String>, msg: String, _: Boolean -> })
                    }
                }
            }
        }

        /**
         * Product ids handed to the base class: two subscription ids, plus one in-app id below.
         */
        override fun provideSubIds(): List<String> = mutableListOf("weekly", "monthly")

        override fun provideInAppIds(): List<String> = mutableListOf("noads")
    }


    companion object {

        /**
         * Lazy creation builds the manager and its verifier on the first read of instance.
         * MainApplication must be able to supply its context by then.
         */
        private val manager by lazy {
            PurchaseManager(MainApplication.getAppContext())
        }

        val instance: PurchaseManager
            get() = manager
    }
}
