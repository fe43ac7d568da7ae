package com.pririrex.monitor.tanxc_if

import com.pririrex.monitor.TanxTrackerHolder

class TanxDebug {
    companion object {
        fun d(tag: String, method: String, message: String) {
            // Returns before anything is logged when isDebugEnabled() is false, but the caller has
            // already built the message.
            if (!TanxTrackerHolder.current().isDebugEnabled()) {
                return
            }
            // The log tag is always "TanxMonitor"; tag and method go into the text, e.g.
            // "[Net][send] ok".
            TanxLog.d("TanxMonitor", "[$tag][$method] $message")
        }
        fun e(tag: String, method: String, message: String) {
            if (!TanxTrackerHolder.current().isDebugEnabled()) {
                return
            }
            TanxLog.e("TanxMonitor", "[$tag][$method] $message")
        }
    }
}
