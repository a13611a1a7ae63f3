package com.cyvotor.android.notifications.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.cyvotor.android.api.model.NotificationBean;
import com.cyvotor.android.helper.DateHelper;
import com.cyvotor.android.helper.MyPreferences;
import com.cyvotor.android.library.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {

	private List<NotificationBean> notificationList;
	private Context context;

	public NotificationAdapter(Context context) {
		this.context = context;
		notificationList = new ArrayList<NotificationBean>();
	}

	@Override
	public int getCount() {
		return notificationList.size();
	}

	@Override
	public Object getItem(int position) {
		return notificationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationBean notification = notificationList.get(position);
		Integer.parseInt(MyPreferences.Companion.getNewNotificationCount());
		ViewHolder viewHolder;
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.notification_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.txt_notification);
			viewHolder.redCircle=(ImageView) convertView.findViewById(R.id.redCircle);


			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.redCircle.setVisibility(View.INVISIBLE);
		SpannableStringBuilder text = notification.getSpanableMessage();
		SpannableStringBuilder notificationText=new SpannableStringBuilder("");
		// the first unread notifications are marked with a red circle
		if (position<MyPreferences.Companion.getNewNotifications()){
			viewHolder.redCircle.setVisibility(View.VISIBLE);
		}
		notificationText.append(text);
		text=notificationText;

		viewHolder.title.setText(text);



		return convertView;

	}

	private class ViewHolder {
		public TextView title;
		public ImageView redCircle;
	}

	public static String dateToString(Date date, String format) {
		return DateHelper.Companion.getPrettyTime(date);
	}

	private void setAvatarImage(String imageUrl, ImageView image) {

		if (imageUrl != null) {
			AQuery aq = new AQuery(image);
			BitmapAjaxCallback cb = new BitmapAjaxCallback();
			aq.image(cb);
		}

	}

	public void addNotificationsList(List<NotificationBean> notificationList1) {

		notificationList.addAll(notificationList1);

	}

}
