/*
 * Hosts the splash ad in its own activity with a transparent status bar. On a fresh start only, it
 * places a SplashAdFragment for the requested mode into the host layout. When the fragment reports
 * it is done, the activity tells SplashAdManager which mode finished, closes itself and fades out.
 * startHot opens it in hot mode from any context.
 */
package com.raldato.plan.ad

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.raldato.plan.serviceAd.R
import com.effective.android.base.systemui.StatusbarHelper

/**
 * 独立 Activity 承载开屏广告，关闭时直接 finish。
 *
 * 通过 Intent EXTRA_MODE 指定展示模式，缺省为热启。
 */
class SplashAdActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusbarHelper.setStatusBarColor(this@SplashAdActivity, Color.TRANSPARENT, true)
        setContentView(R.layout.ad_activity_splash_ad_host)
        // On recreation the fragment manager restores the existing fragment, so a second one is
        // not added here.
        if (savedInstanceState == null) {
            // A missing extra falls back to "hot".
            val mode = intent.getStringExtra(EXTRA_MODE) ?: "hot"
            val fragment = SplashAdFragment.newInstance(mode).apply {
                // SplashAdManager is notified before finish, using the same mode string that was
                // passed to the fragment.
                onFinish = {
                    SplashAdManager.notifyAdFinished(mode)
                    finish()
                    overridePendingTransition(0, android.R.anim.fade_out)
                }
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.ad_splash_fragment_container, fragment, TAG_FRAGMENT)
                .commitAllowingStateLoss()
        }
    }

    companion object {
        const val EXTRA_MODE = "mode"
        private const val TAG_FRAGMENT = "splash_ad_fragment"

        fun startHot(context: Context) {
            val intent = Intent(context, SplashAdActivity::class.java).apply {
                putExtra(EXTRA_MODE, "hot")
                // NEW_TASK lets the activity start from a non-activity context, such as an
                // application context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
