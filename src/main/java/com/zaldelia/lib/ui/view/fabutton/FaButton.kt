/*
 * Draws a pressable rounded button by hand: a shadow rectangle, a face that slides down by up to
 * maxPadding pixels while pressed, an optional ripple circle clipped to the face, a centered icon
 * and/or label, and a diagonal flash sweep. Touch events reach handlePress, which starts
 * ValueAnimators. Their update callbacks in the companion write pressProgress, rippleProgress and
 * rippleAlpha and post a redraw, and onDraw reads these fields each frame. The flash position
 * comes from an external ticker through onProgress while the view is attached. measureContent
 * computes the size, and both onMeasure and the text, size and drawable setters use it.
 */
package com.zaldelia.lib.ui.view.fabutton

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.dot.to.dot.connect.puzzle.game.R
import com.zaldelia.utils.animation.SimpleAnimatorListener
import com.zaldelia.lib.ui.util.PaintUtils
import kotlin.math.max
import kotlin.math.min

/**
 * In init each instance is added to a static registry keyed by its context's hash code. While
 * attached it may also be registered with FaButtonTicker for flash updates.
 */
class FaButton(context: Context, attrs: AttributeSet?) : View(context, attrs, 0), ProgressListener {

    /**
     * Receives the face's current pixel offset (pressProgress times maxPadding) on every press
     * animation frame.
     */
    private var radiusListener: ProgressCallback? = null
    /**
     * True from an accepted touch down until release; while true, onProgress holds the flash at 0.
     */
    private var pressed = false
    private var windowFocused = false
    private var flashColor = 0
    /**
     * Touch point of the last accepted down event, used as the ripple center.
     */
    private var touchX = 0f
    private var touchY = 0f
    private var textBold = false
    private var pressColor = 0
    /**
     * Gap in pixels between icon and label, used both when measuring and when drawing.
     */
    private var drawablePadding = 0f
    /**
     * Corner radius used only when autoRadius is false.
     */
    private var fixedRadius = 0f
    private var drawableResId = 0
    /**
     * 0 when released and 1 when fully pressed; multiplied by maxPadding to get the face's
     * downward offset.
     */
    private var pressProgress = 0f
    /**
     * Position of the flash sweep; a band is drawn only while the value is strictly between 0 and
     * 1.
     */
    private var flashProgress = 0f
    private var playFlash = false
    /**
     * Opacity multiplier for the ripple layer; set to 1 at each ripple start and faded to 0 by
     * resetRipple.
     */
    private var rippleAlpha = 0f
    /**
     * Radius fraction of the ripple circle; any value above 0 puts drawContents into ripple mode
     * and suppresses the flash.
     */
    private var rippleProgress = 0f
    /**
     * Used when compositing the ripple and flash layers, so they keep only pixels where the face
     * mask is opaque.
     */
    private val srcInXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    private val buttonPaint = Paint(1)
    private val ripplePaint = Paint(1)
    private val textPaint = TextPaint(1)
    private var buttonColor = -1
    private var buttonShadowColor = -7829368
    /**
     * Depth in pixels of the shadow strip below the face, and also the face's full press travel.
     */
    private var maxPadding = 6f
    private var pressDuration = 150L
    private var autoRadius = true
    private var canClick = true
    private var text = ""
    private var textColor = -16777216
    private var textSize = 10f
    /**
     * Only the value "0" makes drawTextStyled draw the label and icon.
     */
    private var gravity = "0"
    /**
     * Scratch rectangle reused by every getTextBounds call, in both measuring and drawing.
     */
    private var textBounds = Rect()
    /**
     * Raw layout_width and layout_height from XML, kept so measureContent can tell fixed sizes,
     * match_parent and wrap_content apart; -2 is the wrap_content value.
     */
    private var layoutWidth = -2
    private var layoutHeight = -2
    /**
     * Decoded image that is actually drawn; measuring instead uses the drawable's minimum size
     * from the same resource id.
     */
    private var drawableBitmap: Bitmap? = null
    private var pressAnimator: ValueAnimator? = null
    private var rippleAnimator: ValueAnimator? = null

