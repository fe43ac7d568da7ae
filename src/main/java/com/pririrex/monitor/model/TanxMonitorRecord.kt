package com.pririrex.monitor.model

import com.pririrex.monitor.tanxc_if.resultListener

/**
 * 本地存储的对象
 */
class TanxMonitorRecord() : TanxMonitorBase(), tanxc_for {
    /**
     * Sets only originUrl; every other field keeps its default.
     */
    constructor(originUrl: String) : this() {
        this.originUrl = originUrl
    }

    var originUrl: String = ""

    var handledUrl: String = ""

    var urlHash: String = ""

    var retryTimes: Int = 0

    var isRetry: Boolean = false
    var currentDateMills: Long = 0

    var responseCode: Int = 0
    var errorMessage: String = ""

    override fun tanxc_break(): Boolean = isRetry

    override fun tanxc_class(): String = originUrl

    override fun tanxc_goto(): com.pririrex.monitor.tanxc_if.tanxc_for? = resultListener
}
