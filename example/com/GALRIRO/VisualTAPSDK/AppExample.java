/*
 * Two tests that drive the public calls of the plug-in and the SDK and print what the recording
 * side captured instead of asserting on it. The Unity test runs a whole session lifecycle, then
 * dumps AppTracker.calls and UnityPlayer.messages. The app test seeds the backend with two
 * campaigns and steps an ad through show, close, next and link tap. After each step it prints
 * backend requests, the WebView's loaded HTML and whether the ad view sits in the activity's
 * content. The activity, backend and helpers come from VisualTAPScenario.
 */
package com.GALRIRO.VisualTAPSDK;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alrano.android.track.AppTracker;
import com.alrano.unity.android.AlraNoUnity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

// The hosts' part, under Robolectric: a Unity game driving the AlraNoUnity plug-in, and an app using
// the VisualTAP SDK against the ad backend's stand-in (the WebView engine's part done by hand).
// Run: mvn -q test -Dtest=AppExample
public class AppExample extends VisualTAPScenario {

    @Test
    public void unityGame() {
        AlraNoUnity unity = new AlraNoUnity(activity);
        unity.startSession("example-api-key");
        unity.loadModuleToCache("video");
        unity.loadModule("inapp");
        unity.event("level_up");
        unity.event("score", 12.5f);
        unity.transaction("coins", 0.99f, "EUR");
        unity.pause();
        unity.resume();
        unity.destroyModule();
        unity.closeSession(true);
        // Idling the main looper runs any tasks posted to it, so whatever the calls above queued
        // is recorded before the lists are printed.
        shadowOf(Looper.getMainLooper()).idle();

        for (Object call : AppTracker.calls) {
            System.out.println("AppTracker got: " + call);
        }
        for (Object message : UnityPlayer.messages) {
            System.out.println("Unity got: " + message);
        }
    }

    @Test
    public void visualTAPApp() throws Exception {
        // The portrait HTML carries {vt_...} placeholders and _AND_ markers, so the later
        // loadedHTML() output shows what the SDK substituted into them.
        backend.addCampaign("7", "CPI", "first", 60000, "<p>landscape ad 7</p>",
                "<a href='https://store.example/game7?u=_AND_{vt_user_id}'>portrait ad 7 for</a>_AND_<b>{vt_product_id_self}</b> on _AND_{vt_os_type}");
        backend.addCampaign("8", "CPC", "first", 60000, "<p>landscape ad 8</p>", "<p>portrait ad 8</p>");
        System.out.println("backend: " + backend.getURL());

        showFirstAd();
        System.out.println("isInstalled " + VisualTAPActivity.isInstalled() + ", isLogged " + VisualTAPActivity.isLogged()
                + ", urlFound " + VisualTAPActivity.urlFound() + ", adsPrepared " + VisualTAPActivity.adsPrepared());
        for (String request : backend.getRequests()) {
            System.out.println("backend saw: " + request);
        }
        System.out.println("WebView got: " + loadedHTML());
        System.out.println("ad in the activity's content: " + inContentOf(activity, VisualTAPActivity.webView));

        // Keeps the view that is about to be touched, because VisualTAPActivity.webView is read
        // again after showNextAd() and may then point at another view.
        WebView ad = VisualTAPActivity.webView;
        touch(ad, "https://ads.example/visualtap_close_button.png");
        System.out.println("close button touched; ad in the activity's content: " + inContentOf(activity, ad));
        showNextAd();
        System.out.println("next ad shown: " + inContentOf(activity, VisualTAPActivity.webView));

        WebView tapped = followLink("https://store.example/game7");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println("link tapped; ad in the activity's content: " + inContentOf(activity, tapped) + "; opened " + opened.getAction() + " " + opened.getDataString());
        // Only the newest recorded request is printed here, the one logged after the link was
        // followed.
        System.out.println("backend saw: " + backend.getRequests().get(backend.getRequests().size() - 1));
        System.out.println("WebView got: " + loadedHTML());
    }
}
