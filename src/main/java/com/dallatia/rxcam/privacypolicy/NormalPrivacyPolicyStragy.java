/*
 * Builds a privacy policy page address from a fixed host, the directory from
 * PrivacyPolicyHelper.getDirByAppID and a language folder.
 */
package com.dallatia.rxcam.privacypolicy;

public class NormalPrivacyPolicyStragy implements PrivacyPolicyStrategy {

    @Override
    public String getUrl(String defaultDir, String language) {
        return "http://privacy-policy.example/" + PrivacyPolicyHelper.getDirByAppID("com.SELDATIX.ClearVu", defaultDir)
                + "/" + PrivacyPolicyHelper.getDirByLanguage(language) + "/privacy_policy.html";
    }
}
