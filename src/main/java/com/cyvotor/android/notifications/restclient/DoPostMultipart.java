/*
 * Sends a multipart POST to the client URL after copying the client headers. Each client param
 * becomes one part: either a file read from the path in its value or a UTF-8 text field.
 * getMimeType gives each file part its MIME type from the path's extension.
 */
package com.cyvotor.android.notifications.restclient;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.cyvotor.android.notifications.RestException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

class DoPostMultipart {
	/**
     * Execute HTTP Post Request.
     *
     * @param restClient RestClient
     * @throws java.io.UnsupportedEncodingException
     */
    void doPostMultipart(RestClient restClient) throws UnsupportedEncodingException, RestException{

		HttpPost request = new HttpPost(restClient.url);
		MultipartEntity mpEntity = new MultipartEntity();
		for(NameValuePair h : restClient.headers){
			System.out.println("header:"+h.getName());
            request.addHeader(h.getName(), h.getValue());
        }

        if(!restClient.params.isEmpty()){
            for(NameValuePair param : restClient.params){
                // Only the names file1 and file are treated as paths: file=/sdcard/a.jpg uploads
                // that file, while name=x becomes a text part.
                if(TextUtils.equals(param.getName(), "file1") || TextUtils.equals(param.getName(), "file")){
                    // For File parameters
                    File file = new File(param.getValue());
                    FileBody cbFile = new FileBody(file, getMimeType(file.getAbsolutePath()));
                    mpEntity.addPart(param.getName(), cbFile);
                }
                else{
                    Charset chars = Charset.forName("UTF-8");
                    mpEntity.addPart(param.getName(), new StringBody(param.getValue(), chars));
                }
            }
        }
		// The entity is set even when there are no params, so the POST then carries an empty
		// multipart body.
		request.setEntity(mpEntity);
        restClient.executeRequest(request);
    }

    public static String getMimeType(String url) {
        String mimeType = null;
        // The path must contain a dot, or lastIndexOf gives -1 and substring throws. For
        // /sdcard/a.jpg this gives .jpg, which the map reduces to jpg before looking up its MIME
        // type; the lookup gives null if none is registered.
        String extension = url.substring(url.lastIndexOf("."));
        String MimeMapText = MimeTypeMap.getFileExtensionFromUrl(extension);
        mimeType =
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeMapText);
        return mimeType;
    }  
}
