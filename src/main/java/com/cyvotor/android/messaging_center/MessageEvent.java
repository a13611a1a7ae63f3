/*
 * Bus event carrying the Response<String> that MessageSendAsynTask posts after a send attempt.
 */
package com.cyvotor.android.messaging_center;

import com.cyvotor.android.api.model.Response;

public class MessageEvent {

    private Response<String> result;

    public MessageEvent(Response<String> result) {
        this.result = result;
    }

    public Response<String> getResult() {
        return result;
    }
}
