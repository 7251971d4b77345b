/*
 * Collects e_2 values for a set of keys, reusing entries from a weak or a strong static cache and
 * loading the rest inside a BaseRxTask that reports to the given SafeObserver. Cached hits are
 * gathered first. If every key hits, onNext is called directly and no task is created.
 */
package com.zaldelia.utils;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.e_2;
import com.zaldelia.utils.rx.BaseRxTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LottieCacheUtils {

    private static final Map<String, e_2> strongCache = new HashMap<>();
    private static final Map<String, WeakReference<e_2>> weakCache = new HashMap<>();

    public static void preloadAnimations(final Context appContext, final LottieAnimationView.CacheStrategy strategy,
                                         SafeObserver<Map<String, e_2>> pSubscriber, final String... keys) {
        final Map<String, e_2> result = new HashMap<>();
        for (final String key : keys) {
            // The weak cache is checked first, and a cleared reference leaves the key out of
            // result, so that key is loaded again below.
            if (weakCache.containsKey(key)) {
                e_2 composition = weakCache.get(key).get();
                if (composition != null) {
                    result.put(key, composition);
                }
            } else if (strongCache.containsKey(key)) {
                result.put(key, strongCache.get(key));
            }
        }

        // The check compares against keys.length, so duplicate keys that collapse into one map
        // entry never pass it and always lead to a task.
        if (result.size() == keys.length) {
            pSubscriber.onNext(result);
            return;
        }

        new BaseRxTask<Map<String, e_2>>(pSubscriber) {
            @Override
            public void emit(io.reactivex.h<Map<String, e_2>> pEmitter) {
                for (final String key : keys) {
                    if (!result.containsKey(key)) {
                        final e_2 composition =
                                e_2.a_2.do__5(appContext.getApplicationContext(), key);
                        // Any other strategy still puts the loaded value in result but caches
                        // nothing.
                        if (strategy == LottieAnimationView.CacheStrategy.Strong) {
                            strongCache.put(key, composition);
                        } else if (strategy == LottieAnimationView.CacheStrategy.Weak) {
                            weakCache.put(key, new WeakReference<>(composition));
                        }
                        result.put(key, composition);
                    }
                }
                pEmitter.onNext(result);
                pEmitter.onComplete();
            }
        };
    }
}
