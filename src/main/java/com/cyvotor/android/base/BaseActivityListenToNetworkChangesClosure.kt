/*
 * On click, checks internet reachability in an AsyncTask, showing the activity's progress bar
 * until the result is passed to onConnected.
 */
package com.cyvotor.android.base

import android.os.AsyncTask
import android.view.View
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork

internal class BaseActivityListenToNetworkChangesClosure(private val activity: BaseActivity) : View.OnClickListener {

    override fun onClick(it: View) {
        object : AsyncTask<Void, Void, Boolean>() {
            override fun onPreExecute() {
                super.onPreExecute()
                activity.connectionProgressBar?.visibility = View.VISIBLE
            }

            override fun doInBackground(vararg params: Void): Boolean {
                // blockingGet waits for the connectivity Single, which is acceptable only because
                // doInBackground runs on a worker thread rather than the UI thread.
                return ReactiveNetwork.checkInternetConnectivity().blockingGet()
            }

            override fun onPostExecute(isConnected: Boolean) {
                super.onPostExecute(isConnected)
                activity.onConnected(isConnected)
                // The bar is hidden only after onConnected has returned.
                activity.connectionProgressBar?.visibility = View.INVISIBLE
            }
        }.execute()
    }
}
