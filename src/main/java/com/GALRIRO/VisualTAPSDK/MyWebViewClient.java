/*
 * Drives the ad WebView through its page events, all state living in static fields of
 * VisualTAPActivity. Start and finish of a page toggle ad_loaded, and a finished page is displayed
 * at once if ad_shown is already set. Any link navigation is intercepted: the WebView is detached
 * from its parent, then two tasks are posted to the current thread's looper. One records the
 * campaign as abandoned for certain campaign types and prepares the next ad; the other opens the
 * URL in an external activity.
 */
package com.GALRIRO.VisualTAPSDK;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

class MyWebViewClient extends WebViewClient {
    /**
     * Mirrors ad_loaded for this client instance: false on page start, true on page finish.
     */
    boolean loadingFinished = false;
    boolean redirect = false;

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

        if (VisualTAPActivity.is_debug) {
            Log.d("GALRIRO", "shouldoverride - before destroy");
        }

        // destroy
        try {
            if (view != null && view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
        } catch (Error e) {
        }
        // now load the real thing

        if (VisualTAPActivity.is_debug) {
            Log.d("GALRIRO", "shouldoverride - destroy successful, now change ad shown to false");
        }

        Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                VisualTAPActivity.ad_shown = false;

                boolean will_add = true;

                // Only CPI and CPC campaigns, or cross campaigns whose rule is "first", are
                // remembered, and only with a positive duration; my_campaign_type must be non-null
                // or equalsIgnoreCase throws.
                if (VisualTAPActivity.my_campaign_type.equalsIgnoreCase("CPI") || VisualTAPActivity.my_campaign_type.equalsIgnoreCase("CPC") || (VisualTAPActivity.my_campaign_type.equalsIgnoreCase("cross") && VisualTAPActivity.my_campaign_rule.equalsIgnoreCase("first"))) {
                    if (VisualTAPActivity.my_campaign_duration > 0) {
                        // add to the abandoned_campaign_metas
                        if (VisualTAPActivity.abandoned_campaign_metas != null) {
                            // A case-insensitive match on campaign id suppresses the add, so the
                            // list keeps one entry per id and the earlier entry's expiry is not
                            // extended.
                            for (int xx = 0; xx < VisualTAPActivity.abandoned_campaign_metas.size(); xx++) {
                                abandoned_campaign_meta meta = VisualTAPActivity.abandoned_campaign_metas.get(xx);
                                if (meta.get_camp_id().equalsIgnoreCase(VisualTAPActivity.my_campaign_id)) {
                                    // dont add this one, it is already tracked
                                    will_add = false;
                                }
                            }
                        } else {
                            // we do not have any abandoned_campaign_metas yet - so we need to create the array
                            VisualTAPActivity.abandoned_campaign_metas = new ArrayList<abandoned_campaign_meta>();
                        }

                        // remember this campaign as abandoned
                        if (will_add)
                            VisualTAPActivity.abandoned_campaign_metas.add(new abandoned_campaign_meta(VisualTAPActivity.my_campaign_id, VisualTAPActivity.my_campaign_duration));
                    }
                }

                // Runs whether or not the campaign was recorded, so a new ad is always prepared
                // after a click.
                VisualTAPActivity.prepareAd();

            }
        }, 1);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The clicked URL goes to any activity that handles ACTION_VIEW; if none
                    // exists the exception is swallowed and the click only removes the ad.
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                }
            }
        }, 1);
        // Returning true stops the WebView from loading the URL itself.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        loadingFinished = false;
        VisualTAPActivity.ad_loaded = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        loadingFinished = true;

        VisualTAPActivity.ad_loaded = true;
        // When ad_shown is already set, the finished page is displayed through a posted task
        // rather than waiting for another show request.
        if (VisualTAPActivity.ad_shown) {
            // just show immedietly
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VisualTAPActivity.displayFullScreenAd();
                }
            }, 1);
        }
    }
}
