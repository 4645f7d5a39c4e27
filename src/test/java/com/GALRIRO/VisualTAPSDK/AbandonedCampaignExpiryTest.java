/*
 * Checks that a followed link's campaign is named in the next getCampaign request as abandoned
 * only until its duration runs out. After that, the backend, which returns the first campaign not
 * listed as abandoned, serves it again.
 */
package com.GALRIRO.VisualTAPSDK;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AbandonedCampaignExpiryTest extends VisualTAPScenario {

    @Test
    public void anAbandonedCampaignIsSentOnlyUntilItsDurationHasPassed() throws Exception {
        backend.addCampaign("7", "CPI", "first", 5000, "<p>landscape 7</p>", "<p>portrait 7</p>");
        backend.addCampaign("8", "CPC", "first", 0, "<p>landscape 8</p>", "<p>portrait 8</p>");
        showFirstAd();
        followLink("https://store.example/game7");
        assertTrue(requests("getCampaign").get(1).endsWith("&abandoned_campaigns=7"));

        // Waits out campaign 7's duration of 5000, so the next request comes after it has run out.
        Thread.sleep(5000);
        followLink("https://store.example/game8");
        assertFalse(requests("getCampaign").get(2).contains("abandoned_campaigns"));
        assertTrue(loadedHTML().contains("portrait 7"));
    }
}
