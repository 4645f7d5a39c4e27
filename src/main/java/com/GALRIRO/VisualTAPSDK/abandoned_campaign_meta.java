/*
 * Holds a campaign id with an expiry instant in epoch milliseconds, duration milliseconds after
 * construction; isExpired reports whether that instant has passed.
 */
package com.GALRIRO.VisualTAPSDK;

class abandoned_campaign_meta {
    private String camp_id = "-1";
    private long endtime = System.currentTimeMillis();

    // timer class
    public abandoned_campaign_meta(String new_camp_id, int duration) {
        this.camp_id = new_camp_id;
        // expires duration milliseconds from now
        this.endtime = System.currentTimeMillis() + duration;
    }

    public boolean isExpired() {
        return endtime < System.currentTimeMillis();
    }

    public String get_camp_id() {
        return this.camp_id;
    }
}
