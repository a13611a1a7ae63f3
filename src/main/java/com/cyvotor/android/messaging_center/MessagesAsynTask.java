/*
 * Fetches the support message list off the main thread and hands it to bus subscribers.
 * doInBackground calls getMessages, which builds a RestClient for the support endpoint, runs the
 * request through NotificationAsyntask.doGet and parses the client's response body with
 * parseMessages. The outcome is wrapped in a Response and posted as a MessageListEvent from
 * onPostExecute, on both success and failure.
 */
package com.cyvotor.android.messaging_center;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvotor.android.api.MessageBean;
import com.cyvotor.android.api.model.Response;
import com.cyvotor.android.helper.BusProvider;
import com.cyvotor.android.helper.ConfigHelper;
import com.cyvotor.android.notifications.NotificationAsyntask;
import com.cyvotor.android.notifications.RestException;
import com.cyvotor.android.notifications.restclient.RestClient;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesAsynTask extends AsyncTask<Void, Void, Response<List<MessageBean>>> {

    private Context context;

    public MessagesAsynTask(Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response<List<MessageBean>> doInBackground(Void... voids) {
        Response<List<MessageBean>> response;
        try {
            // Any exception from the request or the parse is caught below and becomes a Response
            // with code -1 carrying the exception, so the task itself never throws. Code 0 means
            // success, but its result can still be null when the payload has no messages.
            List<MessageBean> messages = getMessages(ConfigHelper.Companion.getBaseUrl() + "/api/messaging/support");
            response = new Response<>(0);
            response.setResult(messages);
        } catch (Exception e) {
            response = new Response<>(-1, e);
        }
        return response;
    }

    public List<MessageBean> getMessages(String url) throws ParseException, RestException, JSONException, IOException {
        RestClient client = new RestClient(url);
        // doGet is called directly here rather than started as a task, and the body is read from
        // the same client object afterwards.
        new NotificationAsyntask().doGet(client, true);
        return parseMessages(client.getResponse());
    }

    @Override
    protected void onPostExecute(Response<List<MessageBean>> listResponse) {
        super.onPostExecute(listResponse);
        // AsyncTask runs onPostExecute on the UI thread, so subscribers get the event there.
        BusProvider.Companion.post(new MessageListEvent(listResponse));
    }



    /**
     * Requires a top-level "data" object, and getJSONObject throws JSONException if it is absent.
     * Returns null when "data.messages" is missing or JSON null, but an empty list when the array
     * is empty.
     */
    public static List<MessageBean> parseMessages(String response) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject(response);
        JSONObject sContent = jsonObject.getJSONObject("data");

        if (!sContent.isNull("messages")) {
            List<MessageBean> messages = new ArrayList<>();
            JSONArray jsonMessages = sContent.getJSONArray("messages");
            for (int i = 0; i < jsonMessages.length(); i++) {
                JSONObject jsonMessage = jsonMessages.getJSONObject(i);
                MessageBean message = new MessageBean();
                // timestamp, subject, message, user.username and user.avatar are required: any
                // missing one throws and aborts the whole list.
                message.setPostDate(jsonMessage.getLong("timestamp"));
                message.setSubject(jsonMessage.getString("subject"));
                message.setMessage(jsonMessage.getString("message"));
                message.setUsername(jsonMessage.getJSONObject("user").getString("username"));
                message.setAvatar(jsonMessage.getJSONObject("user").getString("avatar"));
                // Only the first attachment is kept. With no attachments, or an empty array,
                // fileUrl and fileType are set to empty strings, so callers never see null there.
                JSONArray attacments = jsonMessage.optJSONArray("attachments");
                if (attacments != null && attacments.length() > 0) {
                    JSONObject attacment = (JSONObject) attacments.get(0);
                    message.setFileUrl(attacment.getString("fileUrl"));
                    message.setFileType(attacment.getString("type"));
                } else {
                    message.setFileUrl("");
                    message.setFileType("");
                }
                messages.add(message);
            }
            return messages;
        }
        return null;
    }

}
