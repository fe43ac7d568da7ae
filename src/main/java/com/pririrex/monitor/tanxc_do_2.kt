package com.pririrex.monitor

import com.pririrex.monitor.model.TanxTrackerState

/**
 * Holds the TanxTrackerState in force; TanxMonitorManager.initialize sets it from its config.
 */
class tanxc_do_2 {
    companion object tanxc_do_3 {
        lateinit var state: TanxTrackerState

        fun tanxc_do(): TanxTrackerState = state
    }
}
