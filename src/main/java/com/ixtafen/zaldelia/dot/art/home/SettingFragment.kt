/*
 * Builds the settings screen, which has switches for music, sound effects and vibration, a
 * horizontal list of music tracks, and entry points to the share, rate, feedback, about and policy
 * screens. Each switch toggles its stored SPConfig flag and redraws the switch from that flag. The
 * initialized flag blocks the switch sync and the track highlight until initData has built the
 * adapter and list. Choosing a track either plays it and saves it as the current choice, or opens
 * the subscription screen. The fragment also registers with ActionBroadcaster so subscription
 * events reach onSubscribe.
 */
package com.ixtafen.zaldelia.dot.art.home

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.ixtafen.zaldelia.dot.art.adapter.BaseMusicAdapter
import com.ixtafen.zaldelia.dot.art.adapter.MusicAdapter
import com.ixtafen.zaldelia.dot.art.callback.PuzzleActionListener
import com.ixtafen.zaldelia.dot.art.dialog.FeedbackDialog
import com.ixtafen.zaldelia.dot.art.dialog.RateDialog
import com.ixtafen.zaldelia.dot.art.dialog.ShareAppDialog
import com.ixtafen.zaldelia.dot.art.model.MusicRes
import com.ixtafen.zaldelia.dot.art.play.ActionBroadcaster
import com.ixtafen.zaldelia.dot.art.play.SubscribeListener
import com.ixtafen.zaldelia.dot.art.resource.ArtResourceProvider
import com.ixtafen.zaldelia.dot.art.ui.activity.AboutActivity
import com.ixtafen.zaldelia.dot.art.ui.activity.PolicyActivity
import com.ixtafen.zaldelia.dot.art.ui.activity.SubActivity
import com.ixtafen.zaldelia.dot.art.util.SoundPlayer
import com.ixtafen.zaldelia.dot.art.util.VibrationHelper
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.lib.ui.fragment.LayoutFragment
import com.zaldelia.utils.NetworkUtils
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.SystemUiHelper
import com.zaldelia.utils.vibrate.VibratorHelper

class SettingFragment : LayoutFragment(), SubscribeListener {
    /**
     * Becomes true only at the end of initData; until then syncSwitchStates and selectCurrentMusic
     * return without touching views or the adapter.
     */
    private var initialized = false
    /**
     * Assigned only when the host context implements PuzzleActionListener; the close button calls
     * onSwitch on it.
     */
    private lateinit var mMainIView: PuzzleActionListener

    private lateinit var mRlMusic: RecyclerView
    private lateinit var mListMusic: MutableList<MusicRes>
    private lateinit var mAdapterMusic: MusicAdapter

    private fun setSwitchChecked(id: Int, checked: Boolean) {
        // The id must point to a SwitchCompat, or this cast throws; setting isChecked here changes
        // only the view, never the stored flag.
        val switch = findViewById(id) as SwitchCompat
        switch.isChecked = checked
    }

    private fun syncSwitchStates() {
        if (!initialized) return

        setSwitchChecked(R.id.sw_show_music, SPConfig.IS_OPEN_MUSIC.getValue<Boolean>())
        setSwitchChecked(R.id.sw_show_sound, SPConfig.IS_OPEN_SOUND.getValue<Boolean>())
        setSwitchChecked(R.id.sw_show_vir, SPConfig.IS_OPEN_VIBRATE.getValue<Boolean>())
    }

    private fun selectCurrentMusic() {
        if (!initialized) return

        // 选择当前音乐
        val select: Int = SPConfig.GET_MUSIC_SELECT.getValue()
        // The stored index is highlighted as-is, so it must still be a valid position in the music
        // list.
        mAdapterMusic.updateSelection(mRlMusic, select, true)
    }

    override fun onSubscribe(isSubscribed: Boolean): Boolean {
        // Rows are redrawn only while this screen is alive (not finishing or destroyed); the
        // result is always false.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            // This redraw happens only when NetworkUtils reports no network; otherwise the method
            // just returns false.
            mAdapterMusic.notifyDataSetChanged()
        }

