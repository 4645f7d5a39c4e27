/*
 * Checks that displayFullScreenAd, called before the ad's page has finished, leaves the loaded
 * WebView off screen, and that the SDK attaches it once the page finishes.
 */
package com.GALRIRO.VisualTAPSDK;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShowWhenReadyTest extends VisualTAPScenario {

    @Test
    public void anAdAskedForBeforeItIsReadyIsShownWhenItsPageFinishes() throws Exception {
        backend.addCampaign("7", "CPI", "first", 60000, "<p>landscape 7</p>", "<p>portrait 7</p>");
        VisualTAPActivity.VisualTAPInit(activity, PRODUCT);
        runUntil(LOGGED);

        VisualTAPActivity.displayFullScreenAd();
        runUntil(AD_LOADED);
        // The ad is loaded but its page has not finished, so it is not attached yet.
        assertNull(VisualTAPActivity.webView.getParent());

        finishPageLoad();
        runFor(1);
        assertTrue(inContentOf(activity, VisualTAPActivity.webView));
    }
}
