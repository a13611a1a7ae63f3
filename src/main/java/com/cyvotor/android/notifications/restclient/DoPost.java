/*
 * Sends an HTTP POST to the bare client URL. The body is picked from the client's form params, its
 * JSON object or its raw JSON string, and the request is run through executeRequest.
 */
package com.cyvotor.android.notifications.restclient;

import android.text.TextUtils;

import com.cyvotor.android.notifications.RestException;

import java.io.UnsupportedEncodingException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

class DoPost {
	void doPost(RestClient restClient) throws UnsupportedEncodingException, RestException{

		HttpPost request = new HttpPost(restClient.url);
		HttpParams httpParams = new BasicHttpParams();
		// Content-Type is fixed to form encoding here, whatever restClient.contentType holds.
		request.addHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");

		for(NameValuePair h : restClient.headers)
		{
			System.out.println("header:"+h.getName());
			request.addHeader(h.getName(), h.getValue());
		}

		if(!restClient.params.isEmpty()){
			// Any later setEntity call replaces this form body.
			request.setEntity(new UrlEncodedFormEntity(restClient.params,"UTF-8"));
		}

		// When jsonObject.length() is positive its string form is sent, falling back to jsonBody
		// if that string is empty. Otherwise a non-empty jsonBody is sent, and if neither applies
		// the form body stays.
		if(restClient.jsonObject.length()>0){
			String tempBody = restClient.jsonObject.toString();
			if(!TextUtils.isEmpty(tempBody)){
				request.setEntity(
						new StringEntity(tempBody, "UTF-8"));
			}else{
				request.setEntity(new StringEntity(restClient.jsonBody, "UTF-8"));
			}
		}else if(!TextUtils.isEmpty(restClient.jsonBody)){
			request.setEntity(new StringEntity(restClient.jsonBody, "UTF-8"));
		}

		restClient.executeRequest(request);
    }
}
