/*
 * Builds the ongoing timing notification. createBuilder makes sure a high-importance, silent,
 * non-vibrating channel exists on Android 8.0 and later. It then sets the icon, title, text and a
 * tap action that opens TomatoClockFullScreenActivity. It returns the builder without posting it,
 * so the caller must call notify itself.
 */
package com.effective.android.component.absorbed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.effective.android.base.util.PendingIntentUtils
import com.effective.android.component.absorbed.view.TomatoClockFullScreenActivity

object NotificationUtils {


    val name = "com.example.plan_channel_timing"
    val id = "com.example.plan_channel_timing"
    val description = "com.example.plan_channel_timing"

    val TIMING_ID = 111


    fun createBuilder(
        context: Context,
        notificationManager: NotificationManager
    ): NotificationCompat.Builder {
        val builder: NotificationCompat.Builder
        //如果API26（Android 8.0）以上，需要设置NotificationChannel
        //判断是否是android8以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only once. Later calls find it and skip this block, and the
            // system keeps a channel's importance, sound and vibration after creation anyway.
            if (notificationManager.getNotificationChannel(id) == null) {
                val channel = NotificationChannel(
                    id,
                    name,
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.description = description //设置描述
                channel.enableVibration(false)
                channel.setSound(null, null)
                notificationManager.createNotificationChannel(channel)
            }
            builder = NotificationCompat.Builder(context, id)
        } else {
            // Android versions before 8.0 have no channels, so this builder takes only the
            // context.
            builder = NotificationCompat.Builder(context)
        }
        builder.setSmallIcon(R.drawable.notification_app_icon)
        builder.setContentTitle("正在计时")
        builder.setContentText("专注！专注！")
        //常驻通知，不可滑动删除
        builder.setOngoing(true)
        //点击后自动取消
        builder.setAutoCancel(true)
        //点击通知跳到APP
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.setClass(context, TomatoClockFullScreenActivity::class.java)
        // NEW_TASK is required because a notification starts the activity from outside any
        // existing activity task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        builder.setContentIntent(
            PendingIntent.getActivity(
                context, TIMING_ID, intent,
                PendingIntentUtils.flagUpdateCurrent()
            )
        )
        return builder
    }

}
