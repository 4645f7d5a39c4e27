package com.GALRIRO.VisualTAPSDK;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.Callable;

public class ShowWhenReadyTest extends VisualTAPScenario {

    @Test
    public void anAdAskedForBeforeItIsReadyIsShownWhenItsPageFinishes() throws Exception {
        backend.addCampaign("7", "CPI", "first", 60000, "<p>landscape 7</p>", "<p>portrait 7</p>");
        VisualTAPActivity.VisualTAPInit(activity, PRODUCT);
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return VisualTAPActivity.isLogged();
            }
        });

        VisualTAPActivity.displayFullScreenAd();
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return VisualTAPActivity.webView != null;
            }
        });
        assertNull(VisualTAPActivity.webView.getParent());

        finishPageLoad();
        runFor(1);
        assertTrue(inContentOf(activity, VisualTAPActivity.webView));
    }
}
