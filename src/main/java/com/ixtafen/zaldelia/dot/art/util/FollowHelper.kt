/*
 * Picks which reward dialog to show for three prompts. Once the stored video-watch counter exceeds
 * 2 and InterstitialConfig supplies an account with a type and id, a FollowDialog for that
 * platform is shown. Otherwise the matching VideoPropDialog stage is shown. getFollowAccount gates
 * the choice, and getPlatformCode turns the account type into the code the dialog receives.
 */
package com.ixtafen.zaldelia.dot.art.util

import android.content.Context
import android.text.TextUtils
import com.ixtafen.zaldelia.dot.art.config2.SPConfig
import com.ixtafen.zaldelia.dot.art.ui.dialog.FollowDialog
import com.ixtafen.zaldelia.dot.art.ui.dialog.PropListener
import com.ixtafen.zaldelia.dot.art.ui.dialog.VideoPropDialog
import com.zaldelia.lib.ixtafen.interstitial.InterstitialConfig

object FollowHelper {

  fun showFollowDialog(context: Context, listener: PropListener) {
    //有待处理关注，优先奖励关注,否则行为奖励
    val item: InterstitialConfig.Item?  = getFollowAccount()
    if (item != null) {
      // Only this prompt resets the counter as soon as an account is offered; the other two rely
      // on the success callback inside getFollowAccount.
      SPConfig.GET_WATCH_VIDEO_TO_FOLLOW.setValue(0)
      // The !! are backed by getFollowAccount, which drops items whose type or id is null or
      // empty.
      FollowDialog(context, listener).showFindReward(getPlatformCode(item.getType()!!), item.getAdId()!!)
    }else VideoPropDialog(context, listener).showFindStage()
  }

  fun showUnfollowDialog(context: Context, listener: PropListener) {
    val item: InterstitialConfig.Item? = getFollowAccount()
    if (item != null) FollowDialog(context, listener).showConnectReward(getPlatformCode(item.getType()!!), item.getAdId()!!)
    else VideoPropDialog(context, listener).showConnectStage()
  }

  fun showVideoDialog(context: Context, listener: PropListener) {
    val item: InterstitialConfig.Item? = getFollowAccount()
    if (item != null) FollowDialog(context, listener).showConnectAllReward(getPlatformCode(item.getType()!!), item.getAdId()!!)
    else VideoPropDialog(context, listener).showMergeStage()
  }

  private fun getFollowAccount(): InterstitialConfig.Item? {
    //观看视频次数大于2时,获取待处理的关注账号
    return if((SPConfig.GET_WATCH_VIDEO_TO_FOLLOW.getValue() as Int) > 2){
      // The callback clears the counter when InterstitialConfig reports success.
      InterstitialConfig.getProbability { suc -> if (suc) SPConfig.GET_WATCH_VIDEO_TO_FOLLOW.setValue(0) }.let { p ->
        if (p == null || TextUtils.isEmpty(p.getType()) || TextUtils.isEmpty(p.getAdId())) null else p
      }
    } else null
  }

  private fun getPlatformCode(type: String): String {
    // Case-insensitive mapping: facebook gives 1001, youtube gives 1003 and any other type gives
    // 1002.
    return when (type.toLowerCase()) {
      "facebook" -> "1001"
      "youtube" -> "1003"
      else -> "1002"
    }
  }
}
