/*
 * Replacement for Baidu's trace SDK (v2 API), which cannot be had here:
 * the location modes the client is set to.
 */
package com.baidu.trace;

public enum LocationMode {
    High_Accuracy
}
