/*
 * Shows the community's footer pages as a list. AdditionalSettingsPresenter supplies them through
 * setContent, which passes them on to AdditionalSettingsAdapter for display.
 */
package com.cyvotor.android.profile

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import butterknife.BindView

import com.cyvotor.android.api.model.FooterPageBean
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.adapter.AdditionalSettingsAdapter
import com.cyvotor.android.profile.presenter.AdditionalSettingsPresenter
import com.cyvotor.android.profile.view.AdditionalSettingsView

import java.util.ArrayList

/**
 * Additional info screen (opened from the settings): the list of the community's footer pages.
 */
class AdditionalSettingsActivity : BaseActivity(), AdditionalSettingsView {

    val TAG = "AdditionalSettingsActivity"

    /**
     * Must be bound by the time setContentView returns, since onCreate uses it right after;
     * reading a lateinit before then throws.
     */
    @BindView(R.id.list)
    lateinit var recyclerView: RecyclerView

    private var mAdapter: AdditionalSettingsAdapter? = null
    val mPresenter: AdditionalSettingsPresenter = AdditionalSettingsPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate()")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.additional_settings_activity)
        // The adapter and layout manager are attached before the presenter starts, so content
        // delivered during start-up has somewhere to go.
        mAdapter = AdditionalSettingsAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        mPresenter.onCreate(savedInstanceState)
    }

    override fun getPresenter(): BasePresenter? = mPresenter

    override fun setContent(content: ArrayList<FooterPageBean>) {
        // Does nothing if called before onCreate has created the adapter.
        mAdapter?.setContent(content)
    }
}
