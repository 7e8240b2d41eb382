/*
 * Replacement for Baidu's trace SDK (v2 API), which cannot be had here:
 * hears the service's JSON replies to entity calls.
 */
package com.baidu.trace;

public abstract class OnEntityListener {
    public abstract void onRequestFailedCallback(String message);

    public void onAddEntityCallback(String reply) {
    }

    public void onQueryEntityListCallback(String reply) {
    }

    public void onReceiveLocation(TraceLocation location) {
    }
}
