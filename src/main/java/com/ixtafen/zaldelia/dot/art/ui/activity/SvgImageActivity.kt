/*
 * Lists the visible, unlocked themes with their pictures in a vertical RecyclerView, newest
 * unlocked first. loadThemes fills the shared themeList that ThemeAdapter reads and then refreshes
 * the adapter. A card tap calls animateStar, which either opens the CompleteDialog placed on the
 * card's views or shows a not-unlocked tip. The dialog calls onSvgSelected to start
 * DotGameActivity for the chosen picture, and onResume hides the dialog when the user returns.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.database.SvgInfoDao
import com.ixtafen.zaldelia.dot.art.database.ThemeInfoDao
import com.ixtafen.zaldelia.dot.art.dialog.CompleteDialog
import com.ixtafen.zaldelia.dot.art.dialog.SvgCallback
import com.ixtafen.zaldelia.dot.art.listener.DotAnimListener
import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean
import com.ixtafen.zaldelia.dot.art.model.ThemeInfoBean
import com.ixtafen.zaldelia.dot.art.ui.activity.base.BaseAdActivity
import com.ixtafen.zaldelia.dot.art.adapter.ThemeAdapter
import com.ixtafen.zaldelia.dot.art.ui.view.ToastView
import com.ixtafen.zaldelia.dot.art.util.SoundPlayer
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.SystemUiHelper
import com.zaldelia.utils.AsyncExportTask

import io.reactivex.ObservableEmitter
import java.util.UUID

class SvgImageActivity : BaseAdActivity(), DotAnimListener<SvgInfoBean>, SvgCallback {
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rv) }
    /**
     * The same list instance is given to the adapter, so loadThemes changes its contents in place
     * and never replaces it.
     */
    private val themeList by lazy { ArrayList<ThemeInfoBean>() }
    private val adapter by lazy { ThemeAdapter(mContext, themeList, this) }
    private val playHelper by lazy { CompleteDialog(mContext, this) }
    /**
     * Lazy, so the root view lookup happens after the layout is set.
     */
    private val tipPopup by lazy { ToastView(mContext, findViewById(R.id.rl_root)) }

    override fun loadContent(bundle: Bundle?) {
        super.loadContent(bundle)
        loadThemes()
    }

    private fun loadThemes() {
        object : AsyncExportTask<List<ThemeInfoBean>>() {
            override fun subscribe(emitter: ObservableEmitter<List<ThemeInfoBean>>) {
                super.subscribe(emitter)
                // Both sorts compare right against left, which gives descending unlock time:
                // themes unlocked at 9 and at 5 come out as 9, then 5.
                val list = ThemeInfoDao.getInstance().findVisibleUnlocked()
                list.sortWith { l, r -> r.unLockTime.compareTo(l.unLockTime) }
                list.forEach {
                    // Each theme gets its own picture list from the SVG table, sorted the same
                    // way.
                    val svgList = SvgInfoDao.getInstance().findByTheme(it.theme)
                    svgList.sortWith { l, r -> r.unLockTime.compareTo(l.unLockTime) }
                    it.list = svgList
                }
                // The whole list is emitted once, and onNext swaps it into themeList.
                emitter.onNext(list)
            }

            override fun onNext(list: List<ThemeInfoBean>) {
                super.onNext(list)
                // Clearing and adding keeps the adapter's list reference valid; the full refresh
                // is needed because any row may have changed.
                themeList.clear()
                themeList.addAll(list)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun setupCloseButton() {
        super.setupCloseButton()
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.iv_close), 0.95f)
        setClickListener(R.id.iv_close)
    }

    override fun setupViews() {
        super.setupViews()

        val toolBar = findViewById<View>(R.id.rl_top)
        SystemUiHelper.applyStatusBarMargin(toolBar)
        findViewById<View>(R.id.rl_root).setBackgroundResource(R.drawable.bg_main_bg)

        recyclerView.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        // Converts 20 dp of space to pixels, which is added only under the last theme.
        recyclerView.addItemDecoration(SpacingDecoration(ScreenUtils.dpToPx(20f).toInt()))
        recyclerView.adapter = adapter
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when(view?.id) {
            R.id.iv_close -> finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Hides the dialog and its mask on return, for example from the game started in
        // onSvgSelected.
        playHelper.hideMaskAndDismiss()
    }

    // The card click of SvgImgFragment: a played card opens its dialog, another only shows the tip.
    override fun animateStar(item: SvgInfoBean, mode: Int, structureType: Int) {
        SoundPlayer.playCompleteSound()
        if (item.isPlay) {
            // The dialog opens only when the image location is found; the pattern and title
            // locations are then taken as non-null.
            val imgLocation = adapter.getImageLocation(recyclerView, mode, structureType)
            if (imgLocation != null) {
                playHelper.showDialog(item, adapter.getPatternLocation(recyclerView, mode, structureType)!!, imgLocation,
                    adapter.getTitleLocation(recyclerView, mode, structureType)!!)
            }
        } else {
            tipPopup.showAnimated(getString(R.string.dot_img_no_unlock))
        }
    }

    override fun onSvgSelected(item: SvgInfoBean) {
        // A missing playKey is replaced by a new random UUID, so that launch gets a key of its
        // own.
        DotGameActivity.start(mContext, item.svgPath, item.svgKey, item.playKey ?: UUID.randomUUID().toString(), true, item.gameLevel)
    }

    override fun onPixelsUpdated(isSelected: Boolean, px: IntArray, py: IntArray) {
    }

    override fun getLayoutId(): Int {
        SystemUiHelper.setStatusBarStyle(window, 0, false)
        return R.layout.activity_svg_img
    }

    // The braces end the companion here; without them the next line's "inner" is read as its name.
    companion object {}

    inner class SpacingDecoration(private val bottomSpacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // themeList.size - 1 is the last position, for example position 2 of three themes; the
            // class is inner so it can read the activity's themeList.
            if (parent.getChildLayoutPosition(view) == themeList.size - 1) {
                outRect.bottom = bottomSpacing
            }
        }
    }
}
