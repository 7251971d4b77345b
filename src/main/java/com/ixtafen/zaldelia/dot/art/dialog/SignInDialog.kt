/*
 * Shows a daily sign-in dialog: a grid of reward items, a claim button, and fade-in and fade-out
 * animations on the root view. The sign-in count and the last sign-in time are stored in SPConfig,
 * and every claim decision reads them. Tapping the button or the current day's item passes a
 * day-difference check, then onSignInClick chooses the subscription, ad or network path.
 * claimReward then counts the rewards, records the sign-in, resets the button, opens a
 * SignTipDialog and dismisses. initViews must run before initData, because initData uses the
 * lateinit recyclerView and adapter.
 */
package com.ixtafen.zaldelia.dot.art.dialog

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.adapter.SignInAdapter
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.ixtafen.zaldelia.dot.art.model.SignInResBean
import com.ixtafen.zaldelia.dot.art.play.TipCounter
import com.ixtafen.zaldelia.dot.art.resource.ArtResourceProvider
import com.ixtafen.zaldelia.dot.art.util.DateComparator
import com.ixtafen.zaldelia.dot.art.util.DeviceUtils
import com.ixtafen.zaldelia.dot.art.util.SoundPlayer
import com.zaldelia.lib.ixtafen.ads.AdManager
import com.zaldelia.lib.ixtafen.ads.AnalyticsTracker
import com.zaldelia.lib.ixtafen.callback.AdEventListener
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.lib.ixtafen.model.AdInfo
import com.zaldelia.lib.ui.callback.ItemCallback
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.animation.AnimationCallbacks

/**
 * 签到对话框。<br/>
 * 展示 7 天签到列表，管理点击签到、广告和奖励动画。<br/>
 */
class SignInDialog(context: Context) : BaseDialog(context, R.layout.dialog_sign_in), ItemCallback<SignInResBean> {
    // region 数据与依赖
    /** 列表视图。 */
    private lateinit var recyclerView: RecyclerView
    /** 签到项适配器。 */
    private lateinit var signInAdapter: SignInAdapter
    /** 签到奖励列表。 */
    private lateinit var signInList: List<SignInResBean>
    /** 奖励收集器。 */
    private val rewardCollector = TipCounter()
    /** 根视图。 */
    private val rootView: View by lazy { findViewById(R.id.rl_root) }
    // endregion

