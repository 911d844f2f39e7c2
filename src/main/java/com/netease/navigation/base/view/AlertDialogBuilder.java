/*
 * Collects dialog settings in one AlertDialog.Builder through chained setters, and show then
 * builds, shows and keeps the dialog in one step. dismiss and findViewById act on that kept
 * dialog, so show has to run before them. Each show creates a new dialog from the same builder and
 * replaces the one kept.
 */
package com.netease.navigation.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Wraps an AlertDialog.Builder and the dialog it last showed, so the same object is set up, shown,
 * searched with findViewById and dismissed.
 */
public class AlertDialogBuilder {
	private Context context;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;

	public AlertDialogBuilder(Context context) {
		this.context = context;
		builder = new AlertDialog.Builder(context);
	}

	public AlertDialogBuilder setTitle(int titleId) {
		builder.setTitle(titleId);
		return this;
	}

	public AlertDialogBuilder setTitle(CharSequence title) {
		builder.setTitle(title);
		return this;
	}

	public AlertDialogBuilder setMessage(int messageId) {
		builder.setMessage(messageId);
		return this;
	}

	public AlertDialogBuilder setMessage(CharSequence message) {
		builder.setMessage(message);
		return this;
	}

	public AlertDialogBuilder setView(View view) {
		builder.setView(view);
		return this;
	}

	/**
	 * Inflates layoutId as the dialog's content; its views are found with findViewById once shown.
	 */
	public AlertDialogBuilder setView(int layoutId) {
		// Inflated with no parent, so the layout root's own layout parameters are not applied.
		return setView(LayoutInflater.from(context).inflate(layoutId, null));
	}

	public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(textId, listener);
		return this;
	}

	public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(textId, listener);
		return this;
	}

	/**
	 * The dialog is built in show(), so setters chained after create() still take effect.
	 */
	public AlertDialogBuilder create() {
		return this;
	}

	public void show() {
		// AlertDialog.Builder.show both creates and shows the dialog it returns.
		dialog = builder.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public View findViewById(int id) {
		// Searches the shown dialog's window, which includes a view given to setView.
		return dialog.findViewById(id);
	}
}
