/*
 * Binds one native ad entry to a list row and handles clicks on it. The constructor finds
 * native_ad_image and, if it is not an AdImageView, swaps in an AdImageView at the same child
 * index, copying the scale type, padding, background and layout params. bind loads the image
 * through the manager, fills title and brief, optionally applies the entry's colors, and gives the
 * row and its button one shared listener. A click opens the ad, zeroes its weight, and stages the
 * next backup entry in the clicked position.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.content.Intent;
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
import com.dot.to.dot.connect.puzzle.game.R;

import com.safedk.android.utils.Logger;

import java.util.List;

public class NativeAdViewHolder extends RecyclerView.ViewHolder{

    public AdImageView imageView;

    public TextView titleView;
    public TextView briefView;
    public View backgroundView;
    public View buttonView;
    public boolean isCardView;
    /**
     * When true, a CardView background is tinted with setCardBackgroundColor rather than a color
     * filter.
     */
    static boolean cardSupported;

    static {
        try {
            cardSupported = true;
        } catch (Throwable e) {
            cardSupported = false;
        }
    }

    NativeAdViewHolder(View itemView) {
        super(itemView);
        int nativeAdImageId = R.id.native_ad_image;
        ImageView tempView = (ImageView) itemView.findViewById(nativeAdImageId);
        if(tempView instanceof AdImageView) {
            imageView = (AdImageView) tempView;
        } else {
            //非AdImageView,动态替换
            ViewGroup parent = (ViewGroup) tempView.getParent();
            int index = parent.indexOfChild(tempView);
            parent.removeView(tempView);

            imageView = new AdImageView(tempView.getContext());
            imageView.setId(nativeAdImageId);
            imageView.setScaleType(tempView.getScaleType());
            imageView.setPadding(tempView.getPaddingLeft(), tempView.getPaddingTop(),
                    tempView.getPaddingRight(), tempView.getPaddingBottom());
            if(Build.VERSION.SDK_INT >= 16) {
                imageView.setBackground(tempView.getBackground());
            } else {
                imageView.setBackgroundDrawable(tempView.getBackground());
            }
            // Reusing the original layout params and index keeps the replacement's size and
            // position in the layout.
            parent.addView(imageView, index, tempView.getLayoutParams());
        }
        if(imageView == null) {
            throw new RuntimeException("miss native_ad_image");
        }

        titleView = itemView.findViewById(R.id.native_ad_title);
        briefView = itemView.findViewById(R.id.native_ad_brief);

        backgroundView = itemView.findViewById(R.id.native_ad_background);
        buttonView = itemView.findViewById(R.id.native_ad_button);

        if(cardSupported) {
            isCardView = backgroundView != null && (backgroundView instanceof CardView);
        }
    }
    void bind(final NativeAdAdapter adapter, final AdConfig.AppEntry entry, final NativeAdManager manager,
              boolean hasStyle) {
        imageView.setPromptApp(entry);
        imageView.setCallback(manager.loader);
        // One listener instance serves both the row and the button, so both clicks behave the same
        // and share the block flag.
        final View.OnClickListener listener = new View.OnClickListener(){
            //同一时间只响应一次点击
            boolean block = false;
            @Override
            public void onClick(View v) {
                if(block) return;

                block = true;

                Context context = v.getContext();

                //Reset weight
                if(entry.weight > 0) {
                    entry.weight = 0;
                    manager.resetWeight(entry.pkg);
                }

                //Handle the click
                imageView.prompt();
                // Without a link, a market intent for the package opens; otherwise a view intent
                // for the link.
                if(TextUtils.isEmpty(entry.link)) {
                    Intent intent = AdUtils.buildMarketIntent(context, entry.pkg, entry.imageUrl);
                    startActivitySafely(context, intent);
                } else {
                    Intent intent = AdUtils.buildViewIntent(context, entry.link);
                    startActivitySafely(context, intent);
                }

                //Handle data rotation
                List<AdConfig.AppEntry> ads = manager.adsByAdapter.get(adapter);
                if(ads != null && !ads.isEmpty()) {
                    // Non-null whenever ads is non-null, because loadAds stores the backup list
                    // and the index together.
                    int index = manager.rotationIndexByAdapter.get(adapter);
                    manager.rotationIndexByAdapter.put(adapter, index + 1);
                    int position = getAdapterPosition();
                    AdConfig.AppEntry newEntry = ads.get(index % ads.size());
                    Logger2.logDebug("pending update " + newEntry.pkg);
                    adapter.pendingAd = Pair.create(position, newEntry);

                    if(manager.isDownloaded(newEntry.imageUrl)) {
                        manager.markPending(adapter);
                    } else {
                        manager.downloadImage(newEntry.imageUrl);
                    }
                }

                // The host's own listener runs after the ad has been opened and the rotation
                // staged.
                if(adapter.clickListener != null) {
                    adapter.clickListener.onClick(v);
                }

                block = false;
            }

            // Logs the call and skips a null intent
            private void startActivitySafely(Context context, Intent intent) {
                // Logs the call and then skips a null intent, which the intent builders may
                // return.
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
                if(intent == null) {
                    return;
                }
                context.startActivity(intent);
            }

        };
        itemView.setOnClickListener(listener);
        if (buttonView != null) {
            buttonView.setOnClickListener(listener);
        }

        String imageUrl = entry.imageUrl;
        manager.loadImage(imageView, imageUrl);
        if(titleView != null) {
            titleView.setText(entry.title);
        }
        if(briefView != null) {
            briefView.setText(entry.brief);
        }
        // apply style
        if(hasStyle) {
            if (backgroundView != null) {
                if(isCardView) {
                    ((CardView)backgroundView).setCardBackgroundColor(entry.bgColor);
                } else {
                    setBackgroundColorCompat(backgroundView, entry.bgColor);
                }
            }
            if(titleView != null) {
                titleView.setTextColor(entry.titleColor);
            }
            if(briefView != null) {
                briefView.setTextColor(entry.briefColor);
            }
            if(buttonView != null) {
                setBackgroundColorCompat(buttonView, entry.buttonColor);
            }
        }
    }

    @SuppressWarnings("deprecation")
    void setBackgroundColorCompat(View view, int color) {
        Drawable drawable = view.getBackground();
        if(drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            if(Build.VERSION.SDK_INT >= 16) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        } else {
            view.setBackgroundColor(color);
        }
    }
}
