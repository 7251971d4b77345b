/*
 * Settings screen fragment: a horizontal list of music tracks, three switches for music, sound
 * effects and vibration, and rows that open share, comment and feedback dialogs or the about,
 * privacy and service pages. Switch states and the chosen track are read from and written to
 * SPConfig values, and SoundHelper starts or stops music to match. Setup runs in stages: initViews
 * finds the RecyclerView, initListeners builds the list and adapter, and initData fills the list.
 * So initListeners must run after initViews, and initData after initListeners. Until initListeners
 * finishes, viewCreated2 keeps the refresh helpers from touching the views.
 */
package com.ixtafen.zaldelia.dot.art.ui.fragment

import android.content.Context
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.ixtafen.zaldelia.dot.art.data.MusicRepository
import com.ixtafen.zaldelia.dot.art.helper.MusicSetView
import com.ixtafen.zaldelia.dot.art.helper.SettingsHelper
import com.ixtafen.zaldelia.dot.art.model.MusicRes
import com.ixtafen.zaldelia.dot.art.ui.activity.AboutActivity
import com.ixtafen.zaldelia.dot.art.ui.activity.PolicyActivity
import com.ixtafen.zaldelia.dot.art.util.SoundHelper
import com.ixtafen.zaldelia.dot.art.util.VibrateHelper
import com.ixtafen.zaldelia.dot.art.view.adapter.MusicAdapter
import com.ixtafen.zaldelia.dot.art.view.contract.MainView
import com.ixtafen.zaldelia.dot.art.view.dialog.CommentsDialog
import com.ixtafen.zaldelia.dot.art.view.dialog.FeedbackDialog
import com.ixtafen.zaldelia.dot.art.view.dialog.ShareDialog
import com.zaldelia.lib.ui.fragment.BaseV4CompatFragment
import com.zaldelia.utils.ConnectivityUtils
import com.zaldelia.utils.DensityUtils
import com.zaldelia.utils.ViewUtils
import com.zaldelia.utils.network.NetworkChecker

/**
 * Host activity clicks arrive through onViewClicked once their ids are registered in onViewsReady.
 */
class SetFragment : BaseV4CompatFragment(), MusicSetView {

    /**
     * Set to true only at the end of initListeners; before that, mAdapterMusic and mRlMusic are
     * not yet assigned, so reading them would throw.
     */
    private var viewCreated2 = false
    private lateinit var mRlMusic: RecyclerView
    private lateinit var mListMusic:MutableList<MusicRes>
    private lateinit var mAdapterMusic:MusicAdapter
    private lateinit var mMainIView:MainView

    companion object

    // Adds a left margin before the first item of the list
    inner class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

