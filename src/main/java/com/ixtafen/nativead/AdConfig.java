/*
 * Turns a JSON config string into an AdConfig holding two placement schedules and a weight-ordered
 * list of apps to promote. parse reads "listAdConfig" and "bannerAdConfig" into schedules, then
 * builds one AppEntry per element of "apps". For each app it keeps only the images whose nonsquare
 * flag matches the orientation argument, narrows them by device language and picks one at random.
 * Apps left with no image are dropped, and titles and briefs are chosen through getLocalizedString
 * from the default Locale. A required key read with a get* call throws JSONException when absent,
 * which ends parse without a result.
 */
package com.ixtafen.nativead;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdConfig {
    /**
     * Shared Random used to shuffle the app list before it is sorted.
     */
    static final Random random = new Random();

    public long createdAt;

    public PlacementConfig listConfig;
    public PlacementConfig bannerConfig;

    public List<AppEntry> apps;


    private AdConfig() {
    }

    /**
     * A null manager keeps each app's weight from the JSON; otherwise manager.getWeight receives
     * the package and JSON weight, and its return value is used. A malformed colour string makes
     * Color.parseColor throw IllegalArgumentException, which also aborts the whole parse.
     */
    public static AdConfig parse(NativeAdManager manager, String str, boolean isOrientLand) throws Exception {
        AdConfig className = new AdConfig();
        JSONObject config = new JSONObject(str);

        PlacementConfig schedule = new PlacementConfig();
        // optLong yields 0 when "createdAt" is missing.
        className.createdAt = config.optLong("createdAt");

        JSONObject listAdConfig = config.getJSONObject("listAdConfig");
        schedule.count = listAdConfig.getInt("count");
        schedule.offset = listAdConfig.getInt("offset");
        schedule.interval = listAdConfig.getInt("interval");
        // Without "interval2" it defaults to interval plus 10, so an interval of 5 gives 15; the
        // banner schedule below follows the same rule.
        if(listAdConfig.has("interval2")) {
            schedule.interval2 = listAdConfig.getInt("interval2");
        } else {
            schedule.interval2 = schedule.interval+10;
        }
        schedule.repeat = listAdConfig.getBoolean("repeat");
        className.listConfig = schedule;

        PlacementConfig schedule2 = new PlacementConfig();
        JSONObject bannerAd = config.getJSONObject("bannerAdConfig");
        schedule2.count = bannerAd.getInt("count");
        schedule2.offset = bannerAd.getInt("offset");
        schedule2.interval = bannerAd.getInt("interval");
        if(bannerAd.has("interval2")) {
            schedule2.interval2 = bannerAd.getInt("interval2");
        } else {
            schedule2.interval2 = schedule2.interval+10;
        }
        schedule2.repeat = bannerAd.getBoolean("repeat");
        className.bannerConfig = schedule2;

        className.apps = new ArrayList<>();
        JSONArray apps = config.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject json = apps.getJSONObject(i);
            AppEntry appInfo = new AppEntry();
            appInfo.bannerAd = json.optBoolean("bannerAd");
            appInfo.listAd = json.optBoolean("listAd");
            appInfo.name = json.getString("name");
            appInfo.pkg = json.getString("pkg");
            appInfo.weight = manager == null
                    ? json.getInt("weight")
                    : manager.getWeight(appInfo.pkg, json.getInt("weight"));
            appInfo.link = json.optString("link");
            // A missing or empty "zones" leaves the set inherited from AppInfo, which is empty;
            // otherwise each comma-separated entry is lower-cased but not trimmed, so "US,GB"
            // gives {"us", "gb"}.
            String zones = json.optString("zones");
            if (!TextUtils.isEmpty(zones)) {
                appInfo.zones = new HashSet<>();
                String[] split = zones.split(",");
                if (split != null && split.length > 0) {
                    for (String s : split) {
                        appInfo.zones.add(s.toLowerCase());
                    }
                }
            }
            JSONArray jsonImages = json.getJSONArray("images");
            appInfo.images = new ArrayList<>();
            Set<String> langs = new HashSet<>();

            for (int index = 0; index < jsonImages.length(); index++) {
                JSONObject image = jsonImages.getJSONObject(index);
                AppInfo.ImageInfo info = new AppInfo.ImageInfo();
                info.url = image.getString("url");
                info.lang = image.optString("lang");
                // Images without a language still count as candidates but add nothing to langs.
                if (!TextUtils.isEmpty(info.lang)) {
                    langs.add(info.lang);
                }
                info.nonsquare = image.optBoolean("nonsquare");
                // With isOrientLand true only images marked nonsquare are kept; with false only
                // the others are kept.
                if (info.nonsquare == isOrientLand) {
                    appInfo.images.add(info);
                }
            }
            if (!appInfo.images.isEmpty()) {
                // Prefer images in the device language, dropping others while more than one remains
                if (!langs.isEmpty() && appInfo.images.size() > 1) {
                    Iterator<AppInfo.ImageInfo> iterator = appInfo.images.iterator();
                    String lang = Locale.getDefault().getLanguage();
                    boolean hasLang = langs.contains(lang);
                    // Removal stops once one image remains, so the list never empties. With device
                    // language "fr" and image languages en, fr and "", hasLang is true, so en and
                    // "" are dropped and fr stays. With device "de", the same list loses en and fr
                    // and keeps the untagged image.
                    while (iterator.hasNext()) {
                        AppInfo.ImageInfo info = iterator.next();
                        if (!lang.equalsIgnoreCase(info.lang)) {
                            if (hasLang || !TextUtils.isEmpty(info.lang)) {
                                iterator.remove();
                                if (appInfo.images.size() == 1) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // This shuffle uses Collections' default randomness, not the shared random field;
                // imageUrl takes whichever image lands first.
                Collections.shuffle(appInfo.images);
                appInfo.imageUrl = appInfo.images.get(0).url;
                if (json.has("title")) {
                    appInfo.title = getLocalizedString(json.getJSONObject("title"));
                }
                if (json.has("brief")) {
                    appInfo.brief = getLocalizedString(json.getJSONObject("brief"));
                }
                String bgColor = json.optString("bgColor");
                if (!TextUtils.isEmpty(bgColor)) {
                    appInfo.bgColor = Color.parseColor(bgColor);
                }
                String buttonColor = json.optString("buttonColor");
                if (!TextUtils.isEmpty(buttonColor)) {
                    appInfo.buttonColor = Color.parseColor(buttonColor);
                }
                String titleColor = json.optString("titleColor");
                if (!TextUtils.isEmpty(titleColor)) {
                    appInfo.titleColor = Color.parseColor(titleColor);
                }
                String briefColor = json.optString("briefColor");
                if (!TextUtils.isEmpty(briefColor)) {
                    appInfo.briefColor = Color.parseColor(briefColor);
                }
                // Only apps with at least one surviving image reach the list.
                className.apps.add(appInfo);
            }
        }
        // Sorts by descending weight, with random order among equal weights: the shuffle gives it,
        // as the stable sort keeps ties in place.
        Collections.shuffle(className.apps, random);
        Collections.sort(className.apps);
        return className;
    }


    /**
     * Tries the keys "language-COUNTRY", "language", "en" and "en-US" in that order, returning the
     * first one present and null if none is. A Canadian French locale tries "fr-CA", then "fr".
     * With no country the first key ends in a bare hyphen, as in "fr-".
     */
    private static String getLocalizedString(JSONObject json) throws JSONException {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String[] defaultLang = new String[]{
                language + "-" + country,
                language,
                "en",
                "en-US",
        };
        for (String lang : defaultLang) {
            if(json.has(lang)) {
                return json.getString(lang);
            }
        }
        return null;
    }

    public static class AppEntry extends AppInfo {
    }

    public static class PlacementConfig extends AppInfo.AdSchedule {
    }
}
