/*
 * Supplies the network adapter's NetConfig values: fixed identity values, a device id from
 * DeviceUtils, a choice of config server lists, and key-value storage. Both storage methods use
 * the one multi-process store named by spName, so values written by saveProviderValues are the
 * ones getProviderString reads back. The server list depends on the region in the current settings
 * and, when no region is set, on the network type.
 */
package com.bytedance.sdk.openadsdk.config;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.bytedance.net.adapter.config.provider.NetConfig;
import com.bytedance.sdk.openadsdk.core.AppContext;
import com.bytedance.sdk.openadsdk.core.DeviceUtils;
import com.bytedance.sdk.openadsdk.multipro.store.SpMultiProcess;
import com.bytedance.sdk.openadsdk.util.DeviceInfo;

import java.util.Map;

public class NetConfigProvider implements NetConfig {

    /**
     * Used only by getDeviceId; the storage methods ignore this field and their own Context
     * argument.
     */
    private Context context;

    /**
     * Store name shared by getProviderString and saveProviderValues; changing it leaves values
     * saved under the old name unread.
     */
    String spName = "sp_multi_ttadnet_config";

    public NetConfigProvider(Context context) {
        this.context = context;
    }

    @Override
    public int getAppId() {
        return Integer.parseInt("");
    }

    @Override
    public int getVersionCode() {
        return 4709;
    }

    @Override
    public String getAppName() {
        return "pangle_sdk";
    }

    @Override
    public String getPlatform() {
        return "android";
    }

    @Override
    public String getDeviceId() {
        return DeviceUtils.getDeviceId(context);
    }

    @Override
    public String[] getConfigServers() {
        String[] candidate = new String[]{
                "",
                "",
                "",
                ""
        };
        // Three outcomes: no region with network type 1 or 2 gives the first alternate list, a
        // region equal to either compared value gives the second, and every other case falls
        // through to candidate.
        String lbs = AppContext.getSettings().getRegion();
        if (TextUtils.isEmpty(lbs)) {
            int netType = DeviceInfo.getNetworkType();
            if (netType == 2 || netType == 1) {
                return new String[]{
                        "",
                        "",
                        "",
                        ""
                };
            }
        } else if ("".equals(lbs)
                || "".equals(lbs)) {
            return new String[]{
                    "",
                    "",
                    "",
                    ""
            };
        }
        return candidate;
    }

    @Override
    public Address getLocationAddress(Context context) {
        // Always null, so the adapter gets no address from here.
        return null;
    }

    @Override
    public String getProviderString(Context context, String key, String defaultValue) {
        return SpMultiProcess.getString(spName, key, defaultValue);
    }

    @Override
    public void saveProviderValues(Context context, Map<String, ?> map) {
        try {
            if (map != null) {
                // Each entry uses the put overload for its runtime type; null values and other
                // types, such as Double, are skipped silently, and a throw ends the loop without
                // undoing earlier puts.
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    Object val = entry.getValue();
                    if (val instanceof Integer) {
                        SpMultiProcess.put(spName, entry.getKey(), (Integer) val);
                    } else if (val instanceof Long) {
                        SpMultiProcess.put(spName, entry.getKey(), (Long) val);
                    } else if (val instanceof Float) {
                        SpMultiProcess.put(spName, entry.getKey(), (Float) val);
                    } else if (val instanceof Boolean) {
                        SpMultiProcess.put(spName, entry.getKey(), (Boolean) val);
                    } else if (val instanceof String) {
                        SpMultiProcess.put(spName, entry.getKey(), (String) val);
                    }

                }
            }
        } catch (Throwable e) {
        }

    }
}
