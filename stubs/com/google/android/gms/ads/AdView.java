/*
 * Stand-in for Google Mobile Ads' banner view, which no package registry reachable here serves.
 * It is an empty view that layouts inflate; loadAd only logs the request, no ad is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "ad requested; the stand-in shows no ad");
    }
}
