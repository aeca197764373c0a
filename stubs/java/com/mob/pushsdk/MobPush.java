// Stand-in for MobTech's MobPush (com.mob.pushsdk): no push server, so nothing arrives by itself. The registration id
// is made once per install; deliver*/openNotification (used by tests) hand a message to the receivers the way the SDK does.
package com.mob.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobPush {
    private static final List<MobPushReceiver> receivers = new CopyOnWriteArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static String memoryId;

    public static void addPushReceiver(MobPushReceiver r) { if (r != null && !receivers.contains(r)) receivers.add(r); }

    public static void removePushReceiver(MobPushReceiver r) { receivers.remove(r); }

    public static void getRegistrationId(final MobPushCallback<String> callback) {
        main.post(() -> callback.onCallback(registrationId()));
    }

    private static synchronized String registrationId() {
        Context c = MobSDK.getContext();
        if (c == null) return memoryId != null ? memoryId : (memoryId = UUID.randomUUID().toString().replace("-", ""));
        SharedPreferences sp = c.getSharedPreferences("mobpush_standin", Context.MODE_PRIVATE);
        String id = sp.getString("rid", null);
        if (id == null) {
            id = memoryId != null ? memoryId : UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("rid", id).apply();
        }
        return id;
    }

    public static void deliverCustomMessage(Context c, MobPushCustomMessage m) {
        main.post(() -> { for (MobPushReceiver r : receivers) r.onCustomMessageReceive(c, m); });
    }

    public static void deliverNotifyMessage(Context c, MobPushNotifyMessage m) {
        main.post(() -> { for (MobPushReceiver r : receivers) r.onNotifyMessageReceive(c, m); });
    }

    /** The user taps the notification: receivers hear of it and the launcher activity starts with the message under "msg". */
    public static void openNotification(Context c, MobPushNotifyMessage m) {
        main.post(() -> {
            for (MobPushReceiver r : receivers) r.onNotifyMessageOpenedReceive(c, m);
            Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
            if (launch != null) c.startActivity(launch.putExtra("msg", m).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
    }
}
