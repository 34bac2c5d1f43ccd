/*
 * Stand-in for the MoPub ads SDK's MoPubErrorCode, which no registry serves.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
