/*
 * Sends an HTTP DELETE to the client's URL plus its formatted suffix, copying the client's content
 * type and headers onto the request. It then hands the request to executeRequest on the same
 * RestClient.
 */
package com.cyvotor.android.notifications.restclient;

import com.cyvotor.android.notifications.RestException;

import java.io.UnsupportedEncodingException;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class DoDelete {
	void doDelete(RestClient restClient) throws UnsupportedEncodingException, RestException{

		HttpDelete request = new HttpDelete(restClient.url+restClient.getFormattedUrl());
		HttpParams httpParams = new BasicHttpParams();
		// The connect and read timeouts are both 40000 ms, which is 40 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParams, 40000);
		HttpConnectionParams.setSoTimeout(httpParams, 40000);
		request.addHeader("Content-Type",restClient.contentType);

		for(NameValuePair h : restClient.headers)
		{
			request.addHeader(h.getName(), h.getValue());
		}

		if(!restClient.params.isEmpty()){
			for(NameValuePair param : restClient.params)
			{
				// Client params are stored as HttpParams entries, and no entity is set on the
				// DELETE.
				httpParams.setParameter(param.getName(), param.getValue());
			}
		}

		// The timeouts and params reach the request only once this shared HttpParams object is
		// attached here.
		request.setParams(httpParams);

		restClient.executeRequest(request);
	}
}
