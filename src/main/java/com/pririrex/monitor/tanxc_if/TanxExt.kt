package com.pririrex.monitor.tanxc_if

/**
 * The listener added last; records hand it to TanxTracker.
 */
internal var resultListener: TanxResultListener? = null

/**
 * Declared on the companion so it is called as TanxTry.addListener(listener).
 */
fun TanxTry.Companion.addListener(listener: TanxResultListener) {
    resultListener = listener
}
