/*
 * Shows the support message thread. It starts loading the messages, then renders them newest first
 * as inflated rows once a MessageListEvent arrives on the bus. The user can reply or start a new
 * message in MessageComposerActivity. The activity registers with the bus in onCreate and
 * unregisters in onDestroy, and both @Subscribe handlers depend on that registration. A
 * MessagesAsynTaskEvent reporting a sent message clears the rows and reloads the list; failed
 * loads go through handleError, and attachments open in a WebviewDialogFragment via openFile.
 */
package com.cyvotor.android.messaging_center;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.cyvotor.android.FCApp;
import com.cyvotor.android.analytics.EventDetails;
import com.cyvotor.android.analytics.EventName;
import com.cyvotor.android.api.FuelCycleApi;
import com.cyvotor.android.api.MessageBean;
import com.cyvotor.android.api.model.Response;
import com.cyvotor.android.base.BaseActivity;
import com.cyvotor.android.base.presenter.BasePresenter;
import com.cyvotor.android.base.view.BaseView;
import com.cyvotor.android.helper.BusProvider;
import com.cyvotor.android.helper.ConfigHelper;
import com.cyvotor.android.home.HomeActivity;
import com.cyvotor.android.library.R;
import com.cyvotor.android.notifications.RestException;
import com.cyvotor.android.notifications.adapter.NotificationAdapter;
import com.squareup.otto.Subscribe;
import com.wang.avi.AVLoadingIndicatorView;

