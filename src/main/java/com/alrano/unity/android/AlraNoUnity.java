/*
 * Bridges Unity script calls to AppTracker. Each public method posts the matching AppTracker call
 * onto the wrapped activity's UI thread through runOnUiThread, so callers on Unity's thread need
 * not switch threads. Module lifecycle callbacks are forwarded back to Unity as messages to the
 * "AppTrackerAndroid" object, with the callback name as the method name and an empty string
 * payload. The listener is handed to AppTracker only in startSession, so callbacks can reach Unity
 * only after a session has started.
 */
package com.alrano.unity.android;

import android.app.Activity;

import com.alrano.android.listener.AppModuleListener;
import com.alrano.android.track.AppTracker;
import com.unity3d.player.UnityPlayer;

public class AlraNoUnity {

    private Activity activity;
    /**
     * One listener instance serves every session; UnitySendMessage takes the target object name,
     * method name and string argument.
     */
    private AppModuleListener listener=new AppModuleListener(){
        @Override
        public void onModuleLoaded() {
            UnityPlayer.UnitySendMessage("AppTrackerAndroid", "onModuleLoaded", "");	}

        @Override
        public void onModuleFailed() {
            UnityPlayer.UnitySendMessage("AppTrackerAndroid", "onModuleFailed", "");		}

        @Override
        public void onModuleClosed() {
            UnityPlayer.UnitySendMessage("AppTrackerAndroid", "onModuleClosed", "");}

        @Override
        public void onModuleCached() {
            UnityPlayer.UnitySendMessage("AppTrackerAndroid", "onModuleCached", "");}
    };

    /**
     * act must be non-null, since every method dereferences it when called.
     */
    public AlraNoUnity(Activity act) {
        this.activity = act;
    }

    public void startSession(final String apikey) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AppTracker.startSession(activity, apikey,listener);
            }
        });
    }

    public void closeSession(final boolean cacheval) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Uses the application context rather than the activity; cacheval is passed
                // straight through.
                AppTracker.closeSession(activity.getApplicationContext(),cacheval);
            }
        });
    }

    public void pause() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AppTracker.pause(activity);
            }
        });
    }

    public void resume() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AppTracker.resume(activity);
            }
        });
    }

    public void event(final String eventid) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AppTracker.event(activity, eventid);
            }
        });
    }

    /**
     * Same as the one-argument event, but also passes a numeric value.
     */
    public void event(final String eventid, final float value) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AppTracker.event(activity, eventid,value);
            }
        });
    }

    public void transaction(final String eventid, final float value, final String currency) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AppTracker.transaction(activity, eventid, value, currency);
            }
        });
    }

    public void loadModule(final String locationcode) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AppTracker.loadModule(activity, locationcode);
            }
        });
    }

    public void loadModuleToCache(final String locationcode) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                AppTracker.loadModuleToCache(activity, locationcode);
            }
        });
    }

    public void destroyModule() {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Takes no context, unlike the other calls, yet is still run on the UI thread.
                AppTracker.destroyModule();
            }
        });
    }
}
