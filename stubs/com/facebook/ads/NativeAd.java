// Stand-in for the Facebook Audience Network SDK (not served here): a native ad whose texts are made from its
// placement id. Loading reports on the main looper (an error for an empty placement id); the views registered
// for interaction report clicks to the listener.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

public class NativeAd extends LoadableAd<NativeAdListener> {
    private final List<View> registeredViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        load(config.listener);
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

    /**
     * Always English here; the real SDK returns the word translated for the device language.
     */
    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /**
     * view, mediaView and adIconView are ignored here, so no media or icon is drawn into them,
     * unlike in the real SDK.
     */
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
