/*
 * Runs one dot-connecting level on screen. It starts or resumes the board, runs the four tutorial
 * steps and the three props with their counters, and plays the level-done and picture sequences.
 * Small nested classes stand in for callbacks; they hold the activity and reach its private state
 * only through the companion's accessor functions. startLevel records the play in PlayManager,
 * reads saved play data and hands the board to DotControlView, whose callback schedules the
 * tutorial check; onGameComplete saves the picture and nextLevel loads the following level through
 * LoadLevelTask. While the field level is nonzero, dispatchTouchEvent sends every touch to
 * PropTapListener, and delayed work goes through one main-thread Handler that onDestroy clears.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.canvas.ArtPage
import com.ixtafen.zaldelia.dot.art.config.CourseConfig
import com.ixtafen.zaldelia.dot.art.dialog.PropActionListener
import com.ixtafen.zaldelia.dot.art.dialog.RewardedDialog
import com.ixtafen.zaldelia.dot.art.model.SvgPlayData
import com.ixtafen.zaldelia.dot.art.play.ActionBroadcaster
import com.ixtafen.zaldelia.dot.art.play.PlayManager
import com.ixtafen.zaldelia.dot.art.play.ShareImageRenderer
import com.ixtafen.zaldelia.dot.art.play.TipCounter
import com.ixtafen.zaldelia.dot.art.ui.activity.base.BaseAdActivity
import com.ixtafen.zaldelia.dot.art.ui.view.ToastView
import com.ixtafen.zaldelia.dot.art.ui.view.game.DotControlView
import com.ixtafen.zaldelia.dot.art.ui.view.game.DotGameListener
import com.ixtafen.zaldelia.dot.art.util.FilePaths
import com.ixtafen.zaldelia.dot.art.util.RewardAdHelper
import com.zaldelia.utils.MediaSaver
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.SocialShareHelper
import java.io.File
import java.util.UUID

/**
 * The game screen: one level on the board, its props, the tutorial steps and the level-done
 * sequence. The nested classes and the helpers in this package call back into it.
 */
class DotGameActivity : BaseAdActivity(), DotGameListener, PropActionListener {
    /**
     * Looks up the saved picture for a game level and either starts it on this screen or reports a
     * load error. subscribe emits one array per run. A found record gives four strings (path, key,
     * play key, level), and a missing record gives a one-element array. onNext tells the two cases
     * apart by the array size alone.
     */
    class LoadLevelTask(
        private val level: Int,
        private val activity: DotGameActivity
    ) : com.zaldelia.utils.AsyncExportTask<Array<String>>() {
        override fun onNext(arr: Array<String>) {
            super.onNext(arr)
            // A found record always yields four elements and a missing one yields arrayOf(""), so
            // a size above 1 means arr[0] to arr[3] all exist and arr[3] holds the level as a
            // decimal string.
            if (arr.size > 1) {
                // prepareLevel hides the dot control before loading, so it is shown again here
                // before the new level starts.
                getDotControl(activity).visibility = android.view.View.VISIBLE
                // isNext = true, so startLevel clears the replay flag and the done views and
                // restarts the board before loading the new picture.
                startLevel(activity, arr[0], arr[1], arr[2], arr[3].toInt(), true)
            } else {
                showLoadError(activity)
            }
        }

        override fun subscribe(emitter: io.reactivex.ObservableEmitter<Array<String>>) {
            super.subscribe(emitter)
            // The lookup runs inside the task's subscribe, so the database read happens wherever
            // AsyncExportTask runs it, not in this class.
            val bean = com.ixtafen.zaldelia.dot.art.database.SvgInfoDao.getInstance().findByGameLevel(level)
            val playKey: String?
            if (bean != null) {
                playKey = bean.playKey
                // A record with a null or empty play key gets a fresh random UUID. For example,
                // playKey "" becomes a new 36-character id, so the play is stored under a new key.
                val key: String = if (playKey.isNullOrEmpty()) {
                    java.util.UUID.randomUUID().toString()
                } else {
                    playKey
                }
                emitter.onNext(
                    arrayOf(
                        bean.svgPath, bean.svgKey,
                        key, bean.gameLevel.toString()
                    )
                )
            } else {
                // A single empty string is the "not found" signal that onNext checks through
                // arr.size > 1.
                emitter.onNext(arrayOf(""))
            }
        }
    }

    /**
     * Builds the LoadLevelTask for the given level; it holds no state of its own beyond the level
     * and the activity.
     */
    class LevelLoadAction(
        private val level: Int,
        private val activity: DotGameActivity
    ) : () -> Unit {
        override operator fun invoke() {
            LoadLevelTask(level, activity)
        }
    }

    /**
     * Passed to DotControlView.startGame as its Boolean callback. When the callback reports true
     * and the network check is false, it schedules the tutorial check 200 ms later.
     */
    class DelayedShowAction(
        private val activity: DotGameActivity
    ) : (Boolean) -> Unit {
        /**
         * Runs after the 200 ms delay and asks the dot control to play its next-dot animation.
         * PostDelayedAction is handed over to run when that animation is done.
         */
        class ShowHintAction(
            private val activity: DotGameActivity
        ) : () -> Unit {
            /**
             * Runs when the next-dot animation ends. It schedules the tutorial step 500 ms later,
             * and at once switches to the result buttons if the board is already complete.
             */
            class PostDelayedAction(
                private val activity: DotGameActivity
            ) : () -> Unit {
                companion object {
                    /**
                     * Calls showResultDialog(true) only when NetworkUtils.isNetworkConnected is
                     * false at the time the delayed post runs; showResultDialog itself then
                     * returns if a step is pending or the board is complete.
                     */
                    private fun showIfIdle(activity: DotGameActivity) {
                        if (!com.zaldelia.utils.NetworkUtils.isNetworkConnected(
                                getContext(activity)
                            )
                        ) {
                            showResultDialog(activity, true)
                        }
                    }
                }

                override operator fun invoke() {
                    // The 500 ms post and the completion check are independent: a complete board
                    // both shows the result bar now and still queues the tutorial check, which
                    // showResultDialog then ignores because isFinished() is true.
                    getMainHandler(activity).postDelayed({ showIfIdle(activity) }, 500)
                    if (isFinished(activity)) {
                        finishLevelView(activity)
                    }
                }
            }

            /**
             * No hint is scheduled once the screen is gone or while a prop animation is running. Otherwise
             * the post waits until the dot control is idle.
             */
            override operator fun invoke() {
                // Returns when NetworkUtils.isNetworkConnected reports true for the activity, the
                // same check DelayedShowAction made 200 ms earlier.
                if (com.zaldelia.utils.NetworkUtils.isNetworkConnected(getContext(activity))) {
                    return
                }
                // An all-prop run sets propInProgress until HidePropAllAction clears it, so no
                // next-dot animation is started on top of it.
                if (isPropInProgress(activity)) {
                    return
                }
                getDotControl(activity).playNextDotAnimation(PostDelayedAction(activity))
            }
        }

        override operator fun invoke(needResume: Boolean) {
            // With false, nothing is scheduled at all.
            if (!needResume) {
                return
            }
            if (com.zaldelia.utils.NetworkUtils.isNetworkConnected(getContext(activity))) {
                return
            }
            // The hint check runs 200 ms later, and again checks the screen and prop state at
            // that time.
            showHintAfter(activity, 200L, ShowHintAction(activity))
        }
    }

