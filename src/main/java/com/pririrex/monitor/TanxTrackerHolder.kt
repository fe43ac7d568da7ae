/*
 * Static slot for the tracker state; current() throws UninitializedPropertyAccessException until
 * state is assigned.
 */
package com.pririrex.monitor

import com.pririrex.monitor.model.TanxTrackerState

/**
 * Holds the TanxTrackerState in force; TanxMonitorManager.initialize sets it from its config.
 */
class TanxTrackerHolder {
    companion object {
        lateinit var state: TanxTrackerState

        fun current(): TanxTrackerState = state
    }
}
