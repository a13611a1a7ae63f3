/*
 * Shows the signed-in member's notifications in a list and opens the matching screen when one is
 * tapped. onCreateView binds the views, starts an AlertAsynTask, and calls loadNotifications. That
 * call fetches up to 500 notifications, passes them to NotificationAsyntask.formatNotifications,
 * and posts a NotificationEvent on the Otto bus. populateListView receives that event, keeps only
 * comment, like and rating notifications for content and uploaded files, and then fills the
 * adapter or shows the empty message. onItemClick picks a destination by notification type: the
 * reward screen, content detail, module content, comments or the gallery.
 */
package com.cyvotor.android.notifications;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotor.android.FCApp;
import com.cyvotor.android.activity.ActivityDetailActivity;
import com.cyvotor.android.activity.MemberForumActivity;
import com.cyvotor.android.analytics.EventDetails;
import com.cyvotor.android.analytics.EventName;
import com.cyvotor.android.analytics.EventProperty;
import com.cyvotor.android.api.FuelCycleApi;
import com.cyvotor.android.api.model.ApiResponse;
import com.cyvotor.android.api.model.Attachment;
import com.cyvotor.android.api.model.LabelsBean;
import com.cyvotor.android.api.model.Notification;
import com.cyvotor.android.api.model.NotificationBean;
import com.cyvotor.android.api.model.NotificationType;
import com.cyvotor.android.base.fragment.BaseFragment;
import com.cyvotor.android.comments.CommentsActivity;
import com.cyvotor.android.events.HomeViewChangedEvent;
import com.cyvotor.android.events.NotificationEvent;
import com.cyvotor.android.gallery.GalleryActivity;
import com.cyvotor.android.helper.BusProvider;
import com.cyvotor.android.helper.Logger;
import com.cyvotor.android.helper.MyPreferences;
import com.cyvotor.android.home.HomeActivity;
import com.cyvotor.android.library.R;
import com.cyvotor.android.notifications.adapter.NotificationAdapter;
import com.cyvotor.android.rewards.RewardActivity;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Subscribe;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class NotificationsFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {


    /**
     * Root view inflated in onCreateView; populateListView, setShowEmptyView and the error
     * callback look up child views through it.
     */
    private View view;

    private View footerView;
    private TextView titleTextView;
    /**
     * Supplies the navigation title labels in setView; it is only used if setPostFetchResponse was
     * called before onCreateView runs.
     */
    private PostFetchLoginBean postFetchResponse;

    /**
     * Checked by onScroll together with isCompleteDataFetched; populateListView and the null-event
     * path set it back to false.
     */
    private boolean isLoading;

    /**
     * Set to true once the list is known to be empty, which stops onScroll from treating the list
     * end as a reason to load more; onResume clears it.
     */
    private boolean isCompleteDataFetched = false;
    private NotificationAdapter adapter;
    private int index = 0;
    private AlertAsynTask alertAsyn;
    private NotificationAsyntask notificationAsyn;
    private Toolbar toolbar;
    private AVLoadingIndicatorView progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.notification, container, false);
        bindView(view);
        setView();

        // The two false flags are passed straight to AlertAsynTask's constructor; the task starts
        // here and runs alongside the notification request.
        alertAsyn = new AlertAsynTask(this.getActivity(), false,false);
        alertAsyn.execute();

        // The progress bar must be assigned before loadNotifications, because both the success
        // path (through populateListView) and handleError hide it.
        progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // Created before loadNotifications because the success callback calls formatNotifications
        // on it; the 500 matches the page size requested from the API.
        notificationAsyn = new NotificationAsyntask(this.getActivity(), 0, 500, true);
        loadNotifications();

        // Registration lets populateListView receive the NotificationEvent posted by
        // loadNotifications; observeOn queues that delivery on the main thread, so it arrives
        // after this method returns.
        BusProvider.Companion.register(this);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        titleTextView = (TextView) view.findViewById(R.id.toolbarTitleText);
        titleTextView.setText(MyPreferences.Companion.getNotificationsLabel());
        titleTextView.setTextColor(Color.parseColor(MyPreferences.Companion.getThemeColor()));

        // Tells other bus subscribers that the home content has switched to this screen.
        BusProvider.Companion.post(new HomeViewChangedEvent());

        return view;
    }

    /**
     * Requests up to 500 notifications and observes the result on the main thread, so the
     * callbacks can touch views and show toasts directly.
     */
    public void loadNotifications() {
        FuelCycleApi.Companion.getEndpoints().getNotifications(500)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ApiResponse<Notification>>() {
                    @Override
                    public void call(ApiResponse<Notification> apiResponse) {
                        Logger.Companion.i("Loaded Notifications", "");
                        Notification notification = apiResponse.getData();
                        // Hands the raw list and its count to the task before the event is posted;
                        // the list view itself is filled by populateListView from the event.
                        notificationAsyn.formatNotifications(notification.getNotifications(), notification.getNotificationsCount());
                        BusProvider.Companion.post(new NotificationEvent(notification));

                        // The logged count is the size of the unfiltered list, or 0 when the
                        // notification or its list is null.
                        FCApp.Companion.getAnalyticsManager().logEvent(new EventDetails(EventName.LOADED_NOTIFICATIONS)
                                .withProperties(EventProperty.Companion.getLoadedNotificationsProperties(notification != null && notification.getNotifications() != null ? notification.getNotifications().size() : 0)));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.Companion.e("NotificationsFragment", throwable.toString());
                        // The toast uses the root view's context; handleError then hides the
                        // progress bar and may redirect on a 302.
                        Toast.makeText(view.getContext(), view.getContext().getString(R.string.api_error), Toast.LENGTH_LONG).show();
                        handleError(throwable);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public PostFetchLoginBean getPostFetchResponse() {
        return postFetchResponse;
    }

    public void setPostFetchResponse(PostFetchLoginBean postFetchResponse) {
        this.postFetchResponse = postFetchResponse;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.Companion.unregister(this);
    }

    /**
     * Builds the list: inflates the loading footer, attaches the click listener and adapter, and
     * sets the navigation title from postFetchResponse labels when those exist.
     */
    private void setView() {

        FCApp application = (FCApp) getActivity().getApplication();

        PostFetchLoginBean postFetchResponse = getPostFetchResponse();

        TextView navigationTitle = (TextView) view.findViewById(R.id.title);

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.layout_loading_footer, null);
        adapter = new NotificationAdapter(getActivity());
        ListView notificationsListView = (ListView) view.findViewById(R.id.list_view_notification);
        notificationsListView.setOnItemClickListener(this);
        // The footer is added before setAdapter, because older Android versions reject
        // addFooterView once an adapter is set.
        notificationsListView.addFooterView(footerView);
        notificationsListView.setAdapter(adapter);
        if (navigationTitle != null && postFetchResponse != null && postFetchResponse.getLabels() != null) {
            LabelsBean labelsBean = postFetchResponse.getLabels();
            navigationTitle.setText(labelsBean.getNotifications());
        }
    }

    /**
     * Otto calls this for every NotificationEvent posted on the bus while the fragment is
     * registered, including the one from loadNotifications.
     */
    @Subscribe
    public void populateListView(NotificationEvent notificationEvent) {

        Notification notification;
        if (notificationEvent == null ) {
            Toast.makeText(getContext(), getString(R.string.api_error), Toast.LENGTH_LONG).show();
            isLoading = false;
            progressBar.setVisibility(View.GONE);
        } else {
            notification = notificationEvent.getNotification();
            TextView tv = (TextView) view.findViewById(R.id.no_notification_textview);
            if (notification != null) {

                if (notification != null) {
                    ArrayList<NotificationBean> notificationList = notification.getNotifications();
                    // The filtered list is never null and contains only the seven content and file
                    // types, so notification types outside that set never reach the adapter.
                    notificationList = filterOutNotifications(notificationList);

                    if (notificationList != null) {
                        // An empty result hides the list, shows the no-notifications text and
                        // marks the data as complete so scrolling won't look for more.
                        if (notificationList.size() == 0) {
                            view.findViewById(R.id.list_view_notification).setVisibility(View.GONE);
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(getString(R.string.no_notifications_to_display));
                            isCompleteDataFetched = true;

                        } else {
                            // Items are appended to whatever the adapter already holds, so a
                            // second event adds rows rather than replacing them.
                            adapter.addNotificationsList(notificationList);
                            adapter.notifyDataSetChanged();
                            // The scroll listener is attached only while the adapter holds 20 or
                            // fewer rows; with 21 or more rows onScroll is never wired.
                            if (adapter.getCount() <= 20) {
                                ListView notificationsListView = (ListView) view.findViewById(R.id.list_view_notification);
                                notificationsListView.setOnScrollListener(this);
                            }
                        }
                        if (notificationList == null || notificationList.isEmpty()) {
                            setShowEmptyView(true);

                        }
                    } else {
                        view.findViewById(R.id.list_view_notification).setVisibility(View.GONE);
                        tv.setVisibility(View.VISIBLE);
                        isCompleteDataFetched = true;
                    }

                } else {
                    setShowEmptyView(true);
                }
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(getString(R.string.no_notifications_to_display));
                isCompleteDataFetched = true;
            }
            // Whatever the outcome, the footer and progress bar are hidden and loading is marked
            // finished.
            showHideFooterView(false);
            isLoading = false;
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Toggles between the empty-message text and the list: show=true makes the text visible and
     * hides the list, show=false does the reverse. Either way it marks the data as complete.
     */
    private void setShowEmptyView(boolean show) {
        final TextView tv = (TextView) view.findViewById(R.id.no_notification_textview);
        tv.setText(getString(R.string.no_notifications_to_display));
        tv.setVisibility((show) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.list_view_notification).setVisibility((!show) ? View.VISIBLE : View.GONE);
        isCompleteDataFetched = true;
    }

    /**
     * Returns a new list and leaves the input untouched. A null input gives an empty list, and
     * null entries or entries with a null type are dropped. For example, [CONTENT_LIKE,
     * QUEST_REWARD_AUTHORIZATION, null] becomes [CONTENT_LIKE].
     */
    public ArrayList<NotificationBean> filterOutNotifications(ArrayList<NotificationBean> notifications) {
        ArrayList<NotificationBean> notificationBeans = new ArrayList<NotificationBean>();
        if (notifications != null) {
            for (NotificationBean notification : notifications) {
                if (notification != null && notification.getType() != null && (notification.getType() == NotificationType.CONTENT_COMMENT
                        || notification.getType() == NotificationType.CONTENT_LIKE
                        || notification.getType() == NotificationType.CONTENT_RATING
                        || notification.getType() == NotificationType.CONTENT_COMMENT_LIKE
                        || notification.getType() == NotificationType.UPLOADED_FILE_LIKE
                        || notification.getType() == NotificationType.UPLOADED_FILE_RATING
                        || notification.getType() == NotificationType.UPLOADED_FILE_COMMENT)) {
                    notificationBeans.add(notification);
                }
            }
        }
        return notificationBeans;
    }

    /**
     * Prints the stack trace. When the error is a RestException with status 302, it treats the
     * session as expired and returns to HomeActivity. It always hides the progress bar.
     */
    public void handleError(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
            if (throwable instanceof RestException) {
                RestException restException = (RestException) throwable;
                if (1000 == restException.getHttpStatusCode()||1026 == restException.getHttpStatusCode()
                        ||1025 == restException.getHttpStatusCode()) {
                } else if (302 == restException.getHttpStatusCode()) {
                    // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity instance and
                    // removes the activities above it; the "action" extra tells it why it was
                    // reopened.
                    Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    homeIntent.putExtra("action","session expired");
                    startActivity(homeIntent);

                } else if (200 <= restException.getHttpStatusCode() && 500 == restException.getHttpStatusCode()) {

                }
            }
        }
        progressBar.setVisibility(View.GONE);


    }


    /**
     * Builds a non-cancelable dialog with a single button that closes it; the title is a custom
     * TextView so it can use alert_title_color and 20-pixel padding.
     */
    public void showAlert(String title, String message, String buttonLabel) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alert = builder.create();
        TextView myView = new TextView(getActivity());
        myView.setText(title);
        myView.setPadding(20, 20, 20, 20);
        myView.setTextSize(20);
        myView.setTextColor(getResources().getColor(R.color.alert_title_color));
        alert.setCustomTitle(myView);
        // Skips showing when the host activity is finishing, since a dialog attached to a
        // finishing activity's window can fail to show.
        if (!getActivity().isFinishing()) {
            alert.show();
            alert.getWindow().getAttributes();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Opens the gallery on one attachment of a user activity; onItemClick always passes position
     * 0.
     */
    private void launchGallery(Attachment attachment, int position) {
        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        intent.putExtra("activityId", attachment.getContentId());
        intent.putExtra("attachmentId", attachment.getId());
        intent.putExtra("position", position);
        intent.putExtra("galleryType", "User_Activity");
        getActivity().startActivity(intent);
    }

    /**
     * Every id is sent as a String extra, and a null id leaves its extra out. isModContent is also
     * sent as the string "true" or "false", unlike navigateToContentDetailPage, which sends a
     * boolean.
     */
    public void navigateToContentComments(Integer commentParentId, Integer commentId, Integer activityId, NotificationBean notificationBean) {
        Intent contentDetailIntent = new Intent(getActivity(), CommentsActivity.class);
        contentDetailIntent.putExtra("isModContent", String.valueOf(notificationBean.getContentModuleId() != 0));
        if (commentParentId != null) {
            contentDetailIntent.putExtra("parentCommentId", String.valueOf(commentParentId));
        }
        if (commentId != null) {
            contentDetailIntent.putExtra("commentId", String.valueOf(commentId));
        }
        if (activityId != null) {
            contentDetailIntent.putExtra("activityId", String.valueOf(activityId));
        }
        getActivity().startActivity(contentDetailIntent);


    }


    /**
     * isModContent is true when the notification has a nonzero content module id; activityId is
     * sent as a String.
     */
    public void navigateToContentDetailPage(int contentId, NotificationBean notificationBean) {
        Intent contentDetailIntent = new Intent(getActivity(), ActivityDetailActivity.class);
        contentDetailIntent.putExtra("activityId", String.valueOf(contentId));
        contentDetailIntent.putExtra("isModContent", (notificationBean.getContentModuleId() != 0) ? true : false);
        getActivity().startActivity(contentDetailIntent);
    }

    public void navigateToModuleContentDetailPage(int moduleContentId) {
        Intent contentDetailIntent = new Intent(getActivity(), MemberForumActivity.class);
        contentDetailIntent.putExtra("activityId", String.valueOf(moduleContentId));
        getActivity().startActivity(contentDetailIntent);
    }

    /**
     * Detects when the last row is on screen. For example, first visible 15 plus 5 visible equals
     * a total of 20. If loading is idle and the data is not marked complete, it only logs the
     * event.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if (lastInScreen == totalItemCount && !isLoading && !isCompleteDataFetched) {
            Log.v("NotificationActivity", "reached end");

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Shows or hides both the footer view and its inner layout together; it does nothing if
     * setView has not created the footer yet.
     */
    private void showHideFooterView(boolean isShowFooter) {
        if (footerView != null) {
            RelativeLayout footerLayout = (RelativeLayout) footerView.findViewById(R.id.footerLayout);
            if (isShowFooter) {
                footerView.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.VISIBLE);
            } else {
                footerLayout.setVisibility(View.GONE);
                footerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag on each resume lets onScroll treat the list end as not yet exhausted,
        // even if the previous load found nothing.
        isCompleteDataFetched = false;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter directly; type checks below are identity comparisons
        // against NotificationType constants.
        NotificationBean notification = ((NotificationBean) adapter.getItem(position));
        if (notification.getType() == NotificationType.QUEST_REWARD_AUTHORIZATION) {
            Log.v("NotificationActivity", "go to reward page");
            final Intent rewardCenterIntent = new Intent(getActivity(), RewardActivity.class);
            // The reward is serialized to JSON for RewardActivity, which is started only after the
            // rewards request returns available points; a failed request prints the error and
            // opens nothing.
            rewardCenterIntent.putExtra("reward", new GsonBuilder().create().toJson(notification.getReward()));
            FuelCycleApi.Companion.run(() -> FuelCycleApi.Companion.getEndpoints().getRewards()).subscribe(response -> {
                rewardCenterIntent.putExtra("availablePoints", response.getData().getAvailablePoints());
                // Started for a result with request code 0.
                startActivityForResult(rewardCenterIntent, 0);
            }, Throwable::printStackTrace);
        } else {
            notification.getAttachment();
            if (notification.getType() == NotificationType.UNLOCK_GEO_LOCATION) {
                boolean isContent = false;
                // Geo-location unlocks open content detail when the unlocked module type is
                // CONTENT, otherwise the module content screen with the module id.
                if (notification.getUnlockedModuleType() == NotificationBean.UnlockModuleType.CONTENT) {
                    isContent = true;
                }
                if (isContent) {
                    navigateToContentDetailPage(notification.getContentId(), notification);
                } else {
                    navigateToModuleContentDetailPage(notification.getContentModuleId());
                }
            } else if (notification.getType() == NotificationType.CONTENT_COMMENT ||
                    notification.getType() == NotificationType.CONTENT_COMMENT_LIKE) {

                // Comment notifications need getContentComment to be non-null, because its parent
                // id and id are read here.
                navigateToContentComments(notification.getContentComment().getParentId(), notification.getContentComment().getId(), notification.getContentId(), notification);
            } else if (notification.getType() == NotificationType.UPLOADED_FILE_COMMENT ||
                    notification.getType() == NotificationType.UPLOADED_FILE_RATING ||
                    notification.getType() == NotificationType.UPLOADED_FILE_LIKE) {

                // Uploaded-file notifications open the gallery on their attachment.
                launchGallery(notification.getAttachment(), 0);
            } else {
                // Every other type falls back to the content detail page for its content id.
                navigateToContentDetailPage(notification.getContentId(), notification);
            }

        }
        // Refreshes the list after any tap, whichever screen was opened.
        adapter.notifyDataSetChanged();
    }


}
