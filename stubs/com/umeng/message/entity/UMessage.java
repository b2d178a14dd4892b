/*
 * Stand-in for the Umeng push SDK (com.umeng.message), which no reachable registry serves: one
 * push message. display_type "custom" is a custom message, anything else a notification;
 * after_open says what a tap on the notification does ("go_url", "go_custom", else open the app).
 */
package com.umeng.message.entity;

public class UMessage {
    public String display_type;
    public String after_open;
    public String title;
    public String text;
    public String url;
    public String custom;
    public int builder_id;
}
