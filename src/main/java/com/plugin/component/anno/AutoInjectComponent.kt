package com.plugin.component.anno

import kotlin.reflect.KClass

/**
 * Put on a module's IComponent: impl is the SDK implementation ComponentManager registers for it.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class AutoInjectComponent(val impl: KClass<*>)
