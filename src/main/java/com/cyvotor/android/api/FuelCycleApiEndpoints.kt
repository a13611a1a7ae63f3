/*
 * Declares, as a Retrofit service interface, the HTTP requests the client makes to its server:
 * sign-in and password flows, content, comments and attachments, likes and ratings, rewards,
 * account settings, push notification tracking, location check-ins, video sessions and file
 * uploads. Retrofit builds each call from the annotations. @FormUrlEncoded methods get form
 * bodies, @Multipart methods get multipart bodies, and the rest put their values in the query
 * string or the path; the parsed response comes back through an RxJava Observable. Paths beginning
 * with a slash resolve against the base URL's host and replace any path the base URL has. Most
 * responses are wrapped in ApiResponse, but isVideoSessionReady, prepareVideoUpload, uploadFile
 * and uploadFile2 return their model directly. Some calls pair up: preAuth returns a
 * SecretTokenWrapper while containerLogin sends a secretToken field, and finalizeVideoUpload
 * reports on an uploadedFileId.
 */
package com.cyvotor.android.api

import com.cyvotor.android.api.model.AccountSettingsBean
import com.cyvotor.android.api.model.Activities
import com.cyvotor.android.api.model.Alert
import com.cyvotor.android.api.model.AnnouncementsBean
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.api.model.AttachmentApiResponse
import com.cyvotor.android.api.model.AttachmentsApiResponse
import com.cyvotor.android.api.model.Author
import com.cyvotor.android.api.model.AvailableRewardsBean
import com.cyvotor.android.api.model.CategoryDetail
import com.cyvotor.android.api.model.CatogoriesListBean
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.api.model.CommentPost
import com.cyvotor.android.api.model.CommentWrapper
import com.cyvotor.android.api.model.CommentsListBean
import com.cyvotor.android.api.model.CommunitiesWrapper
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.api.model.ContentBean
import com.cyvotor.android.api.model.GeoLocationCheckIn
import com.cyvotor.android.api.model.HomeDataBean
import com.cyvotor.android.api.model.Login
import com.cyvotor.android.api.model.MemberForumDetail
import com.cyvotor.android.api.model.Notification
import com.cyvotor.android.api.model.PostLogin
import com.cyvotor.android.api.model.PreLogin
import com.cyvotor.android.api.model.PrepareVideoUpload
import com.cyvotor.android.api.model.ProfileQuestionAnswersBean
import com.cyvotor.android.api.model.RatingCount
import com.cyvotor.android.api.model.RedeemedRewardsBean
import com.cyvotor.android.api.model.RewardUserInfo
import com.cyvotor.android.api.model.SecretTokenWrapper
import com.cyvotor.android.api.model.SurveysApiResponse
import com.cyvotor.android.api.model.TopicDetailsBean
import com.cyvotor.android.api.model.TopicsListBean
import com.cyvotor.android.api.model.UploadApiResponse
import com.cyvotor.android.api.model.UserContentModule
import com.cyvotor.android.api.model.VideoSessionReady
import com.cyvotor.android.api.model.VideoSessionToken

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

import rx.Observable

/**
 * @description Consists of all endpoints for library
 */
interface FuelCycleApiEndpoints {

    @POST("/api/acceptGDPR")
    fun acceptGPDR(): Observable<ApiResponse<Any>>

    /**
     * The session id goes in a form field named id here, while getToken and isVideoSessionReady
     * send their id as a query parameter; moving it between body and URL changes the request each
     * endpoint receives.
     */
    @FormUrlEncoded
    @POST("/api/videoSession/cancel")
    fun cancelVideoSession(@Field("id") sessionId: String): Observable<ApiResponse<Any>>

    /**
     * Posts to the same path as the next overload but declares no refid or reftype, so those keys
     * never appear in the form body.
     */
    @FormUrlEncoded
    @POST("/api/location/checkin")
    fun checkIn(@Field("latitude") lat: Double, @Field("longitude") lng: Double, @Field("type") type: String): Observable<ApiResponse<GeoLocationCheckIn>>

    @FormUrlEncoded
    @POST("/api/location/checkin")
    fun checkIn(@Field("latitude") lat: Double, @Field("longitude") lng: Double, @Field("refid") refid: String?, @Field("type") type: String, @Field("reftype") reftype: String?): Observable<ApiResponse<GeoLocationCheckIn>>


