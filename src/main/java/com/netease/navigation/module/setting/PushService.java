/*
 * Service that runs PushTask on a timer and shows push notifications. onCreate loads preferences
 * and the notification manager. onStart restores the last app id, builds the launch intent and
 * schedules the task; onDestroy cancels the timer. PushHandler calls the two show methods, which
 * share notification id 1010, so a new push replaces the previous one.
 */
package com.netease.navigation.module.setting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.http.AppUtil;
import com.netease.navigation.http.Logger;
import com.netease.navigation.module.detail.AppDetailFragment;
import com.netease.navigation.module.info.detailpage.NewsPageFragment;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service {
	private NotificationManager notificationManager = null;
	private Timer timer;
	private TimerTask timerTask;
	SharedPreferences prefs;
	/**
	 * Id of the current push item: it is sent as softid or docid, and PushHandler skips notifying
	 * when it equals "android".
	 */
	String currentId;
	String lastAppId = "";// 最后更新的appid
	Intent launchIntent = null;
	/**
	 * Built along with the service instance, so its messages run on the thread that constructed
	 * the service.
	 */
	Handler handler = new PushHandler(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.info("PushService is start");
		super.onStart(intent, startId);

		lastAppId = prefs.getString("lastappid", "");

		launchIntent = new Intent(PushService.this, BaseFragmentActivity.class);
		timer = new Timer();
		timerTask = new PushTask(this);
		// The first run is 100 ms after start, then every 1,800,000 ms, which is 30 minutes.
		timer.schedule(timerTask, 100, 1800000L);

	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		super.onDestroy();
	}

	final void showDetailNotification(Intent intent, String contentText) {
		CharSequence tickerText = contentText;
		Notification notification = new Notification(
				R.drawable.stat_download_icon, tickerText,
				System.currentTimeMillis());

		notificationManager.cancel(1010);

		
		int defaults = 0;
		boolean quiet = prefs.getBoolean("sound_tip", false);
		// Sound is dropped only when sound_tip is true and the current time falls in quiet hours;
		// otherwise DEFAULT_SOUND is used.
		if (quiet && isInQuietHours()) {
			// 静音状态
		} else
			defaults = Notification.DEFAULT_SOUND;

		Logger.info("PushService: soundtip:" + quiet);
		
		notification.defaults = defaults;

		notification.flags =   Notification.FLAG_AUTO_CANCEL;
		
		
		String title = getString(R.string.app_name);
		String fragentTypeArgument = null;

		fragentTypeArgument = AppDetailFragment.class.getName();
		Bundle args_detail = new Bundle();
		args_detail.putString("softid", currentId);
		intent.putExtra("fragment_class", fragentTypeArgument);
		intent.putExtra("fragment_argument", args_detail);
		intent.putExtra("softid", currentId);
		intent.putExtra("sn", "");
		intent.putExtra("push", true);

		// Both show methods use request code 0, so with FLAG_UPDATE_CURRENT a later notification
		// rewrites the extras of the earlier pending intent. FLAG_ONE_SHOT lets it fire once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT
						| PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(this, title, contentText, pendingIntent);
		notificationManager.notify(1010, notification);

	}


	/**
	 * Follows the same steps as showDetailNotification, but opens NewsPageFragment and passes
	 * currentId as docid.
	 */
	final void showNewsNotification(final Intent intent, String contentText) {

		CharSequence tickerText = contentText;
		Notification notification = new Notification(
				R.drawable.stat_download_icon, tickerText,
				System.currentTimeMillis());

		notificationManager.cancel(1010);

		int defaults = 0;
		boolean quiet = prefs.getBoolean("sound_tip", false);
		if (quiet && isInQuietHours()) {
			// 静音状态
		} else
			defaults = Notification.DEFAULT_SOUND;

		Logger.info("PushService: soundtip:" + quiet);
		
		notification.defaults = defaults;

		notification.flags =  Notification.FLAG_AUTO_CANCEL;

		String title = getString(R.string.app_name);
		String fragentTypeArgument = null;

		fragentTypeArgument = NewsPageFragment.class.getName();
		Bundle args_detail = new Bundle();
		args_detail.putString("docid", currentId);
		intent.putExtra("fragment_class", fragentTypeArgument);
		intent.putExtra("fragment_argument", args_detail);
		intent.putExtra("docid", currentId);
		intent.putExtra("tname", "");

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(this, title, contentText, pendingIntent);
		notificationManager.notify(1010, notification);

	}

	/**
	 * Compares minutes since midnight, with both ends inclusive. With start 22:00 (1320) and end
	 * 07:30 (450), start > end, so the range wraps midnight: 23:10 (1390) and 06:00 (360) are
	 * quiet, but 12:00 (720) is not. Equal start and end, including the unset 0:00 for both, are
	 * never quiet.
	 */
	public boolean isInQuietHours() {
		int startHour = prefs.getInt("startHour", 0);
		int startMinute = prefs.getInt("startMinute", 0);
		int endHour = prefs.getInt("endHour", 0);
		int endMinute = prefs.getInt("endMinute", 0);
		Map<String, Integer> time = AppUtil.getCurrentTime();
		int curhour = time.get("hour");
		int curminute = time.get("minute");

		int startSum = startHour * 60 + startMinute;
		int endSum = endHour * 60 + endMinute;
		int curSum = curhour * 60 + curminute;
		Logger.info("PushService: " + " startsum:" + startSum + ",cursum:"
				+ curSum + ",endsum" + endSum);

		if (startSum < endSum && curSum >= startSum && curSum <= endSum)
			return true;
		else if (startSum > endSum && (curSum >= startSum || curSum <= endSum))
			return true;

		return false;
	}

}
