/*
 * Shows one news article in a WebView by loading a bundled HTML page whose script reads the title,
 * time, source and body HTML back through a JavaScript bridge named news. Arguments read in
 * onCreate fill the shared NewsArgs state, and onActivityCreated starts MapLoadTask.
 * dispatchNewsLoaded and dispatchNewsReloaded feed task results into onDataLoaded and
 * onReloadResult, where an empty or outdated copy falls back to FullContentTask and network
 * results are written to DetailCache. Once newsState holds data, loadWebContent gives the merged
 * media list to MediaLoadHandler and loads the page, whose callbacks run buildBody, openGallery
 * and the link handlers against newsData and moreData.
 */
package com.netease.navigation.module.info.detailpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.fragment.ActionBarFragment;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.http.NetworkUtils;
import com.netease.navigation.module.browser.webview.WebViewUtil;
import com.netease.navigation.module.account.LoginFragment;
import com.netease.navigation.module.detail.AppDetailFragment;
import com.netease.navigation.module.info.detailpage.content.ContentRenderer;
import com.netease.navigation.module.info.detailpage.content.DetailContentBuilder;
import com.netease.navigation.module.main.MainActivity;
import com.netease.util.async.AsyncTaskHelper;
import com.netease.util.device.ScreenUtil;
import com.netease.util.json.JsonUtil;
import com.netease.util.text.RegexTextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsPageFragment extends ActionBarFragment implements View.OnClickListener
{
    NeteaseWebView webView;
    Context appContext;
    private MapLoadTask loadTask;
    private FullContentTask reloadTask;
    View emptyView;
    View progressContainer;
    /**
     * Holds the launch arguments and the loaded JSON maps; the fragment and its
     * JavaScriptInterface both read and write it.
     */
    NewsArgs newsState = new NewsArgs(this);
    /**
     * Starts as a no-op listener and is replaced by a new state object each time the screen
     * changes between content and error.
     */
    ViewStateListener viewState = new NoOpViewStateListener(this);
    private String pageUrl;
    /**
     * Set in onViewCreated and cleared in onDestroyView; every user checks it for null, so bridge
     * calls arriving after the view is gone do nothing.
     */
    MediaLoadHandler newsBridge;
    /**
     * Used by the JavaScript bridge to move work that touches views or starts screens onto the
     * handler's thread.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // appContext must be set before readArguments, which logs an event with it.
        appContext = getActivity().getApplicationContext();
        setHasOptionsMenu( true );
        readArguments();
    }

    @Override
    public View onCreateViewApper( LayoutInflater inflater )
    {
        return inflater.inflate( R.layout.biz_news_detailpage_main, null );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {

        super.onViewCreated( view, savedInstanceState );

        initEmptyView( view );
        webView = findWebView();

        configureWebView( webView );
        // The bridge is created after the WebView is configured, so the page's image requests
        // always find a handler while the view lives.
        newsBridge = new MediaLoadHandler( this );
        TextView textView = (TextView) View.inflate( mActivity, R.layout.info_comment_count_layout, null );
        textView.setText( getString( R.string.info_detail_comment, 0 ) );
        // Action view id 0 is the comment counter; updateCommentCount looks it up by the same
        // index and onActionClick reacts to id 0.
        mActionBarHelper.addActionView( 0, textView );
        
        view.findViewById( R.id.write_comment_zone ).setOnClickListener( this );
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, so the counter is refreshed after returning from the comment
        // screens; the count comes back through dispatchCommentCount.
        AsyncTaskHelper.getTaskExecutor().execute( new CommentCountTask( getActivity(), newsState.docId, this ) );
    }

    public NeteaseWebView findWebView()
    {
        View view = getView();
        // Returns null before onCreateView or after the view is destroyed.
        return view == null ? null : (NeteaseWebView) view.findViewById( R.id.webView );
    }

    
    private void initEmptyView( View view )
    {
        progressContainer = view.findViewById( R.id.progressContainer );
        emptyView = view.findViewById( R.id.empty );
        // The refresh button is made not clickable so taps land on emptyView itself, which onClick
        // handles as a retry.
        emptyView.findViewById( R.id.refresh_btn ).setClickable( false );
        emptyView.setOnClickListener( this );
    }

    private void configureWebView( WebView webView )
    {
        // Cache is cleared and disabled so the page is always built from the current newsData
        // rather than an earlier copy.
        webView.clearCache( true );
        webView.setFocusable( false );
        webView.getSettings().setJavaScriptEnabled( true );
        webView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE );
        webView.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY );
        webView.refreshDrawableState();
        webView.setBackgroundColor( appContext.getResources().getColor(
                R.color.main_bg ) );
        webView.setWebChromeClient( new ProgressWebChromeClient( this ) );
        // Registers the bridge under the name news; on recent platform versions only methods
        // marked @JavascriptInterface are visible to the page.
        webView.addJavascriptInterface(
                new JavaScriptInterface( this ), "news" );
        if ( ScreenUtil.getSdkVersion() <= 13 )
        {
            webView.setOnLongClickListener( new ConsumeLongClickListener( this ) );
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Request 0 with OK refreshes every media item; request 1 is the login started from the
        // comment zone, and success continues straight to the comment screen with the same extras
        // onClick would send.
        if ( requestCode == 0
                && resultCode == BaseFragmentActivity.RESULT_OK )
        {
            if ( newsBridge != null )
            {
                newsBridge.refreshAll();
            }
        }
        else if ( requestCode == 1
                && resultCode == BaseFragmentActivity.RESULT_OK )
        {
            Bundle b = new Bundle();
            b.putString( "idocId", newsState.docId );
            b.putString( "idocName", newsState.title );
            b.putString( "idoc3wUrl", newsState.url );
            BaseFragmentActivity.start( mActivity, InfoCommentFragment.class.getName(),
                    b );
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        setPageUrl();
        startLoadTask();
        NavigationConfig.logEvent( mActivity, "info_detail_show", "info_detail_show" );
    }

    private void setPageUrl()
    {
        // Always the bundled asset page; its script pulls content through the news bridge instead
        // of receiving it in the URL.
        pageUrl = "file:///android_asset/newspage.html";
    }

    private void startLoadTask()
    {
        viewState = new ContentViewState( this );
        viewState.showState();
        // Both tasks are cancelled and their fields cleared first, so the fragment holds at most
        // one running loader at a time.
        cancelLoadTask();
        cancelReloadTask();
        loadTask = new MapLoadTask( getActivity(), newsState.docId, this );
        AsyncTaskHelper.getTaskExecutor().execute( loadTask );
    }

    private void startReloadTask()
    {
        viewState = new ContentViewState( this );
        viewState.showState();
        cancelLoadTask();
        cancelReloadTask();
        reloadTask = new FullContentTask( getActivity(), newsState.docId, this );
        AsyncTaskHelper.getTaskExecutor().execute( reloadTask );
    }

    /**
     * Does the same work as startReloadTask; it is the path taken when the user taps the empty
     * view.
     */
    private void retryLoad()
    {
        viewState = new ContentViewState( this );
        viewState.showState();
        cancelLoadTask();
        cancelReloadTask();
        reloadTask = new FullContentTask( getActivity(), newsState.docId, this );
        AsyncTaskHelper.getTaskExecutor().execute( reloadTask );
    }

    private void loadWebContent( WebView webView )
    {
        // The comment screens send the article's own title as its name.
        newsState.title = JsonUtil.getString( newsState.newsData, "title" );
        if ( newsBridge != null )
        {
            boolean picnews = JsonUtil.getBoolean(newsState.newsData,"picnews",false);
            // Media loading is turned on only for picture news; other articles keep the bridge
            // disabled.
            newsBridge.setEnabled( picnews );
            // The list order must match mergeMediaList in buildBody and openGallery, because page
            // indexes refer to this combined list.
            newsBridge.setMediaList( mergeMediaList(newsState.newsData,newsState.moreData) );
        }
        WebViewUtil.loadUrl( this.webView, pageUrl );
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        cancelLoadTask();
        cancelReloadTask();
        // The WebView is detached from its parent and has JavaScript turned off before destroy, so
        // no bridge call reaches a destroyed view.
        if ( webView != null )
        {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if ( parent != null )
            {
                parent.removeView( webView );
            }
            webView.removeAllViews();
            webView.getSettings().setJavaScriptEnabled( false );
            webView.destroyDrawingCache();
            webView.destroy();
        }
        if ( newsBridge != null )
        {
            newsBridge.detach();
            newsBridge = null;
        }
    }

    private void readArguments()
    {
        Bundle b = getArguments();
        if ( b != null )
        {
            newsState.docId = b.getString( "docid" );
            newsState.topicId = b.getString( "tid" );
            newsState.topicName = b.getString( "tname" );
            newsState.lastModify = b.getString( "lmodify" );
            NavigationConfig.logEvent( appContext, "info_detail_each", newsState.docId );
            newsState.url = b.getString( "url" );
            String replyCount = b.getString("replyCount");
            // A value carrying the suffix literal loses its last two characters, so only the
            // number is kept; other non-null values are stored as they are and a null leaves
            // replyCount unchanged.
            if(replyCount != null && replyCount.contains("跟贴")){
                newsState.replyCount = replyCount.substring( 0, replyCount.length() - 2 );
            }
            else if(replyCount != null){
                newsState.replyCount = replyCount;
            }
            newsState.title = b.getString( "title" );
        }
    }

    public void handleItemClick( List lst, int position )
    {
        if ( lst != null && lst.size() > 0 )
        {
            String type = (String) ((Map) lst.get( position )).get( "type" );
            // No item type opens anything yet.
            if ( getActivity() == null )
            {
            }
            else if ( "doc".equals( type ) )
            {
            }
        }
    }

    /**
     * Builds HTML for the first part (fromMore false, data from newsData) or the following part (data
     * from moreData). For the following part, the sizes of the first part's media, link and relative
     * lists are passed so the builder knows how many items precede it. For the first part these
     * sizes stay 0.
     */
    final String buildBody( boolean fromMore, HashMap newsData, HashMap moreData, WebView webview )
    {
        // Picks the map to render; the other map is still needed for offsets and the combined
        // relative list.
        HashMap data = fromMore ? moreData : newsData;
        int imgSize = 0;
        int linkSize = 0;
        int relativeSize = 0;
        if ( fromMore )
        {
            // Example: a first part with 3 media, 2 links and no relatives gives the following
            // part offsets 3, 2 and 0, so its first image is item 3 of the merged list.
            imgSize = newsData.get( "all_media_list" ) == null ? 0 : ((List) newsData.get( "all_media_list" )).size();
            linkSize = newsData.get( "link" ) == null ? 0 : ((List) newsData.get( "link" )).size();
            relativeSize = newsData.get( "relative" ) == null ? 0 : ((List) newsData.get( "relative" )).size();
        }
        int width = ScreenUtil.getLayoutWidthDp( appContext );
        Object obj = JsonUtil.getValue( data, "hasNext" );
        // A missing hasNext counts as false.
        boolean hasNext = obj == null ? false : (Boolean) obj;
        List relative = new ArrayList();
        // Relatives from both parts are gathered only when the rendered part is the last one, so
        // they appear once at the end of the article.
        if ( !hasNext )
        {
            relative = new ArrayList();
            List tempList1 = (List) newsData.get( "relative" );
            List tempList2 = (List) moreData.get( "relative" );
            if ( tempList1 != null && tempList1.size() > 0 )
            {
                relative.addAll( tempList1 );
            }
            if ( tempList2 != null && tempList2.size() > 0 )
            {
                relative.addAll( tempList2 );
            }
        }
        String bodyStr = "";
        if ( newsBridge != null )
        {
            // Pending media loads are cancelled before the builder registers its own items with
            // the bridge.
            newsBridge.cancelAll();
            DetailContentBuilder builder = new DetailContentBuilder( appContext,
                    newsBridge, data,
                    fromMore, hasNext,
                    relative, imgSize, linkSize, relativeSize, true, width );
            ContentRenderer render = new ContentRenderer( builder );

            bodyStr = render.render( false );
        }

        // Stays empty when the bridge is gone, which happens after onDestroyView.
        return bodyStr;
    }

    final void openGallery( int position, HashMap newsData, HashMap moreData )
    {
        // position indexes the merged media list, while the gallery counts images only, so the
        // loop turns one into the other.
        List lst = mergeMediaList( newsData, moreData );
        ArrayList<String> arrayList = new ArrayList<String>();
        int index = 0;
        int pos = 0;
        for ( int i = 0; i < lst.size(); i++ )
        {
            Map bean = (Map) lst.get( i );
            String type = bean.get( "media_type" ) == null ? "" : (String) bean.get( "media_type" );
            if ( "media_image".equalsIgnoreCase( type ) )
            {
                arrayList.add( (String) bean.get( "src" ) );
                if ( i == position )
                {
                    // Example: a merged list of image, video, image with position 2 gives two
                    // sources and gallery position 1; a position on a non-image item leaves the
                    // gallery at 0.
                    pos = index;
                }
                index++;
            }
        }
        // With no images nothing opens.
        if ( arrayList.size() > 0 )
        {
            Bundle b = new Bundle();
            b.putStringArrayList( "imgsList", arrayList );
            b.putInt( "gallery_position", pos );
            BaseFragmentActivity.start( mActivity, PicGalleryFragment.class.getName(),
                    b );
        }
    }

    /**
     * The first part's media followed by the following part's, so index mediaOffset+i of the
     * following part points at its own item.
     */
    final List mergeMediaList( HashMap newsData, HashMap moreData )
    {
        List list = new ArrayList();
        List first = JsonUtil.getList(newsData, "all_media_list");
        List more = JsonUtil.getList(moreData, "all_media_list");
        // Either part may lack the list; a missing one simply adds nothing.
        if ( first != null )
        {
            list.addAll( first );
        }
        if ( more != null )
        {
            list.addAll( more );
        }
        return list;
    }

    @Override
    public void onClick( View v )
    {
        switch ( v.getId() )
        {
        case R.id.empty:
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable( mActivity );
            // Without a network only a toast is shown and no task starts, so the empty view stays
            // up for another try.
            if ( !isNetworkAvailable )
            {
                ToastHelper.makeText( mActivity, R.string.recommend_data_failed ).show();
                break;
            }
            retryLoad();
            break;
        case R.id.write_comment_zone:
            String cookie = mPreferences.getString("cookie", "");
            // An empty stored cookie means the user is not logged in; login uses request code 1,
            // which onActivityResult turns into the comment screen.
            if(TextUtils.isEmpty(cookie)) {
                BaseFragmentActivity.startForResult(this, LoginFragment.class
                        .getName(), null, 1);
            }else {
                Bundle b = new Bundle();
                b.putString("idocId", newsState.docId);
                b.putString("idocName", newsState.title);
                b.putString("idoc3wUrl", newsState.url);
                BaseFragmentActivity.start(mActivity, InfoCommentFragment.class.getName(),
                    b);
            }
            break;
            default:
                break;
        }
    }

    private void cancelLoadTask()
    {
        if ( loadTask != null )
        {
            loadTask.cancel( true );
        }
        // Cleared even when no task was running, so later checks see null.
        loadTask = null;
    }

    private void onDataLoaded( Map data )
    {
        // Results that arrive after the view is destroyed are dropped.
        if ( getView() != null )
        {
            boolean outdated = false;
            newsState.newsData = (HashMap) data;
            // An empty or missing first result is not an error yet; the full reload gets a chance
            // before the error view.
            if ( newsState.newsData == null || newsState.newsData.isEmpty() )
            {
                viewState = new ContentViewState( this );
                viewState.showState();
                startReloadTask();
            }
            else
            {
                try
                {
                    // Reload when the requested version is newer than the loaded one
                    if ( !TextUtils.isEmpty( newsState.lastModify ) )
                    {
                        String lmodify = JsonUtil.getString( newsState.newsData,
                                "lmodify" );
                        // A loaded copy without lmodify counts as outdated. The comparison is
                        // lexicographic on strings: requested "5" against loaded "4" gives a
                        // positive result and a reload.
                        if ( TextUtils.isEmpty( lmodify )
                                || newsState.lastModify.compareTo( lmodify ) > 0 )
                        {
                            outdated = true;
                        }
                    }
                }
                catch ( Exception e )
                {
                }
                // An outdated loaded copy is replaced through a
                // reload. If the comparison throws, the flag stays false and the loaded copy is
                // shown.
                if ( outdated )
                {
                    viewState = new ContentViewState( this );
                    viewState.showState();
                    startReloadTask();
                }
                else
                {
                    loadWebContent( webView );
                }
            }
        }
    }

    private void cancelReloadTask()
    {
        if ( reloadTask != null )
        {
            reloadTask.cancel( true );
        }
        reloadTask = null;
    }

    private void onReloadResult( Map data )
    {
        if ( getView() != null )
        {
            boolean from_network = true;
            Map result;
            // Fresh data wins when it is not empty; if it is empty and the first load had data,
            // that earlier copy is shown and not saved again.
            if ( newsState.newsData == null
                    || (data != null && !data.isEmpty()) )
            {
                result = data;
            }
            else
            {
                result = newsState.newsData;
                from_network = false;
            }
            // Both sources are empty, so the content state is closed and the error view takes
            // over; tapping it calls retryLoad.
            if ( result == null || result.isEmpty() )
            {
                viewState.showContent();
                viewState = new ErrorViewState( this );
                viewState.showState();
            }
            else
            {
                newsState.newsData = (HashMap) result;
                loadWebContent( webView );
                if ( from_network )
                {
                    // Only network results are cached, keyed by topic and document id together
                    // with the requested lmodify.
                    DetailCache.saveToCache( appContext,
                            newsState.newsData, newsState.topicId, newsState.docId,
                            newsState.lastModify );
                }
            }
        }
    }

    @Override
    public void onBackClick()
    {
        super.onBackClick();
        Intent intent = new Intent(mActivity, MainActivity.class);
        intent.putExtra("showTab", 1);
        // CLEAR_TOP removes activities above an existing MainActivity in the task, and the extra
        // selects its tab 1.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onBackPressed()
    {
        // Back always routes through onBackClick and reports the press as handled.
        onBackClick();
        return true;
    }

    @Override
    public void onActionClick( int id, int category )
    {
        switch ( id )
        {
        // Id 0 is the comment counter added in onViewCreated; tapping it opens the full comment
        // list.
        case 0:
            NavigationConfig.logEvent( mActivity, "info_all_comment", "info_all_comment" );
            Bundle b = new Bundle();
            b.putString( "idocId", newsState.docId );
            b.putString( "idocName", newsState.title );
            b.putString( "idoc3wUrl", newsState.url );
            BaseFragmentActivity.start( mActivity, CommentListFragment.class.getName(),
                    b );
            break;

        default:
            break;
        }
    }

    // Entry points for the loader tasks of this package
    static void dispatchCommentCount( NewsPageFragment fragment, int commentCount )
    {
        fragment.updateCommentCount( commentCount );
    }

    static void dispatchNewsLoaded( NewsPageFragment fragment, Map data )
    {
        fragment.onDataLoaded( data );
    }

    static void dispatchNewsReloaded( NewsPageFragment fragment, Map data )
    {
        fragment.onReloadResult( data );
    }
    
    private void updateCommentCount( int commentCount )
	{
		// Skips the update if the count arrives after the view, and with it the action bar view,
		// is gone.
		if(getView() != null) {
			TextView textView = (TextView) mActionBarHelper.getActionView( 0 );
			textView.setText( getString( R.string.info_detail_comment, commentCount ) );
		}
	}

    /**
     * Its methods are called from the page's script, which runs them off the UI thread, so
     * anything touching views or starting screens is posted to fragment.handler.
     */
    public static class JavaScriptInterface{
        final NewsPageFragment fragment;

        public JavaScriptInterface( NewsPageFragment fragment ) {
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
            // Returns the first part's HTML with zero offsets; getMoreBody returns the following
            // part's.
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
            // Reported as 1 or 0 instead of a boolean; a missing flag gives 0.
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
            // The prefixed text is cut at 15 characters: for example a 20-character result becomes
            // its first 13 characters plus two dots, 15 in all.
            return ret.length() > 15 ? ret.substring( 0, 13 ) + ".." : ret;
        }

        @JavascriptInterface
        public int getReplyCount()
        {
            // -1 means the data has no reply count.
            return ( fragment.newsState.newsData != null && fragment.newsState.newsData.get( "replyCount" ) != null ) ? RegexTextUtil.parseInt( (String) fragment.newsState.newsData.get( "replyCount" ) ) : -1;
        }

        @JavascriptInterface
        public String getReplyBoard()
        {

            return ( fragment.newsState.newsData != null && fragment.newsState.newsData.get( "replyBoard" ) != null ) ? fragment.newsState.newsData.get( "replyBoard" ).toString() : "";
        }

        @JavascriptInterface
        public void showBigPic(final int index){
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
                        // String.valueOf turns a null argument into the text null before escaping.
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
                // The true flag is passed on to the bridge for the item at the page's media index.
                fragment.newsBridge.loadItem( index, true );
            }
        }

        @JavascriptInterface
        public void toLink( int index )
        {
            // Links are combined in the same order buildBody uses for offsets: with 2 links in the
            // first part, index 2 is the first link of the following part.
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
            // Relatives are combined first part then following part, matching the end-of-article
            // list built in buildBody.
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
            // The id is passed as a string under softid for the app detail screen.
            b.putString( "softid", String.valueOf( softId ) );
            BaseFragmentActivity.start( fragment.mActivity, AppDetailFragment.class.getName(),
                    b );
        }
    }
}
