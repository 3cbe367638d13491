// Stand-in for the Google Mobile Ads SDK's publisher ad request (see MobileAds stand-in).
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
