/*
 * Stand-in for the AppTracker ad SDK's module listener (an ad service, not rebuilt here): the
 * callbacks that AlraNoUnity implements.
 */
package com.alrano.android.listener;

public interface AppModuleListener {

    void onModuleLoaded();

    void onModuleFailed();

    void onModuleClosed();

    void onModuleCached();
}
