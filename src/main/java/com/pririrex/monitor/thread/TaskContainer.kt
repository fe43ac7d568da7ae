/*
 * createContainer takes the type and thread cap; execute takes a no-argument lambda.
 */
package com.pririrex.monitor.thread

/**
 * A task container: set it up with a type, then hand it tasks.
 */
interface TaskContainer {
    fun createContainer(label: String, ty: ContainerType, maxThreadCount: Int)

    fun execute(task: () -> Unit)
}
