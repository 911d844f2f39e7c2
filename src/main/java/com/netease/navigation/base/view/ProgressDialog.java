/*
 * Applies the message and mode once at construction; setProgress values show only in the
 * horizontal style, as the spinner form is indeterminate.
 */
package com.netease.navigation.base.view;

import android.content.Context;

/**
 * The app's waiting dialog. With showProgress true it draws a 0-100 bar filled by setProgress;
 * otherwise a spinner.
 */
public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context, String message, boolean showProgress) {
		super(context);
		setMessage(message);
		setIndeterminate(!showProgress);
		if (showProgress) {
			setProgressStyle(STYLE_HORIZONTAL);
		}
	}
}
