/*
 * Counts how often the AdImageView callbacks fire for each ad entry and sends the totals in one
 * JSON POST. The two callbacks add to concurrent maps. uploadStats moves the counts into snapshots
 * and builds a body holding the package name, the default locale's country and one object per
 * shown entry. The snapshots are merged back on a non-200 reply or any exception. A call that
 * finds the uploading flag set returns at once.
 */
package com.ixtafen.nativead;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

class StatsReporter implements AdImageView.Callback {

    private Map<AdConfig.AppEntry, Integer> showCounts = new ConcurrentHashMap<>();
    private Map<AdConfig.AppEntry, Integer> clickCounts = new ConcurrentHashMap<>();
    private String packageName;
    private AtomicBoolean uploading = new AtomicBoolean();

    public StatsReporter(Context context) {
        packageName = context.getPackageName();
    }

    /**
     * Adds every count in target onto source: source {A: 2} merged with {A: 3, B: 1} becomes {A:
     * 5, B: 1}.
     */
    private void mergeCounts(Map<AdConfig.AppEntry, Integer> source, Map<AdConfig.AppEntry, Integer> target) {
        for (AdConfig.AppEntry key : target.keySet()) {
            int originValue = 0;
            if (source.containsKey(key)) {
                originValue = source.get(key);
            }
            source.put(key, originValue + target.get(key));
        }
    }

    @Override
    public void onPromptShow(AdConfig.AppEntry appEntry) {
        // Each call adds one to this entry's count in clickCounts, which uploadStats sends as "c".
        Integer count = clickCounts.get(appEntry);
        if (count != null) {
            count += 1;
        } else {
            count = 1;
        }
        clickCounts.put(appEntry, count);
    }

    @Override
    public void onWindowAttach(AdConfig.AppEntry appEntry) {
        // Each call adds one to this entry's count in showCounts, which uploadStats sends as "s".
        Integer count = showCounts.get(appEntry);
        if (count != null) {
            count += 1;
        } else {
            count = 1;
        }
        showCounts.put(appEntry, count);
    }

    public void uploadStats() {
        // With no recorded shows nothing is sent, even if clicks were counted.
        if (showCounts.isEmpty() || uploading.get()) {
            return;
        }
        uploading.set(true);
        // Move each count into a snapshot, so events arriving during the upload start fresh counts.
        Map<AdConfig.AppEntry, Integer> showCounts = new HashMap<>();
        Map<AdConfig.AppEntry, Integer> clickCounts = new HashMap<>();
        for (AdConfig.AppEntry key : this.showCounts.keySet()) {
            showCounts.put(key, this.showCounts.remove(key));
        }
        for (AdConfig.AppEntry key : this.clickCounts.keySet()) {
            clickCounts.put(key, this.clickCounts.remove(key));
        }

        String country = Locale.getDefault().getCountry();
        BufferedOutputStream stream = null;

        try {
            URL url = new URL("https://collector.example/upload");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("r", packageName);
            jsonObject.put("l", country);
            JSONArray jsonArray = new JSONArray();
            // One object is built for each entry with a show count. "c" is added only when that
            // entry also has clicks.
            for (AdConfig.AppEntry entry : showCounts.keySet()) {
                JSONObject data = new JSONObject();
                data.put("i", entry.imageUrl);
                data.put("p", entry.pkg);
                data.put("s", showCounts.get(entry));
                if (clickCounts.containsKey(entry)) {
                    data.put("c", clickCounts.get(entry));
                }
                jsonArray.put(data);
            }
            jsonObject.put("a", jsonArray);
            byte[] body = jsonObject.toString().getBytes();
            connection.setDoOutput(true);
            stream = new BufferedOutputStream(connection.getOutputStream());
            stream.write(body);
            stream.flush();

            if (connection.getResponseCode() == 200) {
                Logger2.logDebug("upload stats successfully");
            } else {
                // Put the counts back so they are sent with the next upload.
                Logger2.logWarning("upload stats failed " + connection.getResponseCode());
                mergeCounts(this.showCounts, showCounts);
                mergeCounts(this.clickCounts, clickCounts);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mergeCounts(this.showCounts, showCounts);
            mergeCounts(this.clickCounts, clickCounts);
        } finally {
            AdUtils.closeQuietly(stream);
            // Cleared in finally, so a failed upload does not block later calls.
            uploading.set(false);
        }
    }
}
