/*
 * Shows two grids of bound share accounts, one of head images and one of nicknames, and lets the
 * user choose which account supplies each. Each grid is fed by a cursor loader over the
 * share-account provider: id 2 feeds the head images and id 3 the nicknames. HeadViewBinder and
 * NicknameViewBinder tag every item with an AccountTag and send its clicks back to this fragment.
 * onClick then calls syncAccount, which runs loader id 1 through SetInfoCallbacks, and that later
 * closes the dialog through dismissLoading. When a list holds exactly one account, that account is
 * chosen automatically once the list loads.
 */
package com.netease.navigation.module.account;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.adapter.ImageCursorAdapter;
import com.netease.navigation.base.fragment.ActionBarFragment;
import com.netease.navigation.base.image.RemoteImageLoader;
import com.netease.navigation.base.provider.ShareAccountListUri;
import com.netease.navigation.base.view.ProgressDialog;
import com.netease.navigation.http.BitmapUtil;
import com.netease.navigation.module.setting.ShareAccountDao;

public class AccountSelectFragment extends ActionBarFragment implements LoaderManager.LoaderCallbacks<Cursor>, SimpleCursorAdapter.ViewBinder {
    /**
     * Grid of accounts offering a head image. It is shown only while loader 2 returns rows;
     * otherwise the none text replaces it.
     */
    private GridView headGrid;
    /**
     * Adapter for headGrid. Its cursor belongs to loader 2 and is only swapped in and out here,
     * never closed.
     */
    private ImageCursorAdapter headAdapter;
    /**
     * Nickname counterparts of the head grid and its adapter, fed by loader 3.
     */
    private GridView nicknameGrid;
    private ImageCursorAdapter nicknameAdapter;
    /**
     * Null whenever no dialog is showing. dismissLoading resets it, so the next showLoading builds
     * a fresh dialog.
     */
    protected ProgressDialog loadingDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBarHelper.setTitle(R.string.tools_select_headimage_and_nickname);
    }

    @Override
    protected View onCreateViewApper(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.account_select_fragment, null);
        initViews(view);
        return view;
    }

    /**
     * The dialog is made non-cancelable so the user cannot dismiss it while a sync runs.
     * SetInfoCallbacks.onLoadFinished closes it through dismissLoading.
     */
    private void showLoading(String message){
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(mActivity, message, false);
        } else {
            loadingDialog.setMessage(message);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Package-private so SetInfoCallbacks can call it. It does nothing when no dialog exists.
     */
    final void dismissLoading(){
        if (loadingDialog!=null) {
            loadingDialog.setCancelable(true);
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void initViews(View view) {
        Bitmap defaultLoadingBitmap = BitmapUtil.decodeResource(getResources(), R.drawable.default_icon);
        RemoteImageLoader imageFetcher = new RemoteImageLoader(getActivity(),defaultLoadingBitmap);
        Bitmap bitmap = BitmapUtil.decodeResource(getResources(), R.drawable.account_default_icon);
        headGrid = (GridView) view.findViewById(R.id.select_head_grid);
        String[] headParams = { "type_logo", "logo" };
        int[] headIds = { R.id.weibo_logo, R.id.account_image };
        // The adapter starts with a null cursor until loader 2 delivers one. HeadImageAdapter is
        // this grid's image loader and styles each picture from the tag that HeadViewBinder sets.
        headAdapter = new ImageCursorAdapter(mActivity, R.layout.more_account_headimage_griditem, null, headParams, headIds, 0, new HeadImageAdapter(this, getActivity(),bitmap));
        headGrid.setAdapter(headAdapter);
        // A transparent selector removes the grid's press highlight. The chosen item is shown
        // instead by the frame background that HeadImageAdapter applies.
        headGrid.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        headAdapter.setViewBinder(new HeadViewBinder(this));

        nicknameGrid = (GridView) view.findViewById(R.id.select_nickname_grid);
        String[] nicknameParams = new String[] { "type_logo", "name" };
        int[] nicknameIds = new int[] { R.id.weibo_type, R.id.account_nickname };
        // The nickname grid uses a plain RemoteImageLoader, so its pictures get none of the gray
        // or rounded styling.
        nicknameAdapter = new ImageCursorAdapter(mActivity, R.layout.more_account_nickname_griditem, null, nicknameParams, nicknameIds, 0, imageFetcher);
        nicknameGrid.setAdapter(nicknameAdapter);
        nicknameAdapter.setViewBinder(new NicknameViewBinder(this));
    }

    /**
     * initLoader would hand back an existing loader's cached cursor. So an existing loader is
     * restarted to force a fresh query, and a missing one is created.
     */
    private void restartLoader(int loaderId){
        Loader<Cursor> cursorLoader = getLoaderManager().getLoader(loaderId);
        if (cursorLoader == null) {
            getLoaderManager().initLoader(loaderId, null, this);
        } else {
            getLoaderManager().restartLoader(loaderId, null, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so both grids show the provider's current rows whenever the
        // screen comes back.
        restartLoader(2);
        restartLoader(3);
        // Closes any sync dialog left open from before the fragment stopped.
        dismissLoading();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the sync loader is destroyed, so a pending name or logo change stops reporting to
        // this fragment. Loaders 2 and 3 are kept and are restarted in onStart.
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader 3 (nicknames) takes every row with bind_status=1. Any other id, which in practice
        // is 2 for head images, also filters on the logo column, which keeps accounts with an
        // empty logo out of the head grid.
        return id == 3 ?
                new CursorLoader(mActivity, ShareAccountListUri.uri, ShareAccountDao.columns, "bind_status=1" , null, null):
                new CursorLoader(mActivity, ShareAccountListUri.uri, ShareAccountDao.columns, "bind_status=1 and logo!=''" , null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 2: {
                // swapCursor does not close the previous cursor; the loader owns and closes it.
                headAdapter.swapCursor(cursor);
                TextView tvHeadNone = (TextView)getView().findViewById(R.id.select_headicon_none);
                // An empty result hides the grid and shows the none text in its place.
                if (headAdapter.getCount() <= 0) {
                    tvHeadNone.setVisibility(View.VISIBLE);
                    headGrid.setVisibility(View.GONE);
                } else {
                    tvHeadNone.setVisibility(View.GONE);
                    headGrid.setVisibility(View.VISIBLE);
                    // With a single account there is nothing to choose between, so that account is
                    // selected automatically.
                    if (headAdapter.getCount() == 1) {
                        // getChildAt(0) is the first child currently attached to the grid. If none
                        // is attached yet it returns null, and the automatic selection is skipped
                        // for this load.
                        View view = headGrid.getChildAt(0);
                        if (view != null) {
                            View imageview = view.findViewById(R.id.account_image);
                            if (imageview != null) {
                                // switchCheck true makes syncAccount skip its bindStatus test, so
                                // the single account is sent as the head-image choice (type 1). No
                                // loading dialog is shown on this path.
                                syncAccount(imageview, 1, true);
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                nicknameAdapter.swapCursor(cursor);
                TextView tvNicknameNone = (TextView)getView().findViewById(R.id.select_nickname_none);
                if (nicknameAdapter.getCount() <= 0) {
                    tvNicknameNone.setVisibility(View.VISIBLE);
                    nicknameGrid.setVisibility(View.GONE);
                } else {
                    tvNicknameNone.setVisibility(View.GONE);
                    nicknameGrid.setVisibility(View.VISIBLE);
                    if (nicknameAdapter.getCount() == 1) {
                        View view = nicknameGrid.getChildAt(0);
                        if (view != null) {
                            TextView nicknameview = (TextView) view.findViewById(R.id.account_nickname);
                            if (nicknameview != null) {
                                // The same automatic choice for the nickname, using type 0 and
                                // likewise showing no dialog.
                                syncAccount(nicknameview, 0, true);
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 2: {
                // Drops the cursor the loader is about to close, so the adapter never reads a
                // closed cursor.
                headAdapter.swapCursor(null);
                break;
            }
            case 3: {
                nicknameAdapter.swapCursor(null);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_nickname: {
                // The AccountTag comes from the view binder. Only items with bindStatus 0 start a
                // change, so tapping an item with a non-zero status does nothing.
                AccountTag status = (AccountTag) v.getTag();
                if(status.bindStatus == 0){
                    showLoading(mActivity.getString(R.string.bind_syncing));
                    syncAccount(v, 0, false);
                }
                break;
            }
            case R.id.account_image: {
                AccountTag status = (AccountTag) v.getTag();
                if(status.bindStatus == 0){
                    showLoading(mActivity.getString(R.string.bind_syncing));
                    // Type 1 marks a head-image change and type 0 (above) a nickname change.
                    // SetInfoCallbacks uses the type to pick its failure message.
                    syncAccount(v, 1, false);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs loader 1 with new SetInfoCallbacks that carry this account id and type. An existing
     * loader 1 is restarted rather than reused, so a newer request replaces one that is still
     * running.
     */
    private void syncAccount(View v, int type, boolean switchCheck) {
        AccountTag tag = (AccountTag) v.getTag();
        if(tag.bindStatus == 0 || switchCheck){
            Loader<Boolean> loader = getLoaderManager().getLoader(1);
            if (loader == null) {
                getLoaderManager().initLoader(1, null, new SetInfoCallbacks(this, tag.accountId, type));
            } else {
                getLoaderManager().restartLoader(1, null, new SetInfoCallbacks(this, tag.accountId, type));
            }
        }
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean bRet = false;
        switch (view.getId()) {
            case R.id.weibo_logo: {
                ImageView iv = (ImageView) view;
                iv.setImageResource(cursor.getInt(columnIndex));
                bRet = true;
                break;
            }
        }
        return bRet;
    }
}
