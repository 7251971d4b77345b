/*
 * Shows the player's unlocked themes as a vertical list, each theme carrying its pictures, and
 * reacts when a picture is unlocked or tapped. loadThemes reads the visible unlocked themes and
 * their pictures in subscribe, sorts both newest unlock first, and applies them in onNext to
 * themeList and svgKeys, which the adapter and the item decoration read directly. An unlock
 * reported through matches runs ThemeUnlockLoader, which either updates the matching theme row in
 * place or puts a new theme at the top. Taps end in animateStar, which opens the detail dialog or
 * a tip, while onPixelsUpdated animates the root view between an item and the card. The host must
 * be a PuzzleActionListener, because mainView is only set in onAttach and is used from initExtra
 * on.
 */
package com.ixtafen.zaldelia.dot.art.home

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
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.database.SvgInfoDao
import com.ixtafen.zaldelia.dot.art.database.ThemeInfoDao
import com.ixtafen.zaldelia.dot.art.adapter.ThemeAdapter
import com.ixtafen.zaldelia.dot.art.callback.PuzzleActionListener
import com.ixtafen.zaldelia.dot.art.dialog.CompleteDialog
import com.ixtafen.zaldelia.dot.art.dialog.SvgCallback
import com.ixtafen.zaldelia.dot.art.listener.DotAnimListener
import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean
import com.ixtafen.zaldelia.dot.art.model.ThemeInfoBean
import com.ixtafen.zaldelia.dot.art.ui.view.ToastView
import com.ixtafen.zaldelia.dot.art.util.SoundPlayer
import com.zaldelia.lib.ui.fragment.LayoutFragment
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.SystemUiHelper
import com.zaldelia.utils.AsyncExportTask
import io.reactivex.ObservableEmitter

