/*
 * Builds the settings screen: a horizontal list of music tracks, switches for music, sound effects
 * and vibration, and rows that open dialogs or other screens. Values read and written through the
 * SPConfig keys drive both the switch states and the selected track, and each tap writes the new
 * value back before acting on it. initUi creates the list and adapter, and initData fills the list
 * and marks the stored selection. initListeners registers the click handlers and adds this screen
 * to ActionBroadcaster, which onDestroy undoes. Subscription changes arrive through onSubscribe.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.config.SPConfig.GET_MUSIC_PATH
import com.ixtafen.zaldelia.dot.art.config.SPConfig.GET_MUSIC_SELECT
import com.ixtafen.zaldelia.dot.art.config.SPConfig.IS_OPEN_MUSIC
import com.ixtafen.zaldelia.dot.art.config.SPConfig.IS_OPEN_SOUND
import com.ixtafen.zaldelia.dot.art.config.SPConfig.IS_OPEN_VIBRATE
import com.ixtafen.zaldelia.dot.art.model.MusicRes
import com.ixtafen.zaldelia.dot.art.play.ActionBroadcaster
import com.ixtafen.zaldelia.dot.art.play.SubscribeListener
import com.ixtafen.zaldelia.dot.art.resource.ArtResourceProvider
import com.ixtafen.zaldelia.dot.art.ui.activity.base.BaseDefaultActivity
import com.ixtafen.zaldelia.dot.art.util.SoundPlayer
import com.ixtafen.zaldelia.dot.art.util.VibrationHelper
import com.ixtafen.zaldelia.dot.art.adapter.BaseMusicAdapter
import com.ixtafen.zaldelia.dot.art.adapter.MusicAdapter
import com.ixtafen.zaldelia.dot.art.dialog.FeedbackDialog
import com.ixtafen.zaldelia.dot.art.dialog.RateDialog
import com.ixtafen.zaldelia.dot.art.dialog.ShareAppDialog
import com.ixtafen.zaldelia.dot.art.dialog.SubSuccessTipDialog
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig.IS_SUBSCRIBE
import com.zaldelia.utils.NetworkUtils
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.SystemUiHelper
import com.zaldelia.utils.vibrate.VibratorHelper

class SettingActivity : BaseDefaultActivity(), SubscribeListener {

    private lateinit var musicRecycler: RecyclerView
    private lateinit var musicAdapter: MusicAdapter
    /**
     * Backing list shared with musicAdapter by reference; it is filled in place in initData, so
     * the adapter must be notified after each change.
     */
    private lateinit var musicList: MutableList<MusicRes>

    /**
     * Marks the stored selected position as selected; needs musicAdapter and musicRecycler
     * assigned first, otherwise lateinit access throws.
     */
    private fun setupMusicAdapter() {
        val selected = GET_MUSIC_SELECT.getValue<Int>()
        musicAdapter.updateSelection(musicRecycler, selected, true)
    }

    /**
     * Used after each toggle so the switch shows the value just computed rather than relying on
     * its own click toggle.
     */
    private fun setSwitchChecked(id: Int, checked: Boolean) {
        findViewById<SwitchCompat>(id).isChecked = checked
    }

    /**
     * Also sets the status bar style as a side effect before returning the layout.
     */
    public override fun getLayoutId(): Int {
        SystemUiHelper.setStatusBarStyle(window, 0, false)
        return R.layout.activity_setting
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addListener in initListeners so this screen is no longer registered once
        // destroyed.
        ActionBroadcaster.removeListener(this)
    }


    override fun onSubscribe(subscribed: Boolean): Boolean {
        // While this screen is alive (not finishing or destroyed) the list is redrawn. The return
        // value always echoes the subscribed flag.
        if(!NetworkUtils.isNetworkAvailable(mContext)) {
            // The adapter is redrawn only when NetworkUtils reports no network; with a network
            // this method does not refresh the list.
            musicAdapter.notifyDataSetChanged()
        }
        if (subscribed) {
            // The tip dialog appears only for a true flag; false just returns.
            SubSuccessTipDialog(mContext).show()
        }
        return subscribed
    }

    override fun findViews() {
        super.findViews()
        musicRecycler = findViewById(R.id.rv_music)

    }


    /**
     * Fills the list after initUi has built the adapter; the selection is marked before the tracks
     * are added, then one full notify redraws everything.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setupMusicAdapter()
        musicList.addAll(ArtResourceProvider.getMusicList())
        musicAdapter.notifyDataSetChanged()
    }

    override fun initListeners() {
        super.initListeners()
        // Registered here and removed in onDestroy.
        ActionBroadcaster.addListener(this)

        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.iv_close), 0.95f)
        // All these ids route to onItemClick below, the switches included.
        bindClickListeners(
            R.id.iv_close, R.id.rl_shared, R.id.rl_comments_us, R.id.rl_fb,
            R.id.rl_about, R.id.rl_privacy, R.id.rl_service,
            R.id.sw_show_music, R.id.sw_show_sound, R.id.sw_show_vir
        )
    }

    override fun initUi() {
        super.initUi()
        SystemUiHelper.applyStatusBarMargin(findViewById(R.id.rl_top))

        findViewById<View>(R.id.rl_root).setBackgroundResource(R.drawable.bg_main_bg)

        // The list and adapter are created here and later used by initData and onSubscribe.
        musicList = mutableListOf()
        musicAdapter = MusicAdapter(
            mContext, musicList,
            object : BaseMusicAdapter.OnItemClickListener {
                // Receives both the tapped and the previous position so the old highlight can be
                // cleared before the new one is set.
                override fun onItemClick(position: Int, oldPosition: Int, data: Any?) {
                    if (data is MusicRes) {
                        val isSubscribe = IS_SUBSCRIBE.getValue<Boolean>()
                        // Free, subscribed or already unlocked music can be played
                        val canPlay = data.bean.type == 0 || isSubscribe || data.bean.state == 1
                        if (canPlay) {
                            musicAdapter.updateSelection(musicRecycler, oldPosition, false)
                            musicAdapter.updateSelection(musicRecycler, position, true)
                            // Choosing a track while music is off turns music on and syncs the
                            // switch, so the track is heard.
                            if (!IS_OPEN_MUSIC.getValue<Boolean>()) {
                                IS_OPEN_MUSIC.setValue(true)
                                setSwitchChecked(R.id.sw_show_music, IS_OPEN_MUSIC.getValue<Boolean>())
                            }
                            SoundPlayer.playSound(data.assetPath, true)
                            // Path and position are persisted so the next opening of this screen
                            // restores the highlight through setupMusicAdapter.
                            GET_MUSIC_PATH.setValue(data.assetPath)
                            GET_MUSIC_SELECT.setValue(position)
                        } else {
                            // A locked track opens the subscription screen instead; selection and
                            // playback stay unchanged.
                            SubActivity.start(mContext)
                        }
                    }
                }
            }
        )

        // 16 dp converted to pixels, e.g. 32 px at density 2, used as left padding for the first
        // item only.
        val margin = ScreenUtils.dpToPx(16f).toInt()
        musicRecycler
            .addItemDecoration(FirstItemOffsetDecoration(margin))
        musicRecycler.layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        musicRecycler.adapter = musicAdapter

        setSwitchChecked(R.id.sw_show_music, IS_OPEN_MUSIC.getValue<Boolean>())
        setSwitchChecked(R.id.sw_show_sound, IS_OPEN_SOUND.getValue<Boolean>())
        setSwitchChecked(R.id.sw_show_vir, IS_OPEN_VIBRATE.getValue<Boolean>())

        // The vibration row is hidden on devices without a vibrator, so its switch can't be
        // reached there.
        findViewById<View>(R.id.rl_vir)
            .visibility = if (VibratorHelper.hasVibrator2(mContext)) View.VISIBLE else View.GONE
    }




    
    override fun onItemClick(view: View?) {
        super.onItemClick(view)
        when (view?.id) {
            // The close sound is started before finish so it plays as the screen closes.
            R.id.iv_close -> {
                // 关闭按钮点击音效
                SoundPlayer.playCompleteSound()
                finish()
            }
            R.id.rl_shared -> {
                ShareAppDialog(mContext).show()
            }
            R.id.rl_comments_us -> {
                RateDialog(mContext).show()
            }
            R.id.rl_fb -> {
                FeedbackDialog(mContext).show()
            }
            R.id.rl_about -> {
                AboutActivity.start(mContext)
            }
            R.id.rl_privacy -> {
                PolicyActivity.openPrivacyPolicy(mContext)
            }
            R.id.rl_service -> {
                PolicyActivity.openTermsOfService(mContext)
            }
            R.id.sw_show_music -> {
                SoundPlayer.playCompleteSound()
                // The new value is the inverse of the stored one, e.g. stored false gives open =
                // true; switch, store and playback all follow it.
                val open = !IS_OPEN_MUSIC.getValue<Boolean>()
                setSwitchChecked(R.id.sw_show_music, open)
                IS_OPEN_MUSIC.setValue(open)

                // 直接控制音乐播放状态
                if (open) {
                    // 开启音乐，播放音乐
                    SoundPlayer.playMusicIfEnabled()
                } else {
                    // 关闭音乐，停止播放
                    SoundPlayer.stopSound()
                }
            }
            R.id.sw_show_sound -> {
                SoundPlayer.playCompleteSound()
                // The stored value is read first and its inverse written, the same flip as for
                // music but with no playback change.
                val open = IS_OPEN_SOUND.getValue<Boolean>()
                setSwitchChecked(R.id.sw_show_sound, !open)
                IS_OPEN_SOUND.setValue(!open)
            }
            R.id.sw_show_vir -> {
                SoundPlayer.playCompleteSound()
                // The vibration runs before the stored flag flips.
                VibrationHelper.vibrate(mContext)
                val open = IS_OPEN_VIBRATE.getValue<Boolean>()
                setSwitchChecked(R.id.sw_show_vir, !open)
                IS_OPEN_VIBRATE.setValue(!open)
            }
        }
    }

    /**
     * Starts this screen from any Context; no extras are passed.
     */
    companion object Launcher {
        fun start(context: Context) {
            val intent = Intent(context, SettingActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Declared inner, yet it reads nothing from the activity.
     */
    inner class FirstItemOffsetDecoration(
        private val offset: Int
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Layout position 0 gets the left offset; every other item keeps the default zero
            // offsets.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = offset
            }
        }
    }
}
