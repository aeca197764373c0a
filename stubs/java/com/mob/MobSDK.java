// Stand-in for MobTech's com.mob.MobSDK: keeps the app key and policy grant, hooks MobLink scene delivery; no network.
package com.mob;

import android.app.Application;
import android.content.Context;

import com.mob.moblink.MobLink;

public class MobSDK {
    private static Context context;
    private static String appKey, appSecret;
    private static boolean policyGranted;

    public static synchronized void init(Context ctx, String key, String secret) {
        appKey = key;
        appSecret = secret;
        if (context == null) {
            context = ctx.getApplicationContext();
            if (context instanceof Application) MobLink.attach((Application) context);
        }
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        // onComplete runs at once and onFailure never does, since nothing is submitted as the SDK
        // does.
        if (callback != null) callback.onComplete(null);
    }

    public static Context getContext() { return context; }

    public static String getAppkey() { return appKey; }

    public static boolean isPolicyGranted() { return policyGranted; }
}
