/*
 * Builds ad event reports for an ad model of type n and hands them to the a_2.a_3 builder. Most
 * public methods pack the caller's data into a JSONObject, often by copying a Map into a nested
 * object that is stored as a JSON string. They then call one of the private b overloads, which add
 * two fields from the model and fill the builder with the label, the tag and the model's values.
 * All tasks go through a(g_2), which either queues a task on an executor or runs it on the calling
 * thread, so start times are usually taken before dispatch. Depending on the event tag, a few
 * methods also call p, i_2 or c.a.c_2.
 */
package com.bytedance.sdk.openadsdk.c;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.bytedance.JProtect;
import com.bytedance.sdk.component.adexpress.widget.DynamicUnlockView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.core.model.n;
import com.bytedance.sdk.openadsdk.core.p;
import com.bytedance.sdk.openadsdk.l.w;
import com.bytedance.sdk.openadsdk.l.x;
import com.safedk.android.internal.partials.PangleVideoBridge;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields and only static methods. The only shared state is the JSONObjects and
 * Maps that callers pass in, and several methods change those inside tasks that may run after the
 * call has returned.
 */
public class c_2 {

    /**
     * Hands the selected filter words for the given code id to the dislike manager.
     */
    public static void a(@NonNull String codeId, List<FilterWord> filterWordList) {
        com.bytedance.sdk.openadsdk.dislike.a_2.a().a(codeId, filterWordList);
    }

    /**
     * Reports with a fixed tag. A null adModel is dropped here, before any JSON is built.
     */
    public static void a(Context context, n adModel) {
        if (adModel == null) {
            return;
        }
        a(context, adModel, DynamicUnlockView.do__2(""));
    }

    public static void a(Context context, n adModel, String tag) {
        if (adModel == null) {
            return;
        }
        // Wraps two fixed entries, one with the value 0, in a nested object and sends it through
        // the JSONObject overload of c.
        JSONObject v3Extra = new JSONObject();
        try {
            JSONObject stats = new JSONObject();
            stats.putOpt(DynamicUnlockView.do__2(""), DynamicUnlockView.do__2(""));
            stats.putOpt(DynamicUnlockView.do__2(""), 0);
            v3Extra.putOpt(DynamicUnlockView.do__2(""), stats);
        } catch (Exception ignored) {
        }
        // c takes its arguments in (label, tag) order, so the caller's tag becomes the event label
        // here and a fixed string fills the event tag.
        c(context, adModel, tag, DynamicUnlockView.do__2(""), v3Extra);
    }

    public static void a(Context context, n adModel, String tag, long startTime) {
        if (adModel == null) {
            return;
        }
        // Builds the same nested object as the overload above, plus adModel.g(), and adds
        // startTime at the top level. For example, a startTime of 45000 is sent as 45000 and a
        // startTime of 900000 is sent as 600000.
        JSONObject v3Extra = new JSONObject();
        try {
            JSONObject stats = new JSONObject();
            stats.putOpt(DynamicUnlockView.do__2(""), DynamicUnlockView.do__2(""));
            stats.putOpt(DynamicUnlockView.do__2(""), 0);
            stats.putOpt(DynamicUnlockView.do__2(""), adModel.g());
            v3Extra.putOpt(DynamicUnlockView.do__2(""), stats);
            // the reported time is capped at ten minutes
            v3Extra.put(DynamicUnlockView.do__2(""), Math.min(startTime, 600000));
        } catch (Exception ignored) {
        }
        c(context, adModel, tag, DynamicUnlockView.do__2(""), v3Extra);
    }

    /**
     * Reports a fullscreen flag for the model. Unlike most overloads, the null check on adModel
     * happens inside the task, so a task is queued even for a null model. The event time is also
     * read when the task runs, not when this method is called.
     */
    public static void a(final Context context, final n adModel, final String tag, final long endTime, final boolean isFullscreen) {
        a(new com.bytedance.a.a.f.g_2(com.bytedance.a.a.e.d.e_2.static_("")) {
            @Override
            public void run() {
                if (adModel == null) {
                    return;
                }
                JSONObject statObject = new JSONObject();
                JSONObject stats = new JSONObject();
                try {
                    // The flag is encoded as 1 for fullscreen and 2 otherwise. It sits in its own
                    // object, which is then stored as a JSON string.
                    statObject.put(com.bytedance.a.a.e.c_2.new_(""), isFullscreen ? 1 : 2);
                    stats.put(com.bytedance.a.a.e.c_2.new_(""), statObject.toString());
                    stats.put(com.bytedance.a.a.e.c_2.new_(""), endTime);
                } catch (Throwable t) {
                    com.bytedance.sdk.component.utils.l.this_(t.toString());
                }
                // b queues a second task through a(g_2), so this event passes through the
                // dispatcher twice before it reaches the builder.
                c_2.b(System.currentTimeMillis(), context, adModel, tag, com.bytedance.a.a.e.c_2.new_(""), stats);
            }
        });
    }