    class ApplyPlayDataAction(
        private val replay: Boolean,
        private val page: ArtPage,
        private val activity: DotGameActivity
    ) : (SvgPlayData) -> Unit {
        /**
         * Copies saved progress onto the new ArtPage and starts the board with it. A replay whose
         * saved progress state is not 2 starts from zero instead.
         */
        override operator fun invoke(playData: SvgPlayData) {
            // a replay starts over unless the saved progress state is 2
            val isReplay = (replay && playData.playProgressState != 2)
            // Worked cases: replay = true with state 1 gives pointCounts null, page 0 and the
            // all-prop flag off. replay = true with state 2, or replay = false, keeps lastIndex,
            // lastRawIndex and isUseDoneAll from the saved data.
            page.pointCounts =
                if (isReplay) null else playData.lastIndex
            // The factory value is copied in both cases, replay or not.
            page.progress = playData.factory
            page.currentPage =
                if (isReplay) 0 else playData.lastRawIndex
            getDotDataManager(activity).setUseDoneAll(
                if (isReplay) false else playData.isUseDoneAll)
            // startGame receives the activity as listener and DelayedShowAction as the callback
            // that leads to the tutorial check.
            getDotControl(activity).startGame(
                page,
                activity,
                DelayedShowAction(activity)
            )
        }
    }

    /**
     * Starts reading the saved play for playKey. The data is applied through ApplyPlayDataAction,
     * which also starts the board.
     */
    class ResumePlayAction(
        private val activity: DotGameActivity,
        private val playKey: String,
        private val replay: Boolean,
        private val page: ArtPage
    ) : () -> Unit {
        override operator fun invoke() {
            // The leaving flag is cleared before play data loads, even when the screen check
            // below skips loading.
            setLeaving(activity, false)
            // The read and the board start happen only when NetworkUtils.isNetworkConnected is
            // false; otherwise the page is never given to the dot control.
            if (!com.zaldelia.utils.NetworkUtils.isNetworkConnected(getContext(activity))) {
                // readPlayData delivers its result to the callback; this action does not wait for
                // it.
                getDotDataManager(activity)
                    .readPlayData(playKey, ApplyPlayDataAction(replay, page, activity))
            }
        }
    }

    /**
     * Sets up the all-prop icon's animation for the current play level. The update is posted to
     * the main handler, so it runs after the current message finishes.
     */
    class ConnectAllAnimAction(
        private val isPlay: Boolean,
        private val activity: DotGameActivity,
        private val showConnectAllPropLevel: Int
    ) : () -> Unit {
        companion object {
            private fun updateConnectAllProgress(i: Int, activity: DotGameActivity) {
                // When the configured tutorial level equals the current play level, the icon loops
                // (repeatCount -1 is Lottie's infinite). Any other level shows the animation's
                // last frame as a still icon.
                if (i == getDotDataManager(activity).level) {
                    accessPropAllView(activity).repeatCount = -1
                    accessPropAllView(activity).playAnimation()
                } else {
                    accessPropAllView(activity).progress = 1f
                }
            }
        }

        /**
         * With isPlay false nothing is posted.
         */
        override operator fun invoke() {
            if (isPlay) {
                getMainHandler(activity)
                    .post { updateConnectAllProgress(showConnectAllPropLevel, activity) }
            }
        }
    }

