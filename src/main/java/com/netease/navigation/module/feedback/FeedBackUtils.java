/*
 * Holds shared helpers for the feedback screens: a timestamp formatter and a notification poster
 * that replaces any notification with the same id.
 */
package com.netease.navigation.module.feedback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.text.format.Time;

public final class FeedBackUtils {

	public static String formatTime(Context context, long when,
			boolean fullFormat) {

		// Flags start with abbreviated names and no noon/midnight words, then widen with distance
		// from now. Another year shows the date and year, another day this year shows the date,
		// and today shows only the time.
		int flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL
				| DateUtils.FORMAT_CAP_AMPM;

		Time then = new Time();
		then.set(when);
		Time now = new Time();
		now.setToNow();

        if (then.year != now.year) {
            flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.yearDay != now.yearDay) {
        	flags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
        	flags |= DateUtils.FORMAT_SHOW_TIME;
        }

        // fullFormat forces both date and time, so a message from earlier today also shows its
        // date; the year still appears only for other years.
        if (fullFormat) {
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        }

		return DateUtils.formatDateTime(context, when,
				flags);
	}

	public static void showNotification(Context context, int icon, String ticker,
			String title, String msg, Intent intent, int id) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
		Notification notice = new Notification(icon, ticker,
				System.currentTimeMillis());
		notice.defaults = Notification.DEFAULT_ALL;
		// Request code 0 with FLAG_UPDATE_CURRENT makes a matching pending intent take this
		// intent's new extras, such as another fid.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notice.setLatestEventInfo(context, title, msg, pendingIntent);
		notice.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(id, notice);
	}
}
