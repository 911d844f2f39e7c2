/*
 * Runs one of four network jobs off the main thread, chosen by task type, and hands the resulting
 * map back to the owning fragment's handleTaskResult on the main thread. Type 10 posts the comment
 * and score together with the share targets. Type 11 checks whether an account type is bound, type
 * 12 fetches bind info for a token, and type 13 loads the user's saved comment and score. The
 * fragment's executeTask fills the fields a type does not read with placeholder values.
 */
package com.netease.navigation.module.detail;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.navigation.base.constant.types.CheckBindResultInfo;
import com.netease.navigation.module.account.AccountApi;
import com.netease.navigation.module.setting.ShareAccountDao;
import com.netease.navigation.module.setting.bind.BindedStatusFetcher;

import java.util.HashMap;

public class CommentBindTask extends AsyncTask<Void, Void, HashMap> {

	private int weiboType;

	private int taskType;

	private String cookie;

	private String comment = "";

	private String scoreText = "";

	private String appId;

	private Context context;

	private String version;

	private String bindToken;

	private CommentShareFragment owner;

	public CommentBindTask(int taskType, CommentShareFragment owner, String cookie, String appId, String version, String scoreText, String comment, String bindToken, int weiboType) {
		this.cookie = cookie;
		this.appId = appId;
		this.version = version;
		this.comment = comment;
		this.scoreText = scoreText;
		this.taskType = taskType;
		this.bindToken = bindToken;
		this.weiboType = weiboType;
		this.owner = owner;
		// The context comes from the fragment's activity when the task is built, so the fragment
		// must be attached at that moment.
		this.context = owner.getActivity();
	}

	@Override
	protected HashMap doInBackground(Void... args) {
		HashMap result = null;

		switch (taskType) {

		case 10:
			result = CommentApi.postCommentAndScore(context, cookie, appId, comment, version, "2", String.valueOf(CommentShareFragment.source), "2", scoreText,
					ShareAccountDao.getShareTargets(context));
			break;
		case 11:

			result = new HashMap();

			// With an empty cookie no check is made and the map is returned empty.
			if (!TextUtils.isEmpty(cookie)) {
				CheckBindResultInfo bindResult = AccountApi.checkBind(cookie, context, weiboType);
				result.put("check_bind_result", bindResult);
				result.put("check_bind_type", weiboType);
			}
			break;

		case 12:

			result = new HashMap();
			BindedStatusFetcher fetcher = new BindedStatusFetcher(context, bindToken, weiboType, cookie);
			result.put("bind_user_result", fetcher.fetchBindInfo());
			result.put("bind_user_status", fetcher.bindResult);
			result.put("bind_user_type", weiboType);

			break;

		case 13:
			result = new HashMap();
			HashMap myComment = CommentApi.getMyComment(context, cookie, appId, String.valueOf(weiboType));
			if (myComment != null) {
				result.putAll(myComment);
			}
			// The score is fetched separately only when the comment reply lacks "susco"; a missing
			// score there is stored as the string "0".
			if (myComment == null || myComment.get("susco") == null) {
				HashMap myScore = CommentApi.getMyScore(context, cookie, appId);
				result.put("susco", myScore.get("susco") == null ? "0" : myScore.get("susco").toString());
			}

			break;

		}
		// An unknown task type falls through the switch and returns null.
		return result;
	}

	@Override
	protected void onPostExecute(HashMap result) {
		onResult(result);
	}

	protected void onResult(HashMap result) {
		if (owner != null) {
			owner.handleTaskResult(taskType, result);
		}
	}
}