    /**
     * Reports an x result for a label. initTime is taken before dispatch, so the event keeps the
     * time of the call even if the queued task runs later. label must be non-null, because equals
     * is called on it inside the task.
     */
    @Keep
    @JProtect
    public static void a(final Context context, final n adModel, final String label, final x eventResult) {
        if (adModel == null) {
            return;
        }
        final long initTime = System.currentTimeMillis();
        c_2.a(new com.bytedance.a.a.f.g_2(DynamicUnlockView.do__2("")) {
            @Override
            public void run() {
                // The task drops the event when context is null or when m.c().H() returns false.
                // Both checks run on the task's thread, not the caller's.
                if (context == null) {
                    return;
                }
                if (!com.bytedance.sdk.openadsdk.core.m.c().H()) {
                    return;
                }
                JSONObject v3Extra = new JSONObject();
                try {
                    // A null eventResult throws here. The Throwable is caught and printed, and the
                    // event is still sent with an empty v3Extra.
                    v3Extra.put(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""), eventResult.c());
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // each known label has its own tag, any other label gets an empty one
                String tag;
                if (label.equals(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""))) {
                    tag = com.bytedance.sdk.component.b.a.a$b.f_2.catch_("");
                } else if (label.equals(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""))) {
                    tag = com.bytedance.sdk.component.b.a.a$b.f_2.catch_("");
                } else if (label.equals(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""))) {
                    tag = com.bytedance.sdk.component.b.a.a$b.f_2.catch_("");
                } else if (label.equals(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""))) {
                    tag = com.bytedance.sdk.component.b.a.a$b.f_2.catch_("");
                } else if (label.equals(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""))) {
                    tag = com.bytedance.sdk.component.b.a.a$b.f_2.catch_("");
                } else if (label.equals(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""))) {
                    tag = com.bytedance.sdk.component.b.a.a$b.f_2.catch_("");
                } else {
                    tag = "";
                }
                // The label is passed through unchanged; only the tag is derived from it.
                c_2.b(initTime, context, adModel, label, tag, v3Extra);
            }
        });

    }

    /**
     * Reports an event for a label together with the model's price data. In the task, p.b is
     * called first. The caller's extra entries and model fields go into a stats string, followed
     * by the difference between the current seconds and aX(), and then F(). Price fields are
     * filled from s(), aj() and bidPrice, i_2.a is called, and the event is built. Afterwards
     * b(adModel) runs unless aC() is true, and core.e.c_2.c() is called last.
     */
    @Keep
    @JProtect
    public static void a(final Context context, final n adModel, final String label, final Map<String, Object> extra, final Double bidPrice) {
        if (adModel == null) {
            return;
        }
        final long initTime = System.currentTimeMillis();
        c_2.a(new com.bytedance.a.a.f.g_2(com.bytedance.sdk.component.b.a.a$b.g_2.try_("")) {
            @Override
            public void run() {
                JSONObject v3Extra = null;
                try {
                    p.b(adModel);
                    v3Extra = new JSONObject();
                    JSONObject stats = new JSONObject();
                    // The caller's map entries are copied first, so the g() and f() values written
                    // after them win if a key collides.
                    if (extra != null) {
                        for (Map.Entry<String, Object> entry : extra.entrySet()) {
                            stats.put(entry.getKey(), entry.getValue());
                        }
                    }
                    stats.put(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""), adModel.g());
                    stats.put(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""), adModel.f());
                    v3Extra.put(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""), stats.toString());
                    v3Extra.putOpt(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""), adModel.ac());
                    // System.currentTimeMillis() / 1000 is long division, so the seconds are
                    // truncated before conversion to double: 5999 ms gives 5. The difference from
                    // aX() is clamped at zero. With 5000 now and aX() at 4990 the result is 10.0;
                    // with aX() at 5010 it is -10, which is sent as 0.0.
                    double time = System.currentTimeMillis() / 1000;
                    double time2 = adModel.aX();
                    float ad_value = Double.valueOf(time - time2).floatValue();
                    v3Extra.putOpt(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""), ad_value > 0.0F ? ad_value : 0.0F);
                    String errCode = adModel.F();
                    v3Extra.putOpt(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""), errCode);
                    //单独get出价信息
                    String price = adModel.s();
                    // The price string is scaled by 100000 and rounded, so "0.0125" becomes 1250.
                    // A string that fails to parse is sent as 0, and its stack trace is printed.
                    if (!TextUtils.isEmpty(price)) {
                        if (!TextUtils.isEmpty(price)) {
                            try {
                                float fPrice = Float.parseFloat(price);
                                int priceInt = Math.round(fPrice * 100000);
                                v3Extra.put(com.bytedance.sdk.component.a.j_2.this_(""), priceInt);
                            } catch (Throwable e) {
                                v3Extra.put(com.bytedance.sdk.component.a.j_2.this_(""), 0);
                                e.printStackTrace();
                            }
                        }
                    }
                    // This branch runs when aj() is present and the entry read here parses as the
                    // integer 2. The price then comes from bidPrice, or from another aj() entry
                    // when bidPrice is null, and is scaled by 100000 and rounded: a bidPrice of
                    // 0.5 gives 50000. A value such as "2.0" makes Integer.parseInt throw, and
                    // that exception is swallowed like any other here, so this branch adds no
                    // price.
                    if (adModel.aj() != null) {
                        try {
                            Object priceO = adModel.aj().get(com.bytedance.sdk.component.a.j_2.this_(""));
                            if (priceO != null && Integer.parseInt(priceO.toString()) == 2) {
                                if (bidPrice != null) {
                                    v3Extra.put(com.bytedance.sdk.component.a.j_2.this_(""), Math.round(bidPrice * 100000));
                                } else {
                                    Object priceO2 = adModel.aj().get(com.bytedance.sdk.component.a.j_2.this_(""));
                                    if (priceO2 != null) {
                                        double priceDouble = Double.parseDouble(priceO2.toString());
                                        v3Extra.put(com.bytedance.sdk.component.a.j_2.this_(""), Math.round(priceDouble * 100000));
                                    }
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }

                    // This call is skipped when a JSONException is thrown above, but the event
                    // below is still built with whatever v3Extra holds at that point.
                    i_2.a(adModel, label);
                } catch (JSONException e) {
                }
                // The label fills the builder's b slot and a fixed string fills its c slot. The
                // trailing a(null) passes no c.b.a_2 value.
                new a_2.a_3(initTime)
                        .b(label)
                        .c(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""))
                        .f(adModel.Y())
                        .a(adModel.Z())
                        .a(v3Extra)
                        .h(adModel.aZ())
                        .a((com.bytedance.sdk.openadsdk.c.b.a_2) null);
                // b(adModel) is called only when aC() returns false, and b then makes its own
                // check on j_2.a.
                if (!adModel.aC()) {
                    c_2.b(adModel);
                }

                com.bytedance.sdk.openadsdk.core.e.c_2.c();
            }
        });
    }

    /**
     * Reports an event tagged eventTag with extra stats. In the task, the g_2 extras object
     * supplies the base stats; isBackToast, completed, the extraMap entries and g() are added on
     * top, and the result is stored as a string. After the event is built, two further steps
     * depend on eventTag matching fixed strings. The first is a c.a.c_2 report of S(), which also
     * needs a non-empty j_2.a result; the second is p.c(adModel).
     */
    @Keep
    @JProtect
    public static void a(
            final Context context, final String eventTag, final n adModel, final com.bytedance.sdk.openadsdk.core.model.g_2 extras,
            final String label, final boolean isBackToast, final Map<String, Object> extraMap, final int completed
    ) {
        // Taken before the task is queued, so a task that runs late still stamps the time of the
        // call.
        final long initTime = System.currentTimeMillis();
        a(new com.bytedance.a.a.f.g_2(com.bytedance.a.a.e.d.e_2.static_("")) {
            @Override
            public void run() {
                if (adModel == null) {
                    return;
                }

                if (context == null) {
                    com.bytedance.sdk.openadsdk.core.m.a();
                }

                JSONObject v3Extra = new JSONObject();
                try {
                    // Without extras, no stats entry is written at all. extraMap, completed and
                    // isBackToast are then dropped too, and only the model fields below are
                    // reported.
                    if (extras != null) {
                        JSONObject stats = extras.a();
                        stats.put(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""), isBackToast);
                        // completed is included only when it is 1 or 2. Zero, negative values and
                        // values of 3 or more are left out.
                        if (completed >= 1 && completed <= 2) {
                            stats.put(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""), completed);
                        }
                        // Map entries are copied after isBackToast and completed, so an extraMap
                        // entry with the same key replaces them. g() is written last and replaces
                        // any map value under its key.
                        if (extraMap != null) {
                            for (Map.Entry<String, Object> entry : extraMap.entrySet()) {
                                stats.put(entry.getKey(), entry.getValue());
                            }
                        }
                        stats.put(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""), adModel.g());
                        v3Extra.put(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""), stats.toString());
                    }
                    v3Extra.putOpt(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""), adModel.ac());
                    // Uses the same rule as the price-reporting overload: the truncated current
                    // seconds minus aX(), clamped at 0.0.
                    double time = System.currentTimeMillis() / 1000;
                    double time2 = adModel.aX();
                    double ad_value = time - time2;
                    float value = Double.valueOf(ad_value).floatValue();
                    v3Extra.putOpt(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""), value > 0.0F ? value : 0.0F);
                    String errCode = adModel.F();
                    v3Extra.putOpt(com.bytedance.sdk.component.b.a.a$b.f_2.catch_(""), errCode);
                } catch (JSONException e) {
                }
                new a_2.a_3(initTime)
                        .b(label)
                        .c(eventTag)
                        .f(adModel.Y())
                        .a(adModel.Z())
                        .a(v3Extra)
                        .h(adModel.aZ())
                        .a((com.bytedance.sdk.openadsdk.c.b.a_2) null);
                // Runs only when j_2.a of the context from m.a() returns a non-empty string and
                // eventTag matches a fixed string.
                if (!TextUtils.isEmpty(com.bytedance.sdk.openadsdk.core.j_2.a(com.bytedance.sdk.openadsdk.core.m.a()))
                        && com.bytedance.sdk.component.b.a.a$b.f_2.catch_("").equals(eventTag)) {
                    com.bytedance.sdk.openadsdk.c.a.c_2.a(com.bytedance.sdk.openadsdk.k.a_2.a(adModel.S(), true));
                }
                if (com.bytedance.sdk.component.b.a.a$b.f_2.catch_("").equals(eventTag)) {
                    p.c(adModel);
                }
            }
        });
    }


    public static void a(final n adModel) {
    }

    /**
     * Sends the model's R() value through c.a.c_2 only when j_2.a(m.a()) returns a non-empty
     * string; otherwise it does nothing. R() is called without a null check, so adModel must be
     * non-null.
     */
    public static void b(n adModel) {
        if (!TextUtils.isEmpty(com.bytedance.sdk.openadsdk.core.j_2.a(com.bytedance.sdk.openadsdk.core.m.a()))) {
            com.bytedance.sdk.openadsdk.c.a.c_2.a(com.bytedance.sdk.openadsdk.k.a_2.a(adModel.R(), true));
        }
    }

    /**
     * A null slot is still reported, with an empty code id. The report itself is made by
     * a(String).
     */
    public static void a(AdSlot slot) {
        String codeId;
        if (slot == null) {
            codeId = "";
        } else {
            // slots that carry a bid markup are not reported
            if (!TextUtils.isEmpty(slot.getBidAdm())) {
                return;
            }
            codeId = slot.getCodeId();
        }
        a(codeId);
    }

    /**
     * Stores the current time in a stats object and sends it as a string. eventName becomes the
     * label, a fixed string becomes the tag, and m.a() supplies the context.
     */
    public static void a(n adModel, String eventName) {
        if (adModel == null) {
            return;
        }
        JSONObject v3ExtraReportTemplate = new JSONObject();
        JSONObject stats = new JSONObject();
        try {
            stats.put(com.bytedance.sdk.component.a.j_2.this_(""), System.currentTimeMillis());
            v3ExtraReportTemplate.put(com.bytedance.sdk.component.a.j_2.this_(""), stats.toString());
        } catch (Exception e) {
            //ignore
        }
        b(System.currentTimeMillis(), com.bytedance.sdk.openadsdk.core.m.a(), adModel, eventName,
                com.bytedance.sdk.component.a.j_2.this_(""), v3ExtraReportTemplate);
    }

    /**
     * Reports duration as a plain number at the top level of v3Extra, with eventName as the label.
     */
    public static void a(n adModel, String eventName, long duration) {
        if (adModel == null) {
            return;
        }

        JSONObject v3ExtraReportTemplate = new JSONObject();
        try {
            v3ExtraReportTemplate.put(DynamicUnlockView.do__2(""), duration);
        } catch (Exception e) {
            //ignore
        }

        b(System.currentTimeMillis(), com.bytedance.sdk.openadsdk.core.m.a(), adModel, eventName,
                DynamicUnlockView.do__2(""), v3ExtraReportTemplate);
    }

    /**
     * putOpt skips a null value, so a null value leaves the nested stats object empty, but the
     * event is still sent.
     */
    public static void a(n adModel, String eventName, String value) {
        if (adModel == null) {
            return;
        }
        JSONObject v3ExtraReportTemplate = new JSONObject();
        JSONObject stats = new JSONObject();
        try {
            stats.putOpt(DynamicUnlockView.do__2(""), value);
            v3ExtraReportTemplate.putOpt(DynamicUnlockView.do__2(""), stats);
        } catch (JSONException e) {
        }
        b(System.currentTimeMillis(), com.bytedance.sdk.openadsdk.core.m.a(), adModel, eventName,
                DynamicUnlockView.do__2(""), v3ExtraReportTemplate);
    }

    /**
     * Copies actionData into a stats object and sends it as a string under a fixed key, with
     * eventName as the label. If a put fails, the error is logged through l.this_ and whatever was
     * built so far is still sent.
     */
    public static void a(final Context context, final n adModel, final String eventName, final String tag, final Map<String, Object> actionData) {
        if (adModel == null) {
            return;
        }
        JSONObject v3Extra = new JSONObject();
        JSONObject stats = new JSONObject();
        try {
            if (actionData != null) {
                for (Map.Entry<String, Object> entry : actionData.entrySet()) {
                    stats.put(entry.getKey(), entry.getValue());
                }
            }
            v3Extra.put(com.bytedance.a.a.e.d.e_2.static_(""), stats.toString());
        } catch (Throwable t) {
            com.bytedance.sdk.component.utils.l.this_(t.toString());
        }
        b(System.currentTimeMillis(), context, adModel, eventName, tag, v3Extra);
    }

    /**
     * Behaves like the overload above except for where its key comes from and its catch, which
     * handles only JSONException and prints the stack trace.
     */
    public static void b(Context context, final n adModel, String label, String tag, final Map<String, Object> actionData) {
        if (adModel == null) {
            return;
        }
        JSONObject v3Extra = new JSONObject();
        JSONObject stats = new JSONObject();
        try {
            if (actionData != null) {
                for (Map.Entry<String, Object> entry : actionData.entrySet()) {
                    stats.put(entry.getKey(), entry.getValue());
                }
            }
            v3Extra.put(com.bykv.vk.openvk.component.video.a.b.b.c_2.c1666864740628dc(""), stats.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        b(System.currentTimeMillis(), context, adModel, label, tag, v3Extra);

    }

    /**
     * Nothing is sent unless both context and actionData are non-null. duration goes in as a
     * number and actionData as its JSON string.
     */
    public static void a(Context context, final n adModel, String label, String tag, long duration, final JSONObject actionData) {
        if (adModel == null) {
            return;
        }
        if (context != null && actionData != null) {
            JSONObject v3Extra = new JSONObject();
            try {
                v3Extra.put(DynamicUnlockView.do__2(""), duration);
                v3Extra.put(DynamicUnlockView.do__2(""), actionData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            b(System.currentTimeMillis(), context, adModel, label, tag, v3Extra);
        }
    }

    /**
     * Behaves like the overload above, with the duration and actionData parameters in swapped
     * positions and keys from a different source. A failing put is swallowed silently.
     */
    public static void a(Context context, final n adModel, String label, String tag, final JSONObject actionData, long duration) {
        if (adModel == null) {
            return;
        }
        if (context != null && actionData != null) {
            JSONObject v3Extra = new JSONObject();
            try {
                v3Extra.put(com.bykv.vk.openvk.component.video.a.b.a.c_2.c1666864740628dc(""), actionData.toString());
                v3Extra.put(com.bykv.vk.openvk.component.video.a.b.a.c_2.c1666864740628dc(""), duration);
            } catch (Throwable t) {
            }

            b(System.currentTimeMillis(), context, adModel, label, tag, v3Extra);
        }
    }

    /**
     * Adds duration, fileType and the actionData entries to the event. For the two tags matched
     * below, callback.a sees the stats object before it is turned into a string. Any error in the
     * block is swallowed, and the partly built v3Extra is still sent.
     */
    public static void a(Context context, final n adModel, String label, String tag, long duration, int fileType, Map<String, Object> actionData, f_2 callback) {
        if (adModel == null) {
            return;
        }
        JSONObject v3Extra = new JSONObject();
        JSONObject stats = new JSONObject();
        try {
            v3Extra.put(com.bytedance.a.a.e.d.c_2.do__2(""), duration);
            v3Extra.put(com.bytedance.a.a.e.d.c_2.do__2(""), fileType);
            if (actionData != null) {
                for (Map.Entry<String, Object> entry : actionData.entrySet()) {
                    stats.put(entry.getKey(), entry.getValue());
                }
            }
            if (com.bytedance.a.a.e.d.c_2.do__2("").equals(tag) || com.bytedance.a.a.e.d.c_2.do__2("").equals(tag)) {
                if (callback != null) {
                    callback.a(stats);
                }
            }
            // Because the stats are serialised after the callback runs, anything the callback adds
            // reaches the report. Moving this line above the callback would lose those additions.
            v3Extra.put(com.bytedance.a.a.e.d.c_2.do__2(""), stats.toString());
        } catch (Throwable t) {
        }

        b(System.currentTimeMillis(), context, adModel, label, tag, v3Extra);
    }


    /**
     * Unlike most JSONObject overloads, a null actionData does not drop the event. It goes to the
     * five-argument b, which still reports ac() and F(). Afterwards p.c(adModel) runs on the
     * caller's thread when tag matches a fixed string.
     */
    public static void a(Context context, n adModel, String label, String tag, JSONObject actionData) {
        if (adModel == null) {
            return;
        }
        if (actionData != null) {
            JSONObject v3Extra = new JSONObject();
            try {
                v3Extra.put(com.bytedance.a.a.e.d.e_2.static_(""), actionData.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            b(System.currentTimeMillis(), context, adModel, label, tag, v3Extra);
        } else {
            b(System.currentTimeMillis(), context, adModel, label, tag);
        }

        if (com.bytedance.a.a.e.d.e_2.static_("").equals(tag)) {
            p.c(adModel);
        }
    }

    /**
     * A null actionData still produces an event, with an empty v3Extra to which b then adds ac()
     * and F().
     */
    public static void b(Context context, n adModel, String label, String tag, JSONObject actionData) {
        if (adModel == null) {
            return;
        }
        JSONObject v3Extra = new JSONObject();
        if (actionData != null) {
            try {
                v3Extra.put(com.bytedance.sdk.component.d.e.c.a_2.new_(""), actionData.toString());
            } catch (Exception e) {
            }
        }
        b(System.currentTimeMillis(), context, adModel, label, tag, v3Extra);
    }

    /**
     * Here actionData is nested as a JSON object, not as a string as in most other overloads. A
     * null actionData leaves only the duration.
     */
    public static void b(Context context, n adModel, String label, String tag, long duration, JSONObject actionData) {
        if (adModel == null) {
            return;
        }
        JSONObject v3Extra = new JSONObject();
        try {
            v3Extra.put(com.bytedance.sdk.component.b.a.a$b.g_2.try_(""), duration);
            if (actionData != null) {
                v3Extra.putOpt(com.bytedance.sdk.component.b.a.a$b.g_2.try_(""), actionData);
            }
        } catch (Exception e) {
        }
        b(System.currentTimeMillis(), context, adModel, label, tag, v3Extra);
    }

    /**
     * Passes the label and duration to core.d.c_2.a without any ad model.
     */
    public static void a(Context context, String label, long duration) {
        com.bytedance.sdk.openadsdk.core.d.c_2.a(context, label, duration);
    }

    /**
     * Runs in a queued task. duration is added unless it is -1, stats is copied into a string, and
     * a(long, ...) builds the event.
     */
    public static void a(final n adModel, final String label, final long duration, final Map<String, Object> stats) {
        if (adModel == null) {
            return;
        }
        final long initTime = System.currentTimeMillis();
        a(new com.bytedance.a.a.f.g_2(com.bytedance.a.a.e.d.e_2.static_("")) {
            @Override
            public void run() {
                JSONObject v3ExtraReportTemplate = new JSONObject();
                try {
                    // -1 means no duration is reported
                    if (duration != -1) {
                        v3ExtraReportTemplate.put(com.bytedance.sdk.component.d.e.c.a_2.new_(""), duration);
                    }
                    JSONObject stats1 = new JSONObject();
                    if (stats != null) {
                        for (Map.Entry<String, Object> entry : stats.entrySet()) {
                            stats1.put(entry.getKey(), entry.getValue());
                        }
                    }
                    v3ExtraReportTemplate.put(com.bytedance.sdk.component.d.e.c.a_2.new_(""), stats1.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Here a fixed string goes into a(long, ...)'s tag argument, which fills the
                // builder's b slot, and label goes into its c slot. That is the reverse of how the
                // b overloads place label and tag.
                c_2.a(initTime, adModel, com.bytedance.sdk.component.d.e.c.a_2.new_(""), label, v3ExtraReportTemplate, null, null);
            }
        });
    }

    /**
     * Passes -1 as the duration, so no duration entry is written.
     */
    public static void b(n adModel, String label, Map<String, Object> stats) {
        if (adModel == null) {
            return;
        }
        a(adModel, label, -1L, stats);
    }

    /**
     * Builds the event directly on the calling thread, with no dispatch and no null check on
     * v3Extra. Unlike the private b overloads, it passes ac() to the builder's e slot instead of
     * putting it into v3Extra, adds no F() value, and forwards loadExtra to the final a call.
     */
    public static void a(final long startTime, final n adModel, final String tag, final String label, final JSONObject v3Extra, final f_2 callback, final com.bytedance.sdk.openadsdk.c.b.a_2 loadExtra) {
        if (adModel == null) {
            return;
        }
        new a_2.a_3(startTime)
                .f(adModel.Y())
                .h(adModel.aZ())
                .e(adModel.ac())
                .a(adModel.Z())
                .b(tag)
                .c(label)
                .a(v3Extra)
                .a(loadExtra);
    }

    /**
     * Calls the five-argument b with tag in its label position and label in its tag position, so
     * tag becomes the event label.
     */
    public static void a(Context context, n adModel, String tag, String label) {
        if (adModel == null) {
            return;
        }
        b(System.currentTimeMillis(), context, adModel, tag, label);
    }

    /**
     * Has the same body as the overload above, so the same swap of tag and label applies.
     */
    public static void b(Context context, n adModel, String tag, String label) {
        if (adModel == null) {
            return;
        }
        b(System.currentTimeMillis(), context, adModel, tag, label);
    }

    /**
     * Reports the model's native ad type and g(). Both the null check and the event time happen
     * inside the task.
     */
    public static void b(final Context context, final n adModel, final String tag) {
        a(new com.bytedance.a.a.f.g_2(com.bytedance.a.a.e.d.e_2.static_("")) {
            @Override
            public void run() {
                if (adModel == null) {
                    return;
                }
                JSONObject stats = new JSONObject();
                JSONObject v3Extra = new JSONObject();
                try {
                    // If x() returns null, the resulting exception is caught and logged, and the
                    // event is sent with an empty v3Extra.
                    stats.put(com.bytedance.sdk.component.a.j_2.this_(""), adModel.x().getNativeAdType());
                    stats.put(com.bytedance.sdk.component.a.j_2.this_(""), adModel.g());
                    v3Extra.put(com.bytedance.sdk.component.a.j_2.this_(""), stats.toString());
                } catch (Throwable t) {
                    com.bytedance.sdk.component.utils.l.this_(t.toString());
                }
                c_2.b(System.currentTimeMillis(), context, adModel, tag, com.bytedance.sdk.component.a.j_2.this_(""),
                        v3Extra);
            }
        });
    }

    /**
     * Reports the time passed since the stored ad was saved; entries older than ten minutes
     * or with a negative age are cleared instead.
     */
    public static void a(final String codeId) {
        // Taken before queueing. The age check below uses the time at which the task runs, not
        // this value.
        final long initTime = System.currentTimeMillis();
        a(new com.bytedance.a.a.f.g_2(com.bytedance.a.a.e.c_2.new_("")) {
            @Override
            public void run() {
                try {
                    JSONObject v3ExtraReportTemplate = new JSONObject();
                    JSONObject stats = new JSONObject();
                    stats.put(com.bytedance.sdk.component.a.j_2.this_(""), codeId);
                    v3ExtraReportTemplate.put(com.bytedance.sdk.component.a.j_2.this_(""), stats.toString());
                    // For example, a stored time 240000 ms old gives a usetime of 240000, which is
                    // reported. One that is 660000 ms old is over 600000 and is cleared with
                    // k_2.d(). A k_2.c() value in the future makes usetime negative, so it is
                    // cleared as well.
                    long usetime = System.currentTimeMillis() - com.bytedance.sdk.openadsdk.l.k_2.c();
                    if (usetime > 600000 || usetime < 0) {
                        com.bytedance.sdk.openadsdk.l.k_2.d();
                        return;
                    }
                    v3ExtraReportTemplate.put(com.bytedance.sdk.component.a.j_2.this_(""), usetime);
                    String adStr = com.bytedance.sdk.openadsdk.l.k_2.a();
                    // The stored string is parsed and turned into a model. If b_2.a returns null,
                    // the method returns without clearing. Any exception in this task, including a
                    // parse failure, is swallowed and nothing is reported.
                    JSONObject adJSON = PangleVideoBridge.jsonObjectInit(adStr);
                    n adModel = com.bytedance.sdk.openadsdk.core.b_2.a(adJSON);
                    if (adModel == null) {
                        return;
                    }
                    // The value from k_2.b() fills a(long, ...)'s tag slot and a fixed string
                    // fills its label slot.
                    c_2.a(initTime, adModel, com.bytedance.sdk.openadsdk.l.k_2.b(), com.bytedance.sdk.component.a.j_2.this_(""),
                            v3ExtraReportTemplate, null, null);
                } catch (Throwable t) {

                }
            }
        });
    }

    /**
     * Every task in this class goes through here. A null task is ignored. When w.a() returns true,
     * the task goes to the executor returned by e_2.goto_(); otherwise it runs before this method
     * returns. Callers therefore cannot assume the event has been built when their call returns.
     */
    public static void a(com.bytedance.a.a.f.g_2 task) {
        if (task == null) {
            return;
        } else if (w.a()) {
            com.bytedance.a.a.f.e_2.goto_().execute(task);
        } else {
            task.run();
        }
    }

    /**
     * Sends only when eventCallback is non-null and its a() returns true, and both checks happen
     * on the caller's thread. The tag goes into v3Extra, along with the string form of
     * eventCallback.b() when that is non-null. label becomes the event label and m.a() supplies
     * the context.
     */
    @JProtect
    @Keep
    public static void a(final String tag, final n adModel, final String label, final f_2 eventCallback) {
        if (adModel == null || eventCallback == null || !eventCallback.a()) {
            return;
        }
        final long initTime = System.currentTimeMillis();
        a(new com.bytedance.a.a.f.g_2(com.bytedance.a.a.e.d.e_2.static_("")) {
            @Override
            public void run() {
                JSONObject v3ExtraReportTemplate = new JSONObject();
                try {
                    v3ExtraReportTemplate.put(com.bykv.vk.openvk.component.video.a.b.b.c_2.c1666864740628dc(""), tag);
                    if (eventCallback != null && eventCallback.b() != null) {
                        v3ExtraReportTemplate.put(com.bykv.vk.openvk.component.video.a.b.b.c_2.c1666864740628dc(""),
                                eventCallback.b().toString());
                    }
                } catch (Throwable e) {
                }
                c_2.b(initTime, com.bytedance.sdk.openadsdk.core.m.a(), adModel, label,
                        com.bykv.vk.openvk.component.video.a.b.b.c_2.c1666864740628dc(""), v3ExtraReportTemplate);
            }
        });
    }

    /**
     * Reports an event with separate play and web durations. extra is changed in place inside the
     * task: its nested stats string is parsed, extended and written back, and label is stored in
     * it. For one eventTag, p.c also runs, a time difference is added and S() may be reported. The
     * builder then gets tag in its d slot and the two durations as strings in f and g, where other
     * methods put model values in f.
     */
    @JProtect
    @Keep
    public static void a(final n adModel, final String tag, final String label,
                         final String eventTag, final long playDuration, final long webDuration, final JSONObject extra) {
        if (adModel == null) {
            return;
        }
        final long initTime = System.currentTimeMillis();
        a(new com.bytedance.a.a.f.g_2(com.bykv.vk.openvk.component.video.a.b.a.c_2.c1666864740628dc("")) {
            @Override
            public void run() {
                {
                    // A null extra skips this whole block, and the event is built with a null
                    // v3Extra.
                    if (extra != null) {
                        JSONObject with_tpl_stats = new JSONObject();
                        try {
                            // optString with a null default returns null when the key is missing,
                            // which leaves with_tpl_stats as a fresh empty object.
                            String jsonStats = extra.optString(com.bykv.vk.openvk.component.video.a.b.a.c_2.c1666864740628dc(""), null);
                            if (jsonStats != null) {
                                with_tpl_stats = PangleVideoBridge.jsonObjectInit(jsonStats);
                            }
                            // Every eventTag except one fixed value gets e_2.d(context) added to
                            // the nested stats.
                            if (!com.bykv.vk.openvk.component.video.a.b.a.c_2.c1666864740628dc("").equals(eventTag)) {
                                with_tpl_stats.put(com.bykv.vk.openvk.component.video.a.b.a.c_2.c1666864740628dc(""),
                                        com.bytedance.sdk.openadsdk.l.e_2.d(com.bytedance.sdk.openadsdk.core.m.a()).toString());
                            }
                            extra.put(com.bykv.vk.openvk.component.video.a.b.a.c_2.c1666864740628dc(""), with_tpl_stats.toString());
                            extra.put(com.bykv.vk.openvk.component.video.a.b.a.c_2.c1666864740628dc(""), label);
                            // A JSONException anywhere in this block skips the rest of the block,
                            // but the event below is still built with extra as it stands.
                            if (com.bykv.vk.openvk.component.video.a.b.a.c_2.c1666864740628dc("").equals(eventTag)) {
                                p.c(adModel);
                                String webDurationTimeStamp = extra.optString(com.bykv.vk.openvk.component.video.a.b.a.c_2.c1666864740628dc(""));
                                // The truncated current seconds minus n.s of the stored string,
                                // clamped at 0.0. For example, 3000 now and 2990 stored gives
                                // 10.0.
                                double time = System.currentTimeMillis() / 1000;
                                double time2 = n.s(webDurationTimeStamp);
                                double ad_value = time - time2;
                                float value = Double.valueOf(ad_value).floatValue();
                                extra.putOpt(com.bykv.vk.openvk.component.video.a.b.a.c_2.c1666864740628dc(""), value > 0.0F ? value : 0.0F);
                                if (!TextUtils.isEmpty(com.bytedance.sdk.openadsdk.core.j_2.a(com.bytedance.sdk.openadsdk.core.m.a()))) {
                                    if (adModel != null) {
                                        com.bytedance.sdk.openadsdk.c.a.c_2.a(com.bytedance.sdk.openadsdk.k.a_2.a(adModel.S(), true));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    //统计上报
                    new a_2.a_3(initTime)
                            .d(tag)
                            .b(label)
                            .c(eventTag)
                            .f(String.valueOf(playDuration))
                            .g(String.valueOf(webDuration))
                            .a(adModel.Z())
                            .a(extra)
                            .h(adModel.aZ())
                            .a((com.bytedance.sdk.openadsdk.c.b.a_2) null);
                    // This log line is written only when l.native_() returns true, and it does not
                    // change the report.
                    if (com.bytedance.sdk.component.utils.l.native_()) {
                        com.bytedance.sdk.component.utils.l.final_(com.bytedance.a.a.e.c_2.new_(""),
                                com.bytedance.a.a.e.c_2.new_(""));
                    }
                }
            }
        });
    }

    /**
     * Reports a label with an action map. initTime is taken before the null check, but a null
     * adModel still returns without queueing anything.
     */
    @JProtect
    @Keep
    public static void a(final n adModel, final String label, final Map<String, Object> actionData) {
        final long initTime = System.currentTimeMillis();
        if (adModel == null) {
            return;
        }
        a(new com.bytedance.a.a.f.g_2(com.bytedance.a.a.e.d.c_2.do__2("")) {
            @Override
            public void run() {
                Context context = com.bytedance.sdk.openadsdk.core.m.a();
                JSONObject v3Extra = new JSONObject();
                // A null or empty map skips the stats and goes to the five-argument b, which still
                // sends ac() and F().
                if (actionData != null && actionData.size() > 0) {
                    try {
                        JSONObject stats = new JSONObject();
                        // e_2.d(context) is put first, so a map entry with the same key replaces
                        // it.
                        stats.put(com.bytedance.sdk.component.d.e.c.a_2.new_(""),
                                com.bytedance.sdk.openadsdk.l.e_2.d(context).toString());
                        // this entry is taken out of the map and reported at the top level
                        Object removed = actionData.remove(com.bytedance.sdk.component.d.e.c.a_2.new_(""));
                        // The entry removed above is gone from the caller's map from now on,
                        // possibly after this method has returned, and this loop sees only the
                        // remaining entries.
                        for (Map.Entry<String, Object> entry : actionData.entrySet()) {
                            stats.put(entry.getKey(), entry.getValue());
                        }
                        // The removed value is reported only if it is a Long. A Long of 3500L
                        // gives 3500, while an Integer of 3500 or a missing entry gives 0.
                        if (removed instanceof Long) {
                            v3Extra.put(com.bytedance.sdk.component.d.e.c.a_2.new_(""), removed);
                        } else {
                            v3Extra.put(com.bytedance.sdk.component.d.e.c.a_2.new_(""), 0);
                        }
                        v3Extra.put(com.bytedance.sdk.component.d.e.c.a_2.new_(""), stats.toString());
                    } catch (Exception e) {
                    }
                    c_2.b(initTime, context, adModel, label, com.bytedance.sdk.component.d.e.c.a_2.new_(""), v3Extra);
                } else {
                    c_2.b(initTime, context, adModel, label, com.bytedance.sdk.component.d.e.c.a_2.new_(""));
                }
            }
        });
    }

    /**
     * Fills the builder with a v3Extra holding only ac() and F(), puts label in b and tag in c,
     * and puts the model's Y(), Z() and aZ() in the f, a and h slots.
     */
    @JProtect
    @Keep
    private static void b(final long initTime, final Context context, final n adModel, final String label, final String tag) {
        if (adModel == null) {
            return;
        }

        // A null adModel is dropped before any task is queued. initTime comes from the caller, so
        // the event keeps the time of the call.
        a(new com.bytedance.a.a.f.g_2(com.bytedance.sdk.component.a.j_2.this_("")) {
            @Override
            public void run() {

                JSONObject v3Extra = new JSONObject();
                try {
                    // putOpt leaves out a null ac() or F() instead of writing a null entry.
                    v3Extra.putOpt(com.bytedance.sdk.component.d.e.c.a_2.new_(""), adModel.ac());
                    v3Extra.putOpt(com.bytedance.sdk.component.d.e.c.a_2.new_(""), adModel.F());
                } catch (JSONException e) {
                }

                new a_2.a_3(initTime)
                        .b(label)
                        .c(tag)
                        .f(adModel.Y())
                        .a(adModel.Z())
                        .a(v3Extra)
                        .h(adModel.aZ())
                        .a((com.bytedance.sdk.openadsdk.c.b.a_2) null);
            }
        });
    }

    /**
     * Most overloads end up here. In the queued task, ac() and F() are added to the caller's
     * v3extra. The builder then gets label in b, tag in c and the model's Y(), Z() and aZ().
     */
    @JProtect
    @Keep
    private static void b(final long initTime, final Context context, final n adModel, final String label, final String tag, final JSONObject v3extra) {
        if (adModel == null) {
            return;
        }
        a(new com.bytedance.a.a.f.g_2(com.bykv.vk.openvk.component.video.a.b.a.c_2.c1666864740628dc("")) {
            @Override
            public void run() {
                // The caller's object itself is changed, not a copy, and possibly after the caller
                // has returned, so callers should not reuse it for another event.
                JSONObject v3Extra = v3extra;
                try {
                    if (v3Extra != null) {
                        v3Extra.putOpt(com.bytedance.sdk.component.b.a.a$b.g_2.try_(""), adModel.ac());
                        v3Extra.putOpt(com.bytedance.sdk.component.b.a.a$b.g_2.try_(""), adModel.F());
                    } else {
                        // A null v3extra is logged through l.final_, and the event is still built
                        // with a null v3Extra.
                        com.bytedance.sdk.component.utils.l.final_(com.bytedance.sdk.component.b.a.a$b.g_2.try_(""),
                                com.bytedance.sdk.component.b.a.a$b.g_2.try_(""));
                    }
                } catch (JSONException e) {
                }

                new a_2.a_3(initTime)
                        .b(label)
                        .c(tag)
                        .f(adModel.Y())
                        .a(adModel.Z())
                        .a(v3Extra)
                        .h(adModel.aZ())
                        .a((com.bytedance.sdk.openadsdk.c.b.a_2) null);
            }
        });
    }

    /**
     * Copies actionData into a stats string under a fixed key and sends it. A null map gives the
     * empty object "{}".
     */
    public static void c(Context context, final n adModel, String label, String tag, Map<String, Object> actionData) {
        if (adModel == null) {
            return;
        }
        JSONObject v3ExtraReportTemplate = new JSONObject();

        JSONObject stats = new JSONObject();
        try {
            if (actionData != null) {
                for (Map.Entry<String, Object> entry : actionData.entrySet()) {
                    stats.put(entry.getKey(), entry.getValue());
                }
            }
            v3ExtraReportTemplate.put(com.bytedance.sdk.component.b.a.a$b.g_2.try_(""), stats.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        b(System.currentTimeMillis(), context, adModel, label, tag, v3ExtraReportTemplate);
    }



    /**
     * A null actionData is replaced with an empty object, so b always has an object to add ac()
     * and F() to. A non-null actionData is handed over as is and receives those two entries.
     */
    @JProtect
    @Keep
    public static void c(Context context, final n adModel, String label, String tag, JSONObject actionData) {
        if (adModel == null) {
            return;
        }

        if (actionData == null) {
            actionData = new JSONObject();
        }


        b(System.currentTimeMillis(), context, adModel, label, tag, actionData);
    }

    /**
     * Works like c with a map, but passes tag and label to b in label and tag order, so tag
     * becomes the event label. Any exception is swallowed.
     */
    public static void d(Context context, final n adModel, String tag, String label, Map<String, Object> extras) {
        if (adModel == null) {
            return;
        }
        JSONObject v3ExtraReportTemplate = new JSONObject();
        try {
            JSONObject stats = new JSONObject();
            if (extras != null) {
                for (Map.Entry<String, Object> entry : extras.entrySet()) {
                    stats.put(entry.getKey(), entry.getValue());
                }
            }
            v3ExtraReportTemplate.put(com.bytedance.sdk.component.d.e.c.a_2.new_(""), stats.toString());
        } catch (Exception e) {
        }
        b(System.currentTimeMillis(), context, adModel, tag, label, v3ExtraReportTemplate);
    }

    /**
     * Works like d except for where its key comes from and its catch, which handles only
     * JSONException and prints the stack trace.
     */
    public static void e(Context context, final n adModel, String tag, String label, Map<String, Object> extras) {
        if (adModel == null) {
            return;
        }
        JSONObject v3ExtraReportTemplate = new JSONObject();
        try {
            JSONObject stats = new JSONObject();
            if (extras != null) {
                for (Map.Entry<String, Object> entry : extras.entrySet()) {
                    stats.put(entry.getKey(), entry.getValue());
                }
            }
            v3ExtraReportTemplate.put(com.bytedance.sdk.component.b.a.a$b.g_2.try_(""), stats.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        b(System.currentTimeMillis(), context, adModel, tag, label, v3ExtraReportTemplate);
    }


}
