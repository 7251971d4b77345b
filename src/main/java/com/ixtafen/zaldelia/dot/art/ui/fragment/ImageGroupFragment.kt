/*
 * Shows the theme list in a vertical RecyclerView, reading themes from FamaDaoManager and
 * rendering them through ThemeAdapter, which reports taps back here. A tap on a playable item
 * collects the item, card and preview bounds from the adapter and hands them to SvgPresenter,
 * which calls back into playCardAnimation, openPreview and showLevel. A locked item only shows a
 * tip. The host activity must implement MainView, since it is stored on attach and then used for
 * binding, level start and closing.
 */
package com.ixtafen.zaldelia.dot.art.ui.fragment

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.f.SvgItemListener
import com.ixtafen.zaldelia.dot.art.i.a.ThemeAdapter
import com.ixtafen.zaldelia.dot.art.i.b.ItemListener
import com.ixtafen.zaldelia.dot.art.i.b.SvgPresenter
import com.ixtafen.zaldelia.dot.art.i.c.MainView
import com.ixtafen.zaldelia.dot.art.j.SoundHelper
import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean
import com.ixtafen.zaldelia.dot.art.model.ThemeInfoBean
import com.ixtafen.zaldelia.dot.art.ui.view.LoadingDialog
import com.zaldelia.lib.ui.fragment.BaseV4CompatFragment
import com.zaldelia.utils.DensityUtils
import com.zaldelia.utils.ViewUtils

class ImageGroupFragment : BaseV4CompatFragment(), SvgItemListener<SvgInfoBean>, FragmentCallback, ItemListener {
    override fun getLayoutId() = R.layout.activity_svg_img

    /**
     * Looked up from the fragment's view on first use and then cached, so it must not be read
     * before the view exists.
     */
    private val mRv by lazy {
        view!!.findViewById<RecyclerView>(R.id.rv_themes)
    }

    private val mThemeList: List<ThemeInfoBean> by lazy {
        FamaDaoManager.getInstance().themeInfoList
    }

    private val mAdapterTheme by lazy {
        ThemeAdapter(context, mThemeList, this)
    }

    private val mRlTop by lazy {
        view!!.findViewById<View>(R.id.v_top)
    }
    private val mThemeKey : List<String> by lazy {
        FamaDaoManager.getInstance().themeKeysList
    }
    /**
     * Set when openPreview runs while the fragment is detached, so that the adapter is refreshed
     * on the next attach.
     */
    private var pendingRefresh: Boolean = false
    private var loadingDialog: LoadingDialog? = null
    /**
     * Assigned only in onAttach when the host context is a MainView; reading it otherwise throws,
     * and onViewsReady reads it.
     */
    private lateinit var mMainIView: MainView
    private val mDialogGameInfo: SvgPresenter by lazy {
        SvgPresenter(context, this)
    }

    private fun loadData() {
        DataLoadTask(this)
    }

    override fun onViewsReady() {
        super.onViewsReady()
        ViewUtils.setPressScale(findView(R.id.iv_close), 0.95f)
        bindClickIds(R.id.iv_close, R.id.rl_root, R.id.ll_empty)
        mMainIView.bindFragment(this)

    }

