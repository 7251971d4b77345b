/*
 * Tracks one dot-art puzzle session and saves its state. startPlay must run first, because it
 * records the svg key, play key and level that the save, finish, load and share methods read
 * later. Progress snapshots taken from ArtPage are written to PlayDataStore inside AsyncExportTask
 * subclasses, and the callers' callbacks are reached through onNext or onComplete. finishPlay and
 * advanceLevel instead update the DAO records and the stored level directly on the calling thread.
 * newLevelPending links the two ends of a session: startPlay sets it for the level right after the
 * stored one, and advanceLevel clears it.
 */
package com.ixtafen.zaldelia.dot.art.play

import android.content.Context
import com.ixtafen.zaldelia.dot.art.canvas.ArtPage
import com.ixtafen.zaldelia.dot.art.config.ConfigCodes
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.ixtafen.zaldelia.dot.art.database.SvgInfoDao
import com.ixtafen.zaldelia.dot.art.database.ThemeInfoDao
import com.ixtafen.zaldelia.dot.art.storage.PlayDataStore
import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean
import com.ixtafen.zaldelia.dot.art.model.SvgPlayData
import com.ixtafen.zaldelia.dot.art.model.ThemeInfoBean
import com.zaldelia.utils.DebugLog
import com.zaldelia.utils.AsyncExportTask
import io.reactivex.ObservableEmitter

class PlayManager {

    /**
     * Set only by startPlay; it is stamped onto the SvgInfo record and used as the PlayDataStore
     * key when saving.
     */
    private var playKey: String? = null
    var level = 0
     private set
    /**
     * True when startPlay received the level right after the stored current level; only
     * advanceLevel sets it back to false.
     */
    private var newLevelPending = false
    val isNewLevelPending: Boolean
        get() = newLevelPending
    private var svgKey: String? = null
    private var svgFilePath: String?= null

    /**保存当前关卡进度
     */
    fun saveProgress(gameData: ArtPage, onSaveEnd: () -> Unit) {
        // The snapshot is taken on the calling thread before the task runs, so later ArtPage
        // changes are not included; playProgressState is 2 here and 4 in saveDoneData.
        val data = SvgPlayData().apply {
            factory = gameData.progress
            lastIndex = gameData.pointCounts
            lastRawIndex = gameData.currentPage
            isUseDoneAll = useDoneAll
            playProgressState = 2
        }
        object : AsyncExportTask<String>(){

            override fun subscribe(emitter: ObservableEmitter<String>) {
                super.subscribe(emitter)
                // Stamps the current play key onto the puzzle's SvgInfo record before the progress
                // is stored under that same key.
                SvgInfoDao.getInstance().findBySvgKey(svgKey).apply {
                    playKey = this@PlayManager.playKey
                    SvgInfoDao.getInstance().save(this)
                }


                PlayDataStore.save(playKey, data)
                emitter.onComplete()
            }

            override fun onComplete() {
                super.onComplete()
                onSaveEnd()
            }
        }


    }


    private var useDoneAll = false

    fun sharePreview(context: Context, previewPath: String) {
        // Throws NullPointerException if startPlay has not run or was given a null playUUID.
        ActionBroadcaster.sendRefreshAdapter(context, svgKey!!, playKey!!, previewPath)
    }

    /**开始拼图
     * start play
     */
    fun startPlay(svgFilePath:String, svgKey: String, playUUID: String?, level: Int) {
        this.svgFilePath = svgFilePath
        this.svgKey = svgKey
        playKey = playUUID
        this.level = level
        // Example: with stored level 4, starting level 5 sets the pending flag, while replaying
        // level 3 leaves it unchanged.
        val code: Int = SPConfig.GET_DOT_CURRENT_LEVEL.value as Int
        if (this.level == code + 1) {
            newLevelPending = true
        }
    }

    fun setUseDoneAll(useDoneAll: Boolean) {
        this.useDoneAll = useDoneAll
    }


    fun isUseDoneAll(): Boolean {
        return useDoneAll
    }

