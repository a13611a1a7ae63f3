/*
 * Sends an HTTP PUT to the bare client URL with 40-second connect and read timeouts and the
 * client's content type and headers. The body is chosen from form params, a JSON object or a raw
 * JSON string, and executeRequest runs the request.
 */
package com.cyvotor.android.notifications.restclient;

import android.text.TextUtils;

import com.cyvotor.android.notifications.RestException;

import java.io.UnsupportedEncodingException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class DoPut {
	void doPut(RestClient restClient) throws UnsupportedEncodingException, RestException {

		HttpPut request = new HttpPut(restClient.url);
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 40000);
		HttpConnectionParams.setSoTimeout(httpParams, 40000);
		request.setParams(httpParams);
		request.addHeader("Content-Type",restClient.contentType);

		for(NameValuePair h : restClient.headers){
			request.addHeader(h.getName(), h.getValue());
		}


		if(!restClient.params.isEmpty()){
			// Form params become a URL-encoded UTF-8 body, but any later setEntity call replaces
			// it.
			request.setEntity(new UrlEncodedFormEntity(restClient.params, "UTF-8"));
		}

		// A positive jsonObject.length() sends its string form, or jsonBody if that string is
		// empty. Otherwise a non-empty jsonBody is sent, and if neither applies the form body from
		// above remains.
		if(restClient.jsonObject.length()>0){
			String tempBody = restClient.jsonObject.toString();
			if(!TextUtils.isEmpty(tempBody)){
				request.setEntity(
						new StringEntity(tempBody, "UTF-8"));
			}
			else{
				request.setEntity(new StringEntity(restClient.jsonBody, "UTF-8"));
			}
		}
		else if(!TextUtils.isEmpty(restClient.jsonBody)){
			request.setEntity(new StringEntity(restClient.jsonBody, "UTF-8"));
		}

		restClient.executeRequest(request);
	}
}
