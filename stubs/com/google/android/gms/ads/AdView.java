// Stand-in for the ads library (not served here): a blank ad slot; no ads are fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) { }
    public void pause() { }
    public void resume() { }
    public void destroy() { }
}
