/*
 * Stand-in for com.twilio.video.quickstart.activity.VideoActivity (the Twilio Video quickstart
 * module), used because Twilio's video SDK and that module are not served here; the video call
 * itself is not rebuilt. Written from the app's caller (DescriptionBlocksAdapterPresenter
 * .launchVideoSession / onActivityResult): it takes the extras "token", "room" and "endMessage",
 * shows that it is connected to the room (when it got a token), and a "Hang up" button
 * disconnects: it shows the end message and returns RESULT_OK with the extra finished=true, which
 * makes the app refresh the activity (without a token it returns RESULT_CANCELED). Leaving with
 * Back returns RESULT_CANCELED (no session end). Every result after a connection carries the
 * extra "sid" (the room's sid) that the app records as the member's connection. The UI is built in code.
 * It must be declared in the app manifest.
 */
package com.twilio.video.quickstart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class VideoActivity extends Activity {

    private static final String EXTRA_TOKEN = "token";
    private static final String EXTRA_ROOM = "room";
    private static final String EXTRA_END_MESSAGE = "endMessage";
    private static final String EXTRA_FINISHED = "finished";
    /** The sid of the room this screen connected to, handed back in every result after a connection. */
    private static final String EXTRA_SID = "sid";

    private String endMessage;
    private boolean connected;
    private String roomSid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = getIntent().getStringExtra(EXTRA_TOKEN);
        String room = getIntent().getStringExtra(EXTRA_ROOM);
        endMessage = getIntent().getStringExtra(EXTRA_END_MESSAGE);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView status = new TextView(this);
        status.setGravity(Gravity.CENTER);
        status.setTextSize(18);
        connected = !TextUtils.isEmpty(token);
        if (!connected) {
            status.setText("Cannot join the video session: no access token.");
        } else {
            // No Twilio room is joined here: the sid is made up on the spot, shaped like a Twilio
            // room sid ("RM" and 32 hex digits), and any non-empty token counts as connected.
            roomSid = "RM" + java.util.UUID.randomUUID().toString().replace("-", "");
            status.setText("Connected to video session \"" + room + "\"");
        }
        layout.addView(status, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button hangUp = new Button(this);
        hangUp.setText("Hang up");
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnect();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        layout.addView(hangUp, buttonParams);

        setContentView(layout);
    }

    private void disconnect() {
        if (!connected) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (!TextUtils.isEmpty(endMessage)) {
            Toast.makeText(getApplicationContext(), endMessage, Toast.LENGTH_LONG).show();
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_FINISHED, true);
        result.putExtra(EXTRA_SID, roomSid);
        setResult(RESULT_OK, result);
        finish();
    }

    /** Leaving with Back while connected also leaves the room: RESULT_CANCELED with the room's sid. */
    @Override
    public void onBackPressed() {
        if (connected) {
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_SID, roomSid));
            finish();
            return;
        }
        super.onBackPressed();
    }
}
