/*
 * Checks what following a link in a shown ad does: the SDK removes the ad, starts one ACTION_VIEW
 * activity for the URL, names the campaign as abandoned in its next getCampaign request and loads
 * the next campaign. A URL that no activity can open still removes the ad without starting
 * anything.
 */
package com.GALRIRO.VisualTAPSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdLinkTest extends VisualTAPScenario {

    @Test
    public void aTappedLinkOpensAndItsCampaignIsLeftOutOfTheNextAd() throws Exception {
        backend.addCampaign("7", "CPI", "first", 60000, "<p>landscape 7</p>", "<p>portrait 7</p>");
        backend.addCampaign("8", "CPC", "first", 60000, "<p>landscape 8</p>", "<p>portrait 8</p>");
        backend.addCampaign("9", "CPC", "first", 60000, "<p>landscape 9</p>", "<p>portrait 9</p>");
        showFirstAd();

        // followLink returns the ad that was touched, and a null parent means it was taken off the
        // screen.
        assertNull(followLink("https://store.example/game7").getParent());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://store.example/game7", opened.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Campaign 7 is left out, so the backend returns 8, the first campaign in its list that it
        // was not told to skip.
        assertTrue(requests("getCampaign").get(1).endsWith("&abandoned_campaigns=7"));
        assertTrue(loadedHTML().contains("portrait 8"));

        // a link that no installed app handles: the ad still goes, and the app goes on
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        showNextAd();
        // With the activity check set above, Robolectric's startActivity throws for an intent that
        // nothing resolves.
        assertNull(followLink("unknownscheme://game8").getParent());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
