/*
 * Fluent contract for describing one image load: each setter records an option and returns the
 * builder for chaining, and either load, which reports the result to a callback, or into, which
 * targets an ImageView, ends the chain and hands back an ImageTask for the started request.
 */
package com.bytedance.sdk.component.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface RequestBuilder {

    RequestBuilder setWidth(int widthPx);

    RequestBuilder setKey(String url);

    RequestBuilder setSkipCache(boolean skipDiskCache);

    RequestBuilder setHeight(int heightPx);

    RequestBuilder setFilePath(String imagePath);

    RequestBuilder setPlaceholderRes(int resId);

    RequestBuilder setBitmapConfig(Bitmap.Config config);

    RequestBuilder setErrorRes(int resId);

    RequestBuilder setLoadListener(ErrorListener listener);

    ImageTask load(ImageCallback callback);

    RequestBuilder setCacheStrategy(CacheStrategy cacheStrategy);

    ImageTask into(ImageView imageView);

    RequestBuilder setScaleType(ImageView.ScaleType type);

    RequestBuilder setTransformation(Transformation bitmapTransformation);

}
