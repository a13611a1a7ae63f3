/*
 * Shows a full-screen, untitled dialog whose WebView displays a URL, an image, a video or inline
 * HTML, chosen from the arguments bundle. Before loading, JSESSION cookies from the app's cookie
 * store are copied into the WebView cookie manager when the target host matches the configured
 * base URL host. In the generic loader, each finished page calls the page's isSurveyComplete(). A
 * "true" result either finishes the host activity or dismisses the dialog. Cancelling a survey
 * notifies the host through SurveyDialogInterface when the host is an ActivityDetailActivity.
 */
package com.cyvotor.android.messaging_center;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyvotor.android.activity.ActivityDetailActivity;
import com.cyvotor.android.api.FuelCycleApi;
import com.cyvotor.android.helper.ConfigHelper;
import com.cyvotor.android.helper.Logger;
import com.cyvotor.android.library.R;

import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class WebviewDialogFragment extends DialogFragment {

    private static final String TAG = "WebviewDialogFragment";

    /**
     * Request code used when a video page's link is handed to an external viewer.
     */
    static final int STATIC_RESULT = 2;

    private WebView webView;
    private ProgressBar loading;
    private boolean isFooterUrl;
  private boolean isFooterHtml;
  private boolean isSurvey;
  private boolean contentLandingDisabled;
  private String baseUrl;
  private Activity activity;
  /**
   * Set only when the host is an ActivityDetailActivity; for any other host it stays null, which
   * is why onCancel checks the host type before using it.
   */
  private SurveyDialogInterface surveyDialogInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_dialog_fragment, null, false);
        webView = (WebView) view.findViewById(R.id.survey_webview);
        String url = null;
        String type = null;


        baseUrl = ConfigHelper.Companion.getBaseUrl();
        // The fragment must be created with an arguments bundle, or the next line throws; each key
        // inside it is optional.
        Bundle bundle = getArguments();
        if (bundle.containsKey("webviewUrl")) {
            url = bundle.getString("webviewUrl");
        }
        if (bundle.containsKey("isSurvey")) {
            isSurvey = bundle.getBoolean("isSurvey");
          // Read only when "isSurvey" is present, so it stays false otherwise.
          contentLandingDisabled = bundle.getBoolean("contentLandingDisabled");
        }
        if ( bundle.containsKey("isFooterUrl")) {
            isFooterUrl = bundle.getBoolean("isFooterUrl");
        }
      if ( bundle.containsKey("isFooterHtml")) {
        isFooterHtml = bundle.getBoolean("isFooterHtml");

      }
        if (bundle.containsKey("type")) {
            type = bundle.getString("type");
        }

        loading = (ProgressBar) view.findViewById(R.id.webview_survey_progress);

        // With no URL nothing is loaded and the view is returned as inflated.
        if(url != null) {
            System.out.println("url:::"+url);

            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Existing session cookies are cleared so only the ones copied below apply to this
            // page.
            cookieManager.removeSessionCookie();
            String tempUrl = baseUrl;
            try {
                URL baseUrl = new URL(url);
                tempUrl = baseUrl.getProtocol() + "://" + baseUrl.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // Carry the session cookie over to the WebView when the loaded host is the app's own
            List<HttpCookie> cookies = FuelCycleApi.Companion.getCookiesStore().getCookies();
            for(HttpCookie cookie : cookies) {
                // Here baseUrl is the field again. Hosts are compared case-insensitively, so a
                // page on another host receives none of these cookies.
                if(cookie.getName().contains("JSESSION") && Uri.parse(tempUrl).getHost().equalsIgnoreCase(Uri.parse(baseUrl).getHost())) {
                    cookieManager.setCookie(tempUrl, cookie.getName() + "=" + cookie.getValue());
                }
            }
            // Flushes the copied cookies before any page load starts below.
            cookieSyncManager.sync();

            // Type matching ignores case, and an absent or unknown type uses the generic loader.
            // For "embed", url holds HTML markup rather than an address.
            if (type != null) {
                if (type.equalsIgnoreCase("image")) {
                    openImage(url);
                } else if (type.equalsIgnoreCase("video")) {
                    openVideo(url);
                } else if(type.equalsIgnoreCase("embed")) {
                    openEmbed(url);
                } else {
                    openWebview(url);
                }
            } else {
                openWebview(url); }
        }

        return view;
    }
    private void openVideo(String url) {
        // WebView settings
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any navigation from a video page is loaded in place, also opened through an
                // ACTION_VIEW intent, and the dialog then removes itself.
                view.loadUrl(url);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setData(Uri.parse(url));
                startActivityForResult(intent, STATIC_RESULT);
                removeSelf();
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
        });

        // begin loading
        webView.loadUrl(url);
    }

    private void removeSelf() {
        // Needs the fragment to still be attached, since getActivity() is dereferenced. commit()
        // applies the removal asynchronously.
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
    }

    private void openWebview(String loadUrl) {
        Log.v(TAG, "openWebview");
        // WebView settings
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        Logger.Companion.i(TAG, "openWebview: " + loadUrl);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading.setVisibility(View.GONE);
                // Runs after every finished page, including redirects, so a survey closes as soon
                // as any page reports completion.
                loadJavascript("isSurveyComplete();");
                Logger.Companion.i(TAG, "onPageFinished: " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        if(isSurvey) {
            // Survey URLs are relative to the base: base "B" and loadUrl "/s/1" give "B/s/1".
            String surveyUrl = baseUrl + loadUrl;
            webView.loadUrl(surveyUrl); // begin loading
        } else {
            webView.loadUrl(loadUrl); // begin loading
        }

    }

    private void openEmbed(String data)
    {
        Log.v(TAG, "openEmbed");
        // WebView settings
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        // The markup is rendered directly as text/html, with no base URL.
        webView.loadData(data, "text/html",  "UTF-8");
    }

    private void openImage(String url) {
        Log.v(TAG, "openImage");

        // WebView settings
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public void onAttach(Activity activity)
  {
    if (activity instanceof ActivityDetailActivity) {
      // The cast throws ClassCastException if an ActivityDetailActivity does not implement
      // SurveyDialogInterface.
      surveyDialogInterface = (SurveyDialogInterface)activity;
    }
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Runs here because the dialog window exists by now; MATCH_PARENT in both directions makes it
    // fill the screen.
    getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    // The listener fires only for survey dialogs hosted by ActivityDetailActivity, matching the
    // condition under which it was assigned.
    if (activity instanceof ActivityDetailActivity) {
      if (isSurvey) {
        surveyDialogInterface.dialogCancelListner();
      }
    }
    super.onCancel(dialog);
  }

  public void loadJavascript(String functionCallWithParameters) {
        // evaluateJavascript needs API 19, so below that survey completion is never checked and
        // the dialog must be closed by the user.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        webView.evaluateJavascript(functionCallWithParameters, new ValueCallback<String>() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onReceiveValue(String value) {
                // value is the JSON encoding of the script result: a JavaScript boolean true
                // arrives as "true", while the string "true" would arrive quoted and not match.
                if (value != null) {
                    if(value.equalsIgnoreCase("true")) {
                        Log.v(TAG, "javascript value = " + value);
                        // When content landing is disabled, the whole host activity is closed
                        // instead of only this dialog.
                        if (contentLandingDisabled) {
                            getActivity().finish();
                        } else {
                            dismiss();
                        }

                    }
                }
            }
        });
    }

}
