/*
 * Shows the unlocked themes, each holding its SVG entries, in a vertical RecyclerView, with themes
 * and entries ordered newest unlock first. loadThemes fills mThemeList and the parallel mThemeKey
 * once. onSelected later merges one refreshed theme into those lists, either updating it in place
 * or inserting it at the top. Tapping an entry either opens DialogGameInfo at the tapped cell's
 * bounds or shows a "not unlocked" tip. The host activity must implement DotListener, because
 * mMainIView is only assigned in onAttach and is used from afterViewCreated onward.
 */
package com.ixtafen.zaldelia.dot.art.ui.main

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.callbacks.ItemActionListener
import com.ixtafen.zaldelia.dot.art.db.SvgSQLHelper
import com.ixtafen.zaldelia.dot.art.db.ThemeSQLHelper
import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean
import com.ixtafen.zaldelia.dot.art.model.ThemeInfoBean
import com.ixtafen.zaldelia.dot.art.ui.adapter.ThemeAdapter
import com.ixtafen.zaldelia.dot.art.ui.dialog.DialogGameInfo
import com.ixtafen.zaldelia.dot.art.ui.dialog.SvgSelectionListener
import com.ixtafen.zaldelia.dot.art.ui.listener.DotListener
import com.ixtafen.zaldelia.dot.art.ui.view.ToastView
import com.ixtafen.zaldelia.dot.art.util.SoundManager
import com.zaldelia.lib.ui.fragment.LayoutFragment
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.rx.BaseRxTask
import io.reactivex.h

class SvgImageFragment : LayoutFragment(), ItemActionListener<SvgInfoBean>, SvgSelectionListener, ResultCallback {

    private val mRv by lazy { findViewById(R.id.rv) as RecyclerView }
    private val mThemeList by lazy { mutableListOf<ThemeInfoBean>() }
    private val mAdapterTheme by lazy {
        ThemeAdapter(mContext, mThemeList, this)
    }
    private val mRlTop by lazy { findViewById(R.id.rl_top) as View }
    /**
     * Theme ids kept in the same order as mThemeList; onSelected checks it to decide between an
     * in-place update and an insert at the top.
     */
    private val mThemeKey by lazy { mutableListOf<String>() }
    private val mDialogGameInfo by lazy { DialogGameInfo(mContext, this) }
    private lateinit var mMainIView: DotListener
    /**
     * Set when onSelected runs while the fragment is detached, so that onAttach can redraw the
     * whole list once it is attached again.
     */
    private var needsRefresh = false
    private var dialog: ToastView? = null

    override fun onFooterClick(position: Int) {
        super<ItemActionListener>.onFooterClick(position)
    }

    override fun onItemClick(obj: SvgInfoBean, position: Int) {
        super<ItemActionListener>.onItemClick(obj, position)
    }

    override fun onItemLongClick(obj: SvgInfoBean, position: Int) {
        super<ItemActionListener>.onItemLongClick(obj, position)
    }

    override fun onSvgSelected(svgInfoBean: SvgInfoBean) {
        // Forwards the selected entry's game level to the host with the toggle flag set to true.
        mMainIView.onDotToggled(svgInfoBean.gameLevel, true)
    }

    override fun onColorsUpdated(
        toCard: Boolean,
        cardViewInfo: IntArray,
        clickItemViewInfo: IntArray,
    ) {
        // Both arrays are read as left, top, width, height. For example, a card of
        // [100,200,400,600] and a clicked item of [50,300,100,150] give a click centre of
        // (100,375) and a card centre of (300,500). That is a scale of 4 on both axes and a shift
        // of (200,125).
        val rlRoot = findViewById(R.id.rl_root)
        val clickX = clickItemViewInfo[0] + clickItemViewInfo[2] / 2f
        val clickY = clickItemViewInfo[1] + clickItemViewInfo[3] / 2f
        val centerX = cardViewInfo[0] + cardViewInfo[2] / 2f
        val centerY = cardViewInfo[1] + cardViewInfo[3] / 2f
        val width = cardViewInfo[2].toFloat() / clickItemViewInfo[2]
        val height = cardViewInfo[3].toFloat() / clickItemViewInfo[3]

        // toCard grows and fades the root from the clicked cell toward the card, and the else
        // branch plays the exact reverse; AnimationSet(true) makes the three parts share one
        // interpolator.
        val animSet = if (toCard) {
            AnimationSet(true).apply {
                addAnimation(
                    ScaleAnimation(
                        1f,
                        width,
                        1f,
                        height,
                        Animation.ABSOLUTE,
                        clickX,
                        Animation.ABSOLUTE,
                        clickY
                    )
                )
                addAnimation(TranslateAnimation(0f, centerX - clickX, 0f, centerY - clickY))
                addAnimation(AlphaAnimation(1f, 0f))
            }
        } else {
            AnimationSet(true).apply {
                addAnimation(
                    ScaleAnimation(
                        width,
                        1f,
                        height,
                        1f,
                        Animation.ABSOLUTE,
                        clickX,
                        Animation.ABSOLUTE,
                        clickY
                    )
                )
                addAnimation(TranslateAnimation(centerX - clickX, 0f, centerY - clickY, 0f))
                addAnimation(AlphaAnimation(0f, 1f))
            }
        }
        animSet.duration = 484L
        // fillAfter keeps the end state, so after toCard the root stays scaled, shifted and fully
        // transparent until the reverse animation runs.
        animSet.fillAfter = true
        rlRoot.startAnimation(animSet)
    }

