// Stand-in for the Facebook Audience Network SDK (not served here): the "AdChoices" mark shown on a native ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;

public class AdOptionsView extends ImageView {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        // A stock Android icon stands in for the SDK's own AdChoices mark.
        setImageResource(android.R.drawable.ic_dialog_info);
        setContentDescription("AdChoices for " + nativeAd.getPlacementId());
    }
}
