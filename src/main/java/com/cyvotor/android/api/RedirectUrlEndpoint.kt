package com.cyvotor.android.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * @description Endpoint that sends a request to a full redirect URL
 */
interface RedirectUrlEndpoint {

    /**
     * An absolute url replaces the base URL; a relative one resolves against it.
     */
    @GET
    fun getSend(@Url url: String): Call<String>

}
