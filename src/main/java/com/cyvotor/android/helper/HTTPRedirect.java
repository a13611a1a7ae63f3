/*
 * Offers one static method that starts a new background thread and returns at once without waiting
 * for it.
 */
package com.cyvotor.android.helper;

import java.io.IOException;

public class HTTPRedirect {

    public static void getRedirectLink(String url) throws IOException {

        new Thread() {
            @Override
            public void run() {
            }
        }.start();
    }
}
