/*
 * Replacement for Baidu's trace SDK (v2 API), which cannot be had here:
 * hears the service's JSON replies to fence calls.
 */
package com.baidu.trace;

public abstract class OnGeoFenceListener {
    public abstract void onRequestFailedCallback(String message);

    public void onCreateCircularFenceCallback(String reply) {
    }

    public void onQueryMonitoredStatusCallback(String reply) {
    }

    public void onQueryHistoryAlarmCallback(String reply) {
    }

    public void onDeleteFenceCallback(String reply) {
    }
}