        /**
         * Only the view at layout position 0 gets a left inset; for example, with 16dp converted
         * to pixels, only the first track is shifted right and the other items keep zero offsets.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            if(parent.getChildLayoutPosition(view) == 0)
                outRect.left = space
        }
    }

    override fun onViewsReady() {
        super.onViewsReady()
        SettingsHelper.setup(this)

        ViewUtils.scaleOnPress(findViewById(R.id.iv_close), 0.95f)
        // Only views listed here send clicks to onViewClicked, so a new setting row needs its id
        // added.
        this.bindClickIds(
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

    override fun initListeners() {
        super.initListeners()
        mView.findViewById<View>(R.id.rl_root).setBackgroundColor(ContextCompat.getColor(mContext,R.color.color_99170E39))
        mListMusic = ArrayList()
        // The list starts empty and is shared with the adapter; initData fills it later, and the
        // adapter sees the added items after notifyDataSetChanged.
        mAdapterMusic = MusicAdapter(mContext, mListMusic, object : MusicAdapter.OnMusicSelectListener{
            override fun onSelectMusic(position: Int) {
                SPConfig.GET_MUSIC_SELECT.value = position
                // Picking a track also turns music on.
                mAdapterMusic.selectItem(mRlMusic, position, true)
                setSwitchChecked(R.id.sw_show_music, true)
                // Music is started only when the stored flag was off, so selecting a track while
                // music is already on saves the index but does not call playMusic again.
                if (!SPConfig.IS_OPEN_MUSIC.value) {
                    SPConfig.IS_OPEN_MUSIC.value = true
                    SoundHelper.playMusic()
                }
            }

        })

        mRlMusic.addItemDecoration(SpaceItemDecoration(DensityUtils.dp2px(16f).toInt()))
        mRlMusic.layoutManager = LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false)
        mRlMusic.adapter = mAdapterMusic

        // The rl_vir row is shown only when a network connection exists at setup time; it is not
        // updated again afterwards.
        if(NetworkChecker.isConnected(mContext))
            findViewById(R.id.rl_vir).visibility = View.VISIBLE
        else
            findViewById(R.id.rl_vir).visibility = View.GONE
        // The flag is set before updateSwitches because that method does nothing while it is
        // false.
        viewCreated2 = true
        updateSwitches()
    }

    private fun updateSwitches(){
        if (viewCreated2){
            setSwitchChecked(R.id.sw_show_music, SPConfig.IS_OPEN_MUSIC.value)
            setSwitchChecked(R.id.sw_show_sound, SPConfig.IS_OPEN_SOUND.value)
            setSwitchChecked(R.id.sw_show_vir, SPConfig.IS_OPEN_VIBRATE.value)
        }
    }

    private fun refreshMusicSelect(){
        if (viewCreated2){
            val position = SPConfig.GET_MUSIC_SELECT.value
            mAdapterMusic.selectItem(mRlMusic, position, true)
        }
    }

    /**
     * onAttach can run before the views exist, and refreshMusicSelect then returns without effect.
     * mMainIView stays unassigned if the context is not a MainView, and a later iv_close click
     * would then throw.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if(context is MainView){
            mMainIView = context
            refreshMusicSelect()
        }
    }

    override fun initData() {
        super.initData()
        refreshMusicSelect()
        // MusicRepository.allMusic is appended on every call, so calling initData twice would list
        // each track twice.
        mListMusic.addAll(MusicRepository.allMusic)
        mAdapterMusic.notifyDataSetChanged()
    }

    override fun initViews() {
        super.initViews()
        mRlMusic = findViewById(R.id.rv_music) as RecyclerView
    }

    /**
     * Rows are rebound only when the connection is lost; the connected argument is not read, and
     * ConnectivityUtils is checked instead.
     */
    override fun onNetworkChanged(connected: Boolean): Boolean {
        if(!ConnectivityUtils.isConnected(mContext)){
            mAdapterMusic.notifyDataSetChanged()
        }
        return false
    }

    override fun onViewClicked(view: View?) {
        super.onViewClicked(view)
        when (view?.id) {
            R.id.iv_close -> {
                mMainIView.backToMain()
            }
            R.id.rl_shared -> {
                //分享
                ShareDialog(mContext).show()
            }
            R.id.rl_comments_us -> {
                //评论
                CommentsDialog(mContext).show()
            }
            R.id.rl_fb -> {
                //反馈
                FeedbackDialog(mContext).show()
            }
            R.id.rl_about->{
                //关于
                AboutActivity.start(mContext)
            }
            R.id.rl_privacy->{
                //隐私
                PolicyActivity.openPrivacy(mContext)
            }
            R.id.rl_service->{
                //协议
                PolicyActivity.openService(mContext)
            }
            R.id.sw_show_music -> {
                //音乐
                SoundHelper.playClick()
                // The new state comes from the stored value, not from the widget. So the switch is
                // set from the stored value on each click, and the stored value is written after.
                val select = !SPConfig.IS_OPEN_MUSIC.value
                setSwitchChecked(R.id.sw_show_music, select)
                SPConfig.IS_OPEN_MUSIC.value = select

                if (select) SoundHelper.playMusic()
                else SoundHelper.stopMusic()
            }
            R.id.sw_show_sound -> {
                //音效
                SoundHelper.playClick()
                val select = !SPConfig.IS_OPEN_SOUND.value
                setSwitchChecked(R.id.sw_show_sound, select)
                SPConfig.IS_OPEN_SOUND.value = select
            }
            R.id.sw_show_vir -> {
                SoundHelper.playClick()
                // The vibration comes before the toggle, so it is requested whatever the new state
                // will be.
                VibrateHelper.vibrate(mContext)
                //震动
                val select = !SPConfig.IS_OPEN_VIBRATE.value
                setSwitchChecked(R.id.sw_show_vir, select)
                SPConfig.IS_OPEN_VIBRATE.value = select
            }
        }
    }

    /**
     * The cast assumes the id refers to a SwitchCompat; any other view type throws
     * ClassCastException.
     */
    private fun setSwitchChecked(id: Int, checked: Boolean) {
        (findViewById(id) as SwitchCompat).isChecked = checked
    }

    override fun getLayoutId(): Int = R.layout.activity_setting
}
