/*
 * Routes taps on links inside a TextView. Links whose base URL URLHelper judges similar to the
 * configured base URL, and whose path has a numeric segment after "content" or
 * "userContentModule", open in-app screens. Links starting with "mailto" open a mail chooser, and
 * other URLs go to WebViewHelper. getInstance hands out one shared instance and stores the
 * Activity that starts every Intent, so it must be called before any tap is handled. Touches that
 * hit no link fall back to LinkMovementMethod.
 */
package com.cyvotor.android.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cyvotor.android.activity.ActivityDetailActivity;
import com.cyvotor.android.activity.MemberForumActivity;

public class CustomLinkMovementMethod extends LinkMovementMethod {

    /**
     * Shared by all callers, so each getInstance call replaces it and the last Activity passed in
     * starts every later Intent.
     */
    private static Activity activity;
    private static CustomLinkMovementMethod linkMovementMethod = new CustomLinkMovementMethod();


    @Override
    public boolean onTouchEvent(TextView widget,
                                Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll, e.g. x=50 with 16 left padding and scrollX 0 gives 34.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Looks for spans covering exactly the tapped offset; if several match, only the first
            // is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                String urlString = link[0].getURL();

                boolean handledLink = false;

                // A URL containing "mailto" anywhere skips in-app routing, but it reaches the mail
                // branch only if it starts with "mailto".
                if (!urlString.contains("mailto")
                        && URLHelper.Companion.areBaseURLsSimilar(ConfigHelper.Companion.getBaseUrl(), urlString)) {

                    String[] components = urlString.split("/");
                    // The loop does not stop at the first match, so every matching pair of
                    // segments in the path starts its own screen.
                    for (int i = 0; i < components.length; i++) {

                        if (components[i].equalsIgnoreCase("content") && i + 1 < components.length && components[i + 1].matches("\\d+")) {
                            String contentId = components[i + 1];
                            Log.v("Content ID = ", contentId);
                            navigateToContentDetailPage(Integer.parseInt(contentId));
                            handledLink = true;
                        }
                        if (components[i].equalsIgnoreCase("userContentModule") && i + 1 < components.length && components[i + 1].matches("\\d+")) {
                            String contentId = components[i + 1];
                            Log.v("Content ID = ", contentId);
                            navigateToMemberForum(Integer.parseInt(contentId));
                            handledLink = true;
                        }

                    }
                } else if (urlString.startsWith("mailto")) {
                    handledLink = true;
                    openMailClient(activity, urlString);
                }

                // Catches server links with no id segment, as well as outside links, if URLHelper
                // sees them as URLs.
                if ( ! handledLink && URLHelper.Companion.isURL(urlString))
                     WebViewHelper.Companion.showWebsite(activity, urlString);

                // The tap is consumed whenever a URLSpan was hit, even if nothing was opened.
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private static void openWebView(Activity activity, String url) {

    }

    /**
     * Recipient, subject, body and chooser title are all taken from parts of the mailto URL.
     */
    private static void openMailClient(Activity activity, String url) {
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("plain/text");
        mIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{URLHelper.Companion.getMailAddressFromUrl(url)});
        mIntent.putExtra(Intent.EXTRA_SUBJECT, URLHelper.Companion.getParameterFromUrl(url, "subject"));
        mIntent.putExtra(Intent.EXTRA_TEXT, URLHelper.Companion.getParameterFromUrl(url, "body"));
        activity.startActivity(Intent.createChooser(mIntent, URLHelper.Companion.getParameterFromUrl(url, "title")));
    }

    /**
     * Must be called with the current Activity before setting the result as the TextView's
     * movement method.
     */
    public static MovementMethod getInstance(Activity context) {
        activity = context;
        return linkMovementMethod;
    }

    public void navigateToContentDetailPage(int actId) {

        Intent intent = new Intent(activity, ActivityDetailActivity.class);
        // The id travels as a String extra, not an int.
        intent.putExtra("activityId", String.valueOf(actId));
        intent.putExtra("isModContent", false);
        activity.startActivity(intent);
    }

    public void navigateToMemberForum(int actId) {

        Intent intent = new Intent(activity, MemberForumActivity.class);
        intent.putExtra("activityId", String.valueOf(actId));
        activity.startActivity(intent);
    }


}
