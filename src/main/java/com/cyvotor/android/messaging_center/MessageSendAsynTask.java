/*
 * Posts a support message's subject and text to the messaging endpoint off the main thread and
 * reports back through the bus. doInBackground calls sendMessage, which posts the form and
 * extracts any errorMessage from the JSON reply. onPostExecute dismisses the progress dialog if
 * one is showing and posts the wrapped Response as a MessageEvent.
 */
package com.cyvotor.android.messaging_center;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvotor.android.api.model.Response;
import com.cyvotor.android.helper.BusProvider;
import com.cyvotor.android.helper.ConfigHelper;
import com.cyvotor.android.notifications.CustomProgressDialog;
import com.cyvotor.android.notifications.NotificationAsyntask;
import com.cyvotor.android.notifications.RestException;
import com.cyvotor.android.notifications.restclient.RestClient;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSendAsynTask extends AsyncTask<Void, Void, Response<String>> {

	private Context context;
	private String subject;
	private String message;
	private CustomProgressDialog dialog;

	public MessageSendAsynTask(Context context, String subject, String message) {
		this.context = context;
		this.subject = subject;
		this.message = message;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Response<String> doInBackground(Void... params) {
		Response<String> response;
		try {
			String string = sendMessage(subject, message);
			// Code 0 marks success. The result is the server's errorMessage, or null when the
			// reply has none, so a subscriber has to check the result as well as the code.
			response = new Response<String>(0);
			response.setResult(string);
		} catch (Exception e) {
			// Any failure, whether network, REST or JSON parsing, becomes code -1 carrying the
			// exception.
			response = new Response<String>(-1, e);
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response<String> result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onPostExecute(result);
		MessageEvent messageEvent = new MessageEvent(result);
		BusProvider.Companion.post(messageEvent);
		super.onPostExecute(result);
	}

	public String sendMessage(String subject, String message)
			throws ParseException, RestException, JSONException, IOException {
		String url = ConfigHelper.Companion.getBaseUrl() + "/api/messaging/support";
		RestClient restClient = new RestClient(url);

		restClient.addParam("subject", subject);
		restClient.addParam("message", message);

		NotificationAsyntask noti = new NotificationAsyntask();
		noti.doPost(restClient, true);
		return parseSendMessage(restClient.getResponse());
	}

	/**
	 * Returns the "errorMessage" string if present, else null: {"errorMessage":"x"} gives "x" and
	 * {} gives null. A reply that is not a JSON object throws JSONException.
	 */
	public static String parseSendMessage(String response)
			throws JSONException, IOException {
		String errorMessageString = null;
		JSONObject jsonResponse = new JSONObject(response);
		// get errorMessage
		if (jsonResponse.has("errorMessage")) {
			errorMessageString = jsonResponse.getString("errorMessage");
		}
		return errorMessageString;
	}

}
