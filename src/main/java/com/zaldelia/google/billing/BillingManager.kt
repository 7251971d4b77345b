/*
 * Wraps a BillingClient behind callback-style methods for connecting, querying purchases, purchase
 * history and SKU details, launching purchases and consuming tokens. Each request first registers
 * its lambda in a PurchaseCallbackRegistry under the current account key. It then reports through
 * that registry: at once with false and an empty list when there is no live connection, or later
 * from the client's async listener. connect must succeed before the other calls do real work.
 * disconnect and a lost service connection drop the client and clear every registered callback,
 * and subclasses supply the product id lists.
 */
package com.zaldelia.google.billing

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.zaldelia.google.callback.PurchaseCallbackRegistry
import java.util.UUID

/**
 * Subclasses implement provideInAppIds and provideSubIds, and may override newBillingClient to
 * supply a different client.
 */
abstract class BillingManager(private val mContext: Context) {
    /**
     * Fixed for the lifetime of this instance, so callbacks registered without an account key all
     * share one registry key.
     */
    private val sessionId = UUID.randomUUID().toString()
    /**
     * Lazy so the abstract providers run on the first SKU lookup rather than in the base
     * constructor, where subclass state would not yet be initialised; the list is then cached, so
     * later changes in the provider are not seen.
     */
    private val mInAppIdList by lazy { provideInAppIds() }
    private val mSubIdList by lazy { provideSubIds() }
    private var billingClient: BillingClient? = null
    /**
     * Set only by the setup callback in connect and reset on disconnect or service loss; isReady
     * and every request check it together with billingClient.
     */
    private var connected = false
    private val updateListener = PurchaseUpdateListener()
    private val callbacks = PurchaseCallbackRegistry()
    private var accountKey = ""
    private var purchaseCallback: ((Int, List<Purchase>) -> Unit)? = null

    abstract fun provideInAppIds(): List<String>
    abstract fun provideSubIds(): List<String>

    /**
     * Returns this so it can be chained, e.g. manager.setAccountKey("a").connect { }.
     */
    fun setAccountKey(key: String) = apply { accountKey = key }

    /**
     * Clearing the key makes later requests register under sessionId again; callbacks stored under
     * the given key are removed either way.
     */
    fun removeKey(key: String) {
        if (key == accountKey) accountKey = ""
        callbacks.removeCallbacks(key)
    }

    protected open fun newBillingClient(
        context: Context,
        listener: PurchasesUpdatedListener,
    ): BillingClient = BillingClient.newBuilder(context).setListener(listener).build()

    fun isReady() = connected && billingClient != null

    fun queryPurchases(skuType: String, queryResult: (Boolean, List<Purchase>) -> Unit) {
        // An empty account key falls back to sessionId, e.g. with accountKey "" and sessionId "x"
        // the callback is stored under "x".
        val key = if (TextUtils.isEmpty(accountKey)) sessionId else accountKey
        callbacks.addInAppCallback(key, queryResult)
        if (!connected || billingClient == null) {
            callbacks.notifyInApp(false, mutableListOf())
            return
        }
        // Synchronous query, so the result is read in the same call, unlike the history and SKU
        // lookups.
        val result = billingClient!!.queryPurchases(skuType)
        // A null result and any non-OK code are both reported as failure with an empty list.
        if (result == null || result.responseCode != BillingClient.BillingResponse.OK) {
            callbacks.notifyInApp(false, mutableListOf())
        } else {
            val tmp = mutableListOf<Purchase>()
            // purchasesList may be null even on OK, which then reports success with no purchases.
            result.purchasesList?.let { tmp.addAll(it) }
            callbacks.notifyInApp(true, tmp)
        }
    }

    fun queryInAppPurchases(queryResult: (Boolean, List<Purchase>) -> Unit) {
        // Both wrappers go through queryPurchaseHistory, so both notify the registry's
        // subscription callbacks whatever the sku type.
        queryPurchaseHistory(BillingClient.SkuType.INAPP, queryResult)
    }

