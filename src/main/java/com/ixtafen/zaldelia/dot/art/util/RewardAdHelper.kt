/*
 * Chooses between a follow dialog and a rewarded-video dialog for three prop flows. Each public
 * method asks getFollowConfig for an AdConfig item. A non-null item opens FollowDialog with a
 * platform code derived from its adId and its label. Otherwise VideoPropDialog shows the tip that
 * matches the flow.
 */
package com.ixtafen.zaldelia.dot.art.util

import android.content.Context
import android.text.TextUtils
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.ixtafen.zaldelia.dot.art.dialog.FollowDialog
import com.ixtafen.zaldelia.dot.art.dialog.PropActionListener
import com.ixtafen.zaldelia.dot.art.dialog.VideoPropDialog
import com.zaldelia.lib.ixtafen.model.AdConfig
import java.util.Locale

object RewardAdHelper {

    /**
     * Matching ignores case, and any other value, including an empty one, maps to 1002.
     */
    private fun getPlatformCode(platform: String): String {
        val p = platform.lowercase(Locale.getDefault())
        return when {
            p == "facebook" -> "1001"
            p == "youtube" -> "1003"
            else -> "1002"
        }
    }

    private fun getFollowConfig(): AdConfig.AdItem? {
        val count: Int = SPConfig.GET_WATCH_VIDEO_TO_FOLLOW.getValue()
        // The watch-video counter must exceed 2, so counts of 0, 1 and 2 always fall back to the
        // video dialog.
        if (count <= 2) {
            return null
        }
        // The selectItem callback resets the counter to 0 when it receives true. The item is then
        // dropped if adId or label is null or empty, which is why callers can apply !! to both.
        return AdConfig.selectItem {
            if (it) SPConfig.GET_WATCH_VIDEO_TO_FOLLOW.setValue(0)
        }
            ?.takeIf { !TextUtils.isEmpty(it.adId) && !TextUtils.isEmpty(it.label) }
    }

    fun showFacebookOrFallback(context: Context, listener: PropActionListener) {
        val item = getFollowConfig()
        if (item != null) {
            FollowDialog(context, listener).showAllProps(
                getPlatformCode(item.adId!!),
                item.label!!
            )
        } else {
            VideoPropDialog(context, listener).showMergeTip()
        }
    }

    fun showYoutubeOrFallback(context: Context, listener: PropActionListener) {
        val item = getFollowConfig()
        if (item != null) {
            FollowDialog(context, listener).showConnectProp(
                getPlatformCode(item.adId!!),
                item.label!!
            )
        } else {
            VideoPropDialog(context, listener).showVideoConnectTip()
        }
    }

    fun showFollowAd(context: Context, listener: PropActionListener) {
        val item = getFollowConfig()
        if (item != null) {
            // Only this flow also resets the counter itself before the dialog is shown.
            SPConfig.GET_WATCH_VIDEO_TO_FOLLOW.setValue(0)
            FollowDialog(context, listener).showFindProp(
                getPlatformCode(item.adId!!),
                item.label!!
            )
        } else {
            VideoPropDialog(context, listener).showVideoPropTip()
        }
    }
}
