/*
 * Stand-in for the Umeng push SDK (com.umeng.message), which no reachable registry serves. There
 * is no push server here: it keeps the tags and aliases, and a message handed to onMessage or
 * onNotificationClick goes to the registered handlers as a pushed one would.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private final TagManager tagManager = new TagManager();
    private final Map<String, String> aliases = new LinkedHashMap<String, String>();
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
    private boolean enabled;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null)
            instance = new PushAgent(context);
        return instance;
    }

    /**
     * Ignored here; the Umeng SDK turns its debug logging on or off.
     */
    public void setDebugMode(boolean debugMode) {
    }

    public void onAppStart() {
        UmengRegistrar.getRegistrationId(context);
    }

    /**
     * Only a flag here; the Umeng SDK registers the device.
     */
    public void enable() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    /** Sets the alias of this type, replacing the one it had. */
    public synchronized boolean addAlias(String alias, String type) {
        aliases.put(type, alias);
        return true;
    }

    /** Removes the alias of this type when it is this one. */
    public synchronized boolean removeAlias(String alias, String type) {
        return aliases.remove(type, alias);
    }

    /** A message arrives. */
    public void onMessage(UMessage msg) {
        messageHandler.handleMessage(context, msg);
    }

    /** The user taps the notification of a message. */
    public void onNotificationClick(UMessage msg) {
        notificationClickHandler.handleMessage(context, msg);
    }
}
