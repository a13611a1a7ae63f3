/*
 * Lets the user pick a subject and send a message. When the launching intent carries a "subject"
 * extra, that one subject is used and the spinner is hidden; otherwise a background task loads the
 * subjects and the composer stays hidden until onSubjectsTaskComplete gets a non-empty list.
 * Submit checks the trimmed text, disables the button and starts a send task.
 * onMessageSendComplete then either finishes with a result and posts a refresh event, or
 * re-enables the button and passes the throwable to handleError. Otto delivers both subscriber
 * events only between register in onCreate and unregister in onDestroy.
 */
package com.cyvotor.android.messaging_center;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotor.android.api.model.Response;
import com.cyvotor.android.base.BaseActivity;
import com.cyvotor.android.base.presenter.BasePresenter;
import com.cyvotor.android.base.view.BaseView;
import com.cyvotor.android.helper.BusProvider;
import com.cyvotor.android.home.HomeActivity;
import com.cyvotor.android.library.R;
import com.cyvotor.android.notifications.RestException;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class MessageComposerActivity extends BaseActivity implements BaseView {

    Button submitButton;
    Spinner subjectSpinner;
    EditText messageEditText;
    LinearLayout composerLayout;

    /**
     * Built and given onCreate in this activity's onCreate; getPresenter does not return it.
     */
    private MessageComposerPresenter mPresenter;


    /**
     * Backing list for the spinner adapter; onSubjectsTaskComplete replaces it with the loaded
     * list.
     */
    List<String> subjects;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_composer);

        mPresenter = new MessageComposerPresenter(this);
        mPresenter.onCreate(savedInstanceState);

        subjectSpinner = (Spinner) findViewById(R.id.subject_spinner);
        messageEditText = (EditText) findViewById(R.id.message_edittext);
        composerLayout = (LinearLayout)findViewById(R.id.composer_layout);

        submitButton = (Button) findViewById(R.id.submit_btn);

        subjects  = new ArrayList<String>();
        Intent intent = getIntent();
        // A preset subject skips loading: the spinner holds just that entry and is disabled and
        // hidden.
        if (intent != null && intent.hasExtra("subject")) {
            String subject = intent.getStringExtra("subject");
            subjects.add(subject);
            //show the composer view.
            composerLayout.setVisibility(View.VISIBLE);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getBaseActivity(), android.R.layout.simple_spinner_item, subjects);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            subjectSpinner.setAdapter(spinnerArrayAdapter);
            // Selecting index 0 matters even while hidden, because the click handler reads the
            // subject from the spinner's selected item.
            subjectSpinner.setSelection(0);

            subjectSpinner.setEnabled(false);
            subjectSpinner.setVisibility(View.GONE);
        } else {
            // No subjects are shown yet, and composerLayout keeps its layout visibility until the
            // subjects event arrives.
            SubjectsAsynTask asynTask = new SubjectsAsynTask(getBaseActivity());
            asynTask.execute();
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling and dimming at once stops a second tap from starting a duplicate send;
                // both the empty-input path and the failed-send path restore alpha 1.0 and enable
                // the button.
                submitButton.setEnabled(false);
                submitButton.setAlpha((float) 0.5);

                String subject = subjectSpinner.getSelectedItem().toString();

                // Trimming makes whitespace-only input count as empty, e.g. "   " becomes "" with
                // length 0 and triggers the alert.
                String message = messageEditText.getText().toString().trim();

                if (message == null || message.length() <= 0) {
                    // let the user fill in the form and submit again
                    submitButton.setEnabled(true);
                    submitButton.setAlpha((float) 1.0);
                    AlertDialog alertDialog = new AlertDialog.Builder(getBaseActivity()).create();
                    alertDialog.setMessage(getString(R.string.form_cannot_be_empty));
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, (getString(R.string.dismiss)),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                } else {
                    // The outcome comes back through onMessageSendComplete, not as a return value
                    // here.
                    MessageSendAsynTask asynTask = new MessageSendAsynTask(getBaseActivity(), subject, message);
                    asynTask.execute();
                }
            }
        });

        // Registration comes last, after the view fields are assigned, so the subscribers can use
        // them.
        BusProvider.Companion.register(this);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.Companion.unregister(this);
    }

    @Subscribe
    public void onSubjectsTaskComplete(MessageSubjectsEvent event) {
        Response<List<String>> response = event.getResult();
        if (response.isSuccess()) {
            subjects = response.getResult();

            // A null or empty list leaves the composer hidden and shows no error; only a failed
            // response reaches handleError.
            if (subjects != null && subjects.size() > 0) {
                //show the composer view.
                composerLayout.setVisibility(View.VISIBLE);
                // Spinner adapter
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getBaseActivity(), android.R.layout.simple_spinner_item, subjects);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                subjectSpinner.setAdapter(spinnerArrayAdapter);
                subjectSpinner.setSelection(0);
            }
        } else {
            handleError(response.getThrowable());
        }
    }


    @Subscribe
    public void onMessageSendComplete(MessageEvent event) {
        Response<String> messageResponse = event.getResult();
        if (messageResponse.isSuccess()) {
            Toast.makeText(getBaseActivity(), getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
            // The caller receives RESULT_OK with "messageSent" set to true.
            Intent data = new Intent();
            data.putExtra("messageSent",true);
            getBaseActivity().setResult(RESULT_OK, data);
            getBaseActivity().finish();
            // This still runs after finish(), since finish only schedules teardown and the bus
            // unregistration waits for onDestroy.
            MessagesAsynTaskEvent messagesAsynTaskEvent = new MessagesAsynTaskEvent(true);
            BusProvider.Companion.post(messagesAsynTaskEvent);
        } else {
            // let the user send the message again
            submitButton.setEnabled(true);
            submitButton.setAlpha((float) 1.0);
            handleError(messageResponse.getThrowable());
        }


    }

    /**
     * Maps a failure to user feedback. A null throwable, or one that is not a RestException, gives
     * the generic application error. For a RestException, codes 1000, 1025 and 1026 show nothing,
     * and 302 opens HomeActivity and returns. Any code below 200 gives the generic server error,
     * and 500 shows the exception's own message. Every other code, e.g. 404, falls to the
     * application error.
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
                    // CLEAR_TOP with SINGLE_TOP reuses a HomeActivity already in the task,
                    // clearing activities above it, and hands it the "session expired" action as
                    // its extra.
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
     * Builds a dialog that cannot be dismissed with back or outside touch, so the positive button
     * is the only way to close it.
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

        // setPadding takes raw pixels, while setTextSize(float) uses scaled sp units.
        myView.setPadding(20, 20, 20, 20);
        myView.setTextSize(20);
        myView.setTextColor(getResources().getColor(R.color.alert_title_color));

        alert.setCustomTitle(myView);
        // The alert is skipped while the activity is finishing, e.g. when an error arrives just
        // after a successful send has called finish().
        if(!getBaseActivity().isFinishing()) {
            alert.show();
            alert.getWindow().getAttributes();
        }
    }

    @Nullable
    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
