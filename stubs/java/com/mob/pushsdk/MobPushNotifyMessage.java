// Stand-in for MobPush's MobPushNotifyMessage (com.mob.pushsdk): a notification message with its extras.
package com.mob.pushsdk;

import java.io.Serializable;
import java.util.HashMap;

public class MobPushNotifyMessage implements Serializable {
    private String messageId, title, content;
    private long timestamp;
    private HashMap<String, String> extrasMap = new HashMap<>();

    public String getMessageId() { return messageId; }
    public void setMessageId(String id) { messageId = id; }
    public String getTitle() { return title; }
    public void setTitle(String t) { title = t; }
    public String getContent() { return content; }
    public void setContent(String c) { content = c; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long t) { timestamp = t; }
    public HashMap<String, String> getExtrasMap() { return extrasMap; }
    public void setExtrasMap(HashMap<String, String> m) { extrasMap = m; }

    @Override
    public String toString() { return "MobPushNotifyMessage{id=" + messageId + ", title=" + title + ", content=" + content + ", extras=" + extrasMap + "}"; }
}
