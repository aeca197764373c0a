package com.plugin.component

import android.app.Application
import android.util.Log
import com.plugin.component.anno.AutoInjectComponent

/**
 * Loads every known module. Each name is an IComponent annotated with AutoInjectComponent(impl), or
 * an SDK implementation annotated with AutoInjectImpl(sdk) that has no component. Names whose
 * class is not in the app are skipped.
 *
 * init is re-entered from each component's attach (through its module's Sdks.init); only the first
 * call for an Application works: it registers every SDK implementation, then attaches each
 * component once, in the order below (account first: it opens the account database the others
 * read).
 */
object ComponentManager {

    private const val TAG = "ComponentManager"

    /** Every module of the app, in attach order; a new module adds its class name here. */
    private val MODULES = arrayOf(
        "com.effective.android.service.net.ServiceNetImpl",
        "com.effective.android.service.account.AccountComponent",
        "com.effective.android.service.pay.PayComponent",
        "com.raldato.plan.service.log.LogComponent",
        "com.effective.android.component.absorbed.ComponentAbsorbed",
        "com.effective.android.service.skin.SkinComponent",
        "com.effective.com.service.media.ServiceImageloaderImpl",
        "com.effective.com.service.media.ServiceDualImpl",
        "com.effective.com.service.media.ServiceVideoComposerImpl"
    )

    private var application: Application? = null

    @JvmStatic
    @Synchronized
    fun init(application: Application) {
        if (this.application === application) return
        this.application = application
        val components = ArrayList<IComponent>()
        for (name in MODULES) {
            val clazz = try {
                Class.forName(name)
            } catch (e: ClassNotFoundException) {
                Log.w(TAG, "module not in the app: $name")
                continue
            }
            try {
                val impl = clazz.getAnnotation(AutoInjectComponent::class.java)?.impl?.java
                if (impl != null) {
                    SdkManager.register(impl)
                    components.add(clazz.newInstance() as IComponent)
                } else if (!SdkManager.register(clazz)) {
                    Log.w(TAG, "$name has neither AutoInjectComponent nor AutoInjectImpl")
                }
            } catch (e: ReflectiveOperationException) {
                Log.e(TAG, "cannot create $name", e)
            }
        }
        // One failing module (e.g. an SDK it needs is not in the app yet) does not stop the others.
        for (component in components) {
            try {
                component.attachComponent(application)
            } catch (e: RuntimeException) {
                Log.e(TAG, "attach failed: ${component.javaClass.name}", e)
            }
        }
    }
}
