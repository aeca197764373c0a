// Stand-in for MobPush's MobPushCustomMessage (com.mob.pushsdk): a pass-through (non-notification) message.
package com.mob.pushsdk;

import java.io.Serializable;
import java.util.HashMap;

public class MobPushCustomMessage implements Serializable {
    private String messageId, content;
    private long timestamp;
    private HashMap<String, String> extrasMap = new HashMap<>();

    public String getMessageId() { return messageId; }
    public void setMessageId(String id) { messageId = id; }
    public String getContent() { return content; }
    public void setContent(String c) { content = c; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long t) { timestamp = t; }
    public HashMap<String, String> getExtrasMap() { return extrasMap; }
    public void setExtrasMap(HashMap<String, String> m) { extrasMap = m; }

    @Override
    public String toString() { return "MobPushCustomMessage{id=" + messageId + ", content=" + content + ", extras=" + extrasMap + "}"; }
}
