/*
 * Inflates the fragment view from getLayoutId() without attaching it to group; a null inflater
 * throws because of the !! assertion.
 */
package com.zaldelia.lib.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Fragment whose view is inflated from [getLayoutId]
 */
abstract class LayoutFragment : BaseFragment(){
    override fun createView(inflater: LayoutInflater?, group: ViewGroup?, bundle: Bundle?): View {
        return inflater!!.inflate(getLayoutId(), group, false)
    }

    abstract fun getLayoutId(): Int
}