    override fun initListeners() {
        super.initListeners()
        mRv.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        mRv.addItemDecoration(ItemSpacingDecoration(DensityUtils.dpToPx(20f).toInt()))
        mRv.adapter = mAdapterTheme
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is MainView) {
            mMainIView = context
            mMainIView.onAttached()
        }
        if (pendingRefresh) {
            mAdapterTheme.notifyDataSetChanged()
            pendingRefresh = false
        }
    }

    override fun onPause() {
        super.onPause()
        loadingDialog?.dismiss()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mDialogGameInfo.onPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        mDialogGameInfo.onResumed()
    }

    override fun initData() {
        super.initData()
        loadData()
    }

    /**
     * Creates the LoadingDialog once and reuses it for every later tip.
     */
    private fun showTip(string: String) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(mContext, mView)
        }
        loadingDialog!!.showMessage(string)
    }

    /**
     * Plays the click sound first; only items with isPlay start play, and any other item shows the
     * locked tip.
     */
    override fun playSvg(obj: SvgInfoBean, position: Int, subPosition: Int) {
        SoundHelper.instance.playClick()
        if (obj.isPlay) {
            val clickItemViewInfo = mAdapterTheme.getClickBounds(mRv, position, subPosition)
            val cardViewInfo = mAdapterTheme.getCardBounds(mRv, position, subPosition)
            val previewInfo = mAdapterTheme.getPreviewBounds(mRv, position, subPosition)
            // Only the tapped item's bounds are checked for null; the card and preview bounds are
            // asserted non-null and throw if missing.
            if (clickItemViewInfo != null) {
                mDialogGameInfo.startPlay(obj, clickItemViewInfo, cardViewInfo!!, previewInfo!!)
            }
        } else {
            showTip(getString(R.string.dot_img_no_unlock))
        }
    }

    override fun showLevel(svgInfoBean: SvgInfoBean) {
        mMainIView.startLevel(svgInfoBean.gameLevel, true)
    }

    /**
     * Each bounds array is read as x, y, width, height. Example: a click item of (100, 200, 50,
     * 40) and a card of (0, 0, 300, 400) give a start centre of (125, 220), an end centre of (150,
     * 200) and a scale of (6, 10).
     */
    override fun playCardAnimation(isUp: Boolean, cardViewInfo: IntArray, clickItemViewInfo: IntArray) {
        val mRlRoot: View = findView(R.id.rl_root)
        val animationSet = AnimationSet(true)
        val sX: Float = clickItemViewInfo[0] + clickItemViewInfo[2] / 2f
        val sY: Float = clickItemViewInfo[1] + clickItemViewInfo[3] / 2f
        val eX: Float = cardViewInfo[0] + cardViewInfo[2] / 2f
        val eY: Float = cardViewInfo[1] + cardViewInfo[3] / 2f
        val scX: Float = cardViewInfo[2].toFloat() / clickItemViewInfo[2]
        val scY: Float = cardViewInfo[3].toFloat() / clickItemViewInfo[3]
        // Going up, the root grows about the item's centre, moves by the centre offset (25, -20 in
        // the example) and fades out; going down runs the same three steps in reverse.
        if (isUp) {
            val scaleAnimation = ScaleAnimation(1f, scX, 1f, scY, Animation.ABSOLUTE, sX, Animation.ABSOLUTE, sY)
            val translateAnimation = TranslateAnimation(0f, eX - sX, 0f, eY - sY)
            val alphaAnimation = AlphaAnimation(1f, 0f)
            animationSet.addAnimation(scaleAnimation)
            animationSet.addAnimation(translateAnimation)
            animationSet.addAnimation(alphaAnimation)
        } else {
            val scaleAnimation = ScaleAnimation(scX, 1f, scY, 1f, Animation.ABSOLUTE, sX, Animation.ABSOLUTE, sY)
            val translateAnimation = TranslateAnimation(eX - sX, 0f, eY - sY, 0f)
            val alphaAnimation = AlphaAnimation(0f, 1f)
            animationSet.addAnimation(scaleAnimation)
            animationSet.addAnimation(translateAnimation)
            animationSet.addAnimation(alphaAnimation)
        }
        animationSet.duration = 484L
        // fillAfter keeps the end state, so after an upward run the root stays hidden until a
        // downward run brings it back.
        animationSet.fillAfter = true
        mRlRoot.startAnimation(animationSet)
    }

    override fun openPreview(svgKey: String, playKey: String, previewPath: String): Boolean {
        // Returns whether the fragment is attached; if it is not, the preview task is still
        // created and the list refresh waits for onAttach.
        pendingRefresh = !isAdded
        PreviewTask(this, svgKey, playKey, previewPath)
        return isAdded
    }

    override fun onPageChanged(position: Int) {
        super.onPageChanged(position)
    }

    override fun onSvgClick(obj: SvgInfoBean, position: Int) {
        super.onSvgClick(obj, position)
    }

    override fun onSvgLongClick(obj: SvgInfoBean, position: Int) {
        super.onSvgLongClick(obj, position)
    }

    override fun onViewClicked(v: View?) {
        super.onViewClicked(v)
        when (v?.id) {
            R.id.iv_close, R.id.ll_empty -> mMainIView.onCloseClicked()
            // rl_root is registered for clicks in onViewsReady, but its branch does nothing.
            R.id.rl_root -> {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
    }

    /**
     * Adds room above the first row for the top view, and below the last row for the given
     * spacing, which initListeners sets to 20 dp.
     */
    inner class ItemSpacingDecoration(private val spacingBottom: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val childLayoutPosition = parent.getChildLayoutPosition(view)
            if (childLayoutPosition == 0) {
                // Uses the top view's current height plus 10 dp; if the top view has not been laid
                // out yet, its height is 0 and only the 10 dp applies.
                outRect.top = mRlTop.height + DensityUtils.dpToPx(10f).toInt()
            }
            // The last row is found from the theme list size, not from the adapter's item count.
            if (childLayoutPosition == mThemeList.size - 1) {
                outRect.bottom = spacingBottom
            }
        }

    }
}
