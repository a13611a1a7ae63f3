/*
 * Supplies the view-type choice, view-holder creation and binding for a RecyclerView of
 * description blocks: HTML text, image/video/embed files, other files, surveys, overlays and video
 * interviews. The view type is a layout resource id, so getItemViewType, onCreateViewHolder and
 * the holder casts in onBindViewHolder must agree for each block type. Interview rows pass through
 * a chain of states: completed, no-show, scheduled, no sessions available, or sessions available.
 * A scheduled session drives per-holder java.util.Timer tasks, a one-second session timer and a
 * five-second status poll, which are recorded in holder.timers and cancelled when the session ends
 * or is cancelled. User actions schedule or cancel sessions through the API, add calendar events
 * or launch the video activity, and most of them finish by calling mView.refreshActivity to
 * reload.
 */
package com.cyvotor.android.activity.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.provider.CalendarContract
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.adapter.DescriptionBlocksAdapter
import com.cyvotor.android.activity.view.DescriptionBlocksAdapterView
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.AvailableDateTime
import com.cyvotor.android.api.model.AvailableDateTimeStatus
import com.cyvotor.android.api.model.DescriptionBlock
import com.cyvotor.android.api.model.DescriptionBlockType
import com.cyvotor.android.api.model.FileType
import com.cyvotor.android.helper.CustomLinkMovementMethod
import com.cyvotor.android.helper.DateHelper
import com.cyvotor.android.helper.FileHelper
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MainLooper
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.URLHelper
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.library.R
import com.cyvotor.android.video.helper.VideoSessionsHelper
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.twilio.video.quickstart.activity.VideoActivity

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import org.jetbrains.anko.backgroundColor

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * Holds no list state of its own; blocks, the host activity and the shared timer list are read
 * from the view on every call. activityId is sent as the content id when scheduling a session, and
 * when it is null no scheduling request is made.
 */
class DescriptionBlocksAdapterPresenter(view: DescriptionBlocksAdapterView, val activityId: String?) {

    /**
     * Log tag for every Logger call in this class.
     */
    var TAG = DescriptionBlocksAdapterPresenter::class.java.simpleName

    companion object {
        /**
         * Request code passed to startActivityForResult in launchVideoSession and matched again in
         * onActivityResult, so both sides use this one constant.
         */
        const val VIDEO_SESSION_CODE = 33
    }
    /**
     * Every method reads its activity, descriptionBlocks, videoSessionTimers and refreshActivity
     * callback from this view, often with !!, so the view must have them set before binding
     * starts.
     */
    var mView: DescriptionBlocksAdapterView = view

