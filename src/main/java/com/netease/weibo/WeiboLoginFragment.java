/*
 * Drives one weibo sign-in from the screen's arguments to an activity result. onCreate reads the
 * type and bind flag, onCreateViewApper builds the WebView, and onActivityCreated either loads an
 * authorize page or, for type 4, first fetches a request token on a worker thread.
 * WeiboWebViewClient hands the redirect to onRedirect, which yields a token, directly or after one
 * more worker-thread exchange. Worker threads report back only through handler.post, so
 * onRequestToken, onToken and onFailed all run on the handler's thread. onToken stores the token,
 * then either finishes at once or gives the token and the same handler to the bind helper.
 */
package com.netease.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.c.auth.UrlUtil;
import com.netease.navigation.R;
import com.netease.navigation.base.fragment.ActionBarFragment;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.module.setting.ShareAccountDao;
import com.netease.navigation.module.setting.bind.WeiboBindHelper;

/**
 * Signs in to one weibo account (argument weibo_type: 1 portal weibo, 3 Renren, 4 Tencent, 5 Sina)
 * on its OAuth page in a WebView. Tencent weibo uses OAuth 1.0 through QWeiboSyncApi, the others
 * hand the token back in the redirect. The page redirects to REDIRECT_URL, which UrlUtil parses.
 * Without the argument bind, the result is RESULT_OK with the bundle "bindAccount" {token,
 * weibo_type}; with bind, the account is bound to the logged-in user through WeiboBindHelper and
 * the same result follows a successful bind.
 */
public class WeiboLoginFragment extends ActionBarFragment
{

    /**
     * Matched by prefix in WeiboWebViewClient, so any query or fragment after it still counts as
     * the redirect; it is also sent, encoded, as the callback in every flow.
     */
    static final String REDIRECT_URL = "weiboconnect://success";

    /**
     * Type 4 only; the request-token call and the access-token call must be given the same key and
     * secret pair.
     */
    private static final String QQ_APP_KEY = "YOUR_QQ_WEIBO_APP_KEY";

    private static final String QQ_APP_SECRET = "YOUR_QQ_WEIBO_APP_SECRET";

    /**
     * Created in onCreateViewApper; onActivityCreated and onRequestToken load pages into it, so
     * the view must exist before either runs.
     */
    WebView webView;

    /**
     * Read by WeiboWebViewClient, which hides it after each finished page.
     */
    LinearLayout loadingBar;

    /**
     * Stays 0 when there are no arguments, and 0 falls to the default branch of getAuthorizeUrl.
     */
    int weiboType;

    /**
     * False unless the arguments say otherwise, which selects finishWithAccount in onToken.
     */
    boolean bind;

    /**
     * Written on the handler's thread by onRequestToken and read later by the access-token worker
     * in onRedirect; set only for type 4.
     */
    String requestToken;

    String requestTokenSecret;

    /**
     * Kept in a field so finishWithAccount can still read it after a bind has finished.
     */
    String token;

