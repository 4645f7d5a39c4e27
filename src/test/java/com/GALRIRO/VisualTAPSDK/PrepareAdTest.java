/*
 * Checks the first getCampaign request's fields and the HTML the SDK loads. The portrait page's
 * placeholders become the hashed user ID, the product and android. Ads count as prepared only once
 * the page has finished.
 */
package com.GALRIRO.VisualTAPSDK;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Display;

import org.junit.Test;

public class PrepareAdTest extends VisualTAPScenario {

    @Test
    public void thePortraitAdIsLoadedWithItsPlaceholdersFilled() throws Exception {
        backend.addCampaign("7", "CPI", "first", 60000, "<p>landscape 7</p>",
                "<p>portrait 7</p>_AND_<p>{vt_user_id}</p>_AND_<p>{vt_product_id_self}</p>_AND_<p>{vt_os_type}</p>");
        VisualTAPActivity.VisualTAPInit_ads(activity, PRODUCT, true);
        runUntil(AD_LOADED);

        Display display = activity.getWindowManager().getDefaultDisplay();
        String getCampaign = requests("getCampaign").get(0);
        assertTrue(getCampaign.contains("productID=" + PRODUCT + "&productOS=android&"));
        assertTrue(getCampaign.contains("&screenresX=" + display.getWidth() + "&screenresY=" + display.getHeight() + "&"));
        // userID() is the SHA-512 of the advertising ID, written as lower-case hex without leading
        // zeros.
        assertTrue(getCampaign.contains("&userID=" + userID()));
        String html = loadedHTML();
        assertTrue(html.contains("<p>portrait 7</p>_AND_<p>" + userID() + "</p>_AND_<p>" + PRODUCT + "</p>_AND_<p>android</p>"));
        // The backend puts {vt_campaign_...} field segments before each page, so these must be
        // gone as well, not only the placeholders.
        assertFalse(html.contains("vt_"));
        assertFalse(VisualTAPActivity.adsPrepared());

        finishPageLoad();
        assertTrue(VisualTAPActivity.adsPrepared());
    }
}
