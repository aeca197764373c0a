// Stand-in for MobPush's MobPushUtils (com.mob.pushsdk): reads the payloads a vendor-channel push puts on the launch intent.
package com.mob.pushsdk;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobPushUtils {
    /** Vendor-channel pushes carry their extras as JSON under this intent extra (an object or an array of objects). */
    public static final String EXTRA_PLUGIN = "pluginExtra";

    public static JSONArray parseMainPluginPushIntent(Intent intent) {
        JSONArray out = new JSONArray();
        String raw = intent == null ? null : intent.getStringExtra(EXTRA_PLUGIN);
        if (raw == null) return out;
        try {
            Object v = raw.trim().startsWith("[") ? new JSONArray(raw) : new JSONObject(raw);
            if (v instanceof JSONArray) out = (JSONArray) v;
            else out.put(v);
        } catch (Exception ignored) {
        }
        return out;
    }
}
