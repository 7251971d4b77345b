/*
 * Binds one ad entry from the config into a RecyclerView row and handles clicks on it. The
 * constructor finds the row's image, title, brief, background and button views, putting an
 * AdImageView in place of a plain ImageView if the layout has one. bind then fills text, loads the
 * image through the manager, can apply the entry's colors, and attaches one click handler to the
 * row and its button. On click the handler opens the market or link. It then takes the next ad
 * from the manager's per-adapter queue and stores it on the adapter as a pending replacement for
 * this row.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

class AdViewHolder extends RecyclerView.ViewHolder {

    AdImageView imageView;
    TextView titleView, briefView;
    View backgroundView, buttonView;
    /**
     * Set once by the static block below: true only when the CardView class can be loaded, so rows
     * still bind when that library is absent.
     */
    static boolean hasCardView;
    boolean isCardBackground;

    static {
        try {
            // Touching the class forces it to load; if it is missing, the resulting error is
            // caught as a Throwable.
            CardView.class.getName();
            hasCardView = true;
        } catch (Throwable ignored) {
            hasCardView = false;
        }
    }

    AdViewHolder(View itemView) {
        super(itemView);
        ImageView originalImageView = (ImageView) itemView.findViewById(R.id.native_ad_image);
        if (originalImageView instanceof AdImageView) {
            imageView = (AdImageView) originalImageView;
        } else if (originalImageView != null) {
            // swap the layout's plain ImageView for an AdImageView in the same place
            ViewGroup group = (ViewGroup) originalImageView.getParent();
            // The child index and the layout params are reused so the new view takes the old one's
            // exact slot and size rules in the parent.
            int index = group.indexOfChild(originalImageView);
            group.removeView(originalImageView);
            imageView = new AdImageView(originalImageView.getContext());
            imageView.setId(R.id.native_ad_image);
            imageView.setScaleType(originalImageView.getScaleType());
            imageView.setPadding(originalImageView.getPaddingLeft(), originalImageView.getPaddingTop(),
                    originalImageView.getPaddingRight(), originalImageView.getPaddingBottom());
            // setBackground exists only from API 16; older releases need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setBackground(originalImageView.getBackground());
            } else {
                imageView.setBackgroundDrawable(originalImageView.getBackground());
            }
            ViewGroup.LayoutParams params = originalImageView.getLayoutParams();
            group.addView(imageView, index, params);
        }
        // The image view is the only required view. The other lookups may return null and are
        // null-checked in bind.
        if (imageView == null) {
            throw new RuntimeException("miss native_ad_image");
        }
        titleView = (TextView) itemView.findViewById(R.id.native_ad_title);
        briefView = (TextView) itemView.findViewById(R.id.native_ad_brief);
        backgroundView = itemView.findViewById(R.id.native_ad_background);
        buttonView = itemView.findViewById(R.id.native_ad_button);
        // The instanceof check needs the CardView class, so it runs only when hasCardView is true;
        // otherwise the field stays false.
        if (hasCardView) {
            isCardBackground = backgroundView != null && backgroundView instanceof CardView;
        }
    }

    void bind(final NativeAdAdapter adapter, final AdConfig.AppEntry entry, final NativeAdManager manager, boolean useDynamicColors) {
        imageView.setPromptApp(entry);
        imageView.setCallback(manager.adTracker);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            // One listener is shared by the row and its button, so this flag drops a nested click
            // on either while the handler is still running.
            boolean clicking = false;

            @Override
            public void onClick(View v) {
                if (clicking) {
                    return;
                }
                clicking = true;
                Context context = v.getContext();
                // The manager is told only on the first click that drops a positive weight; later
                // clicks find weight 0 and skip it.
                if (entry.weight > 0) {
                    entry.weight = 0;
                    manager.resetAdWeight(entry.pkg);
                }
                imageView.tryPrompt();
                if (TextUtils.isEmpty(entry.link)) {
                    context.startActivity(AdUtils.buildMarketIntent(context, entry.pkg, entry.imageUrl));
                } else {
                    context.startActivity(AdUtils.buildViewIntent(context, entry.link));
                }
                List<AdConfig.AppEntry> adQueue = manager.adQueueByCallback.get(adapter);
                if (adQueue != null && !adQueue.isEmpty()) {
                    // Round-robin pick. The stored index only grows, and the modulo wraps it: with
                    // 3 queued ads and a stored 4, element 1 is chosen and 5 is stored.
                    int index = manager.adIndexByCallback.get(adapter);
                    manager.adIndexByCallback.put(adapter, index + 1);
                    AdConfig.AppEntry nextAd = adQueue.get(index % adQueue.size());
                    Logger.logDebug("pending update " + nextAd.pkg);
                    // The clicked row's position is saved with the next ad so the adapter knows
                    // which row to swap.
                    adapter.pendingAd = Pair.create(getAdapterPosition(), nextAd);
                    // A downloaded image lets the manager deliver the pending ad at once;
                    // otherwise the download is started first.
                    if (manager.isAdDownloaded(nextAd.imageUrl)) {
                        manager.setPendingAdCallback(adapter);
                    } else {
                        manager.downloadImage(nextAd.imageUrl);
                    }
                }
                if (adapter.clickListener != null) {
                    adapter.clickListener.onClick(v);
                }
                clicking = false;
            }
        };

        itemView.setOnClickListener(onClickListener);
        if (buttonView != null) {
            buttonView.setOnClickListener(onClickListener);
        }

        String defaultUrl = entry.imageUrl;
        manager.loadImage(imageView, defaultUrl);

        if (titleView != null) {
            titleView.setText(entry.title);
        }
        if (briefView != null) {
            briefView.setText(entry.brief);
        }
        if (useDynamicColors) {
            if (backgroundView != null) {
                if (isCardBackground) {
                    ((CardView) backgroundView).setCardBackgroundColor(entry.backgroundColor);
                } else {
                    setBackgroundTint(backgroundView, entry.backgroundColor);
                }
            }
            if (titleView != null) {
                titleView.setTextColor(entry.titleColor);
            }
            if (briefView != null) {
                briefView.setTextColor(entry.briefColor);
            }
            if (buttonView != null) {
                setBackgroundTint(buttonView, entry.buttonColor);
            }
        }
    }

    /**
     * SRC_IN recolors only the drawable's opaque pixels, so a shaped background such as a rounded
     * button keeps its shape. Without a background the view is filled with a flat color instead.
     */
    void setBackgroundTint(View target, int color) {
        Drawable drawable = target.getBackground();
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                target.setBackground(drawable);
            } else {
                //noinspection deprecation
                target.setBackgroundDrawable(drawable);
            }
        } else {
            target.setBackgroundColor(color);
        }
    }
}
