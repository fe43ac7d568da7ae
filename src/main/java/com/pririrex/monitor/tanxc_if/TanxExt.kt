package com.pririrex.monitor.tanxc_if

/**
 * The listener added last; records hand it to TanxTracker.
 */
internal var resultListener: tanxc_for? = null

/**
 * Declared on the companion so it is called as TanxTry.addListener(listener).
 */
fun TanxTry.Companion.addListener(listener: tanxc_for) {
    resultListener = listener
}
