package com.ixtafen.zaldelia.dot.art.ui.activity

import android.animation.Animator
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.canvas.ArtPage
import com.ixtafen.zaldelia.dot.art.config.CourseConfig
import com.ixtafen.zaldelia.dot.art.model.SvgPlayData
import java.io.File

class DotGameActivity {
    class LoadLevelTask(
        private val level: Int,
        private val activity: DotGameActivity
    ) : com.zaldelia.utils.AsyncExportTask<Array<String>>() {
        override fun onNext(arr: Array<String>) {
            super.onNext(arr)
            // A found level gives four entries: path, key, play key and level. The error path
            // gives a single empty string, so any size of 1 is treated as a load error.
            if (arr.size > 1) {
                getDotControl(activity).visibility = android.view.View.VISIBLE
                startLevel(activity, arr[0], arr[1], arr[2], arr[3].toInt(), true)
            } else {
                showLoadError(activity)
            }
        }

        override fun subscribe(emitter: io.reactivex.g_2<Array<String>>) {
            super.subscribe(emitter)
            val bean = com.ixtafen.zaldelia.dot.art.database.SvgInfoDao.getInstance().findByGameLevel(level)
            val playKey: String?
            if (bean != null) {
                playKey = bean.playKey
                // A null or empty stored play key is replaced by a random UUID, so each entry
                // always gets a non-empty key to load and save progress under.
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
                // This one-element array is the not-found marker that onNext checks with size > 1.
                emitter.onNext(arrayOf(""))
            }
        }
    }

    class LevelLoadAction(
        private val level: Int,
        private val activity: DotGameActivity
    ) : () -> Unit {
        override operator fun invoke() {
            LoadLevelTask(level, activity)
        }
    }

