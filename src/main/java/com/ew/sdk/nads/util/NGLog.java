/*
 * Logs an ad's identity after a caller-supplied prefix. When the ad is an AdsData, it also logs
 * priority, score and impression counts.
 */
package com.ew.sdk.nads.util;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.model.AdsData;
import com.zenratra.utils.AppLogger;

public class NGLog {
    public static void d(String tag,AdBase adBase){
        try {
            AdsData adData=(AdsData)adBase;
            if(AppLogger.isDebugEnabled()) {
                AppLogger.logInfo(tag + adData.name + "_" + adData.type + "_" + adData.adId +
                        " -priority: " + adData.current_priority + " -score: " + adData.score+
                        "_max_impressions: " + adData.current_impressions.max_impressions+
                        "_had_impressions: " + adData.current_impressions.had_impressions);
            }
        }catch (Exception e){
            // Reached when the cast fails or an AdsData has no current_impressions; it falls back
            // to the name, type and id fields of AdBase.
            if(AppLogger.isDebugEnabled()) {
                AppLogger.logInfo(tag + adBase.name + "_" + adBase.type + "_" + adBase.adId);
            }
        }

    }
}
