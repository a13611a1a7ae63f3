/*
 * Holds the settings of one HTTP request (URL, parameters, headers, content type) and sends it
 * through Apache HttpClient, keeping the status code, reason phrase, response headers and body in
 * fields for later reads. execute hands this object to a helper class chosen by request method,
 * and executeRequest sends an already built request. executeRequest makes a new client for each
 * call and turns status 300 and above, except 302, into a RestException. The body is then read as
 * text, written to a file in a download directory, or kept as a raw stream. Results live in
 * fields, so the getters only mean something after a request has run.
 */
package com.cyvotor.android.notifications.restclient;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.cyvotor.android.helper.Logger;
import com.cyvotor.android.library.R;
import com.cyvotor.android.notifications.RestException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * Wrapper class used for sending HTTP requests to predefined URL's.
 */
public final class RestClient {

  static final String TAG = "RestClient";
  public static final String APPLICATION_JSON = "application/x-www-form-urlencoded; charset=UTF-8";
  public static final String APPLICATION_URL_ENCODED = "application/x-www-form-urlencoded; charset=UTF-8";
  /**
   * These fields are package-private, so other classes in this package can read them directly.
   */
  String url, message, userAgent, jsonBody, contentType, filePath;
  int responseCode;
  List<NameValuePair> params, headers;
  private String response;
  ArrayList<NameValuePair> responseHeaders;
  /**
   * When true, a STRING-type body is saved to a file and response holds that file's path instead
   * of the text.
   */
  boolean isDownloadFile;
  /**
   * Set only when responseType is STREAM; the content is neither read nor closed in this class.
   */
  private InputStream streamResponse;
  /**
   * One context serves every request from this instance and carries the cookie store attribute.
   */
  private HttpContext httpContext;
  private CookieStore cookieStore;
  // context object which used for get saved external storage path.
  private Context context;
  private boolean isMultiPartFileUpload;
  JSONObject jsonObject;
  private ResponsType responseType;

  public enum RequestMethod {GET, POST, PUT, DELETE, POST_MULTIPART}

  public enum ResponsType {STRING, STREAM}

  /**
   * 
   * @param url REST url
   * @throws ParseException
   */
  public RestClient(String url) throws ParseException {
    this.url = url;
    initClient(url);
  }

  public RestClient(String url, Context context) throws ParseException {
    this.url = url;
    this.context = context;
    initClient(url);
  }

