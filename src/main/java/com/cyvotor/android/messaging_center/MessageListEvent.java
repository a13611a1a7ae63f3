/*
 * Bus event wrapping the response of a message list load; MessageCenterActivity's subscriber reads
 * it to render the rows or report the error.
 */
package com.cyvotor.android.messaging_center;

import com.cyvotor.android.api.MessageBean;
import com.cyvotor.android.api.model.Response;

import java.util.List;

public class MessageListEvent {

    private Response<List<MessageBean>> response;

    public MessageListEvent(Response<List<MessageBean>> response) {
        this.response = response;
    }

    public Response<List<MessageBean>> getResponse() {
        return response;
    }
}
