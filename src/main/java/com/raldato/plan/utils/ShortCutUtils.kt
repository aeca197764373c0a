/*
 * On Android 7.1 and later, adds two dynamic launcher shortcuts: "plan_done" opens MainActivity
 * and "plan_create" opens CreatePlanActivity. Each intent carries its own action string, which the
 * opened activity receives as its launch intent's action.
 */
package com.raldato.plan.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build

import com.raldato.plan.R
import com.raldato.plan.ui.activity.CreatePlanActivity
import com.raldato.plan.ui.activity.MainActivity

import java.util.ArrayList

object ShortCutUtils {

    @JvmStatic
    fun initShortCut(context: Context) {
        // Dynamic shortcuts need API 25 (N_MR1); on older versions this function does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val shortcutManager = context.getSystemService(ShortcutManager::class.java)!!

            val shortcutTodayDone = ShortcutInfo.Builder(context, "plan_done")
                .setShortLabel(context.getString(R.string.shortcutShortLabelDone))
                .setLongLabel(context.getString(R.string.shortcutLongLabelDone))
                .setIcon(Icon.createWithResource(context, R.drawable.ic_cb_round_checked))
                .setIntent(Intent(context, MainActivity::class.java).apply {
                    action = "com.raldato.plan.shortcut.main"
                }).build()

            val shortcutAdd = ShortcutInfo.Builder(context, "plan_create")
                .setShortLabel(context.getString(R.string.shortcutShortLabelCreate))
                .setLongLabel(context.getString(R.string.shortcutShortLabelCreate))
                .setIcon(Icon.createWithResource(context, R.drawable.ic_clock_frequency))
                .setIntent(Intent(context, CreatePlanActivity::class.java).apply {
                    action = "com.raldato.plan.shortcut.create"
                }).build()

            val shortcutList = ArrayList<ShortcutInfo>().apply {
                add(shortcutTodayDone)
                add(shortcutAdd)
            }

            // Because the shortcut ids are fixed, repeated calls refer to the same two shortcuts
            // rather than adding new ids.
            shortcutManager.addDynamicShortcuts(shortcutList)
        }

    }
}