import java.net.HttpCookie;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MessageCenterActivity extends BaseActivity implements BaseView {

    /**
     * Log tag; it is static because the static openFile uses it.
     */
    private static String TAG = "MessageCenterActivity";

    LinearLayout messagesParentLayout;
    ScrollView messageCenterScrollView;
    LinearLayout messagesLayout;
    Button replyMessageButton;
    Button newMessageButton;
    Button createNewMessageButton;
    FrameLayout messagesEmptyLayout;
    AVLoadingIndicatorView progressBar;

    /**
     * Latest loaded list, sorted newest first in onMessagesTaskComplete. The reply button reads
     * its last element, so the list must be loaded and non-empty before a reply click.
     */
    List<MessageBean> messages;


    MessagingCenterPresenter mPresenter;

    /**
     * Request code shared by all three composer launches in this activity.
     */
    public static final int REQUEST_CODE_SEND_MESSAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);

        mPresenter = new MessagingCenterPresenter(this);
        mPresenter.onCreate(savedInstanceState);

        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar);

        // The action bar is configured only when the base activity is a HomeActivity; in any other
        // host these steps are skipped.
        if (getBaseActivity() instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) getBaseActivity();
            homeActivity.getMPresenter().setShowActionBar(true);
            homeActivity.getMPresenter().setActionBarTitle(getString(R.string.messaging_support_title));
            homeActivity.getMPresenter().setShowActionBarBackButton(false);
        }

        messageCenterScrollView = (ScrollView) findViewById(R.id.message_center_scrollview);
        messagesLayout = (LinearLayout) findViewById(R.id.messages_layout);
        replyMessageButton = (Button) findViewById(R.id.reply_message_button);
        newMessageButton = (Button) findViewById(R.id.new_message_button);
        createNewMessageButton = (Button) findViewById(R.id.create_new_message_button);
        messagesEmptyLayout = (FrameLayout)findViewById(R.id.messages_empty_layout);
        messagesParentLayout = (LinearLayout)findViewById(R.id.messages_parent_layout);

        // Loading starts here. The list is rendered later by the MessageListEvent handler, which
        // only receives events after the bus registration below.
        MessagesAsynTask asynTask = new MessagesAsynTask(getBaseActivity());
        asynTask.execute();

        replyMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because messages are sorted newest first, the last element is the oldest
                // message. Its subject prefills the composer under the "subject" extra.
                MessageBean message = messages.get(messages.size() - 1);
                String subject = message.getSubject();
                Intent intent = new Intent(getBaseActivity(), MessageComposerActivity.class);
                intent.putExtra("subject", subject);
                startActivityForResult(intent, REQUEST_CODE_SEND_MESSAGE);
            }
        });

        // The new-message button and the empty-state button below both open a blank composer with
        // no extras.
        newMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), MessageComposerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SEND_MESSAGE);
            }
        });

        createNewMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), MessageComposerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SEND_MESSAGE);
            }
        });

        // Registers both @Subscribe handlers. The matching unregister in onDestroy keeps the bus
        // from holding a destroyed activity.
        BusProvider.Companion.register(this);

        FCApp.Companion.getAnalyticsManager().logEvent(new EventDetails(EventName.COMMUNITY_SUPPORT_VIEW));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.Companion.unregister(this);
    }

    /**
     * On success with a non-empty list, it sorts the list, shows the message area, hides the empty
     * and progress views and appends one row per message. A null or empty list, or a failed
     * response, leaves only the empty layout visible.
     */
    @Subscribe
    public void onMessagesTaskComplete(MessageListEvent event) {
        Response<List<MessageBean>> messagesResponse = event.getResponse();
        if (messagesResponse.isSuccess()) {
            messages = messagesResponse.getResult();

            if (messages != null && messages.size() > 0) {

                //order the list according to the postDate, the latest on the top of list
                Collections.sort(messages, new Comparator<MessageBean>() {
                    @Override
                    public int compare(MessageBean messageBean, MessageBean t1) {
                        // Negating compareTo reverses the order so the newest post comes first.
                        // For post dates 100 and 200, compareTo gives -1, which is negated to 1,
                        // so the 200 message sorts ahead.
                        return  messageBean.getPostDate().compareTo(t1.getPostDate()) * -1;
                    }
                });

                messagesParentLayout.setVisibility(View.VISIBLE);
                messagesEmptyLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                // Rows are appended, not replaced, so a reload must clear messagesLayout first, as
                // the MessagesAsynTaskEvent handler does.
                for (int i = 0; i < messages.size(); i++) {
                    final MessageBean m = messages.get(i);
                    messagesLayout.addView(createCellForMessage(m));
                }
            } else {
                messagesParentLayout.setVisibility(View.GONE);
                messagesEmptyLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }


        } else {
            // On failure the error is reported first, then the empty layout is shown just as for
            // an empty list.
            handleError(messagesResponse.getThrowable());
            messagesParentLayout.setVisibility(View.GONE);
            messagesEmptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Prints the stack trace, then picks a reaction from a RestException's status code. Codes
     * 1000, 1025 and 1026 show nothing, and 302 returns to HomeActivity. Below 200 shows the
     * generic server error; 500 shows the exception's own message under the server-error title.
     * Any other code, a non-REST throwable or null shows the generic application error, so a
     * RestException with code 404 ends in the application-error alert.
     */
    public void handleError(Throwable throwable) {
        if(throwable != null) {
            throwable.printStackTrace();
            if (throwable instanceof RestException) {
                RestException re = (RestException) throwable;

                // no alert for these codes
                if(1000 == re.getHttpStatusCode()){
                } else if (1026 == re.getHttpStatusCode()) {
                } else if (1025 == re.getHttpStatusCode()) {
                } else if(302 == re.getHttpStatusCode()) { // session expired
                    // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity forward and drops
                    // the activities above it; the "action" extra carries "session expired". The
                    // return skips any alert.
                    Intent start = new Intent(getBaseActivity(), HomeActivity.class);
                    start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    start.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    start.putExtra("action","session expired");
                    startActivity(start);
                    return;
                } else if(200 > re.getHttpStatusCode()){
                    showAlert(getResources().getString(R.string.server_error_txt),
                            getResources().getString(R.string.server_error_msg),
                            getResources().getString(R.string.ok_txt));
                } else if (500 == re.getHttpStatusCode()) {
                    showAlert(getResources().getString(R.string.server_error_txt), re.getMessage(),
                            getResources().getString(R.string.ok_txt));
                } else {
                    showAlert(getResources().getString(R.string.application_error_txt),
                            getResources().getString(R.string.application_error_msg),
                            getResources().getString(R.string.ok_txt));
                }
            } else {
                showAlert(getResources().getString(R.string.application_error_txt),
                        getResources().getString(R.string.application_error_msg),
                        getResources().getString(R.string.ok_txt));
            }
        } else  {
            showAlert(getResources().getString(R.string.application_error_txt),
                    getResources().getString(R.string.application_error_msg),
                    getResources().getString(R.string.ok_txt));
        }


    }

    /**
     * Builds a non-cancelable dialog whose single button just closes it. A TextView serves as the
     * title, with 20 px padding, text size 20 and the alert title color resource.
     */
    public void showAlert(String title, String Msg, String Label){
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setMessage(Msg).setCancelable(false).setPositiveButton(Label,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();

        // Setting Dialog Title
        TextView myView = new TextView(getBaseActivity());
        myView.setText(title);

        myView.setPadding(20, 20, 20, 20);
        myView.setTextSize(20);
        myView.setTextColor(getResources().getColor(R.color.alert_title_color));

        alert.setCustomTitle(myView);
        // The dialog is shown only while the activity is not finishing, since a finishing
        // activity's window may already be going away.
        if(!getBaseActivity().isFinishing()) {
            alert.show();
            alert.getWindow().getAttributes();
        }
    }


    /**
     * The presenter lives in mPresenter; this BaseView accessor returns null.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Inflates one row for a message without attaching it to a parent; the caller adds it to
     * messagesLayout.
     */
    private View createCellForMessage(final MessageBean message){
        LayoutInflater layoutInflater = getLayoutInflater();
        View messageRow = layoutInflater.inflate(R.layout.message_list_row, null);

        ImageView avatarImageView = (ImageView)messageRow.findViewById(R.id.avatar_imageview);
        AQuery aq = new AQuery(avatarImageView);

        BitmapAjaxCallback cb = new BitmapAjaxCallback();

        // The avatar request sends the current API cookies, joined with ";" from each cookie's
        // string form, as its Cookie header. The image is cached both in memory and on disk.
        List<HttpCookie> cookies = FuelCycleApi.Companion.getCookiesStore().getCookies();
        cb.header("Cookie", TextUtils.join(";",cookies));
        // The avatar value is a path appended to the configured base URL.
        cb.url(ConfigHelper.Companion.getBaseUrl() + message.getAvatar()).memCache(true).fileCache(true);

        aq.image(cb);


        TextView usernameTextView = (TextView)messageRow.findViewById(R.id.username_textview);
        usernameTextView.setText(message.getUsername());

        TextView dateTextView = (TextView)messageRow.findViewById(R.id.date_textview);
        // postDate is turned from its long value into a Date and formatted with the
        // mm_dd_yyyy_format string resource.
        Date postDate = new Date(message.getPostDate().longValue());
        String date = NotificationAdapter.dateToString(postDate, getResources().getString(R.string.mm_dd_yyyy_format));
        dateTextView.setText(date);

        TextView subjectTextView = (TextView)messageRow.findViewById(R.id.subject_textview);
        subjectTextView.setText(message.getSubject());

        TextView messageTextView = (TextView)messageRow.findViewById(R.id.message_textview);
        messageTextView.setText(message.getMessage());

        LinearLayout attachmentView = (LinearLayout)messageRow.findViewById(R.id.message_attachment_view);
        // The attachment bar appears only for a non-empty fileUrl; its button passes the URL and
        // file type to openFile.
        if (message.getFileUrl().length() > 0) {
            attachmentView.setVisibility(View.VISIBLE);
            Button attachmentButton = (Button) messageRow.findViewById(R.id.message_attachment_btn);
            attachmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFile(message.getFileUrl(), message.getFileType(), getBaseActivity());
                }
            });
        } else {
            attachmentView.setVisibility(View.GONE);
        }

        return messageRow;

    }

    /**
     * Does nothing for a null fileUrl. A URL containing "http" anywhere is used as is; any other
     * value is treated as a path on the base URL, so "/files/a.pdf" becomes the base URL followed
     * by "/files/a.pdf". The URL and type reach a WebviewDialogFragment as its "webviewUrl" and
     * "type" arguments.
     */
    public static void openFile(String fileUrl, String attachmentType, Activity context) {
        if (fileUrl != null) {
            Boolean check = fileUrl.contains("http");
            String url;
            if (check) {
                url = fileUrl;
            } else {
                url = ConfigHelper.Companion.getBaseUrl() + fileUrl;
            }
            //open in WebView
            Log.v(TAG, "open the url:" + url);
            FragmentManager fm = context.getFragmentManager();
            WebviewDialogFragment dialogFragment = new WebviewDialogFragment();

            Bundle bundle = new Bundle();
            bundle.putString("webviewUrl", url);
            bundle.putString("type", attachmentType);

            dialogFragment.setArguments(bundle);
            dialogFragment.show(fm, "");
        }
    }


     /**
      * This is a bus subscriber, not the framework's onActivityResult(int, int, Intent); its
      * parameters differ, so it overloads rather than overrides. When a message was sent, the
      * existing rows are cleared before a fresh load so the list is not duplicated.
      */
     @Subscribe
     public void onActivityResult(MessagesAsynTaskEvent event){

         boolean messageSent = event.isMessageSent();
         if (messageSent) {
             messagesLayout.removeAllViews();
             MessagesAsynTask asynTask = new MessagesAsynTask(getBaseActivity());
             asynTask.execute();
         }

     }
}
