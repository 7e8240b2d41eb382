/*
 * Replacement for Baidu's trace SDK (v2 API), which cannot be had here:
 * hears the service's JSON replies to track calls.
 */
package com.baidu.trace;

public abstract class OnTrackListener {
    public abstract void onRequestFailedCallback(String message);

    public void onQueryHistoryTrackCallback(String reply) {
    }
}
