/*
 * Drives the main level list screen. It reads the saved level and play counts from SPConfig to
 * place a MainListView and a badge, and forwards button taps and list item changes to the host's
 * DotListener. The host is captured in onAttach and is needed again in afterViewCreated, so the
 * attaching context must implement DotListener. requestRefresh only marks a pending refresh, which
 * onResume applies by moving the list marker to the current level. initListener waits for a layout
 * pass before it measures the bottom bar and scrolls. The ad layout and the sign-in button's
 * visibility are recomputed from config flags whenever the refresh paths run.
 */
package com.ixtafen.zaldelia.dot.art.ui.main

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.config2.CourseConfig
import com.ixtafen.zaldelia.dot.art.config2.SPConfig
import com.ixtafen.zaldelia.dot.art.dotgame.ActivityEventListener
import com.ixtafen.zaldelia.dot.art.dotgame.EventBus
import com.ixtafen.zaldelia.dot.art.ui.listener.DotListener
import com.ixtafen.zaldelia.dot.art.ui.view.ItemBean
import com.ixtafen.zaldelia.dot.art.ui.view.ItemListener
import com.ixtafen.zaldelia.dot.art.ui.view.MainListView
import com.ixtafen.zaldelia.dot.art.util.SvgPathParser
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.lib.ui.fragment.LayoutFragment
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.ScreenUtils

/**
 * Main launcher list page.
 */
class MainFragment2 : LayoutFragment(), ActivityEventListener, MainView {

    /**
     * Resolved on first use, so it must not be touched before rootView is inflated.
     */
    private val listView by lazy { rootView.findViewById<MainListView>(R.id.main_list_view) }
    private var initialized = false
    /**
     * Set by requestRefresh and cleared by onResume, which then re-marks the current level without
     * scrolling.
     */
    private var pendingLevelRefresh = false
    private var interactive: Boolean = true
    /**
     * Assigned only in onAttach when the context implements DotListener; any later use throws if
     * it was not.
     */
    private lateinit var dotListener: DotListener

    // Hide the remove-ad button for subscribers and adjust the neighbouring margins
    override fun updateAdLayout() {
        val isUserSubscribe=IxtaFenConfig.IS_SUBSCRIBE.value
        val isBugBanner=IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value
        val showRemoveAd=isUserSubscribe || isBugBanner
        rootView.findViewById<View>(R.id.iv_remove_ad).visibility= if(showRemoveAd) View.GONE else View.VISIBLE

        val subView=rootView.findViewById<View>(R.id.iv_sub)
        val imgGroupView=rootView.findViewById<View>(R.id.rl_image_group)
        val layoutParams=subView.layoutParams as RelativeLayout.LayoutParams
        val layoutParams2=imgGroupView.layoutParams as RelativeLayout.LayoutParams

        // When subscribed or flagged, the button is gone, so the subscribe icon and the image
        // group each get a 26dp margin; otherwise margins of 0 and 15dp leave room for the visible
        // button.
        if (showRemoveAd){
            layoutParams.rightMargin = ScreenUtils.dpToPx(26f).toInt()
            layoutParams2.leftMargin = ScreenUtils.dpToPx(26f).toInt()
        }else{
            layoutParams.rightMargin = 0
            layoutParams2.leftMargin = ScreenUtils.dpToPx(15f).toInt()
        }
        subView.layoutParams = layoutParams
        imgGroupView.layoutParams = layoutParams2

    }

    override fun requestRefresh() {
        pendingLevelRefresh = true
        updateSignInVisibility()
    }

    /**
     * Ignores its argument, re-applies the ad layout and always returns false.
     */
    override fun consumeRefresh(refresh: Boolean): Boolean {
        updateAdLayout()
        return false
    }

    override fun setNewPlayCount(count: Int) {
        val tvPlayCount = rootView.findViewById<AppCompatTextView>(R.id.tv_new_play_sum)
        tvPlayCount.text = count.toString()
        // A zero or negative count hides the badge.
        tvPlayCount.visibility = if(count>0) View.VISIBLE else View.GONE
    }

