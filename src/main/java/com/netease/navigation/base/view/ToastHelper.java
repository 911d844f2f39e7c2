/*
 * Static pass-throughs to Toast.makeText, adding only a resource-id form that fills in the
 * duration; no toast is shown or kept here.
 */
package com.netease.navigation.base.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Builds toasts for any Context; the caller calls show(). The forms without a duration are short.
 */
public class ToastHelper {

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Toast makeText(Context context, int resId) {
		return makeText(context, resId, Toast.LENGTH_SHORT);
	}
}
