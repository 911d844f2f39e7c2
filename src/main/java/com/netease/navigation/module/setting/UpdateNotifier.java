/*
 * Shows an ongoing notification with the number of apps that have updates and how many days ago a
 * backup was saved, each number coloured. When offline, the count comes from saved preferences;
 * otherwise it comes from AppUpdateManager. The notification id and request code are both
 * R.string.app_name, which is what cancelUpdateNotification cancels. notifyIfEnabled shows it only
 * when show_in_notifybar is on, which is the default.
 */
package com.netease.navigation.module.setting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import com.netease.navigation.R;
import com.netease.navigation.http.AppUpdateManager;
import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.module.main.MainActivity;

public class UpdateNotifier {
	
	public static void showUpdateNotification(Context context) 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int needUpdateAppCount = 0;
		if (!NetworkUtils.isNetworkAvailable(context))
		{
			needUpdateAppCount = prefs.getInt("last_needupdate_count", 0);
		}
		else
		{
			needUpdateAppCount = AppUpdateManager.getNotIgnoredUpdates().size();
		}
		
		String message = "";
		if (needUpdateAppCount <= 0)
		{
			message = context.getString(R.string.notify_bar_message6);
		}
		else
		{
			message = String.format(context.getString(R.string.notify_bar_message1), needUpdateAppCount);
		}
		// 天数高亮从更新提示之后开始
		int messageLength = message.length();

		// -1 means no backup time was saved.
		long lastSavedTime = prefs.getLong("backup_save_time", -1);
		int dayCount = 0;
		SpannableString msg = null;
		if (lastSavedTime == -1)
		{
			message += context.getString(R.string.notify_bar_message4);
			msg = new SpannableString(message);
		}
		else
		{
			// Whole days by integer division: a save 60 hours ago gives 216,000,000 / 86,400,000 =
			// 2, and anything under a day gives 0.
			dayCount = (int)((System.currentTimeMillis() - lastSavedTime)/(24*3600*1000));
			if (dayCount <=0)
			{
				message += context.getString(R.string.notify_bar_message5);
				msg = new SpannableString(message);
			}
			else
			{
				message += String.format(context.getString(R.string.notify_bar_message3), dayCount);
				msg = new SpannableString(message);
			}
		}
		int stringStartIndex = 0;
		int length = String.valueOf(needUpdateAppCount).length();
		// Colours as many leading characters as the count has digits; a count of 12 colours
		// indices 0 and 1.
		if (needUpdateAppCount > 0)
		{
			ForegroundColorSpan fore = new ForegroundColorSpan(0xFF1C87B1);
			msg.setSpan(fore, stringStartIndex, stringStartIndex+length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		if (lastSavedTime == -1)
		{
			
		}
		else
		{
			if (dayCount > 0)
			{
				// Colours as many characters as dayCount has digits, starting where the backup
				// text begins.
				stringStartIndex = messageLength;
				length = String.valueOf(dayCount).length();
				ForegroundColorSpan fore = new ForegroundColorSpan(0xFF1C87B1);
				msg.setSpan(fore, stringStartIndex, stringStartIndex+length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		NotificationManager nm = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.stat_download_icon, "",
			System.currentTimeMillis());
		// Marks the notification as ongoing, so the user cannot clear it from the bar.
		n.flags |= Notification.FLAG_ONGOING_EVENT;
		
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
		contentView.setImageViewResource(R.id.image, R.drawable.icon);
		contentView.setTextViewText(R.id.title, context.getString(R.string.app_name));
		contentView.setTextViewText(R.id.text, msg);
		n.contentView = contentView;
		
		Intent it = new Intent(context, MainActivity.class);
		it.putExtra("showTab", 2);
		// NEW_TASK allows the start from a context that may not be an activity.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(
			context, R.string.app_name, 
			it, PendingIntent.FLAG_UPDATE_CURRENT);
		n.contentIntent = contentIntent;
		nm.notify(R.string.app_name, n);
	}

	public static void cancelUpdateNotification(Context context) 
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(R.string.app_name);
	}
	
	public static void notifyIfEnabled(Context context) 
	{
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		boolean show_in_notifybar = settings.getBoolean("show_in_notifybar", true);
		if (show_in_notifybar)
		{
			showUpdateNotification(context);
		}
	}
}
