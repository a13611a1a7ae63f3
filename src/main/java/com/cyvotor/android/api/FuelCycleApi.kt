/*
 * Builds Retrofit clients for the main backend and for an S3 upload endpoint, and wraps request
 * observables with an offline shortcut, re-login and retry. The companion object holds the shared
 * state: the current endpoints, the OkHttp client, a cookie store and a map of request start
 * times. Main endpoints are built from the configured base URL when the companion initializes, and
 * are rebuilt by updateFuelCycleEndpoints. When run or run2 see a network or HTTP error while the
 * user is logged in, they log in again synchronously before retry resubscribes.
 * ForbiddenInterceptor inspects each main-client response, turning 302, 500 and 503 into
 * RedirectException and posting error events on the bus.
 */
package com.cyvotor.android.api

import android.util.Log
import com.cyvotor.android.FCApp
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.events.ApiErrorEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.ConfigHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.PersistentCookieStore
import com.cyvotor.android.helper.RedirectException
import com.cyvotor.android.helper.UserHelper
import com.cyvotor.android.library.R
import com.google.gson.GsonBuilder
import java.io.EOFException
import java.io.IOException
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.SocketException
import java.net.SocketTimeoutException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import okio.BufferedSource
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Provides the retrofit FuelCycle API client with callbacks by parsing data and provides error handling.
 *
 */
class FuelCycleApi {

    companion object {
        const val TAG = "FuelCycleApi"

    /**
     * 1000 * 60 * 10 = 600,000, which is ten minutes if read as milliseconds.
     */
    const val SESSION_EXPIRATION_DURATION: Int = 1000 * 60 * 10

    /**
     * retry(2) resubscribes at most twice after errors, so a request gets up to three attempts
     * before the last error reaches the subscriber.
     */
    const val NUMBER_OF_ERROR_RETRIES = 2L

    /**
     * Declared before endpoints on purpose: initializers run in order, so if this came after
     * endpoints, its null initializer would overwrite the client that getFuelCycleEndpoints
     * assigns. The same holds for cookiesStore.
     */
    var httpClient: OkHttpClient? = null

    /**
     * Keyed by the lambda's toString(), so a repeated call with the same key overwrites the
     * earlier start time in milliseconds.
     */
    var map: HashMap<String,Long> = HashMap()

    // Persistent cookie storage during the life of the app
    var cookiesStore: PersistentCookieStore? = FCApp.cookieStore


    /**
     * Endpoints was declared with public access so, when the url is changed in is settings, the
     * endpoints can be updated to make call with the new url.
     * If changed to private the next call would use the default url
     */
    var endpoints :FuelCycleApiEndpoints =
            getFuelCycleEndpoints(ConfigHelper.getBaseUrl())

    /**
     * The property getter for endpoints already has the JVM name getEndpoints, so this function
     * needs another name to avoid a clash.
     */
    @JvmName("getEndpointsFun")
    fun getEndpoints(): FuelCycleApiEndpoints = endpoints

    /**
     * Initialized after endpoints, so cookiesStore here is the PersistentCookieStore created in
     * getFuelCycleEndpoints, and both clients share cookies.
     */
    var awsEndpoints: AWSEndpoints = getAWSEndpoints()

    /**
     * This is the endpoint that posts to AWS
     */
    private fun getAWSEndpoints(): AWSEndpoints {
        Log.i(TAG, "FuelCycleApiEndpoints get()")
        val httpClient: OkHttpClient.Builder = OkHttpClient.Builder()
        // Accepts every cookie and stores it in cookiesStore; JavaNetCookieJar adapts this
        // java.net handler to OkHttp.
        val cookieHandler: CookieManager = CookieManager(cookiesStore, CookiePolicy.ACCEPT_ALL)
        val cookieManager: CookieManager = CookieManager()
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        httpClient.cookieJar(JavaNetCookieJar(cookieHandler))
        // This client sets no timeouts or interceptors, so OkHttp defaults apply and error bodies
        // are not inspected.
        return Retrofit.Builder()
                .baseUrl(FCApp.application?.resources?.getString(R.string.s3_base_url))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create()) //GSON for serialization
                .client(httpClient!!.build())
                .build()
                .create(AWSEndpoints::class.java)
    }

    /**
     * @param baseUrl the Url is the url that is currently being used.
     */

    private fun getFuelCycleEndpoints(baseUrl: String) :FuelCycleApiEndpoints {

        Log.i(TAG, "FuelCycleApiEndpoints get()")
        // The 100-second connect and read timeouts apply to every main-backend request.
        val httpClientBuilder = OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)

        // //This timeout needed for all request
        cookiesStore = PersistentCookieStore(FCApp.application)