    override fun initListener() {
        super.initListener()
        val curCounts = SPConfig.GET_DOT_COUNT_LEVEL.value
        listView.setCountItem(curCounts)
        val newPlayCount = SPConfig.GET_DOT_NEW_PLAY_COUNT.value
        setNewPlayCount(newPlayCount)
        updateAdLayout()
        updateSignInVisibility()
        // Posted so the bottom bar has been laid out. For example, a screen height of 2000 with
        // the bar's top at 1800 gives a 200px list offset, and the list then jumps to the current
        // level without animation.
        rootView.post {
            val llBtm = findView<View>(R.id.ll_btm)
            val screenHeight = ScreenUtils.getScreenHeight()
            val offsetY = screenHeight - llBtm.top
            listView.setOffsetBottom(offsetY)
            updateListPosition(false, true)
        }
        initialized = true
    }

    override fun onResume() {
        super.onResume()
        if (pendingLevelRefresh) {
            pendingLevelRefresh = false
            updateListPosition(false, false)
        }
    }

    private fun updateListPosition(isAnim: Boolean, isScroll: Boolean) {
        val curLevel = SPConfig.GET_DOT_CURRENT_LEVEL.value
        listView.setCurPosition(curLevel, isAnim)
        // Scrolls to curLevel - 1, so for example level 5 goes to position 4.
        if (isScroll) {
            listView.scrollToPosition(curLevel - 1, isAnim)
        }
    }

    private fun updateSignInVisibility() {
        val curLevel = SPConfig.GET_DOT_CURRENT_LEVEL.value
        val showAll = CourseConfig.showAutoConnectAll
        rootView.findViewById<View>(R.id.iv_sign_in).visibility =
            if (curLevel >= showAll) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    override fun afterViewCreated() {
        super.afterViewCreated()
        // 添加触摸效果
        ScaleTouchHelper.applyTouchScale(findView<View>(R.id.iv_sign_in), 0.95f)
        ScaleTouchHelper.applyTouchScale(findView<View>(R.id.iv_set), 0.95f)
        ScaleTouchHelper.applyTouchScale(findView<View>(R.id.iv_remove_ad), 0.95f)
        ScaleTouchHelper.applyTouchScale(findView<View>(R.id.iv_sub), 0.95f)
        ScaleTouchHelper.applyTouchScale(findView<View>(R.id.iv_image_group), 0.95f)
        // rl_root and ll_btm are bound too, but onViewClicked has no branch for them, so their
        // taps do nothing here.
        bindClicks(R.id.rl_root, R.id.iv_sign_in,R.id.iv_set,R.id.iv_remove_ad,R.id.iv_sub,R.id.iv_image_group, R.id.ll_btm)
        dotListener.onShapeSelected(this)

        EventBus.register(this)

        listView.setOnItemListener(object : ItemListener {
            override fun onItemChanged(type: Int, data: ItemBean) {
                val curLevel = SPConfig.GET_DOT_CURRENT_LEVEL.value
                // Only items up to one past the current level react; at level 3, position 4 passes
                // and position 5 is dropped.
                if (data.position > curLevel + 1) {
                    return
                }
                // The second argument is true when type is at most curLevel.
                dotListener.onDotChanged(data.position, type < curLevel + 1)
            }
        })


    }

    override fun initData() {
        super.initData()

        observeSettings()
    }

    private fun observeSettings() {
        // The Boolean the callback receives is stored in interactive.
        SvgPathParser.checkNextLevel {
            interactive=it
        }
    }

    override fun onViewClicked(view: View?) {
        super.onViewClicked(view)
        when (view?.id) {
            R.id.iv_sign_in -> {
                dotListener.onDone()
            }
            R.id.iv_set -> {
                dotListener.onOpenSettings()
            }
            R.id.iv_remove_ad -> {
                dotListener.onStop()
            }
            R.id.iv_sub -> {
                dotListener.onFinish()
            }
            R.id.iv_image_group -> {
                dotListener.onOpenImageGroup()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DotListener) {
            dotListener = context
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fgm_main_2
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Registered once per instance in afterViewCreated, so released with the instance, not its view.
    override fun onDestroy() {
        EventBus.unregister(this)
        super.onDestroy()
    }
}
