/*
 * Stand-in for the AppTracker ad SDK (an ad service, not rebuilt here): the members that AlraNoUnity
 * calls. It records each call as its name and arguments, keeps the listener that startSession hands
 * it, and calls it back: loadModule with onModuleLoaded (onModuleFailed when no session is started),
 * loadModuleToCache with onModuleCached, destroyModule with onModuleClosed.
 */
package com.alrano.android.track;

import android.content.Context;

import com.alrano.android.listener.AppModuleListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppTracker {

    public static final List<List<Object>> calls = new ArrayList<List<Object>>();

    private static AppModuleListener listener;
    private static boolean sessionStarted = false;

    private static void record(Object... call) {
        calls.add(Arrays.asList(call));
    }

    public static void startSession(Context context, String apikey, AppModuleListener moduleListener) {
        record("startSession", context, apikey, moduleListener);
        listener = moduleListener;
        sessionStarted = true;
    }

    public static void closeSession(Context context, boolean cache) {
        record("closeSession", context, cache);
        sessionStarted = false;
    }

    public static void pause(Context context) {
        record("pause", context);
    }

    public static void resume(Context context) {
        record("resume", context);
    }

    public static void event(Context context, String eventid) {
        record("event", context, eventid);
    }

    public static void event(Context context, String eventid, float value) {
        record("event", context, eventid, value);
    }

    public static void transaction(Context context, String eventid, float value, String currency) {
        record("transaction", context, eventid, value, currency);
    }

    public static void loadModule(Context context, String locationcode) {
        record("loadModule", context, locationcode);
        if (listener != null) {
            if (sessionStarted) {
                listener.onModuleLoaded();
            } else {
                listener.onModuleFailed();
            }
        }
    }

    public static void loadModuleToCache(Context context, String locationcode) {
        record("loadModuleToCache", context, locationcode);
        if (listener != null) {
            listener.onModuleCached();
        }
    }

    public static void destroyModule() {
        record("destroyModule");
        if (listener != null) {
            listener.onModuleClosed();
        }
    }
}
