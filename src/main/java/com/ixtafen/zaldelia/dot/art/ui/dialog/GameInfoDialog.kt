/*
 * Shows a finished picture in a dialog that flies open from the list item the user tapped and
 * flies back into it on dismiss. After opening, the user picks a target (save, Instagram or
 * another app) on the share panel, then a format (image or video) on the format panel. The chosen
 * format is exported through ArtExporter, which reports back through the ExportListener callbacks.
 * Several fields are shared across these steps: `isBusy` blocks clicks and dismissal during an
 * export, `resToWhere` carries the chosen target to `onSuccess`, and `playData` caches parsed path
 * data until dismissal. `showAt` must run first because it sets the lateinit rectangles and
 * `svgInfo` that every animation and loader reads.
 */
package com.ixtafen.zaldelia.dot.art.ui.dialog

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat

import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.callback.ExportListener
import com.ixtafen.zaldelia.dot.art.svg.SvgPathData
import com.ixtafen.zaldelia.dot.art.dotgame.ArtExporter
import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean
import com.ixtafen.zaldelia.dot.art.storage.PlayDataStore
import com.ixtafen.zaldelia.dot.art.ui.view.DotProgressView
import com.ixtafen.zaldelia.dot.art.util.ArtStorage
import com.ixtafen.zaldelia.dot.art.util.LanguageUtil
import com.ixtafen.zaldelia.dot.art.util.SoundManager
import com.ixtafen.zaldelia.dot.art.util.SvgPathParser
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.AppUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.PermissionUtils
import com.zaldelia.utils.ShareIntentHelper
import com.zaldelia.utils.MediaSaver
import com.zaldelia.utils.ViewBounds
import com.zaldelia.utils.ViewFlyAnimator
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.GlideImageLoader
import com.zaldelia.utils.animation.AnimationCallbacks
import com.zaldelia.utils.rx.BaseRxTask

import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.UUID

import kotlin.LazyThreadSafetyMode

import org.json.JSONException

/**
 * Dialog shown for a finished picture: replay it, or save / share it as an image or a video.
 */
