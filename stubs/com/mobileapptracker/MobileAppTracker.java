/*
 * Stand-in for the MobileAppTracker install and session tracking SDK (an ad service, not rebuilt
 * here): it keeps what the app gives it and logs each measured session with it. No network.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";
    private static MobileAppTracker sInstance;

    private final String packageName;
    private final String advertiserId;
    private String referralSource;
    private boolean existingUser;
    private String googleAdvertisingId;
    private boolean limitAdTracking;

    private MobileAppTracker(Context context, String advertiserId) {
        this.packageName = context.getPackageName();
        this.advertiserId = advertiserId;
    }

    /**
     * conversionKey is ignored here, whereas the real SDK takes it with the advertiser id.
     */
    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        sInstance = new MobileAppTracker(context, advertiserId);
    }

    public static synchronized MobileAppTracker getInstance() {
        return sInstance;
    }

    public void setReferralSources(Activity activity) {
        referralSource = activity.getCallingPackage();
    }

    public void setExistingUser(boolean existing) {
        existingUser = existing;
    }

    public synchronized void setGoogleAdvertisingId(String id, boolean limitAdTracking) {
        googleAdvertisingId = id;
        this.limitAdTracking = limitAdTracking;
    }

    public synchronized void measureSession() {
        Log.i(TAG, "session of " + packageName + " for advertiser " + advertiserId
                + ": referrer " + referralSource + ", existing user " + existingUser
                + ", advertising id " + googleAdvertisingId + " (limited " + limitAdTracking + ")");
    }
}
