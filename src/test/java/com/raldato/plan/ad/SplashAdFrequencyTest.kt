/*
 * Checks SplashAdFrequency's per-day hot-show counter and its background timer on a plain
 * Application context.
 */
package com.raldato.plan.ad

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplashAdFrequencyTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun hotShowsAreCountedPerDayAndBackgroundTimeIsClamped() {
        // The count starts at 0 on a fresh context, and each recordHotShow adds one.
        assertEquals(0, SplashAdFrequency.todayHotShowCount(context))
        SplashAdFrequency.recordHotShow(context)
        SplashAdFrequency.recordHotShow(context)
        assertEquals(2, SplashAdFrequency.todayHotShowCount(context))

        // With no background mark the duration is 0. After marking 10,000 ms, a now of 12,000
        // gives 2,000. An earlier now of 9,000 clamps to 0 instead of going negative.
        assertEquals(0L, SplashAdFrequency.backgroundDurationMs(context, 5_000L))
        SplashAdFrequency.markEnteredBackground(context, 10_000L)
        assertEquals(2_000L, SplashAdFrequency.backgroundDurationMs(context, 12_000L))
        assertEquals(0L, SplashAdFrequency.backgroundDurationMs(context, 9_000L))
    }
}
