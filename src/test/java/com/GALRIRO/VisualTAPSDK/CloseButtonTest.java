package com.GALRIRO.VisualTAPSDK;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

public class CloseButtonTest extends VisualTAPScenario {

    @Test
    public void theCloseButtonRemovesTheAdAndPreparesTheNext() throws Exception {
        backend.addCampaign("7", "CPI", "first", 60000, "<p>landscape 7</p>", "<p>portrait 7</p>");
        showFirstAd();
        WebView ad = VisualTAPActivity.webView;

        touch(ad, "https://ads.example/visualtap_background.png");
        assertTrue(inContentOf(activity, ad));

        touch(ad, "https://ads.example/visualtap_close_button.png");
        assertNull(ad.getParent());
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return requests("getCampaign").size() == 2 && VisualTAPActivity.webView != null;
            }
        });
    }

    // the WebView engine's part: a touch on the ad's image
    static void touch(WebView ad, String image) throws Exception {
        shadowOf(ad).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        runFor(1);
    }
}
