// Stand-in for the Facebook Audience Network SDK (not served here): what every ad shares. Loading reports on the
// main looper: an error for an empty placement id, else the ad is loaded.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class LoadableAd<L extends AdListener> implements Ad {
    final String placementId;
    final Handler handler = new Handler(Looper.getMainLooper());
    L listener;
    boolean adLoaded;

    LoadableAd(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    void load(L adListener) {
        listener = adListener;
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
}
