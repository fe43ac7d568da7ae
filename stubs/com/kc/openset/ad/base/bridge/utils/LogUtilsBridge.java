/*
 * Forwards each debug line straight to Log.d.
 */
package com.kc.openset.ad.base.bridge.utils;

import android.util.Log;

/**
 * Plain stand-in for the host's debug log: writes to android.util.Log.
 */
public class LogUtilsBridge {
    public static void writeD(String tag, String msg) {
        Log.d(tag, msg);
    }
}
