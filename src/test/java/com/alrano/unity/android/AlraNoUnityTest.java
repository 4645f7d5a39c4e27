/*
 * Checks the AlraNoUnity bridge against the recording AppTracker and UnityPlayer. Each bridge call
 * must reach AppTracker with the activity, or its application context for closeSession, followed
 * by the call's own arguments. Each module callback must be sent to the Unity game object
 * AppTrackerAndroid with an empty message.
 */
package com.alrano.unity.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alrano.android.track.AppTracker;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlraNoUnityTest {

    private Activity activity;
    private AlraNoUnity unity;

    @Before
    public void setUp() {
        // Both record lists are static and outlive a test, so they are cleared first to keep
        // indexes and counts starting at zero.
        AppTracker.calls.clear();
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        unity = new AlraNoUnity(activity);
    }

    @Test
    public void unityCallsReachAppTrackerWithTheirArguments() {
        unity.startSession("api-key");
        unity.pause();
        unity.resume();
        unity.event("level_up");
        unity.event("score", 12.5f);
        unity.transaction("coins", 0.99f, "EUR");
        unity.loadModule("inapp");
        unity.loadModuleToCache("video");
        unity.destroyModule();
        unity.closeSession(true);

        // Only the first three elements are compared, because startSession also records the
        // listener that the bridge passes in.
        assertEquals(Arrays.<Object>asList("startSession", activity, "api-key"), AppTracker.calls.get(0).subList(0, 3));
        assertEquals(Arrays.<Object>asList("pause", activity), AppTracker.calls.get(1));
        assertEquals(Arrays.<Object>asList("resume", activity), AppTracker.calls.get(2));
        assertEquals(Arrays.<Object>asList("event", activity, "level_up"), AppTracker.calls.get(3));
        assertEquals(Arrays.<Object>asList("event", activity, "score", 12.5f), AppTracker.calls.get(4));
        assertEquals(Arrays.<Object>asList("transaction", activity, "coins", 0.99f, "EUR"), AppTracker.calls.get(5));
        assertEquals(Arrays.<Object>asList("loadModule", activity, "inapp"), AppTracker.calls.get(6));
        assertEquals(Arrays.<Object>asList("loadModuleToCache", activity, "video"), AppTracker.calls.get(7));
        assertEquals(Arrays.<Object>asList("destroyModule"), AppTracker.calls.get(8));
        // closeSession alone gets the application context rather than the activity, and
        // destroyModule is recorded with no context at all.
        assertEquals(Arrays.<Object>asList("closeSession", activity.getApplicationContext(), true), AppTracker.calls.get(9));
        // Ten entries means the bridge made no AppTracker call of its own besides the ten it was
        // asked for.
        assertEquals(10, AppTracker.calls.size());
    }

    @Test
    public void appTrackerCallbacksReachTheUnityObject() {
        // While the session is open, loadModule, loadModuleToCache and destroyModule each call the
        // listener back at once, giving onModuleLoaded, onModuleCached and onModuleClosed in that
        // order.
        unity.startSession("api-key");
        unity.loadModule("inapp");
        unity.loadModuleToCache("video");
        unity.destroyModule();
        unity.closeSession(false);
        // With the session closed, the recording AppTracker answers loadModule with
        // onModuleFailed, which gives the fourth message.
        unity.loadModule("inapp");

        assertEquals(Arrays.asList(
                Arrays.asList("AppTrackerAndroid", "onModuleLoaded", ""),
                Arrays.asList("AppTrackerAndroid", "onModuleCached", ""),
                Arrays.asList("AppTrackerAndroid", "onModuleClosed", ""),
                Arrays.asList("AppTrackerAndroid", "onModuleFailed", "")), UnityPlayer.messages);
    }
}
