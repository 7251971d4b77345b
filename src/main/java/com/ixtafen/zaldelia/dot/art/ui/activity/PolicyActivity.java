/*
 * Shows a title bar and a web view that loads one of two bundled asset pages, the privacy policy
 * or the terms of service. The two static openers start the activity with title and url extras. It
 * can also be started with a data URI whose path picks the page. loadContent reads the launch
 * intent into the views found by initViews, and onDestroy stops and destroys the web view.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatTextView;

import com.dot.to.dot.connect.puzzle.game.R;
import com.ixtafen.zaldelia.dot.art.ui.activity.base.BaseDefaultActivity;
import com.zaldelia.lib.ixtafen.IxtafenApplication;
import com.zaldelia.lib.ixtafen.ads.AdDebugHelper;
import com.zaldelia.utils.SystemUiHelper;
import com.safedk.android.utils.Logger;

public class PolicyActivity extends BaseDefaultActivity {

    private AppCompatTextView titleView;
    private WebView webView;

    public static void openPrivacyPolicy(Context context) {
        Intent intent = new Intent(context, PolicyActivity.class);
        intent.putExtra("title", context.getString(R.string.dot_title_privacy_polic));
        intent.putExtra("url", "file:///android_asset/policy_html/privacypolicy.html");
        safedkContextStartActivity(context, intent);
    }

    public static void openTermsOfService(Context context) {
        Intent intent = new Intent(context, PolicyActivity.class);
        intent.putExtra("title", context.getString(R.string.dot_title_service_contract));
        intent.putExtra("url", "file:///android_asset/policy_html/termsofservice.html");
        safedkContextStartActivity(context, intent);
    }

    @Override
    protected void initViews() {
        SystemUiHelper.INSTANCE.applyStatusBarMargin(
                findViewById(R.id.rl_top));
        titleView = findViewById(R.id.web_title);
        webView = findViewById(R.id.cwb);

        if (IxtafenApplication.Companion.getAdsEnabled()) {
            // The debug button is added on top of the whole window, through the decor view, and
            // only when ads are enabled.
            AdDebugHelper.INSTANCE.addDebugButton((ViewGroup) getWindow().getDecorView());
        }
    }

    @Override
    protected void loadContent(Bundle savedInstanceState) {
        super.loadContent(savedInstanceState);
        String title;
        String url;
        // A data URI takes precedence over extras. Only the first slash of the path is removed, so
        // "/private" gives the key "private" and the privacy page. Any other path, such as
        // "/terms", falls through to the terms of service.
        if (getIntent().getData() != null && getIntent().getData().getPath() != null) {
            String key = getIntent().getData().getPath().replaceFirst("/", "");
            title = getString("private".equals(key) ? R.string.dot_title_privacy_polic : R.string.dot_title_service_contract);
            url = "private".equals(key) ? "file:///android_asset/policy_html/privacypolicy.html" : "file:///android_asset/policy_html/termsofservice.html";
        } else {
            // Without data, the extras set by the openers are used. If they are absent, the title
            // and url are null.
            title = getIntent().getStringExtra("title");
            url = getIntent().getStringExtra("url");
        }
        titleView.setText(title);
        webView.loadUrl(url);
    }

    @Override
    protected void setupCloseButton() {
        setOnClickIds(R.id.aiv_web_close);
    }

    @Override
    protected void onClick(View v) {
        if (v.getId() == R.id.aiv_web_close) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        // The status bar is styled here as a side effect, before the layout id is returned.
        SystemUiHelper.INSTANCE.setStatusBarStyle(getWindow(), Color.TRANSPARENT, true);
        return R.layout.activity_web_view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading is stopped first so that no page work is in progress when the web view is
        // destroyed.
        webView.stopLoading();
        webView.destroy();
    }

    /**
     * Logs the call, then starts the activity unless the intent is null.
     */
    public static void safedkContextStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
