// Stand-in for com.amitshekhar.android:android-networking (not served): its connection-quality
// classes, measured here from the store's own OkHttp requests.
package com.androidnetworking.common;

/**
 * How fast the last requests came in, from the bandwidth {@link ANRequest} measures on answers.
 */
public enum ConnectionQuality {
    POOR,
    MODERATE,
    GOOD,
    EXCELLENT,
    UNKNOWN
}