    /**
     * Posts to the same /api/login path as login, but with a single secretToken field instead of
     * name and password, and its payload is typed Any, so no Login model can be read from it.
     */
    @FormUrlEncoded
    @POST("/api/login")
    fun containerLogin(@Field("secretToken") token: String): Observable<ApiResponse<Any>>

    /**
     * The Kotlin parameter is activityId but it is sent under the key contentId, the same key
     * deleteContentAttachmentComment and the edit methods use for the content item.
     */
    @FormUrlEncoded
    @POST("/api/contentComment/delete")
    fun deleteComment(@Field("contentId") activityId: String, @Field("commentId") commentId: String): Observable<ApiResponse<Any>>

    /* Delete Content Attachment Comment */
    @FormUrlEncoded
    @POST("/api/contentAttachmentComment/delete")
    fun deleteContentAttachmentComment(@Field(value = "contentId") contentId: String,
                                       @Field(value = "commentId") commentId: String,
                                       @Field(value = "attachmentId") attachmentId: String): Observable<ApiResponse<Any>>


    /**
     * The Boolean is written into the form body as the text true or false.
     */
    @FormUrlEncoded
    @POST("/api/disablePushNotification")
    fun disablePushNotification(@Field("disabled") disabled: Boolean): Observable<ApiResponse<Any>>

    /**
     * The payload type is CommentPost?, so even a successful wrapper may hold null and callers
     * need a null check before using the edited comment.
     */
    @FormUrlEncoded
    @POST("/api/contentComment/edit")
    fun editComment(@Field(value = "contentId") activityId: String,
                    @Field(value = "commentId") commentId: String, @Field(value = "message") message: String): Observable<ApiResponse<CommentPost?>>

    /* Edit Content Attachment Comment */
    @FormUrlEncoded
    @POST("/api/contentAttachmentComment/edit")
    fun editContentAttachmentComment(
            @Field("contentId") contentId: String,
            @Field("attachmentId") attachmentId: String,
            @Field("commentId") commentId: String,
            @Field("message") message: String): Observable<ApiResponse<CommentPost?>>

    /**
     * Takes an uploadedFileId and a flag written as true or false that tells the server whether
     * the upload transfer finished.
     */
    @FormUrlEncoded
    @POST("/api/finalizeVideoUpload")
    fun finalizeVideoUpload(@Field("uploadedFileId") uploadedFileId: String, @Field("uploadSucceeded") uploadSucceeded: Boolean): Observable<ApiResponse<Any>>

    /**
     * reason is nullable and is left out of the body when null, so a flag can be sent with
     * contentId alone.
     */
    @FormUrlEncoded
    @POST("/api/content/flag")
    fun flagContent(@Field("contentId") contentId: String, @Field(value = "reason") reason: String?): Observable<ApiResponse<Any>>

    /**
     * Both attachmentId and reason are nullable; with both null the body holds only contentId, the
     * same shape flagContent sends, but to a different path.
     */
    @FormUrlEncoded
    @POST("/api/contentAttachment/flag")
    fun flagContentAttachment(@Field(value = "contentId") contentId: String, @Field(value = "attachmentId") attachmentId: String?, @Field(value = "reason") reason: String?): Observable<ApiResponse<Any>>


    /**
     * Only contentId and commentId are required; a null attachmentId or reason drops that key from
     * the body.
     */
    @FormUrlEncoded
    @POST("/api/contentAttachmentComment/flag")
    fun flagContentAttachmentComment(@Field(value = "contentId") contentId: String, @Field(value = "commentId") commentId: String, @Field(value = "attachmentId") attachmentId: String?,
                                     @Field(value = "reason") reason: String?): Observable<ApiResponse<Any>>

    /**
     * Same null rule for reason as flagContent; the comment is named by both its content id and
     * its comment id.
     */
    @FormUrlEncoded
    @POST("/api/contentComment/flag")
    fun flagContentComment(@Field(value = "contentId") contentId: String, @Field(value = "commentId") commentId: String, @Field(value = "reason") reason: String?): Observable<ApiResponse<Any>>

    /**
     * The account name is sent under key name, the same key login uses for the email address. This
     * posts to /api/resetPassword, while the method called resetPassword posts to
     * /api/changePassword.
     */
    @FormUrlEncoded
    @POST("/api/resetPassword")
    fun forgotPassword(@Field(value = "name") name: String): Observable<ApiResponse<Any>>

