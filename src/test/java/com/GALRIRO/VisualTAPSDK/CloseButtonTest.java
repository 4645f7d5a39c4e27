/*
 * Checks touch handling by what the ad's hit test finds. A touch on the background image leaves
 * the ad shown. A touch on the close button image removes it, and the SDK then asks for and loads
 * another campaign.
 */
package com.GALRIRO.VisualTAPSDK;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.Test;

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
        // Waits for a second getCampaign request and for a WebView to be in place again.
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return requests("getCampaign").size() == 2 && VisualTAPActivity.webView != null;
            }
        });
    }
}
