/*
 * Shows a daily sign-in reward dialog with the rewards from ResourceConfig in a three-column grid,
 * where the last item fills a whole row. A tap on the eligible day's item or on the get button
 * checks the sign-in count and last sign-in time stored in SPConfig, then calls trySignIn.
 * Subscribers go straight to signIn; other users first watch a rewarded video or interstitial,
 * through a listener installed on AdManager2. signIn grants the rewards, updates the stored count
 * and time, opens a SignTipDialog and dismisses. The content fades in once it has a size, and
 * dismissal waits for a fade-out to finish.
 */
package com.ixtafen.zaldelia.dot.art.ui.dialog

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ew.sdk.ads.model.AdBase
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.config.ResourceConfig
import com.ixtafen.zaldelia.dot.art.config2.SPConfig
import com.ixtafen.zaldelia.dot.art.dotgame.RewardGranter
import com.ixtafen.zaldelia.dot.art.model.SignInResBean
import com.ixtafen.zaldelia.dot.art.ui.adapter.SignInAdapter
import com.ixtafen.zaldelia.dot.art.util.AppUtils
import com.ixtafen.zaldelia.dot.art.util.CalendarHelper
import com.ixtafen.zaldelia.dot.art.util.SoundManager
import com.zaldelia.lib.ixtafen.ads.AdListenerStub
import com.zaldelia.lib.ixtafen.ads2.AdManager2
import com.zaldelia.lib.ixtafen.ads2.EventTracker
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.lib.ui.imp.OnItemActionListener
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.animation.AnimationCallbacks

