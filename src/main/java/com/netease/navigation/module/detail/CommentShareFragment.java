/*
 * Screen for writing a comment with a star rating, or for sharing, with four account icons that
 * pick which bound accounts receive the post. The source argument chooses the mode: 1 shows the
 * rating bar and loads the saved comment, while 5 hides it and needs at least one bound, selected
 * account before submitting. Every network step runs as a CommentBindTask started through
 * executeTask, and each result returns to handleTaskResult under the same task id. Tapping an
 * unbound account's icon checks its binding on the server. Depending on the reply, it then starts
 * a login activity, asks whether to reuse an existing account, or records the account as bound.
 */
package com.netease.navigation.module.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.constant.types.AllBindUserInfo;
import com.netease.navigation.base.constant.types.CheckBindResultInfo;
import com.netease.navigation.base.constant.types.StringTriple;
import com.netease.navigation.base.fragment.ActionBarFragment;
import com.netease.navigation.base.provider.ShareAccountListUri;
import com.netease.navigation.base.view.AlertDialogBuilder;
import com.netease.navigation.base.view.ProgressDialog;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.module.setting.ShareAccountDao;
import com.netease.weibo.WeiboLoginFragment;

import java.util.HashMap;

public class CommentShareFragment extends ActionBarFragment implements LoaderManager.LoaderCallbacks<HashMap> {

	private RatingBar ratingBar;

	private TextView ratingDesc;

	private EditText commentEdit;

	private ImageView neteaseWeiboIcon;

	private ImageView sinaWeiboIcon;

	private ImageView qqWeiboIcon;

	private ImageView renrenWeiboIcon;

	private String appId = "";

	private String version = "";

	private String commentContent = "";

	private String score = "";

	// 当前是对分享还是评论操作
	static int source = -1;

	/**
	 * Progress dialog shared by every step; whether it is showing also decides if icon taps are
	 * handled in onClick.
	 */
	protected ProgressDialog dialog;

	/**
	 * Cursor over the share account list, kept open for the fragment's life and closed in
	 * onDestroy.
	 */
	private Cursor accountCursor;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Arguments are read first because every mode check below depends on source.
		readArguments();

		mActionBarHelper.addIconAction(R.id.comment_page_send, R.drawable.base_action_bar_commit);
		mActionBarHelper.setListener(this);

		
		neteaseWeiboIcon.setOnClickListener(this);
		sinaWeiboIcon.setOnClickListener(this);
		qqWeiboIcon.setOnClickListener(this);
		renrenWeiboIcon.setOnClickListener(this);

