/*
 * Stores whether the user agreed to the privacy policy as one boolean in a private
 * SharedPreferences file. It also maps an app id and a language to path segments for the strategy
 * classes. isAgree reads the flag and returns false until agree has written it.
 */
package com.dallatia.rxcam.privacypolicy;

import android.content.Context;
import android.content.SharedPreferences;

public class PrivacyPolicyHelper {
    private static final String PREFERENCE_PRIVACY_POLICY = "privacy policy";
    private static final String KEY_PRIVACY_POLICY = "privacy policy";

    private PrivacyPolicyHelper() {
    }

    public static boolean isAgree(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_PRIVACY_POLICY,
                Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_PRIVACY_POLICY, false);
    }

    public static void agree(Context context, boolean isAgree) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_PRIVACY_POLICY,
                Context.MODE_PRIVATE);
        // commit writes synchronously and blocks the caller, so an isAgree call made right after
        // sees the new value.
        sp.edit().putBoolean(KEY_PRIVACY_POLICY, isAgree).commit();
    }

    public static String getDirByAppID(String appId, String defaultDir) {
        String dir = defaultDir;
        if ("com.dallatia.rscam".equals(appId)) {
            dir = "King RscamHD";
        }
        return dir;
    }

    /**
     * Ignores language and always returns the same folder.
     */
    public static String getDirByLanguage(String language) {
        return "EN";
    }

}
