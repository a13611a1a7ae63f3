package com.cyvotor.android.notifications;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.cyvotor.android.api.model.Alert;
import com.cyvotor.android.api.model.Response;
import com.cyvotor.android.helper.ConfigHelper;
import com.cyvotor.android.notifications.restclient.RestClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertAsynTask extends AsyncTask<Void, Void, Response<String>> {

    private Context context;
    private boolean isShowInternalDialog, isCalledInitially;

    public AlertAsynTask(Context context, boolean isShowInternalDialog, boolean isCalledInitially) {
        this.context = context;
        this.isShowInternalDialog = isShowInternalDialog;
        this.isCalledInitially = isCalledInitially;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response<String> doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Response<String> result) {
    }


    public static Alert parseAlert(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        Alert alert = new Alert();
        if (!jsonObject.isNull("data")) {
            JSONObject jsonTemp = jsonObject.getJSONObject("data");
            alert.setNewNotificationsCount(jsonTemp.optInt("newNotificationsCount"));
            alert.setNewAnnouncementsCount(jsonTemp.optInt("newAnnouncementsCount"));
            alert.setNewMessagesCount(jsonTemp.optInt("newMessagesCount"));
        }
        return alert;
    }

    public Alert alertCount() throws ParseException, UnsupportedEncodingException, RestException, JSONException, JsonParseException, JsonMappingException, IOException {
        String url = ConfigHelper.Companion.getBaseUrl() + "/api/alert";
        RestClient restClient = new RestClient(url);
        new NotificationAsyntask().doGet(restClient, true);

        return parseAlert(restClient.getResponse());

    }


}
