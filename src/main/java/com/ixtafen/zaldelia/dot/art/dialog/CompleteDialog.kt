/*
 * Runs the completion dialog for a finished artwork described by an SvgInfoBean. An entry
 * animation grows the card out of the caller's item rectangle. The user then picks save or a share
 * target, then image or video output, and the dialog renders, saves or shares the result while a
 * progress panel plays. The ll_res, ll_share and ll_progress panels are swapped by paired 500 ms
 * slide animations. showDialog must run first because it fills the lateinit bean and rectangle
 * fields that every animation reads. The animating flag blocks clicks and dismissal from the start
 * of an export until its result tip has been shown.
 */
package com.ixtafen.zaldelia.dot.art.dialog

import android.Manifest
import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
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
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.callback2.ExportCallback
import com.ixtafen.zaldelia.dot.art.canvas.ArtPage
import com.ixtafen.zaldelia.dot.art.storage.PlayDataStore
import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean
import com.ixtafen.zaldelia.dot.art.model.SvgPlayData
import com.ixtafen.zaldelia.dot.art.play.ShareImageRenderer
import com.ixtafen.zaldelia.dot.art.ui.view.DotProgressView
import com.ixtafen.zaldelia.dot.art.util.FilePaths
import com.ixtafen.zaldelia.dot.art.util.LanguageResolver
import com.ixtafen.zaldelia.dot.art.util.SoundPlayer
import com.ixtafen.zaldelia.dot.art.util.SvgPathLoader
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.AppInfoUtils2
import com.zaldelia.utils.AsyncExportTask
import com.zaldelia.utils.ImageLoader
import com.zaldelia.utils.MediaSaver
import com.zaldelia.utils.PermissionUtils
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.SocialShareHelper
import com.zaldelia.utils.SystemUiHelper
import com.zaldelia.utils.ViewAnimationHelper
import com.zaldelia.utils.ViewRectHelper
import com.zaldelia.utils.animation.AnimationCallbacks
import com.zaldelia.utils.animation.SimpleAnimatorListener
import io.reactivex.ObservableEmitter
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlin.LazyThreadSafetyMode
import kotlin.math.max

/**
 * The dialog is also the ExportCallback handed to imageSaver, so video export progress, success
 * and failure arrive at this dialog's onProgress, onSaved and onError.
 */
