/*
 * Defines what an activity detail screen must offer so other code can fill it in. Loaded
 * description blocks, attachments, surveys and rating values are pushed in through callbacks. Each
 * section is shown, hidden or enabled through its own Boolean setter. The rating widget and the
 * current attachment list are exposed for reading.
 */
package com.cyvotor.android.activity.view

import android.text.Spanned

import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.api.model.DescriptionBlock
import com.cyvotor.android.api.model.Survey
import com.cyvotor.android.base.view.BaseView
import com.cyvotor.android.view.RatingView

import java.util.ArrayList

interface ActivityDetailView : BaseView {

    val ratingBar: RatingView

    /**
     * A mutable ArrayList, so callers holding it can change its contents.
     */
    val attachments: ArrayList<Attachment>

    fun onDescriptionBlocksLoaded(descriptionBlocks: ArrayList<DescriptionBlock>)

    /**
     * The two flags are passed together with the list, so the implementation receives all three in
     * a single call.
     */
    fun onAttachmentsLoaded(isAttachingContentEnabled: Boolean, isModContent: Boolean, attachments: ArrayList<Attachment>)

    fun setRatingValue(rating: Int)

    fun onRatingComplete(rating: Int)

    fun onActivityLiked(isLiked: Boolean)

    fun scrollToTop()

    fun setTitle(title: String)

    fun setSubTitle(subTitle: String)

    fun onActivitySurveysLoaded(surveys: ArrayList<Survey>)

    fun setThumbnailImage(imageUri: String)

    fun setShowContent(show: Boolean)

    fun setShowLoading(show: Boolean)

    fun setShowLikeButton(show: Boolean)

    fun setFlagButtonResource(resource: Int)

    fun setEnableFlagButton(enable: Boolean)

    fun setShowFlagButton(show: Boolean)

    fun setShowPhotosTitle(show: Boolean)

    fun setShowDescriptionText(show: Boolean)

    fun setShowSurveys(show: Boolean)

    fun setShowSurveyTitle(show: Boolean)

    fun setShowPhotosGridView(show: Boolean)

    fun setShowRating(show: Boolean)

    fun setEnableRating(enable: Boolean)

    fun setShowCommentsButton(show: Boolean)

    fun setCommentsButtonTitle(title: String)

    fun setCommentsButtonBackgroundColor(color: Int)

    fun setShowDescriptionBlocks(show: Boolean)

    /**
     * The geo-unlock button, colour, message and text each have separate setters, so the caller
     * must keep them consistent.
     */
    fun setShowUnlockGeoContentButton(show: Boolean)

    fun setGeoUnlockButtonBackgroundColor(color: Int)

    fun setShowGeoUnLockedMessageLayout(show: Boolean)

    fun setShowCannotGeoLockContent(show: Boolean)

    fun setGeoUnlockedText(text: String)

    /**
     * Nullable, so implementations must handle a missing description.
     */
    fun setDescription(description: Spanned?)

    fun clearSurveys()
}
