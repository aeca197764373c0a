/*
 * Shows a login screen over a looping startup video, offering LoginManager login and visitor login
 * through AccountRepository. onCreate builds the view, wires the buttons, observes the
 * repository's login LiveData and starts the video, so a successful login from either path reaches
 * afterLogin through that observer. onActivityResult passes the login result to LoginManager
 * before reading its state. onPause and onResume save the video position in playProgress and
 * restore it.
 */
package com.effective.android.service.account.view

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView

import com.raldato.facebook.LoginManager
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.activity.BaseActivity
import com.effective.android.base.systemui.StatusbarHelper
import com.effective.android.base.util.AppUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.service.account.R
import com.effective.android.service.account.data.AccountRepository

class FbLoginActivity : BaseActivity() {
    /**
     * Stays 0 until the first onPause, so the onResume right after onCreate does not seek, since
     * playVideo has already started playback by then.
     */
    private var playProgress = 0  //暂停时记录的播放位置，恢复时从此处继续播放
    private var agreePolicy = false

    /**
     * Overriding without calling super makes the back key do nothing on this screen.
     */
    override fun onBackPressed() {}

    override fun getLayoutRes(): Int {
        return R.layout.account_activity_fb_login
    }

    /**
     * Applies the fade and hold animations whenever this activity closes.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade, R.anim.hold)
    }

    fun initListener() {
        findViewById<TextView>(R.id.tv_login).setOnClickListener {
            // LoginManager.doLogin reports back through onActivityResult below.
            LoginManager.doLogin(this@FbLoginActivity)
        }

        findViewById<TextView>(R.id.tv_visitor_login).setOnClickListener {
            AccountRepository.get().loginByVisitor()
        }
    }

    fun initView() {
        val versionCode = AppUtils.getAppVersionCode(this)
        findViewById<TextView>(R.id.tv_version).text = "v$versionCode"
        // Null when no router listener is registered or it returns null, and in both cases the
        // visitor button stays visible.
        val cmsversion = AccountRepository.get().accountMainRouterListener?.getCmsPublishVersion()

        // Visitor login is hidden only when the published version is newer than the installed one:
        // a cms version of 12 against versionCode 10 hides it, while 10 or 9 shows it.
        if (cmsversion != null && cmsversion > versionCode) {
            findViewById<TextView>(R.id.tv_visitor_login).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_visitor_login).visibility = View.VISIBLE
        }

        val policyFirst = getString(R.string.account_login_agreement_check)
        val policySecond = getString(R.string.account_login_user_policy_u)
        val policyThird = getString(R.string.account_login_and)
        val policyFourth = getString(R.string.account_login_privacy_policy_u)
        // The four strings are joined in this order so that each span's offsets can be computed
        // from the lengths of the parts before it.
        val policyString = policyFirst + policySecond + policyThird + policyFourth
        val spannable = SpannableString(policyString)

        // The first span covers the user-policy part. If the four strings have lengths 5, 4, 1 and
        // 4, it runs from 5 to 9.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AccountRepository.get().accountMainRouterListener?.goUserPolicy(this@FbLoginActivity)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
            }
        }, getString(R.string.account_login_agreement_check).length,
                getString(R.string.account_login_agreement_check).length + getString(
                        R.string.account_login_user_policy_u
                ).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The second span skips the connector and covers the privacy part. With the same lengths,
        // it runs from 10 to 14.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AccountRepository.get().accountMainRouterListener
                        ?.goPrivacyPolicy(this@FbLoginActivity)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
            }
        }, (getString(R.string.account_login_agreement_check)).length +
        (getString(R.string.account_login_user_policy_u)).length +
        (getString(R.string.account_login_and)).length,
                (getString(R.string.account_login_agreement_check)).length +
        (getString(R.string.account_login_user_policy_u)).length +
        (getString(R.string.account_login_and)).length +
        (getString(R.string.account_login_privacy_policy_u)).length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        findViewById<TextView>(R.id.tv_login_agreement).text = spannable
        // LinkMovementMethod is needed for the ClickableSpan onClick handlers to receive taps.
        findViewById<TextView>(R.id.tv_login_agreement).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // LoginManager must handle the result first so that checkLoginFb reflects this login
        // attempt.
        LoginManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)

        // Only result.first is interpreted here, while result.second and result.third are handed
        // to loginByFb as received.
        val result = LoginManager.checkLoginFb()
        if (result.first) {
            AccountRepository.get().loginByFb(result.second, result.third)
        }
        LogUtils.i("FbLoginActivity", "onActivityResult facebook" +
                " isLoggedIn：${result.first}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusbarHelper.setStatusBarColor(this, Color.TRANSPARENT)
        initView()
        initListener()
        // Both the emitted value and isLogin() must be true before afterLogin runs, so a true
        // emission without a stored login is ignored.
        AccountRepository.get().loginLd.observe(this) {
            LogUtils.i("FbLoginActivity", "getloginLd:" +
                    "${it}isLogin:${AccountRepository.get().isLogin()}")
            if (it && AccountRepository.get().isLogin()) {
                AccountRepository.get().accountMainRouterListener?.afterLogin(this)
            }
        }
        playVideo()
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused before currentPosition is read, so the saved position matches where
        // the video stopped.
        findViewById<FullScreenVideoView>(R.id.video_view).pause()
        playProgress = findViewById<FullScreenVideoView>(R.id.video_view).currentPosition
    }

    override fun onResume() {
        super.onResume()
        if (playProgress != 0) {
            findViewById<FullScreenVideoView>(R.id.video_view).seekTo(playProgress)
            findViewById<FullScreenVideoView>(R.id.video_view).start()
        }
    }

    fun playVideo() {
        val mediaController = MediaController(this)
        findViewById<FullScreenVideoView>(R.id.video_view).setMediaController(mediaController)
        // The controller is attached but hidden, so no playback controls appear over the video.
        mediaController.visibility = View.GONE
        findViewById<FullScreenVideoView>(R.id.video_view).setVideoPath(
                "content://" + BuildConfigHelper.applicationId + ".videoprovider/startup_video.mp4"
        )
        findViewById<FullScreenVideoView>(R.id.video_view).start()
        // Once prepared, the player loops and an info listener hides image_view when the first
        // video frame renders. Returning true marks that event as handled, and every other event
        // returns false.
        findViewById<FullScreenVideoView>(R.id.video_view).setOnPreparedListener { mp ->
            mp.isLooping = true
            mp.setOnInfoListener { mp, what, extra ->
                when (what) {
                    MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                        findViewById<ImageView>(R.id.image_view).visibility = View.GONE
                        return@setOnInfoListener true
                    }
                }
                return@setOnInfoListener false
            }
        }
    }
}
