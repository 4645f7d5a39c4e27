/*
 * Checks that when GALRIRO_isInstalled is already stored as 1 before start, the SDK reports the
 * app as installed and sends no trackInstall.
 */
package com.GALRIRO.VisualTAPSDK;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AlreadyInstalledTest extends VisualTAPScenario {

    @Test
    public void anInstallThatWasTrackedIsNotTrackedAgain() throws Exception {
        prefs(activity).edit().putInt("GALRIRO_isInstalled", 1).commit();
        VisualTAPActivity.VisualTAPInit(activity, PRODUCT);
        runUntil(LOGGED);

        assertTrue(VisualTAPActivity.isInstalled());
        assertTrue(requests("trackInstall").isEmpty());
    }
}
