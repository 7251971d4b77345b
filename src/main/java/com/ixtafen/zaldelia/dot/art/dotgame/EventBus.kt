/*
 * Delivers app events through LocalBroadcastManager. The companion's send methods broadcast
 * intents, and a registered EventBus receives them and routes each one by its action. Refresh and
 * show-ad events go to the MainView given to that instance. Sub-success events go to a listener
 * list kept in the companion, which every instance shares. Delivery starts after register, and
 * unregister should be called with a context that resolves to the same LocalBroadcastManager.
 */
package com.ixtafen.zaldelia.dot.art.dotgame

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zaldelia.utils.ActivityUtils

class EventBus(val context: Context, val listener: MainView) {

    private val receiver: EventReceiver = EventReceiver()

    companion object MainPresenterCompanion {
        // Shared across all EventBus instances, so each registered instance that receives a
        // sub-success event walks this same list.
        private val listeners = mutableListOf<ActivityEventListener>()

        fun addListener(listener: ActivityEventListener) {
            listeners.add(listener)
        }

        fun removeListener(listener: ActivityEventListener) {
            listeners.remove(listener)
        }

        fun sendSubSuccess(context: Context, showAnimation: Boolean) {
            val intent = Intent("action_sub_success")
            intent.putExtra("action_sub_show_animation", showAnimation)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        fun sendShowAd(context: Context) {
            val intent = Intent("action_show_ad")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        fun sendRefreshAdapter(context: Context, svgKey: String, playKey: String, previewPath: String) {
            val intent = Intent("action_refresh_adapter")
            intent.putExtra("key_image_code", svgKey);
            intent.putExtra("key_play_code", playKey);
            intent.putExtra("key_preview_path", previewPath);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    fun register(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_sub_success")
        intentFilter.addAction("action_refresh_adapter")
        intentFilter.addAction("action_show_ad")
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter)
    }

    fun unregister(context: Context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    // Only listeners called before one of them returns true get the animation flag.
    private fun notifySubSuccess(showAnimation: Boolean) {
        var consumed = false
        // Iterates a snapshot, so a listener may add or remove listeners during its callback.
        // Example: with showAnimation true, if A returns false and B returns true, then A and B
        // receive true and C receives false.
        listeners.toList().forEach {
            val result = it.onSubSuccess(!consumed && showAnimation)
            consumed = consumed || result
        }
    }

    private inner class EventReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            // Checks the context given to the constructor, not the one passed in, and drops the
            // event when ActivityUtils reports that context destroyed.
            if (intent == null || ActivityUtils.isDestroyed(this@EventBus.context)) {
                return
            }
            if ("action_sub_success" == intent.action) {
                // A broadcast without this extra reads as false.
                val showAnimation = intent.getBooleanExtra("action_sub_show_animation", false)
                notifySubSuccess(showAnimation)
            } else if ("action_refresh_adapter" == intent.action) {
                listener.onRefreshAdapter(
                    intent.getStringExtra("key_image_code"),
                    intent.getStringExtra("key_play_code"),
                    intent.getStringExtra("key_preview_path"))
            } else if ("action_show_ad" == intent.action) {
                this@EventBus.listener.onShowAd()
            }
        }
    }
}
