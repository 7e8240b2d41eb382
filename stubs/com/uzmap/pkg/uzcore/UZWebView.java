/*
 * Plain stand-in for the APICloud engine's web view (a host program that no registry serves):
 * it only carries the Context that the engine builds a module with.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWebView {
    private final Context context;

    public UZWebView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