    fun querySubscriptionPurchases(queryResult: (Boolean, List<Purchase>) -> Unit) {
        queryPurchaseHistory(BillingClient.SkuType.SUBS, queryResult)
    }

    fun queryPurchaseHistory(skuType: String, queryResult: (Boolean, List<Purchase>) -> Unit) {
        val key = if (TextUtils.isEmpty(accountKey)) sessionId else accountKey
        callbacks.addSubscriptionCallback(key, queryResult)
        if (!connected || billingClient == null) {
            callbacks.notifySubscriptions(false, mutableListOf())
            return
        }
        billingClient!!.queryPurchaseHistoryAsync(skuType,
            object : PurchaseHistoryResponseListener {
                override fun onPurchaseHistoryResponse(
                    billingResult: Int,
                    purchases: List<Purchase>?,
                ) {
                    if (billingResult == BillingClient.BillingResponse.OK) {
                        val tmp = mutableListOf<Purchase>()
                        purchases?.let { tmp.addAll(it) }
                        callbacks.notifySubscriptions(true, tmp)
                    } else {
                        callbacks.notifySubscriptions(false, mutableListOf())
                    }
                }
            })
    }

    /**
     * Nothing is registered in the registry here; the callback is invoked directly, with false at
     * once when offline or with the client's outcome via ConsumeListenerAdapter.
     */
    fun consumePurchase(purchaseToken: String, callback: ((String, Boolean) -> Unit)?) {
        if (!connected || billingClient == null) {
            callback?.invoke(purchaseToken, false)
        } else {
            billingClient!!.consumeAsync(purchaseToken, ConsumeListenerAdapter(callback))
        }
    }

    fun launchPurchaseFlow(
        activity: Activity, skuType: String, skuId: String,
        purchaseResult: (Boolean, List<Purchase>) -> Unit,
    ) {
        val key = if (TextUtils.isEmpty(accountKey)) sessionId else accountKey
        callbacks.setPurchasesCallback(key, purchaseResult)
        if (!connected || billingClient == null) {
            callbacks.notifyPurchases(false, mutableListOf())
            return
        }
        // The SKU lookup also registers its lambda under the same key through querySkuDetails.
        querySkuDetails(skuType) { result, skuDetailsList ->
            //这里携带的purchaseResult会作为PurchaseUpdateListener的回调消息
            if (result && skuDetailsList.isNotEmpty()) {
                var match = false
                // Every entry whose sku equals skuId launches a flow; a flow's outcome arrives
                // later in PurchaseUpdateListener, not here.
                skuDetailsList.forEach {
                    if (it.sku == skuId) {
                        match = true
                        val flowParams =
                            BillingFlowParams.newBuilder().setSkuDetails(it).build()
                        billingClient!!.launchBillingFlow(activity, flowParams)
                    }
                }
                // E.g. asking for "gold" when the returned details hold only "silver" reports a
                // failed purchase at once.
                if (!match) {
                    callbacks.notifyPurchases(false, mutableListOf())
                }
            } else {
                callbacks.notifyPurchases(false, mutableListOf())
            }
        }
    }

