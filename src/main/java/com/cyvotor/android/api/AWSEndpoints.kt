/*
 * Retrofit definition of a multipart POST that uploads one file, with the bucket name filling the
 * URL path and the upload's form fields sent as text parts before the file.
 */
package com.cyvotor.android.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface AWSEndpoints {
    @Multipart
    @POST("/{bucket}")
    fun uploadVideoToAWS(@Path("bucket") bucket: String,
                         @Part("success_action_status") actionStatus: RequestBody,
                         @Part("AWSAccessKeyId") accessKey: RequestBody,
                         @Part("acl") acl: RequestBody,
                         @Part("key") key: RequestBody,
                         @Part("policy") policy: RequestBody,
                         @Part("signature") signature: RequestBody,
                         @Part("Content-Type") contentType: RequestBody,
                         @Part file : MultipartBody.Part
    ): Call<ResponseBody>
}