    /**
     * viewType is the layout id returned by getItemViewType, so it is inflated directly. The
     * holder class chosen for it must match the cast made for the same block in onBindViewHolder.
     * Any id not matched here falls back to an HTML holder.
     */
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(mView?.activity)
        val layoutView = inflater.inflate(viewType, parent, false)
        return if (viewType == R.layout.activity_description_block_baisc_html_item) DescriptionBlocksAdapter.HtmlViewHolder(layoutView, mView?.activity!!)
        else if (viewType == R.layout.activity_description_block_image_item) DescriptionBlocksAdapter.ImageViewHolder(layoutView, mView?.activity!!)
        else if (viewType == R.layout.survey_list_item) {
            DescriptionBlocksAdapter.WebViewHolder(layoutView, this)
        } else if (viewType == R.layout.survey_list_item) {
            DescriptionBlocksAdapter.WebViewHolder(layoutView, this)
        } else if (viewType == R.layout.video_interview) {
            // Interview holders are given the view's videoSessionTimers list at creation.
            DescriptionBlocksAdapter.VideoInterviewHolder(layoutView, mView?.videoSessionTimers!!)
        } else DescriptionBlocksAdapter.HtmlViewHolder(layoutView, mView?.activity!!)
    }

    /**
     * Dispatches on block type, and for FILE blocks on file type. Each branch casts the holder to
     * the class chosen for that combination by getItemViewType and onCreateViewHolder. A block
     * whose type matches no branch leaves the inflated holder unfilled. Because holders are
     * recycled, several branches reset visibility or listeners before setting them.
     */
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val element = mView?.descriptionBlocks!![position]
        Logger.i(TAG, String.format("onBindViewHolder: %s", element?.type))
        if (element?.type == DescriptionBlockType.BASIC_HTML) {
            holder as DescriptionBlocksAdapter.HtmlViewHolder
            holder.contentTextView!!.text = HtmlHelper.fromHtml(element.text)
            holder.contentTextView!!.movementMethod = CustomLinkMovementMethod.getInstance(mView?.activity!!)

        } else if (element?.type == DescriptionBlockType.FILE) {
            when (element.file?.type) {
                FileType.IMAGE -> {
                    holder as DescriptionBlocksAdapter.ImageViewHolder
                    // Reset the icon because a recycled holder may still show the play icon from
                    // an earlier video block.
                    holder.videoIcon!!.visibility = View.GONE
                    FCApp.imageHelper.loadRedirectedImage(element.file?.thumbnailUrl, holder.imageView)

                    element.text?.let {
                        holder.captionTextView!!.text = HtmlHelper.fromHtml(it)

                    }
                    // The thumbnail comes from thumbnailUrl, while a tap opens fileUrl full screen
                    // and logs the tap.
                    holder.imageView!!.setOnClickListener {
                        FCApp.imageHelper.showFullScreenImage(mView?.activity!!, element.file?.fileUrl)
                        FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.TAPPED_ON_DESCRIPTION_BLOCK
                        ).withProperties(EventProperty.getTappedDescriptionBlockProperties(element)))

                    }
                }
                FileType.VIDEO,
                FileType.EMBED -> {
                    holder as DescriptionBlocksAdapter.ImageViewHolder
                    holder.videoIcon!!.visibility = View.GONE
                    FCApp.imageHelper.loadRedirectedImage(element.file?.thumbnailUrl, holder.imageView)
                    // One listener is shared by the image and the play icon, so both open the same
                    // target. A fileUrl that URLHelper treats as a URL opens as a website, and
                    // anything else goes through showSurvey. A null fileUrl throws at the !! when
                    // tapped.
                    val imageClickListener = View.OnClickListener {
                        if (URLHelper.isURL(element.file?.fileUrl!!)) {
                            WebViewHelper.showWebsite(mView?.activity!!, element.file?.fileUrl)
                        } else {
                            WebViewHelper.showSurvey(mView?.activity!!, element.file?.fileUrl ?: null)
                        }

                        FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.TAPPED_ON_DESCRIPTION_BLOCK).withProperties(
                                EventProperty.getTappedDescriptionBlockProperties(element)))

                    }
                    holder.imageView!!.setOnClickListener(imageClickListener)
                    holder.videoIcon!!.setOnClickListener(imageClickListener)
                    // the play icon is only shown for actual videos
                    if (URLHelper.isVideoUrl(element.file?.fileUrl) || element?.file?.type == FileType.VIDEO) {
                        holder.videoIcon!!.visibility = View.VISIBLE
                    }
                }
                else -> {
                    // Every other file type is given the survey_list_item layout by
                    // getItemViewType, so a WebViewHolder is reused here as a generic file row.
                    // The action text is the view_this string followed by the file type's name.
                    holder as DescriptionBlocksAdapter.WebViewHolder
                    val title = String.format("%s %s", mView.activity.getString(R.string.view_this),
                            FileHelper.getFileNameFromType(element.file?.type!!))
                    val imageResource = FileHelper.getImageResourceForFileType(element.file?.type!!)
                    // The title and the icon are hidden first and shown again only when there is
                    // text or a drawable for the file type, so a recycled row does not keep stale
                    // ones.
                    holder.titleTextView!!.visibility = View.GONE
                    if (element.text != null) {
                        holder.titleTextView!!.visibility = View.VISIBLE
                        holder.titleTextView!!.text = element.text
                    }
                    holder.actionTextView!!.text = title
                    holder.fileImage!!.visibility = View.GONE
                    if (imageResource != null) {
                        holder.fileImage!!.visibility = View.VISIBLE
                        holder.fileImage!!.setImageResource(imageResource)
                    }
                    holder.actionLayout!!.setOnClickListener {
                        if (URLHelper.isURL(element.file?.fileUrl!!)) {
                            WebViewHelper.showWebsite(mView.activity, element.file?.fileUrl)
                        } else {
                            WebViewHelper.showSurvey(mView.activity, element.file?.fileUrl)
                        }

                        FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.TAPPED_ON_DESCRIPTION_BLOCK).withProperties(
                                EventProperty.getTappedDescriptionBlockProperties(element)))
                    }
                }
            }

        } else if (element?.type == DescriptionBlockType.SURVEY ||
                element?.type == DescriptionBlockType.OVERLAY) {
            // Surveys and overlays share the survey_list_item row. The block is stored on the
            // holder, and the default tap_to_view text is replaced below for surveys.
            holder as DescriptionBlocksAdapter.WebViewHolder
            holder.block = element
            holder.titleTextView!!.visibility = View.GONE
            // When buttonText is set it becomes the visible title, and otherwise the title stays
            // hidden.
            element.buttonText?.let {
                holder.titleTextView!!.visibility = View.VISIBLE
                holder.titleTextView!!.text = element.buttonText

            }

            holder.actionTextView!!.text = mView?.activity!!.getString(R.string.tap_to_view)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            }

            // The survey must be stored on the holder before handleSurveyDisplay runs, because
            // that method reads viewHolder.survey rather than the block.
            if (element.type  == DescriptionBlockType.SURVEY) {
                holder.actionTextView!!.text = mView?.activity!!.getString(R.string.take_this_survey)
                holder.survey = element.survey
                handleSurveyDisplay(holder, element)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mView?.activity!!.getDrawable(R.drawable.notepad).mutate()
                            .setColorFilter(Color.parseColor(element.buttonTextColor), PorterDuff.Mode.SRC_IN)
                }
            } else if(element.type == DescriptionBlockType.OVERLAY) {
                // Overlays open the block's text in an embed view when tapped, and the tap is
                // logged.
                holder.actionLayout!!.setOnClickListener {
                    WebViewHelper.showEmbedView(mView?.activity!!, element.text)
                    FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.TAPPED_ON_DESCRIPTION_BLOCK
                    ).withProperties(EventProperty.getTappedDescriptionBlockProperties(element)))

                }
            }



        } else if (element?.type == DescriptionBlockType.INTERVIEW) {
            // Interview rows work out their state from the block's available and selected times,
            // then hand off to one of the state methods below.
            holder as DescriptionBlocksAdapter.VideoInterviewHolder
            holder.block = element

            // Flag from VideoSessionsHelper about element.availableTimes. When it is false and
            // nothing is scheduled, completed or missed, the row shows the no-sessions state.
            val availableSessions = VideoSessionsHelper.areAvailableSessionsAreInFuture(element.availableTimes)

            val selectedVideoSession = VideoSessionsHelper.getNextSelectedVideoSessionTime(element.selectedTimes)

            val completedSessionTime = VideoSessionsHelper.getCompletedTime(element.selectedTimes)

            val hasScheduledVideoSession = selectedVideoSession != null

            val hasScheduledSessionCompleted = completedSessionTime != null

            // A no-show is checked only on the next selected session, by identity against the enum
            // constant.
            val hasUserNoShow = selectedVideoSession != null &&
                    selectedVideoSession.status === AvailableDateTimeStatus.USER_NO_SHOW

            Logger.i(TAG, "SelectedVideoSession: " + selectedVideoSession?.id)

            // Set here from hasScheduledVideoSession, but every state method below sets this
            // layout again.
            holder.scheduledSessionLayout.apply {
                this?.visibility = if (hasScheduledVideoSession) View.VISIBLE else View.GONE
            }

            // The order sets precedence: a completed session wins over a no-show, a no-show over a
            // pending scheduled session, and available times matter only when none of these apply.
            // For example, if getCompletedTime finds a time while a later session is also
            // selected, the completed state is shown and no timer starts.
            if (hasScheduledSessionCompleted) {
                showCompletedSession(holder)
            } else if (hasUserNoShow) {
                showNoShowSession(holder)
            } else if (hasScheduledVideoSession) {
                startSessionTimer(holder, selectedVideoSession!!)
            } else if (!availableSessions) {
                showNoAvailableSessions(holder)
            } else {
                showAvailableSessions(holder, element)
            }
        }
    }

    /**
     * Acts only on this presenter's request code with RESULT_OK. The view reloads only when the
     * returned intent carries "finished" as true, and a missing intent or extra counts as false.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == VIDEO_SESSION_CODE && resultCode == Activity.RESULT_OK) {
            val finished = data?.getBooleanExtra("finished", false)
            if (finished == true) {
                mView!!.refreshActivity()
            }
        }
    }


    /**
     * The completed state reuses the available-sessions row as a message with both a title and a
     * subtitle, hides the scheduled block and hides the arrow.
     */
    fun showCompletedSession(holder: DescriptionBlocksAdapter.VideoInterviewHolder) {
        holder.availableSessionLayout.apply {
            this?.visibility = View.VISIBLE
        }
        holder.scheduledSessionLayout.apply {
            this?.visibility = View.GONE
        }
        holder.actionTextView.apply {
            this?.setText(mView?.activity!!.getString(R.string.completed_session_subtitle))
        }
        holder.actionTitleTextView.apply {
            this?.setText(mView?.activity!!.getString(R.string.completed_session_title))
        }
        holder.actionTitleTextView.apply {
            this?.visibility = View.VISIBLE
        }
        holder.arrowImageView.apply {
            this?.visibility = View.GONE
        }
    }

    /**
     * The no-show state shows only the subtitle: the title and the arrow are hidden.
     */
    fun showNoShowSession(holder: DescriptionBlocksAdapter.VideoInterviewHolder) {
        holder.availableSessionLayout.apply {
            this?.visibility = View.VISIBLE
        }
        holder.scheduledSessionLayout.apply {
            this?.visibility = View.GONE
        }
        holder.actionTextView.apply {
            this?.setText(mView?.activity!!.getString(R.string.no_show_session_subtitle))
        }
        holder.actionTitleTextView.apply {
            this?.visibility = View.GONE
        }
        holder.arrowImageView.apply {
            this?.visibility = View.GONE
        }
    }

    /**
     * Shows the no_available_sessions text in the available-sessions row, with no arrow.
     */
    fun showNoAvailableSessions(holder: DescriptionBlocksAdapter.VideoInterviewHolder) {
        holder.availableSessionLayout.apply {
            this?.visibility = View.VISIBLE
        }
        holder.scheduledSessionLayout.apply {
            this?.visibility = View.GONE
        }
        holder.actionTextView.apply {
            this?.setText(mView?.activity!!.getString(R.string.no_available_sessions))
        }
        holder.arrowImageView.apply {
            this?.visibility = View.GONE
        }
    }

    /**
     * The only state that shows the arrow and attaches a row click listener. The listener is built
     * from this presenter and the block.
     */
    fun showAvailableSessions(holder: DescriptionBlocksAdapter.VideoInterviewHolder, block: DescriptionBlock) {
        holder.actionTextView.apply {
            this?.setText(mView?.activity!!.getString(R.string.view_available_sessions))
        }
        holder.arrowImageView.apply {
            this?.visibility = View.VISIBLE
        }
        holder.availableSessionLayout.apply {
            this?.visibility = View.VISIBLE
        }
        holder.availableSessionLayout.apply {
            this?.setOnClickListener(DescriptionBlocksAdapterPresenterShowAvailableSessionsClosure(this@DescriptionBlocksAdapterPresenter, block))
        }

    }

    /**
     * Both listeners capture this session. addToCalendarText opens a calendar editor for it, and
     * modifyText cancels the session through the API.
     */
    fun setupAddCalendarCancelSession(holder: DescriptionBlocksAdapter.VideoInterviewHolder, session: AvailableDateTime) {
        Logger.i(TAG, "ListenToCancelingVideoSession: " + session.id)
        holder.addToCalendarText.apply {
            this?.setOnClickListener { addEventToCalendar(session) }
        }

        holder.modifyText.apply {
            this?.setOnClickListener { cancelVideoSession(holder, session) }
        }
    }

    /**
     * Layout for a confirmed session that has not started yet. The timer and standby texts are
     * hidden, and the calendar and cancel actions are wired again on each call.
     */
    fun showConfirmedSessionLayout(holder: DescriptionBlocksAdapter.VideoInterviewHolder, session: AvailableDateTime) {
        holder.scheduledSessionLayout.apply {
            this?.visibility = View.VISIBLE
        }
        holder.scheduledSessionLayout.apply {
            this?.visibility = View.VISIBLE
        }
        holder.confirmedSessionTextLayout.apply {
            this?.visibility = View.VISIBLE
        }
        holder.timerSessionTextLayout.apply {
            this?.visibility = View.GONE
        }
        holder.standBySessionTextLayout.apply {
            this?.visibility = View.GONE
        }
        setupAddCalendarCancelSession(holder, session)
    }

    /**
     * The subtitle is the formatted start time followed by the duration in minutes. For example, a
     * 30-minute session gives "<date> (30M)". A null startTime throws at the !!.
     */
    fun displayConfirmedSessionDetails(holder: DescriptionBlocksAdapter.VideoInterviewHolder, time: AvailableDateTime) {
        holder.scheduledTitleTextView.apply {
            this?.setText(mView?.activity!!.getString(R.string.your_session_scheduled_on))
        }
        holder.scheduledSubTitleTextView.apply {
            this?.setText(String.format("%s (%sM)", DateHelper.getFormattedDateWithHour(
                    time.startTime!!),
                    time.duration))
        }
        holder.addToCalendarLayout.apply {
            this?.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the ready text inside the scheduled block and hides the other status texts. A tap on
     * the ready body hands the session to SessionReadyClickListener.
     */
    fun showReadySessionLayout(holder: DescriptionBlocksAdapter.VideoInterviewHolder, session: AvailableDateTime) {
        holder.scheduledSessionLayout.apply {
            this?.visibility = View.VISIBLE
        }
        holder.readyTextLayout.apply {
            this?.visibility = View.VISIBLE
        }
        holder.standBySessionTextLayout.apply {
            this?.visibility = View.GONE
        }
        holder.confirmedSessionTextLayout.apply {
            this?.visibility = View.GONE
        }
        holder.timerSessionTextLayout.apply {
            this?.visibility = View.GONE
        }
        holder.standBySessionTextLayout.apply {
            this?.visibility = View.GONE
        }
        holder.readyBodyTextView.apply {
            this?.setOnClickListener(SessionReadyClickListener(this@DescriptionBlocksAdapterPresenter, session))
        }
    }


    /**
     * checkSessionStatus
     * @param holder
     * @param session
     * check the session status change
     */
    fun checkSessionStatus(holder: DescriptionBlocksAdapter.VideoInterviewHolder, session: AvailableDateTime) {
        // Starts status polling once per holder: the first run comes after 1000 ms and then every
        // 5000 ms, on the Timer's own background thread. A new Timer is made only when the holder
        // has none or its current one is no longer in holder.timers, so repeated calls while
        // polling add nothing.
        if (holder.checkStatusTimer == null || !holder.timers!!.contains(holder.checkStatusTimer!!)) {
            holder.checkStatusTimer = Timer()
            holder.timers!!.add(holder.checkStatusTimer!!)
            holder.checkStatusTimer!!.scheduleAtFixedRate(DescriptionBlocksAdapterPresenterCheckSessionStatusClosure(this, session, holder), 1000, 5000)
        }
    }

    /**
     * stopSessionTimer
     * @param viewHolder
     * it cancels the video session timer
     */
    fun stopSessionTimer(viewHolder: DescriptionBlocksAdapter.VideoInterviewHolder) {
        // cancel leaves holder.timer assigned. While that timer is still in holder.timers,
        // startSessionTimer will not create another one for this holder.
        if (viewHolder.timer != null) {
            viewHolder.timer!!.cancel()
        }
    }

    /**
     * onConfirmedSessionTimerHasBegun
     * @param holder
     * @param session
     */
    fun onConfirmedSessionTimerHasBegun(holder: DescriptionBlocksAdapter.VideoInterviewHolder, session: AvailableDateTime) {
        // Shows the running-session layout, wires the calendar and cancel actions, then writes the
        // elapsed-time text.
        showSessionTimerLayout(holder)
        setupAddCalendarCancelSession(holder, session)
        displayTheSessionTimerDetails(holder, session)
    }

    /**
     * Only the one-second timer is cancelled before switching to the passed layout;
     * checkStatusTimer is not touched here.
     */
    fun onSessionPassed(holder: DescriptionBlocksAdapter.VideoInterviewHolder) {
        if (holder.timer != null) {
            holder.timer!!.cancel()
        }
        showSessionPassedLayout(holder)
    }

    /**
     * Only the one-second timer is cancelled before switching to the completed layout;
     * checkStatusTimer is not touched here.
     */
    fun onSessionCompleted(holder: DescriptionBlocksAdapter.VideoInterviewHolder) {
        if (holder.timer != null) {
            holder.timer!!.cancel()
        }
        showCompletedLayout(holder)
    }

    /**
     * onConfirmedSessionTimerHasNotBegun
     * @param holder
     * @param session
     */
    fun onConfirmedSessionTimerHasNotBegun(holder: DescriptionBlocksAdapter.VideoInterviewHolder, session: AvailableDateTime) {
        // showConfirmedSessionLayout sets visibility and listeners first, then
        // displayConfirmedSessionDetails fills in the texts.
        showConfirmedSessionLayout(holder, session)
        displayConfirmedSessionDetails(holder, session)
    }


    /**
     * onConfirmedSessionTimerIsOver
     * @param holder
     * @param session
     * it handles the event when session timer is over
     */
    fun onConfirmedSessionTimerIsOver(holder: DescriptionBlocksAdapter.VideoInterviewHolder, session: AvailableDateTime) {
        // The order matters: the one-second timer stops, the standby layout shows, then the
        // five-second status poll starts.
        stopSessionTimer(holder)
        showSessionStandbyLayout(holder)
        checkSessionStatus(holder, session)

    }

    /**
     * hideVideSessionLayout
     * @param holder
     * it hides the video available sessions and scheduled session text layouts
     */
    fun hideVideSessionLayout(holder: DescriptionBlocksAdapter.VideoInterviewHolder) {
        // Hides both the scheduled and the available-sessions blocks; other methods show whichever
        // one applies afterwards.
        holder.scheduledSessionLayout.apply {
            this?.visibility = View.GONE
        }
        holder.availableSessionLayout.apply {
            this?.visibility = View.GONE
        }
    }

    /**
     * The completed message sits inside the scheduled block. The timer, calendar, confirmed,
     * standby and available-sessions parts are hidden.
     */
    fun showCompletedLayout(holder: DescriptionBlocksAdapter.VideoInterviewHolder) {
        holder.completedTextLayout.apply {
            this?.visibility = View.VISIBLE
        }
        holder.scheduledSessionLayout.apply {
            this?.visibility = View.VISIBLE
        }

        holder.timerSessionTextLayout.apply {
            this?.visibility = View.GONE
        }
        holder.addToCalendarLayout.apply {
            this?.visibility = View.GONE
        }
        holder.confirmedSessionTextLayout.apply {
            this?.visibility = View.GONE
        }

        holder.standBySessionTextLayout.apply {
            this?.visibility = View.GONE
        }
        holder.availableSessionLayout.apply {
            this?.visibility = View.GONE
        }
    }

    /**
     * Like showCompletedLayout, but with sessionPassedTextLayout shown and completedTextLayout
     * hidden.
     */
    fun showSessionPassedLayout(holder: DescriptionBlocksAdapter.VideoInterviewHolder) {
        holder.scheduledSessionLayout.apply {
            this?.visibility = View.VISIBLE
        }
        holder.sessionPassedTextLayout.apply {
            this?.visibility = View.VISIBLE
        }
        holder.completedTextLayout.apply {
            this?.visibility = View.GONE
        }
        holder.timerSessionTextLayout.apply {
            this?.visibility = View.GONE
        }
        holder.addToCalendarLayout.apply {
            this?.visibility = View.GONE
        }
        holder.confirmedSessionTextLayout.apply {
            this?.visibility = View.GONE
        }

        holder.standBySessionTextLayout.apply {
            this?.visibility = View.GONE
        }
        holder.availableSessionLayout.apply {
            this?.visibility = View.GONE
        }
    }

    /**
     * startSessionTimer
     * @param holder
     * @param session
     * it starts the session timer by scheduling a timer task
     */
    fun startSessionTimer(holder: DescriptionBlocksAdapter.VideoInterviewHolder, session: AvailableDateTime) {

        // The background colour comes from the theme preference string. Color.parseColor throws
        // IllegalArgumentException if that string cannot be parsed.
        holder.scheduledSessionLayout.apply {
            this?.backgroundColor = Color.parseColor(MyPreferences.getThemeColor())
        }

        // Same guard as in checkSessionStatus: a Timer is created only when the holder has none or
        // its timer has been dropped from holder.timers, so rebinding a scheduled row keeps the
        // existing timer. The task runs at once (delay 0) and then every 1000 ms on the Timer
        // thread.
        if (holder.timer == null || !holder.timers!!.contains(holder.timer!!)) {
            holder.addToCalendarLayout.apply {
                this?.visibility = View.GONE
            }
            holder.timer = Timer()
            holder.timers!!.add(holder.timer!!)
            hideVideSessionLayout(holder)
            holder.timer?.scheduleAtFixedRate(SessionTimerTask(this, session, holder), 0, 1000)
        }
    }

    /**
     * Starts VideoActivity with the token, room and endMessage extras, using VIDEO_SESSION_CODE so
     * that onActivityResult can recognise the result.
     */
    fun launchVideoSession(token: String, room: String, endMessage: String) {
        val intent = Intent(mView?.activity!!, VideoActivity::class.java)
        intent.putExtra("token", token)
        intent.putExtra("room", room)
        intent.putExtra("endMessage", endMessage)
        mView?.activity!!.startActivityForResult(intent, VIDEO_SESSION_CODE)
    }

    /**
     * addEventToCalendar
     * @param session
     * it opens the calendar to add the session as an event
     */
    fun addEventToCalendar(session: AvailableDateTime) {
        // A fixed default name is used when the application has no community name.
        var communityName = FCApp.application?.communityName ?: "Fuel Cycle"
        val insertIntent = Intent(Intent.ACTION_EDIT)
        // ACTION_EDIT with the calendar event item MIME type lets a calendar app open a prefilled
        // event editor instead of inserting the event silently.
        insertIntent.type = "vnd.android.cursor.item/event"
        insertIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, session.startTime!!)
        // The end time is the start time plus the duration converted from minutes to milliseconds.
        // For example, a 45-minute session ends 2,700,000 ms after startTime. A null startTime or
        // duration throws at the !!.
        insertIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, session.startTime!! +
                DateHelper.convertMinutesToMillseconds(session.duration!!))
        insertIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
        insertIntent.putExtra(CalendarContract.Events.TITLE,
                String.format(mView?.activity!!.getString(R.string.video_chat_with),
                        communityName))
        insertIntent.putExtra(CalendarContract.Events._ID, session.startTime!!.toString())
        mView?.activity!!.startActivity(insertIntent)
        FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.FC_LIVE_CALENDAR_ADD
        ).withProperties(EventProperty.getVideoInterviewCalendarProperties(session)))
    }

    /**
     * getFutureSessions
     * @param availableSessions
     * it returns a list of future sessions
     */
    fun getFutureSessions(availableSessions: List<AvailableDateTime>): List<AvailableDateTime> {
        // Keeps sessions whose start, read as epoch milliseconds, is in the future, in their
        // original order. Any session with a null startTime throws at the !!.
        val futureSessions = ArrayList<AvailableDateTime>()
        for (s in availableSessions) {
            if (DateHelper.isDateInFutrue(Date(s.startTime!!))) {
                futureSessions.add(s)
            }
        }
        return futureSessions
    }

    /**
     * getFomattedTimeList
     * @param availableSessions
     * it returns the sessions formatted as time and duration
     */
    fun getFomattedTimeList(availableSessions: List<AvailableDateTime>): List<String> {
        // filterTo is used only for its side effect: the predicate adds one formatted string per
        // session, and the filtered list is discarded. Output index i therefore matches input
        // index i, for example "<date> (30m)".
        val formattedList = ArrayList<String>()
        availableSessions.filterTo(ArrayList<AvailableDateTime>()) {
            formattedList.add(String.format("%s (%sm)", DateHelper.getFormattedDateWithHour(it.startTime!!), it.duration))
        }
        return formattedList
    }

    /**
     * cancelVideoSession
     * @param holder
     * @param sessionTime
     * it cancels the video session
     */
    fun cancelVideoSession(holder: DescriptionBlocksAdapter.VideoInterviewHolder, sessionTime: AvailableDateTime) {
        Logger.i(TAG, "cancelVideoSession: " + sessionTime.id!!.toString())
        // observeOn delivers the response on the Android main thread, where the holder views and
        // the refresh are touched.
        FuelCycleApi.getEndpoints().cancelVideoSession(sessionTime.id!!).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<ApiResponse<*>> {
                    override fun call(response: ApiResponse<*>) {
                        Logger.i(TAG, "Success: " + response.success)
                        response.let {
                            // On a non-error response both timers are cancelled and set to null,
                            // so the guards in startSessionTimer and checkSessionStatus create
                            // fresh timers on the next bind. The view then reloads. A response
                            // with the error flag set does nothing, and a failed request only
                            // prints its stack trace.
                            if (!it.error) {
                                if (holder.timer != null) {
                                    holder.timer!!.cancel()
                                    holder.timer = null
                                }
                                if (holder.checkStatusTimer != null) {
                                    holder.checkStatusTimer!!.cancel()
                                    holder.checkStatusTimer = null
                                }

                                mView!!.refreshActivity()

                                FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.CANCELLED_VIDEO_INTERVIEW)
                                        .withProperties(EventProperty.getVideoInterviewCancelledProperties(sessionTime)))
                            }
                        }
                    }
                }, Action1<Throwable> { it.printStackTrace() })
    }


    /**
     * schduleVideoSession
     * @param contentId
     * @param sessionTime
     * it schedules the selected video session
     */
    fun schduleVideoSession(contentId: String?, sessionTime: AvailableDateTime) {
        Logger.i(TAG, "schduleVideoSession: " + sessionTime.id!!.toString())
        // No request is made when contentId is null; showAvailableSessionsDialog passes activityId
        // here.
        if (contentId != null) {
            FuelCycleApi.run(DescriptionBlocksAdapterPresenterSchduleVideoSessionClosure(sessionTime, contentId))
                    .subscribe(object : Action1<ApiResponse<*>> {
                        override fun call(response: ApiResponse<*>) {
                            Logger.i(TAG, "Success: " + response.success)
                            response?.let {
                                // The view reloads and the scheduling event is logged only when
                                // the response reports success.
                                if (it.success!!) {
                                    mView.refreshActivity()
                                    FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.SCHEDULED_VIDEO_INTERVIEW
                                    ).withProperties(EventProperty.getVideoInterviewScheduledProperties(sessionTime)))
                                }
                            }
                        }
                    },
                            Action1<Throwable> {
                                RuntimeException()
                                // A failed request still reloads the view, so the row is rebuilt
                                // from whatever the reload returns.
                                mView.refreshActivity()
                            })
        }
    }

    /**
     * showAvailableSessionsDialog
     * @param activity
     * @param availableSessions
     * it opens the available session dialog
     */
    fun showAvailableSessionsDialog(activity: Activity, availableSessions: List<AvailableDateTime>) {
        // Past sessions are filtered out. If none are left, a toast is posted on the main thread
        // and no dialog opens.
        val futureSessions = getFutureSessions(availableSessions)
        if (futureSessions.isEmpty()) {
            MainLooper.runOnMainThread(Runnable { Toast.makeText(activity, mView?.activity!!.getString(R.string.no_available_sessions), Toast.LENGTH_LONG).show() })
            return
        }
        val formattedList = getFomattedTimeList(futureSessions)
        val dialog = DialogPlus.newDialog(activity)
                .setOnItemClickListener { _, _, _, _ -> }
                .setExpanded(true)
                .setContentHolder(ViewHolder(R.layout.dialog_sessions_layout))
                .create()
        dialog.show()
        val numberPicker = dialog.holderView!!.findViewById(R.id.numberPicker) as NumberPicker
        // The picker indexes futureSessions from 0 to size-1 and shows their formatted strings;
        // three future sessions give the range 0 to 2.
        numberPicker.minValue = 0
        numberPicker.maxValue = futureSessions.size - 1
        numberPicker.displayedValues = formattedList.toTypedArray()
        val selectText = dialog.findViewById(R.id.selectText)
        selectText.setOnClickListener {
            // The picker index refers to futureSessions, but scheduling uses availableSessions, so
            // the chosen text is looked up in a formatting of the full list. For example, with
            // [past A, future B, future C], picking 1 (C) finds index 2, which is C. Identical
            // strings resolve to the first match. An index of -1 schedules nothing, but the dialog
            // still closes.
            val index = getFomattedTimeList(availableSessions).indexOf(formattedList[numberPicker.value])
            if (index >= 0) {
                schduleVideoSession(activityId, availableSessions[index])
            }
            dialog.dismiss()
        }
        val cancelText = dialog.findViewById(R.id.cancelText)
        cancelText.setOnClickListener { dialog.dismiss() }
    }


    /**
     * Writes DateHelper's minutes-and-seconds text for the session start into the timer subtitle.
     */
    fun displayTheSessionTimerDetails(holder: DescriptionBlocksAdapter.VideoInterviewHolder, session: AvailableDateTime) {
        holder.timerSubTitleTextView.apply {
            this?.text = DateHelper.getElapsedTimeInMinutesAndSeconds(Date(session.startTime!!))
        }
    }

    /**
     * Running-session layout: the timer text and the calendar actions are shown, while the
     * confirmed, standby and available-sessions parts are hidden.
     */
    fun showSessionTimerLayout(holder: DescriptionBlocksAdapter.VideoInterviewHolder) {
        holder.scheduledSessionLayout.apply {
            this?.visibility = View.VISIBLE
        }
        holder.timerSessionTextLayout.apply {
            this?.visibility = View.VISIBLE
        }
        holder.addToCalendarLayout.apply {
            this?.visibility = View.VISIBLE
        }
        holder.confirmedSessionTextLayout.apply {
            this?.visibility = View.GONE
        }
        holder.standBySessionTextLayout.apply {
            this?.visibility = View.GONE
        }
        holder.availableSessionLayout.apply {
            this?.visibility = View.GONE
        }
    }

    /**
     * Standby layout after the countdown ends: only the standby text is shown inside the scheduled
     * block, and the calendar actions are hidden.
     */
    fun showSessionStandbyLayout(holder: DescriptionBlocksAdapter.VideoInterviewHolder) {
        holder.scheduledSessionLayout.apply {
            this?.visibility = View.VISIBLE
        }
        holder.standBySessionTextLayout.apply {
            this?.visibility = View.VISIBLE
        }
        holder.timerSessionTextLayout.apply {
            this?.visibility = View.GONE
        }
        holder.confirmedSessionTextLayout.apply {
            this?.visibility = View.GONE
        }
        holder.addToCalendarLayout.apply {
            this?.visibility = View.GONE
        }
        holder.availableSessionLayout.apply {
            this?.visibility = View.GONE
        }
    }


    /**
     * displaySurveyInfo is true when the survey has not been taken or allows a retake. A null
     * survey counts as taken and not retakeable. For example, taken with no retake shows the
     * completed layout and removes the tap, while not yet taken hides it and opens survey.link on
     * tap.
     */
    fun handleSurveyDisplay(viewHolder: DescriptionBlocksAdapter.WebViewHolder, block: DescriptionBlock?) {
        var survey = viewHolder.survey
        val displaySurveyInfo = if (!(survey?.takenByUser ?: true) || (survey?.allowRetake ?: false)) {
            true
        } else {
            false
        }
        viewHolder!!.completedSurveyLayout.setVisibility(if (displaySurveyInfo) View.GONE else View.VISIBLE)
        if (displaySurveyInfo) {
            viewHolder.actionLayout.setOnClickListener(View.OnClickListener {
                WebViewHelper.showSurvey(mView?.activity!!, survey?.link)
                FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.TAPPED_ON_DESCRIPTION_BLOCK).withProperties(
                        EventProperty.getTappedDescriptionBlockProperties(block)))
            })
        } else {
            // The listener is cleared because a recycled holder may still carry the tap listener
            // from an earlier open survey.
            viewHolder.actionLayout.setOnClickListener(null)
        }
    }

    /**
     * Must agree with onCreateViewHolder and onBindViewHolder. IMAGE, VIDEO and EMBED files share
     * the image layout. Other or null file types, surveys and overlays share survey_list_item.
     * INTERVIEW uses video_interview, and any other block type falls back to the HTML layout.
     */
    fun getItemViewType(position: Int): Int {
        val element = mView?.descriptionBlocks!![position]
        when (element.type) {
            DescriptionBlockType.BASIC_HTML -> {
                return R.layout.activity_description_block_baisc_html_item
            }
            DescriptionBlockType.FILE -> {
                when (element.file?.type) {
                    FileType.IMAGE -> return R.layout.activity_description_block_image_item
                    FileType.VIDEO,
                    FileType.EMBED -> return R.layout.activity_description_block_image_item
                    else -> return R.layout.survey_list_item
                }
            }
            DescriptionBlockType.SURVEY ->
                return R.layout.survey_list_item

            DescriptionBlockType.OVERLAY ->
                return R.layout.survey_list_item

            DescriptionBlockType.INTERVIEW ->  return R.layout.video_interview
            else -> {}
        }
        return R.layout.activity_description_block_baisc_html_item
    }
}
