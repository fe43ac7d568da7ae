/*
 * The stored form of one report adds the raw and processed URL, its hash, retry state, a timestamp
 * and the last response to the base fields, and serves as a TanxTrackedRequest.
 */
package com.pririrex.monitor.model

import com.pririrex.monitor.tanxc_if.TanxResultListener
import com.pririrex.monitor.tanxc_if.resultListener

/**
 * 本地存储的对象
 */
class TanxMonitorRecord() : TanxMonitorBase(), TanxTrackedRequest {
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

    override fun isRetryRequest(): Boolean = isRetry

    /**
     * The request goes to originUrl, not handledUrl.
     */
    override fun requestUrl(): String = originUrl

    override fun listener(): TanxResultListener? = resultListener
}
