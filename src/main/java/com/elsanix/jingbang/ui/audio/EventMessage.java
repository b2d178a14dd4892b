/*
 * Carries one string code over EventBus; subscribers compare getMessage with the codes they
 * handle.
 */
package com.elsanix.jingbang.ui.audio;

/**
 * EventBus 消息：播放状态变化时发出。"4" 为一首播完后自动切到下一首，"5" 为要求暂停。
 */
public class EventMessage {
    private String message;

    public EventMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
