/*
 * Stand-in for the Facebook SDK's install publishing (com.facebook.Settings, an ad service, not
 * rebuilt here): it logs the install it would publish for the app id. No network.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class Settings {

    public static void publishInstallAsync(Context context, String applicationId) {
        Log.i("Settings", "install of " + context.getPackageName() + " for app " + applicationId);
    }
}
