/*
 * Shows the about screen and routes taps on its close, feedback, social-icon and license views.
 * initViews gives five views a 0.95 press-scale effect and registers six ids with
 * addClickListeners, and taps on those ids arrive in onClick. getLayoutId styles the status bar
 * before returning the layout, and initStatusBar passes the top bar to applyStatusBarMargin.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.dialog.FeedbackDialog
import com.ixtafen.zaldelia.dot.art.ui.activity.base.BaseDefaultActivity
import com.zaldelia.utils.UrlOpener
import com.zaldelia.utils.ScaleTouchHelper
import com.zaldelia.utils.SystemUiHelper

class AboutActivity : BaseDefaultActivity() {

    override fun initViews() {
        super.initViews()
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.iv_close), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.tv_feedback), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.iv_fb), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.iv_ins), 0.95f)
        ScaleTouchHelper.setScaleOnTouch(findViewById(R.id.iv_youtube), 0.95f)
        // tv_all_right gets a click listener but no scale effect; an id added here without a
        // branch in onClick is only handled by super.onClick.
        addClickListeners(R.id.tv_all_right, R.id.tv_feedback, R.id.iv_close, R.id.iv_fb, R.id.iv_ins, R.id.iv_youtube)
    }

    override fun initStatusBar() {
        super.initStatusBar()
        SystemUiHelper.applyStatusBarMargin(findViewById(R.id.rl_top))
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // A null view gives a null id, which matches no branch, so such a tap does nothing here.
        when (v?.id) {
            R.id.iv_close -> finish()
            R.id.tv_feedback -> {
                FeedbackDialog(mContext).show()
            }
            R.id.iv_fb -> {
                // no action
            }
            R.id.iv_ins -> {
                // no action
            }
            R.id.iv_youtube -> {
                UrlOpener.openInYouTube(mContext, "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/featured")
            }
            R.id.tv_all_right -> {
                UrlOpener.openInBrowser(mContext, "https://icons8.com/license")
            }
        }
    }

    override fun getLayoutId(): Int {
        // Because this call sits in getLayoutId, the status-bar style is applied each time the
        // getter runs.
        SystemUiHelper.setStatusBarStyle(window, 0, false)
        return R.layout.activity_about
    }

    companion object {
        /**
         * Opens the screen with no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        }
    }
}
