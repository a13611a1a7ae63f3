/*
 * Carries one flag, set once at construction, telling whether a message was sent.
 */
package com.cyvotor.android.messaging_center;

public class MessagesAsynTaskEvent {

    private boolean isMessageSent;

    public MessagesAsynTaskEvent(boolean isMessageSent) {
        this.isMessageSent = isMessageSent;
    }

    public boolean isMessageSent() {
        return isMessageSent;
    }
}
