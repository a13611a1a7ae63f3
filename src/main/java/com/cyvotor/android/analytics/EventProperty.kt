/*
 * Builds the key/value pairs that describe analytics events and the app-wide properties attached
 * to every event. A companion object holds the key strings and factory methods; each factory reads
 * fields from an API model or from its arguments and returns a fresh list of entries. Values are
 * stored as they are found: numbers, booleans, Dates, strings from enum toString() calls, or null
 * when a nullable model field is missing. The nested objects hold further fixed strings:
 * user-level key names and the allowed values for the app type and deep link type properties.
 */
package com.cyvotor.android.analytics

import com.cyvotor.android.FCApp
import com.cyvotor.android.api.model.AvailableDateTime
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.api.model.ContentBean
import com.cyvotor.android.api.model.DescriptionBlock
import com.cyvotor.android.api.model.FileType
import com.cyvotor.android.api.model.MemberForumDetail
import com.cyvotor.android.api.model.Notification
import com.cyvotor.android.api.model.PushNotification
import com.cyvotor.android.api.model.Reward
import com.cyvotor.android.helper.AttachmentDestination
import com.cyvotor.android.helper.CommentType
import com.cyvotor.android.helper.DateHelper
import com.cyvotor.android.helper.GalleryType
import com.cyvotor.android.helper.LikeType
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.RatingType
import com.cyvotor.android.helper.SortType
import com.cyvotor.android.helper.WebViewType
import com.cyvotor.android.library.R

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * A single named value that fits anywhere a MutableMap entry is expected. The private constructor
 * means instances come only from the companion's properties and factories, so every key is one of
 * the constants defined below.
 */
class EventProperty private constructor(override val key: String, value: Any?) : MutableMap.MutableEntry<String, Any?> {

    /**
     * Backing storage for value, so the entry can be changed in place through setValue while key
     * stays fixed.
     */
    private var currentValue: Any?

    override val value: Any?
        get() = currentValue

    /**
     * Copies the constructor argument into the mutable backing field; the constructor accepts
     * null, unlike setValue.
     */
    init {
        currentValue = value
    }

    // Returns the newly stored value; null values are rejected.
    override fun setValue(value: Any?): Any? {
        currentValue = value!!
        return currentValue
    }

