// Stand-in for the ad service's banner: a plain view that says "Ad" once loaded.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the text Ad at once; the SDK fetches a banner.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }

    public void destroy() {
    }
}
