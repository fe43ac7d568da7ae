/*
 * Both callbacks receive the same record type, whose isRetryRequest tells a first send from a
 * retry.
 */
package com.pririrex.monitor.tanxc_if

import com.pririrex.monitor.model.TanxTrackedRequest

/**
 * The app's result listener: onRequestSuccess after a request succeeds, onRequestFail after it
 * fails.
 */
interface TanxResultListener {
    fun onRequestSuccess(record: TanxTrackedRequest)

    fun onRequestFail(record: TanxTrackedRequest)
}
