package com.GALRIRO.VisualTAPSDK;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.GALRIRO.sdk_backend.SdkBackend;
import com.google.android.gms.ads.identifier.AdvertisingIdService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

// One scenario of an app using the SDK, against the backend's stand-in; the SDK keeps its state in
// static fields, so each scenario is a test class of its own (a fresh JVM each).
@RunWith(RobolectricTestRunner.class)
public abstract class VisualTAPScenario {

    /**
     * This is the advertising id the bound service returns; userID() hashes it.
     */
    static final String AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";
    static final String PRODUCT = "com.example.game";

    SdkBackend backend;
    Activity activity;

    @Before
    public void startBackend() throws Exception {
        // Binding to this component returns a service that answers with AD_ID, so the SDK reads a
        // known id.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new AdvertisingIdService(AD_ID));
        backend = new SdkBackend();
        activity = newApp(backend);
    }

    @After
    public void stopBackend() throws Exception {
        backend.close();
    }

    static Activity newApp(SdkBackend server) {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK reads GALRIRO_serverURL at init, so it talks to this backend instead of its
        // default.
        prefs(app).edit().putString("GALRIRO_serverURL", server.getURL()).commit();
        return app;
    }

    static SharedPreferences prefs(Activity app) {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    static String userID() throws Exception {
        // Signum 1 keeps the digest positive. toString(16) drops leading zeros, so the result can
        // be shorter than 128 digits.
        return new BigInteger(1, MessageDigest.getInstance("SHA-512").digest(AD_ID.getBytes("UTF-8"))).toString(16);
    }

    // the main looper runs, as the app's would, while the SDK's tasks talk to the backend
    static void runUntil(Callable<Boolean> condition) throws Exception {
        // At most 400 steps, that is 40 s of looper time and about 20 s of real sleep, before
        // "timed out".
        for (int i = 0; i < 400 && !condition.call(); i++) {
            runFor(1);
        }
        assertTrue("timed out", condition.call());
    }

    static void runFor(int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            // Advances the paused main looper's clock by 100 ms and runs what falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Real time in which the SDK's background requests and the backend thread can answer.
            Thread.sleep(50);
        }
    }

    /**
     * A substring match on the recorded form, kept in arrival order.
     */
    List<String> requests(String command) {
        List<String> found = new ArrayList<String>();
        for (String request : backend.getRequests()) {
            if (request.contains("myCommand=" + command)) {
                found.add(request);
            }
        }
        return found;
    }

    static String loadedHTML() {
        // The data of the last loadDataWithBaseURL call; webView must not be null.
        return shadowOf(VisualTAPActivity.webView).getLastLoadDataWithBaseURL().data;
    }

    static boolean inContentOf(Activity app, View view) {
        // True only when the view is a direct child of the activity's content view.
        return view.getParent() == app.findViewById(android.R.id.content);
    }

    static final Callable<Boolean> LOGGED = new Callable<Boolean>() {
        public Boolean call() {
            return VisualTAPActivity.isLogged();
        }
    };

    static final Callable<Boolean> AD_LOADED = new Callable<Boolean>() {
        public Boolean call() {
            return VisualTAPActivity.webView != null;
        }
    };

    // started with ads, the first ad loaded, its page finished and shown
    void showFirstAd() throws Exception {
        VisualTAPActivity.VisualTAPInit_ads(activity, PRODUCT, true);
        showNextAd();
    }

    // the ad being prepared loaded, its page finished and shown
    static void showNextAd() throws Exception {
        runUntil(AD_LOADED);
        finishPageLoad();
        VisualTAPActivity.displayFullScreenAd();
    }

    // the WebView engine's part: a link in the shown ad is touched and followed; returns once the next ad is loaded
    static WebView followLink(String url) throws Exception {
        final WebView ad = VisualTAPActivity.webView;
        touch(ad, url);
        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, url);
        // Waits for a new webView, i.e. the next ad, and returns the old one so callers can check
        // it was removed.
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return VisualTAPActivity.webView != ad;
            }
        });
        return ad;
    }

    // the WebView engine's part: the ad's page loads
    static void finishPageLoad() {
        WebView view = VisualTAPActivity.webView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The engine's order: started before finished.
        client.onPageStarted(view, "about:blank", null);
        client.onPageFinished(view, "about:blank");
    }

    // the WebView engine's part: a touch on the ad where its hit test finds the given image or link
    static void touch(WebView ad, String hit) throws Exception {
        // The URL becomes the hit-test extra, which AdTouchListener matches by substring.
        shadowOf(ad).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, hit));
        // A single ACTION_DOWN that AdTouchListener does not consume.
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        runFor(1);
    }
}
