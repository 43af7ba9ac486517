/* Stand-in for the ad service (its real library is not served): fetches no ad and draws nothing. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
}
