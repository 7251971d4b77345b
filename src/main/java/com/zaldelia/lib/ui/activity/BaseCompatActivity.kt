package com.zaldelia.lib.ui.activity

import android.os.Bundle

/**
 * Activity whose content view is set from [getLayoutId]
 */
abstract class BaseCompatActivity : BaseActivity(){
    /**
     * The layout is set only after the base initParams has run, and the id must name a layout
     * resource.
     */
    override fun initParams(bundle: Bundle?) {
        super.initParams(bundle)
        setContentView(getLayoutId())
    }

    abstract fun getLayoutId(): Int
}
