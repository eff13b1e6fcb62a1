// Stand-in for the Facebook Audience Network SDK (not served here): the common type of all ads.
package com.facebook.ads;

/**
 * The SDK's Ad also declares loadAd and destroy; this one does not.
 */
public interface Ad {
    String getPlacementId();
}
