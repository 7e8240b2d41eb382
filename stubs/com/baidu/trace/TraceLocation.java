/*
 * Replacement for Baidu's trace SDK (v2 API), which cannot be had here:
 * a location that the SDK reports to an entity listener; this replacement reports none.
 */
package com.baidu.trace;

public class TraceLocation {
}