    /**
     * The only route from worker threads back to this fragment, and also the object the bind
     * helper is given.
     */
    final Handler handler = new WeiboBindHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, weiboType and bind keep their defaults 0 and false.
        Bundle args = getArguments();
        if (args != null)
        {
            weiboType = args.getInt("weibo_type");
            bind = args.getBoolean("bind");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected View onCreateViewApper(LayoutInflater inflater)
    {
        View view = inflater.inflate(R.layout.user_register_fragment, null);
        webView = (WebView) view.findViewById(R.id.registerWebview);
        // The sign-in pages run script for their forms.
        webView.getSettings().setJavaScriptEnabled(true);
        // Without this client, the redirect to REDIRECT_URL would never reach onRedirect.
        webView.setWebViewClient(new WeiboWebViewClient(this));
        loadingBar = (LinearLayout) view.findViewById(R.id.register_loadingbar);
        // Stays visible until the first page finishes loading.
        loadingBar.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The title is the type's name from the stored bind info.
        mActionBarHelper.setTitle(ShareAccountDao.getBindUserInfo(mActivity, weiboType).typeName);
        // Type 4 needs a request token from the network before any page can load, so that call
        // runs off this thread.
        if (weiboType == 4)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    final String result = new QWeiboSyncApi().getRequestToken(QQ_APP_KEY, QQ_APP_SECRET, REDIRECT_URL);
                    // onRequestToken loads into the WebView, so it must run through the handler,
                    // not on the worker.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onRequestToken(result);
                        }
                    });
                }
            }.start();
        }
        else
        {
            // Every other type needs no request token; the authorize page carries the app key and
            // redirect itself.
            webView.loadUrl(getAuthorizeUrl(weiboType));
        }
    }

    /**
     * The OAuth 2.0 authorize page (implicit grant: the token comes back in the redirect).
     */
    static String getAuthorizeUrl(int type)
    {
        String page;
        String appKey;
        // Type 4 never reaches here from onActivityCreated. Type 5, 0 and any unknown value take
        // the default page.
        switch (type)
        {
            case 1:
                page = "http://mobile.example/oauth2/authorize";
                appKey = "YOUR_PORTAL_WEIBO_APP_KEY";
                break;
            case 3:
                page = "http://renren.example/oauth/authorize";
                appKey = "YOUR_RENREN_APP_KEY";
                break;
            default:
                page = "http://microblog.example/oauth2/authorize";
                appKey = "YOUR_SINA_WEIBO_APP_KEY";
                break;
        }
        // Example for type 3: the renren.example page with client_id=YOUR_RENREN_APP_KEY, then
        // response_type=token&display=mobile&redirect_uri=weiboconnect%3A%2F%2Fsuccess, since
        // Uri.encode escapes ':' and '/'.
        return page + "?client_id=" + appKey + "&response_type=token&display=mobile&redirect_uri="
                + Uri.encode(REDIRECT_URL);
    }

    void onRequestToken(String result)
    {
        // The worker's reply is parsed as key=value pairs; the secret is kept for the later
        // access-token call.
        Bundle values = UrlUtil.decodeUrl(result);
        requestToken = values.getString("oauth_token");
        requestTokenSecret = values.getString("oauth_token_secret");
        // A reply without a token shows the login_timeout toast and closes the screen.
        if (TextUtils.isEmpty(requestToken))
        {
            onFailed();
        }
        else
        {
            // Only the token goes into the page; the secret stays in requestTokenSecret.
            webView.loadUrl("http://open.t.qq.com/cgi-bin/authorize?oauth_token=" + Uri.encode(requestToken));
        }
    }

    /**
     * The OAuth page redirected to REDIRECT_URL: values holds its query and fragment. A redirect
     * without a token or verifier (the user said no) closes the screen with no result.
     */
    void onRedirect(Bundle values)
    {
        // For type 4, a missing verifier means the user refused: the screen closes quietly. A
        // failed token exchange shows the failure toast instead.
        if (weiboType == 4)
        {
            final String verifier = values.getString("oauth_verifier");
            if (TextUtils.isEmpty(verifier))
            {
                mActivity.finish();
                return;
            }
            new Thread()
            {
                @Override
                public void run()
                {
                    // Uses the request token pair saved by onRequestToken together with the
                    // verifier from the redirect.
                    String result = new QWeiboSyncApi().getAccessToken(QQ_APP_KEY, QQ_APP_SECRET,
                            requestToken, requestTokenSecret, verifier);
                    // This local shadows the field; the field is set only when onToken runs.
                    final String token = UrlUtil.decodeUrl(result).getString("oauth_token");
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (TextUtils.isEmpty(token))
                            {
                                onFailed();
                            }
                            else
                            {
                                onToken(token);
                            }
                        }
                    });
                }
            }.start();
        }
        else
        {
            // Implicit grant: the token arrives in the redirect itself, so no further network call
            // is needed.
            String token = values.getString("access_token");
            if (TextUtils.isEmpty(token))
            {
                mActivity.finish();
            }
            else
            {
                onToken(token);
            }
        }
    }

    /**
     * Both flows end here with a non-empty token.
     */
    void onToken(String token)
    {
        this.token = token;
        if (bind)
        {
            // The screen does not finish here; the bind outcome comes back through handler.
            WeiboBindHelper.startBindUser(mActivity, token, weiboType, handler);
        }
        else
        {
            finishWithAccount();
        }
    }

    /**
     * Relies on onToken having stored token first.
     */
    void finishWithAccount()
    {
        Bundle account = new Bundle();
        account.putString("token", token);
        account.putInt("weibo_type", weiboType);
        Intent data = new Intent();
        data.putExtra("bindAccount", account);
        // Example: a type 5 sign-in returning token tk-5003 yields extra bindAccount = {token:
        // tk-5003, weibo_type: 5}.
        mActivity.setResult(Activity.RESULT_OK, data);
        mActivity.finish();
    }

    void onFailed()
    {
        // Every failure path shows the same login_timeout message before closing.
        ToastHelper.makeText(mActivity, R.string.login_timeout, Toast.LENGTH_SHORT).show();
        mActivity.finish();
    }
}