class GameInfoDialog(context: Context, private val mListener: SvgSelectionListener) : BaseDialog(context, R.layout.dialog_game_info), ExportListener {
    /**
     * Created on first use. This dialog registers itself as its listener in `showAt`, so export
     * callbacks arrive in `onProgress`, `onSuccess`, `onError` and `onFinish` below.
     */
    private val resPresenter: ArtExporter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ArtExporter(mContext) }
    /**
     * Container of the result area. It is hidden in `showAt` and made visible only when the open
     * or close animation starts.
     */
    private val llDone: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_done) }
    /** Progress indicator shown while an image or video is being made */
    private val dotProgress: DotProgressView by lazy { findViewById<DotProgressView>(R.id.dot_progress_view) }

    /**
     * The video button stays visible only while `success` is true; it is hidden otherwise.
     */
    override fun onFinish(success: Boolean) {
        super.onFinish(success)
        findViewById<View>(R.id.iv_video).visibility = if (success) View.VISIBLE else View.GONE
    }

    /**
     * `percent` is on a 0 to 100 scale, the same scale `playProgressAnimation` feeds to
     * `updateProgress`.
     */
    override fun onProgress(percent: Float) {
        updateProgress(percent)
    }

    /**
     * Export finished: save the video to the gallery or share it to the chosen target
     */
    override fun onSuccess(outPath: String) {
        // The tip text changes at once, but the panel swap waits for the delay plus a 500 ms fade
        // in `hideProgressLater`. Only after that is `isBusy` cleared and the video saved or
        // shared.
        super.onSuccess(outPath)
        setTipText(R.string.dot_make_success)
        
        hideProgressLater(1200L) {
            isBusy = false

            // `resToWhere` holds either the literal "save" or a package name from the target
            // buttons. Any value other than "save" is treated as a share target.
            if ("save" == resToWhere) {
                MediaSaver.saveVideoToGallery(mContext, outPath)
            } else {
                val title = mContext.getString(R.string.dot_title_share_to)
                ShareIntentHelper.shareToPackage(
                    mContext,
                    "com.dot.to.dot.connect.puzzle.game.provider",
                    resToWhere,
                    title,
                    outPath,
                    null
                )
            }
        }
    }

    /**
     * Shows the failure tip, then restores the share panel after the same delay, so clicks and
     * dismissal work again.
     */
    override fun onError(throwable: Throwable) {
        super.onError(throwable)
        setTipText(R.string.dot_make_fail)
        hideProgressLater(1200) {
            isBusy = false
        }
    }

    /**
     * Sizes the result area from the screen type
     */
    override fun initListener() {
        // Sizes the result area: two thirds of the screen width on tablets, otherwise 300 dp. The
        // height keeps a 300:448 ratio. For example, 300 dp at density 2 is 600 px wide and 600 *
        // 448 / 300 = 896 px tall.
        super.initListener()
        val viewDone = findViewById<View>(R.id.rl_done)
        val targetWidthPx: Float = if (ScreenUtils.isTablet()) {
            (ScreenUtils.getScreenWidth() * 2) / 3.0F
        } else {
            ScreenUtils.dpToPx(300f)
        }
        val lpDone = viewDone.layoutParams
        lpDone.width = targetWidthPx.toInt()
        lpDone.height = (targetWidthPx * 448 / 300).toInt()
        viewDone.layoutParams = lpDone
        val viewImage = findViewById<View>(R.id.iv_anim)
        val imgLp = viewImage.layoutParams
        // The picture is a square five sixths of the area's width: 600 px gives (600 * 5) / 6 =
        // 500 px. The integer conversion happens before the multiply, so fractional pixels are
        // dropped first.
        imgLp.height = (targetWidthPx.toInt() * 5) / 6
        imgLp.width = (targetWidthPx.toInt() * 5) / 6
        viewImage.layoutParams = imgLp
    }

    /**
     * Screen rectangles of the tapped list item, its image and its title, read as left, top, width
     * and height as the centre arithmetic below shows. They stay unset until `showAt`, so any
     * animation started earlier throws.
     */
    private lateinit var clickItemViewInfo: IntArray
    private lateinit var clickImageViewInfo: IntArray
    private lateinit var clickTitleViewInfo: IntArray
    fun showAt(
        svgInfoBean: SvgInfoBean,
        clickItemViewInfo: IntArray,
        clickImageViewInfo: IntArray,
        clickTitleViewInfo: IntArray
    ) {
        // The fields must be assigned before `bindSvgInfo` and `show`, because the name, the image
        // path and all fly animations read them.
        resPresenter.setListener(this)
        this.svgInfo = svgInfoBean
        this.clickItemViewInfo = clickItemViewInfo
        this.clickImageViewInfo = clickImageViewInfo
        this.clickTitleViewInfo = clickTitleViewInfo
        bindSvgInfo()
        super.show()
        // Clears any busy state left over from an earlier showing, so clicks and dismissal work in
        // the new one.
        isBusy = false
        llDone.visibility = View.INVISIBLE
        // Start the opening animation right away only when the layout is already measured
        if (llDone.width > 0 && llDone.height > 0) {
            llDone.post(PostShowRunnable(this))
        }
    }

    /**
     * Runs the opening sequence in order. It captures the result area's rectangle, flies the
     * dialog open, loads the picture, runs the 1.5 s progress sweep, and finally shows the replay
     * and home buttons.
     */
    internal class PostShowRunnable(var gameInfoDialog: GameInfoDialog) : Runnable {
        override fun run() {
            // The rectangle must be captured before `switchNewColorDrawable`, because its
            // background-resize lambda reads `bgViewInfo`. The close animation reuses the
            // rectangle captured at open time.
            gameInfoDialog.bgViewInfo = gameInfoDialog.getViewRectOfRes()
            gameInfoDialog.switchNewColorDrawable(true) {
                gameInfoDialog.setPlayImage {
                    gameInfoDialog.playProgressAnimation { gameInfoDialog.switchToProgressOff(true) }
                }
            }
        }
    }

    /**
     * Rectangle of the result area captured when the dialog opens; it is set only by
     * `PostShowRunnable`.
     */
    private lateinit var bgViewInfo: IntArray
    private fun updateProgress(progress: Float) {
        // The view takes a fraction and the label takes the whole percent: 42.7 sets 0.427 and
        // shows 42 followed by the percent string.
        dotProgress.setProgress(progress / 100f)
        (findViewById<View>(R.id.tv_make_progress) as AppCompatTextView).text =
            progress.toInt().toString() + mContext.getString(R.string.dot_percent)
    }

    /**
     * Runs the open (`open` true) or close animation of the result area. A value animator resizes
     * the background, view animations fly the whole area, the title and the picture, and the side
     * panel fades. `onAnimEnd` runs when the item animation ends.
     */
    private fun switchNewColorDrawable(
        open: Boolean,
        onAnimEnd: () -> Unit
    ) {
        val viewBg: View
        val viewNewColor = findViewById<View>(R.id.rl_btm)
        // While the previous open or close is still running, a new call is ignored, so a repeated
        // dismiss cannot start a second animation mid-flight.
        if (viewNewColor.animation != null && !viewNewColor.animation.hasEnded()) {
            return
        }
        viewBg = findViewById(R.id.view_bg)
        val valueAnimator = createValueAnimator(open) { x, y, dx, dy ->
            val layoutParams = viewBg.layoutParams
            // `x` and `y` are scale factors and `dx` and `dy` are offsets of the centre from
            // `createValueAnimator`. `gx` and `gy` shift the shrunken background back so it stays
            // centred. A 600 px area at scale 0.5 becomes 300 px wide and is shifted 150 px right
            // before `dx` is added.
            layoutParams.width = (bgViewInfo[2] * x).toInt()
            layoutParams.height = (bgViewInfo[3] * y).toInt()
            val gx = bgViewInfo[2] / 2 - layoutParams.width / 2
            val gy = bgViewInfo[3] / 2 - layoutParams.height / 2
            viewBg.translationX = dx + gx
            viewBg.translationY = dy + gy
            viewBg.layoutParams = layoutParams
        }
        val animTitle = createTitleAnimation(open)
        animTitle.duration = 500L
        animTitle.fillAfter = true
        val animImage = createImageAnimation(open)
        animImage.duration = 500L
        // Holding the first frame before the start keeps the picture at the tapped item's position
        // instead of flashing at its final place.
        animImage.setFillBefore(true)
        animImage.fillAfter = true
        val animItem = createItemAnimation(open)
        animItem.duration = 500L
        animItem.fillAfter = true
        animItem.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                onAnimEnd()
                // After opening, the title and picture drop their animations so they sit at their
                // laid-out positions. After closing, the filled end state is kept until the dialog
                // is dismissed.
                if (open) {
                    findViewById<View>(R.id.tv_done_new_image_title).clearAnimation()
                    findViewById<View>(R.id.iv_anim).clearAnimation()
                }
            }
        })
        valueAnimator.duration = 500L
        // On open, the panel fades in over the second half (250 ms from a 250 ms offset), after
        // the area has mostly grown. On close, it fades out over the first half.
        val animRightAlpha = AlphaAnimation(if (open) 0f else 1f, if (open) 1f else 0f)
        val duration = 500L
        animRightAlpha.fillAfter = true
        animRightAlpha.fillBefore = true
        animRightAlpha.duration = duration / 2
        animRightAlpha.startOffset = if (open) duration / 2 else 0
        llDone.visibility = View.VISIBLE
        if (open) {
            findViewById<View>(R.id.ll_share).alpha = 1f
        }
        // Whichever side panel is currently shown is the one that fades.
        if (findViewById<View>(R.id.ll_share).visibility == View.VISIBLE) {
            findViewById<View>(R.id.ll_share).startAnimation(animRightAlpha)
        } else {
            findViewById<View>(R.id.ll_res).startAnimation(animRightAlpha)
        }
        // Passes the direction, the current result-area rectangle and the tapped item's rectangle
        // to the listener alongside the dialog's own animation.
        mListener.onColorsUpdated(open, getViewRectOfRes(), clickItemViewInfo)
        viewNewColor.startAnimation(animItem)
        findViewById<View>(R.id.tv_done_new_image_title).startAnimation(animTitle)
        findViewById<View>(R.id.iv_anim).startAnimation(animImage)
        valueAnimator.start()
    }

    /**
     * `isStart` selects the fly direction between the tapped image's rectangle and the picture
     * view.
     */
    private fun createImageAnimation(isStart: Boolean): Animation {
        val view = findViewById<View>(R.id.iv_anim)
        return ViewFlyAnimator.createFlyAnimation(isStart, clickImageViewInfo, view, view)
    }

    /**
     * Moves the title between the tapped title's centre and its own centre. On open it starts
     * offset by (tx - cx, ty - cy) and ends at zero; on close it runs the reverse.
     */
    private fun createTitleAnimation(isStart: Boolean): Animation {
        val animationSet = AnimationSet(true)
        val viewTitle = findViewById<View>(R.id.tv_done_new_image_title)
        val bgTitleInfo = ViewBounds.getViewRect(viewTitle)
        val tx = clickTitleViewInfo[0] + clickTitleViewInfo[2] / 2f
        val ty = clickTitleViewInfo[1] + clickTitleViewInfo[3] / 2f
        val cx = bgTitleInfo[0] + bgTitleInfo[2] / 2f
        val cy = bgTitleInfo[1] + bgTitleInfo[3] / 2f
        if (isStart) {
            animationSet.addAnimation(TranslateAnimation(tx - cx, 0f, ty - cy, 0f))
        } else {
            animationSet.addAnimation(TranslateAnimation(0f, tx - cx, 0f, ty - cy))
        }
        return animationSet
    }

    /**
     * Moves and scales the whole result area between its own centre and the tapped item's centre.
     * The larger of the two size ratios is used for both axes so the aspect ratio is kept. For
     * example, an item 200x300 against an area 600x896 gives max(0.333, 0.335) = 0.335.
     */
    private fun createItemAnimation(isStart: Boolean): Animation {
        val viewInfo = getViewRectOfRes()
        val animationSet = AnimationSet(true)
        val cx = clickItemViewInfo[0] + clickItemViewInfo[2] / 2f
        val cy = clickItemViewInfo[1] + clickItemViewInfo[3] / 2f
        val cxParent = viewInfo[0] + viewInfo[2] / 2f
        val cyParent = viewInfo[1] + viewInfo[3] / 2f
        val scaleX = clickItemViewInfo[2] / viewInfo[2].toFloat()
        val scaleY = clickItemViewInfo[3] / viewInfo[3].toFloat()
        val scale = Math.max(scaleX, scaleY)
        if (isStart) {
            val scaleAnimation =
                ScaleAnimation(scale, 1f, scale, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            val translateAnimation = TranslateAnimation(cx - cxParent, 0f, cy - cyParent, 0f)
            animationSet.addAnimation(scaleAnimation)
            animationSet.addAnimation(translateAnimation)
        } else {
            val scaleAnimation =
                ScaleAnimation(1f, scale, 1f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            val translateAnimation = TranslateAnimation(0f, cx - cxParent, 0f, cy - cyParent)
            animationSet.addAnimation(scaleAnimation)
            animationSet.addAnimation(translateAnimation)
        }
        return animationSet
    }

    /**
     * Animates four named values together: `x` and `y` run between the item-to-area size ratios
     * and 1, and `dx` and `dy` run between the centre offset and 0. The direction is chosen by
     * `isStart`. Each frame hands all four to `onAnimUpdate` through `ValueUpdateListener`.
     */
    private fun createValueAnimator(
        isStart: Boolean,
        onAnimUpdate: (x: Float, y: Float, dx: Float, dy: Float) -> Unit
    ): ValueAnimator {
        val bgViewInfo = getViewRectOfRes()
        val scaleX = clickItemViewInfo[2] / bgViewInfo[2].toFloat()
        val scaleY = clickItemViewInfo[3] / bgViewInfo[3].toFloat()
        val itemCenterX = clickItemViewInfo[0] + clickItemViewInfo[2] / 2f
        val itemCenterY = clickItemViewInfo[1] + clickItemViewInfo[3] / 2f
        val viewCenterX = bgViewInfo[0] + bgViewInfo[2] / 2f
        val viewCenterY = bgViewInfo[1] + bgViewInfo[3] / 2f
        val phx = PropertyValuesHolder.ofFloat(
            "dx",
            if (isStart) itemCenterX - viewCenterX else 0f,
            if (isStart) 0f else itemCenterX - viewCenterX
        )
        val phy = PropertyValuesHolder.ofFloat(
            "dy",
            if (isStart) itemCenterY - viewCenterY else 0f,
            if (isStart) 0f else itemCenterY - viewCenterY
        )
        val phx2 = PropertyValuesHolder.ofFloat("x", if (isStart) scaleX else 1f, if (isStart) 1f else scaleX)
        val phy2 = PropertyValuesHolder.ofFloat("y", if (isStart) scaleY else 1f, if (isStart) 1f else scaleY)
        val valueAnimator = ValueAnimator.ofPropertyValuesHolder(phx2, phy2, phx, phy)
        valueAnimator.addUpdateListener(ValueUpdateListener(onAnimUpdate))
        return valueAnimator
    }

    private lateinit var svgInfo: SvgInfoBean
    /**
     * True from the moment an image or video is requested until the progress panel has been hidden
     * again. While set, `onViewClicked` and `dismiss` return without doing anything.
     */
    private var isBusy = false
    /**
     * The click sound plays even when a busy export makes the dismiss return early.
     */
    override fun dismiss() {
        SoundManager.startSoundIfEnabled()
        if (isBusy) {
            return
        }
        // Hides the replay and home buttons before the close animation starts.
        switchToProgressOff(false)
        switchNewColorDrawable(false) {
            // After the close animation, the cached play data is dropped and the panels are reset:
            // the share panel visible at near-zero alpha and the format panel gone. The next open
            // sets the share alpha back to 1.
            playData = null
            findViewById<View>(R.id.ll_share).alpha = 0.01f
            findViewById<View>(R.id.ll_share).clearAnimation()
            findViewById<View>(R.id.ll_share).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_res).clearAnimation()
            findViewById<View>(R.id.ll_res).visibility = View.GONE
            super.dismiss()
        }
    }

    /**
     * The result area's rectangle is measured fresh on each call, so it follows the current
     * layout.
     */
    private fun getViewRectOfRes(): IntArray {
        return ViewBounds.getViewRect(findViewById<View>(R.id.rl_done))
    }

    private fun bindSvgInfo() {
        // The localised name goes both to the title view and to the exporter. `playImgPath` must
        // be non-null or this throws.
        val name = LanguageUtil.getLocalizedName(mContext, svgInfo.svgKey, svgInfo.nameLanguage)
        (findViewById<View>(R.id.tv_done_new_image_title) as AppCompatTextView).text = name
        resPresenter.setTitle(name)
        GlideImageLoader.loadImage(
            mContext,
            svgInfo.playImgPath!!,
            findViewById<View>(R.id.iv_anim) as ImageView
        )
    }

    private var playData: SvgPathData? = null
    override fun initEvent() {
        super.initEvent()
        // Every action button gets the same 0.95 touch scale.
        ScaleTouchHelper.applyTouchScale(findViewById<View>(R.id.iv_home), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById<View>(R.id.iv_save), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById<View>(R.id.iv_share_ins), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById<View>(R.id.iv_share_other), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById<View>(R.id.iv_replay), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById<View>(R.id.iv_left), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById<View>(R.id.iv_image), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById<View>(R.id.iv_video), 0.95f)
        ScaleTouchHelper.applyTouchScale(findViewById<View>(R.id.iv_right), 0.95f)
        // `rl_root` is bound here but has no branch in `onViewClicked`, so a tap on it reaches
        // only the base handler.
        bindClicks(
            R.id.rl_root, R.id.iv_home, R.id.iv_save, R.id.iv_share_ins, R.id.iv_share_other, R.id.iv_replay,
            R.id.iv_left, R.id.iv_image, R.id.iv_video, R.id.iv_right
        )
        // The decor view's layout changes are passed to `LayoutChangeListener` with this dialog.
        val w = window
        if (w != null) {
            val root = w.decorView
            root?.addOnLayoutChangeListener(LayoutChangeListener(this))
        }
    }

    /**
     * Hides the picture until it is loaded, then hands over to [onStart]
     */
    private fun setPlayImage(onStart: () -> Unit) {
        val ivAnim = findViewById<AppCompatImageView>(R.id.iv_anim)
        ivAnim.visibility = View.INVISIBLE
        // Loads the same image path again, this time with a listener, and passes `onStart` to
        // `PlayImageLoadListener`.
        GlideImageLoader.loadImageWithListener(mContext, svgInfo.playImgPath!!, ivAnim,
            PlayImageLoadListener(onStart))
    }

    override fun onViewClicked(v: View?) {
        super.onViewClicked(v)
        if (isBusy) {
            return
        }
        // Target buttons (save, Instagram, other) set `resToWhere` and slide in the format panel.
        // Format buttons (image, video) start an export. The left and right buttons return to the
        // share panel.
        when (v?.id) {
            R.id.iv_home -> dismiss()
            R.id.iv_save -> {
                SoundManager.startSoundIfEnabled()
                // The target is set before the permission check so that `onPermissionResult` can
                // continue with it once access is granted.
                resToWhere = "save"
                if (!checkStoragePermission()) {
                    return
                }
                showShareButtons()
            }
            R.id.iv_share_ins -> {
                SoundManager.startSoundIfEnabled()
                val installed = AppUtils.isAppInstalled(
                    mContext,
                    ShareIntentHelper.getInstagramPackage()
                )
                // The format panel opens only when the Instagram package is installed; otherwise a
                // toast is shown and `resToWhere` stays as it was.
                if (installed) {
                    resToWhere = ShareIntentHelper.getInstagramPackage()
                    showShareButtons()
                } else {
                    Toast.makeText(
                        mContext,
                        mContext.getString(R.string.toast_share_instagram_not_install),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.iv_share_other -> {
                SoundManager.startSoundIfEnabled()
                resToWhere = ShareIntentHelper.getSelectedPackage()
                showShareButtons()
            }
            R.id.iv_left -> {
                SoundManager.startSoundIfEnabled()
                switchShare(true)
            }
            R.id.iv_image -> {
                SoundManager.startSoundIfEnabled()
                (findViewById<View>(R.id.tv_res_tip) as AppCompatTextView).text = String.format(
                    Locale.getDefault(),
                    mContext.getString(R.string.dot_make_res),
                    mContext.getString(R.string.dot_image)
                )
                // The image path uses a 200 ms progress duration, against 500 ms for video, and
                // marks the dialog busy before the panel swap.
                dotProgress.setDuration(200L)
                dotProgress.reset()
                isBusy = true
                switchToProgress(ImageProgressCallback(this))
            }
            R.id.iv_video -> {
                SoundManager.startSoundIfEnabled()
                (findViewById<View>(R.id.tv_res_tip) as AppCompatTextView).text = String.format(
                    Locale.getDefault(),
                    mContext.getString(R.string.dot_make_res),
                    mContext.getString(R.string.dot_video)
                )
                // The output directory depends on the target: a save target goes to the save
                // directory, anything else to the share directory. A random UUID keeps each file
                // name distinct.
                val dirPath: String =
                    if ("save" == resToWhere) ArtStorage.videoSaveDir() else ArtStorage.videoShareDir()
                val outputPath = dirPath + File.separator + UUID.randomUUID().toString() + ".mp4"
                dotProgress.reset()
                dotProgress.setDuration(500L)
                isBusy = true
                // Export starts only after the format panel has slid out; the progress then comes
                // from the exporter's callbacks.
                switchToProgress { saveVideo(outputPath) }
            }
            R.id.iv_right -> {
                SoundManager.startSoundIfEnabled()
                switchShare(false)
            }
            R.id.iv_replay -> {
                SoundManager.startSoundIfEnabled()
                // The mask fades in fully before the listener receives the picture for replay.
                showMask {
                    mListener.onSvgSelected(svgInfo)
                }
            }
        }
    }

    /**
     * Runs the progress from 0 to 100 % in 1.5 s, then calls [onEnd]
     */
    private fun playProgressAnimation(onEnd: () -> Unit) {
        // A linear 0 to 1 sweep scaled to 0 to 100, so at 750 ms the label reads 50.
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.duration = 1500L
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.addUpdateListener { updateProgress(it.animatedFraction * 100) }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onEnd()
            }
        })
        valueAnimator.start()
    }

    /**
     * Shows the replay button and the home button, or hides both
     */
    private fun switchToProgressOff(show: Boolean) {
        // The replay button becomes INVISIBLE and keeps its space, while the home button becomes
        // GONE. The home button's leftover animation is cleared first so the visibility takes
        // effect.
        findViewById<View>(R.id.iv_replay).visibility = if (show) View.VISIBLE else View.INVISIBLE
        findViewById<View>(R.id.iv_home).clearAnimation()
        findViewById<View>(R.id.iv_home).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Export target: either "save" or a package name. It is read in `onSuccess` and when choosing
     * the video directory, and unset until a target button is pressed.
     */
    private lateinit var resToWhere: String

    private fun checkStoragePermission(): Boolean {
        if (ActivityCompat.checkSelfPermission(
                mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 10002 is the one `onPermissionResult` checks for.
            PermissionUtils.requestPermissions(
                mContext, 10002, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            return false
        }
        return true
    }

    /**
     * Slides the format panel out to the left while the progress panel enters from the right, both
     * over 500 ms. The format panel is hidden before `onEnd` runs.
     */
    private fun switchToProgress(onEnd: () -> Unit) {
        // Both views are made visible before their animations start, so the leaving and entering
        // panels are drawn together.
        val animRemoveRes = AnimationUtils.loadAnimation(mContext, R.anim.exit_to_left)
        val animShowProgress = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_right)
        val duration = 500L
        animRemoveRes.duration = duration
        animShowProgress.duration = animRemoveRes.duration
        animRemoveRes.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                findViewById<View>(R.id.ll_res).clearAnimation()
                findViewById<View>(R.id.ll_res).visibility = View.GONE
                onEnd()
            }
        })
        findViewById<View>(R.id.ll_progress).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_res).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_progress).startAnimation(animShowProgress)
        findViewById<View>(R.id.ll_res).startAnimation(animRemoveRes)
    }

    /**
     * Returns from the format panel to the share panel. With `toShare` true, the share panel
     * enters from the right and the format panel leaves to the left; with false, the directions
     * are mirrored. The format panel is hidden when the share panel's animation ends.
     */
    private fun switchShare(toShare: Boolean) {
        val animRes =
            AnimationUtils.loadAnimation(mContext, if (toShare) R.anim.enter_from_right else R.anim.enter_from_left)
        val animShare =
            AnimationUtils.loadAnimation(mContext, if (toShare) R.anim.exit_to_left else R.anim.exit_to_right)
        val duration = 500L
        animRes.duration = duration
        animShare.duration = animRes.duration
        animRes.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                findViewById<View>(R.id.ll_res).clearAnimation()
                findViewById<View>(R.id.ll_res).visibility = View.GONE
            }
        })
        findViewById<View>(R.id.ll_res).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_share).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_res).startAnimation(animShare)
        findViewById<View>(R.id.ll_share).startAnimation(animRes)
    }

    /**
     * Despite its name, this brings the format panel in from the right and sends the share panel
     * out to the left, then hides the share panel.
     */
    private fun showShareButtons() {
        val animShareAway = AnimationUtils.loadAnimation(mContext, R.anim.exit_to_left)
        val animShareCome = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_right)
        val duration = 500L
        animShareAway.duration = duration
        animShareCome.duration = animShareAway.duration
        animShareAway.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                findViewById<View>(R.id.ll_share).clearAnimation()
                findViewById<View>(R.id.ll_share).visibility = View.GONE
            }
        })
        findViewById<View>(R.id.ll_res).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_share).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_res).startAnimation(animShareCome)
        findViewById<View>(R.id.ll_share).startAnimation(animShareAway)
    }

    /**
     * Hands the cached play data to [onLoadSuccess], or loads it in the background first
     */
    private fun loadPlayData(onLoadSuccess: (SvgPathData) -> Unit) {
        // The cached data is reused until `dismiss` clears it, so repeated exports in one showing
        // parse only once.
        if (playData != null) {
            onLoadSuccess(playData!!)
            return
        }
        val path = svgInfo.svgPath
        val key = svgInfo.playKey
        object : BaseRxTask<SvgPathData>() {
            @Throws(IOException::class, JSONException::class)
            override fun emit(e: io.reactivex.h<SvgPathData>) {
                super.emit(e)
                // The saved progress for the play key (selected index, stroke width and selected
                // point index) is loaded into a blank holder when it exists, then passed to the
                // parser. Without saved progress, the holder's defaults are used.
                val tmp = SvgPathData("")
                val data = PlayDataStore.load(key)
                if (data != null) {
                    tmp.selectedIndex = data.lastIndex
                    tmp.strokeWidth = data.factory
                    tmp.selectedPointIndex = data.lastRawIndex
                }
                val resultData = SvgPathParser.parseSvg(
                    path,
                    tmp.selectedPointIndex,
                    tmp.maskAlphas,
                    tmp.strokeWidth
                )
                e.onNext(resultData)
                e.onComplete()
            }

            override fun onNext2(data: SvgPathData) {
                super.onNext2(data)
                // The result is cached before the callback runs, so a nested call to
                // `loadPlayData` hits the cache.
                playData = data
                onLoadSuccess(playData!!)
            }
        }
    }

    /**
     * Passes the directory and the callback to `LoadDataCallback` together with this dialog once
     * play data is available.
     */
    private fun loadDataAndCheck(dirPath: String, onLoadSuccess: (Boolean) -> Unit) {
        loadPlayData(LoadDataCallback(this, dirPath, onLoadSuccess))
    }

    private fun loadDataThen(onThen: () -> Unit) {
        loadPlayData(LoadRunCallback(this, onThen))
    }

    /**
     * The dialog itself is the exporter's listener, so progress and the result come back through
     * the ExportListener callbacks above.
     */
    private fun saveVideo(outputPath: String) {
        loadPlayData { data -> resPresenter.exportVideo(data, outputPath, this) }
    }

    /**
     * Fades the mask in over 500 ms and keeps it opaque with fill-after. The end handling is
     * passed to `MaskAnimationEnd`.
     */
    private fun showMask(onEnd: () -> Unit) {
        val mask = findViewById<View>(R.id.view_mask)
        val animMaskIn = AlphaAnimation(0f, 1f)
        animMaskIn.duration = 500L
        animMaskIn.fillAfter = true
        animMaskIn.interpolator = LinearInterpolator()
        animMaskIn.setAnimationListener(MaskAnimationEnd(onEnd))
        mask.visibility = View.VISIBLE
        mask.startAnimation(animMaskIn)
    }

    /**
     * Acts only while the mask is visible: it requests dismissal and then hides the mask. The mask
     * is hidden even when a busy state makes the dismiss return early.
     */
    fun dismissMask() {
        val mask = findViewById<View>(R.id.view_mask)
        if (mask.visibility == View.VISIBLE) {
            dismiss()
            mask.visibility = View.GONE
        }
    }

    /**
     * Plays the sound at once. After `delay` ms, the share panel fades in while the progress panel
     * fades out over 500 ms; the progress panel is hidden before `callback` runs. With 1200 ms,
     * the callback fires about 1.7 s after the call.
     */
    private fun hideProgressLater(delay: Long, callback: () -> Unit) {
        SoundManager.playSoundIfEnabled()
        val animProgressGo = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
        val animShareComeBack = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
        val duration = 500L
        animProgressGo.duration = duration
        animShareComeBack.duration = animProgressGo.duration
        animProgressGo.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                findViewById<View>(R.id.ll_progress).clearAnimation()
                findViewById<View>(R.id.ll_progress).visibility = View.GONE
                callback()
            }
        })
        // With no window, nothing is posted, so neither the panel swap nor `callback` runs.
        window?.decorView?.postDelayed({
            findViewById<View>(R.id.ll_share).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_progress).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_share).startAnimation(animShareComeBack)
            findViewById<View>(R.id.ll_progress).startAnimation(animProgressGo)
        }, delay)
    }

    private fun setTipText(textResId: Int) {
        (findViewById<View>(R.id.tv_res_tip) as AppCompatTextView).text = mContext.getString(textResId)
    }

    /**
     * Acts only while the dialog is showing and only for its own request code. It checks the
     * permission again rather than reading `grantResults`, and on success continues to the format
     * panel with the `resToWhere` set by the save click.
     */
    fun onPermissionResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Continue to the share buttons once the storage permission has been granted
        if (isShowing && 10002 == requestCode) {
            val hasGranted =
                ActivityCompat.checkSelfPermission(
                    mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            if (hasGranted) {
                showShareButtons()
            }
        }
    }

    override fun getOutputPath(): String {
        return ""
    }
}