    /**
     * Returns whether the fragment is attached; while it is detached, only the backing lists
     * change, and the views are refreshed in onAttach.
     */
    override fun onSelected(svgKey: String, playKey: String, previewPath: String): Boolean {
        // 不在界面上时，重新添加后需要刷新列表
        needsRefresh = !isAdded
        // 刷新选中项Theme
        object : BaseRxTask<ThemeInfoBean>() {
            override fun emit(emitter: h<ThemeInfoBean>) {
                super.emit(emitter)
                //加载带Svg列表的Theme
                val svgInfoBean = SvgSQLHelper.getInstance().getSvgInfoByKey(svgKey)
                val themeInfoBean = ThemeSQLHelper.getInstance().getThemeInfo(svgInfoBean.theme)
                val svgInfoBeans = SvgSQLHelper.getInstance().getThemeSvgInfos(themeInfoBean.theme)
                // 对svgInfoBeans按解锁时间排序
                svgInfoBeans.sortWith { o1, o2 ->
                    val time1 = o1.unLockTime
                    val time2 = o2.unLockTime
                    // Comparing the second time against the first gives descending order: unlock
                    // times 5 and 9 come out as 9, 5.
                    time2.compareTo(time1)
                }
                themeInfoBean.list = svgInfoBeans
                emitter.onNext(themeInfoBean)
                emitter.onComplete()
            }

            override fun onNext2(result: ThemeInfoBean) {
                super.onNext2(result)
                // Known theme: only playCount is copied from the result, and the entry list
                // already in memory is patched instead of being replaced by the reloaded one.
                if (mThemeKey.contains(result.theme)) {
                    //更新Theme
                    for ((i, item) in mThemeList.withIndex()) {
                        if (item.theme == result.theme) {
                            item.playCount = result.playCount
                            for (svg in item.list) {
                                if (svg.svgKey == svgKey) {
                                    svg.playKey = playKey
                                    svg.playImgPath = previewPath
                                    svg.isPlay = true
                                    // Stamping the current time moves this entry to the front when
                                    // the list is re-sorted below.
                                    svg.unLockTime = System.currentTimeMillis()
                                    break
                                }
                            }
                            // 对svgInfoBeans按解锁时间排序
                            item.list = item.list.sortedWith { o1, o2 ->
                                val time1 = o1.unLockTime
                                val time2 = o2.unLockTime
                                time2.compareTo(time1)
                            }
                            if (isAdded) {
                                mAdapterTheme.notifyItemChanged(i)
                            }
                            break
                        }
                    }
                } else {
                    // 新Theme插入到顶部
                    mThemeKey.add(0, result.theme)
                    mThemeList.add(0, result)
                    if (isAdded) {
                        mAdapterTheme.notifyDataSetChanged()
                    }
                }
                // 更新空View
                mRv.visibility = if (mThemeList.isEmpty()) View.GONE else View.VISIBLE
                findViewById(R.id.ll_empty)
                    .setVisibility(if (mThemeList.isEmpty()) View.VISIBLE else View.GONE)
            }
        }
        return isAdded
    }

    override fun initListener() {
        super.initListener()
        mRv.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        // The 20 dp value becomes the last item's bottom offset in SpaceItemDecoration.
        mRv.addItemDecoration(SpaceItemDecoration(ScreenUtils.dpToPx(20f).toInt()))
        mRv.adapter = mAdapterTheme
    }

