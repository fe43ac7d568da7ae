/*
 * Holds the UserTracker along with per-tracker flags, and isDebugEnabled, tracker and
 * trackErrorCode just return enabled, userTracker and errorCode.
 */
package com.pririrex.monitor.model

import com.pririrex.monitor.tanxc_do.UserTracker

class TanxTrackerState(val userTracker: UserTracker) {
    var extra: Any? = null
    var enabled: Boolean = false
    var sampled: Boolean = false
    val maxRetries: Int = 3
    var filterEnabled: Boolean = true
    var errorCode: Int = 9004

    fun isDebugEnabled(): Boolean = enabled

    fun tracker(): UserTracker = userTracker

    fun trackErrorCode(): Int = errorCode
}
