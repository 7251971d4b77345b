package com.ixtafen.zaldelia.dot.art.home

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.config.CourseConfig
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.ixtafen.zaldelia.dot.art.callback.PuzzleActionListener
import com.ixtafen.zaldelia.dot.art.play.ActionBroadcaster
import com.ixtafen.zaldelia.dot.art.play.SubscribeListener
import com.ixtafen.zaldelia.dot.art.ui.view.ItemBean
import com.ixtafen.zaldelia.dot.art.ui.view.ItemListener
import com.ixtafen.zaldelia.dot.art.ui.view.MainListView
import com.ixtafen.zaldelia.dot.art.util.SvgPathLoader
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.lib.ui.fragment.LayoutFragment
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.SystemUiHelper

class MainFragment2 : LayoutFragment(), MainView, SubscribeListener {

    @get:JvmName("lazyMainListView")
    private val mainListView by lazy { mRootView.findViewById<MainListView>(R.id.main_list_view) }
    private lateinit var mMainIView: PuzzleActionListener
    private var pendingRefresh = false
    private var initialized2 = false
    private var ready = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement PuzzleActionListener. Otherwise mMainIView stays unset, and
        // initExtra and the click handlers will throw when they use it.
        if (context !is PuzzleActionListener) return
        mMainIView = context
    }

    override fun onResume() {
        super.onResume()
        // refreshSignIn only raises this flag. The list re-centres on the next resume, with no
        // animation and no auto-scroll.
        if (pendingRefresh) {
            pendingRefresh = false
            scrollToCurrentLevel(animation = false, autoScroll = false)
        }
    }

    override fun getLayoutId(): Int = R.layout.fgm_main_2

    override fun initListeners() {
        super.initListeners()
        observeReady()
    }

    override fun initData() {
        super.initData()
        val count = SPConfig.GET_DOT_COUNT_LEVEL.value as Int
        getMainListView().setCountItem(count)
        val newPlay = SPConfig.GET_DOT_NEW_PLAY_COUNT.value as Int
        setNewPlayCount(newPlay)
        updateAdLayout()
        updateSignInIcon()
        // Posted so the first layout pass runs before ll_btm's top is read.
        mRootView.post {
            adjustOffset(false)
        }
        initialized2 = true
        val ivSet: View = findViewById(R.id.iv_set)
        SystemUiHelper.applyStatusBarMargin(ivSet)
        val ivSignIn: View = findViewById(R.id.iv_sign_in)
        SystemUiHelper.applyStatusBarMargin(ivSignIn)
    }

    override fun initExtra() {
        super.initExtra()
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.iv_sign_in), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.iv_set), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.iv_remove_ad), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.iv_sub), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.iv_image_group), 0.95f)
        bindClicks(R.id.rl_root ,R.id.iv_sign_in, R.id.iv_set, R.id.iv_remove_ad, R.id.iv_sub, R.id.iv_image_group, R.id.ll_btm)
        mMainIView.onPackage(this)
        ActionBroadcaster.addListener(this)

        getMainListView().setOnItemListener(object : ItemListener {
            override fun onItemSelected(position: Int, itemBean: ItemBean) {
                val curLevel = SPConfig.GET_DOT_CURRENT_LEVEL.value as Int
                // Only levels up to one past the current level respond. With curLevel 5, items
                // 0..6 open, and the flag is true for adapter positions below 6.
                if (itemBean.position <= curLevel + 1) {
                    mMainIView.onCaseChanged(itemBean.position, position < curLevel + 1)
                }
            }
        })
    }

    private fun scrollToCurrentLevel(animation: Boolean, autoScroll: Boolean) {
        val curLevel = SPConfig.GET_DOT_CURRENT_LEVEL.value as Int
        getMainListView().setCurPosition(curLevel, animation)
        // Scrolls to the item before the current level. For example, curLevel 5 scrolls to item 4.
        if (autoScroll) getMainListView().scrollToPosition(curLevel - 1, animation)
    }

    private fun observeReady() {
        // ready starts true and is then set to whatever checkLevelAvailable reports.
        SvgPathLoader.checkLevelAvailable { available ->
            ready = available
        }
    }

    /**
     * Waits until the bottom bar is laid out, then sets the list's bottom offset from it.
     */
    private fun adjustOffset(delay: Boolean) {
        val llBtm: View = findViewById(R.id.ll_btm)
        if (delay) mRootView.postDelayed({
            adjustOffset(false)
        }, 500)
        else {
            // A top of 0 is treated as not laid out yet. The check retries every 500 ms for as
            // long as top stays 0.
            if (llBtm.top == 0) {
                adjustOffset(true)
                return
            }
            // Example: on a 2000 px screen with the bar's top at 1800, the bottom offset is 200
            // px.
            getMainListView().setOffsetBottom((ScreenUtils.getScreenHeight() - llBtm.top).toFloat())
            scrollToCurrentLevel(false, true)
        }
    }

    private fun getMainListView(): MainListView {
        return mainListView
    }

    private fun updateSignInIcon() {
        val curLevel = SPConfig.GET_DOT_CURRENT_LEVEL.value as Int
        val canSignInLevel = CourseConfig.courseShowAutoConnectAll
        val signIn = mRootView.findViewById<View>(R.id.iv_sign_in)
        // The sign-in icon appears only once the current level reaches the course threshold.
        signIn.visibility = if (curLevel >= canSignInLevel) View.VISIBLE else View.GONE
    }

    override fun onSubscribe(subscribed: Boolean): Boolean {
        updateAdLayout()
        return false
    }

    override fun refreshSignIn() {
        pendingRefresh = true
        updateSignInIcon()
    }

    override fun onViewClick(v: View?) {
        super.onViewClick(v)
        when (v?.id) {
            R.id.iv_sign_in -> {
                mMainIView.onNative()
            }
            R.id.iv_set -> {
                mMainIView.onStatic()
            }
            R.id.iv_remove_ad -> {
                mMainIView.onGoto()
            }
            R.id.iv_sub -> {
                mMainIView.onPublic()
            }
            R.id.iv_image_group -> {
                mMainIView.onDefault()
            }
        }
    }

    //region MainView
    override fun setNewPlayCount(count: Int) {
        val textView: TextView = mRootView.findViewById<AppCompatTextView>(R.id.tv_new_play_sum)
        textView.text = count.toString()
        // A count of 0 hides the badge entirely.
        textView.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    override fun updateAdLayout() {
        // The remove-ad button hides if either flag is true.
        val hideAd = IxtaFenConfig.IS_SUBSCRIBE.value<Boolean>() || IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value<Boolean>()
        mRootView.findViewById<View>(R.id.iv_remove_ad)
            .visibility = if (hideAd) View.GONE else View.VISIBLE
        val ivSub = mRootView.findViewById<View>(R.id.iv_sub)
        val rlImageGroup = mRootView.findViewById<View>(R.id.rl_image_group)
        val subLp = ivSub.layoutParams as RelativeLayout.LayoutParams
        val rlImageGroupLp  = rlImageGroup.layoutParams as RelativeLayout.LayoutParams
        // When the ad button is hidden, both neighbours get 26dp margins. Otherwise iv_sub gets 0
        // and the image group gets 15dp.
        if (hideAd) {
            subLp.rightMargin = ScreenUtils.dpToPx(26f).toInt()
            rlImageGroupLp.leftMargin = ScreenUtils.dpToPx(26f).toInt()
        } else {
            subLp.rightMargin = 0
            rlImageGroupLp.leftMargin = ScreenUtils.dpToPx(15f).toInt()
        }
        // Re-assigning the layout params makes the changed margins take effect.
        ivSub.layoutParams = subLp
        rlImageGroup.layoutParams = rlImageGroupLp
    }
    //endregion
}
