/*
 * Initializes the InMobi SDK once, passing a consent object built from two app-level flags and the
 * app id read from the ad config service. The static init flag is set only by the asynchronous
 * initialization callback. It stays false until the SDK reports success and goes back to false on
 * error, so a later call can retry.
 */
package com.ew.sdk.nads.ad.inmobi;

import android.text.TextUtils;

import com.ew.sdk.nads.service.AdConfigService;
import com.zenratra.core.plugin.AppConfig;
import com.zenratra.core.plugin.GdprManager;
import com.zenratra.utils.AppLogger;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

import org.json.JSONException;
import org.json.JSONObject;

public class InMoBiAdSdk {

    /**
     * True only after the SDK callback has reported success; initAd checks it first to skip repeat
     * work.
     */
    public static boolean init;

    public static void initAd() {
        try {
            if (init) {
                return;
            }
            String gdpr = "0";
            boolean gdprAvailable = false;

            // Consent is reported as given only when both flags are true; if either is false, gdpr
            // stays "0" and availability stays false.
            if (AppConfig.userAgreed && AppConfig.gdprConfirmed) {
                gdpr = "1";
                gdprAvailable = true;
            }

            JSONObject consentObject = new JSONObject();
            // Provide correct consent value to sdk which is obtained by User
            consentObject.put("gdpr", gdpr);
            consentObject.put("gdpr_consent_available", gdprAvailable);

            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
            String inmboiAppCountId = AdConfigService.getInstance().inmboiAppCountId;

            // With a null or empty app id no SDK call is made and init stays false; only a debug
            // line is logged.
            if (!TextUtils.isEmpty(inmboiAppCountId)) {
                // 初始化
                InMobiSdk.init(GdprManager.activity, inmboiAppCountId,
                        consentObject, new SdkInitializationListener() {
                    @Override
                    public void onInitializationComplete(Error error) {
                        if (error != null) {
                            init = false;
                            AppLogger.logInfo("InMoBiAdSdk InMobi is init error: " + error.getMessage());
                        } else {
                            init = true;
                            AppLogger.logInfo("InMoBiAdSdkInMobi Init Successful");
                        }
                    }
                });

                if (AppLogger.isDebugEnabled()) {
                    AppLogger.logInfo("InMoBiAdSdk init " + "appId:" + inmboiAppCountId + " gdpr:" + gdpr + " gdprAvailable:" + gdprAvailable);
                }
            } else {
                if (AppLogger.isDebugEnabled()) {
                    AppLogger.logInfo("InMoBiAdSdk un init " + "appId is empty:" + inmboiAppCountId);
                }
            }
        } catch (JSONException e) {
            // JSONException can only come from the two put calls. It, and any NullPointerException
            // in the block, is printed and not rethrown.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
