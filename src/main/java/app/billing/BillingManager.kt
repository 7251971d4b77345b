/*
 * Wraps the Play Billing client for connecting, querying products, purchases and purchase history,
 * launching purchases, and consuming or acknowledging purchases. Subclasses supply the in-app and
 * subscription product ids that SKU queries use. Most calls first store their callback in a shared
 * registry under the pending key, or the per-instance session id when no key is set. When the
 * client is not ready they report failure at once; otherwise the client's answer is posted to the
 * main thread and passed to the registry. connect must succeed before any other call can reach the
 * client, and purchase results come back through PurchasesUpdatedHandler after launchPurchase
 * starts a flow.
 */
package app.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import e.b.a.callbacks.PurchaseCallbackRegistry
import app.billing.core.util.forEachUntilTrue
import java.util.UUID

abstract class BillingManager(private val mContext: Context) {


    /**
     * Random per instance, so callbacks registered without a pending key are grouped under a key
     * unique to this manager.
     */
    private val sessionId = UUID.randomUUID().toString()
    private var billingClient: BillingClient?= null
    /**
     * Filled on the first INAPP SKU query and then kept, so the subclass's ids must be ready by
     * then and later changes are not seen.
     */
    private val mInAppIdList:List<String> by lazy {
        provideInAppIds()
    }
    private val mSubIdList:List<String> by lazy {
        provideSubIds()
    }


  /**
   * Passed to every client built by connect, so all purchase updates go through this one handler.
   */
  private   val purchasesListener:PurchasesUpdatedHandler =  PurchasesUpdatedHandler()

    private val callbacks = PurchaseCallbackRegistry()
    /**
     * Optional single listener set by setPurchaseListener; it gets the raw response code, unlike
     * the registry callbacks, which get only a success flag.
     */
    private  var purchaseListener:((Int,String, List<Purchase>?)->Unit) ?= null
    /**
     * Client callbacks can arrive off the main thread, so results are posted here before any
     * callback runs.
     */
    private val mainHandler = android.os.Handler(android.os.Looper.getMainLooper())


    private var connected  = false// 은 BillingClient 연결 상태


    /** 콜백을 등록할 때 쓰는 키. 비어 있으면 sessionId 를 사용한다. */
    private var pendingKey:String =""

    /**
     * Clears the pending key only if it is the one being removed, so a newer key set by someone
     * else survives; callbacks under the key are removed either way.
     */
    fun removePendingKey(key:String){
        if (key==pendingKey){
            pendingKey = ""
        }
        callbacks.removeCallbacks(key)
    }


    /**
     * The callback is registered before the state check, so it is notified on both the
     * early-return path and the async path.
     */
    fun connect(
        connectResult :(result:Boolean, message:String  ) ->Unit
    ){
        callbacks.addConsumeCallback(if (pendingKey.isEmpty()) sessionId else pendingKey, connectResult)

        // Already connected: success is reported synchronously on the caller's thread and no new
        // client is built.
        if(connected && billingClient != null){
            callbacks.notifyConsume(
                true,
                msg = "BillingClient is connecting!!"
            )
            return
        }

        billingClient = createBillingClient(mContext, purchasesListener)


        billingClient?.startConnection(
            object : BillingClientStateListener{

                // State is cleared right away so isReady and the other calls fail fast; on the
                // main thread the waiting callbacks are told of the failure before the registry is
                // emptied.
                override fun onBillingServiceDisconnected() {
                    connected  = false
                    billingClient = null
                    mainHandler.post {
                        callbacks.notifyConsume(false, "onBillingServiceDisconnected")
                        callbacks.clearAll()
                    }
                }
                override fun onBillingSetupFinished(billingResult: BillingResult) {

                    // Set before posting, so connected is already true when the connect callback
                    // runs.
                    connected = billingResult.isSuccessful()
                    mainHandler.post {
                        callbacks.notifyConsume(connected, billingResult.formatResult())
                    }
                }
            }
        )
    }

    /**
     * Registry is cleared first so no pending callback fires after disconnect; endConnection runs
     * only when there is a client or connection to end.
     */
    fun disconnect() {
        callbacks.clearAll()
        if (connected || billingClient != null) {
            billingClient?.endConnection()
            billingClient = null
            connected = false
        }
    }

