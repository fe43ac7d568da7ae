package com.pririrex.monitor.tanxc_if

import com.pririrex.monitor.tanxc_do_2

class TanxDebug {
    companion object {
        fun d(tag: String, method: String, message: String) {
            // Returns before anything is logged when tanxc_byte() is false, but the caller has
            // already built the message.
            if (!tanxc_do_2.tanxc_do_3.tanxc_do().tanxc_byte()) {
                return
            }
            // The log tag is always "TanxMonitor"; tag and method go into the text, e.g.
            // "[Net][send] ok".
            TanxLog.d("TanxMonitor", "[$tag][$method] $message")
        }
        fun e(tag: String, method: String, message: String) {
            if (!tanxc_do_2.tanxc_do_3.tanxc_do().tanxc_byte()) {
                return
            }
            TanxLog.e("TanxMonitor", "[$tag][$method] $message")
        }
    }
}
