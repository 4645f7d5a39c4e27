/*
 * Checks that a logBootUp answered with SUCCESS_IS_PRODUCT_REJECTED keeps the install tracked but
 * turns logging off and stores GALRIRO_logging as 0. It also checks that no further logBootUp or
 * getCampaign request is sent, so no ad appears even when one is asked for.
 */
package com.GALRIRO.VisualTAPSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.Callable;

public class RejectedProductTest extends VisualTAPScenario {

    @Test
    public void aRejectedProductStopsLoggingAndShowsNoAd() throws Exception {
        backend.addCampaign("7", "CPI", "first", 60000, "<p>landscape 7</p>", "<p>portrait 7</p>");
        backend.rejectProduct(PRODUCT);
        VisualTAPActivity.VisualTAPInit_ads(activity, PRODUCT, true);
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return requests("logBootUp").size() >= 1;
            }
        });
        // Asked for after the rejection, this must not bring up an ad.
        VisualTAPActivity.displayFullScreenAd();
        runFor(10);

        assertTrue(VisualTAPActivity.isInstalled());
        assertFalse(VisualTAPActivity.isLogged());
        assertFalse(VisualTAPActivity.isLogging());
        // The default of -1 tells a missing preference apart from a stored 0.
        assertEquals(0, prefs(activity).getInt("GALRIRO_logging", -1));
        assertEquals(1, requests("logBootUp").size());
        assertTrue(requests("getCampaign").isEmpty());
        assertNull(VisualTAPActivity.webView);
    }
}
