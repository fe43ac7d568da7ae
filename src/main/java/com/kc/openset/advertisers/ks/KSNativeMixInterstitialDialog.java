/*
 * Presents an already built ad view as the whole content of a dialog on the given activity.
 */
package com.kc.openset.advertisers.ks;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * Shows the self-rendered ad view; back or a touch outside closes it.
 */
public class KSNativeMixInterstitialDialog extends Dialog {

    public KSNativeMixInterstitialDialog(Activity activity, View adView) {
        super(activity);
        // This must come before setContentView, because the window rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(adView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
