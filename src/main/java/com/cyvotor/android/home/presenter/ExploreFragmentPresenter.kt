/*
 * Fills the explore screen's topic list, which the view holds and the presenter reads and adds to.
 * onCreate sets up the home activity's action bar and clears the view's topics. It then adds two
 * built-in topics, featured and latest, if the list does not already hold them, and loads server
 * data. That load fetches topics and content categories in order, merges them into one list and
 * passes it to the view. The loading indicator is on from the start of the fetch until the view
 * gets the list. The header logo is also set at the start of the load.
 */
package com.cyvotor.android.home.presenter

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.CatogoriesListBean
import com.cyvotor.android.api.model.ContentCategory
import com.cyvotor.android.api.model.Topic
import com.cyvotor.android.api.model.TopicsListBean
import com.cyvotor.android.helper.CustomPicasso
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.home.HomeActivity
import com.cyvotor.android.home.view.ContentFragmentView
import com.cyvotor.android.library.R
import com.squareup.picasso.MemoryPolicy
import rx.Observable

class ExploreFragmentPresenter(view: ContentFragmentView) {

    val TAG = "ContentPresenter"

    var mView : ContentFragmentView = view

    fun onCreate(){
        Logger.i(TAG, "onCreate()")
        // The action bar is changed only when the host is a HomeActivity: it is hidden, given the
        // profile title and has no back button.
        if(mView.activity is HomeActivity){
            (mView.activity as HomeActivity).mPresenter.setShowActionBar(false)
            (mView.activity as HomeActivity).mPresenter.setActionBarTitle(mView.activity!!.getString(R.string.profile_title))
            (mView.activity as HomeActivity).mPresenter.setShowActionBarBackButton(false)
        }
        if(!mView.topics.isEmpty()) {
            mView.clearTopics()
        }
        if(!isFeaturedTopicAdded()){
            addFeaturedContentTopic()
        }
        if(!isLatestContentTopicAdded()){
            addLatestTopic()
        }
        loadTopicsCategories()
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.EXPLORE_VIEW))
    }

    private fun addFeaturedContentTopic() {
        // The built-in topic uses the same localized string for both its id and its name.
        val featuredContent = Topic()
        featuredContent.name = mView.activity.getString(R.string.featured_content_topic)
        featuredContent.id = featuredContent.name
        mView.addTopic(featuredContent)
    }

    private fun addLatestTopic() {
        val latestContentTopic = Topic()
        latestContentTopic.name = mView.activity.getString(R.string.latest_content_topic)
        latestContentTopic.id = latestContentTopic.name
        mView.addTopic(latestContentTopic)
    }

    private fun isFeaturedTopicAdded(): Boolean {
        // The match ignores case and uses the current localized string, so it finds an existing
        // topic whose name differs only in case.
        return mView.topics.any { topic -> topic.name.equals(mView.activity.getString(R.string.featured_content_topic), true) }
    }

    private fun isLatestContentTopicAdded(): Boolean {
        return mView.topics.any { topic -> topic.name.equals(mView.activity.getString(R.string.latest_content_topic), true) }
    }

    private fun loadTopicsCategories() {
        mView.setShowLoading(true)
        setHomeLogo()
        // Topics are requested with arguments 0 and 100, and categories with 100.
        val obs1 = FuelCycleApi.run { FuelCycleApi.endpoints.getTopics(0, 100) }
        val obs2 = FuelCycleApi.run { FuelCycleApi.endpoints.getContentCategories(100) }
        // Both emissions add to this one list, which the success lambda and the error lambda both
        // capture.
        val allTopics: ArrayList<Topic> = ArrayList()
        // concat subscribes to the categories request only after the topics request completes, so
        // the topics response always arrives first.
        val observable = Observable.concat(obs1, obs2)
        // If either request fails, the view still gets whatever is already collected and the
        // spinner stops. For example, if only the categories call fails, the view gets just the
        // server topics. The error then reaches the subscriber's error handler, which only prints
        // the stack trace.
        observable.doOnError {
            mView.onTopicsLoaded(allTopics)
            mView.setShowLoading(false)
        }.subscribe(
                {
                    if (it.data is TopicsListBean && (it.data as TopicsListBean?)?.topics != null) {
                        allTopics.addAll(it.data.topics!!)
                    }
                    if (it.data is CatogoriesListBean && (it.data as CatogoriesListBean?)?.contentCategories != null) {
                        allTopics.addAll(convertCategoriesToTopics(it.data.contentCategories!!))
                    }
                    // The categories response is the last emission, so the view is updated once,
                    // with topics and categories together.
                    if (it.data is CatogoriesListBean) {
                        mView.onTopicsLoaded(allTopics)
                        mView.setShowLoading(false)
                    }
                },
                {
                    //error
                    it.printStackTrace()
                }
        )
    }

    /**
     * Each category becomes a Topic with isCategory set, keeping the category's id and name. A
     * null element gives a Topic with a null id and name.
     */
    private fun convertCategoriesToTopics(categories: ArrayList<ContentCategory>): List<Topic> {
        val topics = ArrayList<Topic>()
        categories.forEach {
            val topic = Topic()
            topic.id = it?.id
            topic.name = it?.name
            topic.isCategory = true
            topics.add(topic)
        }
        return topics
    }

    private fun setHomeLogo() {
        // In multi-tenant mode the logo is loaded from the saved URL without the memory cache, 600
        // wide and as tall as the view currently is. If there is no URL the image is not changed.
        if (MyPreferences.isMultiTenant) {
            val logoUrl = MyPreferences.dynamicLogoUrl
            if (logoUrl != null) {
                CustomPicasso.with(FCApp.getApplication()).load(logoUrl).memoryPolicy(MemoryPolicy.NO_CACHE)
                        .resize(600, mView.homeLogo.height)
                        .into(mView.homeLogo)
            }
        } else {
            mView.homeLogo.setImageResource(R.drawable.passenger_logo)
        }
    }
}
