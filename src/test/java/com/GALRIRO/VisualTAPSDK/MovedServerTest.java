/*
 * Checks that the SDK asks its stored server for getServerURL.php. It then sends trackInstall and
 * logBootUp to the server named in the answer and stores that URL under GALRIRO_serverURL.
 */
package com.GALRIRO.VisualTAPSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.GALRIRO.sdk_backend.SdkBackend;

import org.junit.Test;

public class MovedServerTest extends VisualTAPScenario {

    @Test
    public void theSdkMovesToTheServerThatGetServerURLNames() throws Exception {
        final SdkBackend current = new SdkBackend();
        backend.setServerURL(current.getURL());
        VisualTAPActivity.VisualTAPInit(activity, PRODUCT);
        runUntil(LOGGED);

        // The backend records each request as page, a space and the form, so an empty form leaves
        // the trailing space.
        assertEquals("[getServerURL.php ]", backend.getRequests().toString());
        assertTrue(current.getRequests().get(1).contains("myCommand=trackInstall"));
        assertTrue(current.getRequests().get(2).contains("myCommand=logBootUp"));
        assertEquals(current.getURL(), prefs(activity).getString("GALRIRO_serverURL", null));
        // The After method closes only the scenario's own backend.
        current.close();
    }
}
