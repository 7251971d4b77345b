/*
 * Declares a callback contract that an implementer must fill in full: two handlers take an index
 * with a boolean flag, two receive a matcher or a view, and seven take no arguments.
 */
package com.ixtafen.zaldelia.dot.art.callback

import com.ixtafen.zaldelia.dot.art.home.MainView
import com.ixtafen.zaldelia.dot.art.home.StringTripleMatcher

interface PuzzleActionListener {
    fun onExtendsChanged(index: Int, isTrue: Boolean)

    fun onSuper(visitor: StringTripleMatcher)

    fun onCaseChanged(index: Int, isTrue: Boolean)

    fun onPackage(systemVisitor: MainView)

    fun onContinue()

    fun onStatic()

    fun onNative()

    fun onSwitch()

    fun onGoto()

    fun onDefault()

 fun onPublic()
}