    private fun loadThemes() {
        object : BaseRxTask<List<ThemeInfoBean>>() {
            override fun emit(emitter: h<List<ThemeInfoBean>>) {
                super.emit(emitter)
                //加载Theme列表
                val themeInfoBeans = ThemeSQLHelper.getInstance().unlockedThemes
                // 对themeInfoBeans按解锁时间排序
                themeInfoBeans.sortWith { o1, o2 ->
                    val time1 = o1.unLockTime
                    val time2 = o2.unLockTime
                    time2.compareTo(time1)
                }
                for (item in themeInfoBeans) {
                    val svgInfoBeans = SvgSQLHelper.getInstance().getThemeSvgInfos(item.theme)
                    // 对svgInfoBeans按解锁时间排序
                    svgInfoBeans.sortWith { o1, o2 ->
                        val time1 = o1.unLockTime
                        val time2 = o2.unLockTime
                        time2.compareTo(time1)
                    }
                    item.list = svgInfoBeans
                }
                emitter.onNext(themeInfoBeans)
            }

            override fun onNext2(result: List<ThemeInfoBean>) {
                super.onNext2(result)
                // mThemeList is replaced outright, while mThemeKey is only appended to.
                mThemeList.clear()
                mThemeList.addAll(result)
                for (item in result) {
                    mThemeKey.add(item.theme)
                }
                // The adapter is notified only when there is data; the empty case is covered by
                // the visibility toggle that follows.
                if (mThemeList.isNotEmpty()) {
                    mAdapterTheme.notifyDataSetChanged()
                }
                mRv.visibility = if (mThemeList.isEmpty()) View.GONE else View.VISIBLE
                findViewById(R.id.ll_empty)
                    .setVisibility(if (mThemeList.isEmpty()) View.VISIBLE else View.GONE)
            }

        }
    }

    override fun initData() {
        super.initData()
        loadThemes()
    }

    override fun afterViewCreated() {
        super.afterViewCreated()
        ScaleTouchHelper.applyTouchScale(findViewById(R.id.iv_close), 0.95f)
        // rl_root is bound along with the close button and the empty view, but onViewClicked acts
        // only on the other two.
        bindClicks(R.id.iv_close, R.id.rl_root, R.id.ll_empty)
        // Hands this fragment to the host; this needs mMainIView, which onAttach set earlier.
        mMainIView.onStyleSelected(this)
    }

    override fun onViewClicked(view: View?) {
        super.onViewClicked(view)
        when (view?.id) {
            // Both the empty placeholder and the close button ask the host to clear this screen.
            R.id.ll_empty, R.id.iv_close -> mMainIView.onClear()
        }
    }

    private fun showTip(s: String) {
        // One ToastView is created on first use and reused for every later tip.
        if (dialog == null) {
            dialog = ToastView(mContext, rootView)
        }
        dialog?.showDelayed(s)
    }

    override fun onSvgPlay(obj: SvgInfoBean, x: Int, y: Int) {
        SoundManager.startSoundIfEnabled()
        if (obj.isPlay) {
            //展示SVG详情
            val imgViewInfo = mAdapterTheme.getItemBounds(mRv, x, y)
            val centerAreaInfo: IntArray? = mAdapterTheme.getImageBounds(mRv, x, y)
            val titleViewInfo: IntArray? = mAdapterTheme.getTitleBounds(mRv, x, y)
            if (imgViewInfo != null) {
                mDialogGameInfo.showAt(obj, imgViewInfo, centerAreaInfo!!, titleViewInfo!!)
            }
        } else {
            //未解锁，提示
            val tip: String = getString(R.string.dot_img_no_unlock)
            showTip(tip)
        }
    }

    override fun onResume() {
        super.onResume()
        mDialogGameInfo.dismissMask()
    }

    override fun onPause() {
        super.onPause()
        dialog?.scheduleHide()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DotListener) {
            mMainIView = context
            // Only a DotListener context is stored; with any other host, mMainIView stays
            // uninitialized and later calls through it throw.
            mMainIView.onUndo()
        }
        // Catches up on an onSelected update that arrived while the fragment was detached, then
        // clears the flag so the redraw happens only once.
        if (needsRefresh) {
            mAdapterTheme.notifyDataSetChanged()
            needsRefresh = false
        }
    }

    // 处理权限请求的回调
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes permission results on to the dialog, which handles its own requests.
        mDialogGameInfo.onPermissionResult(requestCode, permissions, grantResults)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_svg_img
    }

    /**
     * Spaces only the first and last rows; a list with a single theme gets both offsets on that
     * one row.
     */
    inner class SpaceItemDecoration(private val offsetBottom: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildLayoutPosition(view)
            if (position == 0) {
                // Pushes the first row below the top bar. For example, a top bar 56 px high plus
                // 10 dp at density 3 (30 px) gives an 86 px top offset.
                outRect.top = mRlTop.height + ScreenUtils.dpToPx(10f).toInt()
            }
            // Uses mThemeList.size rather than the adapter count, so the last row is found only
            // while the two agree.
            if (position == mThemeList.size - 1) {
                outRect.bottom = offsetBottom
            }
        }
    }

    companion object {
    }
}
