/*
 * Checks a first start: the SDK finds its server, tracks the install once with the user ID and
 * product, logs the boot and stores the server URL it used.
 */
package com.GALRIRO.VisualTAPSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends VisualTAPScenario {

    @Test
    public void startTracksTheInstallAndLogsTheBootWithTheHashedAdvertisingId() throws Exception {
        VisualTAPActivity.VisualTAPInit(activity, PRODUCT);
        runUntil(LOGGED);

        assertTrue(VisualTAPActivity.isInstalled());
        assertTrue(VisualTAPActivity.urlFound());
        assertEquals(1, requests("trackInstall").size());
        // The & after the ID shows that the value ends there, so the whole hash and nothing more
        // was sent.
        assertTrue(requests("trackInstall").get(0).contains("userID=" + userID() + "&"));
        assertTrue(requests("trackInstall").get(0).contains("appID=" + PRODUCT));
        assertTrue(requests("logBootUp").get(0).contains("productID=" + PRODUCT));
        assertTrue(requests("logBootUp").get(0).contains("user_ID=" + userID()));
        assertEquals(backend.getURL(), prefs(activity).getString("GALRIRO_serverURL", null));
    }
}
