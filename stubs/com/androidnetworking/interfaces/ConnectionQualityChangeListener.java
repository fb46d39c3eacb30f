// Stand-in for com.amitshekhar.android:android-networking (not served).
package com.androidnetworking.interfaces;

import com.androidnetworking.common.ConnectionQuality;

/**
 * Told on the main thread when the measured connection quality changes; the bandwidth is in
 * kbit/s.
 */
public interface ConnectionQualityChangeListener {
    void onChange(ConnectionQuality currentConnectionQuality, int currentBandwidth);
}