    /**
     * Adapts a plain function to an animator listener that runs it on end. Android animators also
     * call onAnimationEnd after a cancel, so the callback runs in that case too.
     */
    class AnimationEndCallback2(
        private val callback: () -> Unit
    ) : com.zaldelia.utils.animation.SimpleAnimatorListener() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            callback()
        }
    }

    /**
     * Same scheme as ConnectAllAnimAction, for the find (tip) prop icon and
     * CourseConfig.courseShowFind.
     */
    class FindAnimAction(
        private val isPlay: Boolean,
        private val activity: DotGameActivity,
        private val showFindPropLevel: Int
    ) : () -> Unit {
        companion object {
            private fun updateFindProgress(showFindPropLevel: Int, activity: DotGameActivity) {
                // Example: courseShowFind = 3 and play level 3 loops the icon; at level 4 the icon
                // is set to its last frame.
                if (showFindPropLevel == getDotDataManager(activity).level) {
                    getFindAnimView(activity).repeatCount = -1
                    getFindAnimView(activity).playAnimation()
                } else {
                    getFindAnimView(activity).progress = 1f
                }
            }
        }

        override operator fun invoke() {
            if (isPlay) {
                getMainHandler(activity)
                    .post { updateFindProgress(showFindPropLevel, activity) }
            }
        }
    }

    /**
     * Same scheme as ConnectAllAnimAction, for the ten prop icon and
     * CourseConfig.courseShowAutoConnect.
     */
    class ConnectAnimAction(
        private val isPlay: Boolean,
        private val activity: DotGameActivity,
        private val showConnectPropLevel: Int
    ) : () -> Unit {
        companion object {
            private fun updateConnectProgress(showConnectPropLevel: Int, activity: DotGameActivity) {
                if (showConnectPropLevel == getDotDataManager(activity).level) {
                    getConnectPropAnim(activity).repeatCount = -1
                    getConnectPropAnim(activity).playAnimation()
                } else {
                    getConnectPropAnim(activity).progress = 1f
                }
            }
        }

        override operator fun invoke() {
            if (isPlay) {
                getMainHandler(activity)
                    .post { updateConnectProgress(showConnectPropLevel, activity) }
            }
        }
    }

    /**
     * Adapts a plain function to the dialog's DismissListener, so showReward can pass a lambda.
     */
    class DismissCallback(
        private val callback: () -> Unit
    ) : com.ixtafen.zaldelia.dot.art.dialog.DismissListener {
        override fun onDismiss() {
            callback()
        }

    }

    /**
     * Handles taps while a tutorial step is pending. Each step accepts only a tap on its own
     * target. A hit ends the step by setting level to 0, changing its CourseConfig entry and
     * playing the prop. A miss falls through to super, but dispatchTouchEvent still swallows the
     * event.
     */
    class PropTapListener(
        private val activity: DotGameActivity
    ) : android.view.GestureDetector.SimpleOnGestureListener() {
        /**
         * Callback for dot animations that need nothing done when they end.
         */
        object NoOpAction : () -> Unit {
            override operator fun invoke() {}
        }

        /**
         * Ends the ten prop icon's loop; with repeatCount 0 it stops after the current cycle
         * instead of repeating.
         */
        class HidePropTenAction(
            private val activity: DotGameActivity
        ) : () -> Unit {
            override operator fun invoke() {
                getConnectPropAnim(activity).repeatCount = 0
            }
        }

        /**
         * Runs 180 ms after the find step's tap: hides the tutorial hand and ends the find icon's
         * loop after its current cycle.
         */
        class HidePropTipAction(
            private val activity: DotGameActivity
        ) : () -> Unit {
            override operator fun invoke() {
                com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropState(activity)
                getFindAnimView(activity).repeatCount = 0
            }
        }

        /**
         * Ends an all-prop run. It clears propInProgress so the props and the hint can run again,
         * then cancels the looping icon and leaves it on its last frame.
         */
        class HidePropAllAction(
            private val activity: DotGameActivity
        ) : () -> Unit {
            override operator fun invoke() {
                com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.setPropInProgress(
                    activity,
                    false
                )
                accessPropAllView(activity).repeatCount = 0
                accessPropAllView(activity).cancelAnimation()
                accessPropAllView(activity).progress = 1f
            }
        }

        override fun onSingleTapUp(event: android.view.MotionEvent): Boolean {
            // Values match the step codes set in showResultDialog: 1 base, 2 find, 4 ten, 8 all;
            // any other value, including 0, goes straight to super.
            when (getLevel(activity)) {
                1 -> {
                    val bg: android.graphics.PointF =
                        getDotControl(activity).getDotPoint(0, 1)
                    // The base step only accepts a tap on the connection at dot point (0, 1), the
                    // same dot whose centre the hand was placed over.
                    if (getDotControl(activity).isPointInConnect(bg, event.x, event.y)) {
                        setLevel(activity, 0)
                        // Setting courseShowBase to 0 makes showResultDialog compare the play
                        // level with 0 from now on for the base step.
                        CourseConfig.courseShowBase = 0
                        com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropSelection(
                            activity
                        )
                        com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropState(
                            activity
                        )
                        // The same call the ten and all props make with 10 and 10000, here with 1
                        // and a no-op end.
                        getDotControl(activity).playDotAnimation(
                            1, 180L, NoOpAction
                        )
                        return true
                    }

                }
                2 -> {
                    val rpt = activity.findViewById<android.view.View?>(
                        R.id.rl_prop_tip
                    )
                    // The hit test is against the prop button's on-screen area, and only while
                    // that view is visible.
                    if (com.zaldelia.utils.ViewHitUtils.isPointInVisibleView(
                            rpt,
                            event.x, event.y
                        )
                    ) {
                        setLevel(activity, 0)
                        // Consumes one tip exactly as a normal tap on the button would, then
                        // refreshes its counter text.
                        getPropCounts(activity).subTip(1)
                        applyTipProp(activity)
                        com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropSelection(
                            activity
                        )
                        getPropPanel(activity).cancelAnimation()
                        getPropPanel(activity).visibility = android.view.View.GONE
                        // -1 is what FindAnimAction and showResultDialog compare the play level
                        // against from then on.
                        CourseConfig.courseShowFind = -1
                        // The hand is hidden 180 ms later by HidePropTipAction, the same delay the
                        // next-dot animation is given here.
                        getDotControl(activity).tryPlayNextAnimation(180L, NoOpAction)
                        getDotControl(activity).postDelayed(
                            HidePropTipAction(activity), 180L
                        )
                        return true
                    }

                }
                4 -> {
                    val rpt = activity.findViewById<android.view.View?>(
                        R.id.rl_prop_ten
                    )
                    if (com.zaldelia.utils.ViewHitUtils.isPointInVisibleView(
                            rpt,
                            event.x, event.y
                        )
                    ) {
                        setLevel(activity, 0)
                        // The ten prop is charged here even though the tutorial started it,
                        // matching useTenProp.
                        getPropCounts(activity).subTipDoneTen(1)
                        applyPropTen(activity)
                        com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropSelection(
                            activity
                        )
                        com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropState(
                            activity
                        )
                        getPropPanel(activity).cancelAnimation()
                        getPropPanel(activity).visibility = android.view.View.GONE
                        CourseConfig.courseShowAutoConnect = -1
                        // HidePropTenAction ends the icon's loop when the dots have been drawn;
                        // propInProgress is not set for this prop.
                        getDotControl(activity).playDotAnimation(
                            10, 180L, HidePropTenAction(activity)
                        )
                        return true
                    }

                }
                8 -> {
                    val rpa = activity.findViewById<android.view.View?>(
                        R.id.rl_prop_all
                    )
                    if (com.zaldelia.utils.ViewHitUtils.isPointInVisibleView(
                            rpa,
                            event.x, event.y
                        )
                    ) {
                        setLevel(activity, 0)
                        CourseConfig.courseShowAutoConnectAll = -1
                        // Same order as useAllProp: charge, update the counter, mark the all-prop
                        // as used, loop the icon, set propInProgress, then run the dots with
                        // HidePropAllAction as the end callback.
                        getPropCounts(activity).subTipDoneAll(1)
                        applyPropAll(activity)
                        com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropSelection(
                            activity
                        )
                        com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropState(
                            activity
                        )
                        getPropPanel(activity).cancelAnimation()
                        getPropPanel(activity).visibility = android.view.View.GONE
                        getDotDataManager(activity).setUseDoneAll(true)
                        accessPropAllView(activity).repeatCount = -1
                        // The icon may already be looping from ConnectAllAnimAction at this
                        // tutorial level, so it is started only when idle.
                        if (!accessPropAllView(activity).isAnimating) {
                            accessPropAllView(activity).playAnimation()
                        }
                        com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.setPropInProgress(
                            activity,
                            true
                        )
                        getDotControl(activity).playDotAnimation(
                            10000, 180L, HidePropAllAction(activity)
                        )
                        return true
                    }

                }
            }
            return super.onSingleTapUp(event)
        }
    }

    /**
     * Ends a control-view animation by hiding the tip and the centre animation. About 950 ms later
     * (a 500 ms post plus a 450 ms view post) it refreshes the level and prop counters.
     */
    class ShowControlAnimListener(
        private val activity: DotGameActivity
    ) : com.zaldelia.utils.animation.SimpleAnimatorListener() {
        class RefreshAction(
            private val activity: DotGameActivity
        ) : () -> Unit {
            override operator fun invoke() {
                refreshLevel(activity)
            }
        }

        companion object {
            private fun showControlView(activity: DotGameActivity) {
                val dcv = getDotControl(activity)
                dcv.postDelayed(RefreshAction(activity), 450L)
            }
        }

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropSelection(activity)
            getPropPanel(activity).visibility = android.view.View.INVISIBLE
            getMainHandler(activity).postDelayed({ showControlView(activity) }, 500L)
        }
    }

    class SaveDotDataAction(
        private val outPath: String,
        private val activity: DotGameActivity
    ) : () -> Unit {
        override operator fun invoke() {
            // Checked before reading the board, so an existing preview file is never rendered
            // again.
            val needRefreshOutPng = !File(outPath).exists()
            val artData = getDotControl(activity).dotData
            // Without board data there is nothing to render or record, so neither the export nor
            // finishPlay runs.
            if (artData == null) {
                return
            }
            if (needRefreshOutPng) {
                // The picture is rendered at the dot control's current pixel width, taken from
                // getContentWidth.
                getImageSaver(activity)
                    .exportImage(artData, getContentWidth(activity).toInt(), outPath)
            }
            // The finish is recorded only for a completed picture, and it is passed the same output
            // path.
            if (artData.isComplete()) {
                getDotDataManager(activity).finishPlay(outPath)
            }
        }
    }

    object EmptyAction : () -> Unit {
        override operator fun invoke() {}
    }

    /**
     * All lazy view lookups use LazyThreadSafetyMode.NONE, so they must be first read on the main
     * thread after setContentView, as views always are.
     */
    val dotControl: DotControlView by lazy(LazyThreadSafetyMode.NONE) { findViewById<DotControlView>(R.id.dot_control_view) }

    /** The hand that points at a prop or a dot during the tutorial. */
    val propTipAnim: LottieAnimationView by lazy(LazyThreadSafetyMode.NONE) { findViewById<LottieAnimationView>(R.id.la_prop_guide) }

    /** Level banner and tutorial tips share the toast over the board; showTip makes it. */
    private val levelBanner = lazy(LazyThreadSafetyMode.NONE) { ToastView(this, window.decorView) }
    /**
     * Reading levelBannerView creates the ToastView; resetPropSelection checks
     * levelBanner.isInitialized() so it does not create one just to hide it.
     */
    val levelBannerView: ToastView by levelBanner

    /** The pending tutorial step: 1 line, 2 tip, 4 ten, 8 all; 0 when none is running. */
    var level = 0

    /** Where a made picture goes: "save" for the gallery, otherwise the package to share to. */
    var resToWhere = "save"

    /**
     * Every delayed post in this screen goes through this handler on the main looper, so onDestroy
     * can drop all of them at once.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val playManager = PlayManager()
    /**
     * Holds the three prop counts and the fragment counts that the reward callbacks add up. The
     * on-screen numbers change only through the apply* methods or refreshLevel.
     */
    private val propCounts = TipCounter()
    private val imageSaver by lazy { ShareImageRenderer(this) }
    private val propTapDetector by lazy(LazyThreadSafetyMode.NONE) { GestureDetector(this, PropTapListener(this)) }
    private val propPanel by lazy(LazyThreadSafetyMode.NONE) { findViewById<LottieAnimationView>(R.id.la_course_center) }
    private val findAnimView by lazy(LazyThreadSafetyMode.NONE) { findViewById<LottieAnimationView>(R.id.la_prop_tip) }
    private val connectPropAnim by lazy(LazyThreadSafetyMode.NONE) { findViewById<LottieAnimationView>(R.id.la_prop_ten) }
    private val propAllView by lazy(LazyThreadSafetyMode.NONE) { findViewById<LottieAnimationView>(R.id.la_prop_all) }
    /**
     * True while an all-prop run animates; useTenProp, useAllProp and ShowHintAction refuse to
     * start while it is set.
     */
    private var propInProgress = false
    private var leaving = false
    /**
     * Set while a picture is being made, so a second save or share tap is ignored until
     * setResultShowing(false).
     */
    private var resultShowing = false
    /**
     * Taken from the launch intent. startLevel with isNext clears it, so only the first level of a
     * launch can be a replay.
     */
    private var replay = false
    /**
     * Read by showLevelDone as left, top, width and height of the place the board shrinks into.
     */
    private var doneAnimationViewInfo: IntArray? = null
    /**
     * The end callback of showLevelDone, kept until the scale-out animation in
     * accessStartScaleExit ends and consumes it.
     */
    private var doneEnd: (() -> Unit)? = null
    /**
     * Both are set by startLevel, which initData calls, so they are assigned before any other
     * method reads them.
     */
    private lateinit var svgKey: String
    private lateinit var previewPath: String
    /**
     * The file of the most recent makePicture call; accessSave and accessOpenLevel use it.
     */
    private var sharePath = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_dot_game
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The size listener is attached to the done-animation view, the view that
        // setDoneAnimationViewInfo stores a rect for.
        val ivAnim = findViewById<View>(R.id.iv_done_anim)
        ivAnim.addOnLayoutChangeListener(AnimViewSizeListener(ivAnim, this))
        // All seven buttons share onItemClick, which tells them apart by id.
        for (id in intArrayOf(R.id.tv_back, R.id.rl_prop_tip, R.id.rl_prop_ten, R.id.rl_prop_all, R.id.tv_save, R.id.tv_share, R.id.tv_next)) {
            findViewById<View>(id).setOnClickListener { onItemClick(it) }
        }
        replay = intent.getBooleanExtra(EXTRA_REPLAY, false)
        // Missing string extras become "" and a missing level becomes 0. isNext = false leaves the
        // replay flag as read from the intent.
        startLevel(
            intent.getStringExtra(EXTRA_SVG_PATH) ?: "",
            intent.getStringExtra(EXTRA_SVG_KEY) ?: "",
            intent.getStringExtra(EXTRA_PLAY_KEY) ?: "",
            intent.getIntExtra(EXTRA_LEVEL, 0),
            false
        )
    }

    public override fun onItemClick(v: View?) {
        super.onItemClick(v)
        when (v?.id) {
            R.id.tv_back -> finish()
            R.id.rl_prop_tip -> useTipProp()
            R.id.rl_prop_ten -> useTenProp()
            R.id.rl_prop_all -> useAllProp()
            R.id.tv_save -> makePicture("save")
            // An empty target means share rather than save, since resToWhere is "save" only for
            // the gallery button.
            R.id.tv_share -> makePicture("")
            R.id.tv_next -> nextLevel()
        }
    }

    /** While a tutorial step is pending, every touch goes to its tap listener and no further. */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (level != 0) {
            propTapDetector.onTouchEvent(ev)
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onPause() {
        super.onPause()
        val page = dotControl.dotData
        // Progress is saved only for a board that has data, is not complete and has more than zero
        // points; a fresh or finished board writes nothing.
        if (page != null && !page.isComplete() && page.sumPointCounts() > 0) {
            playManager.saveProgress(page, EmptyAction)
        }
    }

    /** The player goes back to the home screen, which takes its ad break there. */
    override fun finish() {
        ActionBroadcaster.sendShowAd(this)
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending hint, tutorial and refresh posts so none runs against a destroyed screen,
        // before the board is ended.
        mainHandler.removeCallbacksAndMessages(null)
        dotControl.endGame()
        dotControl.resetAnimation()
    }

    /**
     * Starts or resumes a level on the board. isNext = true means the call comes from
     * LoadLevelTask after a finished level, so the done state and the old board are cleared first.
     */
    fun startLevel(svgPath: String, svgKey: String, playKey: String, level: Int, isNext: Boolean) {
        if (isNext) {
            replay = false
            clearDoneState()
            dotControl.restartGame()
        }
        this.svgKey = svgKey
        // Example: svgKey "abc" gives <play image dir>/abc.png. SaveDotDataAction writes this file
        // only if it does not exist yet.
        previewPath = FilePaths.getPlayImagePath() + File.separator + svgKey + ".png"
        playManager.startPlay(svgPath, svgKey, playKey, level)
        refreshLevel()
        setPropsVisible(true)
        // Runs now, not posted, and constructs a fresh ArtPage from the path for the saved data to
        // be copied onto.
        ResumePlayAction(this, playKey, replay, ArtPage(svgPath)).invoke()
        // These three post to the main handler, so the prop icons update after startLevel returns,
        // against the level just set in PlayManager.
        FindAnimAction(true, this, CourseConfig.courseShowFind).invoke()
        ConnectAnimAction(true, this, CourseConfig.courseShowAutoConnect).invoke()
        ConnectAllAnimAction(true, this, CourseConfig.courseShowAutoConnectAll).invoke()
    }

    fun showLoadError() {
        // The tip is shown before finish(), so its display depends on ToastView outliving this
        // screen.
        showMessage(R.string.dot_load_level_fail)
        finish()
    }

    /** Starts the tutorial step due at this level, if any. */
    fun showResultDialog(show: Boolean) {
        // Three guards: an explicit true, no step already pending (level == 0), and a board that
        // is not complete.
        if (!show || level != 0 || isFinished()) {
            return
        }
        val gameLevel = playManager.level
        // Branches are tested in order, so if two CourseConfig entries hold the same level the
        // earlier one wins. A level matching none returns before the twinkle animation is loaded.
        when (gameLevel) {
            CourseConfig.courseShowBase -> {
                level = 1
                val point = dotControl.getDotCenter(0, 1)
                // The hand is placed 20 dp up and left of the dot centre. With 20 dp as 40 px, a
                // centre of (300, 500) puts it at (260, 460).
                propTipAnim.x = point.x - ScreenUtils.dpToPx(20f)
                propTipAnim.y = point.y - ScreenUtils.dpToPx(20f)
                playTipAnimation(null, "anim/click.json")
            }
            CourseConfig.courseShowFind -> CourseTryTipAction(this).invoke()
            CourseConfig.courseShowAutoConnect -> {
                level = 4
                playTipAnimation(findViewById(R.id.la_prop_ten), "anim/click.json")
            }
            CourseConfig.courseShowAutoConnectAll -> {
                level = 8
                playTipAnimation(findViewById(R.id.la_prop_all), "anim/click.json")
            }
            else -> return
        }
        // fromFileSync returns null when the asset cannot be read, and then the centre animation
        // is left as it is.
        LottieComposition.Factory.fromFileSync(this, "anim/twinkle_starlight.json")?.let { LottieSetupAction(propPanel).invoke(it) }
    }

    /**
     * False both for an unfinished board and when the board has no data yet.
     */
    fun isFinished(): Boolean = dotControl.dotData?.isComplete() == true

    fun finishLevelView() {
        // The board is complete here, so setPropsVisible shows the result buttons and hides the
        // prop bar.
        setPropsVisible(true)
        dotControl.startIdleAnimation(2000L)
    }

    fun showHintAfter(delayMs: Long, action: () -> Unit) {
        // The action runs on the main thread after delayMs unless onDestroy clears the handler
        // first.
        mainHandler.postDelayed(action, delayMs)
    }

    fun setLeaving(leaving: Boolean) {
        this.leaving = leaving
    }

    fun setResultShowing(showing: Boolean) {
        resultShowing = showing
        // The mask covers the screen for as long as a picture is being made.
        findViewById<View>(R.id.view_mask).visibility = if (showing) View.VISIBLE else View.GONE
    }

    /** Shows a tip over the board; animated fades it in, then out again. */
    fun showTip(tip: String, animated: Boolean) {
        levelBannerView.show(tip, animated)
    }

    fun showMessage(@StringRes resId: Int) {
        showTip(getString(resId), true)
    }

    /** Plays a Lottie asset on the tutorial hand, over the view when one is given. */
    fun playTipAnimation(view: View?, assetJson: String) {
        // A missing or unreadable asset makes this return without showing anything.
        val composition = LottieComposition.Factory.fromFileSync(this, assetJson) ?: return
        if (view != null) {
            // With a target view, positioning and playback are left to PositionLottieAction.
            PositionLottieAction(view, this).invoke(composition)
        } else {
            // Without a view the hand loops at whatever position it was given before, as the base
            // step sets it.
            propTipAnim.visibility = View.VISIBLE
            propTipAnim.repeatCount = ValueAnimator.INFINITE
            propTipAnim.setComposition(composition)
            propTipAnim.playAnimation()
        }
    }

    fun applyTipProp() {
        findViewById<AppCompatTextView>(R.id.tv_prop_tip_count).text = propCounts.tip.toString()
    }

    fun applyPropTen() {
        findViewById<AppCompatTextView>(R.id.tv_prop_ten_count).text = propCounts.tipDoneTen.toString()
    }

    fun applyPropAll() {
        findViewById<AppCompatTextView>(R.id.tv_prop_all_count).text = propCounts.tipDoneAll.toString()
    }

    /** Hides the tutorial hand. */
    fun resetPropState() {
        propTipAnim.cancelAnimation()
        propTipAnim.visibility = View.GONE
    }

    /** Hides the tutorial tip, if one was shown (ToastView sets itself up on its first show). */
    fun resetPropSelection() {
        if (levelBanner.isInitialized()) {
            levelBannerView.hide()
        }
    }

    fun refreshLevel() {
        // Sets the level text and all three prop counts from PlayManager and TipCounter in one
        // pass.
        findViewById<AppCompatTextView>(R.id.tv_level).text = getString(R.string.dot_level, playManager.level)
        applyTipProp()
        applyPropTen()
        applyPropAll()
    }

    private fun useTipProp() {
        // With no tips left, the tap goes to the reward-ad helper instead. The activity is passed
        // as its PropActionListener, so grants come back through grantFindProp and the consume
        // methods below.
        if (propCounts.tip <= 0) {
            RewardAdHelper.showFollowAd(this, this)
            return
        }
        // A tip is charged only when the dot control reports that a next animation actually
        // started.
        if (dotControl.tryPlayNextAnimation(180L, EmptyAction)) {
            propCounts.subTip(1)
            applyTipProp()
        }
    }

    private fun useTenProp() {
        if (propCounts.tipDoneTen <= 0) {
            RewardAdHelper.showYoutubeOrFallback(this, this)
            return
        }
        // Refused with no board, a complete board, or an all-prop run in progress; the count is
        // not touched in these cases.
        if (dotControl.dotData == null || isFinished() || propInProgress) {
            return
        }
        // The count is charged before the animation, and the looping icon is stopped by
        // HidePropTenAction when the dots finish.
        propCounts.subTipDoneTen(1)
        applyPropTen()
        connectPropAnim.repeatCount = -1
        connectPropAnim.playAnimation()
        dotControl.playDotAnimation(10, 180L, PropTapListener.HidePropTenAction(this))
    }

    private fun useAllProp() {
        if (propCounts.tipDoneAll <= 0) {
            RewardAdHelper.showFacebookOrFallback(this, this)
            return
        }
        if (dotControl.dotData == null || isFinished() || propInProgress) {
            return
        }
        propCounts.subTipDoneAll(1)
        applyPropAll()
        // Records in PlayManager that the all-prop was used; ApplyPlayDataAction restores this
        // flag on a later resume.
        playManager.setUseDoneAll(true)
        propAllView.repeatCount = -1
        propAllView.playAnimation()
        // Cleared by HidePropAllAction at the end of the dot animation; until then the other props
        // and the hint are blocked.
        propInProgress = true
        dotControl.playDotAnimation(10000, 180L, PropTapListener.HidePropAllAction(this))
    }

    override fun onDotMove(pivotX: Float, pivotY: Float, angle: Float) {
    }

    override fun onDotSelected(currentPage: Int, position: Int) {
        // Integer percent, so currentPage must be nonzero. Example: position 37 of currentPage 120
        // gives 3700 / 120 = 30, followed by the dot_percent string.
        findViewById<AppCompatTextView>(R.id.tv_progress).text = getString(R.string.dot_percent).let { "${position * 100 / currentPage}$it" }
    }

    /** Saves the finished picture, moves the level counter on, then plays the level-done sequence. */
    override fun onGameComplete() {
        // A null board means no save and no done sequence.
        val page = dotControl.dotData ?: return
        // Marks the screen as leaving; ResumePlayAction clears this when the next level starts.
        setLeaving(true)
        // With false, both the prop bar and the result buttons are hidden during the done
        // sequence.
        setPropsVisible(false)
        resetPropState()
        // The trailing lambda runs after the save. SaveDotDataAction writes the preview if needed
        // and records the finish for a complete board.
        playManager.saveDoneData(page, SaveDotDataAction(previewPath, this)) {
            val isNewLevel = playManager.isNewLevelPending
            // The level counter moves on only when PlayManager reports a new level pending, so a
            // replayed level does not move it.
            if (isNewLevel) {
                playManager.advanceLevel()
            }
            playManager.sharePreview(this, previewPath)
            LevelDoneSequence(this, isNewLevel).invoke()
        }
    }

    override fun onDotReleased(currentPage: Int, position: Int) {
        // A release updates the percent text exactly as a selection does.
        onDotSelected(currentPage, position)
    }

    /** The prop bar during play; the result buttons once the picture is done. */
    fun setPropsVisible(visible: Boolean) {
        // Truth table: visible and unfinished shows only the prop bar; visible and finished shows
        // only the result buttons; visible = false hides both.
        findViewById<View>(R.id.ll_control).visibility = if (visible && !isFinished()) View.VISIBLE else View.INVISIBLE
        findViewById<View>(R.id.rl_result).visibility = if (visible && isFinished()) View.VISIBLE else View.GONE
    }

    fun setDoneAnimationViewInfo(info: IntArray) {
        doneAnimationViewInfo = info
    }

    /** Shrinks the board into the done picture's place and shows the title, then runs end. */
    fun showLevelDone(show: Boolean, end: () -> Unit) {
        // Returns without running end when the context is no longer usable, so the caller's
        // continuation never runs then.
        if (com.zaldelia.utils.NetworkUtils.isContextInvalid(this)) {
            return
        }
        val llDone = findViewById<View>(R.id.ll_done)
        // With show = false the done panel is hidden and end runs at once, with no animation.
        if (!show) {
            llDone.visibility = View.GONE
            end()
            return
        }
        val page = dotControl.dotData
        val rect = doneAnimationViewInfo
        if (page != null && rect != null) {
            // The smaller of the two ratios fits the board inside the target rect in both
            // directions.
            val scale = minOf(rect[2] / page.boxSize[0], rect[3] / page.boxSize[1])
            // The shadow animation aims at the rect centre. Example: rect (100, 200, 600, 400)
            // gives (100 + 300, 200 + 200) = (400, 400).
            dotControl.playShadowAnimation(rect[0] + rect[2] / 2f, rect[1] + rect[3] / 2f, scale, 600L, 0L, EmptyAction)
        }
        // Stored rather than called, because the scale-out animation that ScaleExitListener starts
        // later consumes it.
        doneEnd = end
        // The panel starts fully transparent and the 400 ms animator raises its alpha from 0 to 1.
        llDone.alpha = 0f
        llDone.visibility = View.VISIBLE
        val fade = ValueAnimator.ofFloat(0f, 1f)
        fade.duration = 400L
        fade.addUpdateListener { llDone.alpha = it.animatedValue as Float }
        fade.addListener(
            ScaleExitListener(
                1500L, fade, this,
                findViewById(R.id.tv_done_title), findViewById(R.id.iv_done_top), findViewById(R.id.iv_done_btm)
            )
        )
        fade.start()
    }

    /**
     * Drives the done title and both images from anim's value named "s", so anim must hold a
     * PropertyValuesHolder of that name with Float values or the cast fails. When the animation
     * ends it hides the done panel, resets the scale and runs the stored end callback.
     */
    fun accessStartScaleExit(anim: ValueAnimator, title: AppCompatTextView, imageTop: ImageView, imageBtm: ImageView) {
        anim.addUpdateListener {
            val s = it.getAnimatedValue("s") as Float
            for (view in arrayOf(title, imageTop, imageBtm)) {
                view.scaleX = s
                view.scaleY = s
            }
        }
        anim.addListener(AnimationEndCallback2 {
            // A screen that is no longer usable keeps its stored doneEnd and runs nothing.
            if (com.zaldelia.utils.NetworkUtils.isContextInvalid(this)) {
                return@AnimationEndCallback2
            }
            findViewById<View>(R.id.ll_done).visibility = View.GONE
            for (view in arrayOf(title, imageTop, imageBtm)) {
                view.scaleX = 1f
                view.scaleY = 1f
            }
            // doneEnd is cleared before it runs, so it fires at most once, and a new end stored
            // during the call is kept.
            val end = doneEnd
            doneEnd = null
            end?.invoke()
        })
    }

    /**
     * Hides the done panel, the result buttons and the mask, which also clears resultShowing.
     */
    fun clearDoneState() {
        findViewById<View>(R.id.ll_done).visibility = View.GONE
        findViewById<View>(R.id.rl_result).visibility = View.GONE
        setResultShowing(false)
    }

    /** A level passed: the banner names the level that is open now. */
    fun resetLevelViews() {
        // Shows level + 1 because the banner is set before PlayManager's counter is moved on.
        findViewById<AppCompatTextView>(R.id.tv_level).text = getString(R.string.dot_level, playManager.level + 1)
    }

    /**
     * Shows the next level's number as a banner without the fade. A 1200 ms animator whose end
     * goes to LevelBannerEndListener is started. playDoneState runs at once and does not wait for
     * the banner.
     */
    fun showDoneOrReset(playDoneState: () -> Unit) {
        showTip(getString(R.string.dot_level, playManager.level + 1), false)
        val banner = ValueAnimator.ofFloat(0f, 1f)
        banner.duration = 1200L
        banner.addListener(LevelBannerEndListener(this))
        banner.start()
        playDoneState()
    }

    /** out = true moves the prop bar down off the screen, false brings it back. */
    fun animateControlView(out: Boolean, duration: Long, startDelay: Long, listener: Animator.AnimatorListener) {
        val control = findViewById<View>(R.id.ll_control)
        // Moves by the bar's own height. Example: a bar 160 px high with out = true slides to
        // translationY 160, and false returns it to 0.
        control.animate().translationY(if (out) control.height.toFloat() else 0f)
            .setDuration(duration).setStartDelay(startDelay).setListener(listener).start()
    }

    /**
     * Fades the mask out over duration and then restores its alpha to 1 before running then. The
     * mask stays visible or hidden by its visibility, not its alpha.
     */
    fun accessFadeOutThenRun(duration: Long, then: () -> Unit) {
        val mask = findViewById<View>(R.id.view_mask)
        // The end callback also runs if the fade is cancelled.
        mask.animate().alpha(0f).setDuration(duration).setListener(AnimationEndCallback2 {
            mask.alpha = 1f
            then()
        }).start()
    }

    /** Renders the finished picture with its title for the gallery or for sharing. */
    private fun makePicture(where: String) {
        // Nothing happens without a board or while a previous picture is still being made.
        val page = dotControl.dotData ?: return
        if (resultShowing) {
            return
        }
        resToWhere = where
        setResultShowing(true)
        // A fresh UUID name gives each render its own file, so an earlier share file is not
        // overwritten.
        sharePath = FilePaths.getShareImagePath() + File.separator + UUID.randomUUID() + ".png"
        imageSaver.setTitle(svgKey)
        // OnMakeSuccess receives the result; resToWhere tells it whether to save or share.
        imageSaver.renderAsync(page, sharePath, OnMakeSuccess(this))
    }

    fun accessSave(then: () -> Unit) {
        // then runs right after the gallery call returns.
        MediaSaver.saveImageToGallery(this, sharePath)
        then()
    }

    fun accessOpenLevel(packageName: String, onEnd: (Boolean) -> Unit) {
        // onEnd receives the share helper's Boolean result. The second argument is the
        // FileProvider authority for the app's files.
        onEnd(
            SocialShareHelper.shareToApp(
                this, "com.dot.to.dot.connect.puzzle.game.provider",
                packageName, getString(R.string.dot_title_share_to), sharePath, getString(R.string.dot_share_content)
            )
        )
    }

    /** After the level is done: a prop due in the next level's tutorial flies in first. */
    private fun nextLevel() {
        // A launch marked as replay does not count as reaching a new level, so prepareLevel closes
        // the screen instead of loading the next one.
        val isNewLevel = !replay
        // The ad is requested before the next level's branch starts; AdLoadedListener handles its
        // result.
        showAd(AdLoadedListener(this))
        // Compares the level that comes next with the three prop tutorial levels. A match plays
        // that prop's intro animation first, and any other level goes straight to prepareLevel.
        when (playManager.level + 1) {
            CourseConfig.courseShowFind -> PropTipAnimation(this, isNewLevel).invoke()
            CourseConfig.courseShowAutoConnect -> PropTenAnimation(this, isNewLevel).invoke()
            CourseConfig.courseShowAutoConnectAll -> PropAllAnimation(this, isNewLevel).invoke()
            else -> prepareLevel(isNewLevel)
        }
    }

    /** The prop icon grows over the board and comes back, then onEnd runs. */
    fun accessAnimatePropToCourse(view: View, onEnd: () -> Unit) {
        // Grows the icon to twice its size over 400 ms and back over another 400 ms; onEnd runs
        // after about 800 ms in all.
        view.animate().scaleX(2f).scaleY(2f).setDuration(400L).setListener(AnimationEndCallback2 {
            view.animate().scaleX(1f).scaleY(1f).setDuration(400L).setListener(AnimationEndCallback2(onEnd)).start()
        }).start()
    }

    fun hidePropTip() {
        // Progress 1f leaves each Lottie icon on its last frame without playing it.
        findAnimView.progress = 1f
    }

    fun hidePropTen() {
        connectPropAnim.progress = 1f
    }

    fun hidePropAll() {
        propAllView.progress = 1f
    }

    /**
     * Clears the pending tutorial step and the all-prop flag, hides the hand, the tip and the
     * centre animation, then ends the board.
     */
    fun resetGameState() {
        level = 0
        propInProgress = false
        resetPropState()
        resetPropSelection()
        propPanel.cancelAnimation()
        propPanel.visibility = View.INVISIBLE
        dotControl.endGame()
    }

    /** A level reached for the first time opens the next one; a replay goes back. */
    fun prepareLevel(isNewLevel: Boolean) {
        if (!isNewLevel) {
            finish()
            return
        }
        // Hidden until LoadLevelTask.onNext shows it again for the loaded level.
        dotControl.visibility = View.INVISIBLE
        // Loads the level after the one PlayManager holds now.
        LevelLoadAction(playManager.level + 1, this).invoke()
    }

    /**
     * Each call adds one all-prop fragment and returns defaultCount unchanged.
     */
    override fun getMergeCount(defaultCount: Int): Int {
        propCounts.addTipDoneAllFragment(1)
        return defaultCount
    }

    override fun consumeMergeProp(propCount: Int) {
        // Subtracting the whole current fragment count sets it to zero before the full props are
        // added.
        propCounts.subTipDoneAllFragment(propCounts.tipDoneAllFragment)
        propCounts.addTipDoneAll(propCount)
        showReward("anim/ic_prop_3.json", "anim/images_3/", propCount)
    }

    override fun getConnectPropCount(defaultCount: Int): Int {
        // Each call adds one auto-connect fragment and returns defaultCount unchanged.
        propCounts.addAutoConnect(1)
        return defaultCount
    }

    override fun consumeConnectProp(propCount: Int) {
        // As with merges: all collected fragments are cleared, then propCount ten props are added
        // and shown.
        propCounts.subAutoConnect(propCounts.autoConnect)
        propCounts.addTipDoneTen(propCount)
        showReward("anim/ic_prop_2.json", "anim/images_2/", propCount)
    }

    override fun grantFindProp(startCount: Int) {
        // Tips are added without any fragment step.
        propCounts.addTip(startCount)
        showReward("anim/ic_prop_1.json", "anim/images_1/", startCount)
    }

    /** The granted props fly in; the counters show them once the dialog is gone. */
    private fun showReward(jsonPath: String, jsonImageDir: String, propCount: Int) {
        // The counts are already raised in TipCounter. The numbers on screen are refreshed only
        // when the dialog is dismissed, through refreshLevel.
        val dialog = RewardedDialog(this)
        dialog.setDismissListener(DismissCallback { refreshLevel() })
        dialog.showReward(jsonPath, jsonImageDir, propCount)
    }

    companion object {
        private const val EXTRA_SVG_PATH = "svg_path"
        private const val EXTRA_SVG_KEY = "svg_key"
        private const val EXTRA_PLAY_KEY = "play_key"
        private const val EXTRA_REPLAY = "replay"
        private const val EXTRA_LEVEL = "level"

        /**
         * Launches the screen with the five extras that initData reads back; replay = true lets
         * saved progress in state 2 be kept.
         */
        fun start(context: Context, svgPath: String, svgKey: String, playKey: String, replay: Boolean, level: Int) {
            val intent = Intent(context, DotGameActivity::class.java)
            intent.putExtra(EXTRA_SVG_PATH, svgPath)
            intent.putExtra(EXTRA_SVG_KEY, svgKey)
            intent.putExtra(EXTRA_PLAY_KEY, playKey)
            intent.putExtra(EXTRA_REPLAY, replay)
            intent.putExtra(EXTRA_LEVEL, level)
            context.startActivity(intent)
        }

        // The nested classes reach the activity through these.
        fun getDotControl(a: DotGameActivity) = a.dotControl
        fun startLevel(a: DotGameActivity, svgPath: String, svgKey: String, playKey: String, level: Int, isNext: Boolean) =
            a.startLevel(svgPath, svgKey, playKey, level, isNext)
        fun showLoadError(a: DotGameActivity) = a.showLoadError()
        /**
         * The activity itself serves as the Context for the network checks.
         */
        fun getContext(a: DotGameActivity): Context = a
        fun showResultDialog(a: DotGameActivity, show: Boolean) = a.showResultDialog(show)
        fun getMainHandler(a: DotGameActivity) = a.mainHandler
        fun isFinished(a: DotGameActivity) = a.isFinished()
        fun finishLevelView(a: DotGameActivity) = a.finishLevelView()
        fun isPropInProgress(a: DotGameActivity) = a.propInProgress
        fun setPropInProgress(a: DotGameActivity, inProgress: Boolean) {
            a.propInProgress = inProgress
        }
        fun showHintAfter(a: DotGameActivity, delayMs: Long, action: () -> Unit) = a.showHintAfter(delayMs, action)
        fun getDotDataManager(a: DotGameActivity) = a.playManager
        fun setLeaving(a: DotGameActivity, leaving: Boolean) = a.setLeaving(leaving)
        fun accessPropAllView(a: DotGameActivity) = a.propAllView
        fun getFindAnimView(a: DotGameActivity) = a.findAnimView
        fun getConnectPropAnim(a: DotGameActivity) = a.connectPropAnim
        fun resetPropState(a: DotGameActivity) = a.resetPropState()
        fun resetPropSelection(a: DotGameActivity) = a.resetPropSelection()
        fun getLevel(a: DotGameActivity) = a.level
        fun setLevel(a: DotGameActivity, level: Int) {
            a.level = level
        }
        fun getPropCounts(a: DotGameActivity) = a.propCounts
        fun applyTipProp(a: DotGameActivity) = a.applyTipProp()
        fun applyPropTen(a: DotGameActivity) = a.applyPropTen()
        fun applyPropAll(a: DotGameActivity) = a.applyPropAll()
        fun getPropPanel(a: DotGameActivity) = a.propPanel
        fun refreshLevel(a: DotGameActivity) = a.refreshLevel()
        fun getImageSaver(a: DotGameActivity) = a.imageSaver
        /**
         * The dot control's pixel width as a Float; SaveDotDataAction turns it back into an Int
         * for the export size.
         */
        fun getContentWidth(a: DotGameActivity) = a.dotControl.width.toFloat()
    }
}
