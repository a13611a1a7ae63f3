package com.cyvotor.android.login

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.cyvotor.android.api.model.Community
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.PostLoginCommunitiesEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.login.adapter.CommunitiesAdapter
import com.cyvotor.android.login.presenter.LoginPresenter
import com.cyvotor.android.login.presenter.MultiTenantMultipleCommunitiesPresenter
import com.cyvotor.android.login.view.LoginView
import com.cyvotor.android.login.view.MultiTenantMultipleCommunitiesView
import com.squareup.otto.Subscribe

import java.util.ArrayList

/**
 * Multi-tenant screen listing the communities of the user's email.
 * A tapped community (posted on the bus by CommunitiesAdapter) is handed
 * to the LoginPresenter, which stores it and goes on to the password
 * screen or sends the magic link, depending on the loginType extra.
 */
class MultiTenantMultipleCommunitiesActivity : BaseActivity(), MultiTenantMultipleCommunitiesView, LoginView {

    /**
     * Logger TAG constant.
     */
    val TAG = "MultiTenantMultipleCommunitiesActivity"

    // List of communities
    var list: RecyclerView? = null

    // Progress shown while a request runs
    var progressLayout: View? = null

    // Adapter of the list
    var adapter: CommunitiesAdapter? = null

    // Presenter for MVP
    val mPresenter: MultiTenantMultipleCommunitiesPresenter = MultiTenantMultipleCommunitiesPresenter(this)

    // Presenter that logs in to the chosen community
    val mLoginPresenter: LoginPresenter = LoginPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.multi_tenant_multiple_communities_activity)

        progressLayout = findViewById(R.id.progressLayout)
        list = findViewById(R.id.list)
        adapter = CommunitiesAdapter(this)
        list?.layoutManager = LinearLayoutManager(this)
        list?.adapter = adapter

        mPresenter.onCreate(savedInstanceState)
        mLoginPresenter.onCreate(savedInstanceState)

        // Receive the community chosen in the list
        BusProvider.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        BusProvider.unregister(this)
    }

    @Subscribe
    fun onPostLoginCommunitiesEvent(event: PostLoginCommunitiesEvent) {
        mLoginPresenter.postLoginCommunities(event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun getPresenter(): BasePresenter? = mPresenter

    override fun setCommunities(communities: ArrayList<Community>) {
        adapter?.setData(communities)
    }

    override fun setShowProgressBar(show: Boolean) {
        progressLayout?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun getLoginEditText(): EditText? {
        return null
    }

    override fun getPasswordText(): EditText? {
        return null
    }

    override fun getPasswordIcon(): ImageView? {
        return null
    }

    override fun setPasswordHintText(text: String) {
    }

    override fun setShowButtonLoading(show: Boolean) {
    }

    override fun setShowNotMember(show: Boolean) {
    }

    override fun setEnableButton(enable: Boolean) {
    }

    override fun setUIColor(color: Int) {
    }

    override fun animateLogin() {
    }
}