        return false
    }

    override fun onViewClick(v: View?) {
        super.onViewClick(v)

        when (v?.id) {
            R.id.iv_close -> mMainIView.onSwitch()
            R.id.rl_root -> {
                // 界面点击不穿透
            }
            R.id.sw_show_music -> {
                SoundPlayer.playCompleteSound()
                // The new state is the stored flag inverted, not the switch's own state, so the
                // view and preference cannot drift apart; for example, stored true gives false,
                // unchecks the switch, saves false and stops playback.
                val isOpenMusic = !SPConfig.IS_OPEN_MUSIC.getValue<Boolean>()
                setSwitchChecked(R.id.sw_show_music, isOpenMusic)
                SPConfig.IS_OPEN_MUSIC.setValue(isOpenMusic)

                if (isOpenMusic) {
                    SoundPlayer.playMusicIfEnabled()
                } else {
                    SoundPlayer.stopSound()
                }
            }
            R.id.sw_show_sound -> {
                SoundPlayer.playCompleteSound()
                val isOpenSound = !SPConfig.IS_OPEN_SOUND.getValue<Boolean>()
                setSwitchChecked(R.id.sw_show_sound, isOpenSound)
                SPConfig.IS_OPEN_SOUND.setValue(isOpenSound)
            }
            R.id.sw_show_vir -> {
                SoundPlayer.playCompleteSound()
                // Vibrates before the flag is read, so the feedback also fires when vibration is
                // being turned off.
                VibrationHelper.vibrate(mContext)
                val isOpenSound = !SPConfig.IS_OPEN_VIBRATE.getValue<Boolean>()
                setSwitchChecked(R.id.sw_show_vir, isOpenSound)
                SPConfig.IS_OPEN_VIBRATE.setValue(isOpenSound)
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
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initViews() {
        super.initViews()

        mRlMusic = findViewById(R.id.rv_music) as RecyclerView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is PuzzleActionListener) {
            this.mMainIView = context
            selectCurrentMusic()
        }
    }

    override fun initListeners() {
        super.initListeners()

        selectCurrentMusic()

        // mListMusic and mAdapterMusic are lateinit and set in initData, so this must run after
        // initData or it throws.
        mListMusic.addAll(ArtResourceProvider.getMusicList())
        mAdapterMusic.notifyDataSetChanged()
    }

    override fun initExtra() {
        super.initExtra()

        ActionBroadcaster.addListener(this)
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.iv_close), 0.95f)

        bindClicks(
            R.id.rl_root, R.id.iv_close,
            R.id.rl_shared, R.id.rl_comments_us, R.id.rl_fb, R.id.rl_about, R.id.rl_privacy, R.id.rl_service,
            R.id.sw_show_music, R.id.sw_show_sound, R.id.sw_show_vir
        )
    }

    override fun initData() {
        super.initData()

        val rlTop = findViewById(R.id.rl_top)
        SystemUiHelper.applyStatusBarMargin(rlTop)
        mRootView.findViewById<View>(R.id.rl_root).setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_99170E39))

        // 音乐
        mListMusic = ArrayList()
        mAdapterMusic = MusicAdapter(mContext, mListMusic, object : BaseMusicAdapter.OnItemClickListener {
            override fun onItemClick(current: Int, old: Int, selected: Any?) {
                if (selected is MusicRes) {
                    val isSubscribe = IxtaFenConfig.IS_SUBSCRIBE.getValue<Boolean>()
                    val res = selected
                    // 点击使用
                    if (res.bean.type == 0 || isSubscribe || res.bean.state == 1) {
                        // The old row is cleared before the new one is marked, so only one row
                        // shows as selected.
                        mAdapterMusic.updateSelection(mRlMusic, old, false)
                        mAdapterMusic.updateSelection(mRlMusic, current, true)

                        // Picking a track while music is off turns music on and checks the switch
                        // to match, since playback starts right after.
                        if (!SPConfig.IS_OPEN_MUSIC.getValue<Boolean>()) {
                            SPConfig.IS_OPEN_MUSIC.setValue(true)
                            setSwitchChecked(R.id.sw_show_music, SPConfig.IS_OPEN_MUSIC.getValue<Boolean>())
                        }
                        SoundPlayer.playSound(res.assetPath, true)

                        // 切换音乐, 则保存一遍
                        SPConfig.GET_MUSIC_PATH.setValue(res.assetPath)
                        SPConfig.GET_MUSIC_SELECT.setValue(current)
                    } else {
                        // 去订阅
                        SubActivity.start(mContext)
                    }
                }
            }
        })
        // 16dp is converted to pixels once; the decoration adds it only to the left of the first
        // item.
        mRlMusic.addItemDecoration(SpaceItemDecoration(ScreenUtils.dpToPx(16f).toInt()))
        val layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mRlMusic.layoutManager = layoutManager
        mRlMusic.adapter = mAdapterMusic

        // 震动
        val rlVir = findViewById(R.id.rl_vir)
        // The vibration row is hidden on devices without a vibrator.
        rlVir.visibility = if (VibratorHelper.hasVibrator2(mContext)) View.VISIBLE else View.GONE

        // The flag is set before syncSwitchStates, because that method does nothing while it is
        // false.
        initialized = true

        syncSwitchStates()
    }

    companion object {}

    inner class SpaceItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Only the item at layout position 0 gets a left inset; every other item keeps the
            // offsets set by super.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = spacing
            }
        }
    }
}
