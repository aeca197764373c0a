/*
 * Robolectric test that ComponentManager.init registers every SDK in the list with SdkManager,
 * attaches the components, logs nothing under its tag, and that a second init keeps each instance.
 */
package com.plugin.component

import android.app.Application
import com.effective.android.component.absorbed.CompAbsorbedSdk
import com.effective.android.service.account.AccountSdk
import com.effective.android.service.media.ServiceDual
import com.effective.android.service.media.ServiceImageloader
import com.effective.android.service.media.ServiceVideoComposer
import com.effective.android.service.net.ServiceNet
import com.effective.android.service.pay.ServicePay
import com.effective.android.service.skin.ServiceSkin
import com.raldato.plan.service.log.LogSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import com.effective.android.service.account.Sdks as AccountSdks

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ComponentManagerTest {

    /**
     * The nine SDK classes that must be registered after init.
     */
    private val sdks = listOf(AccountSdk::class.java, ServicePay::class.java, LogSdk::class.java, CompAbsorbedSdk::class.java,
        ServiceNet::class.java, ServiceSkin::class.java, ServiceImageloader::class.java, ServiceDual::class.java, ServiceVideoComposer::class.java)

    @Test
    fun everySdkTheAppAsksForIsRegisteredOnceAndComponentsAreAttached() {
        val app = RuntimeEnvironment.getApplication()
        // the components' attach calls their Sdks.init, which re-enters init
        ComponentManager.init(app)
        // Each SDK must be non-null, with its class name as the failure message; the instances are
        // kept for the second round.
        val first = sdks.map { assertNotNull(it.simpleName, SdkManager.getSdk(it)); SdkManager.getSdk(it) }
        // The account module holding the application shows its component was attached.
        assertSame(app, AccountSdks.sApplication)
        // Any message under the ComponentManager tag fails the test.
        assertEquals(emptyList<String>(), ShadowLog.getLogsForTag("ComponentManager").map { it.msg })

        ComponentManager.init(app)
        // After a second init each slot must hold the very same instance as before.
        sdks.forEachIndexed { i, sdk -> assertSame(sdk.simpleName, first[i], SdkManager.getSdk(sdk)) }
    }
}
