/*
 * Defines what a member forum detail screen must offer. Member posts and featured content are
 * pushed in as separate Content lists. Title, description, instructions, the post button and
 * geo-unlock state are each set independently.
 */
package com.cyvotor.android.activity.view

import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.text.Spanned

import com.cyvotor.android.api.model.Content
import com.cyvotor.android.base.view.BaseView
import com.cyvotor.android.home.adapter.MemberForumActivitiesAdapter

import java.util.ArrayList

interface MemberForumDetailView : BaseView {

    /**
     * The list, its scroll container and its adapter are exposed directly, so callers can use the
     * widgets themselves as well as the setters.
     */
    val recyclerListView: RecyclerView

    val scrollView: NestedScrollView

    val adapter: MemberForumActivitiesAdapter

    /**
     * Paired with clearUserPosts, which empties the same section.
     */
    fun setUserActivities(userActivities: ArrayList<Content>)

    fun clearUserPosts()

    fun setTitle(title: String)

    fun setSubTitle(subTitle: String)

    fun setDescription(description: Spanned?)

    fun setShowMainLayout(show: Boolean)

    fun setShowLoading(show: Boolean)

    fun setShowNoMemberPostsView(show: Boolean)

    fun setShowUserPosts(show: Boolean)

    fun setShowPostButton(show: Boolean)

    fun setShowFeaturedContent(show: Boolean)

    fun setShowFeaturedTitle(show: Boolean)

    /**
     * Nullable like setDescription, so a missing value must be handled.
     */
    fun setInstructions(instructions: Spanned?)

    fun setPostButtonColor(color: Int)

    fun setEnablePostButton(show: Boolean)

    fun setShowUnlockGeoContentButton(show: Boolean)

    fun setGeoUnlockButtonBackgroundColor(color: Int)

    fun setShowGeoUnLockedMessageLayout(show: Boolean)

    fun setShowCannotGeoLockContent(show: Boolean)

    fun setGeoUnlockedText(text: String)

    /**
     * Kept separate from setUserActivities so featured and ordinary posts fill different sections.
     */
    fun setUserFeaturedActivities(userFeatured: ArrayList<Content>)
}
