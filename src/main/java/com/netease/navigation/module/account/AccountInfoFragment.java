/*
 * Shows the signed-in account's avatar, nickname and saved feedback account, a list of share
 * accounts whose bind state can be toggled, and a logout button. The list is filled by loader 1, a
 * CursorLoader over ShareAccountListUri sorted by account_order, started on each onStart and
 * swapped into the adapter on finish or reset. Row clicks and dialog buttons go to small helper
 * classes that call back into showProgress, dismissProgress and the loader manager; the bind and
 * unbind loaders 3 and 4 they start are destroyed in onStop. Returning from the account picker
 * with request code 0 reloads the header.
 */
package com.netease.navigation.module.account;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.adapter.ImageCursorAdapter;
import com.netease.navigation.base.fragment.ActionBarFragment;
import com.netease.navigation.base.image.RemoteImageLoader;
import com.netease.navigation.base.provider.ShareAccountListUri;
import com.netease.navigation.base.view.AlertDialogBuilder;
import com.netease.navigation.base.view.ProgressDialog;
import com.netease.navigation.http.BitmapUtil;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.module.setting.ShareAccountDao;
import com.netease.util.cache.ImageLoader;

public class AccountInfoFragment extends ActionBarFragment implements LoaderManager.LoaderCallbacks,
        SimpleCursorAdapter.ViewBinder {

    /**
     * Shared with the bind and unbind helpers; null when no dialog is showing, and rebuilt by the
     * next showProgress after each dismissal.
     */
    protected ProgressDialog progressDialog;

    /**
     * Loads the header avatar with rounded corners; the list rows use a separate loader created in
     * setupUnbindList.
     */
    protected ImageLoader imageLoader;

    private ListView unbindList;

    private ImageCursorAdapter unbindAdapter;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The title is the fifth entry of others_title_array.
        mActionBarHelper.setTitle(getResources().getStringArray(R.array.others_title_array)[4]);
        // Must run before loadUserInfo, which uses imageLoader.
        setupAvatar();
        loadUserInfo();
        getView().findViewById(R.id.logout_button).setOnClickListener(this);
        getView().findViewById(R.id.account_selected_layout).setOnClickListener(this);
    }

    @Override
    protected View onCreateViewApper(LayoutInflater inflater) {
        // The adapter is attached here, before onStart starts loader 1, so the loaded cursor has
        // an adapter to land in.
        View view = inflater.inflate(R.layout.account_info_fragment, null);
        setupUnbindList(view);
        return view;
    }

    private void setupAvatar() {
        Bitmap placeHolder = BitmapUtil.decodeResource(getResources(), R.drawable.default_icon);
        imageLoader = new RemoteImageLoader(getActivity(), placeHolder);
        ((RemoteImageLoader) imageLoader).setRoundCorners(true, 10);
    }

    private void loadUserInfo() {

        String nickName = ShareAccountDao.getSelectedName(mActivity);
        String headImageUrl = ShareAccountDao.getSelectedLogo(mActivity);

        ImageView headImage = (ImageView) getView().findViewById(R.id.account_headimage);
        imageLoader.load(headImageUrl, headImage);

        TextView nickTextView = (TextView) getView().findViewById(R.id.account_nickname);
        // An empty or missing nickname falls back to the default string.
        if (TextUtils.isEmpty(nickName)) {
            nickTextView.setText(R.string.default_nickname);
        } else {
            nickTextView.setText(nickName);
        }

        TextView tvPass = (TextView) getView().findViewById(R.id.account_pass);
        // Shows an empty string when no feedback account has been saved.
        tvPass.setText(mPreferences.getString("feedback_account", ""));

    }

    /**
     * Reuses an existing dialog by changing its message; the user cannot cancel it while it is
     * shown.
     */
    void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity, message, false);
        } else {
            progressDialog.setMessage(message);
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            // Clearing the reference makes the next showProgress build a fresh dialog.
            progressDialog.setCancelable(true);
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void setupUnbindList(View view) {
        Bitmap placeHolder = BitmapUtil.decodeResource(getResources(), R.drawable.default_icon);

        RemoteImageLoader imageLoader = new RemoteImageLoader(getActivity(), placeHolder);

        unbindList = (ListView) view.findViewById(R.id.unbind_list);

        // Column-to-view mapping; UnbindViewBinder sets the logo and the switch itself and returns
        // false for other views such as the name.
        String[] from = { "type_logo", "type_name", "bind_status" };
        int[] to = { R.id.weibo_logo, R.id.weibo_name, R.id.unbind_switch };

        // The cursor starts null; onCursorLoaded swaps in the result of loader 1.
        unbindAdapter = new ImageCursorAdapter(mActivity, R.layout.unbind_list_item, null, from, to, 0, imageLoader);
        unbindList.setAdapter(unbindAdapter);
        unbindAdapter.setViewBinder(new UnbindViewBinder(this));

        // No dividers and a transparent selector, so rows show no highlight of their own.
        unbindList.setDividerHeight(0);
        unbindList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        unbindList.setOnItemClickListener(new UnbindItemClickListener(this));
    }

    private void logout() {
        // The logout itself happens only if the user confirms, in LogoutClickListener; the event
        // is logged as soon as the dialog is shown.
        new AlertDialogBuilder(mActivity).setMessage(R.string.sign_out_dialog_message)
                .setPositiveButton(R.string.button_positive, new LogoutClickListener(this))
                .setNegativeButton(R.string.button_negative, null).show();
        NavigationConfig.logEvent(mActivity, "logout", "logout");
    }

    private void initLoader(int loaderId) {
        // initLoader on an existing loader would reuse its data, so restartLoader is used to force
        // a fresh query.
        if (getLoaderManager().getLoader(loaderId) == null) {
            getLoaderManager().initLoader(loaderId, null, this);
        } else {
            getLoaderManager().restartLoader(loaderId, null, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        initLoader(1);

        // Clears any progress dialog still held when the fragment starts again.
        dismissProgress();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the bind (3) and unbind (4) loaders so their callbacks do not fire after stop;
        // loader 1 is left to the loader manager.
        getLoaderManager().destroyLoader(3);
        getLoaderManager().destroyLoader(4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 0 is the account picker launched from onClick; the header is reloaded
            // to reflect the new selection.
            case 0:
                loadUserInfo();
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.logout_button:
                logout();
                break;

            case R.id.account_selected_layout:
                BaseFragmentActivity.startForResult(AccountInfoFragment.this,
                        AccountSelectFragment.class.getName(), null, 0);
                break;

            default:
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        Loader loader = null;
        // Only id 1 is created through this fragment; loaders 3 and 4 are created by their own
        // callbacks.
        if (id == 1) {
            loader = new CursorLoader(mActivity, ShareAccountListUri.uri, ShareAccountDao.columns, null, null,
                    "account_order");
        }
        return loader;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean isViewBinder = true;

        switch (view.getId()) {
            case R.id.weibo_logo:
                ImageView logo = (ImageView) view;
                logo.setImageResource(cursor.getInt(columnIndex));
                break;

            default:
                isViewBinder = false;
                break;
        }

        return isViewBinder;

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    /**
     * Only loader 1 feeds the list; other ids are ignored.
     */
    public void onCursorLoaded(Loader loader, Cursor cursor) {
        switch (loader.getId()) {
            case 1:
                unbindAdapter.swapCursor(cursor);
                break;

            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case 1:
                // Releases the adapter's reference to the cursor the loader is about to close.
                unbindAdapter.swapCursor(null);
                break;

            default:
                break;
        }
    }
}
