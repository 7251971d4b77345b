/*
 * Shows the generated policy HTML in a WebView configured from XML attributes. Only the
 * constructors that receive an AttributeSet read colours, content type and account settings, build
 * the page through EwPolicySDK's builder and load it 200 ms later; the context-only constructor
 * loads nothing.
 */
package com.ixtafen.policy

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class EwPolicyWebView : WebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initAttributes(context, attrs, defStyle)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        if (attrs == null) {
            return
        }

        val a = context.obtainStyledAttributes(attrs, R.styleable.EwPolicyWebView, defStyle, 0)

        val foreColor = a.getColor(R.styleable.EwPolicyWebView_foreColor, 0x3D3D3D)
        val bgColor = a.getColor(R.styleable.EwPolicyWebView_bgColor, 0xFFFFFF)
        // Any content type other than 1 is passed on as 2.
        val contentType = a.getInt(R.styleable.EwPolicyWebView_ewContentType, 1)

        // The default 0 matches no preset account, which leaves policyAccount null.
        val policyAccountNo = a.getInt(R.styleable.EwPolicyWebView_policyAccount, 0)
        var policyAccount: EwPolicySDK.PolicyAccount? = null
        for (account in EwPolicySDK.PolicyAccount.values()) {
            if (policyAccountNo == account.No_) {
                policyAccount = account
                break
            }
        }
        val customPolicyAccount =
            a.getString(R.styleable.EwPolicyWebView_customPolicyAccount)
        // Without an explicit isCNAccount, the account counts as CN only when
        // customPolicyBriefAccount is absent.
        val isCNAccount = if (a.hasValue(R.styleable.EwPolicyWebView_isCNAccount)) {
            a.getBoolean(R.styleable.EwPolicyWebView_isCNAccount, false)
        } else {
            !a.hasValue(R.styleable.EwPolicyWebView_customPolicyBriefAccount)
        }
        val customEmail = a.getString(R.styleable.EwPolicyWebView_customEmail)

        val builder = EwPolicySDK.newPolicyBuilder(context)
            .setForeColor(foreColor)
            .setBgColor(bgColor)
            .setContentType(if (contentType != 1) 2 else 1)
        // A preset account takes priority. A custom account needs both a non-empty name and a
        // non-empty email; otherwise no account is set on the builder.
        if (policyAccount != null) {
            builder.setAccount(policyAccount)
        } else if (customPolicyAccount != null && customPolicyAccount.isNotEmpty() && customEmail != null && customEmail.isNotEmpty()) {
            builder.setCustomAccount(customPolicyAccount, customEmail, isCNAccount)
        }

        // The delayed load captures the builder, so the HTML is built when the post runs; recycle
        // below only releases the attribute array, whose values are already read.
        postDelayed({ loadDataWithBaseURL(null, builder.build(), "text/html", "UTF-8", null) }, 200)

        a.recycle()
    }

}