    /**
     * Open so a subclass can supply its own client; pending purchases are enabled on the built
     * client.
     */
    protected open fun createBillingClient(
        context: android.content.Context,
        listener: com.android.billingclient.api.PurchasesUpdatedListener
    ): BillingClient = BillingClient.newBuilder(context)
        .setListener(listener)
        .enablePendingPurchases()
        .build()

    /**
     * Reports through the registry under both the SKU type and the key, so INAPP and SUBS results
     * are notified separately.
     */
    fun querySkuDetails(skuType:  String, queryResult :(result:Boolean, message :String,list:List<SkuDetails> ) ->Unit) {
        callbacks.addSkuDetailsCallback(skuType, if (pendingKey.isEmpty()) sessionId else pendingKey, queryResult)

        if (!connected || billingClient == null) {
            callbacks.notifySkuDetails(skuType, false, notConnectedMessage(), mutableListOf())
            return
        }

        val skuIds = mutableListOf<String>()
        // Any type other than INAPP or SUBS leaves the id list empty, and the query is still sent
        // with no ids.
        when(skuType){
            BillingClient.SkuType.INAPP ->{skuIds.addAll(mInAppIdList)}
            BillingClient.SkuType.SUBS ->{skuIds.addAll(mSubIdList)}
        }
        billingClient?.querySkuDetailsAsync(
            SkuDetailsParams.newBuilder().setSkusList(skuIds)
                .setType(skuType).build(),
            object : SkuDetailsResponseListener{
                override fun onSkuDetailsResponse(billingResult: BillingResult, skuList: MutableList<SkuDetails>?) {
                    mainHandler.post {
                        // A null list from the client becomes an empty list, so callbacks always
                        // receive a list.
                        val safeList = skuList?.toMutableList() ?: mutableListOf()
                        callbacks.notifySkuDetails(
                            skuType,
                            billingResult.isSuccessful(),
                            billingResult.formatResult(),
                            safeList
                        )

                    }
                }
            })
    }

    /**
     * Same flow as querySkuDetails, but the registry callback is not keyed by SKU type, so INAPP
     * and SUBS results share one slot.
     */
    fun queryPurchases(skuType:  String, queryResult :(result:Boolean, message:String, List<Purchase>)  ->Unit) {

        callbacks.addPurchaseUpdateCallback(
            if (pendingKey.isEmpty()) sessionId else pendingKey,
            queryResult
        )

        if (!connected || billingClient == null) {
            callbacks.notifyPurchaseUpdate(false, notConnectedMessage(), mutableListOf())
            return
        }

        billingClient?.queryPurchasesAsync(skuType) { purchaseResult, listPurchases ->
            mainHandler.post {
                callbacks.notifyPurchaseUpdate(
                    purchaseResult.isSuccessful(),
                    purchaseResult.formatResult(),
                    listPurchases.toMutableList()
                )
            }
        }
    }

