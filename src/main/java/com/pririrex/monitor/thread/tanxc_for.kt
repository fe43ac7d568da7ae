package com.pririrex.monitor.thread

/**
 * A task container: set it up with a type, then hand it tasks.
 */
interface tanxc_for {
    fun tanxc_do(label: String, ty: ContainerType, maxThreadCount: Int)

    fun tanxc_do(task: () -> Unit)
}
