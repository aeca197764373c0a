/*
 * Turns several launch sources into a fresh Intent whose data is an in-app scheme URI, then hosts
 * a SplashFragment. The sources are home-screen widget extras, push notification payloads, an
 * overseas-only "target_url" link parameter and MobLink scenes. Each handler replaces the activity
 * intent through setIntent, so when several match, the last one to run wins. onCreate runs the
 * widget, push and link handlers in that order, and onNewIntent repeats the push and link handling
 * after passing the new intent to MobLink. The handlers only rewrite the intent; none of them
 * starts another screen.
 */
package com.raldato.plan.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.Fragment

import com.raldato.plan.R
import com.raldato.plan.app.JActivityManager
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.fragment.SplashFragment
import com.raldato.plan.utils.SchemeUtils
import com.raldato.plan.vm.SplashActivityVM
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.util.LogUtils
import com.mob.moblink.MobLink
import com.mob.moblink.Scene
import com.mob.moblink.SceneRestorable
import com.mob.pushsdk.MobPushNotifyMessage
import com.mob.pushsdk.MobPushUtils

import org.json.JSONObject

class SplashActivity : CommonVmActivity<SplashActivityVM>(), SceneRestorable {

    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_container, fragment)
            .commit()
    }

    /**
     * Sets the fade/hold transition after super.finish so it replaces the default exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade, R.anim.hold)
    }

    override fun tuningOrientation() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.i("MainActivity", "onCreate-SplashActivity")
        // The transparent theme is chosen only when the main screen is already initialized; it is
        // applied here after super.onCreate.
        if (JActivityManager.isMainInit){
            setTheme(R.style.AppTheme_TransparentActivity)
        }
        // Order matters: push and link handling run later and can overwrite the intent set from
        // widget extras.
        handleAppWidgetAction(intent)
        handleMobPush(intent)
        if (BuildConfigHelper.isOverSea()){
            handleFbLink(intent)
        }
        replaceFragment(SplashFragment())
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent is stored first so that MobLink and any later getIntent() call see it
        // rather than the launch intent.
        setIntent(intent)
        MobLink.updateNewIntent(getIntent(), this)
        handleMobPush(intent)
        if (BuildConfigHelper.isOverSea()){
            handleFbLink(intent)
        }
    }

    /**
     * Prefers the planId+userId invite over the groupId+userId one. If target_url exists but
     * neither pair is complete, the intent is still replaced with an Intent that carries no data.
     */
    private fun handleFbLink(intent: Intent?){
        val fbLink = intent?.data?.getQueryParameter("target_url")
        if (fbLink!=null){
            val newIntent = Intent()
            val params = SchemeUtils.getParameter(fbLink)
            val planId = params["planId"]
            val userId = params["userId"]
            val groupId = params["groupId"]
            if (!TextUtils.isEmpty(planId) && !TextUtils.isEmpty(userId)){
                newIntent.data = Uri.parse(SchemeUtils.makeInviteSchemeFormFbLink(planId!!, userId!!))
            }else if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(userId)){
                newIntent.data = Uri.parse(SchemeUtils.makeInviteGroupSchemeFormFbLink(groupId!!, userId!!))
            }
            setIntent(newIntent)
        }
    }

    private fun handleMobPush(intent: Intent?) {
        // False when the intent or its extras are null, which sends control straight to the plugin
        // payload path.
        val hasMsg = intent?.extras?.containsKey("msg") ?: false

        // 处理推送来的消息
        if (hasMsg) {
            val msg = intent?.extras?.getSerializable("msg")
            if (msg is MobPushNotifyMessage) {
                val extras = msg.extrasMap
                var scheme = extras["scheme"] as String?
                if (scheme.isNullOrEmpty()) scheme = ""
                var planId = extras["planid"] as String?
                if (planId.isNullOrEmpty()) planId = ""
                LogUtils.i("MainActivity", " -------------handleIntentScheme1：$msg")
                if (scheme.contains("planDetail")){

                    val newIntent = Intent()
                    newIntent.data = Uri.parse(SchemeUtils.makePlanDetailPageScheme(planId))
                    setIntent(newIntent)
                }else if (scheme.contains("invitation")){
                    val newIntent = Intent()
                    // Invitations from a push carry no user id, so a fixed "0" is passed in its
                    // place.
                    newIntent.data = Uri.parse(SchemeUtils.makeInviteSchemeFormMokLink(planId, "0"))
                    setIntent(newIntent)
                }
                // Once a MobPushNotifyMessage is found, the plugin payload path is skipped even if
                // its scheme matched neither case. A "msg" extra of any other type falls through
                // to that path.
                return
            }
        }

        // Every payload entry that has both keys and a planDetail scheme replaces the intent, so
        // the last matching entry wins. Invitation schemes are not handled on this path.
        val payloads = MobPushUtils.parseMainPluginPushIntent(intent)
        LogUtils.i("MainActivity", " -------------handleIntentScheme2：$payloads")
        var i = 0
        val len = payloads.length()
        while (i < len) {
            val obj: JSONObject = payloads.getJSONObject(i)
            if (obj.has("scheme") && obj.has("planid")) {
                val scheme = obj.optString("scheme")
                val planId = obj.optString("planid")
                if (scheme.contains("planDetail")){
                    val newIntent = Intent()
                    newIntent.data = Uri.parse(SchemeUtils.makePlanDetailPageScheme(planId))
                    setIntent(newIntent)
                }
            }
            i++
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_splash_layout
    override fun getViewModel(): Class<SplashActivityVM> = SplashActivityVM::class.java

    private fun handleAppWidgetAction(intent: Intent?){
        // The collection-view action opens plan detail only when a planId extra exists; otherwise
        // the intent stays unchanged. The add-plan action needs no extra.
        if (intent?.extras?.containsKey("appWidgetAction") == true) {
            val action = intent.extras?.getString("appWidgetAction")
            if (action == "com.raldato.plan.appwidget.COLLECTION_VIEW_ACTION") {
                val planId = intent.extras?.getString("planId")
                planId?.let {
                    val newIntent = Intent()
                    newIntent.data = Uri.parse(SchemeUtils.makePlanDetailPageScheme(it))
                    setIntent(newIntent)
                }

            }else if (action == "com.raldato.plan.appwidget.ADD_PLAN"){
                val newIntent = Intent()
                newIntent.data = Uri.parse(SchemeUtils.makeAddPlanPageScheme())
                setIntent(newIntent)
            }
        }
    }

    companion object {
        const val TAG = "SplashActivity"
        /**
         * Lives in the companion object, so it is one value shared by all instances in the
         * process.
         */
        var isShowingAgreement = false
    }

    /**
     * Reads only the first "startPage" entry of the scene params and parses its path into planId,
     * userId and groupId. A non-String value breaks out with all ids left as "", so nothing is
     * set. The two invite checks are independent, so when all three ids are present the group
     * invite is set second and wins.
     */
    override fun onReturnSceneData(scene: Scene?) {
        scene?.let {
            val params = it.params
            var planId: String? = ""
            var userId: String? = ""
            var groupId: String? = ""
            val keys = params?.keys
            if (keys != null) {
                for (key in keys) {
                    if (key == "startPage"){
                        val path = params[key] as? String ?: break
                        val parameter = SchemeUtils.getParameter(path)
                        planId = parameter["planId"]
                        userId = parameter["userId"]
                        groupId = parameter["groupId"]
                        break
                    }
                }
            }
            if (!TextUtils.isEmpty(planId) && !TextUtils.isEmpty(userId)){
                LogUtils.i(TAG, "moblink:onReturnSceneData:planId:$planId userId:$userId")
                val newIntent = Intent()
                newIntent.data = Uri.parse(SchemeUtils.makeInviteSchemeFormMokLink(planId!!, userId!!))
                setIntent(newIntent)
            }
            if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(userId)){
                LogUtils.i(TAG, "moblink:onReturnSceneData:groupId:$groupId userId:$userId")
                val newIntent = Intent()
                newIntent.data = Uri.parse(SchemeUtils.makeInviteGroupSchemeFormMokLink(groupId!!, userId!!))
                setIntent(newIntent)
            }
        }
    }
}
