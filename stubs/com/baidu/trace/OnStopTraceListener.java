/*
 * Replacement for Baidu's trace SDK (v2 API), which cannot be had here:
 * hears the result of stopTrace.
 */
package com.baidu.trace;

public interface OnStopTraceListener {
    void onStopTraceSuccess();

    void onStopTraceFailed(int errorCode, String message);
}
