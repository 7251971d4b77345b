/*
 * Loads Lottie compositions by file name and reports them to an observer as one map keyed by file
 * name. Files found in the static weak or strong caches are reused; if every requested file is
 * found, onNext is called at once on the calling thread, with no onComplete. Otherwise an
 * AsyncExportTask loads only the missing files, stores them according to the cache strategy, and
 * emits the full map followed by onComplete.
 */
package com.zaldelia.utils;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.zaldelia.utils.AsyncExportTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LottieCompositionCache {
    private final static Map<String, LottieComposition> strongCache = new HashMap<>();
    private final static Map<String, WeakReference<LottieComposition>> weakCache = new HashMap<>();

    public static void fetchCompositions(Context context, LottieAnimationView.CacheStrategy strategy,
                                         SimpleObserver<Map<String, LottieComposition>> observer,
                                         String... compositionFiles) {
        Map<String, LottieComposition> loaded = new HashMap<>();
        for (String compositionFile : compositionFiles) {
            // The weak cache is checked first; a cleared reference leaves the file out of loaded,
            // so it is reloaded below although its key stays in weakCache.
            if (weakCache.containsKey(compositionFile)) {
                LottieComposition composition = weakCache.get(compositionFile).get();
                if (composition != null)
                    loaded.put(compositionFile, composition);
            } else if (strongCache.containsKey(compositionFile)) {
                loaded.put(compositionFile, strongCache.get(compositionFile));
            }
        }

        if (loaded.size() == compositionFiles.length) {
            observer.onNext(loaded);
            return;
        }

        new AsyncExportTask<Map<String, LottieComposition>>(observer) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Map<String, LottieComposition>> emitter) {
                for (String compositionFile : compositionFiles) {
                    if (!loaded.containsKey(compositionFile)) {
                        LottieComposition composition = LottieComposition.Factory.fromFileSync(context.getApplicationContext(), compositionFile);
                        // Under any other strategy, such as None, the composition is returned but
                        // not cached.
                        if (strategy == LottieAnimationView.CacheStrategy.Strong)
                            strongCache.put(compositionFile, composition);
                        else if (strategy == LottieAnimationView.CacheStrategy.Weak)
                            weakCache.put(compositionFile, new WeakReference<>(composition));
                        loaded.put(compositionFile, composition);
                    }
                }
                emitter.onNext(loaded);
                emitter.onComplete();
            }
        };
    }
}
