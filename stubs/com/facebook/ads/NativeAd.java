// Stand-in for the Facebook Audience Network SDK (not served here): a native ad whose texts are made from its
// placement id. Loading reports on the main looper (an error for an empty placement id); the views registered
// for interaction report clicks to the listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> registeredViews = new ArrayList<>();
    private NativeAdListener listener;
    private boolean adLoaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        adLoaded = false;
        handler.post(() -> {
            if (placementId == null || placementId.trim().isEmpty()) {
                if (listener != null) {
                    listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No placement id"));
                }
                return;
            }
            adLoaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public String getAdvertiserName() {
        return adLoaded ? "Ad for " + placementId : null;
    }

    public String getAdBodyText() {
        return adLoaded ? "Sponsored content of placement " + placementId : null;
    }

    public String getAdCallToAction() {
        return adLoaded ? "Learn more" : null;
    }

    public boolean hasCallToAction() {
        return getAdCallToAction() != null;
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        unregisterView();
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
            registeredViews.add(clickable);
        }
    }

    public void unregisterView() {
        for (View clickable : registeredViews) {
            clickable.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    public class NativeAdLoadConfigBuilder {
        private NativeAdListener adListener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            adListener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(adListener);
        }
    }

    public static class NativeLoadAdConfig {
        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
