/*
 * Handles touches on the ad WebView by asking it what element lies under the touch. A hit whose
 * extra text contains the close-button marker removes the view from its parent, clears the shared
 * WebView reference, marks the ad as not shown and schedules the next ad. Background and other
 * hits only log when debug is on. In every branch the touch is consumed only for ACTION_MOVE, so
 * other actions still reach the WebView.
 */
package com.GALRIRO.VisualTAPSDK;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

class AdTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean toReturn = false;
        // v must be a WebView or this cast throws; a null hit result or null extra falls through
        // to the last else branch.
        WebView.HitTestResult hr = ((WebView) v).getHitTestResult();

        if (hr != null && hr.getExtra() != null) {
            if (hr.getExtra().indexOf("visualtap_close_button", 0) >= 0) {
                if (VisualTAPActivity.is_debug) Log.d("GALRIRO", "close clicked");

                // destroy
                try {
                    if (v != null && v.getParent() != null)
                        ((ViewGroup) v.getParent()).removeView(v);

                    VisualTAPActivity.webView = null;
                } catch (Error e) {
                }

                VisualTAPActivity.ad_shown = false;
                // prepareAd is posted with a 1 ms delay on this thread's looper, so it runs after
                // this touch callback has returned.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //new ad preparation
                        VisualTAPActivity.prepareAd();
                    }
                }, 1);

                toReturn = (event.getAction() == MotionEvent.ACTION_MOVE);
            } else {
                if (hr.getExtra().indexOf("visualtap_background") >= 0) {
                    if (VisualTAPActivity.is_debug)
                        Log.d("GALRIRO", "background touched!");

                    toReturn = (event.getAction() == MotionEvent.ACTION_MOVE);
                } else {
                    if (VisualTAPActivity.is_debug) Log.d("GALRIRO", "hit ad");

                    toReturn = (event.getAction() == MotionEvent.ACTION_MOVE);
                }
            }
        } else {
            toReturn = (event.getAction() == MotionEvent.ACTION_MOVE);
        }
        return toReturn;
    }
}