    /**通关：更新拼图和所属主题的记录
     */
    fun finishPlay(previewPath: String) {
        val bean = SvgInfoDao.getInstance().findBySvgKey(svgKey)
        bean.unLockTime = System.currentTimeMillis()
        bean.playImgPath = previewPath
        bean.isPlay = true
        bean.playKey = playKey
        SvgInfoDao.getInstance().save(bean)
        val themeBean = ThemeInfoDao.getInstance().findByTheme(bean.theme)
        // Each call adds one, so 3 becomes 4; the theme unlock time is written only while it is
        // still 0, so the first finish keeps its time.
        val count = themeBean.playCount + 1
        themeBean.playCount = count
        if (themeBean.unLockTime == 0L) {
            themeBean.unLockTime = System.currentTimeMillis()
        }
        ThemeInfoDao.getInstance().save(themeBean)
    }

    /**当前关卡数加一并保存
     */
    fun advanceLevel() {
        // Reads the stored level, not this.level: a stored 4 is saved as 5 and code 5 is sent.
        val sharedPref = SPConfig.GET_DOT_CURRENT_LEVEL
        val level = sharedPref.value as Int
        sharedPref.setValue((level + 1))
        newLevelPending = false
        ConfigCodes.sendCodeForLevel(level+1)
    }

    /**读取拼图进度，没有数据时返回空的 SvgPlayData
     */
    fun readPlayData(key: String?, onReadEnd: (SvgPlayData) -> Unit) {
        // Results reach onReadEnd through PlayDataLoader.onNext; on error only a log line is
        // written and onReadEnd is not called.
        PlayDataLoader(key, onReadEnd)
    }

    private class PlayDataLoader(private val key: String?, private val onReadEnd: (SvgPlayData) -> Unit): AsyncExportTask<SvgPlayData>() {

        override fun onNext(o: SvgPlayData) {
            super.onNext(o)
            onReadEnd(o)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            DebugLog.log("readPlayData", e?.message)
        }

        override fun subscribe(emitter: ObservableEmitter<SvgPlayData>) {
            super.subscribe(emitter)
            val data = PlayDataStore.load(key) ?: SvgPlayData()
            emitter.onNext(data)
            emitter.onComplete()
        }

    }

    fun loadSvgAndTheme(onEnd: (SvgInfoBean, ThemeInfoBean) -> Unit) {
        object : AsyncExportTask<Any>() {
            override fun onNext(any: Any) {
                super.onNext(any)
                // The task emits a single Any, so both beans travel in a map keyed svg and theme
                // and are cast back here.
                val pair = any as Map<String, *>
                val svg = pair.get("svg") as SvgInfoBean
                val theme = pair.get("theme") as ThemeInfoBean
                onEnd(svg, theme)
            }

            override fun subscribe(emitter: ObservableEmitter<Any>) {
                super.subscribe(emitter)
                val svg = SvgInfoDao.getInstance().findBySvgKey(svgKey)
                val theme = ThemeInfoDao.getInstance().findByTheme(svg.theme)
                emitter.onNext(mapOf("svg" to svg, "theme" to theme))
                emitter.onComplete()
            }
        }
    }

    fun saveDoneData(gameData: ArtPage, onSubscribe:()->Unit, onSaveEnd: () -> Unit) {
        val data = SvgPlayData().apply {
            factory = gameData.progress
            lastIndex = gameData.pointCounts
            lastRawIndex = gameData.currentPage
            isUseDoneAll = useDoneAll
            playProgressState = 4
        }
        object : AsyncExportTask<String>(){

            override fun onComplete() {
                super.onComplete()
                onSaveEnd()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                DebugLog.log("saveDoneData", e?.message)
            }

            override fun subscribe(emitter: ObservableEmitter<String>) {
                super.subscribe(emitter)
                // onSubscribe runs inside the task before the data is written; unlike
                // saveProgress, this leaves the SvgInfo record untouched.
                onSubscribe()
                PlayDataStore.save(playKey, data)
                emitter.onComplete()
            }

        }
    }

}
