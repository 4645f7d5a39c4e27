/*
 * Checks that when the backend answers getCampaign with NO_CAMPAIGN, no ad WebView is made and ads
 * are not marked as prepared.
 */
package com.GALRIRO.VisualTAPSDK;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.concurrent.Callable;

public class NoCampaignTest extends VisualTAPScenario {

    @Test
    public void withNoCampaignLeftNoAdIsLoaded() throws Exception {
        VisualTAPActivity.VisualTAPInit_ads(activity, PRODUCT, true);
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return requests("getCampaign").size() == 1;
            }
        });
        // Ten more steps, each idling the main looper 100 ms and sleeping 50 ms, give the SDK time
        // to act on the answer.
        runFor(10);

        assertNull(VisualTAPActivity.webView);
        assertFalse(VisualTAPActivity.adsPrepared());
    }
}
