/*
 * Replacement for Baidu's trace SDK (v2 API), which cannot be had here:
 * hears the result of startTrace (messageCode 0 when started) and messages the service pushes.
 */
package com.baidu.trace;

public interface OnStartTraceListener {
    void onTraceCallback(int messageCode, String message);

    void onTracePushCallback(byte messageType, String message);
}
