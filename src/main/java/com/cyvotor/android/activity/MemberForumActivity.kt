/*
 * Shows a member forum as a passive view for MemberForumPresenter: a header with title,
 * description and instructions, a featured list, the member posts list and a post button. Two
 * adapters of the same class fill the two lists. The presenter drives the screen through the
 * setters. It also gets the scroll view, the member posts list and its adapter directly through
 * view properties. Menu choices for sorting, activity results and button clicks are all passed to
 * the presenter by id or as they come.
 */
package com.cyvotor.android.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.cyvotor.android.activity.presenter.MemberForumPresenter
import com.cyvotor.android.activity.view.MemberForumDetailView
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.CustomLinkMovementMethod
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.home.adapter.MemberForumActivitiesAdapter
import com.cyvotor.android.library.R
import com.wang.avi.AVLoadingIndicatorView

import java.util.ArrayList

class MemberForumActivity : BaseActivity(), MemberForumDetailView {

    val TAG = "MemberForumActivity"

    /**
     * Both adapters are lateinit and made in onCreate, so the adapter property and the content
     * setters throw if called earlier.
     */
    private lateinit var mAdapter: MemberForumActivitiesAdapter
    private lateinit var mFeaturedAdapter: MemberForumActivitiesAdapter

    /*===========================================================
    *
    *
    *               LIFECYCLE
    *
    *
    * ===========================================================*/

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(BASE_TAG, "onCreate()")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.member_forum_activity)

        // mAdapter fills the member posts list, which is bound to R.id.list, and mFeaturedAdapter
        // fills the featured list.
        mAdapter = MemberForumActivitiesAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter

        mFeaturedAdapter = MemberForumActivitiesAdapter(this)
        featuredList.layoutManager = LinearLayoutManager(this)
        featuredList.adapter = mFeaturedAdapter

        // The description and the instructions both get clickable links.
        descriptionTextView.movementMethod = CustomLinkMovementMethod.getInstance(this)
        instructionsTextView.movementMethod = CustomLinkMovementMethod.getInstance(this)

        // The presenter starts only after both lists have their adapters and layout managers.
        mPresenter.onCreate(getBundle())
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates the sorting menu; returning true lets it be shown.
        menuInflater.inflate(R.menu.member_forum_sorting_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The presenter acts on the item id, but the return value still comes from super, so this
        // method does not report the item as handled on its own.
        mPresenter.onOptionMenuSelected(item.itemId)
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.i(TAG, "onActivityResult")
        mPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun getPresenter(): BasePresenter {
        return mPresenter
    }

    /*===========================================================
     *
     *
     *               VIEW
     *
     *
     * ===========================================================*/

    override val recyclerListView: RecyclerView
        get() = recyclerView

    /**
     * Unlike the setters, these properties hand the presenter the scroll view, the list widget and
     * the adapter themselves.
     */
    override val scrollView: NestedScrollView
        get() = nestedScrollView

    override val adapter: MemberForumActivitiesAdapter
        get() = mAdapter

    override fun setUserActivities(userActivities: ArrayList<Content>) {
        // Only passes the list on to setData; removing old rows is left to clearUserPosts.
        mAdapter.setData(userActivities)
    }

    override fun clearUserPosts() {
        mAdapter.clearContent()
    }

    override fun setTitle(title: String) {
        titleTextView.text = title
    }

    override fun setSubTitle(subTitle: String) {
        subTitleTextView.text = subTitle
    }

    override fun setDescription(description: Spanned?) {
        descriptionTextView.text = description
    }

    override fun setShowMainLayout(show: Boolean) {
        mainLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowLoading(show: Boolean) {
        loadingProgressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowNoMemberPostsView(show: Boolean) {
        noMemberPostsTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowUserPosts(show: Boolean) {
        recyclerView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowPostButton(show: Boolean) {
        postButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowFeaturedContent(show: Boolean) {
        featuredList.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowFeaturedTitle(show: Boolean) {
        featuredTitleTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setInstructions(instructions: Spanned?) {
        instructionsTextView.text = instructions
    }

    override fun setPostButtonColor(color: Int) {
        postButton.setBackgroundColor(color)
    }

    /**
     * Disabling also dims the button to half opacity; enabling restores full opacity.
     */
    override fun setEnablePostButton(show: Boolean) {
        postButton.isEnabled = show
        postButton.alpha = if (show) 1.0f else 0.5f
    }

    override fun setShowUnlockGeoContentButton(show: Boolean) {
        unlockGeoContentButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setGeoUnlockButtonBackgroundColor(color: Int) {
        unlockGeoContentButton.setBackgroundColor(color)
    }

    override fun setShowGeoUnLockedMessageLayout(show: Boolean) {
        geoUnLockedMessageLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowCannotGeoLockContent(show: Boolean) {
        cannotGeoLockContentTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setGeoUnlockedText(text: String) {
        geoUnlockedTextView.text = text
    }

    /**
     * Clears first, so the featured list ends up showing only the given items.
     */
    override fun setUserFeaturedActivities(userFeatured: ArrayList<Content>) {
        mFeaturedAdapter.clearContent()
        mFeaturedAdapter.setData(userFeatured)
    }

    /*===========================================================
    *
    *
    *               PRESENTERS
    *
    *
    * ===========================================================*/

    var mPresenter: MemberForumPresenter = MemberForumPresenter(this)

    /*===========================================================
     *
     *
     *               LISTENERS
     *
     *
     * ===========================================================*/

    @OnClick(R.id.postButton)
    fun onPostClicked(view: View) {
        mPresenter.onAddPostClicked()
    }

    @OnClick(R.id.unlockGeoContentButton)
    fun onUnlockGeoContentClicked(view: View) {
        mPresenter.onUnlockGeoContentClicked()
    }

    /*===========================================================
     *
     *
     *               VIEWS
     *
     *
     * ===========================================================*/

    @BindView(R.id.scrollView)
    lateinit var nestedScrollView: NestedScrollView
    @BindView(R.id.mainLayout)
    lateinit var mainLayout: LinearLayout
    @BindView(R.id.loadingProgressBar)
    lateinit var loadingProgressBar: AVLoadingIndicatorView
    @BindView(R.id.titleTextView)
    lateinit var titleTextView: TextView
    @BindView(R.id.subTitleTextView)
    lateinit var subTitleTextView: TextView
    @BindView(R.id.descriptionTextView)
    lateinit var descriptionTextView: TextView
    @BindView(R.id.instructionsTextView)
    lateinit var instructionsTextView: TextView
    @BindView(R.id.geoUnLockedMessageLayout)
    lateinit var geoUnLockedMessageLayout: LinearLayout
    @BindView(R.id.geoUnlockedTextView)
    lateinit var geoUnlockedTextView: TextView
    @BindView(R.id.cannotGeoLockContentTextView)
    lateinit var cannotGeoLockContentTextView: TextView
    @BindView(R.id.unlockGeoContentButton)
    lateinit var unlockGeoContentButton: Button
    @BindView(R.id.featuredTitleTextView)
    lateinit var featuredTitleTextView: TextView
    @BindView(R.id.featuredList)
    lateinit var featuredList: RecyclerView
    @BindView(R.id.list)
    lateinit var recyclerView: RecyclerView
    @BindView(R.id.noMemberPostsTextView)
    lateinit var noMemberPostsTextView: TextView
    @BindView(R.id.postButton)
    lateinit var postButton: Button
}