    // region 生命周期
    /**
     * 初始化额外配置。<br/>
     * 配置点击缩放和事件绑定。<br/>
     */
    override fun initExtra() {
        super.initExtra()
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.iv_close), 0.93f)
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.ll_get), 0.98f)
        // Clicks on these views go to onViewClick. rl_root is the backdrop and dismisses the
        // dialog. rl_content is bound but gets no action, so a tap on the panel is handled by that
        // view and does not dismiss.
        bindClickListeners(R.id.iv_close, R.id.ll_get, R.id.rl_root, R.id.rl_content)
        
        // 等待布局完成再显示动画
        window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // The listener runs on each layout pass until the root has a non-zero size, then
                // fades in once and removes itself. show() tries the same fade directly, and
                // fadeRoot's guard stops a second fade-in from restarting one that is already
                // running.
                if (rootView.width > 0 && rootView.height > 0) {
                    fadeRoot(true) { }
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    /**
     * 初始化视图控件。<br/>
     * 创建适配器并读取签到奖励。<br/>
     */
    override fun initViews() {
        super.initViews()
        recyclerView = findViewById(R.id.rv)
        signInList = ArtResourceProvider.getSignInRewards()
        // The adapter keeps this same list instance, and claimReward indexes it by adapter
        // position, so both must stay in step.
        signInAdapter = SignInAdapter(mContext, signInList, this)
    }

    /**
     * 初始化数据。<br/>
     * 设置布局尺寸和列表间距。<br/>
     */
    override fun initData() {
        super.initData()
        
        val rlContent = findViewById<View>(R.id.rl_content)
        // 292dp is the base panel width. At density 3 it is 876px, before the large-screen scale
        // is applied.
        var standardWidth = ScreenUtils.dpToPx(292f)
        
        if (ScreenUtils.isLargeScreen()) {
            standardWidth *= DeviceUtils.tabletScale
        }
        
        val contentLayoutParams = rlContent.layoutParams
        contentLayoutParams.width = standardWidth.toInt()
        
        // The height keeps the 488:292 ratio, so 876px wide gives 876*488/292 = 1464px of minimum
        // height.
        val standardHeight = standardWidth * 488 / 292
        
        rlContent.minimumHeight = standardHeight.toInt()
        rlContent.layoutParams = contentLayoutParams
        
        val margin = ScreenUtils.dpToPx(if (ScreenUtils.isLargeScreen()) 6f * DeviceUtils.tabletScale else 6f)
        val insideContent = findViewById<View>(R.id.rl_inside_content)
        val insideLayoutParams = insideContent.layoutParams
        // The inner panel is inset by the margin on both sides. With 18px margins (6dp at density
        // 3), the width is 876 - 36 = 840px.
        insideLayoutParams.width = standardWidth.toInt() - margin.toInt() * 2
        insideContent.minimumHeight = standardHeight.toInt() - margin.toInt() * 2
        insideContent.layoutParams = insideLayoutParams

        recyclerView.adapter = signInAdapter
        recyclerView.addItemDecoration(GridSpaceDecoration(ScreenUtils.dpToPx(9f)))

        // 3 列网格布局
        val gridLayoutManager = GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // 大礼包占整行
                return if (position == signInAdapter.itemCount - 1) {
                    // Giving the last item all 3 spans puts the other items three per row and
                    // leaves the combined reward alone on its own full row.
                    3  // 最后一项占 3 列
                } else {
                    1  // 其他项每项占 1 列
                }
            }
        }

        recyclerView.layoutManager = gridLayoutManager
    }

    /**
     * 显示对话框。<br/>
     * 先隐藏根视图，待布局完成后渐显并刷新按钮文案。<br/>
     */
    override fun show() {
        // The root is hidden right after the base show so it does not flash at full opacity.
        // fadeRoot sets it visible again when the animation starts.
        super.show()
        // 先隐藏，等待渐显
        rootView.visibility = View.INVISIBLE

        // 检查布局是否已完成
        if (rootView.width > 0 && rootView.height > 0) {
            // 布局已完成，直接显示
            fadeRoot(true) { }
        } 

        val lastSignInTime = SPConfig.GET_LAST_SIGN_IN_TIME.value
        val dayDifferenceLevel = DateComparator.getDayDifferenceLevel(lastSignInTime)
        // 今天是否已签到
        if (dayDifferenceLevel == 2) {
            // Level 2 is the only value that allows a claim anywhere in this dialog. For
            // subscribers this branch only hides the icon and leaves the button text and
            // background as they were.
            if (IxtaFenConfig.IS_SUBSCRIBE.value<Boolean>()) {
                findViewById<View>(R.id.iv_get).visibility = View.GONE
            } else {
                updateGetButton(true)
            }
        } else {
            updateGetButton(false)
        }
    }

    /**
     * 渐隐根视图后关闭对话框。<br/>
     */
    override fun dismiss() {
        // The real dismiss waits for the 300ms fade-out to end. A fade-out always starts, even
        // when called repeatedly.
        fadeRoot(false) { super.dismiss() }
    }

    /**
     * 处理点击事件。<br/>
     * 执行签到前校验并触发领取。<br/>
     */
    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        if (view?.id == R.id.rl_root || view?.id == R.id.iv_close) {
            dismiss()
        } else if (view?.id == R.id.ll_get) {
            SoundPlayer.playCompleteSound()

            val lastSignInTime = SPConfig.GET_LAST_SIGN_IN_TIME.value
            val signInCount = SPConfig.GET_SIGN_IN_COUNT.value

            val dayDifferenceLevel = DateComparator.getDayDifferenceLevel(lastSignInTime)
            when (dayDifferenceLevel) {
                2 -> {
                    // The day index wraps every 7 sign-ins. For example, count 9 gives index 2,
                    // the third item. If this index equals itemCount - 1, claimReward treats it as
                    // the combined reward.
                    val currentDay = signInCount % 7
                    // 可签到，领取今日奖励
                    onSignInClick(currentDay)
                }
            }
        }
    }

    /**
     * 选中列表项。<br/>
     * 校验当天签到状态并触发领取。<br/>
     */
    override fun onItemClick(obj: SignInResBean?, position: Int) {
        super.onItemClick(obj, position)
        
        SoundPlayer.playCompleteSound()

        val lastSignInTime = SPConfig.GET_LAST_SIGN_IN_TIME.value
        val signInCount = SPConfig.GET_SIGN_IN_COUNT.value

        val currentDay = signInCount % 7

        // 仅当前签到日的项可领取
        if (obj?.dayOfWeek == currentDay + 1) {

            // 检查今天是否已签到
            when (DateComparator.getDayDifferenceLevel(lastSignInTime)) {
                2 -> {
                    // 可签到，执行签到逻辑
                    onSignInClick(position)
                }
            }
        }
    }
    // endregion

    // region 交互逻辑
    /**
     * 执行签到流程。<br/>
     * 订阅用户直接领取，非订阅播放广告或领取。<br/>
     */
    private fun onSignInClick(position: Int) {
        // The checks run in a fixed order: subscription, rewarded ad, interstitial, then a plain
        // claim. If no ad is ready and the network permission check fails, nothing is claimed or
        // recorded.
        if (IxtaFenConfig.IS_SUBSCRIBE.value<Boolean>()) {
            claimReward(position)
        } else if (AdManager.isRewardedReady()) {
            // false means the reward is granted in onAdDismissed. The rewarded path therefore
            // claims when the ad closes, and no completion check is made.
            AdManager.showRewarded(createAdCallback(false, position))
        } else if (AdManager.isInterstitialReady()) {
            AdManager.forceShowInterstitial(createAdCallback(true, position))
        } else {
            if (DeviceUtils.hasNetworkPermission(mContext)) {
                claimReward(position)
            }
        }
    }

    /**
     * 领取奖励并更新状态。<br/>
     * 播放奖励动画并关闭弹窗。<br/>
     */
    private fun claimReward(position: Int) {
        
        // 构建奖励列表
        val rewards: MutableList<SignInResBean> = mutableListOf()
        // 大礼包
        if (position == signInAdapter.itemCount - 1) {
            // The combined reward grants the first three list entries. playRewardAnimation later
            // reads indices 0 to 2 of this list, so the list needs at least three entries.
            collectRewards(*signInList.subList(0, 3).toTypedArray())
            rewards.addAll(signInList.subList(0, 3))
        } else {
            collectRewards(signInList[position])
            rewards.add(signInList[position])
        }

        // 更新签到状态
        recordSignIn(position)
        // 恢复按钮为不可领取样式
        updateGetButton(false)
        // 显示获得动画
        this.playRewardAnimation(rewards)
        // The tip dialog is created from mContext before this dialog starts fading out, so the tip
        // stays up after this dialog closes.
        dismiss()
    }

    /**
     * 创建广告回调。<br/>
     * 在广告结束后领取对应奖励。<br/>
     *
     * @param adCompleted 是否按完成回调领取
     * @param position 奖励索引
     * @return 广告事件监听器
     */
    private fun createAdCallback(adCompleted: Boolean, position: Int) = object : AdEventListener() {
        override fun onAdDismissed(adInfo: AdInfo) {
            super.onAdDismissed(adInfo)
            if (!adCompleted) {
                AnalyticsTracker.logEvent("dny4bz")
                AnalyticsTracker.logEvent("fuk23e")
                // The claim is queued twice, first on the list and then on the window's decor
                // view, so it runs on the main thread after work already queued on those views. If
                // the window is gone by then, the claim does not run.
                recyclerView.post {
                    window?.decorView?.post {
                        AdManager.markInterstitialShown()
                        this@SignInDialog.claimReward(position)
                    }
                }
            }
        }

        override fun onAdCompleted(adInfo: AdInfo) {
            super.onAdCompleted(adInfo)
            if (adCompleted) {
                AnalyticsTracker.logEvent("mpwk8h")
                recyclerView.post {
                    window?.decorView?.post {
                        // Both callback paths mark an interstitial as shown before claiming,
                        // whichever ad type was played.
                        AdManager.markInterstitialShown()
                        this@SignInDialog.claimReward(position)
                    }
                }
            }
        }
    }

    /**
     * 渐显或渐隐根视图。<br/>
     * 动画结束后回调。<br/>
     *
     * @param visible 是否渐显
     * @param onComplete 动画结束回调
     */
    private fun fadeRoot(visible: Boolean, onComplete: () -> Unit) {
        // A fade-out always starts and replaces any running animation. A fade-in starts only when
        // no animation is attached or the last one has ended.
        if (!visible || rootView.animation == null || rootView.animation.hasEnded()) {
            // Alpha goes from 0 to 1 for a fade-in, or from 1 to 0 for a fade-out, over 300ms.
            // onComplete runs from onAnimationEnd.
            val animation = AlphaAnimation(if (visible) 0f else 1f, if (visible) 1f else 0f)
            animation.duration = 300
            animation.setAnimationListener(object : AnimationCallbacks {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    onComplete.invoke()
                }
            })
            rootView.visibility = View.VISIBLE
            rootView.startAnimation(animation)
        }
    }

    /**
     * 刷新领取按钮的文案和背景。<br/>
     * 控制图标是否显示。<br/>
     *
     * @param isToday 是否为今日可领取
     */
    private fun updateGetButton(isToday: Boolean) {
        // 根据签到状态更新 UI
        findViewById<AppCompatTextView>(R.id.tv_get).apply {
            // isToday picks the active text, icon and background together, so the three stay
            // consistent with each other.
            text = if (isToday) mContext.getString(R.string.dot_sign_get) else mContext.getString(R.string.dot_sign_give)
        }
        findViewById<View>(R.id.iv_get).apply {
            visibility = if (isToday) View.VISIBLE else View.GONE
        }
        findViewById<View>(R.id.ll_get).apply {
            setBackgroundResource(if (isToday) R.drawable.btn_color_pop else R.drawable.btn_colorless_pop)
        }
    }

    /**
     * 播放奖励动画。<br/>
     * 单个或多个奖励分别走不同入口。<br/>
     *
     * @param signInRewardBeans 奖励列表
     */
    private fun playRewardAnimation(signInRewardBeans: List<SignInResBean>) {
        // 显示获得动画
        val signInCount: Int = SPConfig.GET_SIGN_IN_COUNT.value
        // A single reward gets an animated tip, and anything else uses the static dialog. Type 0
        // maps to asset set 1, type 2 to set 2, and every other type, including 4, to set 3.
        if (signInRewardBeans.size == 1) {
            // 单个奖励动画
            val animationFile = when (signInRewardBeans[0].type) {
                0 -> "anim/ic_prop_1.json"
                2 -> "anim/ic_prop_2.json"
                else -> "anim/ic_prop_3.json"
            }
            val imagesFolder = when (signInRewardBeans[0].type) {
                0 -> "anim/images_1/"
                2 -> "anim/images_2/"
                else -> "anim/images_3/"
            }
            showRewardAnimation(signInCount, animationFile, imagesFolder, signInRewardBeans[0].giveCount)
        } else {
            // 多个奖励动画
            showRewardDialog(signInCount, R.drawable.ic_prop_4_pop_2, signInRewardBeans[0].giveCount, signInRewardBeans[1].giveCount, signInRewardBeans[2].giveCount)
        }
    }

    /**
     * 显示单个奖励动画。<br/>
     * 使用 Lottie 动画展示奖励数量。<br/>
     *
     * @param signInCurrent 当前签到天数
     * @param animationFile 动画文件路径
     * @param imagesFolder 动画图片目录
     * @param giveCount 奖励数量
     */
    private fun showRewardAnimation(signInCurrent: Int, animationFile: String, imagesFolder: String, giveCount: Int) {
        SignTipDialog(mContext).showLottieTip(signInCurrent, animationFile, imagesFolder, giveCount)
    }

    /**
     * 显示多个奖励的对话框。<br/>
     * 使用静态图标展示奖励数量。<br/>
     *
     * @param signInCurrent 当前签到天数
     * @param iconRes 图标资源
     * @param bombCount 奖励-1 数量
     * @param tipCount 奖励-2 数量
     * @param shuffleCount 奖励-3 数量
     */
    private fun showRewardDialog(signInCurrent: Int, iconRes: Int, bombCount: Int, tipCount: Int, shuffleCount: Int) {
        SignTipDialog(mContext).showSignTip(signInCurrent, iconRes, bombCount, tipCount, shuffleCount)
    }

    /**
     * 根据奖励类型累计到收集器。<br/>
     * 用于统计奖励明细。<br/>
     *
     * @param beans 奖励列表
     */
    private fun collectRewards(vararg beans: SignInResBean) {
        for (signInRewardBean in beans) {
            // Only types 0, 2 and 4 are added to the collector. Any other type still counts toward
            // the sign-in but adds nothing here.
            when (signInRewardBean.type) {
                0 -> {
                    rewardCollector.addTip(signInRewardBean.giveCount)
                }
                2 -> {
                    rewardCollector.addTipDoneTen(signInRewardBean.giveCount)
                }
                4 -> {
                    rewardCollector.addTipDoneAll(signInRewardBean.giveCount)
                }
            }
        }
    }

    /**
     * 记录签到并刷新列表项。<br/>
     * 更新签到次数与时间戳。<br/>
     *
     * @param position 签到项索引
     */
    private fun recordSignIn(position: Int) {
        val getSignInCount: Int = SPConfig.GET_SIGN_IN_COUNT.value
        // The count only ever grows. The day index is taken modulo 7 wherever it is read, so the
        // stored value never needs resetting.
        SPConfig.GET_SIGN_IN_COUNT.value = getSignInCount + 1
        SPConfig.GET_LAST_SIGN_IN_TIME.value = System.currentTimeMillis()
        
        // 更新 item 的点击状态
        signInAdapter.refreshItem(recyclerView, position)
    }
    // endregion

    // region 内部类型
    /** 网格间距装饰器。 */
    inner class GridSpaceDecoration(private val spacing: Float) : RecyclerView.ItemDecoration() {

        /**
         * The 36dp side width is split so that every column loses the same total width. At density
         * 3 it is 108px: the outer columns get 36px on their inner side, and the middle column
         * gets 18px on each side, leaving 54px between neighbouring columns.
         */
        private val sideWidth = ScreenUtils.dpToPx(36f)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position: Int = parent.getChildLayoutPosition(view)
            
            // 最后一个 item（大礼包）占满一行，不需要特殊处理
            if (position < signInAdapter.itemCount - 1) {
                val column = position % 3
                if (column == 0) {
                    outRect.right = sideWidth.toInt() / 3
                } else if (column == 2) {
                    outRect.left = sideWidth.toInt() / 3
                } else {
                    outRect.right = sideWidth.toInt() / 6
                    outRect.left = sideWidth.toInt() / 6
                }
                // The spacing is the 9dp value passed in initData and separates the rows.
                outRect.bottom = spacing.toInt()
            }
        }
    }

    companion object
    // endregion
}