class SignInDialog(context: Context) : BaseDialog(context, R.layout.dialog_sign_in),
    OnItemActionListener<SignInResBean> {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SignInAdapter
    /**
     * Loaded once in initView and shared with the adapter, so a list index equals an adapter
     * position; signIn indexes it by that position.
     */
    private lateinit var data:  List<SignInResBean>
    private val rewardGranter = RewardGranter()

    private val mLLContent: View by lazy { findViewById<View>(R.id.rl_root) }

    override fun onFooterClick(position: Int) {
        super<OnItemActionListener>.onFooterClick(position)
    }

    override fun onItemLongClick(obj: SignInResBean, position: Int) {
        super<OnItemActionListener>.onItemLongClick(obj, position)
    }

    /**
     * initListener reads recyclerView and adapter, so this must already have run, or the lateinit
     * access throws.
     */
    override fun initView() {
        super.initView()
        recyclerView = findViewById(R.id.rv)
        data = ResourceConfig.getSignInRewards()
        adapter = SignInAdapter(mContext, data, this)
    }

    override fun initListener() {
        super.initListener()
        val container = findViewById<View>(R.id.rl_content)

        // Width is 292 dp and the minimum height keeps a 292:488 ratio, both multiplied by
        // AppUtils.getScale() on tablets. If dpToPx(292) gives 876 px, the minimum height is 876 *
        // 488 / 292 = 1464 px.
        var dp292 = ScreenUtils.dpToPx(292f)
        if (ScreenUtils.isTablet()) {
            val scale = AppUtils.getScale()
            dp292 *= scale
        }
        val layoutParams = container.layoutParams
        val width = dp292.toInt()
        layoutParams.width = width
        val minHeight = (dp292 * 488 / 292).toInt()
        container.minimumHeight = minHeight
        container.layoutParams = layoutParams

        // The inner container is inset by this margin on every side. With 18 px it becomes 876 -
        // 36 = 840 px wide and at least 1464 - 36 = 1428 px tall.
        val dp6 = ScreenUtils.dpToPx(if (ScreenUtils.isTablet()) 6f * AppUtils.getScale() else 6f).toInt()

        val innerContainer = findViewById<View>(R.id.rl_inside_content)
        val innerLayoutParams = innerContainer.layoutParams
        innerLayoutParams.width = width - dp6 * 2
        innerContainer.minimumHeight = minHeight - dp6 * 2
        innerContainer.layoutParams = innerLayoutParams


        recyclerView.adapter = adapter
        val spacingDp = ScreenUtils.dpToPx(9f)
        val itemDecoration = SpacingDecoration(spacingDp)
        recyclerView.addItemDecoration(itemDecoration)

        val layoutManager = GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false)
        // The last adapter item takes all three spans and every other item takes one. Seven items
        // lay out as rows of 3, 3, then one full-width cell.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == adapter.itemCount - 1) 3 else 1
            }
        }
        recyclerView.layoutManager = layoutManager
    }

    override fun onItemClick(obj: SignInResBean, position: Int) {
        super<OnItemActionListener>.onItemClick(obj, position)
        SoundManager.startSoundIfEnabled()
        val lastSignInTime = SPConfig.GET_LAST_SIGN_IN_TIME.getValue()
        val maxCount = SPConfig.GET_SIGN_IN_COUNT.getValue()
        // Only the item whose dayOfWeek equals count % 7 + 1 is eligible, and only when
        // getDateRelation returns 2. A count of 9 gives 9 % 7 = 2, so only the item with dayOfWeek
        // 3 reacts.
        val dayOfWeek = maxCount % 7
        if (obj.dayOfWeek == dayOfWeek + 1 && CalendarHelper.getDateRelation(lastSignInTime) == 2) {
            trySignIn(position)
        }
    }

    /**
     * Both stored values written here feed the next eligibility check: the count picks the day and
     * the timestamp goes to getDateRelation.
     */
    private fun recordSignIn(position: Int) {
        val signInCount: Int = SPConfig.GET_SIGN_IN_COUNT.getValue()
        SPConfig.GET_SIGN_IN_COUNT.setValue(signInCount + 1)
        SPConfig.GET_LAST_SIGN_IN_TIME.setValue(System.currentTimeMillis())

        adapter.refreshItem(recyclerView, position)
    }

    private fun updateGetButton(canGet: Boolean){
        val tvGet = findViewById<AppCompatTextView>(R.id.tv_get)
        tvGet.text = mContext.getString(if (canGet) R.string.dot_sign_get else R.string.dot_sign_give)
        val ivGet = findViewById<View>(R.id.iv_get)
        ivGet.visibility = if (canGet) View.VISIBLE else View.GONE
        val btn = findViewById<View>(R.id.ll_get)
        btn.setBackgroundResource(if (canGet) R.drawable.btn_color_pop else R.drawable.btn_colorless_pop)
    }

    override fun afterInit() {
        super.afterInit()

        ScaleTouchHelper.applyTouchScale(findViewById<View>(R.id.iv_close), 0.93f)
        ScaleTouchHelper.applyTouchScale(findViewById<View>(R.id.ll_get), 0.98f)

        bindClicks(R.id.iv_close, R.id.ll_get, R.id.rl_root, R.id.rl_content)

        // A just-shown dialog may not be laid out yet, so the fade-in waits here until the content
        // view has a non-zero size.
        window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                if (mLLContent.width > 0 && mLLContent.height > 0) {
                    animateAlpha(true){

                    }
                    // 取消监听，避免重复触发
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    override fun onViewClicked(v: View?) {
        super.onViewClicked(v)
        when (v?.id) {
            // rl_content is bound too but matches no branch, so a tap on it does nothing here.
            R.id.rl_root, R.id.iv_close -> {
                dismiss()
            }
            R.id.ll_get -> {
                SoundManager.startSoundIfEnabled()
                val lastSignInTime = SPConfig.GET_LAST_SIGN_IN_TIME.getValue()
                val maxCount = SPConfig.GET_SIGN_IN_COUNT.getValue()
                if(CalendarHelper.getDateRelation(lastSignInTime) == 2){
                    // The get button derives the position from the stored count instead of a
                    // tapped item. A count of 9 signs in position 2.
                    trySignIn(maxCount % 7)
                }
            }
        }
    }

    /**
     * The last adapter item grants the first three entries of data together; any other position
     * grants only its own entry. recordSignIn runs before showRewardPopup, so the popup reads the
     * already incremented count.
     */
    private fun signIn(position: Int) {
        val bean = mutableListOf<SignInResBean>()
        if (position == adapter.itemCount - 1) {
            grantRewards(*data.subList(0, 3).toTypedArray())
            bean.addAll(data.subList(0, 3))
        } else {
            grantRewards(data[position])
            bean.add(data[position])
        }
        recordSignIn(position)
        updateGetButton(false)

        showRewardPopup(bean)
        dismiss()
    }

    /**
     * Without a subscription, a video ad is preferred, then an interstitial. With neither, the
     * sign-in happens only when the network is available; otherwise nothing happens. The listener
     * is set before the ad is shown, so its callbacks reach this dialog.
     */
    private fun trySignIn(position: Int){
        if (IxtaFenConfig.IS_SUBSCRIBE.getValue()) {
            signIn(position)
        } else {
            if (AdManager2.hasVideo()) {
                showRewardAd(false, position)
                AdManager2.showVideo()
            }else if (AdManager2.hasInterstitial()) {
                showRewardAd(true, position)
                AdManager2.showInterstitial()
            } else {
                if(AppUtils.isNetworkAvailable(mContext)){
                    signIn(position)
                }
            }
        }
    }

    /**
     * A video grants in onRewarded and an interstitial grants in onAdClosed. Each path ignores the
     * other callback. The two nested posts run signIn later on the main thread, not inside the ad
     * callback. The interstitial path does not clear the listener here; signIn calls dismiss, and
     * dismiss clears it.
     */
    private fun showRewardAd(showInterstitial: Boolean, position: Int) {
        val listener = object : AdListenerStub() {
            override fun onRewarded(base: AdBase?) {
                super.onRewarded(base)
                AdManager2.setAdListener(null)
                if (!showInterstitial) {
                    EventTracker.trackAdjustEvent("dny4bz")
                    EventTracker.trackAdjustEvent("fuk23e")
                    recyclerView.post {
                        window?.decorView?.post {
                            AdManager2.recordInterstitialShown()
                            signIn(position)
                        }
                    }
                }
            }

            override fun onAdClosed(base: AdBase?) {
                super.onAdClosed(base)
                if (showInterstitial) {
                    EventTracker.trackAdjustEvent("mpwk8h")
                    recyclerView.post {
                        window?.decorView?.post {
                            AdManager2.recordInterstitialShown()
                            signIn(position)
                        }
                    }
                }
            }
        }
        AdManager2.setAdListener(listener)
    }

    /**
     * Type 0 adds coins, type 2 adds hints and type 4 adds bonus, each by giveCount. Entries of
     * any other type grant nothing.
     */
    private fun grantRewards(vararg beans: SignInResBean) {
        for (bean in beans) {
            if (bean.type ==  0) {
                rewardGranter.grantCoins(bean.giveCount)
            } else if (bean.type ==  2) {
                rewardGranter.grantHints(bean.giveCount)
            } else if (bean.type == 4) {
                rewardGranter.grantBonus(bean.giveCount)
            }
        }
    }

    /**
     * A single reward picks its animation by type: type 0 uses set 1, type 2 uses set 2, and any
     * other type keeps set 3. Any other size reads entries 0, 1 and 2, which holds for the
     * three-entry list that signIn builds.
     */
    private fun showRewardPopup(data: List<SignInResBean>) {
        val maxCount = SPConfig.GET_SIGN_IN_COUNT.getValue()
        if (data.size == 1) {
            val bean = data[0]

            var assetName = "anim/ic_prop_3.json"
            var imagesFolder = "anim/images_3/"
            when (bean.type) {
                0 -> {
                    assetName = "anim/ic_prop_1.json"
                    imagesFolder = "anim/images_1/"
                }
                2 -> {
                    assetName = "anim/ic_prop_2.json"
                    imagesFolder = "anim/images_2/"
                }
            }

            showSinglePopup(maxCount, assetName, imagesFolder, bean.giveCount)
        } else {
            showMultiPopup(maxCount, R.drawable.ic_prop_4_pop_2,
                data[0].giveCount, data[1].giveCount, data[2].giveCount)
        }

    }

    private fun showSinglePopup(signInCount: Int, assetName: String, imagesFolder: String, count: Int) {
        SignTipDialog(mContext).showSignTip(signInCount, assetName, imagesFolder, count)
    }

    private fun showMultiPopup(
        signInCount: Int, resId: Int,
        coin: Int, bonus: Int, hint: Int
    ) {
        SignTipDialog(mContext).showPropReward(signInCount, resId, coin, bonus, hint)
    }

    /**
     * The fade lasts 300 ms. onEnd runs only when the animation actually ends, which lets dismiss
     * delay the real dismissal until the fade-out completes.
     */
    private fun animateAlpha(show: Boolean, onEnd: () -> Unit) {
        val alphaAnimation = AlphaAnimation(if(show) 0f else 1f, if(show) 1f else 0.0f).apply {
            duration = 300
            setAnimationListener(object : AnimationCallbacks{
                override fun onAnimationEnd(animation: Animation) {
                    super.onAnimationEnd(animation)
                    onEnd()
                }
            })
        }
        // A fade-out always starts and replaces any running animation. A fade-in starts nothing
        // while another animation is still running, and its onEnd never runs.
        if(!show || (mLLContent.animation == null || mLLContent.animation.hasEnded())){
            mLLContent.visibility = View.VISIBLE
            mLLContent.startAnimation(alphaAnimation)
        }
    }

    /**
     * The content is hidden first and fades in at once only if it already has a size; otherwise
     * the layout listener from afterInit fades it in. When getDateRelation returns 2, subscribers
     * only lose the icon and other users get the active button. Any other result shows the
     * inactive button.
     */
    override fun show() {
        super.show()
        mLLContent.visibility = View.INVISIBLE
        if(mLLContent.width > 0 && mLLContent.height > 0) {
            animateAlpha(true){

            }
        }

        val lastSignInTime = SPConfig.GET_LAST_SIGN_IN_TIME.getValue()
        if(CalendarHelper.getDateRelation(lastSignInTime) == 2){
            if (IxtaFenConfig.IS_SUBSCRIBE.getValue()) {
                val ivGet = findViewById<View>(R.id.iv_get)
                ivGet.visibility = View.GONE
            } else {
                updateGetButton(true)
            }
        }else{
            updateGetButton(false)
        }
    }

    /**
     * The ad listener is cleared first, so a late ad callback cannot run signIn after the dialog
     * closes. super.dismiss waits for the fade-out.
     */
    override fun dismiss() {
        AdManager2.setAdListener(null)
        animateAlpha(false){
            super.dismiss()
        }
    }

    /**
     * Every cell except the last gives up 12 dp across its sides, so the three columns keep equal
     * widths. At 3 px per dp, 36 dp is 108 px: the left column gets 36 px on its right, the middle
     * column 18 px on each side, and the right column 36 px on its left. The bottom offset is
     * added below each of these cells, and the full-width last item gets no offsets.
     */
    inner class SpacingDecoration(private val bottomSpacing: Float) :
        RecyclerView.ItemDecoration() {
        private val sideSpacing = ScreenUtils.dpToPx(36f)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildLayoutPosition(view)
            if (position < adapter.itemCount - 1) {
                // The column comes from position % 3, which matches the grid because every item
                // before the last takes exactly one span.
                when ((position % 3)) {
                    0 -> {
                        outRect.right = sideSpacing.toInt() / 3
                    }

                    2 -> {
                        outRect.left = sideSpacing.toInt() / 3
                    }

                    else -> {
                        outRect.right = sideSpacing.toInt() / 6
                        outRect.left = sideSpacing.toInt() / 6
                    }
                }
                outRect.bottom = bottomSpacing.toInt()
            }
        }
    }

    companion object
}
