/*
 * Contract for building a privacy policy address from a default directory and a language.
 */
package com.dallatia.rxcam.privacypolicy;

public interface PrivacyPolicyStrategy {
    String getUrl(String defaultDir, String language);
}
