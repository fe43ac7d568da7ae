package com.pririrex.monitor.model

/**
 * 本地存储的对象
 */
class TanxMonitorRecord : TanxMonitorBase() {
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
}
