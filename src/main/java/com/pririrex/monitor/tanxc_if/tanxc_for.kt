package com.pririrex.monitor.tanxc_if

/**
 * The app's result listener: tanxc_do after a request succeeds, tanxc_if after it fails.
 */
interface tanxc_for {
    fun tanxc_do(record: com.pririrex.monitor.model.tanxc_for)

    fun tanxc_if(record: com.pririrex.monitor.model.tanxc_for)
}
