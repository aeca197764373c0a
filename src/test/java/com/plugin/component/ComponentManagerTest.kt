package com.plugin.component

import android.app.Application
import com.effective.android.service.net.ServiceNet
import com.effective.android.service.net.ServiceNetImpl
import com.effective.android.service.skin.ServiceSkin
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ComponentManagerTest {

    @Test
    fun initRegistersEveryImplementationOnceAndReentryKeepsThem() {
        val app = RuntimeEnvironment.getApplication()
        ComponentManager.init(app)
        val net = SdkManager.getSdk(ServiceNet::class.java)
        assertTrue(net is ServiceNetImpl)
        val skin = SdkManager.getSdk(ServiceSkin::class.java)
        assertNotNull(skin)
        ComponentManager.init(app)
        assertSame(net, SdkManager.getSdk(ServiceNet::class.java))
        assertSame(skin, SdkManager.getSdk(ServiceSkin::class.java))
    }
}
