/*
 * Shows the user's activity history and a grid of statistics as a passive view of
 * MyActivityPresenter. The presenter fills the list through setContent and each statistic's value
 * and title through its own setter. On a toggle tap it adjusts the stats block through getStatView
 * and setBannerArrowImageRotation. The lateinit views must be bound before the presenter calls any
 * setter, or the access throws.
 */
package com.cyvotor.android.profile

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyvotor.android.api.model.NotificationBean
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.adapter.MyActivitiesAdapter
import com.cyvotor.android.profile.presenter.MyActivityPresenter
import com.cyvotor.android.profile.view.MyActivityView
import com.daasuu.cat.CountAnimationTextView
import com.wang.avi.AVLoadingIndicatorView

/**
 * "My activity" screen: the user's activity history and stats.
 * The views are bound by the committed MyActivityActivity_ViewBinding.
 */
class MyActivityActivity : BaseActivity(), MyActivityView {

    val TAG = "MyActivityActivity"

    lateinit var statsLayout: RelativeLayout
    lateinit var toggleButton: ImageView
    /**
     * Statistics sit in four rows, each with a left and a right slot. Every slot has a value view
     * and a title view, sixteen views in all.
     */
    lateinit var stat1LeftTextView: CountAnimationTextView
    lateinit var stat1LeftTitleTextView: CountAnimationTextView
    lateinit var stat1RightTextView: CountAnimationTextView
    lateinit var stat1RightTitleTextView: CountAnimationTextView
    lateinit var stat2LeftTextView: CountAnimationTextView
    lateinit var stat2LeftTitleTextView: CountAnimationTextView
    lateinit var stat2RightTextView: CountAnimationTextView
    lateinit var stat2RightTitleTextView: CountAnimationTextView
    lateinit var stat3LeftTextView: CountAnimationTextView
    lateinit var stat3LeftTitleTextView: CountAnimationTextView
    lateinit var stat3RightTextView: CountAnimationTextView
    lateinit var stat3RightTitleTextView: CountAnimationTextView
    lateinit var stat4LeftTextView: CountAnimationTextView
    lateinit var stat4LeftTitleTextView: CountAnimationTextView
    lateinit var stat4RightTextView: CountAnimationTextView
    lateinit var stat4RightTitleTextView: CountAnimationTextView
    lateinit var recyclerView: RecyclerView
    lateinit var noActivitiesTextView: TextView
    lateinit var progressBar: AVLoadingIndicatorView

    private var mAdapter: MyActivitiesAdapter? = null
    /**
     * Created with the activity, before any view exists, so it must not touch views until onCreate
     * calls it.
     */
    val mPresenter: MyActivityPresenter = MyActivityPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate()")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_activity_activity)
        // The adapter is created and attached before mPresenter.onCreate, so content delivered
        // during start-up is shown.
        mAdapter = MyActivitiesAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        mPresenter.onCreate(savedInstanceState)
    }

    override fun getPresenter(): BasePresenter? = mPresenter

    fun onToggleButtonClicked(view: View) {
        // The presenter decides the new state; the activity only reports the tap.
        mPresenter.toggleStatView()
    }

    override fun setShowNoActivities(showNoActivities: Boolean) {
        // Only this label changes; recyclerView keeps its own visibility.
        noActivitiesTextView.visibility = if (showNoActivities) View.VISIBLE else View.GONE
    }

    override fun setShowToggleButton(show: Boolean) {
        // Hiding uses GONE, so the button takes no space.
        toggleButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowProgressBar(showProgress: Boolean) {
        progressBar.visibility = if (showProgress) View.VISIBLE else View.GONE
    }

    override fun setContent(content: ArrayList<NotificationBean>) {
        // Does nothing before onCreate has created the adapter.
        mAdapter?.setContent(content)
    }

    override fun setStat1LeftTextView(stat1LeftText: String) {
        // Each stat setter assigns the text exactly as given; no number formatting happens in this
        // class.
        stat1LeftTextView.text = stat1LeftText
    }

    override fun setStat1LeftTitleTextView(stat1LeftTitle: String) {
        stat1LeftTitleTextView.text = stat1LeftTitle
    }

    override fun setStat1RightTextView(stat1RightText: String) {
        stat1RightTextView.text = stat1RightText
    }

    override fun setStat1RightTitleTextView(stat1RightTitle: String) {
        stat1RightTitleTextView.text = stat1RightTitle
    }

    override fun setStat2LeftTextView(stat2LeftText: String) {
        stat2LeftTextView.text = stat2LeftText
    }

    override fun setStat2LeftTitleTextView(stat2LeftTitle: String) {
        stat2LeftTitleTextView.text = stat2LeftTitle
    }

    override fun setStat2RightTextView(stat2RightText: String) {
        stat2RightTextView.text = stat2RightText
    }

    override fun setStat2RightTitleTextView(stat2RightTitle: String) {
        stat2RightTitleTextView.text = stat2RightTitle
    }

    override fun setStat3LeftTextView(stat3LeftText: String) {
        stat3LeftTextView.text = stat3LeftText
    }

    override fun setStat3LeftTitleTextView(stat3LeftTitle: String) {
        stat3LeftTitleTextView.text = stat3LeftTitle
    }

    override fun setStat3RightTextView(stat3RightText: String) {
        stat3RightTextView.text = stat3RightText
    }

    override fun setStat3RightTitleTextView(stat3RightTitle: String) {
        stat3RightTitleTextView.text = stat3RightTitle
    }

    override fun setStat4LeftTextView(stat4LeftText: String) {
        stat4LeftTextView.text = stat4LeftText
    }

    override fun setStat4LeftTitleTextView(stat4LeftTitle: String) {
        stat4LeftTitleTextView.text = stat4LeftTitle
    }

    override fun setStat4RightTextView(stat4RightText: String) {
        stat4RightTextView.text = stat4RightText
    }

    override fun setStat4RightTitleTextView(stat4RightTitle: String) {
        stat4RightTitleTextView.text = stat4RightTitle
    }

    override fun getStatView(): RelativeLayout {
        // Hands the whole stats layout to the presenter, so it can change the block directly,
        // beyond what the setters cover.
        return statsLayout
    }

    override fun setBannerArrowImageRotation(degrees: Float) {
        // Rotation is in degrees about the view's pivot, by default its center. For example, 180
        // turns the arrow upside down and 0 restores it.
        toggleButton.rotation = degrees
    }
}