    /**
     * readAttributes must run first, because decoding the bitmap and initPaints read the fields it
     * fills.
     */
    init {
        readAttributes(attrs)
        if (this.drawableResId != 0) {
            drawableBitmap = BitmapFactory.decodeResource(resources, this.drawableResId)
        }
        // The empty click listener makes the view clickable, so super.onTouchEvent returns true
        // and the view keeps receiving the up or cancel events that release the press.
        setOnClickListener { onViewClicked(it) }
        initPaints()
        addButton(context, this)
    }

    fun setButtonColor(color: Int, shadowColor: Int) {
        buttonColor = color
        buttonShadowColor = shadowColor
        invalidateView()
    }

    /**
     * Only gates the start of a press in handlePress; a press already under way still releases
     * normally.
     */
    fun setCanClick(can: Boolean) {
        this.canClick = can
    }

    /**
     * A resource id of 0 clears the icon; measureContent(false) then rewrites the layout params to
     * fit the new content.
     */
    fun setDrawableId(resId: Int) {
        this.drawableResId = resId
        drawableBitmap = if (resId != 0) BitmapFactory.decodeResource(resources, resId) else null
        measureContent(false)
        invalidateView()
    }

    /**
     * Whether the button registers with the ticker is decided only in updateFlashAnimation, so a
     * color set here is checked at the next attach or setPlayFlash call.
     */
    fun setFlashColor(value: Int) {
        this.flashColor = value
    }

    /**
     * Changes both the shadow depth and the press travel; with 0, animatePress does nothing.
     */
    fun setMaxPadding(padding: Float) {
        maxPadding = padding
        invalidateView()
    }

    fun setOnRadiusButtonListener(listener : ProgressCallback?) {
        this.radiusListener = listener
    }

    /**
     * True registers with the ticker only if a nonzero flash color is set; false also zeroes
     * flashProgress.
     */
    fun setPlayFlash(flash: Boolean) {
        playFlash = flash
        updateFlashAnimation(flash)
    }

    /**
     * Only sets the flag that onProgress and handlePress read; it starts no press animation and no
     * redraw.
     */
    fun setPress(press: Boolean) {
        pressed = press
    }

    /**
     * Remeasures with callFromAttr false, so a wrap_content dimension is written back into
     * layoutParams and a new layout follows.
     */
    fun setText(text: String) {
        this.text = text
        measureContent(false)
        invalidateView()
    }

    fun setTextColor(color: Int) {
        textColor = color
        invalidateView()
    }

    fun setTextSize(size: Float) {
        this.textSize = size
        measureContent(false)
        invalidateView()
    }

    /**
     * The text style is applied to the shared paint on every frame, just before drawing.
     */
    private fun drawTextStyled(canvas: Canvas, paint: Paint) {
        paint.textSize = textSize
        paint.color = textColor
        paint.isFakeBoldText = textBold

        // Any gravity string other than "0" skips the label and icon entirely.
        if (gravity == "0") {
            drawLabel(canvas, paint)
        }
    }

    /**
     * Does nothing unless isLollipopOrLater holds. Otherwise, play adds this button as a ticker
     * listener when playFlash is set and flashColor is nonzero, and stop zeroes flashProgress and
     * removes the listener.
     */
    private fun updateFlashAnimation(play: Boolean) {
        if (isLollipopOrLater) {
            if (play) {
                if (playFlash && flashColor != 0) {
                    FaButtonTicker.addListener(this)
                }
            } else {
                flashProgress = 0f
                FaButtonTicker.removeListener(this)
            }
        }
    }

