package com.pririrex.monitor.thread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

class ThreadContainer(
) : TaskContainer {
    private var executor: ExecutorService? = null

    /**
     * Submitting before a KSerial, KParallel or KGlobal setup throws IllegalStateException.
     */
    private val executorService: ExecutorService
        get() = executor ?: throw IllegalStateException("ExecutorService is not initialized, please invoke func createContainer")

    private val threadFactory: ThreadFactory = WorkerThreadFactory()

    /**
     * Each call replaces the stored executor and shuts the old one down. KSerial ignores
     * maxThreadCount; for the pools it must be at least 1, or newFixedThreadPool throws
     * IllegalArgumentException.
     */
    override fun createContainer(label: String, ty: ContainerType, maxThreadCount: Int) {
        when (ty){
            ContainerType.KSerial -> {
                this.executor?.shutdown()
                this.executor =  Executors.newSingleThreadExecutor(threadFactory)
            }
            ContainerType.KParallel,ContainerType.KGlobal -> {
                this.executor?.shutdown()
                this.executor = Executors.newFixedThreadPool(maxThreadCount,threadFactory)
            }
            // No executor is created here, so tasks after a KMain-only setup throw.
            ContainerType.KMain -> {
            }
        }
    }

    override fun execute(task: () -> Unit) {
        // Runs asynchronously on a worker thread; exceptions from task do not reach the caller.
        executorService.execute { runTask(task) }
    }

    private fun runTask(task: () -> Unit) {
        task.invoke()
    }
}
