// Stand-in for the ad network, which is an outside service: it serves no ad.
// The banner view stays empty and loading reports an error to its listener.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

// A layout, as the banner holds the ad: empty, it takes no room in its wrap_content container.
public class AdView extends RelativeLayout implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        if (adListener != null) {
            adListener.onError(this, new AdError("No ad served"));
        }
    }
}
