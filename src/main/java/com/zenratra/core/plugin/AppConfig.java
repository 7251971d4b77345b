package com.zenratra.core.plugin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class AppConfig {

    public static Map<String, Integer> domainWeights = new HashMap<>();

    public static String appKey = "";

    public static List<CtrlRule> providerList = new ArrayList<>();

    public static boolean gdprRequired = true;
    public static boolean userAgreed = false;
    public static boolean analyticsEnabled = true;
    public static int childConsentState = 20;
    public static boolean gdprConfirmed = false;
    public static String contactEmail = "support.example";

    public static long launchTime = 0;

    // 计算启动时基准
    public static long lastStartTime = 0;

    // 默认6小时数据update一次
    public static int updateIntervalSeconds = 6 * 3600;
    public static int maxUpdateAgeSeconds = 3 * 86400;
    public static int updateCheckOffset = 0;

    // 国家地区信息
    public static String geoInfo = "";

    public static HashMap<String, String> stringCache = new HashMap<>();

    public static String keywordClass;
    public static String keywordContinue;
    public static String keywordSuper;
    public static String keywordVoid;
    public static String keywordShort;
    public static String keywordCatch;
    public static String keywordConst;
    public static String keywordSwitch;
    public static String keywordVolatile;

    public static int keywordPackage;
    public static int keywordImplements;
    public static String keywordFloat;
    public static String keywordAbstract;
    public static String keywordStatic;

    public static HashSet<String> reservedKeywords = new HashSet<>();

    public static String keywordInterface;

    public static String debugTag = "";

    // 应用domain
    public static String serverDomain;
    public static String pendingToken = "";

    // 默认语言
    public static String defaultLanguage = "en";

    public static int retryLimit = 2;
    // 保存路径
    public static String storagePath = null;

    public static String placeholderText = "";

    public static String secondaryText = "";

    public static PluginHelper helper = new PluginHelper();

    public static String keywordStrictfp;

    public static int errorCode = -1;

    public static int euStatus = -1;

    public static boolean hasCallback = false;

    public static String extraText = "";

    public static boolean syncFlag = false;

    public static Map<String, UrlEntry> itemCache = new HashMap<>();

    public static String buildPlainUrl(String domain, String endpoint) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://").append(domain).append("/").append(endpoint);
        return sb.toString();
    }

    public static String buildImageUrl(String domain, String resourceId){
        StringBuilder sb = new StringBuilder();
        sb.append("http://img.").append(domain).append("/").append("res/1").append("/").append(resourceId);
        return sb.toString();
    }

    public static String buildApiUrl(String domain, String version, String appKey, String action) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://").append(domain).append("/v3/1/").append(version)
                .append("/").append(appKey).append("/").append(action).append("?t=")
                .append(currentTimeSuffix());
        return sb.toString();
    }

    public static String buildSynseedUrl(String domain, String productId, String channelId,
                                          String appId){
        StringBuilder sb = new StringBuilder();
        sb.append("http://").append(domain).append("/v3/").append("synseed").append("/")
                .append(productId).append("/").append("1").append("/").append(channelId).append("/")
                .append(appId);
        return sb.toString();
    }

    public static long currentTimeSuffix() {
        return System.currentTimeMillis() % 10000L;
    }

    public static String getGeoUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("https://geo.example/getgeo");
        return sb.toString();
    }

    public static void parseDomainWeights(String domains) {
        if(!TextUtils.isEmpty(domains)){
            domainWeights = new HashMap<>();
            String[] array = domains.split(",");
            if(array.length > 0){
                for(String str : array){
                    String[] result = str.split(":");
                    if(result.length == 2){
                        String key = result[0];
                        Integer value = Integer.valueOf(result[1]);
                        domainWeights.put(key, value);
                    }
                }
            }
        }
    }
}
