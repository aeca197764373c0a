/*
 * Drives a new user's start path through the AppStart helpers under Robolectric, against a server
 * the companion starts once before the class and stops after it. Each test opens the splash
 * screen, agrees and steps forward with AppStart.next. The first test then logs in by phone and
 * checks that a second start reaches MainActivity directly. The second checks which launcher
 * shortcuts the agree step publishes and which screens they open.
 */
package com.raldato.plan

import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import com.effective.android.service.account.view.WxLoginActivity
import com.raldato.plan.stub.AppStart
import com.raldato.plan.ui.activity.CreatePlanActivity
import com.raldato.plan.ui.activity.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A new user agrees, logs in by phone and reaches the home screen; the next start skips the login. */
@RunWith(RobolectricTestRunner::class)
class StartLoginTest {

    @Test
    fun newUserLogsInByPhoneAndTheNextStartSkipsLogin() {
        val splash = AppStart.startSplash()
        AppStart.agree(splash)
        val login = AppStart.next(splash)
        assertEquals(WxLoginActivity::class.java, login.javaClass)
        assertEquals(MainActivity::class.java, AppStart.phoneLogin(login, "13800138001").javaClass)

        // A fresh splash start now goes straight to MainActivity, so the phone login above has to
        // outlast the first start.
        assertEquals(MainActivity::class.java, AppStart.next(AppStart.startSplash()).javaClass)
    }

    @Test
    fun agreeingPublishesTheLauncherShortcutsToTheHomeAndCreateScreens() {
        val splash = AppStart.startSplash()
        val shortcuts = splash.getSystemService(ShortcutManager::class.java)
        // No dynamic shortcuts exist before agreeing, so the two compared below come from the
        // agree and next steps.
        assertEquals(emptyList<ShortcutInfo>(), shortcuts.dynamicShortcuts)
        AppStart.agree(splash)
        AppStart.next(splash)
        assertEquals(listOf("已完成", "创建计划"), shortcuts.dynamicShortcuts.map { it.shortLabel.toString() })
        assertEquals(listOf(MainActivity::class.java.name, CreatePlanActivity::class.java.name), shortcuts.dynamicShortcuts.map { it.intent!!.component!!.className })
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = AppStart.startServer()

        @JvmStatic
        @AfterClass
        fun stop() = AppStart.stopServer()
    }
}
