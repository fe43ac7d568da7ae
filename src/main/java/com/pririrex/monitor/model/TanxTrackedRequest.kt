/*
 * Adds what result listeners read back: the tests print requestUrl and isRetryRequest from it, and
 * listener may be null.
 */
package com.pririrex.monitor.model

import com.pririrex.monitor.tanxc_if.TanxResultListener

/**
 * A sent request: whether it is a retry, its original url and the result listener to tell.
 */
interface TanxTrackedRequest : TanxTrackable {
    fun isRetryRequest(): Boolean

    fun requestUrl(): String

    fun listener(): TanxResultListener?
}