    /**
     * Centers icon and text horizontally as one group. Vertically they are centered in the face's
     * height (view height minus maxPadding), then shifted down by the same press offset as the
     * face. The x passed to drawText is the text's center because textPaint is center-aligned.
     */
    private fun drawLabel(canvas: Canvas, paint: Paint) {

        if (drawableBitmap != null && !TextUtils.isEmpty(text)) {

            paint.getTextBounds(
                text,
                0,
                text.length,
                textBounds
            )

            // Example: a 40-pixel-wide icon, an 8-pixel gap and 60-pixel text give 108; in a
            // 200-pixel view left is 46 and the text center lands at 46 + 40 + 8 + 30 = 124.
            val allLengh: Float = drawableBitmap!!.width + drawablePadding + textBounds.width()
            val left = (width.toFloat() - allLengh) / 2
            val top: Float = (height.toFloat() - maxPadding - drawableBitmap!!.height) / 2 + pressProgress * maxPadding
            canvas.drawBitmap(
                drawableBitmap!!,
                left,
                top, null
            )
            val xPos: Float = left + drawableBitmap!!.width + drawablePadding + textBounds.width() / 2f
            val yPos = (height.toFloat() - maxPadding) / 2 + pressProgress * maxPadding

            // drawText takes a baseline, so the vertical center yPos is converted through
            // PaintUtils first.
            val textBaselineBounds = PaintUtils.centerTextBaseline(paint, yPos)
            canvas.drawText(text, xPos, textBaselineBounds, paint)
        } else if (drawableBitmap != null) {

            val left =
                (width.toFloat() - drawableBitmap!!.width) / 2
            val top =
                (height.toFloat() - maxPadding - drawableBitmap!!.height) / 2 + pressProgress * maxPadding
            canvas.drawBitmap(drawableBitmap!!, left, top, null)
        } else if (!TextUtils.isEmpty(text)) {

            paint.getTextBounds(
                text,
                0,
                text.length,
                textBounds
            )
            // Reduces to width / 2, the center needed for center-aligned text.
            val xPos: Float = (width.toFloat() - textBounds.width()) / 2 + textBounds.width() / 2f
            val yPos = ((height.toFloat() - maxPadding) / 2) + pressProgress * maxPadding

            val textBaselineBounds = PaintUtils.centerTextBaseline(paint, yPos)
            canvas.drawText(text, xPos, textBaselineBounds, paint)
        }
    }

    /**
     * Draws a parallelogram a quarter of the view wide, its top edge a quarter ahead of its bottom
     * edge, spanning the face at its current press offset. Its x runs from 0 to width plus a
     * quarter. For width 200, progress 0 puts the top edge at 0..50, and progress 1 puts it at
     * 250..300, past the right edge.
     */
    private fun drawSlash(canvas: Canvas, paint: Paint, color: Int) {
        val w4 = width.toFloat() / 4
        val x = width.toFloat() + w4
        val path = Path()

        path.moveTo(flashProgress * x, pressProgress * maxPadding)
        path.lineTo(flashProgress * x + w4, pressProgress * maxPadding)
        path.lineTo(flashProgress * x, pressProgress * maxPadding + (height.toFloat() - maxPadding))
        path.lineTo(flashProgress * x - w4, pressProgress * maxPadding + (height.toFloat() - maxPadding))
        path.close()
        paint.color = color
        canvas.drawPath(path, paint)
    }

    /**
     * Full-width rounded rectangle from maxPadding down to the bottom; the face covers all of it
     * except the strip the unpressed face leaves bare.
     */
    private fun drawShadow(canvas: Canvas, paint: Paint, color: Int) {
        paint.color = color
        val radius = getRadius()
        canvas.drawRoundRect(
            RectF(
                0f, maxPadding,
                width.toFloat(), height.toFloat()
            ), radius, radius, paint
        )
    }