    /**
     * The email argument is sent under key email although the parameter is called name; a null
     * communityId is omitted. The result type is the CommunitiesWrapper that
     * getPreLoginCommunities also returns.
     */
    @FormUrlEncoded
    @POST("/api/passwordlessToken/generate")
    fun generatePreAuth(@Field(value = "deviceId") deviceId: String, @Field(value = "email") name: String, @Field(value = "communityId") communityId: String?): Observable<ApiResponse<CommunitiesWrapper>>

    /* Get Activity Attachment Resource API*/
    @GET("/api/contentAttachment/{attachmentId}")
    fun getActivityAttachment(
            @Path("attachmentId") attachmentId: String): Observable<ApiResponse<AttachmentApiResponse>>

    /* Get Activity Attachments Resource API */
    @GET("/api/contentAttachments/{contentId}")
    fun getActivityAttachments(@Path("contentId") contentId: String): Observable<ApiResponse<AttachmentsApiResponse>>


    @GET("/api/contentSurveys/{contentId}")
    fun getActivitySurveys(@Path("contentId") contentId: String): Observable<ApiResponse<SurveysApiResponse>>

    @GET("/api/alert")
    fun getAlerts(): Observable<ApiResponse<Alert>>

    @GET("/api/announcements")
    fun getAnnouncements(): Observable<ApiResponse<AnnouncementsBean>>

    @GET("/api/content/{contentId}")
    fun getContent(@Path("contentId") contentId: String): Observable<ApiResponse<ContentBean>>

    @GET("/api/contentAttachmentComments/{attachmentId}")
    fun getContentAttachmentComments(@Path("attachmentId") attachmentId: String): Observable<ApiResponse<CommentsListBean>>

    /**
     * Only count is sent, so unlike getContentCategory this list has no offset paging.
     */
    @GET("/api/contentCategories")
    fun getContentCategories(@Query("count") count: Int): Observable<ApiResponse<CatogoriesListBean>>

    /**
     * Query parameters are appended in declaration order, e.g. offset 20, count 10 and sortBy s
     * give ?offset=20&count=10&sortBy=s after the encoded category id.
     */
    @GET("/api/contentCategory/{categoryId}")
    fun getContentCategory(@Path("categoryId") id: String, @Query("offset") offset: Int, @Query("count") count: Int, @Query("sortBy") sortOrder: String): Observable<ApiResponse<CategoryDetail>>

    @GET("/api/contentComment/{commentId}")
    fun getContentComment(@Path("commentId") commentId: String): Observable<ApiResponse<CommentWrapper>>

    /**
     * Here sortBy comes first in the query, e.g. sortBy s, offset 0 and count 20 give
     * ?sortBy=s&offset=0&count=20.
     */
    @GET("/api/contentComments/{contentId}")
    fun getContentComments(@Path("contentId") activityId: String, @Query("sortBy") sortOrder: String, @Query("offset") offset: Int, @Query("count") count: Int): Observable<ApiResponse<CommentsListBean>>

    @GET("/api/home")
    fun getHomeContent(@Query("offset") offset: Int, @Query("count") count: Int, @Query("sortBy") sortOrder: String): Observable<ApiResponse<HomeDataBean>>

    /**
     * Takes the same offset, count and sortBy query parameters as getContentCategory and getTopic,
     * under the userContentModule path.
     */
    @GET("/api/userContentModule/{contentId}")
    fun getMemberForumContent(@Path("contentId") id: String, @Query("offset") offset: Int, @Query("count") count: Int, @Query("sortBy") sortOrder: String): Observable<ApiResponse<MemberForumDetail>>

    @GET("/api/notifications")
    fun getNotifications(@Query("count") count: Int): Observable<ApiResponse<Notification>>

    /**
     * A null email is omitted, so the request becomes plain /api/preLoginCommunities with no query
     * string.
     */
    @GET("/api/preLoginCommunities")
    fun getPreLoginCommunities(@Query("email") email: String?): Observable<ApiResponse<CommunitiesWrapper>>

    /* Get User Account profile questions. */
    @GET("/api/getProfileQuestions")
    fun getProfileQuestions(): Observable<ApiResponse<ProfileQuestionAnswersBean>>

