package com.plugin.component.anno

import kotlin.reflect.KClass

/**
 * Put on an SDK implementation: sdk is the interface SdkManager.getSdk answers it for.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class AutoInjectImpl(val sdk: KClass<*>)
