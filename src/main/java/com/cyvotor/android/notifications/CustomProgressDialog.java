/*
 * Shows a modal, untitled loading dialog whose message comes from the constructor argument, and
 * which cannot be cancelled by the user. The dialog absorbs Search and Menu presses while it is
 * visible. A dismiss that throws IllegalArgumentException is logged instead of propagating. Setup
 * happens entirely in the constructor, so the layout is in place before the dialog is shown.
 */
package com.cyvotor.android.notifications;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.cyvotor.android.helper.Logger;
import com.cyvotor.android.library.R;

public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, String loadingString) {
        super(context);

        // The first press (repeat count 0) of Search or Menu returns true, which consumes it,
        // while every other key returns false and gets default handling.
        this.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    if (event.getRepeatCount() == 0)
                        return true;
                }
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
                    if (event.getRepeatCount() == 0) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Android requires window features to be requested before content is added, so this call
        // must stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.custom_progress_dialog);
        // The lookup only works after setContentView, and the layout must contain loadingMsg or
        // the setText below throws NullPointerException.
        TextView loadingmsg = (TextView) this.findViewById(R.id.loadingMsg);
        loadingmsg.setText(loadingString);
        this.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void dismiss() {
        try {
            // A dismiss after the dialog's window has left the window manager raises
            // IllegalArgumentException, which is caught and logged here.
            super.dismiss();
        } catch (IllegalArgumentException e) {
            System.out.println("IllegalArgumentException exception");
            Logger.Companion.i("Temp", "IllegalArgumentException exception");
        }
    }
}
