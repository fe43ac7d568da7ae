/*
 * Forwards debug and error messages unchanged to android.util.Log under the caller's tag.
 */
package com.pririrex.monitor.tanxc_if

import android.util.Log

class TanxLog {
    companion object {
        fun d(tag: String, message: String) {
            Log.d(tag, message)
        }

        fun e(tag: String, message: String) {
            Log.e(tag, message)
        }
    }
}
