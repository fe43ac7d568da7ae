package com.pririrex.monitor.model

import com.pririrex.monitor.tanxc_do.UserTracker

class TanxTrackerState(val userTracker: UserTracker) {
    var extra: Any? = null
    var enabled: Boolean = false
        get
        set
    var sampled: Boolean = false
        get
        set
    /**
     * Fixed at 3, with no setter, unlike the other fields.
     */
    val maxRetries: Int = 3
    var filterEnabled: Boolean = true
        get
        set
    var errorCode: Int = 9004
        get
        set

    fun tanxc_byte(): Boolean = enabled

    fun tanxc_do(): UserTracker = userTracker

    fun tanxc_try(): Int = errorCode
}
