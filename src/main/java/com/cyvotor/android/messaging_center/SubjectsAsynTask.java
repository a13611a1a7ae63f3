/*
 * Fetches a list of subject strings from the messaging support endpoint on a background thread and
 * publishes the outcome on an event bus. doInBackground builds the URL from the configured base
 * URL and calls getSubjects, which runs the GET through a RestClient and passes the body to
 * parseSubjects. onPostExecute then posts the resulting Response, whether success or failure,
 * wrapped in a MessageSubjectsEvent.
 */
package com.cyvotor.android.messaging_center;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyvotor.android.api.model.Response;
import com.cyvotor.android.helper.BusProvider;
import com.cyvotor.android.helper.ConfigHelper;
import com.cyvotor.android.notifications.NotificationAsyntask;
import com.cyvotor.android.notifications.RestException;
import com.cyvotor.android.notifications.restclient.RestClient;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectsAsynTask extends AsyncTask<Void, Void, Response<List<String>>> {

    private Context context;

    public SubjectsAsynTask(Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response<List<String>> doInBackground(Void... voids) {
        // Code 0 carries the parsed list as its result; any exception, including a parse failure,
        // becomes code -1 holding that exception, so the task never throws.
        Response<List<String>> response;
        try {
            List<String> subjects = getSubjects(ConfigHelper.Companion.getBaseUrl() + "/api/messaging/support");
            response = new Response<>(0);
            response.setResult(subjects);
        } catch (Exception e) {
            response = new Response<>(-1, e);
        }
        return response;

    }

    @Override
    protected void onPostExecute(Response<List<String>> listResponse) {
        super.onPostExecute(listResponse);
        // AsyncTask calls this on the main thread, and listeners get the event even on failure, so
        // they must check the response code.
        BusProvider.Companion.post(new MessageSubjectsEvent(listResponse));
    }

    public List<String> getSubjects(String url) throws ParseException, RestException, JSONException, IOException {
        RestClient client = new RestClient(url);
        new NotificationAsyntask().doGet(client, true);
        return parseSubjects(client.getResponse());
    }

    public static List<String> parseSubjects(String response) throws JSONException, IOException {
        List<String> subjects = null;
        ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        subjects = new ArrayList<>();
        // Expects a body shaped like {"data":{"subjects":[...]}}, and a missing key throws
        // JSONException.
        JSONObject mainObject = new JSONObject(response);
        JSONObject jsonObject = mainObject.getJSONObject("data");
        JSONArray jsonArr = jsonObject.getJSONArray("subjects");
        // Jackson reads the array, turned back into text, as a String[], so an empty array yields
        // an empty list.
        JsonParser jp = jf.createJsonParser(jsonArr.toString());
        String[] arrSubject = objectMapper.readValue(jp, String[].class);
        subjects.addAll(Arrays.asList(arrSubject));
        return subjects;
    }
}
