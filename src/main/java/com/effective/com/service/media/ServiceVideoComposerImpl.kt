/*
 * Implements the video composer service by handing each request to a new Mp4Composer, so calls
 * share no composer state.
 */
package com.effective.com.service.media

import android.content.Context
import com.effective.android.service.media.Mp4ComposeProgressListener
import com.effective.android.service.media.ServiceVideoComposer
import com.effective.com.service.media.composer.Mp4Composer
import com.plugin.component.anno.AutoInjectImpl

@AutoInjectImpl(sdk = ServiceVideoComposer::class)
class ServiceVideoComposerImpl : ServiceVideoComposer {

    /**
     * Each call gets its own composer; the work runs on Repository.diskIO().
     */
    override fun startCompose(context: Context, bodyList: List<String>, imageList: List<String>, listener: Mp4ComposeProgressListener) {
        // The listener goes straight through, so its callbacks arrive on the composer's thread,
        // not the caller's.
        Mp4Composer().startGenerateRecord(context, bodyList, imageList, listener)
    }
}