    /**
     * Unlike the query methods, this bypasses the registry and calls the given callbacks directly,
     * so each call gets its own result.
     */
    fun consumePurchase(
        purchase: Purchase, stateChange:((Boolean, Int)->Unit)?,
        consumeResult : ((List<String>, String,Boolean)->Unit)?
    ){

        if (!connected || billingClient == null) {
            consumeResult?.invoke(purchase.skus, notConnectedMessage(), false)
            return
        }

        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()


        // Only PURCHASED purchases are consumed; any other state, such as pending, reports false
        // with a description of the purchase instead of calling the client.
        if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED){
            // stateChange runs on the caller's thread before the consume request; only the consume
            // result is posted to the main thread.
            stateChange?.invoke(true, purchase.purchaseState)
            //결제완료
            billingClient?.consumeAsync(consumeParams){  responseCode, token ->
                mainHandler.post {
                    consumeResult?.invoke(purchase.skus,responseCode.formatResult(),responseCode.isSuccessful())
                }
            }

        }else{
            //대기중
            stateChange?.invoke(false, purchase.purchaseState)
            consumeResult?.invoke(purchase.skus,purchase.describePurchase(),false)
        }
    }
    /**
     * Both checks are needed: connected may be true only after setup, and the client is nulled on
     * disconnect.
     */
    fun isReady(): Boolean = connected && billingClient != null


    abstract fun provideInAppIds(): List<String>
    abstract fun provideSubIds(): List<String>




    /**
     * Inner so it can reach the registry, the main handler and purchaseListener; it delivers the
     * outcome of flows started by launchPurchase.
     */
    inner class PurchasesUpdatedHandler : PurchasesUpdatedListener{
        override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
            // 구매가 이뤄졌을 때 호출되는 곳
            mainHandler.post {
                val safeList = list?.toMutableList() ?: mutableListOf()
                // The registry is notified first, then the global listener, both on the main
                // thread with the same list.
                callbacks.notifyPurchaseResult(
                    billingResult.isSuccessful(),
                    billingResult.formatResult(),
                    safeList
                )
                purchaseListener?.invoke(
                    billingResult.responseCode,
                    billingResult.formatResult(),
                    safeList
                )
            }
        }
    }

    fun queryInAppPurchases(queryResult: (Boolean,String, List<Purchase>) -> Unit){
        queryPurchases(BillingClient.SkuType.INAPP, queryResult)
    }

    fun querySubsPurchases(queryResult: (Boolean,String,List<Purchase>) -> Unit){
        queryPurchases(BillingClient.SkuType.SUBS, queryResult)
    }

    fun purchaseInApp(activity: Activity, skuId:String,  purchaseResult: (Boolean,String,List<Purchase>?) -> Unit){
        launchPurchase(activity, BillingClient.SkuType.INAPP, skuId, purchaseResult)
    }

    fun purchaseSubscription(activity: Activity, skuId: String, purchaseResult: (Boolean,String,List<Purchase>?) -> Unit){
        launchPurchase(activity, BillingClient.SkuType.SUBS, skuId, purchaseResult)
    }

    fun queryInAppSkus(queryResult: (Boolean,String,List<SkuDetails>?) -> Unit){
        querySkuDetails(BillingClient.SkuType.INAPP, queryResult)
    }

    fun querySubsSkus(queryResult: (Boolean,String,List<SkuDetails>?) -> Unit){
        querySkuDetails(BillingClient.SkuType.SUBS, queryResult)
    }

    /**
     * Shared failure message for every call made while the client is missing or not connected.
     */
    private fun  notConnectedMessage() =
        " isServiceConnected is false  or  mBillingClient is null !!"

    /**
     * Like consumePurchase, results go straight to the given callbacks, keyed by purchase token
     * instead of SKUs.
     */
    fun acknowledgePurchase(
        purchase: Purchase,
        stateChange: ((Boolean, Int) -> Unit)?,
        ackResult: ((String, String, Boolean) -> Unit)?
    ){
        if (!connected || billingClient == null) {
            ackResult?.invoke(purchase.purchaseToken, notConnectedMessage(), false)
            return
        }
        // An already acknowledged PURCHASED purchase also falls to the else branch, reporting
        // false with its state, acknowledged flag and auto-renew flag.
        if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged.not()){
            stateChange?.invoke(true, purchase.purchaseState)
            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            billingClient?.acknowledgePurchase(acknowledgePurchaseParams,
                object : AcknowledgePurchaseResponseListener{
                    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                        mainHandler.post {
                            ackResult?.invoke(
                                purchase.purchaseToken,
                                billingResult.formatResult(),
                                billingResult.isSuccessful()
                            )
                        }
                    }
                })
        }else{
            //대기중
            stateChange?.invoke(false, purchase.purchaseState)
            ackResult?.invoke(
                purchase.purchaseToken,
                purchase.describePurchase(),
                false
            )
        }
    }


    fun queryInAppPurchaseHistory(queryResult: (Boolean,String,List<PurchaseHistoryRecord>?) -> Unit) {
        queryPurchaseHistory(BillingClient.SkuType.INAPP, queryResult)
    }

    fun querySubsPurchaseHistory(queryResult: (Boolean,String,List<PurchaseHistoryRecord>?) -> Unit) {
        queryPurchaseHistory(BillingClient.SkuType.SUBS, queryResult)
    }

    fun queryPurchaseHistory(skuType: String,queryResult: (Boolean,String,List<PurchaseHistoryRecord>?) -> Unit) {
        // 콜백을 레지스트리에 적재해 두고 BillingClient 준비 여부와 관계없이 반드시 한 번은 호출한다.
        callbacks.addHistoryCallback(
            if (pendingKey.isEmpty()) sessionId else pendingKey,
            queryResult
        )

        if (!connected || billingClient == null) {
            callbacks.notifyHistory(false, notConnectedMessage(), mutableListOf())
            return
        }

        billingClient?.queryPurchaseHistoryAsync(skuType){ billingResult, purchaseHistoryRecordList ->
            mainHandler.post {
                val safeList = purchaseHistoryRecordList?.toMutableList() ?: mutableListOf()
                callbacks.notifyHistory(
                    billingResult.isSuccessful(),
                    billingResult.formatResult(),
                    safeList
                )
            }
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setPurchaseListener(listener: ((Int,String, List<Purchase>?)->Unit)){
        purchaseListener = listener
    }

    /**
     * Returns this so a key can be set and a call chained, e.g.
     * setPendingKey("screenA").queryInAppSkus { ... } registers under that key.
     */
    fun setPendingKey(key:String):BillingManager{
        this.pendingKey = key
        return this
    }

    private fun Purchase.describePurchase(): String =
        "purchaseState : ${this.purchaseState}  , isAcknowledged : ${this.isAcknowledged} , isAutoRenewing : ${this.isAutoRenewing}"

    private fun BillingResult.formatResult(): String =
        "BillingResponseCode : ${this.responseCode}  , debugMessage : ${this.debugMessage}"

    /**
     * Only OK counts as success; every other code, including user cancellation, is reported as
     * failure.
     */
    private  fun BillingResult.isSuccessful(): Boolean = this.responseCode == BillingClient.BillingResponseCode.OK




    /**
     * Sets rather than adds the purchase callback, so a later launch under the same key replaces
     * the earlier one; the final result arrives in PurchasesUpdatedHandler.
     */
    fun launchPurchase(
        activity: Activity,
        skuType: String,
        skuId:String,
        purchaseResult: (Boolean,String, List<Purchase>?) -> Unit
    ){
        callbacks.setPurchaseCallback(
            if (pendingKey.isEmpty()) sessionId else pendingKey,
            purchaseResult
        )

        if (!connected || billingClient == null) {
            callbacks.notifyPurchaseResult(false, notConnectedMessage(), mutableListOf())
            return
        }

        // Also registers a SKU details callback under the same key, because querySkuDetails always
        // does.
        querySkuDetails(skuType){isSuccessment , message, skuDetails->

            if(isSuccessment && !skuDetails.isNullOrEmpty()){
                var isCancel  = false
                // The lambda returns true once the matching entry has launched, e.g. for skuId x
                // and list [a, x], a returns false and x launches the flow and returns true.
                skuDetails.forEachUntilTrue{sku->
                    if(sku.sku == skuId){
                        isCancel = true
                        val billingResult =  launchBillingFlow(activity, sku)

                        // A non-OK launch is reported at once; an OK launch waits for
                        // onPurchasesUpdated to report the outcome.
                        if (billingResult.isSuccessful() .not()){
                            callbacks.notifyPurchaseResult(false, billingResult.formatResult(), mutableListOf())
                        }
                        isCancel
                    }else{
                        isCancel
                    }
                }

                // No entry matched the requested id, so the flow was never started.
                if(isCancel.not()){
                    callbacks.notifyPurchaseResult(false, "no exist sku id !!!!", mutableListOf())
                }
            }else{
                callbacks.notifyPurchaseResult(false, message, mutableListOf())
            }
        }
    }



    private fun  launchBillingFlow(activity: Activity, skuDetails: SkuDetails): BillingResult{
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        // Relies on the connection check in launchPurchase having passed before the SKU query.
        return billingClient!!.launchBillingFlow(activity, billingFlowParams)
    }



}