class SvgImgFragment : LayoutFragment(), DotAnimListener<SvgInfoBean>, StringTripleMatcher,
    SvgCallback {
    private val recyclerView: RecyclerView by lazy { findViewById(R.id.rv) as RecyclerView }

    /**
     * The adapter holds this same list instance, so loaders change it in place and then notify the
     * adapter instead of replacing it.
     */
    private val themeList by lazy { mutableListOf<ThemeInfoBean>() }
    private val adapter by lazy {
        ThemeAdapter(mContext, themeList, this)
    }

    private val emptyView by lazy { findViewById(R.id.rl_top) as View }

    /**
     * Theme names used only to check whether a theme is already listed; ThemeUnlockLoader prepends
     * to it in step with themeList.
     */
    private val svgKeys by lazy { mutableListOf<String>() }

    private val playHelper by lazy { CompleteDialog(mContext, this) }

    private lateinit var mainView: PuzzleActionListener
    private var tipPopup: ToastView? = null
    /**
     * Set by matches when an unlock arrives while the fragment is not added, so the adapter can be
     * refreshed on the next onAttach.
     */
    private var pendingRefresh = false

    // ==================== 生命周期 ====================

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PuzzleActionListener) {
            mainView = context
            // mainView is lateinit, so a host that is not a PuzzleActionListener leaves it unset,
            // and initExtra or a click would then throw.
            mainView.onContinue()
        }
        // Row updates made while the fragment was detached skipped their notify calls, so the
        // whole list is redrawn here once.
        if (pendingRefresh) {
            adapter.notifyDataSetChanged()
            pendingRefresh = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears any mask the completion dialog left showing when the screen comes back.
        playHelper.hideMaskAndDismiss()
    }

    override fun onPause() {
        super.onPause()
        tipPopup?.hide()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the completion dialog can act on the permissions it asked for.
        playHelper.onPermissionResult(requestCode, permissions, grantResults)
    }

    // ==================== LayoutFragment 回调 ====================

    override fun initData() {
        super.initData()
        SystemUiHelper.applyStatusBarMargin(findViewById(R.id.rl_top))

        recyclerView.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        // The 20 dp value becomes the bottom gap of the last row, and GridSpacingDecoration
        // computes the top gap of the first row itself.
        recyclerView.addItemDecoration(GridSpacingDecoration(spacing = ScreenUtils.dpToPx(20f).toInt()))
        recyclerView.adapter = adapter
    }

    override fun initExtra() {
        super.initExtra()

        // 关闭按钮点击缩放反馈
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.iv_close), 0.95f)
        // 绑定基础点击事件
        bindClicks(R.id.iv_close, R.id.rl_root, R.id.ll_empty)

        // Gives the host a reference to this fragment.
        mainView.onSuper(this)
    }

    override fun initListeners() {
        super.initListeners()

        loadThemes()
    }

    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        when (view?.id) {
            R.id.ll_empty, R.id.iv_close -> {
                mainView.onSwitch()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_svg_img
    }

    /**
     * subscribe builds the list and emits it, and onNext applies it. The anonymous task is only
     * constructed, with no further call.
     */
    private fun loadThemes() {
       object : AsyncExportTask<List<ThemeInfoBean>>() {


            override fun onNext(list: List<ThemeInfoBean>) {
                super.onNext(list)
                themeList.clear()
                themeList.addAll(list)
                list.forEach {
                    svgKeys.add(it.theme)
                }
                // An empty result skips the refresh, and the empty layout is shown in place of the
                // list.
                if (themeList.size > 0) adapter.notifyDataSetChanged()
                recyclerView.visibility = if (themeList.size > 0) View.VISIBLE else View.GONE
                findViewById(R.id.ll_empty).visibility = if (themeList.size > 0) View.GONE else View.VISIBLE
            }

            private fun compareThemeByUnlockTime(b1: ThemeInfoBean, b2: ThemeInfoBean): Int {
                // Reversed arguments sort descending: unlock times 100 and 200 put the 200 theme
                // first.
                return b2.unLockTime.compareTo(b1.unLockTime)
            }

            private fun compareSvgByUnlockTime(b1: SvgInfoBean, b2: SvgInfoBean): Int {
                return b2.unLockTime.compareTo(b1.unLockTime)
            }

            override fun subscribe(emitter: ObservableEmitter<List<ThemeInfoBean>>) {
                super.subscribe(emitter)
                val list = ThemeInfoDao.getInstance().findVisibleUnlocked()
                // Newest unlocked theme first, then each theme's pictures are sorted the same way
                // before the list is emitted.
                list.sortWith { b1, b2 -> compareThemeByUnlockTime(b1, b2) }
                list.forEach { bean ->
                    val listSvg =
                        SvgInfoDao.getInstance().findByTheme(bean.theme)
                    listSvg.sortWith { b1, b2 -> compareSvgByUnlockTime(b1, b2) }
                    bean.list = listSvg
                }
                emitter.onNext(list)
            }
        }
    }

    // ==================== DotAnimListener 回调 ====================

    override fun onPixelsUpdated(
        isZoomIn: Boolean,
        cardViewInfo: IntArray,
        clickItemViewInfo: IntArray
    ) {
        // Both arrays are read as x, y, width, height. Example: an item 100x100 at (0,0) and a
        // card 300x600 at (50,50) give centers (50,50) and (200,350), scales 3 and 6, and a shift
        // of 150 and 300.
        val rootView = findViewById(R.id.rl_root)
        val animationSet = AnimationSet(true)

        val clickItemCenterX = clickItemViewInfo[0] + clickItemViewInfo[2] / 2.0f
        val clickItemCenterY = clickItemViewInfo[1] + clickItemViewInfo[3] / 2.0f
        val cardViewCenterX = cardViewInfo[0] + cardViewInfo[2] / 2.0f
        val cardViewCenterY = cardViewInfo[1] + cardViewInfo[3] / 2.0f

        val scaleX = cardViewInfo[2].toFloat() / clickItemViewInfo[2]
        val scaleY = cardViewInfo[3].toFloat() / clickItemViewInfo[3]

        // Zooming in grows and moves the root from the item toward the card while fading out;
        // zooming out plays the same values in reverse and fades in.
        if (isZoomIn) {
            val scale = ScaleAnimation(
                1.0f,
                scaleX,
                1.0f,
                scaleY,
                Animation.ABSOLUTE,
                clickItemCenterX,
                Animation.ABSOLUTE,
                clickItemCenterY,
            )
            val translate = TranslateAnimation(
                0f,
                cardViewCenterX - clickItemCenterX,
                0f,
                cardViewCenterY - clickItemCenterY,
            )
            val alpha = AlphaAnimation(1.0f, 0.0f)
            animationSet.addAnimation(scale)
            animationSet.addAnimation(translate)
            animationSet.addAnimation(alpha)
        } else {
            val scale = ScaleAnimation(
                scaleX,
                1.0f,
                scaleY,
                1.0f,
                Animation.ABSOLUTE,
                clickItemCenterX,
                Animation.ABSOLUTE,
                clickItemCenterY
            )
            val translate = TranslateAnimation(
                cardViewCenterX - clickItemCenterX,
                0f,
                cardViewCenterY - clickItemCenterY,
                0f,
            )
            val alpha = AlphaAnimation(0.0f, 1.0f)
            animationSet.addAnimation(scale)
            animationSet.addAnimation(translate)
            animationSet.addAnimation(alpha)
        }

        animationSet.duration = 484
        // Keeps the final frame, so after a zoom in the root stays invisible until the reverse
        // animation runs.
        animationSet.fillAfter = true
        rootView.startAnimation(animationSet)
    }

    // ==================== SvgCallback 回调 ====================

    override fun onSvgSelected(svgInfoBean: SvgInfoBean) {
        // Passes the picked picture's level to the host.
        mainView.onExtendsChanged(svgInfoBean.gameLevel, true)
    }

    /**
     * 图片解锁事件监听
     *
     * @param svgKey      解锁图片的key
     * @param playKey     解锁图片的play key
     * @param previewPath 解锁图片的预览图路径
     * @return 当前是否已添加到界面
     */
    override fun matches(svgKey: String, playKey: String, previewPath: String): Boolean {
        // Records whether the adapter must be refreshed on the next attach, because the loader
        // only notifies while the fragment is added.
        pendingRefresh = !isAdded
        ThemeUnlockLoader(svgKey, this, playKey, previewPath)
        return isAdded
    }

    /**
     * 解锁主题任务
     *
     */
    internal class ThemeUnlockLoader(
        private val svgKey: String,
        private val fragment: SvgImgFragment,
        private val playKey: String,
        private val playPath: String
    ) :
        AsyncExportTask<ThemeInfoBean>() {

        override fun onNext(bean: ThemeInfoBean) {
            super.onNext(bean)
            // A known theme is updated in place and only its row is redrawn; an unknown theme is
            // inserted at position 0 of both lists.
            if (fragment.svgKeys.contains(bean.theme)) {
                for ((index, themeInfoBean) in fragment.themeList.withIndex()) {
                    if (themeInfoBean.theme == bean.theme) {
                        themeInfoBean.playCount = bean.playCount
                        // Only the first picture with the unlocked key is marked as played and
                        // stamped with the current time.
                        for (info in themeInfoBean.list) {
                            if (info.svgKey != svgKey) continue
                            info.playKey = playKey
                            info.playImgPath = playPath
                            info.isPlay = true
                            info.unLockTime = System.currentTimeMillis()
                            break
                        }
                        // Re-sorting moves the just-unlocked picture to the front, since its
                        // unlock time is now the newest.
                        themeInfoBean.list = themeInfoBean.list.sortedWith { b1, b2 ->
                            compareByUnlockTime(b1, b2)
                        }
                        if (fragment.isAdded) fragment.adapter.notifyItemChanged(index)
                        break
                    }
                }
            } else {
                fragment.svgKeys.add(0, bean.theme)
                fragment.themeList.add(0, bean)
                if (fragment.isAdded) fragment.adapter.notifyDataSetChanged()
            }
            // Visibility is recomputed on both paths, as the first unlock turns an empty screen
            // into a list.
            fragment.recyclerView.visibility = if (fragment.themeList.size > 0) View.VISIBLE else View.GONE
            fragment.findViewById(R.id.ll_empty).visibility =
                if (fragment.themeList.size > 0) View.GONE else View.VISIBLE
        }

        override fun subscribe(emitter: ObservableEmitter<ThemeInfoBean>) {
            super.subscribe(emitter)

            // Resolves key, then picture, then theme, then all pictures of that theme, sorted
            // newest unlock first like loadThemes.
            val svg = SvgInfoDao.getInstance().findBySvgKey(svgKey)
            val bean = ThemeInfoDao.getInstance().findByTheme(svg.theme)
            val listSvg = SvgInfoDao.getInstance().findByTheme(bean.theme)
            listSvg.sortWith { b1, b2 -> compareByUnlockTime(b1, b2) }
            bean.list = listSvg
            emitter.onNext(bean)
            emitter.onComplete()
        }

        private fun compareByUnlockTime(b1: SvgInfoBean, b2: SvgInfoBean): Int {
            return b2.unLockTime.compareTo(b1.unLockTime)
        }
    }

    /**
     * Inner so that it can read emptyView and themeList from the fragment.
     */
    inner class GridSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildLayoutPosition(view)
            // Pushes the first row below the top bar: the bar's measured height, 10 dp and the
            // status bar height. A list with one row gets both this top gap and the bottom gap.
            if (position == 0) {
                // 第一项，设置顶部间距
                outRect.top = emptyView.height + ScreenUtils.dpToPx(10f).toInt() + SystemUiHelper.getStatusBarHeight()
            }
            if (position == themeList.size - 1) {
                outRect.bottom = spacing
            }
        }
    }

    private fun showTip(content: String) {
        // The tip view is created on first use and reused afterwards, so onPause can hide it.
        if (tipPopup == null) tipPopup = ToastView(mContext, rootView)

        tipPopup!!.showAnimated(content)
    }

    override fun animateStar(obj: SvgInfoBean, pagerIndex: Int, clickIndex: Int) {
        // The sound plays on every tap, whether or not the picture is unlocked.
        SoundPlayer.playCompleteSound()
        // 已解锁时展示详情弹窗，否则提示未解锁
        if (obj.isPlay) {
            // Screen locations of the tapped item's image, title and pattern, looked up by page
            // and position, feed the dialog's opening animation; no dialog opens when the image
            // location is null.
            val imgLocation = adapter.getImageLocation(recyclerView, pagerIndex, clickIndex)
            val titleLocation = adapter.getTitleLocation(recyclerView, pagerIndex, clickIndex)
            val patternLocation = adapter.getPatternLocation(recyclerView, pagerIndex, clickIndex)
            if (imgLocation != null) {
                playHelper.showDialog(obj, patternLocation!!, imgLocation, titleLocation!!)
            }
        } else {
            val content = getString(R.string.dot_img_no_unlock)
            showTip(content)
        }
    }

    companion object
}
