/*
 * Shows one app's comments as a paged list and lets the user upvote comments or open the comment
 * writer. The "appid" and "version" arguments pick the app. loadInBackground fetches pages of 20
 * through CommentApi, and onDataLoaded replaces or extends the comments list that backs the
 * adapter. An upvote tap plays a scale animation first; UpAnimationListener then calls
 * upvoteComment, which starts an UpvoteTask whose answer comes back through onUpResult. Login and
 * writer screens are started for a result and handled in onActivityResult.
 */
package com.netease.navigation.module.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.fragment.ActionBarListFragment;
import com.netease.navigation.base.fragment.ItemLongClickListener;
import com.netease.navigation.base.image.RemoteImageLoader;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.BitmapUtil;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.module.account.LoginFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentListFragment extends ActionBarListFragment implements
		CommentUpCallback {

	private String appId;
	private String version;
	private ArrayList comments;
	private RemoteImageLoader avatarLoader;
	
	/**
	 * Used both as the page size sent to the server and as the threshold for the end of the data:
	 * a page with fewer items means there is nothing more to load.
	 */
	private final int pageSize = 20;

	public CommentListFragment() {
		super();
		// Paging starts out open; onDataLoaded closes it once, on the first short or null page.
		hasMore = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The app id and version are read before super runs, so they are already set when the base
		// class does its own setup.
		Bundle data = getArguments();
		if (data != null) {
			appId = data.getString("appid");
			version = data.getString("version");
		}
		super.onActivityCreated(savedInstanceState);
		actionBarHelper.setTitle(R.string.comments_detail_title);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		View v = inflater
				.inflate(R.layout.finalapp_comment_list_fragment, null);
		// onInitView has to run after initListView, because it sets the adapter on the inner list
		// view; taps on bottom_layout reach onClick, which opens the writer.
		initListView(v);
		onInitView();
		v.findViewById(R.id.bottom_layout).setOnClickListener(this);
		return v;
	}

	/**
	 * Builds the avatar loader handed to the adapter, with the default account icon as placeholder
	 * and rounded corners of 10.
	 */
	private void loadAvatar() {
		Bitmap defImage = BitmapUtil.decodeResource(getResources(),
				R.drawable.account_default_icon);
		avatarLoader = new RemoteImageLoader(getActivity(), defImage);
		avatarLoader.setRoundCorners(true, 10);
	}

	@Override
	protected void onInitView() {
		// The loader must exist before the adapter is built, because the adapter receives it.
		loadAvatar();
		comments = new ArrayList();
		// The five data keys map to the five item views in order; the "upButton" view and rating
		// bars are drawn by bindItemView.
		adapter = new FinalPageListAdapter(
				mActivity,
				comments,
				R.layout.final_page_comments_list_item,
				new String[] {
						"upic",
						"un",
						"cct", "upButton",
						"content_score" }, new int[] {
						R.id.comments_list_item_img,
						R.id.comments_list_item_nickname,
						R.id.comments_list_item_time,
						R.id.comments_list_item_up,
						R.id.comments_list_item_content }, avatarLoader);
		adapter.setViewBinder(new ItemLongClickListener(this));
		innerListView.setAdapter(adapter);
		innerListView.setDivider(null);
		
	}

	@Override
	public void onDataLoaded(int mode, ArrayList result) {
		super.onDataLoaded(mode, result);
		// A null page or one shorter than pageSize removes the load-more footer. For example, 20
		// items keep it and 7 remove it; the hasMore check makes the removal happen only once.
		if ((result == null || result.size() < pageSize) && hasMore) {
			innerListView.removeFooterView(footerView);
			hasMore = false;
		}
		switch (mode) {
		// Mode 0 is a refresh: it replaces the whole list and resets loadMode. An empty or null
		// page shows the failed state instead.
		case 0:
			if (result != null && result.size() > 0) {
				loadMode = 0;
				comments.clear();
				comments.addAll(result);
				listView.showContent();
				adapter.notifyDataSetChanged();
			} else {
				listView.showFailed();
			}
			break;

		// Mode 1 appends a page and counts it in loadMode; an empty append changes nothing on
		// screen.
		case 1:
			if (result != null && result.size() > 0) {
				loadMode++;
				comments.addAll(result);
				listView.showContent();
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public ArrayList loadInBackground(int mode) {
		ArrayList results = new ArrayList();
		HashMap<String, Object> resultMap = null;
		String cookie =  mPreferences.getString("cookie","");
		switch (mode) {
		// The first page is requested with empty cursor values.
		case 0:
			resultMap = CommentApi.getComments(mActivity,
							cookie, appId,
							String.valueOf(pageSize), "", "","1");
			if (resultMap != null) {
				// Can be null when the key is absent; onDataLoaded treats null like an empty page.
				results = (ArrayList) resultMap.get("hotComments");
			}
			break;
		// Any other mode asks for the page after the last loaded comment, using its "csrt" and
		// "cid" as the cursor; with an empty list both stay "".
		default:
			String csrt = "";
			String cid = "";
			cookie =  mPreferences.getString("cookie","");
			if (comments != null && comments.size() > 0) {
				HashMap<String, Object> lastItem = (HashMap<String, Object>) comments
						.get(comments.size() - 1);
				csrt = (String) lastItem.get("csrt");
				cid = (String) lastItem.get("cid");
			}
			resultMap = CommentApi.getComments(mActivity,
							cookie, appId,
							String.valueOf(pageSize), csrt, cid,"1");
			if (resultMap != null) {
				results = (ArrayList) resultMap.get("hotComments");
			}
			break;
		}
		return results;
	}

	@Override
	public boolean bindItemView(View v, Object data) {
		boolean handled = false;
		// The upvote view shows the count and swaps the button for a progress bar while a request
		// is running. It is clickable only while "isComUped" is "false".
		if (v.getId() == R.id.comments_list_item_up) {
			@SuppressWarnings("unchecked")
			TextView upnum = (TextView) v.findViewById(R.id.comment_list_item_upnum);
			upnum.setText((String) ((HashMap<String, Object>) data).get("cupnm"));
			String upState = (String) ((HashMap<String, Object>) data).get("isComUped");
			// The bound map must hold a Boolean under "isUping"; a missing value would fail on
			// unboxing.
			boolean isUping = (Boolean) ((HashMap<String, Object>) data).get("isUping");
			if (isUping) {
				v.findViewById(R.id.comment_list_item_upbutton).setVisibility(View.GONE);
				v.findViewById(R.id.comment_list_item_upbar).setVisibility(View.VISIBLE);
			} else {
				v.findViewById(R.id.comment_list_item_upbutton).setVisibility(View.VISIBLE);
				v.findViewById(R.id.comment_list_item_upbar).setVisibility(View.GONE);
				// Only the text "false", in any letter case, counts as not yet upvoted; any other
				// value, null included, shows the disabled button.
				if ("false".equalsIgnoreCase(upState)) { // 还没有赞过
					v.findViewById(R.id.comment_list_item_bg).setVisibility(View.VISIBLE);
					ImageView upBtn = (ImageView) v.findViewById(R.id.comment_list_item_upbutton);
					upBtn.setImageResource(R.drawable.finalapp_up_button_enable);
					upBtn.setVisibility(View.VISIBLE);
					v.setOnClickListener(this);
				} else {
					v.findViewById(R.id.comment_list_item_bg).setVisibility(View.INVISIBLE);
					ImageView upBtn = (ImageView) v.findViewById(R.id.comment_list_item_upbutton);
					upBtn.setImageResource(R.drawable.finalapp_up_button_disable);
					upBtn.setVisibility(View.VISIBLE);
					v.setClickable(false);
				}
			}
			// onClick reads this map back from the tag to find the comment id.
			v.setTag(data);
			handled = true;
		} else if (v instanceof RatingBar) {
			// Rating bars must be bound to a Float value.
			float rating = (Float) data;
			((RatingBar) v).setRating(rating);
			handled = true;
		}
		// Returns false for any view this binder did not draw.
		return handled;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bottom_layout:
			this.openWriteComment();
			break;

		case R.id.comments_list_item_up:
			NavigationConfig.logEvent(mActivity, "app_good", "app_good");

			@SuppressWarnings("unchecked")
			final HashMap<String, Object> dataItem = (HashMap<String, Object>) v
					.getTag();
			final String cid = (String) dataItem.get("cid");
			String cookie = mPreferences.getString("cookie","");
			// Without a login cookie, the login screen opens and no upvote is sent.
			if (cookie.equals("")) {
				BaseFragmentActivity.startForResult(mActivity,
						LoginFragment.class.getName(), null, Activity.RESULT_FIRST_USER + 11);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(mActivity)) {
				ToastHelper.makeText(mActivity, R.string.recommend_data_failed,
						Toast.LENGTH_SHORT).show();
				return;
			}

			final ImageView upImg = (ImageView) v
					.findViewById(R.id.comment_list_item_upbutton);
			// Scales the button from 1x to 1.5x around its centre for 500 ms; the upvote itself
			// starts only when the animation ends.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f,
					1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(500);
			scaleAnimation.setAnimationListener(new UpAnimationListener(this,dataItem,cid));
			upImg.startAnimation(scaleAnimation);
			break;
		}
	}

	/**
	 * Setting "isUping" and refreshing makes bindItemView show the progress bar. The task reports
	 * to this fragment, so the result arrives in onUpResult.
	 */
	void upvoteComment(HashMap<String, Object> item, String cid) {
		// 更改Item状态
		item.put("isUping", true);
		adapter.notifyDataSetChanged();

		// 执行点赞操作
		UpvoteTask task = new UpvoteTask(mActivity, cid);
		task.setListener(this);
		task.execute((Void) null);
	}

	/**
	 * Without a cookie this opens login with request code RESULT_FIRST_USER + 0; a RESULT_OK
	 * return calls this method again, which then opens the writer with source 1 under code
	 * RESULT_FIRST_USER + 10.
	 */
	private void openWriteComment() {
		String cookie = mPreferences.getString("cookie","");
		if (cookie.equals("")) {
			BaseFragmentActivity.startForResult(this,
					LoginFragment.class.getName(), null,
					Activity.RESULT_FIRST_USER + 0);
		} else {
			Bundle data = new Bundle();
			data.putInt("source", 1);
			data.putString("appid", appId);
			data.putString("version", version);
			BaseFragmentActivity.startForResult(this,
					CommentShareFragment.class.getName(), data,
					Activity.RESULT_FIRST_USER + 10);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Activity.RESULT_FIRST_USER + 0:
			if (resultCode == Activity.RESULT_OK) {
				openWriteComment();
			}
			break;
		// Any return from the writer, whatever its result code, clears the list and reloads the
		// first page.
		case Activity.RESULT_FIRST_USER + 10:
			comments.clear();
			adapter.notifyDataSetChanged();
			loadData(0);
			break;
		}
	}

	/**
	 * Updates only the first comment whose "cid" matches as a string; a null or empty id is
	 * ignored. On success the count and upvoted flag are stored, for example "cupnm" set to "13".
	 * On failure only "isUping" is cleared, so the enabled button comes back.
	 */
	@Override
	public void onUpResult(String commentId, String upCount, boolean success) {
		if (commentId != null && !"".equals(commentId)) {
			for (int i = 0; i < comments.size(); i++) {
				Object id = ((HashMap<String, Object>) comments.get(i)).get("cid");
				if (id != null && commentId.equals(id.toString())) {
					HashMap<String, Object> value = (HashMap<String, Object>) ((HashMap<String, Object>) comments.get(i)).get("upButton");
					if (success) {
						// 赞成功
						value.put("cupnm", upCount);
						value.put("isComUped", "true");
					}
					value.put("isUping", false);
					((HashMap<String, Object>) comments.get(i)).put("upButton", value);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	protected int getPageLimit() {
		return pageSize;
	}
}