    /**
     * Same GET path, path parameter and return type as redeemReward, so the two methods issue
     * identical requests.
     */
    @GET("/api/redeemReward/{rewardId}")
    fun getRedeemedReward(@Path("rewardId") rewardId: String): Observable<ApiResponse<RedeemedRewardsBean>>

    @GET("/api/userRewardsHistory")
    fun getRewardHistory(): Observable<ApiResponse<RedeemedRewardsBean>>

    /* Get Reward User Info */
    @GET("/api/getRewardUserInfo")
    fun getRewardUserInfo(): Observable<ApiResponse<RewardUserInfo>>

    @GET("/api/rewardsCatalog")
    fun getRewards(): Observable<ApiResponse<AvailableRewardsBean>>

    /**
     * Declared as POST but its only value is a query parameter and it has no body annotation, so
     * the request body is empty.
     */
    @POST("/api/videoSession/getToken")
    fun getToken(@Query("id") sessionId: String): Observable<ApiResponse<VideoSessionToken>>


    @GET("/api/topic/{topicId}")
    fun getTopic(@Path("topicId") topicId: String, @Query("offset") offset: Int, @Query("count") count: Int, @Query("sortBy") sortOrder: String): Observable<ApiResponse<TopicDetailsBean>>

    @GET("/api/topics")
    fun getTopics(@Query("offset") offset: Int, @Query("count") count: Int): Observable<ApiResponse<TopicsListBean>>

    @GET("/api/getUserAccount")
    fun getUserAccount(): Observable<ApiResponse<AccountSettingsBean>>

    /**
     * Retrofit expands an array query into one parameter per element, e.g. arrayOf("a","b") with
     * offset 0 and count 10 yields ?type=a&type=b&offset=0&count=10; an empty array adds no type
     * key.
     */
    @GET("/api/userActivities")
    fun getUserActivities(@Query("type") userActivityTypes: Array<String>, @Query("offset") offset: Int, @Query("count") count: Int): Observable<ApiResponse<Activities>>

    /**
     * The body is parsed straight into VideoSessionReady with no ApiResponse wrapper, so callers
     * read its fields directly rather than through the wrapper.
     */
    @GET("/api/videoSession/isReady")
    fun isVideoSessionReady(@Query("id") sessionId: String): Observable<VideoSessionReady>

    /**
     * Each like method returns, inside the wrapper, the model of what was liked: Content here,
     * then Attachment and Comment below.
     */
    @FormUrlEncoded
    @POST("/api/content/like")
    fun likeContent(@Field("contentId") contentId: String): Observable<ApiResponse<Content>>

    @FormUrlEncoded
    @POST("/api/contentAttachment/like")
    fun likeContentAttachment(@Field("contentId") contentId: String, @Field("attachmentId") attachmentId: String): Observable<ApiResponse<Attachment>>

    @FormUrlEncoded
    @POST("/api/contentAttachmentComment/like")
    fun likeContentAttachmentComments(@Field("contentId") contentId: String, @Field("attachmentId") attachmentId: String, @Field("commentId") commentId: String): Observable<ApiResponse<Comment>>

    @FormUrlEncoded
    @POST("/api/contentComment/like")
    fun likeContentComment(@Field(value = "contentId") activityId: String, @Field(value = "commentId") commentId: String): Observable<ApiResponse<Comment>>

    /**
     * The emailAddress argument fills the form key name, and the payload is parsed into Login.
     */
    @FormUrlEncoded
    @POST("/api/login")
    fun login(@Field(value = "name") emailAddress: String, @Field(value = "password") password: String): Observable<ApiResponse<Login>>

    @POST("/api/logout")
    fun logout(): Observable<ApiResponse<Any>>

    /* Post Attachment Comment */
    @Multipart
    @POST("/api/contentAttachmentComment/post")
    fun postAttachmentComment(
            @Part("contentId") contentId: RequestBody,
            @Part("attachmentId") attachmentId: RequestBody,
            @Part("message") message: RequestBody,
            @Part("attachmentsCount") attachmentsCount: RequestBody,
            @Part("title1") title1: RequestBody,
            @Part("description1") description1: RequestBody,
            @Part file: ArrayList<MultipartBody.Part?>): Observable<ApiResponse<CommentPost>>

