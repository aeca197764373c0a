// Stand-in for MobTech's MobLink (com.mob.moblink): no link server; restoreScene() (used by tests) restores a scene
// the way the SDK does: asks the listener for the Activity, starts it and hands the scene to it when it is a SceneRestorable.
package com.mob.moblink;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MobLink {
    static final String EXTRA_SCENE = "com.mob.moblink.scene";
    private static RestoreSceneListener listener;

    public static void setRestoreSceneListener(RestoreSceneListener l) { listener = l; }

    /** Hands a scene carried by a new intent to the activity. */
    public static void updateNewIntent(Intent intent, Activity activity) { deliver(intent, activity); }

    public static void restoreScene(Context context, Scene scene) {
        Class<? extends Activity> target = listener == null ? null : listener.willRestoreScene(scene);
        if (target == null) {
            if (listener != null) listener.notFoundScene(scene);
            return;
        }
        context.startActivity(new Intent(context, target).putExtra(EXTRA_SCENE, scene).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        listener.completeRestore(scene);
    }

    private static void deliver(Intent intent, Activity activity) {
        if (intent == null || !(activity instanceof SceneRestorable) || !intent.hasExtra(EXTRA_SCENE)) return;
        Scene scene = (Scene) intent.getSerializableExtra(EXTRA_SCENE);
        intent.removeExtra(EXTRA_SCENE);
        ((SceneRestorable) activity).onReturnSceneData(scene);
    }

    /** Called by MobSDK.init: scenes reach SceneRestorable activities as they are created. */
    public static void attach(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { deliver(a.getIntent(), a); }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }
}
