package com.plugin.component

import com.plugin.component.anno.AutoInjectImpl
import java.util.concurrent.ConcurrentHashMap

/**
 * One instance per SDK interface. ComponentManager.init registers them all before any component
 * is attached.
 */
object SdkManager {

    private val sdks = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun <T : Any> register(sdk: Class<T>, impl: T) {
        sdks[sdk] = impl
    }

    /**
     * Creates the implementation (no-arg constructor) and registers it under its
     * AutoInjectImpl.sdk interface, replacing an earlier one. Returns false when the class
     * carries no such annotation.
     */
    @JvmStatic
    fun register(implClass: Class<*>): Boolean {
        val sdk = implClass.getAnnotation(AutoInjectImpl::class.java)?.sdk?.java ?: return false
        sdks[sdk] = implClass.newInstance()
        return true
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getSdk(clazz: Class<T>): T? = sdks[clazz] as T?
}