    fun querySkuDetails(skuType: String, queryResult: (Boolean, List<SkuDetails>) -> Unit) {
        val key = if (TextUtils.isEmpty(accountKey)) sessionId else accountKey
        callbacks.addSkuDetailsCallback(key, queryResult)
        // BillingClient.SkuType.INAPP  BillingClient.SkuType.SUBS
        if (!connected || billingClient == null) {
            callbacks.notifySkuDetails(false, mutableListOf())
            return
        }
        val queryParams = SkuDetailsParams.newBuilder()
        val list = mutableListOf<String>()
        // Any other skuType leaves the list empty, so the query is sent with no SKUs.
        when (skuType) {
            BillingClient.SkuType.INAPP -> {
                list.addAll(this.mInAppIdList)
            }
            BillingClient.SkuType.SUBS -> {
                list.addAll(this.mSubIdList)
            }
        }
        queryParams.setSkusList(list).setType(skuType)
        billingClient!!.querySkuDetailsAsync(queryParams.build(),
            object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(
                    billingResult: Int,
                    skuDetailsList: MutableList<SkuDetails>?,
                ) {
                    // A non-OK response still forwards whatever details came back, flagged as
                    // failure.
                    val tmp = mutableListOf<SkuDetails>()
                    skuDetailsList?.let { tmp.addAll(it) }
                    callbacks.notifySkuDetails(
                        billingResult == BillingClient.BillingResponse.OK, tmp
                    )
                }
            })
    }

    fun querySubscriptionsActive(queryResult: (Boolean, List<Purchase>) -> Unit) {
        queryPurchases(BillingClient.SkuType.SUBS, queryResult)
    }

    fun queryInAppSkuDetails(queryResult: (Boolean, List<SkuDetails>) -> Unit) {
        querySkuDetails(BillingClient.SkuType.INAPP, queryResult)
    }

    fun querySubsSkuDetails(queryResult: (Boolean, List<SkuDetails>) -> Unit) {
        querySkuDetails(BillingClient.SkuType.SUBS, queryResult)
    }

    fun launchInAppPurchase(
        activity: Activity, skuId: String, purchaseResult: (Boolean, List<Purchase>) -> Unit,
    ) {
        launchPurchaseFlow(activity, BillingClient.SkuType.INAPP, skuId, purchaseResult)
    }

    fun launchSubscriptionPurchase(
        activity: Activity, skuId: String, purchaseResult: (Boolean, List<Purchase>) -> Unit,
    ) {
        launchPurchaseFlow(activity, BillingClient.SkuType.SUBS, skuId, purchaseResult)
    }

    fun connect(connectResult: (Boolean) -> Unit) {
        val key = if (TextUtils.isEmpty(accountKey)) sessionId else accountKey
        callbacks.addResultCallback(key, connectResult)
        // When already connected, only the callback is registered and nothing is notified from
        // this call.
        if (!connected || billingClient == null) {
            // A fresh client is built each time, wired to updateListener so purchase results reach
            // notifyPurchases.
            billingClient = newBillingClient(mContext, updateListener)
            billingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: Int) {
                    connected = billingResult == BillingClient.BillingResponse.OK
                    callbacks.notifyResult(connected)
                }

                // Dropping the client means the next connect builds a new one instead of reusing
                // this one; callbacks are told false before the registry is cleared.
                override fun onBillingServiceDisconnected() {
                    connected = false
                    billingClient = null
                    callbacks.notifyResult(false)
                    callbacks.clearAll()
                }
            })
        }
    }

    fun disconnect() {
        // Callbacks are cleared first, so nothing pending is notified after disconnect.
        callbacks.clearAll()
        if (connected || billingClient != null) {
            billingClient?.endConnection()
            billingClient = null
            connected = false
        }
    }

    /**
     * Inner so it can reach the registry; every purchase update, success or not, is forwarded with
     * a copied non-null list.
     */
    inner class PurchaseUpdateListener : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(billingResult: Int, purchases: MutableList<Purchase>?) {
            val tmp = mutableListOf<Purchase>()
            purchases?.let { tmp.addAll(it) }
            callbacks.notifyPurchases(
                billingResult == BillingClient.BillingResponse.OK,
                tmp
            )
            purchaseCallback?.invoke(billingResult, tmp)
        }
    }

    /**
     * Maps the consume response to a boolean; with a null callback the response is ignored.
     */
    private class ConsumeListenerAdapter(val callback: ((String, Boolean) -> Unit)?) :
        ConsumeResponseListener {
        override fun onConsumeResponse(billingResult: Int, purchaseToken: String) {
            callback?.invoke(
                purchaseToken,
                billingResult == BillingClient.BillingResponse.OK
            )
        }
    }
}
