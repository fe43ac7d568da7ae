/*
 * Returns a fresh ThreadContainer per call; it needs createContainer before execute.
 */
package com.pririrex.monitor.thread

class ContainerFactory {
    fun create(): TaskContainer {
        return ThreadContainer()
    }
}
