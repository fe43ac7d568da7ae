package com.pririrex.monitor.model

/**
 * A sent request: whether it is a retry, its original url and the result listener to tell.
 */
interface tanxc_for : tanxc_if {
    fun tanxc_break(): Boolean

    fun tanxc_class(): String

    fun tanxc_goto(): com.pririrex.monitor.tanxc_if.tanxc_for?
}
