/*
 * Subclasses supply a layout id for inflateView to inflate, and the cache map is emptied through
 * tryLazyLoad when the view is destroyed.
 */
package com.zaldelia.lib.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.HashMap

abstract class BaseV4CompatFragment: BaseV4Fragment() {

    private var cache: HashMap<Any?, Any?>? = null

    abstract fun getLayoutId(): Int

    override fun inflateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // False keeps the view unattached to container; a null inflater throws here.
        return inflater!!.inflate(getLayoutId(), container, false)
    }

    open fun tryLazyLoad(){
        if (cache != null) {
            cache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the superclass teardown, so every view destruction empties the cache.
        tryLazyLoad()
    }

}
