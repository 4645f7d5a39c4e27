/*
 * Checks that when the SDK is started again with another activity while an ad is shown, the same
 * ad WebView moves into the new activity's content view.
 */
package com.GALRIRO.VisualTAPSDK;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class SecondActivityTest extends VisualTAPScenario {

    @Test
    public void theShownAdFollowsTheAppToItsNextActivity() throws Exception {
        backend.addCampaign("7", "CPI", "first", 60000, "<p>landscape 7</p>", "<p>portrait 7</p>");
        showFirstAd();
        assertTrue(inContentOf(activity, VisualTAPActivity.webView));

        Activity next = newApp(backend);
        VisualTAPActivity.VisualTAPInit(next, PRODUCT);
        runFor(1);
        assertTrue(inContentOf(next, VisualTAPActivity.webView));
    }
}
