package com.netease.navigation.module.info.detailpage;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.module.detail.AppDetailFragment;
import com.netease.util.json.JsonUtil;
import com.netease.util.text.RegexTextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods exposed to the detail page script. WebView calls them on its own bridge thread, not on
 * the UI thread.
 */
public class NewsPageFragment$JavaScriptInterface{
    final NewsPageFragment fragment;

    public NewsPageFragment$JavaScriptInterface( NewsPageFragment fragment ) {
        this.fragment = fragment;
    }


    @JavascriptInterface
    public void requestImgLoading( int top, int bottom )
    {
        if ( fragment.newsBridge != null )
            fragment.newsBridge.loadRange( top, bottom );
    }

    @JavascriptInterface
    public String getTitlePre()
    {
        return "";
    }

    @JavascriptInterface
    public String getTitle()
    {
        return ( fragment.newsState.newsData != null && fragment.newsState.newsData.get( "title" ) != null ) ? fragment.newsState.newsData.get( "title" ).toString() : "";
    }

    @JavascriptInterface
    public int getTextSize()
    {
        return 2;
    }

    @JavascriptInterface
    public String getBody()
    {
        return fragment.buildBody( false, fragment.newsState.newsData, fragment.newsState.moreData, fragment.webView );
    }

    @JavascriptInterface
    public String getMoreBody()
    {
        return fragment.buildBody( true, fragment.newsState.newsData, fragment.newsState.moreData, fragment.webView );
    }

    @JavascriptInterface
    public void getMore()
    {
        new JsDataThread( this ).start();
    }

    @JavascriptInterface
    public int hasNext()
    {
        // True is reported as 1; false or a missing value as 0.
        return ( fragment.newsState.newsData != null && fragment.newsState.newsData.get( "hasNext" ) != null && (Boolean) fragment.newsState.newsData.get( "hasNext" ) ) ? 1 : 0;
    }

    @JavascriptInterface
    public String getTime()
    {
        return ( fragment.newsState.newsData != null && fragment.newsState.newsData.get( "ptime" ) != null ) ? (String) fragment.newsState.newsData.get( "ptime" ) : "";
    }

    @JavascriptInterface
    public String getSource()
    {
        String ret = "来源:" + JsonUtil.getString( fragment.newsState.newsData, "source" );
        // Caps the result at 15 characters: a longer value keeps its first 13 and gets "..". For
        // example, 20 characters become 13 plus "..".
        return ret.length() > 15 ? ret.substring( 0, 13 ) + ".." : ret;
    }

    @JavascriptInterface
    public int getReplyCount()
    {
        // Returns -1 when the count is absent.
        return ( fragment.newsState.newsData != null && fragment.newsState.newsData.get( "replyCount" ) != null ) ? RegexTextUtil.parseInt( (String) fragment.newsState.newsData.get( "replyCount" ) ) : -1;
    }

    @JavascriptInterface
    public String getReplyBoard()
    {

        return ( fragment.newsState.newsData != null && fragment.newsState.newsData.get( "replyBoard" ) != null ) ? fragment.newsState.newsData.get( "replyBoard" ).toString() : "";
    }

    @JavascriptInterface
    public void showBigPic(final int index){
        // The gallery opens through the fragment's handler instead of directly on the bridge
        // thread.
        fragment.handler.post( new Runnable() {
            @Override
            public void run() {
                fragment.openGallery( index, fragment.newsState.newsData, fragment.newsState.moreData );
            }
        } );
    }

    @JavascriptInterface
    public void replaceVoteData( final String data )
    {
        // Runs on the fragment's handler, because WebView may only be used on the UI thread.
        fragment.handler.post( new Runnable() {
            @Override
            public void run() {
                if ( fragment.webView != null )
                {
                    // String.valueOf turns null into "null". The escaped text is placed inside a
                    // double-quoted JavaScript string literal.
                    fragment.webView.loadUrl( "javascript:replaceVoteData(\"" + toJsStringContent( String.valueOf( data ) ) + "\")" );
                }
            }
        } );
    }

    private static String toJsStringContent( String s )
    {
        StringBuilder sb = new StringBuilder( s.length() );
        for ( int i = 0; i < s.length(); i++ )
        {
            char c = s.charAt( i );
            if ( ( c >= 'a' && c <= 'z' ) || ( c >= 'A' && c <= 'Z' ) || ( c >= '0' && c <= '9' ) )
            {
                sb.append( c );
            }
            else
            {
                sb.append( String.format( "\\u%04x", (int) c ) );
            }
        }
        return sb.toString();
    }

    @JavascriptInterface
    public void reloadImg( int index )
    {
        if ( fragment.newsBridge != null )
        {
            fragment.newsBridge.loadItem( index, true );
        }
    }

    @JavascriptInterface
    public void toLink( int index )
    {
        // index counts across the first part's links followed by the following part's links.
        List total = new ArrayList();
        List link = (List) fragment.newsState.newsData.get( "link" );
        List tempList = (List) fragment.newsState.moreData.get( "link" );
        if ( link != null )
        {
            total.addAll( link );
        }
        if ( tempList != null )
        {
            total.addAll( tempList );
        }
        fragment.handleItemClick( total, index );
    }

    @JavascriptInterface
    public void toRelative( int index )
    {
        // index counts across the first part's relative items followed by the following part's.
        List total = new ArrayList();
        List relative = (List) fragment.newsState.newsData.get( "relative" );
        List tempList = (List) fragment.newsState.moreData.get( "relative" );
        if ( relative != null )
        {
            total.addAll( relative );
        }
        if ( tempList != null )
        {
            total.addAll( tempList );
        }
        fragment.handleItemClick( total, index );
    }

    @JavascriptInterface
    public void openAppDetail( int softId )
    {
        NavigationConfig.logEvent( fragment.mActivity, "info_detail_app", "info_detail_app" );
        Bundle b = new Bundle();
        b.putString( "softid", String.valueOf( softId ) );
        BaseFragmentActivity.start( fragment.mActivity, AppDetailFragment.class.getName(),
                b );
    }
}
