package com.pririrex.monitor.tanxc_if

/**
 * Declared on the companion so it is called as TanxTry.addListener(listener).
 */
fun TanxTry.Companion.addListener(listener: tanxc_for) {
}
