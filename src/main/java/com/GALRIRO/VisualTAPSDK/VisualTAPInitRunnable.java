/*
 * Performs SDK start-up on a thread with a looper, since it creates Handlers. It reads screen
 * size, a landscape flag and the aspect ratio once. On the first run it creates the shared
 * VisualTAPActivity, picks up a stored server URL, zeroes three logging values in the app's shared
 * preferences and starts VisualTAPInit2 with the product ID. Later runs only schedule orientation
 * checks. myMainActivity must be set before the first run.
 */
package com.GALRIRO.VisualTAPSDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

class VisualTAPInitRunnable implements Runnable {

    private final boolean prepareAds;
    private final String newProductID;

    VisualTAPInitRunnable(boolean prepareAds, String newProductID) {
        this.prepareAds = prepareAds;
        this.newProductID = newProductID;
    }

    public void run() {
        // With prepareAds an orientation check is posted 100 ms later; on a repeat run the else
        // branch posts a second one as well.
        if (prepareAds) {
            Handler orientationHandler = new Handler();
            orientationHandler.postDelayed(new Runnable() {
                public void run() {
                    VisualTAPActivity.checkOrientation();
                }
            }, 100L);
        }

        // A screenWidth of 0 marks the metrics as unread, so they are taken from the default
        // display only once.
        if (VisualTAPActivity.screenWidth == 0) {
            VisualTAPActivity.screenWidth = VisualTAPActivity.myMainActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
            VisualTAPActivity.screenHeight = VisualTAPActivity.myMainActivity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
            VisualTAPActivity.isLandscape = VisualTAPActivity.screenWidth > VisualTAPActivity.screenHeight;
            // Integer division then scaling to hundredths: 1920x1080 gives 1920*100/1080 = 177, so
            // aspectRatio is about 1.77f.
            VisualTAPActivity.aspectRatio = Math.round(VisualTAPActivity.screenWidth * 100 / VisualTAPActivity.screenHeight) * 0.01f;
        }

        if (VisualTAPActivity.activity == null) {
            VisualTAPActivity.activity = new VisualTAPActivity();

            // SHARED PREFS
            SharedPreferences prefs = VisualTAPActivity.myMainActivity.getSharedPreferences(VisualTAPActivity.myMainActivity.getPackageName(), Context.MODE_PRIVATE);

            // use a stored server URL if there is one
            if (prefs.contains("GALRIRO_serverURL")) {
                VisualTAPActivity.myServerURL = prefs.getString("GALRIRO_serverURL", VisualTAPActivity.myServerURL);
            }

            // reset the logging state
            SharedPreferences.Editor editor = prefs.edit();
            // These three values are zeroed each time the shared activity is created; commit
            // writes them synchronously.
            editor.putInt("GALRIRO_logging", 0);
            editor.putInt("GALRIRO_logged", 0);
            editor.putInt("GALRIRO_urlfound", 0);
            editor.commit();


            // The caller's prepareAds choice is stored in the shared static before VisualTAPInit2
            // starts.
            VisualTAPActivity.prepareAd = prepareAds;

            if (VisualTAPActivity.activity != null) {
                // VisualTAPInit2 is an inner class, so it is created through the shared instance;
                // execute receives newProductID.
                VisualTAPActivity.VisualTAPInit2 visualTAPInit2 = VisualTAPActivity.activity.new VisualTAPInit2();
                visualTAPInit2.execute(newProductID);
            }
        } else {
            // already initialised: just recheck the orientation
            Handler dodgyRotationHandler = new Handler();
            dodgyRotationHandler.postDelayed(new Runnable() {
                public void run() {
                    VisualTAPActivity.checkOrientation();
                }
            }, 100L);
        }
    }
}
