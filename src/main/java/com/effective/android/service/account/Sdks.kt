/*
 * Companion-object holder for the Application and for the network and image-loader services that
 * the account module fetches from SdkManager. init() must run before getServiceNet().
 */
package com.effective.android.service.account

import android.app.Application
import com.effective.android.service.media.ServiceImageloader
import com.effective.android.service.net.ServiceNet
import com.plugin.component.ComponentManager
import com.plugin.component.SdkManager

class Sdks {
    companion object {
        /**
         * Reading these before init throws UninitializedPropertyAccessException.
         */
        lateinit var sApplication: Application
        private lateinit var serviceNet: ServiceNet
        /**
         * Looked up lazily on the first getImageLoader() call, not in init. A missing registration
         * throws at that point.
         */
        private val imageLoaderSdk: ServiceImageloader by lazy { SdkManager.getSdk(ServiceImageloader::class.java)!! }

        /**
         * Called from AccountComponent.attachComponent. The !! throws if ServiceNet is not registered.
         */
        fun init(application: Application) {
            ComponentManager.init(application)
            serviceNet = SdkManager.getSdk(ServiceNet::class.java)!!
            sApplication = application
        }

        fun getServiceNet(): ServiceNet = serviceNet

        fun getImageLoader(): ServiceImageloader = imageLoaderSdk
    }
}