  /**
   * 
   * @param url REST url
   * @throws ParseException
   */
  private void initClient(String url) throws ParseException {
    this.url = url;
    params = new ArrayList<>();
    headers = new ArrayList<>();
    responseHeaders = new ArrayList<>();
    // Form-encoded UTF-8 is the default until setContentType changes it.
    contentType = APPLICATION_URL_ENCODED;
    createHttpContext();
    jsonBody = null;
    jsonObject = new JSONObject();
    // STRING makes executeRequest read the body into response instead of keeping the stream.
    responseType = ResponsType.STRING;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * @return REST request response
   */
  public String getResponse() {
    return response;
  }

  /**
   * @return REST request response error message
   */
  public String getErrorMessage() {
    return message;
  }

  /**
   * @return REST request response code
   */
  public int getResponseCode() {
    return responseCode;
  }

  /**
   * @return REST request response headers
   */
  public ArrayList<NameValuePair> getResponseHeaders() {
    return responseHeaders;
  }

  /**
   * @return REST request URL
   */
  public String getUrl() {
    return url;
  }

  /**
   * Add request parameters
   * 
   * @param name parameter name (key)
   * @param value parameter value (value)
   */
  public void addParam(String name, String value) {
    params.add(new BasicNameValuePair(name, value));
  }

  /**
   * Execute REST request using the specified request method
   * 
   * @param method Method to use for the request
   * @throws UnsupportedEncodingException in case of the unsupported encoding error
   * @throws RestException in case of any errors during the request execution
   */
  public void execute(final RequestMethod method) throws UnsupportedEncodingException, RestException {
    // Each branch makes a new helper and passes this client to it; the default branch only logs
    // and returns without throwing.
    switch (method) {
      case GET: {
        DoGet doGet = new DoGet();
        doGet.doGet(this);
        break;
      }
      case POST: {
        DoPost doPost = new DoPost();
        doPost.doPost(this);
        break;
      }
      case PUT: {
        DoPut doPut = new DoPut();
        doPut.doPut(this);
        break;
      }
      case DELETE: {
        DoDelete doDelete = new DoDelete();
        doDelete.doDelete(this);
        break;
      }
      case POST_MULTIPART: {
        DoPostMultipart doPostMultipart = new DoPostMultipart();
        doPostMultipart.doPostMultipart(this);
        break;
      }
      default:
        Log.e(TAG, "Unknown request method!!!");
    }
  }

  /**
   * Executes the given REST request
   *
   * @param request REST request to be executed
   * @throws RestException in case of any errors during the request execution
   */
  void executeRequest(HttpUriRequest request) throws RestException {
    // A new client is built for every request and its connection manager is shut down in finally,
    // so only httpContext carries state between requests.
    DefaultHttpClient httpClient = createHttpClient();
    HttpResponse httpResponse;
    InputStream inputStream = null;
    try {
      // 302 is not followed, so responseCode stays 302 and the body-handling branch below is
      // skipped.
      httpClient.setRedirectHandler(new DefaultRedirectHandler() {
        @Override
        public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
          boolean isRedirect = super.isRedirectRequested(response, context);
          // A 302 response is not followed automatically.
          if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
            isRedirect = false;
          }
          return isRedirect;
        }
      });

      // Every parameter name and value is written to the info log.
      for (NameValuePair valuePair : params) {
        Logger.Companion.i(TAG, String.format("Parameter: %s = %s", valuePair.getName(), valuePair.getValue()));
      }
      Logger.Companion.i(TAG, "Requested URL:: " + request.getURI());
      httpResponse = httpClient.execute(request, httpContext);

      // Headers are appended without clearing, so repeated requests on one instance add to the
      // same list.
      extractResponseHeaders(httpResponse.getAllHeaders());
      responseCode = httpResponse.getStatusLine().getStatusCode();
      // Used only for logging; HttpEntity reports a negative length when it is unknown.
      long contentLength = httpResponse.getEntity() != null ? httpResponse.getEntity().getContentLength() : 0;
      Logger.Companion.i(TAG, "ContentLength ::" + contentLength);
      message = httpResponse.getStatusLine().getReasonPhrase();
      Logger.Companion.i(TAG, "ResponseCode : " + responseCode);
      // Example: 200 reads the body; 404 throws RestException(404, reason phrase); 302 returns
      // normally with response left at its earlier value, null on the first request.
      if (responseCode != HttpStatus.SC_MOVED_TEMPORARILY) {
        if (responseCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
          httpClient.getConnectionManager().shutdown();
          throw new RestException(responseCode, message);
        }

        HttpEntity httpEntity = httpResponse.getEntity();
        if (httpEntity != null) {
          if (responseType == ResponsType.STRING) {
            inputStream = httpEntity.getContent();
            if (isDownloadFile) {
              response = convertStreamToBytes(inputStream);
            } else {
              response = convertStreamToString(inputStream);
            }
          } else {
            // inputStream stays null on this path, so the finally block does not close this
            // stream.
            streamResponse = httpEntity.getContent();
          }
        }
      }
      Logger.Companion.i(TAG, "Response : " + response);
    } catch (IOException ioException) {
      Logger.Companion.i(TAG, "IOException InterruptedIOException (ConnectTimeoutException/SocketTimeoutException ) ");
      httpClient.getConnectionManager().shutdown();
      ioException.printStackTrace();
      throw new RestException(1000, "No network connection.");
    } finally {
      // This runs on success and on every error path, after the shutdown calls before the throws.
      httpClient.getConnectionManager().shutdown();
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException ex) {
          // ignored
        }
      }
    }
  }

  /**
   * Read the whole stream as text, line by line
   *
   * @param is Stream to read
   * @return Read text
   */
  private static String convertStreamToString(InputStream is) {
    // InputStreamReader without a charset uses the platform default. Each line gets "\n" appended,
    // so "a\r\nb" becomes "a\nb\n". A read error is printed and the text read so far is returned.
    // The caller closes the stream.
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    StringBuilder sb = new StringBuilder();
    String line;
    try {
      while ((line = reader.readLine()) != null) {
        sb.append(line).append("\n");
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return sb.toString();
  }

  /** Build a file name from the hash code of the document URI and the file name. */
  public static String hashFilename(String documentUri, String fileName) {
    // hashCode can be negative: a hash of -123 with "x.pdf" gives "-123x.pdf". The same URI and
    // name always give the same file name.
    return String.valueOf(documentUri.hashCode()) + fileName;
  }

  /**
   * Uses a subdirectory named by a string resource on external storage when it is mounted,
   * otherwise the app cache directory. The directory is not created here.
   */
  public static File getDir(Context context) {
    File cacheDir;
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      cacheDir = new File(Environment.getExternalStorageDirectory(),
          context.getResources().getString(R.string.download_image_sd_card_loaction));
    } else {
      cacheDir = context.getCacheDir();
    }
    return cacheDir;
  }

  /**
   * Write the stream to a file in the download directory.
   *
   * @param stream
   * @return path of the written file
   */
  private String convertStreamToBytes(InputStream stream) {
    // This local shadows the filePath field. If an IOException occurs after the directory path is
    // set, that partial path is still returned. A null stream throws a RuntimeException that is
    // not caught here.
    String filePath = "";
    try {
      // The name comes from the URL hash plus the filePath field, so setFilePath should be called
      // before a download request.
      String fileName = hashFilename(url, getFilePath());
      File dir = getDir(context);
      filePath = dir.getAbsolutePath();
      // Creates any missing parent directories; the result is not checked.
      dir.mkdirs();

      filePath = filePath + "/" + fileName;
      File file = new File(filePath);
      // Deleting first means a new download with the same URL and name replaces the old file.
      if (file.exists()) {
        file.delete();
      }
      if (stream == null) {
        throw new RuntimeException("stream is null");
      }
      FileOutputStream out = new FileOutputStream(file);
      // Copies in 128-byte chunks until read signals end of stream.
      byte[] buf = new byte[128];
      int numread;

      while ((numread = stream.read(buf)) > 0) {
        out.write(buf, 0, numread);
      }
      out.close();
    } catch (IOException ex) {
      Log.e(TAG, "error: " + ex.getMessage(), ex);
    }
    return filePath;
  }

  /**
   * Extract response headers from {@link HttpResponse}
   *
   * @param headers Headers to convert
   */
  private void extractResponseHeaders(Header[] headers) {
    for (Header header : headers) {
      BasicNameValuePair nameValuePair =
          new BasicNameValuePair(header.getName(), header.getValue());
      responseHeaders.add(nameValuePair);
    }
  }

  /**
   * Create HTTP client object
   *
   * @return created {@link DefaultHttpClient} object
   */
  private DefaultHttpClient createHttpClient() {
    DefaultHttpClient httpclient = new DefaultHttpClient();
    // Every request uses HTTP/1.1 with UTF-8 as the content charset.
    httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
    httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
    if (url.toLowerCase().indexOf("https") >= 0) {
      try {
        SocketFactory sf = SSLSocketFactory.getSocketFactory();
        httpclient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sf, 443));
      } catch (Exception e) {
        Log.d(TAG, e.getMessage());
      }
    }
    return httpclient;
  }

  private void createHttpContext() throws ParseException {
    httpContext = new BasicHttpContext();
    httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
  }

  /**
   * Creating formatted URL with encoded parameters
   *
   * @return Formatted URL
   */
  String getFormattedUrl() {
    // Returns only the query string, not the URL, and "" when there are no parameters.
    String parameterString = "";
    if (params != null && params.size() > 0) {
      parameterString = URLEncodedUtils.format(params, "UTF-8");
    }
    if (parameterString != null) {
      // The encoder writes spaces as "+", so a="x y", b="1" becomes "a=x+y&b=1" and then
      // "?a=x%20y&b=1". A literal plus is already encoded as %2B and is not affected.
      parameterString = parameterString.replace("+", "%20");
      if (!params.isEmpty()) {
        parameterString = "?" + parameterString;
      }
    }
    return parameterString;
  }

  /**
   * Update header of the request
   *
   * @param headerName Name of the header.
   * @param headerValue Value of the header.
   */
  public void resetHeader(String headerName, String headerValue) {
    // Replaces the first header whose name matches exactly (case-sensitive), or appends one if
    // none does. Later headers with the same name are left as they are. For example, resetting
    // "Auth" twice leaves one "Auth" entry holding the second value.
    int iPos = -1;
    NameValuePair nameValuePair;
    for (int i = 0; i < headers.size(); i++) {
      nameValuePair = headers.get(i);
      if (nameValuePair.getName().equals(headerName)) {
        iPos = i;
        break;
      }
    }
    if (iPos == -1) {
      headers.add(new BasicNameValuePair(headerName, headerValue));
    } else {
      headers.set(iPos, new BasicNameValuePair(headerName, headerValue));
    }
  }

  public void setMultiPartFileUpload(boolean multiPartFileUpload) {
    isMultiPartFileUpload = multiPartFileUpload;
  }

  public String getFilePath() {
    return filePath;
  }

  /**
   * The value becomes the suffix of the download file name built in convertStreamToBytes.
   */
  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }
}
