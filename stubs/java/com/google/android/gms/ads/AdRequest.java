// Stand-in for the Google Mobile Ads SDK's ad request (see MobileAds stand-in). Carries nothing:
// the stand-in has no ad server to send it to.
package com.google.android.gms.ads;

public class AdRequest {

    /** The SDK's code for "the request succeeded but no ad was returned". */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
