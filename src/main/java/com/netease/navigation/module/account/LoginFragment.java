/*
 * Login screen offering password login and login through a third-party account, then fetching the
 * user's info before it closes. Three loaders share this fragment's callbacks: id 0 posts the
 * typed credentials, and id 2 logs in with the bundle that WeiboLoginFragment returns. After
 * either succeeds, onLoginSuccess stores the cookie and account name and starts id 1 for user
 * stats. When id 1 finishes, the optional target fragment from createArguments opens, the stats
 * are saved, and the activity finishes with RESULT_OK. Each loader is destroyed once its result is
 * handled.
 */
package com.netease.navigation.module.account;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.fragment.ActionBarFragment;
import com.netease.navigation.base.view.ProgressDialog;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.module.setting.ShareAccountDao;
import com.netease.weibo.WeiboLoginFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginFragment extends ActionBarFragment implements LoaderManager.LoaderCallbacks<HashMap>, AdapterView.OnItemClickListener {
    private GridView weiboGrid;
    private EditText usernameEdit;
    private EditText passwordEdit;
    /**
     * Rows from ShareAccountDao.getShareItems, read by the adapter through the title and image
     * keys.
     */
    private ArrayList loginCategories;
    private SimpleAdapter categoryAdapter;
    /**
     * Reused across the login and user-info steps, and null when nothing is showing.
     */
    private ProgressDialog loadingDialog;
    /**
     * Set by onLoginSuccess before loader 1 starts, because onCreateLoader reads it to build
     * UserInfoLoader.
     */
    private String loginCookie;
    /**
     * Optional fragment to open after login, taken from the keys that createArguments writes.
     */
    private String targetClass;
    private Bundle targetArgs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            targetClass = args.getString("fragment_class");
            targetArgs = args.getBundle("fragment_argument");
        }
    }

    @Override
    protected View onCreateViewApper(LayoutInflater inflater) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.login_fragment, null);
        initViews(view);
        return view;
    }

    private void initViews(View view){
        weiboGrid = (GridView)view.findViewById(R.id.login_grid);
        loginCategories = ShareAccountDao.getShareItems(mActivity);
        categoryAdapter = new SimpleAdapter(getActivity(), loginCategories, R.layout.category_grid_item,
                new String[]{"title", "image"},
                new int[]{R.id.category_grid_item_text, R.id.category_grid_item_image });
        weiboGrid.setAdapter(categoryAdapter);
        weiboGrid.setOnItemClickListener(this);
        usernameEdit = (EditText) view.findViewById(R.id.login_username);
        passwordEdit = (EditText) view.findViewById(R.id.login_password);
        View loginButton = view.findViewById(R.id.login_button);
        // These buttons share the fragment's onClick, which tells them apart by view id.
        loginButton.setOnClickListener(this);
        View registerButton = view.findViewById(R.id.register_button);
        registerButton.setOnClickListener(this);
        TextView forgetPasswordView = (TextView) view.findViewById(R.id.forget_password_view);
        // Wrapping the text in <u> makes Html.fromHtml underline it.
        forgetPasswordView.setText(Html.fromHtml("<u>" + getString(R.string.personal_center_login_desc4) + "</u>"));
        forgetPasswordView.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog together with the view so it does not outlive it. A later showLoading
        // builds a new one.
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mActionBarHelper.setTitle(R.string.dialog_login_text);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions map to weibo types as follows: 0 to 1, 1 to 5, 2 to 4 and 3 to 3. Any
        // other position sends 0.
        Bundle bundle = new Bundle();
        int weibo_type = 0;
        switch (position) {
            case 0:
                weibo_type = 1;
                break;
            case 1:
                weibo_type = 5;
                break;
            case 2:
                weibo_type = 4;
                break;
            case 3:
                weibo_type = 3;
                break;
        }
        bundle.putInt("weibo_type", weibo_type);
        // The result comes back to onActivityResult, which does not check the request code.
        BaseFragmentActivity.startForResult(this, WeiboLoginFragment.class.getName(), bundle, 0);
        // position also indexes NavigationConfig.loginTabs, so the grid must not hold more items
        // than that array.
        NavigationConfig.logEvent(mActivity, NavigationConfig.loginTabs[position], NavigationConfig.loginTabs[position]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result is accepted whatever the request code. The bindAccount extra becomes
        // loader 2's args, which are passed on to TokenLoginLoader.
        if (resultCode == Activity.RESULT_OK) {
            // account bound, log in with its tokens
            showLoading(getString(R.string.loginning));
            getLoaderManager().initLoader(2, data.getBundleExtra("bindAccount"), this);
        }
    }

    @Override
    public void onActionClick(int id, int position) {
        super.onActionClick(id, position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_button: {
                BaseFragmentActivity.startForResult(mActivity,
                        RegisterFragment.class.getName(), null, 0);
                break;
            }
            case R.id.login_button:
                attemptLogin();
                break;
            case R.id.forget_password_view: {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://reg.portal.example/getpasswd/RetakePassword.jsp");
                intent.setData(content_url);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    private void attemptLogin() {
        // Checked first, so an offline device gets the timeout message without any request being
        // made.
        if(!NetworkUtils.isNetworkAvailable(mActivity)){
            ToastHelper.makeText(mActivity, R.string.login_timeout,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Both fields are trimmed here and trimmed again in onCreateLoader, so the values checked
        // and the values sent match.
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString()
                .trim();
        if (TextUtils.isEmpty(username)) {
            ToastHelper.makeText(mActivity, R.string.username_cannot_empty,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            ToastHelper.makeText(mActivity, R.string.password_cannot_empty,
                    Toast.LENGTH_SHORT).show();
        } else {
            NavigationConfig.logEvent(mActivity, "login_netease", "login_netease");
            showLoading(getString(R.string.loginning));
            // initLoader is enough here because onLoadFinished destroys loader 0 after each
            // attempt. Otherwise a second tap would receive the old result.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(mActivity, message, false);
        } else {
            loadingDialog.setMessage(message);
        }
        // Unlike the dialog in AccountSelectFragment, this one can be cancelled by the user.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public Loader<HashMap> onCreateLoader(int id, Bundle args) {
        // Loader 0 reads the input fields at this moment, loader 1 reads the stored loginCookie,
        // and loader 2 uses the args from onActivityResult. Unknown ids return null.
        Loader loader = null;
        switch (id) {
            case 0:
                loader = new LoginLoader(mActivity,  usernameEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
                break;
            case 1:
                loader = new UserInfoLoader(mActivity, loginCookie);
                break;
            case 2:
                loader = new TokenLoginLoader(mActivity, args);
                break;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<HashMap> loader) {

    }

    @Override
    public void onLoadFinished(Loader<HashMap> loader, HashMap data) {
        // The dialog is closed first. A successful login reopens it with the user-info message
        // while loader 1 runs.
        dismissLoading();
        switch (loader.getId()) {
        case 0:
        case 2:
            // A missing login_status counts as failure, so such a map leads to the error toast.
            boolean loginStatus = data.get("login_status") == null ? false : ((Boolean) data.get("login_status")).booleanValue();
            if (loginStatus) {
                showLoading(getString(R.string.getting_user_info));
                NavigationConfig.logEvent(mActivity, "login_success", "login_success");
                ToastHelper.makeText(mActivity, R.string.login_suceeded, Toast.LENGTH_SHORT).show();
                onLoginSuccess(data);
            } else {
                showLoginError(data);
            }
            break;
        case 1:
            // The target fragment is opened before this activity finishes.
            if (!TextUtils.isEmpty(targetClass)) {
                BaseFragmentActivity.start(mActivity, targetClass, targetArgs);
            }
            saveUserStats(data);
            // RESULT_OK reports that both the login and the user-info fetch completed.
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
            break;
        default:
            break;
        }
        // Destroying the loader lets the next initLoader with the same id create a new loader
        // instead of redelivering this result.
        getLoaderManager().destroyLoader(loader.getId());
    }

    private void saveUserStats(HashMap data) {
        if(data != null){
            // Missing counts are stored as empty strings. replyCount is saved under the
            // commentCount key.
            String haveCount = data.get("ownCount")== null?"":data.get("ownCount").toString();
            String wantCount = data.get("wantCount")== null?"":data.get("wantCount").toString();
            String commentCount = data.get("replyCount")== null?"":data.get("replyCount").toString();

            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("haveCount", haveCount);
            editor.putString("wantCount", wantCount);
            editor.putString("commentCount", commentCount);
            editor.commit();
        }
        // This is set even when data is null.
        mApp.setUserStatsUpdated(true);
    }

    private void onLoginSuccess(HashMap data) {
        // A missing cookie or username becomes an empty string.
        loginCookie = data.get("login_cookie") == null ? "" : data.get("login_cookie").toString();
        String username = data.get("login_username") == null ? "" : data.get("login_username").toString();
        if(username.endsWith("@portal.example")){
            String[] names = username.split("@");
            username = names[0];
        }
        mPreferences.edit().putString("account", username).commit();
        // feedback_account always keeps the full, unshortened name.
        mPreferences.edit().putString("feedback_account", data.get("login_username") == null ? "" : data.get("login_username").toString()).commit();
        mPreferences.edit().putString("cookie", loginCookie).commit();
        // The app is marked logged in even with an empty cookie. Only the user-info step depends
        // on the cookie.
        mApp.setLoggedIn(true);
        // Without a cookie, loader 1 is not started and the activity stays open.
        if (!TextUtils.isEmpty(loginCookie)) {
            getLoaderManager().initLoader(1, null, this);
        }
    }

    private void showLoginError(HashMap data) {
        String loginerrorinfo = data.get("login_error_info") == null ? "" : data.get("login_error_info").toString();
        // Error info beginning with netError is shown as a connection timeout. Anything else,
        // including no info, is shown as an invalid user.
        if(loginerrorinfo.startsWith("netError")){
            ToastHelper.makeText(mActivity, R.string.login_timeout,
                    Toast.LENGTH_SHORT).show();
        }else{
            ToastHelper.makeText(mActivity, R.string.login_invalid_user,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the arguments that onCreate reads: the class name of the fragment to open after login
     * and that fragment's own arguments. Either may be null.
     */
    public static Bundle createArguments(String targetName, Bundle args) {
        Bundle arg = new Bundle();
        arg.putString("fragment_class", targetName);
        arg.putBundle("fragment_argument", args);
        return arg;
    }
}
