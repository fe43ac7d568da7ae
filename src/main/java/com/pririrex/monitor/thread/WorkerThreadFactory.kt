/*
 * Names threads Worker-0, Worker-1 and so on, counting per factory instance.
 */
package com.pririrex.monitor.thread

import java.util.concurrent.ThreadFactory

class WorkerThreadFactory : ThreadFactory {
    private var counter = 0

    override fun newThread(r: Runnable): Thread {
        return Thread(r, "Worker-${counter++}")
    }
}