    class DelayedShowAction(
        private val activity: DotGameActivity
    ) : (Boolean) -> Unit {
        class ShowHintAction(
            private val activity: DotGameActivity
        ) : () -> Unit {
            class PostDelayedAction(
                private val activity: DotGameActivity
            ) : () -> Unit {
                companion object {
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
                    getMainHandler(activity).postDelayed({ showIfIdle(activity) }, 500)
                    // This check runs straight away, so finishLevelView happens before showIfIdle,
                    // which waits 500 ms.
                    if (isFinished(activity)) {
                        finishLevelView(activity)
                    }
                }
            }

            /**
             * No hint is scheduled while connected or while a prop animation is running. Otherwise
             * the post waits until the dot control is idle.
             */
            override operator fun invoke() {
                if (com.zaldelia.utils.NetworkUtils.isNetworkConnected(getContext(activity))) {
                    return
                }
                if (isPropInProgress(activity)) {
                    return
                }
                getDotControl(activity).runWhenIdle(PostDelayedAction(activity))
            }
        }

        override operator fun invoke(needResume: Boolean) {
            // With needResume false, nothing is scheduled.
            if (!needResume) {
                return
            }
            if (com.zaldelia.utils.NetworkUtils.isNetworkConnected(getContext(activity))) {
                return
            }
            // The hint check runs 200 ms later, and again checks the network and prop state at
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
         * Saved progress is always copied. When isReplay is true, the last index, page and
         * done-all flag are reset instead of restored. For example, with replay true and state 2,
         * the saved lastIndex and lastRawIndex are kept.
         */
        override operator fun invoke(playData: SvgPlayData) {
            // a replay starts over unless the saved progress state is 2
            val isReplay = (replay && playData.playProgressState != 2)
            page.pointCounts =
                if (isReplay) null else playData.lastIndex
            page.progress = playData.factory
            page.currentPage =
                if (isReplay) 0 else playData.lastRawIndex
            getDotDataManager(activity).isUseDoneAll =
                if (isReplay) false else playData.isUseDoneAll
            getDotControl(activity).startGame(
                page,
                activity,
                DelayedShowAction(activity)
            )
        }
    }

    class ResumePlayAction(
        private val activity: DotGameActivity,
        private val playKey: String,
        private val replay: Boolean,
        private val page: ArtPage
    ) : () -> Unit {
        override operator fun invoke() {
            // The leaving flag is cleared before play data loads, even when the network check
            // below skips loading.
            setLeaving(activity, false)
            if (!com.zaldelia.utils.NetworkUtils.isNetworkConnected(getContext(activity))) {
                getDotDataManager(activity)
                    .loadPlayData(playKey, ApplyPlayDataAction(replay, page, activity))
            }
        }
    }

    class ConnectAllAnimAction(
        private val isPlay: Boolean,
        private val activity: DotGameActivity,
        private val showConnectAllPropLevel: Int
    ) : () -> Unit {
        companion object {
            private fun updateConnectAllProgress(i: Int, activity: DotGameActivity) {
                // The matching level loops the animation without end (repeatCount -1). Any other
                // level jumps to the last frame. This is posted to the main handler so the view is
                // touched on the main looper.
                if (i == getDotDataManager(activity).currentLevel) {
                    accessPropAllView(activity).repeatCount = -1
                    accessPropAllView(activity).playAnimation()
                } else {
                    accessPropAllView(activity).progress = 1f
                }
            }
        }

        override operator fun invoke() {
            if (isPlay) {
                getMainHandler(activity)
                    .post { updateConnectAllProgress(showConnectAllPropLevel, activity) }
            }
        }
    }

    class AnimationEndCallback2(
        private val callback: () -> Unit
    ) : com.zaldelia.utils.animation.AnimationListener() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            callback()
        }
    }

    class FindAnimAction(
        private val isPlay: Boolean,
        private val activity: DotGameActivity,
        private val showFindPropLevel: Int
    ) : () -> Unit {
        companion object {
            private fun updateFindProgress(showFindPropLevel: Int, activity: DotGameActivity) {
                if (showFindPropLevel == getDotDataManager(activity).currentLevel) {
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

    class ConnectAnimAction(
        private val isPlay: Boolean,
        private val activity: DotGameActivity,
        private val showConnectPropLevel: Int
    ) : () -> Unit {
        companion object {
            private fun updateConnectProgress(showConnectPropLevel: Int, activity: DotGameActivity) {
                if (showConnectPropLevel == getDotDataManager(activity).currentLevel) {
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

    class DismissCallback(
        private val callback: () -> Unit
    ) : com.ixtafen.zaldelia.dot.art.dialog.DismissListener {
        override fun onDismiss() {
            callback()
        }

    }

    class PropTapListener(
        private val activity: DotGameActivity
    ) : android.view.GestureDetector.SimpleOnGestureListener() {
        /**
         * This is used where an animation needs an end callback but nothing should follow.
         */
        object NoOpAction : () -> Unit {
            override operator fun invoke() {}
        }

        class HidePropTenAction(
            private val activity: DotGameActivity
        ) : () -> Unit {
            override operator fun invoke() {
                // Setting repeatCount to 0 ends the endless loop set by ConnectAnimAction.
                getConnectPropAnim(activity).repeatCount = 0
            }
        }

        class HidePropTipAction(
            private val activity: DotGameActivity
        ) : () -> Unit {
            override operator fun invoke() {
                com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropState(activity)
                getFindAnimView(activity).repeatCount = 0
            }
        }

        class HidePropAllAction(
            private val activity: DotGameActivity
        ) : () -> Unit {
            override operator fun invoke() {
                com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.setPropInProgress(
                    activity,
                    false
                )
                // The loop is stopped, cancelled and left on its last frame, matching the idle
                // state the anim actions use.
                accessPropAllView(activity).repeatCount = 0
                accessPropAllView(activity).cancelAnimation()
                accessPropAllView(activity).progress = 1f
            }
        }

        override fun onSingleTapUp(event: android.view.MotionEvent): Boolean {
            // Each value selects one prop: 1 is the tutorial connection, 2 is the tip, 4 is ten
            // connections and 8 is connect-all. A tap outside the matching target falls through to
            // the default handling and returns its result.
            when (getLevel(activity)) {
                1 -> {
                    val bg: android.graphics.PointF =
                        getDotControl(activity).getDotPoint(0, 1)
                    // The hit test runs against the connection starting at dot point (0, 1). Only
                    // a tap on that line ends this step.
                    if (getDotControl(activity).isPointInConnect(bg, event.x, event.y)) {
                        setLevel(activity, 0)
                        CourseConfig.setCourseShowBase(0)
                        com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropSelection(
                            activity
                        )
                        com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropState(
                            activity
                        )
                        getDotControl(activity).playPropAnimation(
                            1, 180L, NoOpAction
                        )
                        return true
                    }

                }
                2 -> {
                    val rpt = activity.findViewById<android.view.View?>(
                        R.id.rl_prop_tip
                    )
                    if (com.zaldelia.utils.ViewHitUtils.isPointInVisibleView(
                            rpt,
                            event.x, event.y
                        )
                    ) {
                        setLevel(activity, 0)
                        // One tip prop is used before it is applied. Its panel is then hidden with
                        // GONE, so it takes no layout space.
                        getPropCounts(activity).consumeTipProp(1)
                        applyTipProp(activity)
                        com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropSelection(
                            activity
                        )
                        getPropPanel(activity).reset()
                        getPropPanel(activity).visibility = android.view.View.GONE
                        CourseConfig.setCourseShowFind(-1)
                        getDotControl(activity).runAfterDelay(
                            180L, HidePropTipAction(activity)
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
                        getPropCounts(activity).consumeTenProp(1)
                        applyPropTen(activity)
                        com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropSelection(
                            activity
                        )
                        com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropState(
                            activity
                        )
                        getPropPanel(activity).reset()
                        getPropPanel(activity).visibility = android.view.View.GONE
                        CourseConfig.setCourseShowAutoConnect(-1)
                        // The step count passed here is 10, against 1 for the tutorial and 10000
                        // for connect-all. HidePropTenAction runs after the animation.
                        getDotControl(activity).playPropAnimation(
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
                        CourseConfig.setCourseShowAutoConnectAll(-1)
                        getPropCounts(activity).consumeConnectProp(1)
                        applyPropAll(activity)
                        com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropSelection(
                            activity
                        )
                        com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropState(
                            activity
                        )
                        getPropPanel(activity).reset()
                        getPropPanel(activity).visibility = android.view.View.GONE
                        // This is the same flag ApplyPlayDataAction restores from saved play data.
                        // A resumed game therefore remembers that connect-all was used, unless it
                        // is replayed.
                        getDotDataManager(activity).isUseDoneAll = true
                        accessPropAllView(activity).repeatCount = -1
                        // The animation is started only if it is not already running, so a loop in
                        // progress is not restarted.
                        if (!accessPropAllView(activity).isRunning) {
                            accessPropAllView(activity).playAnimation()
                        }
                        // Setting this flag makes ShowHintAction return early, so no hint appears
                        // during the connect-all run. HidePropAllAction clears it when the
                        // 10000-step animation ends.
                        com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.setPropInProgress(
                            activity,
                            true
                        )
                        getDotControl(activity).playPropAnimation(
                            10000, 180L, HidePropAllAction(activity)
                        )
                        return true
                    }

                }
            }
            return super.onSingleTapUp(event)
        }
    }

    class ShowControlAnimListener(
        private val activity: DotGameActivity
    ) : com.zaldelia.utils.animation.AnimationListener() {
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
                dcv.runAfterDelay(450L, RefreshAction(activity))
            }
        }

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity.resetPropSelection(activity)
            // INVISIBLE keeps the panel's layout space, unlike the GONE used after a prop tap.
            getPropPanel(activity).visibility = android.view.View.INVISIBLE
            // refreshLevel runs 500 ms plus 450 ms, so 950 ms after the animation ends.
            getMainHandler(activity).postDelayed({ showControlView(activity) }, 500L)
        }
    }

    class SaveDotDataAction(
        private val outPath: String,
        private val activity: DotGameActivity
    ) : () -> Unit {
        override operator fun invoke() {
            // Existence is checked before saving, because saveImage would create the file and the
            // check would then always find it. The image is written only when no file is there
            // yet, so an existing one is never redrawn.
            val needRefreshOutPng = !File(outPath).exists()
            val artData = getDotControl(activity).dotData
            // Nothing is saved, neither image nor play data, while the control has no dot data.
            if (artData == null) {
                return
            }
            if (needRefreshOutPng) {
                getImageSaver(activity)
                    .saveImage(artData, getContentWidth(activity).toInt(), outPath)
            }
            // Play data is written only when the manager reports it needs saving, and it is passed
            // the same output path.
            if (getDotDataManager(activity).needsSave()) {
                getDotDataManager(activity).saveDotDataTo(outPath)
            }
        }
    }

    object EmptyAction : () -> Unit {
        override operator fun invoke() {}
    }
}
