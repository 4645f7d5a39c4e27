/*
 * Checks that following the link of a campaign with type cross and rule last does not make the SDK
 * list it as abandoned, so the backend serves that same campaign again.
 */
package com.GALRIRO.VisualTAPSDK;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AbandonedCampaignRuleTest extends VisualTAPScenario {

    @Test
    public void aCrossCampaignWhoseRuleIsNotFirstIsNotRemembered() throws Exception {
        backend.addCampaign("7", "cross", "last", 60000, "<p>landscape 7</p>", "<p>portrait 7</p>");
        backend.addCampaign("8", "CPC", "first", 60000, "<p>landscape 8</p>", "<p>portrait 8</p>");
        showFirstAd();

        followLink("https://store.example/game7");
        assertFalse(requests("getCampaign").get(1).contains("abandoned_campaigns"));
        assertTrue(loadedHTML().contains("portrait 7"));
    }
}
