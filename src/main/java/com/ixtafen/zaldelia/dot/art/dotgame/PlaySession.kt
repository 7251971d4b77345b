/*
 * Tracks one play of an SVG image and persists it. setPlayInfo records the image and play keys
 * that the other methods read, so it must run first. Progress goes to PlayDataStore with
 * playProgressState 2 from savePlayProgress and 4 from saveDoneData. Image and theme records go
 * through SvgInfoDao and ThemeInfoDao. The level counter lives in SPConfig, and advanceLevel moves
 * it on.
 */
package com.ixtafen.zaldelia.dot.art.dotgame

import android.content.Context
import com.ixtafen.zaldelia.dot.art.svg.SvgPathData
import com.ixtafen.zaldelia.dot.art.db.SvgInfoDao
import com.ixtafen.zaldelia.dot.art.db.ThemeInfoDao
import com.ixtafen.zaldelia.dot.art.config2.SPConfig
import com.ixtafen.zaldelia.dot.art.config2.UnlockCodeRouter
import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean
import com.ixtafen.zaldelia.dot.art.model.SvgPlayData
import com.ixtafen.zaldelia.dot.art.model.ThemeInfoBean
import com.ixtafen.zaldelia.dot.art.storage.PlayDataStore
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.rx.BaseRxTask
import io.reactivex.h

class PlaySession {

    private var svgFilePath: String? = null
    private var svgKey: String? = null
    private var playKey: String? = null

    var level: Int = 0
        private set
    /**
     * Set only by setPlayInfo and cleared only by advanceLevel, so a later setPlayInfo with a
     * non-next level leaves it true.
     */
    var isNextLevel: Boolean = false
        private set
    /**
     * Written by callers and stored as isUseDoneAll whenever progress or done data is saved.
     */
    var useDoneAll: Boolean = false

    fun setPlayInfo(svgFilePath: String, svgKey: String, playKey: String, level: Int) {
        this.svgFilePath = svgFilePath
        this.svgKey  = svgKey
        this.playKey = playKey
        this.level  = level
        // Example: with a stored level of 4, level 5 sets isNextLevel, while level 4 or 6 leaves
        // it unchanged.
        if (this.level == SPConfig.GET_DOT_CURRENT_LEVEL.getValue<Int>() + 1) {
            isNextLevel = true
        }
    }

    fun readPlayData(playKey: String, onReadEnd: (SvgPlayData) -> Unit) {
        object : BaseRxTask<SvgPlayData>() {
            override fun onNext2(t: SvgPlayData) {
                super.onNext2(t)
                onReadEnd(t)
            }

            override fun emit(emitter: h<SvgPlayData>) {
                super.emit(emitter)
                // A play key with nothing stored yields a fresh SvgPlayData rather than an error.
                emitter.onNext(PlayDataStore.load(playKey) ?: SvgPlayData())
                emitter.onComplete()
            }

            override fun onError2(e: Throwable?) {
                super.onError2(e)
                LogUtils.log("readPlayData", e?.message)
            }
        }
    }

    fun savePlayProgress(gameData: SvgPathData, onSaveEnd: () -> Unit) {
        // Fields are read from gameData and useDoneAll at call time, not when the task emits.
        val playData = SvgPlayData().apply {
            factory = gameData.strokeWidth
            lastIndex = gameData.maskAlphas
            lastRawIndex = gameData.selectedPointIndex
            isUseDoneAll = useDoneAll
            playProgressState = 2
        }
        object : BaseRxTask<String>() {
            override fun emit(emitter: h<String>) {
                super.emit(emitter)
                // Links the image record to this session's play key before the progress is saved
                // under that key.
                val svgInfo = SvgInfoDao.getInstance().getSvgInfoByKey(svgKey)
                svgInfo.playKey = playKey
                SvgInfoDao.getInstance().saveSvgInfo(svgInfo)
                PlayDataStore.save(playKey, playData)
                emitter.onComplete()
            }

            override fun onComplete2() {
                super.onComplete2()
                onSaveEnd()
            }
        }
    }

    fun loadPlayInfo(onEnd: (svgInfo: SvgInfoBean, themeInfo: ThemeInfoBean) -> Unit) {
        object : BaseRxTask<Any>() {
            override fun emit(emitter: h<Any>) {
                super.emit(emitter)
                val svgInfo = SvgInfoDao.getInstance().getSvgInfoByKey(svgKey)
                val themeInfo = ThemeInfoDao.getInstance().getThemeInfo(svgInfo.theme)
                // Packs both records into one map because the task emits a single value; onNext2
                // casts them back out.
                emitter.onNext(mapOf("svg" to svgInfo, "theme" to themeInfo))
                emitter.onComplete()
            }

            override fun onNext2(t: Any) {
                super.onNext2(t)
                val map = t as Map<*, *>
                val svgInfo = map["svg"] as SvgInfoBean
                val themeInfo = map["theme"] as ThemeInfoBean
                onEnd(svgInfo, themeInfo)
            }
        }
    }

    fun saveDoneData(gameData: SvgPathData, onSubscribe: () -> Unit, onSaveEnd: () -> Unit) {
        val playData = SvgPlayData().apply {
            factory = gameData.strokeWidth
            lastIndex = gameData.maskAlphas
            lastRawIndex = gameData.selectedPointIndex
            isUseDoneAll = useDoneAll
            playProgressState = 4
        }
        object : BaseRxTask<String>() {
            override fun emit(emitter: h<String>) {
                super.emit(emitter)
                // onSubscribe runs inside emit, before the data is written, on whatever thread
                // emit runs on.
                onSubscribe()
                PlayDataStore.save(playKey, playData)
                emitter.onComplete()
            }

            override fun onComplete2() {
                super.onComplete2()
                onSaveEnd()
            }

            override fun onError2(e: Throwable?) {
                super.onError2(e)
                LogUtils.log("saveDoneData", e?.message)
            }
        }
    }

    fun broadcastRefresh(context: Context, previewPath: String) {
        // Throws if setPlayInfo has not been called, since both keys are force-unwrapped.
        EventBus.sendRefreshAdapter(context, svgKey!!, playKey!!, previewPath)
    }

    fun advanceLevel() {
        val currentLevel = SPConfig.GET_DOT_CURRENT_LEVEL.getValue<Int>()
        // Example: a stored 4 becomes 5, and route receives 5, the new level.
        SPConfig.GET_DOT_CURRENT_LEVEL.setValue(currentLevel + 1)
        isNextLevel = false
        UnlockCodeRouter.route(currentLevel + 1)
    }

    fun markUnlocked(previewPath: String) {
        // Runs the DAO reads and writes directly on the caller's thread, with no task.
        val svgInfo = SvgInfoDao.getInstance().getSvgInfoByKey(svgKey)
        svgInfo.apply {
            unLockTime = System.currentTimeMillis()
            playImgPath = previewPath
            isPlay = true
            playKey = this@PlaySession.playKey
            SvgInfoDao.getInstance().saveSvgInfo(this)
        }
        val themeInfo = ThemeInfoDao.getInstance().getThemeInfo(svgInfo.theme)
        themeInfo.apply {
            // playCount grows on every call, while the theme's unLockTime is set only the first
            // time, when it is still 0.
            playCount++
            if (unLockTime == 0L) {
                unLockTime = System.currentTimeMillis()
            }
            ThemeInfoDao.getInstance().saveThemeInfo(this)
        }
    }

}
