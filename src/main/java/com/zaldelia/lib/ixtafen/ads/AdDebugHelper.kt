/*
 * Puts plain buttons into a given ViewGroup, one of which opens the AppLovin mediation debugger
 * when tapped.
 */
package com.zaldelia.lib.ixtafen.ads

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.applovin.sdk.AppLovinSdk

/**
 * 广告Debugger入口的小工具，上架商店应该去掉小按钮
 */
object AdDebugHelper {
    fun addDebugButton(viewGroup: ViewGroup) {
        addButton("ad", viewGroup
        ) {
            AppLovinSdk.getInstance(viewGroup.context).showMediationDebugger()
        }
    }

    /**
     * Appends the button after the existing children, full width (-1) and content height (-2);
     * onClick runs on each tap.
     */
    fun addButton(tip: String, viewGroup: ViewGroup, onClick: () -> Unit) {
        val button = Button(viewGroup.context)
        button.text = tip
        button.setTextColor(Color.BLACK)
        button.setOnClickListener(View.OnClickListener { onClick() })
        viewGroup.addView(button, ViewGroup.LayoutParams(-1, -2))
    }
}
