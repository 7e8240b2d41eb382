/*
 * Holds BaiduTrace's shared partial wake lock while the screen is off and releases it when the
 * screen turns on.
 */
package com.dorrobex.baiduTrace;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PowerReceiver extends BroadcastReceiver {
    /**
     * 屏幕关闭时持有电源锁，屏幕点亮时释放
     */
    @Override
    @SuppressLint("Wakelock")
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // 屏幕关闭时
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Log.i("qxz","screen_off");
            if (BaiduTrace.mWakeLock != null) {
                // The isHeld checks keep acquire and release paired, so repeated screen events
                // never take the lock more than once.
                if (!BaiduTrace.mWakeLock.isHeld()) {
                    BaiduTrace.mWakeLock.acquire();
                }
            }
            // 屏幕点亮时
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            Log.i("qxz","screen_on");
            if (BaiduTrace.mWakeLock != null) {
                if (BaiduTrace.mWakeLock.isHeld()) {
                    BaiduTrace.mWakeLock.release();
                }
            }
        }
    }
}
