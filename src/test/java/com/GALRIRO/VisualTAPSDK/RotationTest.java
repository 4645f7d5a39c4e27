/*
 * Checks that a landscape configuration makes the SDK load the campaign's landscape HTML and show
 * it once the page finishes. It also checks that writing request into GALRIRO_android_id makes the
 * SDK replace it with the device's ANDROID_ID.
 */
package com.GALRIRO.VisualTAPSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class RotationTest extends VisualTAPScenario {

    @Test
    public void rotatingSwapsInTheLandscapeAdAndARequestedAndroidIdIsWritten() throws Exception {
        backend.addCampaign("7", "CPI", "first", 60000, "<p>landscape 7</p>", "<p>portrait 7</p>");
        showFirstAd();
        assertTrue(loadedHTML().contains("portrait 7"));

        RuntimeEnvironment.setQualifiers("+land");
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return loadedHTML().contains("landscape 7");
            }
        });
        finishPageLoad();
        runFor(1);
        assertTrue(inContentOf(activity, VisualTAPActivity.webView));

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e2b3c4d5e6f70");
        // The value request in this preference asks the SDK to fill in the real ANDROID_ID, and
        // two steps must be enough for that.
        prefs(activity).edit().putString("GALRIRO_android_id", "request").commit();
        runFor(2);
        assertEquals("5a1e2b3c4d5e6f70", prefs(activity).getString("GALRIRO_android_id", null));
    }
}
