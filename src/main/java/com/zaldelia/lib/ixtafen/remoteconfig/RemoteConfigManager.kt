/*
 * Wraps Firebase Remote Config as a StringTransform that maps a key to its string value. init must
 * run before anything else. It sets up the client with a one-hour minimum fetch interval and
 * starts a fetch. Each failed fetch schedules another attempt 10 seconds later on the main looper,
 * so retries continue until one succeeds.
 */
package com.zaldelia.lib.ixtafen.remoteconfig

import android.os.Handler
import android.os.Looper
import com.ixtafen.nativead.StringTransform
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

/**
 * A remoteConfig manager to use firebase remote config
 */
class RemoteConfigManager : StringTransform {
    private var remoteConfig: FirebaseRemoteConfig? = null
    private var initialized = false
    private val handler = Handler(Looper.getMainLooper())

    private fun onFetchComplete(task: Task<Boolean>) {

        if(!task.isSuccessful){
            // if fetch config fail wait a moment again
            handler.postDelayed({ retryFetch() }, 10000)
        }
    }
    private fun retryFetch(){
        fetchConfig()
    }
    private fun fetchConfig() {

        remoteConfig!!.fetchAndActivate().addOnCompleteListener { task ->

            onFetchComplete(task)
        }
    }

    override fun transform(s: String?): String {
        // Null keys and calls made before init yield an empty string. After init, reads may return
        // the values that were active before the fetch finishes.
        return if (s != null && initialized) {
            remoteConfig!!.getString(s)
        } else ""
    }

    /**
     * init the firebase config
     * fetch config and activate it
     *
     */
    fun init() {
        remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 3600
        }


        remoteConfig!!.setConfigSettingsAsync(configSettings)
        fetchConfig()
        initialized = true
    }

}
