/*
 * Shows all comments of one document, 20 per page, and sends the user to login or to the comment
 * editor. onActivityCreated reads the document id, name and web address from the arguments.
 * loadInBackground fetches either the first page or the page after the last loaded item.
 * onDataLoaded merges each result into the adapter's list and decides whether more pages exist.
 * Tapping the bottom bar starts login or the editor. onActivityResult continues to the editor
 * after a successful login, or reloads the first page when the editor returns.
 */
package com.netease.navigation.module.info.detailpage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.adapter.CachedListAdapter;
import com.netease.navigation.base.fragment.ActionBarListFragment;
import com.netease.navigation.base.fragment.ItemLongClickListener;
import com.netease.navigation.base.image.RemoteImageLoader;
import com.netease.navigation.http.BitmapUtil;
import com.netease.navigation.module.account.LoginFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 资讯详情页面 > 全部评论列表页面
 *
 */
public class CommentListFragment extends ActionBarListFragment
{
    private String docId;
    private String docName;
    private String docUrl;
    /**
     * This is the backing list shared with the adapter; it is cleared and refilled in place, so
     * the adapter keeps the same list object.
     */
    private ArrayList items;
    /**
     * The same value is sent to the server as the page size and returned by getPageLimit; a page
     * shorter than this marks the end of the list.
     */
    private final int pageSize = 20; // 评论一页显示的评论个数
    private RemoteImageLoader avatarHelper;

    /**
     * hasMore starts true, so the load-more footer stays until a short page arrives.
     */
    public CommentListFragment(){
    	this.hasMore = true;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        // The arguments are read before calling super, so the document fields are set before any
        // base-class setup runs.
        Bundle bundle = getArguments();
        if (bundle != null)
        { // 获取外部传入的参数
            this.docId = bundle.getString("idocId");
            this.docName = bundle.getString("idocName");
            this.docUrl = bundle.getString("idoc3wUrl");
        }

        super.onActivityCreated(savedInstanceState);

        this.actionBarHelper.setTitle(R.string.info_alllist_title);
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.info_comment_list_fragment, null);
        this.initListView(view);
        // onInitView configures innerListView, so it is called after initListView.
        this.onInitView();

        view.findViewById(R.id.bottom_layout).setOnClickListener(this);

        return view;
    }

    /**
     * 初始化头像加载类，使用默认头像作为占位图
     */
    private void initAvatar()
    {
        Bitmap mDefaultBitmap = BitmapUtil.decodeResource(getResources(), R.drawable.account_default_icon);
        avatarHelper = new RemoteImageLoader(getActivity(), mDefaultBitmap);
        avatarHelper.setRoundCorners(true, 10);
    }

    @Override
    protected void onInitView() {
        this.initAvatar();

        this.items = new ArrayList();
        // The four keys of each item map bind in order to the avatar image, nickname, time and
        // content views. Avatars load through avatarHelper, so initAvatar must run before the
        // adapter is built.
        this.adapter = new CachedListAdapter(this.mActivity, this.items, R.layout.info_comment_list_item,
                new String[] {"upic", "un", "ict", "icont"}, new int[] {R.id.comments_list_item_img,
                R.id.comments_list_item_nickname, R.id.comments_list_item_time, R.id.comments_list_item_content},avatarHelper);
        adapter.setViewBinder(new ItemLongClickListener(this));

        this.innerListView.setAdapter(this.adapter);
        // Zero-colour drawables remove both the divider and the press highlight.
        this.innerListView.setDivider(new ColorDrawable(0));
        this.innerListView.setSelector(new ColorDrawable(0));
    }

    @Override
    public void onDataLoaded(int loadMode, ArrayList data) {
        super.onDataLoaded(loadMode,data);
        // 判断是否有下一页评论
        if((data == null || data.size() < pageSize) && this.hasMore){
            innerListView.removeFooterView(this.footerView);
            this.hasMore = false; // 移除加载更多提示
        }

        switch (loadMode)
        {
            case 0:  // 刷新数据
                // An empty or null refresh keeps the existing items and only switches the empty
                // view. View.GONE hides the refresh button.
                if(data != null && data.size() > 0){
                    this.items.clear();
                    this.items.addAll(data);
                    this.listView.onRefreshComplete(); // 释放refresh或线性进度条

                    this.adapter.notifyDataSetChanged(); // 显示数据
                }else{ // 评论列表为空，显示评论为空提示信息
                    this.listView.findViewById(R.id.refresh_btn).setVisibility(View.GONE);
                    ((TextView) this.listView.findViewById(R.id.load_failed_text)).setText(R.string.info_alllist_none);
                }
                break;
            // A null or empty next page leaves the list unchanged and does not call
            // onRefreshComplete.
            case 1: // 加载下一页数据
                if(data != null && data.size() > 0){
                    this.items.addAll(data);
                    this.listView.onRefreshComplete(); // 释放refresh或线性进度条
                    this.adapter.notifyDataSetChanged(); // 显示数据
                }
                break;
        }
    }

    @Override
    public ArrayList loadInBackground(int loadMode) {
        // Any loadMode other than 0 or 1 returns this empty list.
        ArrayList data = new ArrayList();
        switch (loadMode){
            case 0: // 首页评论
                // The first page passes empty strings for the time and id cursor.
                data = InfoDetailDataLoader.getComments(mActivity, this.docId,
                        String.valueOf(this.pageSize), "", "");
                break;
            case 1: // 下一页
                // The next page is keyed by the raw time ("ictRaw") and id ("iid") of the last
                // loaded item, so items must not be empty here.
                HashMap itemData = (HashMap)this.items.get(this.items.size() - 1);
                String ftime = (String) itemData.get("ictRaw");
                String fid = (String) itemData.get("iid");

                data = InfoDetailDataLoader.getComments(mActivity, this.docId,
                        String.valueOf(this.pageSize), ftime, fid);
                break;
        }
        return data;
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        
        switch (v.getId())
        {
            
            case R.id.bottom_layout:
                // An empty stored cookie counts as logged out.
                if (TextUtils.isEmpty(mPreferences.getString("cookie", "")))
                { // 未登录则直接打开登录页面
                    // Request code 1 marks the login round trip, which onActivityResult handles.
                    BaseFragmentActivity.startForResult(this, LoginFragment.class.getName(), null, 1);
                }
                else
                { // 已登录则打开评论输入页面
                    Bundle bundle = new Bundle();
                    bundle.putString("idocId", docId);
                    bundle.putString("idocName", docName);
                    bundle.putString("idoc3wUrl", docUrl);
                    BaseFragmentActivity.startForResult(this, InfoCommentFragment.class.getName(), bundle, 0);
                }
                break;
       }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 0: // InfoCommentFragment评论提交页面返回结果
            	// The first page is reloaded whatever resultCode the editor returned.
            	this.loadData(0); // 重新加载评论数据
                break;
            case 1: // 返回成功后继续打开评论提交页面
                // Only a successful login continues to the editor; a cancelled login leaves the
                // list as it is.
                if (resultCode == Activity.RESULT_OK)
                {
                    Bundle request = new Bundle();
                    request.putString("idocId", this.docId);
                    request.putString("idocName", this.docName);
                    request.putString("idoc3wUrl", this.docUrl);
                    BaseFragmentActivity.startForResult(this, InfoCommentFragment.class.getName(), request, 0);
                }
                break;
        }
    }

    @Override
    protected int getPageLimit() {
        return pageSize;
    }
}