@Suppress("DEPRECATION")
class CompleteDialog(context: Context, private val listener: SvgCallback) :
    BaseDialog(context, R.layout.dialog_game_info), ExportCallback {

    /**
     * Built on first use under a lock. showDialog registers this dialog as its listener, and
     * setupContent hands it the localized title.
     */
    private val imageSaver: ShareImageRenderer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ShareImageRenderer(mContext)
    }
    /**
     * Card container. showDialog keeps it INVISIBLE until animateDialog makes it visible, and a
     * nonzero size is the sign that layout has finished.
     */
    private val llDoneView: LinearLayout by lazy { findViewById(R.id.ll_done) }
    private val progressView: DotProgressView by lazy { findViewById(R.id.dot_progress_view) }

    /**
     * Page built by ensureBitmap and reused by every save or share within one showing. The end of
     * dismiss clears it, so the next artwork gets a fresh build.
     */
    private var savedBitmap: ArtPage? = null

    /**
     * Assigned only by showDialog; any earlier read of this lateinit field throws.
     */
    private lateinit var svgInfoBean: SvgInfoBean
    /**
     * Caller rectangles, read as [x, y, width, height], the same layout used for ViewRectHelper
     * results here. The item rectangle is the card's start, the image rectangle is used for
     * iv_anim and the title rectangle for the title text.
     */
    private lateinit var itemViewInfo: IntArray
    private lateinit var imageViewInfo: IntArray
    private lateinit var titleViewInfo: IntArray
    /**
     * Rectangle of view_bg, captured on the first sized layout pass in initExtra. animateDialog
     * scales from it, so it must exist before any entry animation.
     */
    private lateinit var bgViewInfo: IntArray

    /**
     * Holds "save" or a target app package, set by the save and share buttons. iv_image, iv_video
     * and onSaved branch on it, and a read before any of those buttons was tapped throws.
     */
    private lateinit var resToWhere: String
    /**
     * True from the start of an image or video export until dismissWithDelay's end callback runs.
     * While it is true, clicks and dismiss do nothing.
     */
    private var animating = false

    /**
     * Called by dismissWithDelay after its wait: ll_share comes back with enterAnim while
     * ll_progress plays exitAnim. Both views are made visible first so both animations can draw.
     */
    private fun showResultViews(
        enterAnim: Animation,
        exitAnim: Animation,
    ) {
        findViewById<View>(R.id.ll_share).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_progress).visibility = View.VISIBLE

        findViewById<View>(R.id.ll_share).startAnimation(enterAnim)
        findViewById<View>(R.id.ll_progress).startAnimation(exitAnim)
    }

    /**
     * Calls onReady at once with the cached page when there is one. Otherwise it builds the page
     * in an AsyncExportTask, caches it, then calls onReady.
     */
    private fun ensureBitmap(onReady: (ArtPage) -> Unit) {
        // let(onReady) returns Unit, which is non-null, so the run block is reached only when
        // savedBitmap is null.
        savedBitmap?.let(onReady) ?: run {
            val svgPath = svgInfoBean.svgPath
            val playKey = svgInfoBean.playKey
            object : AsyncExportTask<ArtPage>() {
                override fun onNext(result: ArtPage) {
                    super.onNext(result)
                    // Cached before the callback, so a later save or share in the same showing
                    // skips the rebuild.
                    savedBitmap = result
                    onReady(savedBitmap!!)
                }

                override fun subscribe(emitter: ObservableEmitter<ArtPage>) {
                    super.subscribe(emitter)
                    // Starts from ArtPage defaults. Point count, progress and current page are
                    // overwritten only when PlayDataStore has a record for playKey; with no
                    // record, the path loads from the defaults.
                    val svgPage = ArtPage("")
                    val svgPlayData: SvgPlayData? = PlayDataStore.load(playKey)
                    svgPlayData?.let {
                        svgPage.pointCounts = it.lastIndex
                        svgPage.progress = it.factory
                        svgPage.currentPage = it.lastRawIndex
                    }
                    // One value is emitted and then completion, so onNext and onReady run once per
                    // build.
                    emitter.onNext(
                        SvgPathLoader.loadSvgPath(svgPath, svgPage.currentPage, svgPage.pointCounts, svgPage.progress)
                    )
                    emitter.onComplete()
                }
            }
        }
    }

    /**
     * Slides ll_res out to the left and ll_progress in from the right. onEnd runs only after
     * ll_res has finished and been set GONE, which is where the export step begins.
     */
    private fun animateToProgress(onEnd: () -> Unit) {
        val exitAnim = AnimationUtils.loadAnimation(mContext, R.anim.exit_to_left)
        val enterAnim = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_right)
        exitAnim.duration = 500
        enterAnim.duration = exitAnim.duration

        exitAnim.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                findViewById<View>(R.id.ll_res).clearAnimation()
                findViewById<View>(R.id.ll_res).visibility = View.GONE
                onEnd()
            }
        })

        findViewById<View>(R.id.ll_progress).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_res).visibility = View.VISIBLE

        findViewById<View>(R.id.ll_progress).startAnimation(enterAnim)
        findViewById<View>(R.id.ll_res).startAnimation(exitAnim)
    }

    /**
     * With true, ll_res leaves to the left and ll_share enters from the right; false mirrors the
     * directions. Either way, ll_res ends GONE when the entering animation finishes, leaving
     * ll_share on screen.
     */
    private fun slideResult(animToResult: Boolean) {
        val enterLayout = if (animToResult) R.anim.enter_from_right else R.anim.enter_from_left
        val exitLayout = if (animToResult) R.anim.exit_to_left else R.anim.exit_to_right

        val enterAnim = AnimationUtils.loadAnimation(mContext, enterLayout)
        val exitAnim = AnimationUtils.loadAnimation(mContext, exitLayout)
        enterAnim.duration = 500
        exitAnim.duration = enterAnim.duration

        enterAnim.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                findViewById<View>(R.id.ll_res).clearAnimation()
                findViewById<View>(R.id.ll_res).visibility = View.GONE
            }
        })

        findViewById<View>(R.id.ll_res).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_share).visibility = View.VISIBLE

        findViewById<View>(R.id.ll_res).startAnimation(exitAnim)
        findViewById<View>(R.id.ll_share).startAnimation(enterAnim)
    }

    /**
     * Expects a value from 0 to 100: the bar gets the 0–1 fraction and the label the truncated
     * integer plus the percent string. For example, 43.7 gives 0.437 and "43".
     */
    private fun setProgressValue(progress: Float) {
        progressView.setProgress(progress / 100)
        findViewById<AppCompatTextView>(R.id.tv_make_progress).text =
            progress.toInt().toString() + mContext.getString(R.string.dot_percent)
    }

    /**
     * Moves from the share panel to the output-choice panel: ll_share slides out left, ll_res
     * slides in from the right, and ll_share is set GONE when its exit ends.
     */
    private fun showShareButtons() {
        val exitAnim = AnimationUtils.loadAnimation(mContext, R.anim.exit_to_left)
        val enterAnim = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_right)
        exitAnim.duration = 500
        enterAnim.duration = exitAnim.duration

        exitAnim.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                findViewById<View>(R.id.ll_share).clearAnimation()
                findViewById<View>(R.id.ll_share).visibility = View.GONE
            }
        })

        findViewById<View>(R.id.ll_res).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_share).visibility = View.VISIBLE

        findViewById<View>(R.id.ll_res).startAnimation(enterAnim)
        findViewById<View>(R.id.ll_share).startAnimation(exitAnim)
    }

    /**
     * Entry point for each showing. It stores the lateinit state, registers the renderer listener,
     * and sets the title and image before show().
     */
    fun showDialog(
        svgInfoBean: SvgInfoBean,
        clickItemViewInfo: IntArray,
        clickImageViewInfo: IntArray,
        clickTitleViewInfo: IntArray,
    ) {
        imageSaver.setListener(this)
        this.svgInfoBean = svgInfoBean
        this.itemViewInfo = clickItemViewInfo
        this.imageViewInfo = clickImageViewInfo
        this.titleViewInfo = clickTitleViewInfo
        setupContent()
        super.show()

        // Cleared so that a new showing accepts clicks again.
        animating = false
        // Hidden so the card is not seen at full size before the entry animation makes it visible.
        llDoneView.visibility = View.INVISIBLE

        // This branch runs only when the card already has a size from an earlier layout. Otherwise
        // the entry animation is left to the layout listener added in initExtra.
        if (llDoneView.width > 0 && llDoneView.height > 0) {
            llDoneView.post { animateLayoutIn() }
        }
    }

    private fun animateLayoutIn() {
        animateDialog(true) {
            setButtonsVisible(true)
        }
    }

    private fun showResTip(id: Int) {
        val str = mContext.getString(id)
        findViewById<AppCompatTextView>(R.id.tv_res_tip).text = str
    }

    /**
     * Fades view_mask from transparent to opaque over 500 ms, and fillAfter holds it opaque. onEnd
     * runs after the fade, which is how replay reaches listener.onSvgSelected with the dialog
     * covered.
     */
    private fun fadeMask(onEnd: () -> Unit) {
        val maskView = findViewById<View>(R.id.view_mask)
        val fadeAnim = AlphaAnimation(0.0f, 1.0f)
        fadeAnim.duration = 500
        fadeAnim.fillAfter = true
        fadeAnim.interpolator = LinearInterpolator()
        fadeAnim.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                onEnd()
            }
        })
        maskView.visibility = View.VISIBLE
        maskView.startAnimation(fadeAnim)
    }

    /**
     * Plays the card's entry (isEnter) or exit. rl_btm scales and moves between the item rectangle
     * and rl_done, view_bg is resized each frame, the title and iv_anim move to or from their
     * caller rectangles, and one panel fades. Only the rl_btm animation carries onEnd.
     */
    private fun animateDialog(isEnter: Boolean, onEnd: () -> Unit) {
        val rootView = findViewById<View>(R.id.rl_btm)
        // A call made while rl_btm is still animating returns here, so its onEnd never runs.
        if (rootView.animation != null && !rootView.animation.hasEnded()) return

        val bgView = findViewById<View>(R.id.view_bg)
        // Each frame resizes view_bg from its captured size and recenters it. With width 600 and
        // sx 0.5, width becomes 300 and dw = 300 - 150 = 150, which keeps the center fixed before
        // dx is added.
        val valueAnimator = createValueAnimator(isEnter) { sx, sy, dx, dy ->
            bgView.layoutParams = bgView.layoutParams.apply {
                val scaledWidth = (bgViewInfo[2] * sx).toInt()
                val scaledHeight = (bgViewInfo[3] * sy).toInt()
                width = scaledWidth
                height = scaledHeight
                val dw = bgViewInfo[2] / 2 - width / 2
                val dh = bgViewInfo[3] / 2 - height / 2
                bgView.translationX = dw + dx
                bgView.translationY = dh + dy
            }
        }

        // Every part uses 500 ms, so all of them finish together.
        val titleAnimation = createTitleAnimation(isEnter).apply {
            duration = 500
            fillAfter = true
        }

        val imageAnimation = createImageAnimation(isEnter).apply {
            duration = 500
            fillBefore = true
            fillAfter = true
        }

        val moveScaleAnimation = createScaleMoveAnimation(isEnter).apply {
            duration = 500
            fillAfter = true
            setAnimationListener(object : AnimationCallbacks {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    onEnd()
                    // After entry, the held title and image transforms are cleared so those views
                    // rest at their laid-out positions.
                    if (isEnter) {
                        findViewById<View>(R.id.tv_done_new_image_title).clearAnimation()
                        findViewById<View>(R.id.iv_anim).clearAnimation()
                    }
                }
            })
        }

        valueAnimator.duration = 500

        // The fade takes half of 500 ms. On entry it is offset by 250 ms, so the panel appears in
        // the second half; on exit it runs in the first half.
        AlphaAnimation(
            if (isEnter) 0f else 1f,
            if (isEnter) 1f else 0f
        ).apply {
            fillAfter = true
            fillBefore = true
            val t = 500L / 2
            duration = t
            startOffset = if (isEnter) t else 0
        }.apply {
            llDoneView.visibility = View.VISIBLE
            if (isEnter) {
                // dismiss leaves ll_share at alpha 0.01, so entry restores full opacity before
                // fading it in.
                findViewById<View>(R.id.ll_share).alpha = 1f
            }
            // The fade applies to whichever panel is showing: ll_share when it is visible,
            // otherwise ll_res.
            if (findViewById<View>(R.id.ll_share).visibility == View.VISIBLE) {
                findViewById<View>(R.id.ll_share).startAnimation(this)
            } else {
                findViewById<View>(R.id.ll_res).startAnimation(this)
            }
        }

        // Sends the direction, the card's current rectangle and the item rectangle to the
        // listener.
        val updateInfo = getDoneViewInfo()
        listener.onPixelsUpdated(isEnter, updateInfo, itemViewInfo)

        // This is the animation that the guard at the top checks and that carries onEnd.
        rootView.startAnimation(moveScaleAnimation)

        findViewById<View>(R.id.tv_done_new_image_title).startAnimation(titleAnimation)
        findViewById<View>(R.id.iv_anim).startAnimation(imageAnimation)
        valueAnimator.start()
    }

    /**
     * On exit, iv_replay becomes INVISIBLE and keeps its space, while iv_home becomes GONE after
     * its touch-scale animation is cleared.
     */
    private fun setButtonsVisible(isEnter: Boolean) {
        findViewById<View>(R.id.iv_replay).visibility = if (isEnter) View.VISIBLE else View.INVISIBLE
        findViewById<View>(R.id.iv_home).clearAnimation()
        findViewById<View>(R.id.iv_home).visibility = if (!isEnter) View.GONE else View.VISIBLE
    }

    /**
     * Returns true only when write-storage access is already granted. Otherwise it starts a
     * request and returns false, and onPermissionResult resumes the flow.
     */
    private fun checkStoragePermission(): Boolean {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        val result = ContextCompat.checkSelfPermission(mContext, permission)

        return if (result == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            // 10002：存储权限请求码，与 onPermissionResult 中的判断对应
            PermissionUtils.requestPermissions(mContext, 10002, permission)
            false
        }
    }

    /**
     * Renders the page to a PNG in the pictures directory, adds that file to the gallery, then
     * calls onEnd. The random UUID name keeps successive saves from overwriting each other.
     */
    private fun saveImage(onEnd: () -> Unit) {
        ensureBitmap {
            val path = FilePaths.getPicturesDir() + File.separator + UUID.randomUUID() + ".png"
            imageSaver.renderAsync(it, path) {
                MediaSaver.saveImageToGallery(mContext, path)
                onEnd()
            }
        }
    }

    /**
     * Renders the page as a PNG into the share-image directory and sends it to app pkg through
     * SocialShareHelper with the localized share title. createEnd receives the Boolean the helper
     * returns.
     */
    private fun saveVideo(pkg: String, createEnd: (Boolean) -> Unit) {
        ensureBitmap {
            val path = FilePaths.getShareImagePath() + File.separator + UUID.randomUUID() + ".png"
            imageSaver.renderAsync(it, path) {
                val toWhere = mContext.getString(R.string.dot_title_share_to)
                val shared = SocialShareHelper.shareToApp(
                    mContext,
                    "com.dot.to.dot.connect.puzzle.game.provider",
                    pkg,
                    toWhere,
                    path,
                    null
                )
                createEnd(shared)
            }
        }
    }

    /**
     * Runs a 1500 ms linear 0→1 animator that only drives the progress display and calls onEnd
     * when it finishes. The image flow renders after this, not during it.
     */
    private fun playProgressAnimation(onEnd: () -> Unit) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1500
            interpolator = LinearInterpolator()
            addUpdateListener { updateProgress(it) }
            addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    onEnd()
                }
            })
        }.start()
    }

    /**
     * Scales the fraction to 0–100; a fraction of 0.25 shows 25.
     */
    private fun updateProgress(valueAnimator: ValueAnimator) {
        val progress = valueAnimator.animatedFraction * 100
        setProgressValue(progress)
    }

    /**
     * Export progress from the renderer goes to the same 0–100 display as the animated bar.
     */
    override fun onProgress(progress: Float) {
        setProgressValue(progress)
    }

    // Dialog's onStart and ExportCallback's onStart meet here; the dialog's is the one to keep.
    public override fun onStart() {
        super<BaseDialog>.onStart()
    }

    /**
     * Starts the video export of the page to path with this dialog as the callback. The outcome
     * arrives at onProgress, onSaved or onError.
     */
    private fun shareImage(path: String) {
        ensureBitmap {
            imageSaver.exportAsync(it, path, this@CompleteDialog)
        }
    }

    /**
     * Hides iv_anim while playImgPath loads and calls onLoaded on both success and failure, so the
     * entry animation starts either way. Returning false lets Glide still apply the result to the
     * target.
     */
    private fun playPlayImage(onLoaded: () -> Unit) {
        val ivAnim: AppCompatImageView = findViewById(R.id.iv_anim)
        ivAnim.visibility = View.INVISIBLE

        val playImgPath = svgInfoBean.playImgPath!!
        ImageLoader.loadImageWithCallback(mContext, playImgPath, ivAnim, object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>,
                isFirstResource: Boolean,
            ): Boolean {
                onLoaded()
                return false
            }

            override fun onResourceReady(
                resource: Bitmap,
                model: Any,
                target: Target<Bitmap>,
                dataSource: DataSource,
                isFirstResource: Boolean,
            ): Boolean {
                onLoaded()
                return false
            }
        })
    }

    /**
     * Builds an animator over four labelled values, running from the item rectangle to rl_done on
     * entry and back on exit. For an item of 150×150 and rl_done of 300×450, x runs 0.5→1 and y
     * runs 0.333→1 on entry.
     */
    private fun createValueAnimator(
        isEnter: Boolean,
        onUpdate: (sx: Float, sy: Float, dx: Float, dy: Float) -> Unit
    ): ValueAnimator {
        // 计算动画的起始和结束值
        val endViewRect = getDoneViewInfo()
        val startWidth = itemViewInfo[2].toFloat()
        val startHeight = itemViewInfo[3].toFloat()
        val endWidth = endViewRect[2].toFloat()
        val endHeight = endViewRect[3].toFloat()
        val startScaleX = startWidth / endWidth
        val startScaleY = startHeight / endHeight
        val startDx = itemViewInfo[0] + itemViewInfo[2] / 2F
        val startDy = itemViewInfo[1] + itemViewInfo[3] / 2F
        val startCenterX = endViewRect[0] + endViewRect[2] / 2F
        val startCenterY = endViewRect[1] + endViewRect[3] / 2F

        // 创建 PropertyValuesHolders 来显式定义动画属性值
        val scaleXHolder = PropertyValuesHolder.ofFloat("x", if (isEnter) startScaleX else 1F, if (isEnter) 1F else startScaleX)
        val scaleYHolder = PropertyValuesHolder.ofFloat("y", if (isEnter) startScaleY else 1F, if (isEnter) 1F else startScaleY)
        val startXHolder = PropertyValuesHolder.ofFloat("dx", if (isEnter) startDx - startCenterX else 0F, if (isEnter) 0F else startDx - startCenterX)
        // dx and dy are the item center minus the rl_done center. On entry they fall to 0; on exit
        // they grow from 0.
        val startYHolder = PropertyValuesHolder.ofFloat("dy", if (isEnter) startDy - startCenterY else 0F, if (!isEnter) startDy - startCenterY else 0F)

        return ValueAnimator.ofPropertyValuesHolder(scaleXHolder, scaleYHolder, startXHolder, startYHolder).apply {
            addUpdateListener { dispatchUpdate(onUpdate, it) }
        }
    }

    /**
     * The casts hold because every holder was built with ofFloat.
     */
    private fun dispatchUpdate(
        onUpdate: (sx: Float, sy: Float, dx: Float, dy: Float) -> Unit,
        it: ValueAnimator
    ) {
        val sx = it.getAnimatedValue("x") as Float
        val sy = it.getAnimatedValue("y") as Float
        val dx = it.getAnimatedValue("dx") as Float
        val dy = it.getAnimatedValue("dy") as Float
        onUpdate(sx, sy, dx, dy)
    }

    /**
     * Read fresh on each call, so the result reflects the layout at that moment.
     */
    private fun getDoneViewInfo(): IntArray {
        return ViewRectHelper.getViewRect(findViewById(R.id.rl_done))
    }

    /**
     * Scales rl_btm about its center and moves it between the item center and the rl_done center.
     * The larger size ratio is used: for an item of 150×200 and rl_done of 300×300, scale is
     * max(0.5, 0.667) = 0.667. AnimationSet(true) shares one interpolator between the two parts.
     */
    private fun createScaleMoveAnimation(isEnter: Boolean): Animation {
        val animationSet = AnimationSet(true)
        val endViewRect = getDoneViewInfo()
        val startCenterX = itemViewInfo[0] + itemViewInfo[2] / 2F
        val startCenterY = itemViewInfo[1] + itemViewInfo[3] / 2F
        val targetCenterX = endViewRect[0] + endViewRect[2] / 2F
        val targetCenterY = endViewRect[1] + endViewRect[3] / 2F
        val widthScale = itemViewInfo[2].toFloat() / endViewRect[2]
        val heightScale = itemViewInfo[3].toFloat() / endViewRect[3]
        val scale = max(widthScale, heightScale)

        if (isEnter) {
            val scaleAnimation = ScaleAnimation(
                scale, 1.0f, scale, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
            val translateAnimation = TranslateAnimation(
                startCenterX - targetCenterX, 0f,
                startCenterY - targetCenterY, 0f
            )
            animationSet.addAnimation(scaleAnimation)
            animationSet.addAnimation(translateAnimation)
        } else {
            val scaleAnimation = ScaleAnimation(
                1.0f, scale, 1.0f, scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
            val translateAnimation = TranslateAnimation(
                0f, startCenterX - targetCenterX,
                0f, startCenterY - targetCenterY
            )
            animationSet.addAnimation(scaleAnimation)
            animationSet.addAnimation(translateAnimation)
        }
        return animationSet
    }

    private fun createImageAnimation(isEnter: Boolean): Animation {
        val ivAnim: View = findViewById(R.id.iv_anim)
        return ViewAnimationHelper.createMoveAnimation(isEnter, imageViewInfo, ivAnim, ivAnim)
    }

    /**
     * The video is at outPath. The dialog shows the success tip, and after the panels swap back it
     * clears animating and then either adds the file to the gallery for "save" or shares it to the
     * package held in resToWhere.
     */
    override fun onSaved(outPath: String) {
        super.onSaved(outPath)
        showResTip(R.string.dot_make_success)
        dismissWithDelay(1200) {
            animating = false
            if (resToWhere == "save") {
                MediaSaver.saveVideoToGallery(mContext, outPath)
            } else {
                SocialShareHelper.shareToApp(
                    mContext, "com.dot.to.dot.connect.puzzle.game.provider",
                    resToWhere, mContext.getString(R.string.dot_title_share_to), outPath, null
                )
            }
        }
    }

    /**
     * Translation only: the title moves between the center of the caller's titleViewInfo and its
     * own current center. Entry starts at the caller's center and ends at zero offset; exit does
     * the reverse.
     */
    private fun createTitleAnimation(isEnter: Boolean): Animation {
        val animationSet = AnimationSet(true)
        val text: View = findViewById(R.id.tv_done_new_image_title)
        val startViewInfo = ViewRectHelper.getViewRect(text)
        val endViewInfo = titleViewInfo
        val startCenterX = endViewInfo[0] + endViewInfo[2] / 2F
        val startCenterY = endViewInfo[1] + endViewInfo[3] / 2F
        val targetCenterX = startViewInfo[0] + startViewInfo[2] / 2F
        val targetCenterY = startViewInfo[1] + startViewInfo[3] / 2F
        if (isEnter) {
            val translateAnimation = TranslateAnimation(
                startCenterX - targetCenterX, 0f,
                startCenterY - targetCenterY, 0f
            )
            animationSet.addAnimation(translateAnimation)
        } else {
            val translateAnimation = TranslateAnimation(
                0f, startCenterX - targetCenterX,
                0f, startCenterY - targetCenterY
            )
            animationSet.addAnimation(translateAnimation)
        }
        return animationSet
    }

    /**
     * The !! on playImgPath means a bean without that path throws here.
     */
    private fun setupContent() {
        val title = LanguageResolver.getLocalizedName(mContext, svgInfoBean.svgKey, svgInfoBean.nameLanguage)
        findViewById<AppCompatTextView>(R.id.tv_done_new_image_title).text = title
        imageSaver.setTitle(title)
        ImageLoader.loadImage(mContext, svgInfoBean.playImgPath!!, findViewById<ImageView>(R.id.iv_anim))
    }

    /**
     * The entry animation waits for layout because the rectangles it measures have no size before
     * then.
     */
    override fun initExtra() {
        super.initExtra()
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.iv_home), 0.95F)
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.iv_save), 0.95F)
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.iv_share_ins), 0.95F)
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.iv_share_other), 0.95F)
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.iv_replay), 0.95F)
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.iv_left), 0.95F)
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.iv_image), 0.95F)
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.iv_video), 0.95F)
        ScaleTouchHelper.setScaleOnTouch(findViewById<View>(R.id.iv_right), 0.95F)
        bindClickListeners(
            R.id.rl_root,
            R.id.iv_home,
            R.id.iv_save,
            R.id.iv_share_ins,
            R.id.iv_share_other,
            R.id.iv_replay,
            R.id.iv_left,
            R.id.iv_image,
            R.id.iv_video,
            R.id.iv_right
        )
        // 等待界面布局完成
        window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // Layout passes that happen before ll_done has a size are ignored, and the
                // listener stays attached until a sized pass arrives.
                if (llDoneView.width > 0 && llDoneView.height > 0) {
                    val view = findViewById<View>(R.id.view_bg)
                    bgViewInfo = ViewRectHelper.getViewRect(view)

                    val rl: View = findViewById(R.id.rl_btm)
                    val rl2: View = findViewById(R.id.rl_top)
                    // view_bg's padding is copied to rl_top and rl_btm.
                    for (v in mutableListOf(rl2, rl)) {
                        v.setPadding(
                            view.paddingLeft,
                            view.paddingTop,
                            view.paddingRight,
                            view.paddingBottom
                        )
                    }

                    // The card animates in only after the play image load ends, success or
                    // failure, plus 16 ms, at which point iv_anim is shown.
                    playPlayImage {
                        window?.decorView?.postDelayed({
                            findViewById<AppCompatImageView>(R.id.iv_anim).visibility = View.VISIBLE
                            animateDialog(true) {
                                setButtonsVisible(true)
                            }
                        }, 16)
                    }
                    // Removing the listener inside the sized pass makes this block run once per
                    // listener.
                    if (window != null) {
                        window?.decorView?.removeOnLayoutChangeListener(this)
                    }
                }
            }
        })
    }

    /**
     * Card width is two thirds of the screen on large screens and 300 dp otherwise. Height keeps
     * the 300:448 ratio, and iv_anim is a square five sixths of the width. At 900 px wide, the
     * card is 1344 px tall and the image 750 px.
     */
    override fun initData() {
        super.initData()
        val ivHome: View = findViewById(R.id.iv_home)
        SystemUiHelper.applyStatusBarMargin(ivHome)

        val llDone: View = findViewById(R.id.rl_done)
        val screenWidth =
            (if (ScreenUtils.isLargeScreen()) ScreenUtils.getScreenWidth() * 2 / 3F else ScreenUtils.dpToPx(
                300F
            ))
        val llDoneLayoutParams = llDone.layoutParams
        llDoneLayoutParams.width = screenWidth.toInt()
        llDoneLayoutParams.height = (448F * screenWidth / 300F).toInt()
        llDone.layoutParams = llDoneLayoutParams

        val ivAnim = findViewById<View>(R.id.iv_anim)
        val size = (llDoneLayoutParams.width * 5) / 6
        val layoutParams = ivAnim.layoutParams
        layoutParams.height = size
        layoutParams.width = size
        ivAnim.layoutParams = layoutParams
    }

    /**
     * 与入场动画对称：反向播放中央图标缩放/平移动画后再关闭弹窗。
     */
    override fun dismiss() {
        SoundPlayer.playCompleteSound()
        // The sound plays before this check, so a dismissal ignored during an export still plays
        // it.
        if (animating) return
        setButtonsVisible(false)
        // super.dismiss runs only in this end callback, so if animateDialog returns early the
        // dialog stays open.
        animateDialog(false) {
            savedBitmap = null

            // ll_share is left visible but almost transparent and ll_res is hidden, which is the
            // state the next entry animation restores from.
            findViewById<View>(R.id.ll_share).alpha = 0.01f
            findViewById<View>(R.id.ll_share).clearAnimation()
            findViewById<View>(R.id.ll_share).visibility = View.VISIBLE

            findViewById<View>(R.id.ll_res).clearAnimation()
            findViewById<View>(R.id.ll_res).visibility = View.GONE
            super.dismiss()
        }
    }

    /**
     * Save and share buttons store the target and move to the output-choice panel. iv_image and
     * iv_video start the export, iv_left and iv_right switch panels, and iv_replay fades the mask
     * before reporting the bean.
     */
    @Suppress("NON_EXHAUSTIVE_WHEN")
    override fun onViewClick(view: View?) {
        super.onViewClick(view)
        if (animating) return

        when (view?.id) {
            R.id.iv_home -> dismiss()

            R.id.iv_save -> {
                SoundPlayer.playCompleteSound()
                resToWhere = "save"
                // When permission is not yet granted, onPermissionResult moves to the next panel
                // once it is granted.
                if (checkStoragePermission()) {
                    showShareButtons()
                }
            }

            R.id.iv_share_ins -> {
                SoundPlayer.playCompleteSound()
                // If Instagram is not installed, only a toast appears and resToWhere keeps its
                // previous value.
                if (AppInfoUtils2.isAppInstalled(mContext, SocialShareHelper.getInstagramPackage())) {
                    resToWhere = SocialShareHelper.getInstagramPackage()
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
                SoundPlayer.playCompleteSound()
                resToWhere = SocialShareHelper.getEmptyPackage()
                showShareButtons()
            }

            R.id.iv_replay -> {
                SoundPlayer.playCompleteSound()
                fadeMask {
                    listener.onSvgSelected(svgInfoBean)
                }
            }

            R.id.iv_left -> {
                SoundPlayer.playCompleteSound()
                slideResult(true)
            }

            R.id.iv_right -> {
                SoundPlayer.playCompleteSound()
                slideResult(false)
            }

            R.id.iv_image -> {
                SoundPlayer.playCompleteSound()
                findViewById<AppCompatTextView>(R.id.tv_res_tip).text =
                    String.format(Locale.getDefault(), mContext.getString(R.string.dot_make_res), mContext.getString(R.string.dot_image))
                // Image flow: the panels slide to progress, the fixed 1500 ms bar runs, the
                // success tip is shown, and only then is the PNG saved or shared.
                progressView.duration = 200L
                progressView.reset()
                animating = true
                animateToProgress {
                    playProgressAnimation {
                        showResTip(R.string.dot_make_success)
                        if (resToWhere == "save") {
                            saveImage {
                                dismissWithDelay(1200) {
                                    animating = false
                                }
                            }
                        } else {
                            saveVideo(resToWhere) {
                                dismissWithDelay(1200) {
                                    animating = false
                                }
                            }
                        }
                    }
                }
            }

            R.id.iv_video -> {
                SoundPlayer.playCompleteSound()
                findViewById<AppCompatTextView>(R.id.tv_res_tip).text =
                    String.format(Locale.getDefault(), mContext.getString(R.string.dot_make_res), mContext.getString(R.string.dot_video))
                // Videos go to the movies directory for "save" and to the share-video directory
                // otherwise, with a random .mp4 name. Here the bar follows real export progress.
                val path: String = (if (resToWhere == "save") {
                    FilePaths.getMoviesDir()
                } else {
                    FilePaths.getShareVideoPath()
                }) + File.separator + UUID.randomUUID() + ".mp4"

                progressView.reset()
                progressView.duration = 500L
                animating = true

                animateToProgress {
                    shareImage(path)
                }
            }
        }
    }

    override val path: String
        get() = ""

    /**
     * On export failure, the dialog shows the failure tip and runs the same return-to-share-panel
     * sequence, which clears animating at its end.
     */
    override fun onError(throwable: Throwable) {
        super.onError(throwable)

        showResTip(R.string.dot_make_fail)
        dismissWithDelay(1200) {
            animating = false
        }
    }

    /**
     * iv_video is shown while loading and is GONE otherwise.
     */
    override fun setLoading(isLoading: Boolean) {
        super.setLoading(isLoading)
        findViewById<View>(R.id.iv_video).visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Leaves the dialog open. It plays a tap sound, waits delay ms, then fades ll_share in and
     * ll_progress out over 500 ms, and calls onEnd once ll_progress is hidden. With 1200 ms, onEnd
     * runs about 1700 ms after the call.
     */
    private fun dismissWithDelay(delay: Long, onEnd: () -> Unit) {
        SoundPlayer.playTapSound()
        val exitAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
        val enterAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
        exitAnim.duration = 500
        enterAnim.duration = exitAnim.duration

        exitAnim.setAnimationListener(object : AnimationCallbacks {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                findViewById<View>(R.id.ll_progress).clearAnimation()
                findViewById<View>(R.id.ll_progress).visibility = View.GONE
                onEnd()
            }
        })

        // 使用 window 的 decorView 来安全地调用 postDelayed
        window?.decorView?.postDelayed({
            showResultViews(enterAnim, exitAnim)
        }, delay)
    }


    fun hideMaskAndDismiss() {
        // 背景遮罩层已显示时关闭弹窗并隐藏遮罩
        val maskView = findViewById<View>(R.id.view_mask)
        // Acts only when view_mask is showing, as it is after the replay fade. It hides the mask
        // at once, without waiting for the exit animation.
        if (maskView.visibility == View.VISIBLE) {
            dismiss()
            maskView.visibility = View.GONE
        }
    }

    /**
     * The current permission state is queried directly; the permissions and grantResults arrays
     * are not read. Nothing happens unless the dialog is still showing.
     */
    fun onPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (isShowing && 10002 == requestCode &&
            ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            showShareButtons()
        }
    }
}