        // Built on the store created just above, so each rebuild starts a fresh
        // PersistentCookieStore instance.
        val cookieHandler = CookieManager(cookiesStore, CookiePolicy.ACCEPT_ALL)
        val cookieManager = CookieManager()
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        httpClientBuilder.cookieJar(JavaNetCookieJar(cookieHandler))
        // With redirects off, a 302 reaches ForbiddenInterceptor, which turns it into
        // RedirectException, one of the errors run treats as a re-login trigger.
        httpClientBuilder.followRedirects(false)
        // Add in interceptors to catch custom Fuel Cycle errors.
        httpClientBuilder.interceptors().add(ForbiddenInterceptor())
        // Overwrites the shared client each time the endpoints are rebuilt.
        httpClient = httpClientBuilder.build()

        // Calls subscribe on the io scheduler by default, which is the thread where run's
        // doOnError later blocks.
        return Retrofit.Builder() // Implement RXJavaCallAdapterFactory
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create()) //GSON for serialization
                .client(httpClient)
                .build()
                .create(FuelCycleApiEndpoints::class.java)

    }



    private fun getContainerFuelCycleEndpoints(): FuelCycleApiEndpoints {

        Log.i(TAG, "getContainerFuelCycleEndpoints")

        // No level is set on this interceptor, so it keeps its default.
        val logging = HttpLoggingInterceptor()

        //define interceptor, add to httpClient below

        val httpClientBuilder = OkHttpClient.Builder()

        httpClientBuilder.addInterceptor(logging)

        val httpClient = httpClientBuilder.build()

        return Retrofit.Builder()
                .baseUrl("http://sample-backend.example")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create()) //GSON for serialization
                .client(httpClient)
                .build()
                .create(FuelCycleApiEndpoints::class.java)

    }

    /**
     * The updateFuelCycleEndpoints() changes the base endpoints to the dynamic url stored in the
     * preferences.
     */
    fun updateFuelCycleEndpoints(){
        // Throws NullPointerException when no dynamic URL is stored, leaving endpoints unchanged.
        val dynamicUrl = MyPreferences.getDynamicUrl()!!
        // Also replaces httpClient and cookiesStore; callers must read endpoints after this to use
        // the new URL.
        endpoints = getFuelCycleEndpoints(dynamicUrl)
    }


    /**
     * Calls to login, when it is expired or not logged in
     */
    fun blockingLogin() {
        // Blocks the calling thread through both the logout and the login call.
        Logger.i(TAG, "blockingLogin")
        val logout = endpoints.logout()
        logout.toBlocking().first() // `Force` observable to complete

        // A stored password takes precedence over a security token; if neither is stored, only the
        // logout runs.
        if (MyPreferences.getPassword() != null) {
            // Throws NullPointerException if a password is stored but the user name is not.
            endpoints.login(MyPreferences.getUserName()!!, MyPreferences.getPassword()!!)
                    .toBlocking().first()
        } else if (MyPreferences.getSecurityToken() != null) {
            endpoints.containerLogin(MyPreferences.getSecurityToken()!!)
                    .toBlocking().first()
        }
    }

    /**
     * This method call request on Observable. It handle with retry and re-login login process
     */
    fun <T> run(body: () -> Observable<ApiResponse<T>>): Observable<ApiResponse<T>> {

        // Offline, body is never invoked and one empty ApiResponse is emitted immediately, without
        // the main-thread observeOn applied below.
        if (!FCApp.isConnectedToInternet()) {
            return Observable.just(ApiResponse())
        }
        // Captured once, so timeAfter in later retries measures from the first attempt, not from
        // each one.
        var timeNow = System.currentTimeMillis()
        map.put(body.toString(), timeNow)


        // body() runs once; retry resubscribes to the same observable, and Retrofit's Rx adapter
        // executes the call again on each subscription.
        return body()
                .doOnError { throwable ->
                    val timeAfter: Long = System.currentTimeMillis() - timeNow

                    Logger.i(TAG, String.format("doOnError:%s, timeAfter: %s, body: %s,", throwable, timeAfter, body.toString()))


                    // Re-login happens only for these error types and only for a logged-in user;
                    // every other error is still retried, just without logging in again.
                    if ((throwable is HttpException
                            || throwable is RedirectException
                            || throwable is EOFException
                            || throwable is SocketTimeoutException
                            || throwable is SocketException
                            ) && UserHelper.isUserLoggedIn())
                    {
                        Logger.i(TAG, "Exception: Login User....")
                        // Runs synchronously before the error reaches retry, so the resubscription
                        // uses the session cookies from the new login.
                        blockingLogin()
                    } else {
                        Logger.i(TAG, "Exception: Did not satisfy the if condition")
                    }
                }.retry(NUMBER_OF_ERROR_RETRIES)
                .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * This method call request on Observable. It handle with retry and re-login login process
     */
    fun <T> run2(body: () -> Observable<out T?>): Observable<out T?> {

        // Same flow as run, except that offline a single null is emitted in place of an empty
        // ApiResponse.
        if (!FCApp.isConnectedToInternet()) {
            return Observable.just(null)
        }
        var timeNow = System.currentTimeMillis()
        map.put(body.toString(), timeNow)


        return body()
                .doOnError { throwable ->
                    val timeAfter: Long = System.currentTimeMillis() - timeNow

                    Logger.i(TAG, String.format("doOnError:%s, timeAfter: %s, body: %s,", throwable, timeAfter, body.toString()))


                    if ((throwable is HttpException
                            || throwable is RedirectException
                            || throwable is EOFException
                            || throwable is SocketTimeoutException
                            || throwable is SocketException
                    ) && UserHelper.isUserLoggedIn())
                    {
                        Logger.i(TAG, "Exception: Login User....")
                        // As in run, this blocks the error thread until logout and login finish,
                        // before retry resubscribes.
                        blockingLogin()
                    } else {
                        Logger.i(TAG, "Exception: Did not satisfy the if condition")
                    }
                }.retry(NUMBER_OF_ERROR_RETRIES)
                .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Registered as an application interceptor on the main client only, so it sees each final
     * response once.
     */
    class ForbiddenInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response? {
            val request: Request? = chain.request()
            // May throw IOException, and processResponse may throw RedirectException, failing the
            // call so run's retry logic applies.
            val response: Response? = chain.proceed(request)

            if (request != null && response != null) {
                processResponse(request, response)

            }
            return response
        }

        @Throws(IOException::class)
        private fun processResponse(request: Request, response: Response) {
            Logger.i(TAG, String.format("this is processResponse(): %s", request!!.url().toString()))
            val responseBody: ResponseBody? = response.body()
            val source: BufferedSource? = responseBody?.source()
            // Buffers the whole body in memory; reading a clone of the buffer leaves the original
            // unread for Retrofit's converter.
            source?.request(java.lang.Long.MAX_VALUE)
            val buffer: Buffer? = source?.buffer()
            val responseBodyCopy: Buffer? = buffer?.clone()
            val responseBodyString: String? = responseBodyCopy?.readString(Charset.forName("UTF-8"))
            Logger.i(TAG, String.format("responseBodyString: %s", responseBodyString))
            // Parsing runs before the status checks, so a body Gson cannot parse fails the call
            // even on a 302.
            val apiRespose: ApiResponse<*>? = GsonBuilder().create()
                    .fromJson(responseBodyString, ApiResponse::class.java)

            // Checked before the when block, so a 302 always throws, whatever its body says.
            if (response.code() == 302) {
                Logger.i(TAG, String.format("Error: %s", responseBodyString))
                throw RedirectException()
            }
            when {
                // The when takes the first match: a 500 response whose body contains this text
                // posts the event and does not throw.
                responseBodyString?.contains("LOGIN_ERROR_INVALID_PASSWORD") == true -> {
                    // the saved login no longer works: BaseActivity's bus listener sends the member to login
                    if (UserHelper.isUserLoggedIn()) {
                        // Guarded by isUserLoggedIn, so once resetUserAndPassword runs, later
                        // responses with the same text post nothing more.
                        BusProvider.post(ApiErrorEvent("LOGIN_ERROR_INVALID_PASSWORD"))
                        UserHelper.resetUserAndPassword()
                    }
                }
                // Server errors become RedirectException so that run logs in again and retries.
                response.code() == 500 || response.code() == 503 ->
                {
                    throw RedirectException()
                }
                // For a flagged error, the errorMessage is posted and the method returns before
                // logging headers; the multiple-communities message falls through to header
                // logging instead.
                apiRespose != null && apiRespose!!.error -> {
                    // A passwordless login matching several communities is not reported as an error
                    if(!(apiRespose.errorMessage != null && apiRespose!!.errorMessage?.contentEquals("PASSWORDLESS_LOGIN_MULTIPLE_COMMUNITIES") == true)){
                        Logger.i(TAG, String.format("Error: %s", apiRespose))
                        BusProvider.post(ApiErrorEvent(apiRespose.errorMessage))
                        return
                    }
                }
            }
            // Logs the header count, then each name and value pair, including repeated headers.
            Logger.i(TAG, String.format("headerNames: %s", response.headers()?.names()?.size))
            for (headerName in response.headers().names()) {
                for (headerValue in response.headers().values(headerName)) {
                    Logger.i(TAG, String.format("headerName: %s headerValue: %s", headerName, headerValue))
                }
            }

        }


    }

}
}