		// Comment mode also starts task 13 to prefill the user's saved comment and score.
		if (source == 1) {
			// if the page is for commenting an app.

			mActionBarHelper.setTitle(mActivity.getResources().getString(R.string.comments_page_comment_title));
			ratingBar.setVisibility(View.VISIBLE);
			ratingDesc.setVisibility(View.VISIBLE);
			ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));
			commentEdit.setHint(R.string.comment_edit_text_hint);
			executeTask(13, -1, "");
		} else if (source == 5) {
			// if the page is for sharing an app.

			mActionBarHelper.setTitle(mActivity.getResources().getString(R.string.comments_page_share_title));
			ratingBar.setVisibility(View.GONE);
			ratingDesc.setVisibility(View.GONE);
			commentEdit.setHint(R.string.share_edit_text_hint);
		} else {
			// Any other source only hides the rating views; the title and hint stay as they are.
			ratingBar.setVisibility(View.GONE);
			ratingDesc.setVisibility(View.GONE);
		}

		ShareAccountDao.selectAllComments(mActivity);
		accountCursor = mActivity.getContentResolver().query(ShareAccountListUri.uri, ShareAccountDao.columns, null, null, null);
		// Icons are drawn after the account state is loaded.
		refreshBindStates();
	}

	private void readArguments() {
		Bundle args = getArguments();
		if (args != null) {
			// A missing appid or version stays an empty string rather than null.
			appId = args.getString("appid") == null ? "" : args.getString("appid");
			version = args.getString("version") == null ? "" : args.getString("version");
			// source is static, so every instance shares it, and CommentBindTask also reads it
			// when posting.
			source = args.getInt("source");
		}
	}

	@Override
	protected View onCreateViewApper(LayoutInflater inflater) {
		View rootView = inflater.inflate(R.layout.final_page_comment_fragment, null);

		ratingBar = (RatingBar) rootView.findViewById(R.id.final_page_comments_ratingbar);
		ratingDesc = (TextView) rootView.findViewById(R.id.final_page_comments_rating_desc);
		commentEdit = (EditText) rootView.findViewById(R.id.final_page_comments_edittext);

		neteaseWeiboIcon = (ImageView) rootView.findViewById(R.id.final_page_netease_weibo);
		sinaWeiboIcon = (ImageView) rootView.findViewById(R.id.final_page_sina_weibo);
		qqWeiboIcon = (ImageView) rootView.findViewById(R.id.final_page_qq_weibo);
		renrenWeiboIcon = (ImageView) rootView.findViewById(R.id.final_page_renren_net);

		return rootView;
	}

	/**
	 * Creates the dialog on first use and afterwards only changes its message, so repeated calls
	 * reuse one dialog.
	 */
	void showDialog(String desc) {
		if (dialog == null) {
			dialog = new ProgressDialog(mActivity, desc, false);
		} else {
			dialog.setMessage(desc);
		}
		dialog.show();
	}

	private boolean isDialogShowing() {
		return (dialog != null && dialog.isShowing());
	}
	
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Whole ratings 1 to 4 each get their own text, and anything 5 or above gets the top text.
	 * Because only exact equality is tested, fractional values such as 2.5, and 0, clear the text.
	 */
	void updateRatingDesc(float rating) {
		if (rating == 1) {
			ratingDesc.setText(getString(R.string.final_page_comments_rating_desc1));
		} else if (rating == 2) {
			ratingDesc.setText(getString(R.string.final_page_comments_rating_desc2));
		} else if (rating == 3) {
			ratingDesc.setText(getString(R.string.final_page_comments_rating_desc3));
		} else if (rating == 4) {
			ratingDesc.setText(getString(R.string.final_page_comments_rating_desc4));
		} else if (rating >= 5) {
			ratingDesc.setText(getString(R.string.final_page_comments_rating_desc5));
		} else {
			ratingDesc.setText("");
		}
	}

	@Override
	public void onActionClick(int vid, int actionIndex) {
		String comment = commentEdit.getText().toString();
		float rating = ratingBar.getRating();

		// In comment mode, both a non-empty comment and a positive rating are required, and the
		// toast names what is missing. For example, text with rating 0 gives the grade message.
		if (source == 1) {// 判断评论内容评分是否可提交

			if (comment.length() < 1 && rating <= 0) {
				ToastHelper.makeText(mActivity, R.string.comments_page_comment_and_grade_invalid, Toast.LENGTH_SHORT).show();
				return;
			} else if (comment.length() < 1) {
				ToastHelper.makeText(mActivity, R.string.comments_page_comment_invalid, Toast.LENGTH_SHORT).show();
				return;
			} else if (rating <= 0) {
				ToastHelper.makeText(mActivity, R.string.comments_page_grade_invalid, Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (source == 5) {

			// In share mode at least one account must be bound and selected.
			if (countBoundAccounts() == 0) {// 判断分享是否有账号可用
				ToastHelper.makeText(mActivity, R.string.comments_page_share_nobind, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Other modes submit without checks; the dialog stays up until task 10's result dismisses
		// it.
		showDialog(getString(R.string.comments_page_submitting));
		executeTask(10, -1, "");
	}

	@Override
	public void onBackClick() {
		// Leaves at once when nothing was entered; otherwise asks for confirmation, with
		// mode-specific text only for sources 1 and 5.
		if (ratingBar.getRating() == 0 && TextUtils.isEmpty(commentEdit.getText().toString())) {
			mActivity.finish();
		} else {
			AlertDialogBuilder builder = new AlertDialogBuilder(mActivity);
			if (source == 1) {// 评论对话框标题，
				builder.setTitle(getString(R.string.comments_page_exit_comment_title_text));// 评论提示
				builder.setMessage(getString(R.string.comments_page_exit_comment_text));

			} else if (source == 5) {// 分享对话框标题，
				builder.setTitle(getString(R.string.comments_page_exit_share_title_text));// 分享提示
				builder.setMessage(getString(R.string.comments_page_exit_share_text));
			}

			builder.setPositiveButton(R.string.button_positive, new ExitConfirmListener(this))

					.setNegativeButton(R.string.button_negative, null).show();
		}
	}

	/**
	 * The loader callbacks do nothing, and onCreateLoader returns null; data arrives through
	 * CommentBindTask instead.
	 */
	@Override
	public void onLoaderReset(Loader<HashMap> loader) {

	}

	@Override
	public Loader<HashMap> onCreateLoader(int id, Bundle args) {
		return null;
	}

	@Override
	public void onLoadFinished(Loader<HashMap> loader, HashMap result) {

	}

	@Override
	public void onClick(View v) {
		// Each account icon runs the same sequence with its own type: 1, 5, 4 or 3. Taps are
		// ignored while the dialog shows. The dialog is shown before toggleBinding and closed
		// right away unless a server check was started, in which case the result handler dismisses
		// it.
		switch (v.getId()) {

		case R.id.final_page_netease_weibo:
			if (!isDialogShowing()) {
				showDialog(mActivity.getString(R.string.binding_check_account_status));
				boolean dialogShow = toggleBinding(1);
				if (!dialogShow) {
					dismissDialog();
				}
			}
			break;
		case R.id.final_page_sina_weibo:
			if (!isDialogShowing()) {
				showDialog(mActivity.getString(R.string.binding_check_account_status));
				boolean dialogShow = toggleBinding(5);
				if (!dialogShow) {
					dismissDialog();
				}
			}
			break;
		case R.id.final_page_qq_weibo:
			if (!isDialogShowing()) {
				showDialog(mActivity.getString(R.string.binding_check_account_status));
				boolean dialogShow = toggleBinding(4);
				if (!dialogShow) {
					dismissDialog();
				}
			}
			break;
		case R.id.final_page_renren_net:
			if (!isDialogShowing()) {
				showDialog(mActivity.getString(R.string.binding_check_account_status));
				boolean dialogShow = toggleBinding(3);
				if (!dialogShow) {
					dismissDialog();
				}
			}
			break;
		}
	}

	/**
	 * Counts the four types that are both bound and selected; for example, two bound accounts with
	 * one selected gives 1.
	 */
	private int countBoundAccounts() {
		int cnt = 0;

		int[] types = { 1, 5, 4, 3 };
		for (int i = 0; i < types.length; i++) {
			if (ShareAccountDao.isBind(mActivity, types[i]))
				if (ShareAccountDao.isCommentSelected(mActivity, types[i]))
					cnt++;
		}

		return cnt;
	}

	/**
	 * An icon is active only when its account is bound and selected; an unbound account is drawn
	 * inactive even if its selection flag is set.
	 */
	private void refreshBindStates() {
		int[] types = { 1, 5, 4, 3 };
		for (int i = 0; i < types.length; i++) {
			if (ShareAccountDao.isBind(mActivity, types[i])) {
				if (ShareAccountDao.isCommentSelected(mActivity, types[i])) {
					setWeiboIcon(types[i], true);
				} else {
					setWeiboIcon(types[i], false);
				}
			} else {
				setWeiboIcon(types[i], false);
			}
		}
	}

	/**
	 * Returns true only when it started an asynchronous check (task 11) for an unbound account,
	 * which tells onClick to keep the dialog up. For a bound account it flips the selection flag
	 * and the icon immediately and returns false.
	 */
	private boolean toggleBinding(int type) {
		boolean isBind = ShareAccountDao.isBind(mActivity, type);
		boolean isSelected = ShareAccountDao.isCommentSelected(mActivity, type);
		if (!isBind) {
			executeTask(11, type, "");
			return true;
		} else if (isSelected) {
			ShareAccountDao.setCommentSelected(mActivity, type, 0);
			setWeiboIcon(type, false);
			return false;
		} else {
			ShareAccountDao.setCommentSelected(mActivity, type, 1);
			setWeiboIcon(type, true);
			return false;
		}
	}

	/**
	 * Result code 0 or code 10 without a userId starts a fresh login. Code 10 with a userId asks
	 * whether to reuse that existing account. Code 11 saves the returned account (avatar and name)
	 * as bound. Any other code does nothing.
	 */
	public void handleCheckBindResult(int type, String typeName, CheckBindResultInfo result) {
		Context context = mActivity;
		String userId = result.userId;

		String message = context.getString(R.string.token_bind_dilog_msg, typeName, result.userName);
		switch (result.status) {
		case 0:
			startWeiboLogin(context, type);
			break;
		case 10:
			if (TextUtils.isEmpty(userId)) {
				startWeiboLogin(context, type);
			} else {
				// Confirming runs task 12 with this userId; declining starts a fresh login for the
				// type.
				new AlertDialogBuilder(mActivity).setMessage(message).setPositiveButton(R.string.button_positive, new BindConfirmListener(this, context, type, type, result))
						.setNegativeButton(R.string.button_negative, new WeiboLoginClickListener(this, context, type)).show();
			}
			break;
		case 11:
			ShareAccountDao.saveBindInfo(context, type, result.avatarUrl, result.userName, "", 1);
			ToastHelper.makeText(context, R.string.bind_suc_desc, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Opens a host activity that loads the login fragment named in the extras, passing the type
	 * and a bind flag as its arguments; request code 0 routes the outcome to onActivityResult.
	 */
	void startWeiboLogin(Context context, int type) {
		Intent intent = new Intent(mActivity, BaseFragmentActivity.class);
		Bundle arguments = new Bundle();
		arguments.putInt("weibo_type", type);
		arguments.putBoolean("bind", true);
		intent.putExtra("fragment_class", WeiboLoginFragment.class.getName());

		intent.putExtra("fragment_argument", arguments);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				// On success the login screen returns the type in a "bindAccount" bundle. A
				// missing bundle or type leaves -1 and nothing changes; otherwise the account is
				// selected and its icon turned active.
				Bundle arguments = data.getBundleExtra("bindAccount");
				int type = -1;
				if (arguments != null) {
					type = arguments.getInt("weibo_type", -1);
				}
				if (type != -1) {
					ShareAccountDao.setCommentSelected(mActivity, type, 1);
					setWeiboIcon(type, true);
				}
			}

			break;
		}
	}

	/**
	 * Builds the task for a given id with the inputs that task reads, and every task gets the
	 * stored cookie, defaulting to an empty string. Task 10 sends the rating truncated to an int,
	 * so 3.5 stars is sent as "3". Task 11 also marks its type as loading until the result
	 * arrives. Unknown ids start nothing.
	 */
	void executeTask(int taskId, int type, String userId) {
		switch (taskId) {
		case 10:
			new CommentBindTask(10, this, mPreferences.getString("cookie", ""), appId, version, ((int) ratingBar.getRating()) + "", commentEdit.getText().toString(), "", 0).execute((Void) null);
			break;
		case 11:
			ShareAccountDao.setBindLoading(mActivity, type, 1);
			new CommentBindTask(11, this, mPreferences.getString("cookie", ""), null, null, null, null, null, type).execute((Void) null);
			break;
		case 12:
			new CommentBindTask(12, this, mPreferences.getString("cookie", ""), "", "", "", "", userId, type).execute((Void) null);
			break;
		case 13:
			new CommentBindTask(13, this, mPreferences.getString("cookie", ""), appId, "", "", "", "", source).execute((Void) null);
			break;
		}

	}

	/**
	 * Status 0 shows a generic failure, 1 shows success, and 2 shows a failure naming the account
	 * type and the given user name; other statuses show nothing.
	 */
	protected void showBindResult(int status, String userName, int bindType) {

		final Context context = mActivity;
		StringTriple bindInfo = ShareAccountDao.getBindUserInfo(context, bindType);
		switch (status) {
		case 0:
			ToastHelper.makeText(context, R.string.bind_fail_desc, Toast.LENGTH_SHORT).show();
			break;
		case 1:
			ToastHelper.makeText(context, R.string.bind_suc_desc, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			String message = mActivity.getString(R.string.bind_fail_desc2, bindInfo.typeName, userName);
			ToastHelper.makeText(context, message, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Picks the colored or gray drawable for the icon matching the type; unknown types change
	 * nothing.
	 */
	private void setWeiboIcon(int weiboType, boolean isActive) {
		switch (weiboType) {
		case 1:
			if (isActive) {
				neteaseWeiboIcon.setImageResource(R.drawable.share_account_setting_netease_small);
			} else {
				neteaseWeiboIcon.setImageResource(R.drawable.share_account_setting_netease_small_gray);
			}
			break;
		case 5:
			if (isActive) {
				sinaWeiboIcon.setImageResource(R.drawable.share_account_setting_sina_small);
			} else {
				sinaWeiboIcon.setImageResource(R.drawable.share_account_setting_sina_small_gray);
			}
			break;
		case 4:
			if (isActive) {
				qqWeiboIcon.setImageResource(R.drawable.share_account_setting_qq_small);
			} else {
				qqWeiboIcon.setImageResource(R.drawable.share_account_setting_qq_small_gray);
			}
			break;
		case 3:
			if (isActive) {
				renrenWeiboIcon.setImageResource(R.drawable.share_account_setting_renren_small);
			} else {
				renrenWeiboIcon.setImageResource(R.drawable.share_account_setting_renren_small_gray);
			}
			break;
		}
	}

	public void handleTaskResult(int taskId, HashMap value) {
		switch (taskId) {
		case 10:
			// Sharing shows the done toast and finishes without inspecting the map.
			if (source == 5) {
				ToastHelper.makeText(mActivity, R.string.comments_page_share_done, Toast.LENGTH_SHORT).show();
				dismissDialog();
				mActivity.finish();
			} else {

				// The map holds separate "score" and "comment" replies. A reply lacking a status
				// counts as "failed", while a missing reply leaves an empty status.
				HashMap resultForScore = (HashMap) value.get("score");
				String resultForScoreStatus = "";
						
				if (resultForScore != null){
					resultForScoreStatus = resultForScore.get("status") == null ? "failed" : resultForScore.get("status").toString();
					
				}
					
				HashMap resultForComment = (HashMap) value.get("comment");
				String resultForCommentStatus = "";
				if(resultForComment != null){
					resultForCommentStatus  = resultForComment.get("status") == null ? "failed" : resultForComment.get("status").toString();
					}

				// A failed score takes precedence over the comment, and only a comment status of
				// "success" closes the page. For example, a missing score reply with a successful
				// comment still finishes. The dialog is closed in every branch.
				if (resultForScoreStatus.equals("failed")) {
					ToastHelper.makeText(mActivity, R.string.comments_page_igrade_failed, Toast.LENGTH_SHORT).show();
				} else if (!resultForCommentStatus.equals("success")) {
					ToastHelper.makeText(mActivity, R.string.comments_page_comment_failed, Toast.LENGTH_SHORT).show();
				} else {
					NavigationConfig.logEvent(mActivity, "app_comment", "app_comment");
					ToastHelper.makeText(mActivity, R.string.comments_page_comment_success, Toast.LENGTH_SHORT).show();
					mActivity.finish();
				}
				dismissDialog();

			}
			break;
		case 11:
			// A present check result goes to handleCheckBindResult; a null one starts a login for
			// the type directly.
			dismissDialog();
			// The loading flags of all types are cleared, not only the one just checked.
			ShareAccountDao.setAllBindLoading(mActivity, 0);
			if (value != null) {
				CheckBindResultInfo result = (CheckBindResultInfo) value.get("check_bind_result");
				int type = (Integer) value.get("check_bind_type");
				if (result != null) {
					StringTriple bindInfo = ShareAccountDao.getBindUserInfo(mActivity, type);
					handleCheckBindResult(type, bindInfo.typeName, result);
				} else {
					startWeiboLogin(mActivity, type);
				}
			} else {
				ToastHelper.makeText(mActivity, R.string.bind_fail_desc, Toast.LENGTH_SHORT).show();
			}
			break;

		case 12:
			dismissDialog();

			ShareAccountDao.setAllBindLoading(mActivity, 0);
			if (value != null) {

				String status = (String) value.get("bind_user_status");
				// Only the fetcher status "BIND_SUCCEDED" reads the bind info, whose own status
				// then drives the toast and whether the icon turns active. Any other outcome shows
				// the generic failure.
				if ("BIND_SUCCEDED".equals(status)) {

					AllBindUserInfo result = (AllBindUserInfo) value.get("bind_user_result");
					String userName = result.resultCode;
					int success = result.status;
					int bindType = (Integer) value.get("bind_user_type");

					showBindResult(success, userName, bindType);
					setWeiboIcon(bindType, success == 1);

				} else {
					showBindResult(0, "", 0);
				}
			} else {
				showBindResult(0, "", 0);
			}
			break;

		// 从服务器获取已保存的评论分享信息并显示
		case 13:
			// Saved values fill only fields the user has not touched: a zero rating or empty text.
			// A missing score becomes "0", which keeps the rating at zero and clears its
			// description.
			commentContent = value.get("ccont") == null ? "" : value.get("ccont").toString();
			score = value.get("susco") == null ? "0" : value.get("susco").toString();

			if (score != null && ratingBar.getRating() == 0) {
				ratingBar.setRating(Float.parseFloat(score));
				updateRatingDesc(Float.parseFloat(score));
			}

			if (commentContent != null && commentEdit.getEditableText().toString().equalsIgnoreCase("")) {
				commentEdit.setText(commentContent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (accountCursor != null) {
			accountCursor.close();
		}
		dismissDialog();
	}
}
