/*
 * A settings fragment that shows a horizontal list of background music tracks, three switches for
 * music, sound and vibration, and rows that open dialogs and activities. Switch states and the
 * chosen track are read from and written to SPConfig values. Each switch click flips the stored
 * value and redraws that switch. A tap on a track either selects and plays it or opens the
 * subscription screen. The fragment registers with EventBus once its view exists and unregisters
 * in onDestroy; closing is passed to the host, which must implement DotListener.
 */
package com.ixtafen.zaldelia.dot.art.ui.main

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.config2.SPConfig
import com.ixtafen.zaldelia.dot.art.config.ResourceConfig
import com.ixtafen.zaldelia.dot.art.dotgame.ActivityEventListener
import com.ixtafen.zaldelia.dot.art.dotgame.EventBus
import com.ixtafen.zaldelia.dot.art.model.MusicRes
import com.ixtafen.zaldelia.dot.art.ui.activity.AboutActivity
import com.ixtafen.zaldelia.dot.art.ui.activity.PolicyActivity
import com.ixtafen.zaldelia.dot.art.ui.activity.SubActivity
import com.ixtafen.zaldelia.dot.art.ui.adapter.MusicAdapter
import com.ixtafen.zaldelia.dot.art.ui.adapter.SelectableAdapter
import com.ixtafen.zaldelia.dot.art.ui.listener.DotListener
import com.ixtafen.zaldelia.dot.art.ui.dialog.FeedbackDialog
import com.ixtafen.zaldelia.dot.art.ui.dialog.RateDialog
import com.ixtafen.zaldelia.dot.art.ui.dialog.SharedAppDialog
import com.ixtafen.zaldelia.dot.art.util.SoundManager
import com.ixtafen.zaldelia.dot.art.util.VibrateUtil
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.lib.ui.fragment.LayoutFragment
import com.zaldelia.utils.ActivityUtils
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.vibrate.VibratorHelper

class SettingFragment : LayoutFragment(), ActivityEventListener {
    private lateinit var musicAdapter: MusicAdapter
    private lateinit var musicList: MutableList<MusicRes>
    private lateinit var musicRecyclerView: RecyclerView
    /**
     * Guards selectMusic and refreshSwitches, since onAttach can call selectMusic before
     * initListener has built the adapter and views.
     */
    private var viewCreated: Boolean = false
    private lateinit var mainView: DotListener
    override fun getLayoutId(): Int = R.layout.activity_setting
    /**
     * Rebinds every row so the lock state of each track follows the new subscription; returns
     * false on both paths and does nothing once the context is destroyed.
     */
    override fun onSubscribeChanged(isSubscribe: Boolean): Boolean {
        if (ActivityUtils.isDestroyed(mContext)) return false
        musicAdapter.notifyDataSetChanged()
        return false
    }

    override fun initView() {
        super.initView()
        musicRecyclerView = findViewById(R.id.rv_music) as RecyclerView
    }

    override fun initListener() {
        super.initListener()
        rootView.findViewById<View>(R.id.rl_root).setBackgroundColor(
            ContextCompat.getColor(
                mContext,
                R.color.color_99170E39
            )
        )
        musicList = ArrayList()
        musicAdapter =
            MusicAdapter(mContext, musicList, object : SelectableAdapter.OnItemClickListener {
                override fun onItemClick(position: Int, oldPosition: Int, item: Any?) {
                    if (item is MusicRes) {
                        //可用的音乐直接选中并播放，否则跳转订阅页
                        val isSubscribe = IxtaFenConfig.IS_SUBSCRIBE.value
                        // A track is usable when bean.type is 0, the user is subscribed, or
                        // bean.state is 1; e.g. type 1, state 0 and not subscribed goes to
                        // SubActivity.
                        if (item.bean.type==0 || isSubscribe || item.bean.state == 1) {
                            // Clearing the old row first leaves one selected row, even when
                            // position equals oldPosition.
                            musicAdapter.onItemSelected(musicRecyclerView, oldPosition, false)
                            musicAdapter.onItemSelected(musicRecyclerView, position, true)
                            if (!SPConfig.IS_OPEN_MUSIC.value) {
                                //没有开启音乐开关时候打开开关
                                SPConfig.IS_OPEN_MUSIC.value = true
                                applySwitch(R.id.sw_show_music, SPConfig.IS_OPEN_MUSIC.value)
                            }
                            // The path and position are saved so selectMusic can restore the same
                            // row later; the position is a list index, so reordering
                            // ResourceConfig.musicList shifts the restored row.
                            SoundManager.playAudio(item.assetPath, true)
                            SPConfig.GET_MUSIC_PATH.value = item.assetPath
                            SPConfig.GET_MUSIC_SELECT.value = position
                        }else{
                            SubActivity.launch(mContext)
                        }
                    }
                }
            })

        //背景音乐列表，第一项左侧留出间隔
        musicRecyclerView.addItemDecoration(
            SpaceItemDecoration(
                ScreenUtils.dpToPx(16f).toInt(),
            )
        )
        musicRecyclerView.layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        musicRecyclerView.adapter = musicAdapter
        // The vibration row is hidden on devices without a vibrator, though its stored value is
        // kept.
        findViewById(R.id.rl_vir).visibility =
            if (VibratorHelper.hasVibrator(mContext)) View.VISIBLE else View.GONE
        // Set only after the adapter, layout manager and decoration exist, then the switches are
        // synced from the stored values.
        viewCreated = true
        refreshSwitches()
    }

