/*
 * Callback contract through which dot-art UI events (start, stop, pause, finish, per-dot changes
 * and toggles, style and shape choices, clearing, undo and done) reach whoever implements it.
 */
package com.ixtafen.zaldelia.dot.art.ui.listener

import com.ixtafen.zaldelia.dot.art.ui.main.MainView
import com.ixtafen.zaldelia.dot.art.ui.main.ResultCallback

interface DotListener {
    fun onStart()
    fun onStop()
    fun onFinish()
    fun onPause()
    fun onDotChanged(index: Int, completed: Boolean)
    fun onStyleSelected(callback: ResultCallback?)
    fun onShapeSelected(mainView: MainView?)
    fun onClear()
    fun onDotToggled(index: Int, show: Boolean)
    fun onUndo()
    fun onDone()
}
