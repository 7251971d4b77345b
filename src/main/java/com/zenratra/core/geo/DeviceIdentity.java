/*
 * Supplies device and region identifiers, each read from AppStarter.prefs with fallbacks. Country
 * falls back to MiscUtil when no geo code is stored. The terminal ID is a UUID built from Build
 * data, and the advertising ID is cached under gp_ad_id and fetched in the background when absent.
 * It also checks whether a named plugin is present. Every method is static and reads shared
 * AppStarter state, so that state should be set up before these are called.
 */
package com.zenratra.core.geo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zenratra.core.plugin.AppConfig;
import com.zenratra.core.plugin.AppStarter;
import com.zenratra.core.plugin.UrlEntry;
import com.zenratra.utils.AppLogger;
import com.zenratra.utils.ManifestUtils;
import com.zenratra.utils.MiscUtil;
import com.zenratra.utils.NativeAdUtils;

import java.util.UUID;

/**
 * 设备与地域:区域码/国家(cty)/终端 ID/广告 ID/插件检测。
 */
public class DeviceIdentity{
    /**
     * True only when the name has an entry in AppConfig.itemCache and that entry's urlText is
     * found in the manifest of AppStarter.context.
     */
    public static boolean isPluginAvailable(String name) {
        UrlEntry item = AppConfig.itemCache.get(name);
        return item != null && ManifestUtils.hasManifestEntry(AppStarter.context, item.urlText);
    }

    public static String getAreaCode() {
        String result = AppStarter.prefs.getString("geo_areacode");
        return result;
    }

    // 获取国家
    public static String getCountry() {
        String result = AppStarter.prefs.getString("geo_cty");
        if (TextUtils.isEmpty(result)) {
            result = MiscUtil.getCountryCode();
        }
        return result;
    }

    public static String getTerminalId() {
        String serial = "";
        String result = "";
        String m_szDevIDShort = "";
        try {
            // Each term is one digit, a field's length mod 10; for example, a BOARD of length 7
            // adds "7".
            m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10); // "35" + 13 digits

            // Read by reflection; if SERIAL is missing, or its value is null so that toString
            // throws, control goes to the catch.
            serial = Build.class.getField("SERIAL").get(null).toString();

            //由硬件信息拼出的号码与序列号生成 UUID
            result = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();

        } catch (Exception ex) {
            // A fixed serial keeps the ID derived from the Build digits, so it stays the same
            // across calls.
            serial = "serial"; // 随便一个初始化
            result = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
        //UID为空时
        if (TextUtils.isEmpty(result)){
            if (AppStarter.prefs != null) {
                result = AppStarter.prefs.getString("game_terminalId");
                if (TextUtils.isEmpty(result)) {
                    result = UUID.randomUUID().toString();
                    AppStarter.prefs.putString("game_terminalId", result);
                }
            }
        }
        return result;
    }

    public static String getAdId(Context ctx) {
        if (AppStarter.prefs == null) return null;
        String playAdId = AppStarter.prefs.getString("gp_ad_id");
        // The first call returns the cached ID when there is one; otherwise it starts a background
        // fetch below.
        if (!TextUtils.isEmpty(playAdId)) return playAdId;
        NativeAdUtils.AdIdListener mAdIdListener = new NativeAdUtils.AdIdListener() {
            @Override
            public void onAdIdReceived(String adId) {
                if (AppLogger.isDebugEnabled()) {
                    AppLogger.logInfo("[GID] playAdId: " + adId);
                }
                // Only non-empty IDs are cached, so a failed fetch lets the next call try again.
                if (!TextUtils.isEmpty(adId)) {
                    AppStarter.prefs.putString("gp_ad_id", adId);
                }
            }
        };
        NativeAdUtils.fetchAdId(ctx, mAdIdListener);
        // Returns the uncached value at once; the fetched ID is seen only on later calls.
        return playAdId;
    }
}