    private fun animateRipple(start: Float, duration: Long, endBlock: (() -> Unit)?) {
        // A press color of 0 turns the ripple off entirely.
        if (pressColor == 0) return
        rippleAlpha = 1f
        // Listeners are removed before cancel, because cancel reports the animation as ended and
        // would otherwise run the previous ripple's end block, which starts a fade.
        rippleAnimator?.removeAllListeners()
        rippleAnimator?.removeAllUpdateListeners()
        rippleAnimator?.cancel()
        // Starting from start lets a release continue an unfinished ripple instead of restarting
        // it from 0.
        rippleAnimator = ValueAnimator.ofFloat(start, 1f)
        rippleAnimator?.apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            addUpdateListener { onRippleProgressUpdate(this@FaButton, it) }
            addListener(AnimationEndCallback(endBlock))
            this.start()
        }
    }

    /**
     * Colors and text size are set again on each draw, so only stroke cap, style and alignment set
     * here persist.
     */
    private fun initPaints() {
        buttonPaint.apply {
            strokeCap = Paint.Cap.ROUND
            color = buttonColor
            style = Paint.Style.FILL
        }
        textPaint.apply {
            strokeCap = Paint.Cap.ROUND
            isFakeBoldText = textBold
            // Center alignment makes every x passed to drawText in drawLabel the text's horizontal
            // center.
            textAlign = Paint.Align.CENTER
        }
    }

    /**
     * Builds a layer holding only the part of the slash that overlaps the face. The face shape is
     * drawn as a mask, then the slash is drawn with SRC_IN, which keeps source pixels only where
     * the mask is opaque. Returns null before the view has a size.
     */
    private fun getFlashBitmap(): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val paint = Paint(buttonPaint)
        val bitmapSolid = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            val canvas = Canvas(this)
            // The mask color never shows, because SRC_IN uses only the mask's alpha.
            drawPressRect(canvas, paint, Color.RED)
        }
        val bitmapFlash = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            val canvas = Canvas(this)
            drawSlash(canvas, paint, flashColor)
        }
        val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(resultBitmap).apply {
            val mPaint = Paint(buttonPaint)
            this.save()
            this.drawBitmap(bitmapSolid, 0f, 0f, mPaint)
            mPaint.xfermode = srcInXfermode
            this.drawBitmap(bitmapFlash, 0f, 0f, mPaint)
            this.restore()
            mPaint.xfermode = null
        }
        // The two intermediate bitmaps are released here; only the result goes back to the caller.
        bitmapSolid.recycle()
        bitmapFlash.recycle()
        return resultBitmap
    }

    /**
     * With autoRadius the corners form a full semicircle across the face's shorter side: 200 by 80
     * with maxPadding 6 gives (80 - 6) / 2 = 37.
     */
    private fun getRadius(): Float {
        return if (autoRadius) {
            (min(width.toFloat(), height.toFloat()) - maxPadding) / 2
        } else {
            fixedRadius
        }
    }

    /**
     * Uses the same mask approach as getFlashBitmap, with a pressColor circle around the touch
     * point as the source, so the ripple never leaves the face.
     */
    private fun getRippleBitmap(): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val mPaint = Paint(buttonPaint)
        val bitmapSolid = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            val canvas = Canvas(this)
            drawPressRect(canvas, mPaint, Color.RED)
        }
        val bitmapRipple = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            val canvas = Canvas(this)
            mPaint.color = pressColor
            // Largest horizontal or vertical distance from the touch point to a face edge, so a
            // full-progress circle reaches the farthest edge along an axis. For touch (50, 30) in
            // a 200 by 80 view with maxPadding 6: max(50, 30) = 50 and max(150, 44) = 150, giving
            // 150.
            val maxRadius = max(touchX, touchY) .coerceAtLeast( max(width - touchX, height - maxPadding - touchY))
            canvas.drawCircle(touchX, touchY, maxRadius * rippleProgress, mPaint)
        }

        val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(resultBitmap).apply {
            val paint = Paint(buttonPaint)
            this.save()
            this.drawBitmap(bitmapSolid, 0f, 0f, paint)
            paint.xfermode = srcInXfermode
            this.drawBitmap(bitmapRipple, 0f, 0f, paint)
            this.restore()
            paint.xfermode = null
        }
        bitmapSolid.recycle()
        bitmapRipple.recycle()
        return resultBitmap
    }

    /**
     * Paint order is shadow, face, ripple, label, flash, so the ripple sits under the label and
     * the flash sits over it.
     */
    private fun drawContents(canvas: Canvas) {
        drawShadow(canvas, buttonPaint, buttonShadowColor)
        drawPressRect(canvas, buttonPaint, buttonColor)
        // While a ripple is visible, the flash is skipped for that frame.
        val rippling = rippleProgress > 0
        if (rippling) {
            getRippleBitmap()?.let {
                // rippleAlpha fades the whole ripple layer; the paint alpha is restored afterwards
                // so the next frame starts opaque.
                ripplePaint.alpha = (rippleAlpha * 255).toInt()
                canvas.drawBitmap(it, 0f, 0f, ripplePaint)
                ripplePaint.alpha = 255
            }
        }
        drawTextStyled(canvas, textPaint)
        if (!rippling) {
            // Only values strictly between 0 and 1 draw a band; 0 also means the flash is off.
            if (flashProgress > 0f && flashProgress < 1f) {
                getFlashBitmap()?.let {
                    canvas.drawBitmap(it, 0f, 0f, null)
                }
            }
        }
    }

    // 根据布局尺寸、文字和图标计算内容大小
    @Suppress("NAME_SHADOWING")
    private fun measureContent(callFromAttr: Boolean): IntArray {
        // Returns the size in pixels for onMeasure, and when callFromAttr is false also writes it
        // into layoutParams. Wrap_content dimensions add the icon size (plus drawablePadding when
        // there is text), the text bounds and the view padding. Example: icon 24 by 24, gap 8,
        // text 60 by 20 and padding 10 on every side give 112 by 44.
        var measureWidth = 0f
        var measureHeight = 0f
        // The paint must match the size and weight used for drawing, or the text bounds would
        // differ from what is drawn.
        textPaint.textSize = textSize
        textPaint.isFakeBoldText = textBold
        when {
            // Fixed sizes and match_parent (-1), in any mix, pass through unchanged; onMeasure
            // turns -1 into the parent's size.
            layoutWidth > 0 && layoutHeight > 0 -> {
                measureWidth = layoutWidth.toFloat()
                measureHeight = layoutHeight.toFloat()
            }

            layoutWidth != -2 && layoutHeight != -2 -> {
                measureWidth = layoutWidth.toFloat()
                measureHeight = layoutHeight.toFloat()
            }

            // Wrap_content in both directions with neither text nor icon leaves the size at 0 by
            // 0.
            layoutWidth == -2 && layoutHeight == -2 -> {
                textPaint.getTextBounds(text, 0, text.length, textBounds)
                when {
                    drawableResId != 0 && !TextUtils.isEmpty(text) -> {
                        // Icon size comes from the drawable's minimum size, not from
                        // drawableBitmap.
                        val drawable = ContextCompat.getDrawable(context, drawableResId)
                        var drawableWidth = 0f
                        var drawableHeight = 0f
                        if (drawable != null) {
                            drawableWidth = drawable.minimumWidth + drawablePadding
                            drawableHeight = drawable.minimumHeight.toFloat()
                        }
                        measureWidth += drawableWidth + textBounds.width() + paddingLeft + paddingRight
                        measureHeight += max(textBounds.height().toFloat(), drawableHeight) + paddingTop + paddingBottom
                    }

                    drawableResId == 0 -> {
                        if (!TextUtils.isEmpty(text)) {
                            measureWidth += textBounds.width() + paddingLeft + paddingRight
                            measureHeight += textBounds.height() + paddingTop + paddingBottom
                        }
                    }

                    else -> {
                        val drawable = ContextCompat.getDrawable(context, drawableResId)
                        if (drawable != null) {
                            measureWidth += drawable.minimumWidth + paddingLeft + paddingRight
                            measureHeight += drawable.minimumHeight + paddingTop + paddingBottom
                        }
                    }
                }
            }

            // Only the width wraps: height keeps its fixed or match_parent value, and width is
            // summed as in the branch above.
            layoutWidth == -2 -> {
                measureHeight = layoutHeight.toFloat()
                textPaint.getTextBounds(text, 0, text.length, textBounds)
                when {
                    drawableResId != 0 && !TextUtils.isEmpty(text) -> {
                        val drawable = ContextCompat.getDrawable(context, drawableResId)
                        if (drawable != null) {
                            measureWidth += drawable.minimumWidth + drawablePadding
                        }
                        measureWidth += textBounds.width() + paddingLeft + paddingRight
                    }

                    drawableResId != 0 -> {
                        val drawable = ContextCompat.getDrawable(context, drawableResId)
                        if (drawable != null) {
                            measureWidth += drawable.minimumWidth + paddingLeft + paddingRight
                        }
                    }

                    !TextUtils.isEmpty(text) -> {
                        measureWidth += textBounds.width() + paddingLeft + paddingRight
                    }
                }
            }

            // Only the height wraps: width keeps its fixed or match_parent value, and height takes
            // the taller of text and icon plus vertical padding.
            layoutHeight == -2 -> {
                measureWidth = layoutWidth.toFloat()
                textPaint.getTextBounds(text, 0, text.length, textBounds)
                when {
                    drawableResId != 0 && !TextUtils.isEmpty(text) -> {
                        val drawable = ContextCompat.getDrawable(context, drawableResId)
                        var drawableHeight = 0f
                        if (drawable != null) {
                            drawableHeight = drawable.minimumHeight.toFloat()
                        }
                        measureHeight += max(textBounds.height().toFloat(), drawableHeight) + paddingTop + paddingBottom
                    }

                    drawableResId != 0 -> {
                        val drawable = ContextCompat.getDrawable(context, drawableResId)
                        if (drawable != null) {
                            measureHeight += drawable.minimumHeight + paddingTop + paddingBottom
                        }
                    }

                    !TextUtils.isEmpty(text) -> {
                        measureHeight += textBounds.height() + paddingTop + paddingBottom
                    }
                }
            }
        }

        // From onMeasure the size is only returned. From the setters it is stored in layoutParams,
        // and assigning them asks for a new layout; the comparison skips that when nothing
        // changed.
        if (!callFromAttr ) {
            val layoutParams = layoutParams ?: ViewGroup.LayoutParams(layoutWidth, layoutHeight)
            if (layoutParams.width != measureWidth.toInt() || layoutParams.height != measureHeight.toInt()) {
                layoutParams.width = measureWidth.toInt()
                layoutParams.height = measureHeight.toInt()
                this.layoutParams = layoutParams
            }
        }
        return intArrayOf(measureWidth.toInt(), measureHeight.toInt())
    }

    /**
     * Schedules the redraw for the next display frame instead of invalidating immediately.
     */
    private fun invalidateView() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * When attrs is null nothing is read and the field initializers stay in effect, e.g. a 150 ms
     * press duration instead of the 100 ms attribute default.
     */
    private fun readAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.FaButton)
            // getLayoutDimension returns either a pixel size or the match_parent or wrap_content
            // value, defaulting to wrap_content.
            layoutWidth = attrsArray.getLayoutDimension(R.styleable.FaButton_android_layout_width, -2)
            layoutHeight = attrsArray.getLayoutDimension(R.styleable.FaButton_android_layout_height, -2)
            pressDuration =
                attrsArray.getInteger(R.styleable.FaButton_press_duration, 100).toLong()
            maxPadding = attrsArray.getDimension(R.styleable.FaButton_press_space, 6f)
            pressColor = attrsArray.getColor(R.styleable.FaButton_press_color, Color.TRANSPARENT)
            buttonColor = attrsArray.getColor(R.styleable.FaButton_button_color, Color.WHITE)
            buttonShadowColor =
                attrsArray.getColor(R.styleable.FaButton_button_shadow_color, -7829368)
            fixedRadius = attrsArray.getDimension(R.styleable.FaButton_radius, 0f)
            autoRadius = attrsArray.getBoolean(R.styleable.FaButton_auto_radius, true)
            flashColor = attrsArray.getColor(R.styleable.FaButton_flash_color, Color.TRANSPARENT)
            playFlash = attrsArray.getBoolean(R.styleable.FaButton_play_flash, false)
            canClick = attrsArray.getBoolean(R.styleable.FaButton_can_click, true)
            text = attrsArray.getString(R.styleable.FaButton_text) ?: ""
            textColor = attrsArray.getColor(R.styleable.FaButton_text_color, Color.BLACK)
            textSize = attrsArray.getDimension(R.styleable.FaButton_text_size, 10f)
            textBold = attrsArray.getBoolean(R.styleable.FaButton_text_bold, false)
            drawablePadding = attrsArray.getDimension(R.styleable.FaButton_drawable_Padding, 0f)
            drawableResId = attrsArray.getResourceId(R.styleable.FaButton_drawable, 0)
            gravity = attrsArray.getString(R.styleable.FaButton_gravity) ?: "0"
            attrsArray.recycle()
        }
    }

    /**
     * Skips when there is no travel or the face is already at the target. Animating from the
     * current pressProgress keeps a release during the press smooth, though the duration stays
     * pressDuration whatever distance remains.
     */
    private fun animatePress(press: Boolean) {
        if (maxPadding == 0f || press && pressProgress == 1f
            || !press && pressProgress == 0f
        ) return
        pressAnimator?.cancel()
        pressAnimator?.removeAllUpdateListeners()
        pressAnimator = ValueAnimator.ofFloat(pressProgress, if (press) 1f else 0f)
        pressAnimator?.let {
            it.duration = pressDuration
            it.interpolator = DecelerateInterpolator()
            it.addUpdateListener { onPressAnimationUpdate(this@FaButton, it) }
            it.start()
        }
    }

    // 按钮主体, 按下时按 pressProgress 向下偏移
    private fun drawPressRect(canvas: Canvas, paint: Paint, color: Int) {
        // The face is maxPadding shorter than the view and slides from top 0 down to top
        // maxPadding. With height 80 and maxPadding 6 it spans 0..74 released and 6..80 pressed,
        // where it exactly covers the shadow.
        val radius = getRadius()
        paint.color = color
        canvas.drawRoundRect(
            RectF(
                0f, pressProgress * maxPadding,
                width.toFloat(), pressProgress * maxPadding + (height.toFloat() - maxPadding)
            ), radius, radius, paint
        )
    }

    /**
     * Fades the ripple layer out over 80 ms, then zeroes rippleProgress so drawContents stops
     * drawing the ripple and allows the flash again. Skipped when there is no press color or the
     * ripple has already faded.
     */
    private fun resetRipple() {
        if (pressColor == 0 || rippleAlpha == 0f) return
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.duration = 80
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener {
            onRippleAlphaUpdate(this@FaButton, it)
        }
        animator.addListener(object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // No invalidate here; the last alpha frame already drew the ripple at zero
                // opacity.
                setRippleProgress(this@FaButton,0f)
            }
        })
        animator.start()
    }

    /**
     * Called by the ticker with the sweep position. The flash advances only while the button is
     * released and the window has focus; otherwise it is zeroed without a redraw.
     */
    override fun onProgress(progress: Float) {
        super.onProgress(progress)
        if (!pressed && windowFocused ) {
            flashProgress = progress
            invalidateView()
        } else {
            flashProgress = 0f
        }
    }

    /**
     * Down records the touch point, sinks the face and grows the ripple from 0 over 500 ms. Up
     * raises the face. A ripple still growing is finished from where it is in 80 ms and then fades
     * through its end block; a complete ripple fades right away.
     */
    fun handlePress(press: Boolean, event: MotionEvent) {
        if (press) {
            if (canClick) {
                pressed = true
                touchX = event.x
                touchY = event.y
                animatePress(true)
                animateRipple(0f, 500, null)
            }
        } else {
            // Release acts only after an accepted down, so nothing is undone for a down that
            // canClick refused.
            if (pressed) {
                pressed = false
                animatePress(false)
                if (rippleProgress < 1f) {
                    animateRipple(rippleProgress, 80) { finishRipple(this) }
                } else {
                    resetRipple()
                }
            }
        }
    }

    // === onAttachedToWindow / onDetachedFromWindow ===

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Passing true still registers only when playFlash is set and a nonzero flash color
        // exists.
        updateFlashAnimation(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Leaving the window drops the ticker registration and zeroes the flash.
        updateFlashAnimation(false)
    }

    // === 必要重写 ===

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawContents(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super.onMeasure fills measuredWidth and measuredHeight from the specs. These are used
        // only where measureContent returned -1 (match_parent); any other value replaces what the
        // parent offered.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        with(measureContent(true)) {
            setMeasuredDimension(if (this[0] == -1) measuredWidth else this[0], if (this[1] == -1) measuredHeight else this[1])
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: android.view.MotionEvent): Boolean {
        // The masked action codes handled are down (0) and up (1) or cancel (3); other actions,
        // such as moves, change nothing here.
        when (event.action and MotionEvent.ACTION_MASK) {
            0x00 -> {
                handlePress(true, event)
            }

            0x01, 0x03 -> {
                handlePress(false, event)
            }
        }
        // super still runs, so the click listener and the view's own touch handling keep working.
        return super.onTouchEvent(event)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Read by onProgress; without focus the flash stays at 0.
        windowFocused = hasWindowFocus
    }

    // === companion object ===

    companion object {

        /**
         * Computed once per process from the running SDK level; it gates all flash ticker
         * registration.
         */
        private val isLollipopOrLater = (Build.VERSION.SDK_INT > 21)

        /**
         * Static map from a context's hashCode to the registry of buttons created with that
         * context; entries are added in addButton.
         */
        private val instancesByContext = HashMap<Int, FaButtonRegistry>()

        private fun onViewClicked(ignored: View) = Unit

        private fun onRippleAlphaUpdate(button: FaButton, animation: ValueAnimator) {
            // The cast holds because every animator wired to these callbacks is built with
            // ofFloat.
            button.rippleAlpha = animation.animatedValue as Float
            button.invalidateView()
        }

        private fun onRippleProgressUpdate(button: FaButton, animation: ValueAnimator) {
            button.rippleProgress = animation.animatedValue as Float
            button.invalidateView()
        }

        @JvmStatic
        private fun setRippleProgress(button: FaButton, value: Float) {
            button.rippleProgress = value
        }

        @JvmStatic
        private fun finishRipple(button: FaButton) {
            button.resetRipple()
        }

        private fun onPressAnimationUpdate(button: FaButton, animation: ValueAnimator) {
            button.pressProgress = animation.animatedValue as Float
            // The listener gets pixels, not the fraction: progress 0.5 with maxPadding 6 reports
            // 3.
            button.radiusListener?.onProgress(button.pressProgress * button.maxPadding)
            button.invalidateView()
        }

        private fun addButton(context: Context, button: FaButton) {
            // Creates the context's registry on first use, then adds the button to it.
            val instancesMap = instancesByContext
            var instance = instancesMap[context.hashCode()]
            if (instance == null) {
                instance = FaButtonRegistry()
                instancesMap[context.hashCode()] = instance
            }
            instance.addButton(button)
        }
    }
}
