/*
 * Shows one app's detail page: a header with gallery, description, size and rating, a short list
 * of top comments, and a download or open button in a custom action bar. onCreateView builds the
 * list and stacks it under the action bar. loadData(0) fetches the app info and the local download
 * row, and onDataLoaded binds them and then chains loadData(101) to fetch comments. The comments
 * list is the adapter's backing data, and each comment's "upButton" map carries upvote state
 * between bindItemView, onClick, startThumbUp and onUpResult. Broadcasts and activity results
 * refresh the button label or reload the comments.
 */
package com.netease.navigation.module.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.actionbar.ActionBarController;
import com.netease.navigation.base.fragment.ItemLongClickListener;
import com.netease.navigation.base.fragment.ListViewFragment;
import com.netease.navigation.base.image.RemoteImageLoader;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.AppUtil;
import com.netease.navigation.http.BitmapUtil;
import com.netease.navigation.http.DataUtil;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.module.account.LoginFragment;
import com.netease.navigation.module.download.DownloadDb;
import com.netease.navigation.module.download.DownloadUiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppDetailFragment extends ListViewFragment implements CommentUpCallback {

    /**
     * Dim overlay behind the info popup; package-visible so DetailClickListener and
     * FlingGestureListener can make it visible and fade it in when the popup opens.
     */
    RelativeLayout blurBackground;
    private RelativeLayout detailHeader;
    private RelativeLayout allCommentsFooter;

    private RemoteImageLoader iconLoader;
    private ActionBarController actionBar;
    private View actionBarView;

    /**
     * Icon passed in as an argument; when it is null, bindAppInfo loads the server's "sicn" image
     * into the action bar instead.
     */
    private Bitmap appIcon;
    private String appName;
    private String softId;
    /**
     * Used to launch the installed app and to match package add and remove broadcasts; bindAppInfo
     * fills it from "ssch" if the argument was empty.
     */
    private String packageName;

    /**
     * Set by a mode 0 load and null before it; launchFragment does nothing while it is null, and
     * onDataLoaded adds the local download row to it under "soft_map".
     */
    HashMap appInfo;          //app信息
    /**
     * Backing list of the adapter. After a comment load, index 0 is a title map with no "cid",
     * followed by the hot comments.
     */
    private ArrayList comments;       //评论列表
    /**
     * Gallery items built from "simg"; only a full reload clears it, so bindAppInfo appends to an
     * empty list.
     */
    private ArrayList screenshots;    //截图

    /**
     * Package-visible so DetailTouchListener can feed header touches to it; initDetailHeader
     * builds it before attaching that listener.
     */
    GestureDetector gestureDetector;

    /**
     * Stays null until the first successful info load; the header click and fling listeners check
     * for null, so taps before then open nothing.
     */
    DetailPopupWindow infoPopup = null;

    private DetailInfo infoHolder = new DetailInfo();

    private Button downloadButton;
    /**
     * Comes from the "fid" argument, -1 when absent; it is copied into the app map before
     * showDownloadDialog.
     */
    private int fragmentId;
    /**
     * Number of comments requested in a mode 101 load, sent as the string "3".
     */
    private final int pageSize = 3;

    /**
     * Start as empty strings so the emptiness checks in bindAppInfo and the string comparisons
     * elsewhere have a value when no argument bundle is given.
     */
    public AppDetailFragment() {
        appName = "";
        softId = "";
        packageName = "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are read before the base class's onActivityCreated runs and before the title
        // and icon below use appName and appIcon.
        readArguments();
        super.onActivityCreated(savedInstanceState);
        actionBar.setTitleText(appName);
        actionBar.setIcon(appIcon);
        actionBar.setIconVisible(true);
        actionBar.setUpEnabled(false);
        // With up navigation off, the back view is routed to this fragment's onClick, which
        // finishes the hosting activity.
        actionBar.getRootView().findViewById(R.id.base_action_bar_back).setOnClickListener(this);
        getView().findViewById(R.id.final_page_detail_share_btn).setOnClickListener(this);
        getView().findViewById(R.id.write_comment_zone).setOnClickListener(this);
    }

    /**
     * Bundle.getString yields null for a missing key, so these fields can become null even though
     * the constructor set them to empty strings; getInt falls back to -1.
     */
    private void readArguments() {
        Bundle b = getArguments();
        if (b != null) {
            packageName = b.getString("ssch");
            softId = b.getString("softid");
            appName = b.getString("sn");
            appIcon = b.getParcelable("sicn");
            fragmentId = b.getInt("fid", -1);
        }
    }

    private void initIconLoader() {
        // This loader, with the default account icon and a corner radius of 10, is handed to the
        // comment adapter built in onInitView.
        Bitmap defIcon = BitmapUtil.decodeResource(getResources(), R.drawable.account_default_icon);
        iconLoader = new RemoteImageLoader(getActivity(), defIcon);
        iconLoader.setRoundCorners(true, 10);
    }

    /**
     * Builds the list first, then places the 50 dp action bar above it inside final_page_fragment.
     * That layout's FrameLayout also holds the blur overlay, and it is the view returned.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        actionBarView = inflater.inflate(R.layout.final_page_action_bar_layout, null, false);
        View view = inflater.inflate(R.layout.base_list_fragment, null);
        // dpToPx of 0 gives zero padding on all four sides.
        int padding = AppUtil.dpToPx(mActivity, 0);
        view.setPadding(padding, padding, padding, padding);
        // initListView runs first because onInitView adds the header, footer and adapter to
        // innerListView.
        initListView(view);
        onInitView();

        if (actionBarView == null) {
            return view;
        }

        actionBar = new ActionBarController(getActivity(), actionBarView);
        downloadButton = (Button) actionBarView.findViewById(R.id.base_action_bar_download);
        // Hidden until bindDownloadButton gives it a label after the app info loads.
        downloadButton.setVisibility(View.GONE);

        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.final_page_fragment, container, false);
        LinearLayout root = (LinearLayout) layout.findViewById(R.id.final_page_actionbar_fragment);
        blurBackground = (RelativeLayout) layout.findViewById(R.id.final_page_actionbar_fragment_blurbg);  //遮罩层
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(mActivity, 50));
        root.addView(actionBarView, params);
        // A height of 0 with weight 1 lets the list take all the height left below the action bar.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        root.addView(view, params);

        return layout;
    }

    @Override
    public void loadData(int mode) {
        // Mode 0 is a full reload and drops old comments and screenshots. Mode 101 reloads only
        // comments.
        if (mode == 0) {
            loadMode = 0;
            comments.clear();
            screenshots.clear();
            // Only a full reload shows the loading state; onDataLoaded replaces it with the
            // content or the failed state.
            listView.showLoading();
        } else if (mode == 101) {
            // Cleared here on the UI thread, and the list told at once, before the reload.
            loadMode = 0;
            comments.clear();
            adapter.notifyDataSetChanged();
        }
        // Other modes skip the clearing. In every case the mode is passed on unchanged, and
        // loadInBackground and onDataLoaded switch on the same values, 0 and 101.
        super.loadData(mode);
    }

    @Override
    public void onDataLoaded(int mode, ArrayList result) {
        // Results can arrive after the fragment is detached, when getString and the views would
        // fail, so the result is dropped.
        if (!isAdded()) {
            return;
        }
        switch (mode) {
            case 0:
                // Index 0 is the getSoftInfo map and index 1 the download row, in the order
                // loadInBackground added them. An empty info map ends the load in the failed
                // state, and no comment load follows.
                appInfo = (HashMap) result.get(0);
                if (appInfo.isEmpty()) {
                    listView.showFailed();
                    ToastHelper.makeText(mActivity, R.string.recommend_data_failed).show();
                    return;
                }
                listView.showContent();
                HashMap downloadhm = (HashMap) result.get(1);
                // The row may be null when nothing is downloaded; bindDownloadButton then finds no
                // local status under "soft_map".
                appInfo.put("soft_map", downloadhm);
                bindAppInfo(appInfo);
                // Comments for the page are first fetched only once the app info has bound.
                loadData(101);
                break;
            case 101:
                // header
                HashMap headerData = new HashMap();
                // The title map goes in first with a count of 0, so a comments size of 1 below
                // means no comments arrived.
                headerData.put("FinalPage_List_Title_Key", String.format(getString(R.string.final_page_all_comments_with_count), Integer.valueOf(0)));
                comments.add(headerData);
                if (result != null && result.size() > 0) {
                    HashMap data = (HashMap) result.get(0);
                    if (data != null) {
                        ArrayList hotComments = (ArrayList) data.get("hotComments");
                        if (hotComments != null && hotComments.size() > 0) {
                            String ttct = "0";
                            if (data.get("ttct") != null) {
                                ttct = data.get("ttct").toString();
                            }
                            // Only a non-empty "hotComments" list replaces the count, using
                            // "ttct", or "0" when it is missing. For example, ttct 57 with three
                            // hot comments gives a count of 57 and four list items.
                            headerData.put("FinalPage_List_Title_Key", String.format(getString(R.string.final_page_all_comments_with_count), ttct));
                            comments.addAll(hotComments);
                        }
                    }
                }

                // With only the title row present, the divider is hidden and the footer shows a
                // description with no click listener set here. Otherwise the footer text opens the
                // full comment list.
                if (comments.size() <= 1) {
                    allCommentsFooter.findViewById(R.id.list_all_comment_divider).setVisibility(View.INVISIBLE);
                    ((TextView) allCommentsFooter.findViewById(R.id.list_all_comment_text)).setText(R.string.final_page_comments_desc);
                } else {
                    allCommentsFooter.findViewById(R.id.list_all_comment_divider).setVisibility(View.VISIBLE);
                    ((TextView) allCommentsFooter.findViewById(R.id.list_all_comment_text))
                            .setText(R.string.final_page_all_comments);
                    ((TextView) allCommentsFooter.findViewById(R.id.list_all_comment_text)).setOnClickListener(this);
                }
                // The adapter reads comments directly, so it must be told about the in-place
                // changes.
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public ArrayList loadInBackground(int mode) {
        // Results go in a fixed order that onDataLoaded reads by index; any other mode returns an
        // empty list.
        ArrayList ret = new ArrayList();
        switch (mode) {
            case 0:
                ret.add(CommentApi.getSoftInfo(mActivity, softId));
                ret.add(DownloadDb.getDownloadBySoftId(mApp.getContentResolver(), softId));
                break;

            case 101:
                // An empty cookie is sent when the user is not logged in.
                String cookie = mPreferences.getString("cookie", "");
                // Requests pageSize comments; the remaining fixed arguments are passed as they
                // stand.
                HashMap res = CommentApi.getComments(mActivity, cookie, softId, String.valueOf(pageSize), "", "", "1");
                ret.add(res);
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public boolean bindItemView(View view, Object data) {
        // Called for each bound view with the value of its "from" key. Returns true only for the
        // upvote view and for a RatingBar, so every other view is left to other binding.
        boolean handled = false;
        if (view.getId() == R.id.comments_list_item_up) {
            TextView upcounts = ((TextView) view.findViewById(R.id.comment_list_item_upnum));
            // data is the comment's "upButton" map. "cupnm" is the shown count, and a "isComUped"
            // of "false" allows an upvote. "isUping" must be a Boolean, since unboxing a missing
            // value fails.
            String upcount = (String) ((HashMap) data).get("cupnm");
            upcounts.setText(upcount);

            String isComUped = (String) ((HashMap) data).get("isComUped");
            boolean isUping = (Boolean) ((HashMap) data).get("isUping");
            // While a request is in flight the progress bar replaces the button, so it cannot be
            // pressed twice.
            if (isUping) {
                view.findViewById(R.id.comment_list_item_upbutton).setVisibility(View.GONE);
                view.findViewById(R.id.comment_list_item_upbar).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.comment_list_item_upbutton).setVisibility(View.VISIBLE);
                view.findViewById(R.id.comment_list_item_upbar).setVisibility(View.GONE);
                if ("false".equalsIgnoreCase(isComUped)) { // 可以点击赞
                    view.findViewById(R.id.comment_list_item_bg).setVisibility(View.VISIBLE);
                    ImageView imageView = (ImageView) view.findViewById(R.id.comment_list_item_upbutton);
                    imageView.setImageResource(R.drawable.finalapp_up_button_enable);
                    imageView.setVisibility(View.VISIBLE);
                    // Clicks reach onClick's comments_list_item_up case, which reads the tag set
                    // below.
                    view.setOnClickListener(this);
                } else { // 不可以点击赞
                    view.findViewById(R.id.comment_list_item_bg).setVisibility(View.INVISIBLE);
                    ImageView imageView = (ImageView) view.findViewById(R.id.comment_list_item_upbutton);
                    imageView.setImageResource(R.drawable.finalapp_up_button_disable);
                    imageView.setVisibility(View.VISIBLE);
                    // setOnClickListener in the other branch makes the view clickable, so a reused
                    // row must have that turned off here.
                    view.setClickable(false);
                }
            }
            // The upvote click in onClick finds the map through this tag.
            view.setTag(data);
            handled = true;
        } else if (view instanceof RatingBar) {
            // The value bound to a RatingBar must be a Float.
            float rating = ((Float) data).floatValue();
            ((RatingBar) view).setRating(rating);
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onInitView() {

        // An existing list is kept, so a rebuilt view gets a new adapter over the same comments.
        if (comments == null) {
            comments = new ArrayList();
        }
        initIconLoader();

        // Keys and view ids pair by index; for example, "upButton" binds to comments_list_item_up,
        // which bindItemView handles.
        String[] from =
                new String[]{"upic", "un", "cct", "upButton", "content_score"};
        int[] to =
                new int[]{R.id.comments_list_item_img, R.id.comments_list_item_nickname, R.id.comments_list_item_time, R.id.comments_list_item_up,
                        R.id.comments_list_item_content};

        adapter =
                new FinalPageListAdapter(mActivity, comments, R.layout.final_page_comments_list_item, from, to, iconLoader);
        adapter.setViewBinder(new ItemLongClickListener(this));

        screenshots = new ArrayList();

        // header
        initDetailHeader();
        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        innerListView.addHeaderView(detailHeader);
        // footer
        // 全部评论
        allCommentsFooter = (RelativeLayout) View.inflate(mActivity, R.layout.final_page_all_comment, null);
        ((TextView) allCommentsFooter.findViewById(R.id.list_all_comment_text)).setText(R.string.comments_loading);
        // The footer says comments are loading until a mode 101 result rewrites it.
        innerListView.addFooterView(allCommentsFooter);
        innerListView.setDivider(null);
        // A PaintDrawable of colour 0 is transparent, so pressed rows show no highlight.
        innerListView.setSelector(new PaintDrawable(0));
        innerListView.setAdapter(adapter);
    }

    @Override
    protected boolean hasPullRefresh() {
        return false;
    }

    private void initDetailHeader() {
        detailHeader = (RelativeLayout) View.inflate(mActivity, R.layout.final_page_detail_info, null);
        RelativeLayout header = (RelativeLayout) detailHeader.findViewById(R.id.final_page_detail_layout);
        // 手势监听
        gestureDetector = new GestureDetector(new FlingGestureListener(this));
        // Touches feed the gesture detector, which reacts to a leftward fling; a plain tap still
        // reaches the click listener, and both open the info popup.
        header.setOnTouchListener(new DetailTouchListener(this));
        header.setOnClickListener(new DetailClickListener(this));
    }

    /**
     * Fills the gallery, action bar, header and info popup from the info map, then sets up the
     * download button. Missing keys become empty strings.
     */
    private void bindAppInfo(HashMap app) {
        // 更新画廊
        ArrayList simg;
        ArrayList gallerySources = new ArrayList();

        if (app.containsKey("simg")) {
            simg = (ArrayList) app.get("simg");
            // gallerySources keeps the raw "simg" entries for the gallery fragment and its click
            // handler, while screenshots gets the built items.
            gallerySources.addAll(simg);
        }
        List gallery = CommentApi.buildGalleryItems(gallerySources);
        screenshots.addAll(gallery);
        if (screenshots.size() > 0) {
            // The gallery is only updated when at least one item was built, and it starts at the
            // first image.
            FinalAppImageBrowserFragment galleryFragment = (FinalAppImageBrowserFragment) getFragmentManager().findFragmentById(R.id.final_page_gallery_fragment);
            int color = getResources().getColor(R.color.white);
            galleryFragment.showImages(gallerySources, 0, color);
            galleryFragment.setListener(new GalleryClickHandler(this, gallerySources));
        }
        // 更新信息值
        String sicn = app.get("sicn") == null ? "" : app.get("sicn").toString();
        String sn = app.get("sn") == null ? "" : app.get("sn").toString();
        String shsz = app.get("shsz") == null ? "" : app.get("shsz").toString();
        String svs = app.get("svs") == null ? "" : app.get("svs").toString();
        String sath = app.get("sath") == null ? "" : app.get("sath").toString();
        String sitrd = app.get("sitrd") == null ? "" : app.get("sitrd").toString();
        String sfw = app.get("sfw") == null ? "" : app.get("sfw").toString();
        String sabtr = app.get("sabtr") == null ? "" : app.get("sabtr").toString();
        String ssco, sscoct;

        // 更新操作栏信息（图标/标题）
        if (appName == null || TextUtils.isEmpty(appName)) {
            appName = sn;
            actionBar.setTitleText(appName);
        }

        if (appIcon == null) {
            // Uses the base class imageLoader, not the comment iconLoader.
            imageLoader.load(sicn, (ImageView) actionBar.getRootView().findViewById(R.id.base_action_bar_icon));
        }

        if (packageName == null || TextUtils.isEmpty(packageName)) {
            packageName = app.get("ssch") == null ? "" : app.get("ssch").toString();
        }

        ((TextView) detailHeader.findViewById(R.id.final_page_detail_desc)).setText(DataUtil.stripQuotes(sitrd));
        ((TextView) detailHeader.findViewById(R.id.final_page_detail_size)).setText(getString(R.string.final_page_abstract_size) + ": " + shsz);

        // score stays 0 when "ssco" is not a number; for example, "4.5" gives 4.5, while "n/a"
        // gives 0.
        float score = 0;
        try {
            ssco = app.get("ssco") == null ? "0" : app.get("ssco").toString();
            score = Float.parseFloat(ssco);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // 更新应用信息时，如果本地获取的softId为空，则使用服务端返回的id.
        if (TextUtils.isEmpty(softId)) {
            softId = (String) app.get("sid");
        }
        ((RatingBar) detailHeader.findViewById(R.id.final_page_ratingbar)).setRating(score);

        sscoct = app.get("sscoct") == null ? "0" : app.get("sscoct").toString();

        ((TextView) detailHeader.findViewById(R.id.final_page_grade_num)).setText("(" + DataUtil.capCount999(sscoct) + ")");

        // infoHolder gets the parsed score and the raw strings, and a new popup is built from it
        // on every bind.
        infoHolder.setInfo(sn, score, sscoct, shsz, svs, sath, sfw, sabtr, sitrd);

        // Creating the popup here is what enables the header click and fling, which do nothing
        // while infoPopup is null.
        infoPopup = new DetailPopupWindow(mActivity, getView(), infoHolder);
        infoPopup.setOnDismissListener(new PopupDismissListener(this));
        bindDownloadButton(app);
    }

    /**
     * Turns the server's "svscd" and the local download status into a label through
     * DownloadUiHelper. The whole app map is kept on the button for onClick.
     */
    private void bindDownloadButton(HashMap app) {
        String sscd, sStatus;
        sscd = app.get("svscd") == null ? "" : app.get("svscd").toString();
        if ("".equals(sscd.trim())) {
            // An empty value becomes -1, and an unparsable one leaves iStatus at 1. For example,
            // "" gives -1, "abc" gives 1 and "12" gives 12.
            sscd = "-1";
        }

        int iStatus = 1;
        try {
            iStatus = Integer.valueOf(sscd);
        } catch (NumberFormatException e) {
        }
        HashMap localDownMap = (HashMap) app.get("soft_map");
        // No local download row means a null status.
        sStatus = localDownMap == null ? null : (String) localDownMap.get("status");
        String ssch = (String) app.get("ssch");
        String buttonStatus = DownloadUiHelper.getDownloadStatusText(mActivity, sStatus, ssch, iStatus);

        downloadButton.setTag(app);
        downloadButton.setVisibility(View.VISIBLE);
        updateButtonState(downloadButton, buttonStatus);
        downloadButton.setOnClickListener(this);
    }

    /**
     * Opens the comment-writing page after checking login. source goes into the page's arguments,
     * and requestCode is used only for the login step; the comment page always uses request 2.
     */
    void launchFragment(int source, int requestCode) {
        // check login status
        String cookie = mPreferences.getString("cookie", "");
        Bundle b;
        Intent i;
        // Not logged in: login is started with requestCode, and onActivityResult calls
        // back here on success.
        if (cookie.equals("")) {
            BaseFragmentActivity.startForResult(this, LoginFragment.class.getName(), null, requestCode);
        } else if (appInfo != null) {
            i = new Intent(mActivity, BaseFragmentActivity.class);
            b = new Bundle();
            b.putInt("source", source);
            b.putString("appid", softId);
            String version = appInfo.get("svs") == null ? "" : appInfo.get("svs").toString();
            b.putString("version", version);
            i.putExtra("fragment_class", CommentShareFragment.class.getName());
            i.putExtra("fragment_argument", b);
            // onActivityResult reloads the comments for request 2.
            startActivityForResult(i, 2);
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every view; the switch then acts on this fragment's own
        // views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.base_action_bar_back:
                mActivity.finish();
                break;
            case R.id.write_comment_zone: //写评论
                launchFragment(1, 1);
                break;
            case R.id.base_action_bar_download:  //下载与打开
                NavigationConfig.logEvent(mActivity, "app_download", "app_download");
                // The action is chosen by the button's current label, which updateButtonState
                // sets, so the literals here must match those labels. The downloading state
                // disables the button, so it never reaches here.
                String actionText = ((Button) v).getText().toString();

                if ("打开".equalsIgnoreCase(actionText)) {  //打开应用
                    // getLaunchIntentForPackage gives null for a package with no launcher entry,
                    // and then nothing opens.
                    Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        mActivity.startActivity(intent);
                    }
                    break;
                }

                // With the Wi-Fi-only preference on and no Wi-Fi, a toast is shown and nothing
                // downloads.
                if (mPreferences.getBoolean("without_wifi_download", false)
                        && !NetworkUtils.isWifi(mActivity)) {
                    ToastHelper.makeText(mActivity, R.string.without_wifi_download_title, Toast.LENGTH_SHORT).show();
                    break;
                }

                Button btnDown = (Button) v;
                actionText = btnDown.getText().toString();


                // The tag is the app map set by bindDownloadButton.
                HashMap map = (HashMap) btnDown.getTag();

                if ("下载".equals(actionText) || "更新".equals(actionText)) {
                    // The fragment id travels with the map into the download dialog.
                    map.put("fid", fragmentId);
                    showDownloadDialog(v, map);
                } else if ("安装".equals(actionText)) {
                    // The install path is read from the local download row for this softId; a
                    // missing "save_file" becomes an empty string.
                    HashMap download = DownloadDb.getDownloadBySoftId(mApp.getContentResolver(), softId);
                    String savefile = download.get("save_file") == null ? "" : (String) download.get("save_file");
                    AppUtil.installApk(getActivity(), savefile, softId);
                }
                break;
            case R.id.list_all_comment_text: //查看全部评论
                NavigationConfig.logEvent(mActivity, "app_more_comment", "app_more_comment");
                Bundle b = new Bundle();
                b.putInt("source", 1);
                b.putString("appid", softId);
                String version = appInfo.get("svs") == null ? "" : appInfo.get("svs").toString();
                b.putString("version", version);
                // Request 4 brings onActivityResult back to reload the comments when the network
                // is up.
                BaseFragmentActivity.startForResult(this, CommentListFragment.class.getName(), b, 4);
                break;
            // The tag is the "upButton" map set in bindItemView.
            case R.id.comments_list_item_up: // 顶评论
            {
                NavigationConfig.logEvent(mActivity, "app_good", "app_good");
                HashMap hashMap = (HashMap) v.getTag();
                String commentId = (String) hashMap.get("cid");
                String cookie = mPreferences.getString("cookie", "");
                // When the user is not logged in, login starts from the activity with request 12,
                // which has no case in onActivityResult below, so the upvote is not retried.
                if (cookie.equals("")) {
                    BaseFragmentActivity.startForResult(mActivity, LoginFragment.class.getName(), null, 12);
                    break;
                }

                if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                    ToastHelper.makeText(mActivity, R.string.recommend_data_failed, Toast.LENGTH_SHORT).show();
                    break;
                }
                ImageView imageView = (ImageView) v.findViewById(R.id.comment_list_item_upbutton);

                // 点赞动画
                Animation scaleOut = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                // The icon scales from 1.0 to 1.5 about its centre over 500 ms.
                // AnimationEndListener receives this fragment, the map and the comment id.
                scaleOut.setDuration(500);
                scaleOut.setAnimationListener(new AnimationEndListener(this, hashMap, commentId));
                imageView.startAnimation(scaleOut);
                break;
            }
            case R.id.final_page_detail_share_btn: //点击分享
                NavigationConfig.logEvent(mActivity, "app_share", "app_share");
                ShareDialogHelper helper = new ShareDialogHelper(mActivity);
                // The item listener gets both this fragment and the helper.
                helper.setItemClickListener(new ShareItemClickListener(this, helper));
                helper.show();
                break;
        }
    }

    /**
     * hashMap is the row's "upButton" map. Setting "isUping" and notifying swaps the button for
     * the progress bar before UpvoteTask starts, and onUpResult clears it again.
     */
    void startThumbUp(HashMap hashMap, String commentId) {
        hashMap.put("isUping", true);
        adapter.notifyDataSetChanged();
        UpvoteTask upvoteTask = new UpvoteTask(mActivity, commentId);
        upvoteTask.setListener(this);
        upvoteTask.execute((Void) null);
    }

    @Override
    public void onUpResult(String commentId, String upcount, boolean upsuccess) {
        if (commentId == null || "".equals(commentId)) {
            return;
        }

        for (int i = 0; i < comments.size(); i++) {
            Object obj = ((HashMap) comments.get(i)).get("cid");
            if (obj != null && commentId.equals(obj.toString())) {
                HashMap upButton = (HashMap) ((HashMap) comments.get(i)).get("upButton");
                if (upsuccess) {
                    upButton.put("cupnm", upcount);
                    upButton.put("isComUped", "true");
                }
                upButton.put("isUping", false);
                ((HashMap) comments.get(i)).put("upButton", upButton);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Requests 1 and 0 retry launchFragment after a successful login, with sources 1 and 5.
        // Request 2 reloads the comments whatever the result code, and request 4 does the same
        // only when a network is available.
        switch (requestCode) {
            case 1: // login for writing comments
                if (resultCode == Activity.RESULT_OK) {// login success, back to writing comments
                    launchFragment(1, requestCode);
                }
                break;
            case 2:// back from the comment page
            {
                loadData(101);
            }
            break;
            case 4:
                if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                    ToastHelper.makeText(mActivity, R.string.recommend_data_failed, Toast.LENGTH_SHORT).show();
                    break;
                }
                loadData(101);
                break;
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    // requestCode 0 is passed on, so if the cookie is still empty, login starts
                    // again with request 0.
                    launchFragment(5, requestCode);
                }
                break;
        }
    }

    @Override
    public void onBroadcast(Intent intent) {
        String action = intent.getAction();
        if ("com.netease.navigation.download.changed".equals(action)) {// download status changed
            HashMap download = DownloadDb.getDownloadBySoftId(mApp.getContentResolver(), softId);
            boolean match = false;
            // msoftid is a comma-separated id list; for example, "12,34" matches a softId of "34".
            // A missing list or no match leaves the button alone.
            String softIds = intent.getStringExtra("msoftid");
            if (softIds != null) {
                String[] idList = softIds.split(",");
                for (int i = 0; i < idList.length; i++) {
                    if (softId != null && softId.equals(idList[i])) {
                        match = true;
                        break;
                    }
                }
            }

            String status;
            // The status comes from the local row: "9" gives the install label, "1" or "0" gives
            // downloading, and anything else, or no row, gives the download label.
            if (match) {
                if (download != null) {
                    String dstatus = (String) download.get("status");
                    if ("9".equals(dstatus)) {
                        status = "安装";
                    } else if ("1".equals(dstatus) || "0".equals(dstatus)) {
                        status = "下载中";
                    } else {
                        status = "下载";
                    }

                } else {
                    status = "下载";
                }
                updateButtonState(downloadButton, status);
            }

        } else if ("com.netease.navigation.action.packageadded".equals(action)) {// app install
            // The local packageName shadows the field, hence this.packageName; a match means the
            // app is now installed, and the button becomes "打开".
            String packageName = intent.getStringExtra("packagename");
            if (this.packageName.equals(packageName)) {
                updateButtonState(downloadButton, "已安装");
            }
        } else if ("com.netease.navigation.action.packageremoved".equals(action)) {// app uninstall
            // After removal, a remaining download row offers install again; otherwise the button
            // offers download.
            HashMap download = DownloadDb.getDownloadBySoftId(mApp.getContentResolver(), softId);
            String packageName = intent.getStringExtra("packagename");
            if (this.packageName.equals(packageName)) {
                String status;
                if (download != null) {
                    status = "安装";
                } else {
                    status = "下载";
                }
                updateButtonState(downloadButton, status);
            }
        }

    }

    /**
     * Maps a status to a label, colours and enabled state. "已安装" shows "打开", while "更新", "下载" and
     * "安装" keep their own text in white. Any other value, including DownloadUiHelper results not
     * listed here, shows a disabled grey "下载中".
     */
    public void updateButtonState(Button button, String status) {
        if (status.equals("已安装")) {
            button.setText("打开");
            button.setTextColor(0xffffffff);
            button.setBackgroundResource(R.drawable.finalapp_button_bg_selector);
            button.setEnabled(true);
        } else if (status.equals("更新")) {
            button.setBackgroundResource(R.drawable.finalapp_button_bg_selector);
            button.setText("更新");
            button.setTextColor(0xffffffff);
            button.setEnabled(true);
        } else if (status.equals("下载")) {
            button.setText("下载");
            button.setBackgroundResource(R.drawable.finalapp_button_bg_selector);
            button.setEnabled(true);
            button.setTextColor(0xffffffff);
        } else if (status.equals("安装")) {
            button.setBackgroundResource(R.drawable.finalapp_button_bg_selector);
            button.setText("安装");
            button.setEnabled(true);
            button.setTextColor(0xffffffff);
        } else { // downloading
            button.setBackgroundResource(R.drawable.search_hot_bg_normal);
            button.setText("下载中");
            button.setTextColor(0xff898989);
            button.setEnabled(false);
        }
    }
}
