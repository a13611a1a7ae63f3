/*
 * Loads one page of notifications on a background thread. doInBackground calls
 * getNotificiationList, which builds a GET request with offset and count, attaches session cookies
 * and sends it through doGet and handleResponse. It then parses the "data" object with Jackson and
 * formats each bean's message. When a 302 comes back, the code logs in again with the stored
 * credentials and resends once. The outcome is wrapped in a Response with code 0 or 1.
 * iterationCount and currentRequestMethod are instance state shared by doGet, doPost and
 * handleResponse, so that state carries over between calls on the same instance.
 */
package com.cyvotor.android.notifications;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyvotor.android.FCApp;
import com.cyvotor.android.analytics.EventDetails;
import com.cyvotor.android.analytics.EventName;
import com.cyvotor.android.analytics.EventProperty;
import com.cyvotor.android.api.FuelCycleApi;
import com.cyvotor.android.api.model.Author;
import com.cyvotor.android.api.model.Login;
import com.cyvotor.android.api.model.Notification;
import com.cyvotor.android.api.model.NotificationBean;
import com.cyvotor.android.api.model.Response;
import com.cyvotor.android.events.NotificationEvent;
import com.cyvotor.android.helper.BusProvider;
import com.cyvotor.android.helper.ConfigHelper;
import com.cyvotor.android.helper.MyPreferences;
import com.cyvotor.android.helper.NotificationsHelper;
import com.cyvotor.android.home.HomeActivity;
import com.cyvotor.android.notifications.restclient.RestClient;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAsyntask extends AsyncTask<String, Void, Response<Notification>> {

    private boolean showDialogue;
    private Context context;
    int index, count;
    /**
     * Incremented on each pass of the doGet and doPost loops and never reset, so it counts
     * attempts over the whole life of the instance.
     */
    private int iterationCount = 0;
    /**
     * With value 1, the doPost loop condition iterationCount < 1 fails after the first pass,
     * because the increment has already set the count to 1.
     */
    private static final int MAX_ITERATION_COUNT = 1;
    /**
     * Kept so that handleResponse can resend with the same verb after logging in again.
     */
    private RestClient.RequestMethod currentRequestMethod;

    public NotificationAsyntask() {

    }

    /**
     * index becomes the "offset" request parameter and count becomes "count".
     */
    public NotificationAsyntask(Context context, int index, int count, boolean isShowDialog) {
        this.context = context;
        this.index = index;
        this.count = count;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response<Notification> doInBackground(String... params) {
        Response<Notification> response;
        try {
            // Reads the index and count fields set by the four-argument constructor, and the
            // varargs passed to execute are not read.
            Notification notification = getNotificiationList( index, count);
            response = new Response<>(0);
            response.setResult(notification);
            // Logs the number of loaded notifications, or 0 when the result or its list is null.
            FCApp.Companion.getAnalyticsManager().logEvent(new EventDetails(EventName.LOADED_NOTIFICATIONS).withProperties(EventProperty.Companion.getLoadedNotificationsProperties(notification != null && notification.getNotifications() != null ? notification.getNotifications().size() : 0)));
        } catch (Exception e) {
            // Any exception, including parse and REST failures, becomes a code-1 Response carrying
            // the exception, and bus subscribers receive a NotificationEvent with a null payload.
            response = new Response<>(1, e);
            BusProvider.Companion.post(new NotificationEvent(null));
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(Response<Notification> result) {

        if (context instanceof HomeActivity) {
        }
    }

    public Notification getNotificiationList(int index, int count) throws ParseException, RestException, JSONException, JsonParseException, JsonMappingException, IOException {
        String url = ConfigHelper.Companion.getBaseUrl() + "/api/notifications";
        RestClient restClient = new RestClient(url);
        restClient.addParam("offset", String.valueOf(index));
        restClient.addParam("count", String.valueOf(count));
        doGet(restClient, true);

        // parseNotification returns an empty Notification when "data" is absent, so
        // formatNotifications may get a null list, which it skips.
        Notification notification = parseNotification(restClient.getResponse());
        formatNotifications(notification.getNotifications(), notification.getNotificationsCount());
        return notification;
    }

    /**
     * Joins every stored cookie whose domain is a substring of the base URL into a single header.
     * For example, cookies a=1 and b=2 give "a=1", then "a=1; b=2". Because the string starts as
     * null, the first pair has no separator, and if no cookie matches, the header is left
     * untouched.
     */
    private void setCookie(RestClient restClient) {
        String cookies = null;
        for (HttpCookie httpCookie : FuelCycleApi.Companion.getCookiesStore().getCookies()) {
            if (ConfigHelper.Companion.getBaseUrl().contains(httpCookie.getDomain()))
                cookies = (cookies == null ? "" : cookies + "; ") + httpCookie.getName() + "=" + httpCookie.getValue();
        }
        if (cookies != null) restClient.resetHeader("Cookie", cookies);
    }

    public void formatNotifications(List<NotificationBean> notificationsList, int notificationsCount) {
        if (notificationsList != null) {
            for (NotificationBean notification : notificationsList) {
                // Each bean is updated in place with its formatted spannable message.
                notification.setSpanableMessage(NotificationsHelper.Companion.getMyNotificationFormatted(notification));
            }
        }

    }


    /**
     * Cookies are optional. Each loop pass increments iterationCount, executes the request and
     * lets handleResponse resend it once after a re-login.
     */
    public void doGet(RestClient restClient, boolean isAddCookie) throws RestException, UnsupportedEncodingException {

        if (isAddCookie) {
            setCookie(restClient);
        }
        currentRequestMethod = RestClient.RequestMethod.GET;

        boolean shouldRetryOnSessionExpiry;
        RestException tempExceptioin = null;
        do {
            shouldRetryOnSessionExpiry = false;
            iterationCount++;
            restClient.execute(currentRequestMethod);
            handleResponse(restClient);
        } while (shouldRetryOnSessionExpiry && iterationCount < 1);
        if (shouldRetryOnSessionExpiry) {
            throw new RestException(tempExceptioin.getHttpStatusCode(), tempExceptioin.getMessage());
        }

    }

    private void handleResponse(RestClient restClient) throws UnsupportedEncodingException, RestException {
        // A 302 means the session expired: log in again and repeat the request
        if (restClient.getResponseCode() == 302) {

            handleSessionExpiry();
            // Runs after the login so that the resent request carries the fresh session cookies
            // from the store. Only one resend happens here, and its response code is not checked
            // again.
            setCookie(restClient);
            restClient.execute(currentRequestMethod);
        }
    }


    /**
     * Blocks the calling thread, here the AsyncTask worker, until the login observable emits its
     * first item. Any failure there, including network errors, becomes RestException(302, "Session
     * expired").
     */
    private void handleSessionExpiry() throws RestException {

        try {
            String userId = MyPreferences.Companion.getUserName();
            String password =  MyPreferences.Companion.getPassword();
            FuelCycleApi.Companion.getEndpoints()
                    .login(userId, password)
                    .toBlocking()
                    .first();
        } catch (Exception e) {
            throw new RestException(302,"Session expired");
        }

    }


    /**
     * Maps data.user to an Author through a default ObjectMapper, so an unknown field throws. A
     * missing or null "data" yields a Login with no user set.
     */
    public static Login parseLogin(String response) throws JSONException, JsonParseException, IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();

        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has("errorMessage")) {
            String errorMessage = jsonObject.getString("errorMessage");
        }
        Login loginBean = new Login();
        if (!jsonObject.isNull("data")) {
            JSONObject jsonObjectTemp1 = jsonObject.getJSONObject("data").getJSONObject("user");
            JsonParser jp = jf.createJsonParser(jsonObjectTemp1.toString());
            Author loginedUser;
            loginedUser = objectMapper.readValue(jp, Author.class);


            loginBean.setUser(loginedUser);


        }


        return loginBean;
    }

    /**
     * Mirrors doGet for POST. A RestException with code 1000 or 1026 is held and rethrown after
     * the loop, and any other code is rethrown at once. handleResponse also runs after the try
     * block, outside the catch.
     */
    public void doPost(RestClient restClient,boolean isAddCookie)throws RestException, UnsupportedEncodingException  {
        if (isAddCookie) {
            setCookie(restClient);
        }
        currentRequestMethod = RestClient.RequestMethod.POST;

        boolean shouldRetryOnSessionExpiry;
        RestException tempExceptioin = null;
        do {
            shouldRetryOnSessionExpiry = false;
            try {
                iterationCount++;
                restClient.execute(currentRequestMethod);
                handleResponse(restClient);
            } catch (RestException exception) {
                if(exception instanceof RestException && (exception.getHttpStatusCode() == 1000 || exception.getHttpStatusCode() == 1026) ) {
                    tempExceptioin = exception;
                } else
                    throw new RestException(exception.getHttpStatusCode(), exception.getMessage());

            }
            handleResponse(restClient);
        } while (shouldRetryOnSessionExpiry && iterationCount < MAX_ITERATION_COUNT);

        if (tempExceptioin != null) {
            throw new RestException(tempExceptioin.getHttpStatusCode(), tempExceptioin.getMessage());
        }

    }

    /**
     * Unknown properties are ignored. A missing or null "data" gives an empty Notification, and
     * otherwise the "data" object is turned back into text and read by Jackson. Malformed JSON
     * throws JSONException.
     */
    public static Notification parseNotification(String response) throws JSONException, JsonParseException, JsonMappingException, IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        JsonFactory jf = new JsonFactory();

        JSONObject jsonObject = new JSONObject(response);

        Notification notification;
        if (jsonObject.isNull("data")) {
            notification = new Notification();
        } else {
            JSONObject jsonObjectTemp = jsonObject.getJSONObject("data");
            JsonParser jp = jf.createJsonParser(jsonObjectTemp.toString());
            notification = objectMapper.readValue(jp, Notification.class);
        }

        return notification;
    }


}
