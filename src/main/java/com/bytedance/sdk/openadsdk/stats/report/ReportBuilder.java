/*
 * Collects one report event through chained setters and turns it into a JSONObject in toJson,
 * adding network, device and global data only at that moment. The type parameter lets a subclass
 * name itself as T, so every setter returns the subclass type and chained calls keep subclass
 * methods in reach. toJson reads each field through its getter, so a subclass that overrides a
 * getter changes what is written. Key names come from KeyDecoder each time toJson or
 * buildDeviceJson runs.
 */
package com.bytedance.sdk.openadsdk.stats.report;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bykv.vk.openvk.component.video.core.support.text.StringDecoder;
import com.bytedance.JProtect;
import com.bytedance.net.adapter.config.KeyDecoder;
import com.bytedance.sdk.component.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.core.AppContext;
import com.bytedance.sdk.openadsdk.core.GlobalInfo;
import com.bytedance.sdk.openadsdk.util.DeviceInfo;

import ext.support.core.device.info.helper.DeviceProfile;

import org.json.JSONObject;

/**
 * A subclass should pass itself, as in class X extends ReportBuilder<X>; otherwise the unchecked
 * cast in self() can fail where a setter's result is used.
 */
public class ReportBuilder<T extends ReportBuilder> implements Reportable {
    /**
     * 应用id
     */
    private String appId;
    /**
     * 应用名称
     */
    private String appName;
    /**
     * 应用包名
     */
    private String packageName;
    /**
     * 数据来源
     */
    private String source;
    private String tag = StringDecoder.decode("");
    /**
     * 应用用户代理标识
     */
    private String userAgent;
    /**
     * 发起请求的时间戳（秒）
     */
    private long timestamp = System.currentTimeMillis() / 1000L;
    /**
     * 发起请求的第几次重试
     */
    private int retryCount = 0;
    /**
     * 媒体类型
     */
    private String mediaType;
    /**
     * 事件类型
     */
    private int eventType = 0;
    /**
     * 广告位id
     */
    private String slotId;
    /**
     * 请求id
     */
    private String requestId;
    /**
     * 错误信息
     */
    private String errorMessage;
    /**
     * 额外信息
     */
    private String extra;

    /**
     * Returns the base form, where T is ReportBuilder itself.
     */
    public static ReportBuilder<ReportBuilder> create() {
        return new ReportBuilder<>();
    }

    /**
     * Builds the nested device object from a constant 1, model, manufacturer, OS version, locale
     * and the DeviceProfile identifier. If a put throws, the keys added before it stay and the
     * object is still returned.
     */
    @JProtect
    @Keep
    private JSONObject buildDeviceJson() {
        JSONObject device = new JSONObject();
        try {
            device.put(KeyDecoder.decode(""), 1);
            device.put(KeyDecoder.decode(""), Build.MODEL);
            device.put(KeyDecoder.decode(""), Build.MANUFACTURER);
            device.put(KeyDecoder.decode(""), DeviceInfo.getOsVersion());
            device.put(KeyDecoder.decode(""), DeviceInfo.getLocale());
            device.put(KeyDecoder.decode(""), DeviceProfile.getInstance().getIdentifier());
        } catch (Throwable ignore) {
        }
        return device;
    }

    /**
     * The cast is unchecked; it holds only when the runtime class matches T, as with create() or a
     * self-typed subclass.
     */
    private T self() {
        return (T) this;
    }

    public T setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return self();
    }

    public T setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return self();
    }

    public T setAppId(String appId) {
        this.appId = appId;
        return self();
    }

    @Override
    @JProtect
    @Keep
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Optional strings are written only when non-empty, so both null and an empty value
            // leave the key out.
            if (!TextUtils.isEmpty(getAppId())) {
                json.put(KeyDecoder.decode(""), getAppId());
            }
            if (!TextUtils.isEmpty(getAppName())) {
                json.put(KeyDecoder.decode(""), getAppName());
            }
            if (!TextUtils.isEmpty(getPackageName())) {
                json.put(KeyDecoder.decode(""), getPackageName());
            }
            if (!TextUtils.isEmpty(getTag())) {
                json.put(KeyDecoder.decode(""), getTag());
            }
            // This key is always present: the set value if non-empty, otherwise the value from
            // DeviceInfo.
            json.put(KeyDecoder.decode(""), !TextUtils.isEmpty(getUserAgent()) ? getUserAgent() :
                    DeviceInfo.getUserAgent());
            if (getTimestamp() > 0) {
                json.put(KeyDecoder.decode(""), getTimestamp());
            }
            if (getRetryCount() > 0) {
                json.put(KeyDecoder.decode(""), getRetryCount());
            }
            if (!TextUtils.isEmpty(getMediaType())) {
                json.put(KeyDecoder.decode(""), getMediaType());
            }

            // Written unconditionally, so events built without setEventType report 0.
            json.put(KeyDecoder.decode(""), getEventType());

            if (!TextUtils.isEmpty(getSlotId())) {
                json.put(KeyDecoder.decode(""), getSlotId());
            }
            if (!TextUtils.isEmpty(getRequestId())) {
                json.put(KeyDecoder.decode(""), getRequestId());
            }
            if (!TextUtils.isEmpty(getErrorMessage())) {
                json.put(KeyDecoder.decode(""), getErrorMessage());
            }
            if (!TextUtils.isEmpty(getSource())) {
                json.put(KeyDecoder.decode(""), getSource());
            }
            if (!TextUtils.isEmpty(getExtra())) {
                json.put(KeyDecoder.decode(""), getExtra());
            }
            // Read from GlobalInfo here, so the same builder can give different output on a later
            // call.
            if (!TextUtils.isEmpty(GlobalInfo.getInstance().getExtraData())) {
                json.put(KeyDecoder.decode(""), GlobalInfo.getInstance().getExtraData());
            }
            // Connection state and the device object come last; if an earlier put throws, the
            // catch skips them and the partial JSON is still returned.
            json.put(KeyDecoder.decode(""), NetworkUtils.getConnectionState(AppContext.getContext()));
            json.put(KeyDecoder.decode(""), buildDeviceJson());
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return json;
    }

    public T setEventType(int eventType) {
        this.eventType = eventType;
        return self();
    }

    public T setSource(String source) {
        this.source = source;
        return self();
    }

    public T setAppName(String appName) {
        this.appName = appName;
        return self();
    }

    public String getAppId() {
        return appId;
    }

    public T setPackageName(String packageName) {
        this.packageName = packageName;
        return self();
    }

    public String getSource() {
        return source;
    }

    public T setMediaType(String mediaType) {
        this.mediaType = mediaType;
        return self();
    }

    public String getAppName() {
        return appName;
    }

    public T setSlotId(String slotId) {
        this.slotId = slotId;
        return self();
    }

    public String getPackageName() {
        return packageName;
    }

    public T setRequestId(String requestId) {
        this.requestId = requestId;
        return self();
    }

    public String getTag() {
        return tag;
    }

    public T setExtra(String extra) {
        this.extra = extra;
        return self();
    }

    public String getUserAgent() {
        return userAgent;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getMediaType() {
        return mediaType;
    }

    public int getEventType() {
        return eventType;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getExtra() {
        return extra;
    }

}
