/*
 * Stand-in for Google Mobile Ads' AdRequest, which no package registry reachable here serves.
 * It carries nothing; the builder only takes the calls the app makes.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
