package com.zenratra.core.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenratra.core.R;
import com.zenratra.utils.AppLogger;
import com.zenratra.utils.DeviceInfo;

public class GdprDialog extends Dialog {

    private View progressBar;
    private WebView webView;

    public GdprDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zenratra_protocol_dialog);

        //横屏时，设置层边距
        int verticalMargin = 32;
        int horizontalMargin = 24;
        if (GdprManager.activity != null) {
            int orientation = GdprManager.activity.getRequestedOrientation();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                verticalMargin = 24;
                horizontalMargin = 32;
            } else if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                verticalMargin = 24;
            }
        } else {
            verticalMargin = 24;
        }
        int horizontalPx = DeviceInfo.dpToPx(getContext(), horizontalMargin);
        int verticalPx = DeviceInfo.dpToPx(getContext(), verticalMargin);
        LinearLayout rootLayout = findViewById(R.id.zenratra_rootView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        params.setMargins(horizontalPx, verticalPx, horizontalPx, verticalPx);

        progressBar = findViewById(R.id.zenratra_progressbar);
        View btnRefuse = findViewById(R.id.zenratra_disagree);
        View btnAgree = findViewById(R.id.zenratra_agree);

        btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitConsent(false);
            }
        });

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitConsent(true);
            }
        });

        webView = findViewById(R.id.zenratra_webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundColor(Color.WHITE);
        String targetUrl = "http://img." + AppConfig.serverDomain + "/res/gdpr/" + AppConfig.contactEmail + ".html";
        if (!TextUtils.isEmpty(targetUrl)) {
            webView.loadUrl(targetUrl);
        }
        setCancelable(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        GdprManager.dialogShowing = true;
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0,0,0,0);
        getWindow().setAttributes(params);
    }

    public void submitConsent(boolean b) {
        try {
            if (AppConfig.gdprRequired && AppConfig.euStatus == 0) {
                GdprManager.dialogShowing = false;
                dismiss();
                return;
            }

            AppConfig.userAgreed = b;
            AppStarter.prefs.putBoolean("agree_policy", AppConfig.userAgreed);

            AppConfig.gdprConfirmed = true;
            AppStarter.prefs.putBoolean("confirm_gdpr", AppConfig.gdprConfirmed);

            if (b) {
                GdprManager.notifyAgree();
            } else {
                GdprManager.notifyDisagree();
            }
            if (AppConfig.hasCallback && GdprManager.callback != null) {
                GdprManager.callback.onCall();
            }

            if(AppLogger.isDebugEnabled())
                AppLogger.logInfo("gdpr set confirm_gdpr="+ AppConfig.gdprConfirmed+",agree="+ AppConfig.userAgreed);
            GdprManager.dialogShowing = false;
            dismiss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
