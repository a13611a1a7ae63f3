/*
 * Loads pages of content into one ActivitiesAdapter per topic page and requests more as the user
 * scrolls. onInstantiateItem attaches a scroll listener and fetches the first page. Every later
 * fetch goes through loadContents, which uses the topic at the given position to pick one of four
 * requests: featured, latest, plain topic or category. Each request marks its adapter as loading
 * until its success or error callback runs, and passes the adapter's current itemCount together
 * with NUMBER_CONTENTS. Results reach the view through onListContentLoaded, while progress state
 * and moderator messages are posted on the bus.
 */
package com.cyvotor.android.home.presenter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ActivityType
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.HomeDataBean
import com.cyvotor.android.events.LoadingContentEvent
import com.cyvotor.android.events.ModeratorMessageEvent
import com.cyvotor.android.helper.ActivitiesHelper
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.home.adapter.ActivitiesAdapter
import com.cyvotor.android.home.adapter.CategoriesAdapter
import com.cyvotor.android.home.view.CategoriesAdapterView
import com.cyvotor.android.library.R

/**
 * One instance serves every page, so the loading and noMoreActivities sets are keyed by adapter,
 * while the three scroll counters are single fields shared by all listeners.
 */
class CategoriesAdapterPresenter
constructor(view: CategoriesAdapterView) {
    val TAG = "CategoriesAdapterPresenter"
    var mView: CategoriesAdapterView = view
    // Sent as the count argument of every request, after the adapter's current itemCount.
    val NUMBER_CONTENTS = 10
    // Adapters with a request in flight. loadContents adds them, and every success and error
    // callback removes them, so scrolling can retry after a failed request.
    val loading = HashSet<ActivitiesAdapter>()
    // Adapters whose last category page came back empty. Nothing removes them, so such a page
    // stops loading on scroll.
    val noMoreActivities = HashSet<ActivitiesAdapter>()
    // Written by whichever page's listener fired last, just before its bottom check.
    var pastVisibleItems: Int = 0
    var visibleItemCount: Int = 0
    var totalItemCount: Int = 0

    fun onInstantiateItem(topicId: String, adapter: ActivitiesAdapter, viewHolder: CategoriesAdapter.ViewHolder, position: Int) {
        viewHolder.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                // Only downward scrolls are checked. The test adds the first visible position to
                // the number of attached children. With 5 children, first visible 15 and 20 items,
                // 15 + 5 >= 20 requests the next page.
                if (dy > 0) {
                    visibleItemCount = viewHolder.recyclerView.layoutManager.childCount
                    totalItemCount = viewHolder.recyclerView.layoutManager.itemCount
                    // The cast requires each page's RecyclerView to use a LinearLayoutManager; any
                    // other manager makes it throw.
                    pastVisibleItems = (viewHolder.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    if (!loading.contains(adapter) && !noMoreActivities.contains(adapter) && (visibleItemCount + pastVisibleItems) >= totalItemCount)
                        loadContents(topicId, adapter, viewHolder, position)
                }
            }
        })

        // The first page is requested right away, without waiting for a scroll.
        loadContents(topicId, adapter, viewHolder, position)
    }

    private fun isFeaturedTopic(topic: String) = topic.equals(mView.getActivity().getString(R.string.featured_content_topic), ignoreCase = true)
    private fun isLatestTopic(topic: String) = topic.equals(mView.getActivity().getString(R.string.latest_content_topic), ignoreCase = true)

    private fun loadContents(id: String, adapter: ActivitiesAdapter, viewHolder: CategoriesAdapter.ViewHolder, position: Int) {

        // The topic is looked up by position, while the request id comes from the caller; topic.id
        // must be non-null for the !! checks below.
        val topic = mView.getAllTopics().get(position)
        loading.add(adapter)
        setShowProgressBar(true)

        // Featured and latest are recognised by comparing the topic id, ignoring case, with string
        // resources. Every other topic is routed by its isCategory flag.
        if (isFeaturedTopic(topic.id!!)) {
            loadFeaturedContent(adapter, viewHolder)
        } else if (isLatestTopic(topic.id!!)) {
            loadLatestContent(adapter, viewHolder)
        } else if (!topic.isCategory) {
            loadContentsByTopic(id, adapter, viewHolder)
        } else if (topic.isCategory) {
            loadContentsByCategory(id, adapter, viewHolder)
        }

    }

    private fun loadContentsByCategory(categoryId: String, adapter: ActivitiesAdapter, viewHolder: CategoriesAdapter.ViewHolder) {
        // Start time for the elapsed-milliseconds log in the callback.
        var timeBefore = System.currentTimeMillis()
        Logger.i(TAG, String.format("loadContentsByCategory: %s", categoryId))
        // Requests the category's contents in ascending order. The callback converts the raw
        // contents into content modules before handing them to the view.
        FuelCycleApi.run { FuelCycleApi.getEndpoints().getContentCategory(categoryId, adapter.itemCount, NUMBER_CONTENTS, "asc") }
                .subscribe({ it ->
                    Logger.i(TAG, String.format("Time After Execution - LoadContentByCategory: %s", (System.currentTimeMillis() - timeBefore)))
                    Logger.i(TAG, String.format("LoadedCategory: %s", it.data?.contents?.size))
                    setShowProgressBar(false)
                    mView.onListContentLoaded(ActivitiesHelper.convertContentsToContentModules(it.data?.contents!!)!!, adapter)
                    loading.remove(adapter)
                    // An empty page marks the adapter finished, so the scroll listener stops
                    // requesting this category.
                    if ((it.data?.contents?.isEmpty())!!) noMoreActivities.add(adapter)
                }, { t ->
                    setShowProgressBar(false)
                    loading.remove(adapter)
                    // The loading flag is cleared before the error is passed to
                    // LoadContentsByCategoryErrorHandler.
                    LoadContentsByCategoryErrorHandler(t)
                })

    }

    private fun loadFeaturedContent(adapter: ActivitiesAdapter, viewHolder: CategoriesAdapter.ViewHolder) {
        // Featured content uses priority sorting and merges the featured list with the regular
        // modules.
        loadHomeContent(adapter, viewHolder, "priority", true)
    }

    private fun loadLatestContent(adapter: ActivitiesAdapter, viewHolder: CategoriesAdapter.ViewHolder) {
        // Latest content uses activity sorting and shows only the home content modules.
        loadHomeContent(adapter, viewHolder, "activity", false)
    }

    private fun loadHomeContent(adapter: ActivitiesAdapter, viewHolder: CategoriesAdapter.ViewHolder, sorting: String, isFeatured: Boolean) {
        var timeBefore = System.currentTimeMillis()
        FuelCycleApi.run { FuelCycleApi.getEndpoints().getHomeContent(adapter.itemCount, NUMBER_CONTENTS, sorting) }
                .subscribe({ it: ApiResponse<HomeDataBean> ->
                    Logger.i(TAG, String.format("Time After Execution - LoadHomeContent: %s", System.currentTimeMillis() - timeBefore))
                    Logger.i(TAG, String.format("LoadedCategory: %s", it.data?.contentModules?.size))

                    // Featured pages start from the featured contents converted to modules, while
                    // latest pages use contentModules as they are.
                    var contentList = if (isFeatured) {
                        ActivitiesHelper.convertContentsToContentModules(it.data?.featuredContents)
                    } else {
                        it.data?.contentModules!!
                    }

                    MyPreferences.saveIsPrivateComments(it.data?.isPrivateCommentsAllowed!!)

                    // Each home module is appended unless an equal one is already in the list.
                    // USER modules match by id, MOD modules match by the id of their first
                    // content, and modules of other types never match. With featured MOD modules
                    // whose first contents have ids 7 and 9, a home MOD module whose first content
                    // is 9 is skipped and one whose first content is 12 is appended.
                    if (isFeatured && !contentList.isNullOrEmpty()) {
                        // Append the home content modules that are not already among the featured ones
                        if (isFeatured && it.data?.contentModules != null && !it.data!!.contentModules!!.isEmpty()) {
                            for (contentModule in it.data!!.contentModules!!) {
                                var isContentAlreadyAdded = false
                                // A fresh copy is taken for each home module, so modules appended
                                // earlier in the outer loop are compared as well.
                                for (contentModuleFeatured in ArrayList(contentList)) {
                                    if (contentModule.type == ActivityType.USER && contentModuleFeatured.type == ActivityType.USER) {
                                        if (contentModule.id == contentModuleFeatured.id) {
                                            isContentAlreadyAdded = true
                                            break
                                        }
                                    } else if (contentModule.type == ActivityType.MOD && contentModuleFeatured.type == ActivityType.MOD) {
                                        if (contentModule.contents != null && contentModuleFeatured.contents != null && contentModule.contents!![0].id == contentModuleFeatured.contents!![0].id) {
                                            isContentAlreadyAdded = true
                                            break
                                        }
                                    }
                                }
                                if (!isContentAlreadyAdded)
                                    contentList.add(contentModule)
                            }
                        }
                    }

                    // Only a null featured list falls back to the home modules; an empty featured
                    // list stays empty.
                    if (isFeatured && contentList == null) {
                        contentList = it.data?.contentModules
                    }

                    setShowProgressBar(false)
                    Logger.i(TAG, "isFeatured: $isFeatured Loading content: ${contentList?.size}")
                    mView.onListContentLoaded(contentList!!, adapter)
                    loading.remove(adapter)

                    // A moderator message in the response is posted on the bus and logged as
                    // shown.
                    if (it.data?.moderatorMessage != null) {
                        BusProvider.post(ModeratorMessageEvent(it.data!!.moderatorMessage!!))
                        FCApp.analyticsManager?.logEvent(EventDetails(EventName.SHOWED_MODERATOR_MESSAGE))
                    }

                    // Logs the total module count from the response, which must be non-null for
                    // the !! check.
                    FCApp.analyticsManager?.logEvent(EventDetails(EventName.LOADED_ACTIVITIES).withProperties(EventProperty.getLoadedActivitiesProperties(it.data?.totalContentModulesCount!!)))

                }, { t: Throwable? ->
                    setShowProgressBar(false)
                    loading.remove(adapter)
                    t?.printStackTrace()
                })
    }

    // Each request posts one event when it starts and one when it finishes, so pages loading at
    // the same time each post their own pair.
    private fun setShowProgressBar(show: Boolean) {
        BusProvider.post(LoadingContentEvent(show))
    }

    private fun loadContentsByTopic(topicId: String, adapter: ActivitiesAdapter, viewHolder: CategoriesAdapter.ViewHolder) {
        var timeBefore = System.currentTimeMillis()
        Logger.i(TAG, String.format("loadContentsByTopic: %s", topicId))
        // Uses the same paging arguments as the category request but receives content modules
        // directly. This path never marks an adapter as finished, so reaching the bottom keeps
        // requesting more.
        FuelCycleApi.run { FuelCycleApi.getEndpoints().getTopic(topicId, adapter.itemCount, NUMBER_CONTENTS, "asc") }
                .subscribe({ it ->
                    Logger.i(TAG, String.format("Time After Execution - LoadContentByTopic: %s", (System.currentTimeMillis() - timeBefore)))
                    Logger.i(TAG, String.format("LoadedCategory: %s", it.data?.contentModules?.size))
                    setShowProgressBar(false)
                    mView.onListContentLoaded(it.data?.contentModules!!, adapter)
                    loading.remove(adapter)
                }, { t ->
                    setShowProgressBar(false)
                    loading.remove(adapter)
                    LoadContentsByTopicErrorHandler(t)
                })
    }
}
