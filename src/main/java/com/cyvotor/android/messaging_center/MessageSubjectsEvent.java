/*
 * Bus event carrying a Response that holds a list of subject strings, read through getResult.
 */
package com.cyvotor.android.messaging_center;

import com.cyvotor.android.api.model.Response;

import java.util.List;

public class MessageSubjectsEvent {

    private Response<List<String>> result;

    public MessageSubjectsEvent(Response<List<String>> result) {
        this.result = result;
    }

    public Response<List<String>> getResult() {
        return result;
    }
}
