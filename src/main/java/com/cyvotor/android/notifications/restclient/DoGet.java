/*
 * Sends an HTTP GET to the client's URL plus its formatted suffix, copying the content type and
 * every client header onto the request before handing it to executeRequest.
 */
package com.cyvotor.android.notifications.restclient;

import com.cyvotor.android.helper.Logger;
import com.cyvotor.android.notifications.RestException;

import java.io.UnsupportedEncodingException;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

class DoGet {
	public void doGet(RestClient restClient) throws UnsupportedEncodingException, RestException {

		HttpGet request = new HttpGet(restClient.url+restClient.getFormattedUrl());
		final HttpParams httpParameters = new BasicHttpParams();
		HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
		// add headers
		request.addHeader("Content-Type",restClient.contentType);



		for(NameValuePair h : restClient.headers)
		{
			request.addHeader(h.getName(), h.getValue());
			// Only the header name is logged, so header values stay out of the log.
			Logger.Companion.i("RestClient", "Request Header :: "+h.getName());
		}

		restClient.executeRequest(request);
	}
}
