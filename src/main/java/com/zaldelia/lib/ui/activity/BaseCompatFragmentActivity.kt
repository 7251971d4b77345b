/*
 * Sets the content view from getLayoutId() after BaseFragmentActivity's initParams, the
 * fragment-host counterpart of BaseCompatActivity.
 */
package com.zaldelia.lib.ui.activity

import android.os.Bundle

/**
 * Activity with fragment
 */
abstract class BaseCompatFragmentActivity : BaseFragmentActivity(){
    override fun initParams(bundle: Bundle?) {
        super.initParams(bundle)
        setContentView(getLayoutId())
    }

    abstract fun getLayoutId(): Int
}
