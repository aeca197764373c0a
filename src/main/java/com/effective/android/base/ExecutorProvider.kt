/*
 * Exposes one single-thread executor for disk work through a wrapper.
 */
package com.effective.android.base

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object ExecutorProvider {
    private val diskIO = Executors.newSingleThreadExecutor()
    private val diskIOWrapper = Executor { runnable ->
        if (diskIO.isShutdown) {
            return@Executor
        }
        diskIO.execute(runnable)
    }

    fun diskIO(): Executor{
        return diskIOWrapper
    }
}