    @Multipart
    @POST("/api/contentComment/post")
    fun postComment(@Part("contentId") activityId: RequestBody, @Part("message") message: RequestBody, @Part("attachmentsCount") attachmentsCount: RequestBody, @Part("title1") title1: RequestBody,
                    @Part("description1") description1: RequestBody, @Part("privateComment") privateComment: Boolean, @Part file: ArrayList<MultipartBody.Part?>): Observable<ApiResponse<CommentPost>>


    /**
     * Unlike the other multipart methods, contentId, attachmentsCount, title1 and description1
     * travel in the URL query string and only the file is a multipart part; the single declared
     * file matches an attachmentCount of 1.
     */
    @Multipart
    @POST("api/content/postAttachments")
    fun postContentAttachment(
            @Query("contentId") contentId: String,
            @Query("attachmentsCount") attachmentCount: Int,
            @Query("title1") title: String,
            @Query("description1") description: String,
            @Part file: MultipartBody.Part): Observable<ApiResponse<AttachmentsApiResponse>>


    /**
     * A GET despite its name; e.g. a 1080 by 1920 screen gives
     * ?screenWidth=1080&screenHeight=1920.
     */
    @GET("/api/postLoginSettings")
    fun postLogin(@Query("screenWidth") screenWidth: Int, @Query("screenHeight") screenHeight: Int): Observable<ApiResponse<PostLogin>>


    /**
     * Argument and part names differ: message is sent as the description part, and the file list
     * follows the same null-skipping rule as postComment.
     */
    @Multipart
    @POST("/api/userContent/post")
    fun postUserContent(@Part("moduleId") moduleId: RequestBody, @Part("title") title: RequestBody, @Part("description") message: RequestBody, @Part("widgetBlurb") widgetBlurb: RequestBody,
                        @Part("attachmentsCount") attachmentsCount: RequestBody, @Part file: ArrayList<MultipartBody.Part?>): Observable<ApiResponse<UserContentModule>>


    /**
     * Exchanges deviceId plus a value sent as passwordlessToken for a SecretTokenWrapper; the
     * emailToken parameter fills the passwordlessToken key.
     */
    @FormUrlEncoded
    @POST("/api/secretToken/generate")
    fun preAuth(@Field("deviceId") deviceId: String, @Field("passwordlessToken") emailToken: String): Observable<ApiResponse<SecretTokenWrapper>>

    @GET("/api/preLoginSettings")
    fun preLogin(): Observable<ApiResponse<PreLogin>>

    /* Prepare Video Upload API. */
    @FormUrlEncoded
    @POST("/api/prepareVideoUpload")
    fun prepareVideoUpload(
            @Field(value = "fileClass") fileClass: String,
            @Field(value = "referenceId") referenceId: String,
            @Field(value = "originalName") originalName: String,
            @Field(value = "totalBytes") totalBytes: Long
    ): Observable<PrepareVideoUpload>


    /**
     * The delivered and opened calls below send the same single campaignId field to different
     * paths.
     */
    @FormUrlEncoded
    @POST("/api/pushNotificationDelivered")
    fun pushNotificationDelivered(@Field("campaignId") campaignId: String): Observable<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("/api/pushNotificationOpened")
    fun pushNotificationOpened(@Field("campaignId") campaignId: String): Observable<ApiResponse<Any>>

    /**
     * score is written as its decimal text, e.g. 4 becomes score=4, and the reply is a
     * RatingCount.
     */
    @FormUrlEncoded
    @POST("/api/content/rate")
    fun rateActivity(@Field("contentId") activityId: String, @Field("score") score: Int): Observable<ApiResponse<RatingCount>>

    /**
     * Names the attachment by attachmentId alone, whereas the attachment like and flag calls also
     * send contentId.
     */
    @FormUrlEncoded
    @POST("/api/contentAttachment/rate")
    fun rateAttachment(@Field("attachmentId") attachmentId: String, @Field("score") score: Int): Observable<ApiResponse<RatingCount>>


    /* Redeem Reward API. */
    @GET("/api/redeemReward/{rewardId}")
    fun redeemReward(@Path("rewardId") rewardId: String): Observable<ApiResponse<RedeemedRewardsBean>>


    @FormUrlEncoded
    @POST("/api/registerPushNotificationToken")
    fun registerPushNotificationToken(@Field("type") type: String, @Field("token") token: String, @Field("timeZone") timeZone: String): Observable<ApiResponse<Any>>

