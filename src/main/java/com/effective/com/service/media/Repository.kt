package com.effective.com.service.media

import com.effective.android.service.media.MediaMainRouterListener
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * State shared inside the media module: the main module's router and a worker for slow media work.
 */
object Repository {

    var mainRouterListener: MediaMainRouterListener? = null

    private val diskIO = Executors.newSingleThreadExecutor()

    fun diskIO(): Executor = diskIO
}