    private fun refreshSwitches() {
        if (viewCreated) {
            applySwitch(R.id.sw_show_music, SPConfig.IS_OPEN_MUSIC.value)
            applySwitch(R.id.sw_show_sound, SPConfig.IS_OPEN_SOUND.value)
            applySwitch(R.id.sw_show_vir, SPConfig.IS_OPEN_VIBRATE.value)
        }
    }

    override fun initData() {
        super.initData()
        // The saved index is applied before the tracks are added, and notifyDataSetChanged then
        // rebinds all rows.
        selectMusic()
        musicList.addAll(ResourceConfig.musicList)
        musicAdapter.notifyDataSetChanged()

    }

    private fun selectMusic() {
        if (viewCreated) {
            musicAdapter.onItemSelected(
                musicRecyclerView,
                SPConfig.GET_MUSIC_SELECT.value,
                true
            )
        }
    }

    override fun afterViewCreated() {
        super.afterViewCreated()
        EventBus.register(this)
        ScaleTouchHelper.applyTouchScale(
            findViewById(R.id.iv_close),
            0.95f
        )
        // rl_root is bound so its taps reach onViewClicked, where its branch does nothing.
        bindClicks(
            R.id.rl_root,
            R.id.iv_close,
            R.id.rl_shared,
            R.id.rl_comments_us,
            R.id.rl_fb,
            R.id.rl_about,
            R.id.rl_privacy,
            R.id.rl_service,
            R.id.sw_show_music,
            R.id.sw_show_sound,
            R.id.sw_show_vir
        )
    }

    override fun onViewClicked(v: View?) {
        super.onViewClicked(v)
        when (v?.id) {
            R.id.rl_about -> {
                AboutActivity.start(mContext)
            }
            R.id.rl_root -> {
            }
            R.id.iv_close -> {
                // Relies on onAttach having set mainView, which only happens when the host context
                // implements DotListener.
                mainView.onClear()
            }
            R.id.rl_shared -> SharedAppDialog(mContext).show()
            R.id.rl_comments_us -> RateDialog(mContext).show()
            R.id.rl_fb -> FeedbackDialog(mContext).show()
            R.id.rl_privacy -> {
                PolicyActivity.startPrivacyPolicy(mContext)
            }
            R.id.rl_service -> {
                PolicyActivity.startServiceContract(mContext)
            }
            R.id.sw_show_music -> {
                SoundManager.startSoundIfEnabled()
                // The new state is computed once and used for the view, the stored value and
                // playback; e.g. stored true gives isOpen false, an unchecked switch, and a
                // released player.
                val isOpen = !SPConfig.IS_OPEN_MUSIC.value
                applySwitch(R.id.sw_show_music, isOpen)
                SPConfig.IS_OPEN_MUSIC.value = isOpen
                if (isOpen) {
                    SoundManager.playMusicIfEnabled()
                } else {
                    SoundManager.releaseSoundPlayer()
                }
            }
            R.id.sw_show_sound -> {
                SoundManager.startSoundIfEnabled()
                // Same flip as music but with no playback change; stored false becomes a checked
                // switch and true.
                val isOpen = SPConfig.IS_OPEN_SOUND.value
                applySwitch(R.id.sw_show_sound, !isOpen)
                SPConfig.IS_OPEN_SOUND.value = !isOpen
            }
            R.id.sw_show_vir -> {
                SoundManager.startSoundIfEnabled()
                // Vibrates before the flip, so the user feels it whether vibration is being turned
                // on or off.
                VibrateUtil.vibrate(mContext)
                val isOpen = SPConfig.IS_OPEN_VIBRATE.value
                applySwitch(R.id.sw_show_vir, !isOpen)
                SPConfig.IS_OPEN_VIBRATE.value = !isOpen
            }
        }

    }

    /**
     * The id must refer to a SwitchCompat in this layout, or the cast throws.
     */
    private fun applySwitch(id: Int, isOpen: Boolean) {
        (findViewById(id) as SwitchCompat).isChecked = isOpen
    }

    override fun onDestroy() {
        // Unregistered before super so no event reaches a fragment being torn down.
        EventBus.unregister(this)
        super.onDestroy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // On first attach viewCreated is still false, so selectMusic only acts if the view was
        // already built.
        if (context is DotListener) {
            mainView = context
            selectMusic()
        }
    }

    /**
     * Pads the left side of the first item only; e.g. with 16 dp converted to pixels, the first
     * track starts that far from the list edge.
     */
    inner class SpaceItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // super sets zero offsets, so every item other than position 0 gets no spacing.
            super.getItemOffsets(outRect, view, parent, state)
             if (parent.getChildLayoutPosition(view) == 0) {

                // 设置左侧的间隔
                outRect.left = spacing

            }
        }

    }
}
