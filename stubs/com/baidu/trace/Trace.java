/*
 * Replacement for Baidu's trace SDK (v2 API), which cannot be had here:
 * which entity of which service a client traces.
 */
package com.baidu.trace;

import android.content.Context;

public class Trace {
    final long serviceId;
    final String entityName;
    final int traceType;

    public Trace(Context context, long serviceId, String entityName, int traceType) {
        this.serviceId = serviceId;
        this.entityName = entityName;
        this.traceType = traceType;
    }
}
