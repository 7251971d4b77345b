/*
 * Holds an integer state per key, persisted in the app_dot_music shared-preferences file.
 */
package com.ixtafen.zaldelia.dot.art.model

import com.ixtafen.zaldelia.dot.art.MainApplication
import com.zaldelia.utils.SharedPrefsUtils

class MusicStateBean(val key: String, val type:Int,state:Int) {
    companion object{
        private const val SP_FILE_NAME = "app_dot_music"
    }

    var state:Int = state
        get() {
            // Always read from prefs under key plus "_state", yielding 0 until the setter has
            // stored a value.
            return SharedPrefsUtils.getValue(MainApplication.getContext(),SP_FILE_NAME,key+"_state",0) as Int
        }
        set(value) {
            field = value
            SharedPrefsUtils.putValue(MainApplication.getContext(),SP_FILE_NAME,key+"_state",value)
        }

}
