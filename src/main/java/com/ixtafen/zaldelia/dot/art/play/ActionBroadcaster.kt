/*
 * Carries three app-local broadcasts (show ad, subscription success, refresh adapter) through
 * LocalBroadcastManager. The static send functions build the intents. Each instance registers one
 * receiver that turns matching intents into calls on its ActionListener. Subscription success
 * instead goes to the SubscribeListener list in the companion object, which all instances share.
 * register must run before any event can arrive, and unregister removes that same receiver.
 */
package com.ixtafen.zaldelia.dot.art.play

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zaldelia.utils.NetworkUtils

class ActionBroadcaster(val mContext: Context, val listener: ActionListener) {

    private val receiver = ActionReceiver()

    companion object {

        // Shared by every instance, so each registered broadcaster that receives a subscription
        // broadcast notifies this whole list.
        private val listeners = mutableListOf<SubscribeListener>()

        private const val ACTION_AD = "action_show_ad"
        private const val ACTION_SUBSCRIBE_SUCCESS = "action_sub_success"
        private const val KEY_SUBSCRIBE_SHOW_ANIMATION = "action_sub_show_animation"

        private const val ACTION_REFRESH_ADAPTER = "action_refresh_adapter"
        private const val KEY_IMAGE_CODE = "key_image_code"
        private const val KEY_PLAY_CODE = "key_play_code"
        private const val KEY_PREVIEW_PATH = "key_preview_path"

        fun addListener(listener: SubscribeListener) {
            listeners.add(listener)
        }

        fun removeListener(listener: SubscribeListener) {
            listeners.remove(listener)
        }

        fun sendShowAd(context: Context) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_AD))
        }

        fun sendSubscribeSuccess(context: Context, showAnimation: Boolean) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_SUBSCRIBE_SUCCESS).apply {
                putExtra(KEY_SUBSCRIBE_SHOW_ANIMATION, showAnimation)
            })
        }

        fun sendRefreshAdapter(context: Context, svgKey: String, playKey: String, previewPath: String) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_REFRESH_ADAPTER).apply {
                putExtra(KEY_IMAGE_CODE, svgKey)
                putExtra(KEY_PLAY_CODE, playKey)
                putExtra(KEY_PREVIEW_PATH, previewPath)
            })
        }

    }

    /**
     * Listens only for the three actions this class sends; unregister removes this same receiver
     * object.
     */
    fun register(context: Context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter().apply {
            addAction(ACTION_SUBSCRIBE_SUCCESS)
            addAction(ACTION_REFRESH_ADAPTER)
            addAction(ACTION_AD)
        })
    }

    fun unregister(context: Context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    /**
     * At most one listener gets the animation: showAnimation is passed on until some listener
     * returns true, then false goes to the rest. With true and listeners A, B, C, where A returns
     * false and B returns true, A and B get true and C gets false. Looping over a copy lets a
     * listener remove itself during its callback.
     */
    private fun notifyListeners(showAnimation: Boolean) {
        var onceShowAnimation = true
        listeners.toList().forEach { listener ->
            if (listener.onSubscribe(onceShowAnimation && showAnimation)) {
                onceShowAnimation = false
            }
        }
    }

    private inner class ActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Drops the intent when NetworkUtils.isContextInvalid reports the constructor's
            // context, so no listener runs for it.
            if (intent == null || NetworkUtils.isContextInvalid(mContext)) {
                return
            }
            if (ACTION_SUBSCRIBE_SUCCESS == intent.action) {
                val showAnimation = intent.getBooleanExtra(KEY_SUBSCRIBE_SHOW_ANIMATION, false)
                notifyListeners(showAnimation)
            } else if (ACTION_REFRESH_ADAPTER == intent.action) {
                // sendRefreshAdapter always sets all three extras; a broadcast missing any of them
                // throws here.
                val imageCode = intent.getStringExtra(KEY_IMAGE_CODE)!!
                val playCode = intent.getStringExtra(KEY_PLAY_CODE)!!
                val previewPath = intent.getStringExtra(KEY_PREVIEW_PATH)!!
                listener.onRefreshAdapter(imageCode, playCode, previewPath)
            } else if (ACTION_AD == intent.action) {
                listener.onShowAd()
            }
        }
    }

}