    /**
     * Each factory allocates a new ArrayList on every call, so a caller may append to or reorder
     * the result without affecting other calls. Keys may repeat across factories:
     * NUMBER_OF_ATTACHMENTS, for instance, appears in the gallery, comment and new-post lists.
     */
    companion object {

        /**
         * Key strings are the exact names emitted; a constant's own name is not sent anywhere.
         */
        val TIME = "Time"
        val TIME_ZONE = "Time_Zone"
        val IS_READ_ONLY = "Is_Read_Only"
        val POINTS = "Points"

        val GENDER = "Gender"
        val AGE = "Age"

        val COMMUNITY_NAME = "Community_Name"
        val PACKAGE_ID = "Package_Id"
        val APP_TYPE = "App_Type"

        val PUSH_NOTIFICATION_TYPE = "Push_Notification_Type"
        val TIME_RECEIVED = "Time_Received"
        val TIME_OPENED = "Time_Opened"

        val ACTIVITY_TYPE = "Activity_Type"
        val ACTIVITY_POINTS = "Activity_Points"
        val GEO_LOCKED = "Geo_Locked"
        val GEO_ENABLED = "Geo_Enabled"
        val NUMBER_OF_ACTIVITIES = "Number_Of_Activities"
        val NUMBER_OF_NOTIFICATIONS = "Number_Of_Notifications"
        val NUMBER_OF_DESCRIPTION_BLOCKS = "Number_Of_Description_Blocks"

        val GALLERY_TYPE = "Gallery_Type"
        val NUMBER_OF_ATTACHMENTS = "Number_Of_Attachments"

        val WEB_VIEW_TYPE = "Web_View_Type"
        val URL = "Url"

        val CATEGORY_NAME = "Category_Name"
        val CATEGORY_POSITION = "Category_Position"

        val PROFILE_QUESTIONS_PROGRESS = "Profile_Questions_Progress"

        val COMMENT_TYPE = "Comment_Type"
        val IS_PRIVATE_COMMENT = "Is_Private_Comment"

        val ATTACHMENT_TYPE = "Attachment_Type"
        /**
         * The emitted key is "Attachment_Destination", not the constant's name.
         */
        val FILE_DESTINATION = "Attachment_Destination"

        val LIKE_TYPE = "Like_Type"

        val RATING_VALUE = "Rating_Value"
        val RATING_TYPE = "Rating_Type"

        val NUMBER_OF_COMMENTS = "Number_Of_Comments"
        val NUMBER_OF_REWARDS = "Number_Of_Rewards"

        val DESCRIPTION_BLOCK_TYPE = "Description_Block_Type"
        val DESCRIPTION_BLOCK_FILE_TYPE = "Description_Block_FILE_Type"

        val REWARD_POINTS = "Reward_Points"
        val REWARD_NAME = "Reward_Name"

        val SORT_NAME = "Sort_Name"
        val SORT_TYPE = "Sort_Type"

        val DEEP_LINK_TYPE = "Deep_Link_Type"

        val SESSION_DURATION = "Session_Duration"

        val SESSION_START_TIME = "Session_Start_Time"

        val SESSION_ID = "Session_Id"

        /**
         * A getter, not a stored value, so each read builds a new entry stamped with the current
         * moment. The value is Date.toString(), which uses the JVM's default format and time zone,
         * not DateHelper's formatting.
         */
        val time: EventProperty
            get() = EventProperty(TIME, Calendar.getInstance().time.toString())

        /**
         * The first entry is derived only from isMod: true gives "Mod_Activity", false gives
         * "User_Activity". Every later value follows a null-safe chain through content.content, so
         * a missing inner object yields null values rather than an exception.
         */
        fun getLoadedActivityProperties(isMod: Boolean, content: ContentBean): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(ACTIVITY_TYPE, if (isMod) "Mod_Activity" else "User_Activity"))
            listOfProperties.add(EventProperty(ACTIVITY_POINTS, content.content?.points))
            listOfProperties.add(EventProperty(GEO_LOCKED, content.content?.geoLocationMap?.geoLocationLocked))
            listOfProperties.add(EventProperty(GEO_ENABLED, content.content?.geoLocationMap?.geoLocationEnabled))
            listOfProperties.add(EventProperty(GEO_ENABLED, content.content?.geoLocationMap?.geoLocationEnabled))
            // Counts hyperItems when they exist. If content, descriptionHyperMessage or hyperItems
            // is null the value is null, not 0.
            listOfProperties.add(EventProperty(NUMBER_OF_DESCRIPTION_BLOCKS, content.content?.descriptionHyperMessage?.hyperItems?.size))
            return listOfProperties
        }

        /**
         * Both the activity count and the geo flags become null when the matching field on
         * memberForumDetail is null.
         */
        fun getMemberForumViewProperties(memberForumDetail: MemberForumDetail): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(NUMBER_OF_ACTIVITIES, memberForumDetail.contents?.size))
            listOfProperties.add(EventProperty(GEO_LOCKED, memberForumDetail.geoLocationMap?.geoLocationLocked))
            listOfProperties.add(EventProperty(GEO_ENABLED, memberForumDetail.geoLocationMap?.geoLocationEnabled))
            return listOfProperties
        }

        /**
         * The count is null, not 0, when notifications.notifications is null; an empty list gives
         * 0.
         */
        fun getNotificationsViewProperties(notifications: Notification): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(NUMBER_OF_NOTIFICATIONS, notifications.notifications?.size))
            return listOfProperties
        }

        /**
         * Emits the same two keys as getGalleryProperties, but with the gallery type first.
         */
        fun getGalleryViewProperties(galleryType: GalleryType, numberOfAttachments: Int): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(GALLERY_TYPE, galleryType.toString()))
            listOfProperties.add(EventProperty(NUMBER_OF_ATTACHMENTS, numberOfAttachments))
            return listOfProperties
        }

        fun getWebViewEventProperties(url: String, webViewType: WebViewType): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(WEB_VIEW_TYPE, webViewType.toString()))
            listOfProperties.add(EventProperty(URL, url))
            return listOfProperties
        }

        fun getRedeemedRewardProperties(reward: Reward): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(REWARD_NAME, reward.title))
            listOfProperties.add(EventProperty(REWARD_POINTS, reward.redemptionValue))
            return listOfProperties
        }


        fun getChangedCategoryProperties(categoryName: String, categoryPosition: Int): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(CATEGORY_NAME, categoryName))
            listOfProperties.add(EventProperty(CATEGORY_POSITION, categoryPosition))
            return listOfProperties
        }

        fun getCompletedProfileQuestionsProperties(progress: Int): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(PROFILE_QUESTIONS_PROGRESS, progress))
            return listOfProperties
        }

        /**
         * COMMENT_TYPE always has a string value. When comment is null, the privacy flag and the
         * attachment count are both null.
         */
        fun getPostedCommentProperties(commentType: CommentType, comment: Comment?): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(COMMENT_TYPE, commentType.toString()))
            listOfProperties.add(EventProperty(IS_PRIVATE_COMMENT, comment?.isPrivateComment))
            listOfProperties.add(EventProperty(NUMBER_OF_ATTACHMENTS, comment?.attachments?.size))
            return listOfProperties
        }

        fun getAttachmentsProperties(attachmentType: FileType, attachmentDestination: AttachmentDestination): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(ATTACHMENT_TYPE, attachmentType.toString()))
            listOfProperties.add(EventProperty(FILE_DESTINATION, attachmentDestination.toString()))
            return listOfProperties
        }

        /**
         * The count comes straight from content.attachmentCount rather than from the size of any
         * list.
         */
        fun getNewUserPostProperties(content: Content): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(NUMBER_OF_ATTACHMENTS, content.attachmentCount))
            return listOfProperties
        }

        fun getLikeProperty(likeType: LikeType): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(LIKE_TYPE, likeType.toString()))
            return listOfProperties
        }

        fun getRatingProperties(ratingType: RatingType, ratingValue: Int): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(RATING_TYPE, ratingType.toString()))
            listOfProperties.add(EventProperty(RATING_VALUE, ratingValue))
            return listOfProperties
        }

        /**
         * Takes a count computed by the caller, unlike getMemberForumViewProperties, which derives
         * it from the model's contents list.
         */
        fun getLoadedActivitiesProperties(activities: Int): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(NUMBER_OF_ACTIVITIES, activities))
            return listOfProperties
        }

        fun getLoadedCommentsProperties(comments: Int): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(NUMBER_OF_COMMENTS, comments))
            return listOfProperties
        }

        fun getRewardsProperties(rewards: Int): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(NUMBER_OF_REWARDS, rewards))
            return listOfProperties
        }

        /**
         * The same keys as getGalleryViewProperties in the reverse order, with the arguments also
         * reversed in the signature.
         */
        fun getGalleryProperties(numberOfAttachments: Int, galleryType: GalleryType): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(NUMBER_OF_ATTACHMENTS, numberOfAttachments))
            listOfProperties.add(EventProperty(GALLERY_TYPE, galleryType.toString()))
            return listOfProperties
        }

        /**
         * When block, or its file, is null, the safe call yields null and Kotlin's toString() on a
         * null receiver produces the string "null". Both values are therefore always non-null
         * strings.
         */
        fun getTappedDescriptionBlockProperties(block: DescriptionBlock?): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(DESCRIPTION_BLOCK_TYPE, block?.type.toString()))
            listOfProperties.add(EventProperty(DESCRIPTION_BLOCK_FILE_TYPE, block?.file?.type.toString()))
            return listOfProperties
        }

        fun getGeoUnlockedProperties(isMod: Boolean): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(ACTIVITY_TYPE, if (isMod) "Mod_Activity" else "User_Activity"))
            return listOfProperties
        }

        /**
         * TIME_OPENED is the moment this method runs, formatted by DateHelper, not a time carried
         * in the push payload. The time zone is added next to it so the formatted time can be read
         * in context.
         */
        fun getPushNotificationOpenedProperties(push: PushNotification): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(TIME_OPENED, DateHelper.getMixpanelFormattedTime(Date())))
            listOfProperties.add(EventProperty(TIME_ZONE, DateHelper.timeZone))
            listOfProperties.add(EventProperty(PUSH_NOTIFICATION_TYPE, push.campaignType.toString()))
            return listOfProperties
        }

        /**
         * Built the same way as the opened properties, except that the timestamp goes under
         * TIME_RECEIVED.
         */
        fun getPushNotificationDeliveredProperties(push: PushNotification): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(TIME_RECEIVED, DateHelper.getMixpanelFormattedTime(Date())))
            listOfProperties.add(EventProperty(TIME_ZONE, DateHelper.timeZone))
            listOfProperties.add(EventProperty(PUSH_NOTIFICATION_TYPE, push.campaignType.toString()))
            return listOfProperties
        }

        fun getChangedSortingProperties(sortName: String, sortingType: SortType): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(SORT_NAME, sortName))
            listOfProperties.add(EventProperty(SORT_TYPE, sortingType.toString()))
            return listOfProperties
        }

        fun getLoadedNotificationsProperties(numberOfNotifications: Int): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(NUMBER_OF_NOTIFICATIONS, numberOfNotifications))
            return listOfProperties
        }

        /**
         * Recomputed on every read. The package id comes from FCApp.applicationId, and the tenant
         * mode is decided by whether that id contains "multitenant". For example, an id that
         * contains "multitenant" gives the community name from MyPreferences.multitenantCommunity
         * and APP_TYPE "Multi_Tenant". Any other id uses the app_name string resource and
         * "Single_Tenant".
         */
        val superProperties: List<EventProperty>
            get() {
                // contains is called through a safe call, so the result is null when applicationId
                // is null; the later branches rely on it being non-null.
                val isMultiTenant = FCApp.applicationId?.contains("multitenant")
                val listOfProperties = ArrayList<EventProperty>()
                listOfProperties.add(EventProperty(PACKAGE_ID, FCApp.applicationId))
                listOfProperties.add(EventProperty(PACKAGE_ID, FCApp.applicationId))

                listOfProperties.add(EventProperty(COMMUNITY_NAME, if (isMultiTenant!!) MyPreferences.multitenantCommunity else FCApp.application?.getString(R.string.app_name)))
                listOfProperties.add(EventProperty(APP_TYPE, if (isMultiTenant) APP_TYPE_PROPERTY.MULTITENANT_TENANT else APP_TYPE_PROPERTY.SINGLE_TENANT))
                return listOfProperties
            }

        /**
         * The property above already compiles to a JVM getter named getSuperProperties. The
         * JvmName annotation gives this function a different JVM name so the two signatures do not
         * clash, while Kotlin callers still write getSuperProperties().
         */
        @JvmName("getSuperPropertiesFun")
        fun getSuperProperties(): List<EventProperty> = superProperties

        /**
         * startTime must be non-null: the !! throws NullPointerException otherwise. The number is
         * passed to Date(Long), which treats it as milliseconds since the epoch, so the value
         * stored is a Date object rather than a string. The id is stored via toString(), giving
         * "null" if it is absent.
         */
        fun getVideoInterviewScheduledProperties(time: AvailableDateTime): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(SESSION_START_TIME, Date(time.startTime!!)))
            listOfProperties.add(EventProperty(SESSION_ID, time.id.toString()))
            return listOfProperties
        }

        /**
         * Delegates to the scheduled variant, so calendar events carry the same SESSION_START_TIME
         * and SESSION_ID keys and values.
         */
        fun getVideoInterviewCalendarProperties(time: AvailableDateTime): List<EventProperty> {
            return getVideoInterviewScheduledProperties(time)
        }

        /**
         * Also delegates, so a cancellation is described by the same start time and id as the
         * scheduling.
         */
        fun getVideoInterviewCancelledProperties(time: AvailableDateTime): List<EventProperty> {
            return getVideoInterviewScheduledProperties(time)
        }

        /**
         * Takes the session id already as a string, unlike the AvailableDateTime variants, which
         * convert it themselves.
         */
        fun getVideoInterviewProperties(id: String): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(SESSION_ID, id))
            return listOfProperties
        }

        /**
         * The duration is stored as the Int it is given, in minutes per the parameter name; no
         * unit conversion happens here.
         */
        fun getVideoInterviewEndedProperties(sessionDurationMinutes: Int): List<EventProperty> {
            val listOfProperties = ArrayList<EventProperty>()
            listOfProperties.add(EventProperty(SESSION_DURATION, sessionDurationMinutes))
            return listOfProperties
        }

        /**
         * Returns a single entry, not a list like every other factory here.
         */
        fun getDeepLinkProperties(deepLinkType: String): EventProperty {
            return EventProperty(DEEP_LINK_TYPE, deepLinkType)
        }
    }

    /**
     * Key names for user-level properties. IS_READ_ONLY, POINTS, GENDER and AGE hold the same
     * strings as the companion constants of the same names; USERNAME exists only here.
     */
    object UserProperty {

        val IS_READ_ONLY = "Is_Read_Only"
        val USERNAME = "Username"
        val POINTS = "Points"

        val GENDER = "Gender"
        val AGE = "Age"
    }

    /**
     * The two possible APP_TYPE values; superProperties picks one based on whether the application
     * id contains "multitenant".
     */
    object APP_TYPE_PROPERTY {
        val SINGLE_TENANT = "Single_Tenant"
        val MULTITENANT_TENANT = "Multi_Tenant"
    }

    /**
     * Fixed strings that can be passed as deepLinkType to getDeepLinkProperties, which itself
     * accepts any string.
     */
    object DEEP_LINK_PROPERTY {
        val ACTIVITY_LINK = "Activity_Link"
        val MAGIC_LINK = "Magic_Link"
    }
}