    /**
     * Same part layout as postComment plus a parentCommentId part, with the same unnamed,
     * null-skipping file list.
     */
    @Multipart
    @POST("/api/contentComment/reply")
    fun replyComment(@Part("contentId") activityId: RequestBody, @Part("parentCommentId") parentCommentId: RequestBody, @Part("message") message: RequestBody, @Part("attachmentsCount") attachmentsCount: RequestBody,
                     @Part("title1") title1: RequestBody, @Part("description1") description1: RequestBody, @Part("privateComment") privateComment: Boolean, @Part file: ArrayList<MultipartBody.Part?>): Observable<ApiResponse<CommentPost>>

    /**
     * Posts to /api/changePassword with the old password, the new one and its confirmation as
     * three form fields; forgotPassword is the method that posts to /api/resetPassword.
     */
    @FormUrlEncoded
    @POST("/api/changePassword")
    fun resetPassword(@Field(value = "oldPassword") oldPassword: String,
                      @Field(value = "password") password: String, @Field(value = "confirmPassword") confirmPassword: String): Observable<ApiResponse<Any>>

    /* Save User Account Profile Questions. The field values are sent in the URL. */
    @POST
    fun saveProfileQuestions(@Url customParams: String):
            Observable<ApiResponse<Any?>>

    /* Save Reward User Information. */
    @FormUrlEncoded
    @POST("/api/saveRewardUserInfo")
    fun saveRewardUserInfo(
            @Field(value = "email") email: String?,
            @Field(value = "firstName") firstName: String?,
            @Field(value = "lastName") lastName: String?,
            @Field(value = "addressLine1") addressLine1: String?,
            @Field(value = "addressLine2") addressLine2: String?,
            @Field(value = "city") city: String?,
            @Field(value = "state") state: String?,
            @Field(value = "zip") zip: String?
    ): Observable<ApiResponse<RewardUserInfo>>


    /* Save User Account Bio Information */
    @FormUrlEncoded
    @POST("/api/saveUserAccount")
    fun saveUserAccount(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<ApiResponse<AccountSettingsBean>>

    /**
     * Sends the session under key id, the same key cancelVideoSession uses, together with the
     * content item under contentId.
     */
    @FormUrlEncoded
    @POST("/api/videoSession/schedule")
    fun scheduleVideoSession(@Field("id") sessionId: String, @Field("contentId") activityId: String): Observable<ApiResponse<Any>>


    /**
     * The only path here under /mobile rather than /api; a null mobileCountryCode is dropped,
     * leaving just mobileDigits in the body.
     */
    @FormUrlEncoded
    @POST("/mobile/sendVerificationCode")
    fun sendVerificationCode(@Field("mobileCountryCode") mobileCountryCode: String?, @Field("mobileDigits") mobileDigits: String): Observable<ApiResponse<Any>>

    /**
     * Names the session with field sid, whereas cancelVideoSession and scheduleVideoSession use
     * id.
     */
    @FormUrlEncoded
    @POST("/api/videoSession/connectMember")
    fun updateMemberVideoSession(@Field("sid") sessionSid: String, @Field("interviewTimeSlotId") interviewTimeSlotId: String): Observable<ApiResponse<Any>>

    /**
     * Sends the given zone string unchanged; registerPushNotificationToken also carries a timeZone
     * field alongside the push token.
     */
    @FormUrlEncoded
    @POST("/api/updateTimeZone")
    fun updateTimeZone(@Field("timeZone") timeZone: String): Observable<ApiResponse<Any>>


    /*Upload User Account profile */
    @Multipart
    @POST("/api/uploadAvatar")
    fun uploadAvatarImage(
            @Part file: MultipartBody.Part
    ): Observable<ApiResponse<Author>>


    /* Upload File API. */
    @Multipart
    @POST("/api/uploadFile")
    fun uploadFile(
            @Part("fileClass") fileClass: RequestBody,
            @Part("referenceId") referenceId: RequestBody,
            @Part file: MultipartBody.Part
    ): Observable<UploadApiResponse>


    /* Upload File API. */
    @Multipart
    @POST("/api/uploadFile")
    fun uploadFile2(
            @Part(value = "fileClass") fileClass: RequestBody,
            @Part(value = "referenceId") referenceId: RequestBody,
            @Part file: MultipartBody.Part
    ): Observable<UploadApiResponse>
}
